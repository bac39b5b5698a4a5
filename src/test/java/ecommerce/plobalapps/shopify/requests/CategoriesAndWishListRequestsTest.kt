/*
 * Drives AppDetailsProvider's message handling for categories, collection pages, the home screen's
 * section title and the wishlist. AppConfigManager is the shared state, and each test resets or
 * clears it first. request sends a Message with a reply Messenger, asserts the message was taken,
 * and returns the reply's data after checking that its what matches. Category loads also send a
 * category_broadcast, whose type extra the tests record. The wishlist sync sends a local broadcast
 * instead.
 */
package ecommerce.plobalapps.shopify.requests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.tasks.WishListSyncTask
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.utils.AppConfigManager

@RunWith(RobolectricTestRunner::class)
class CategoriesAndWishListRequestsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls AppConfigManager.getInstance again.
     */
    private val store get() = AppConfigManager.getInstance(context)

    @Before
    fun useStore() = StandIn.useStore(context)

    private fun request(code: Int, data: Bundle?): Bundle {
        val replies = StandIn.Replies()
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, code).apply {
            this.data = data ?: Bundle()
            replyTo = replies.messenger
        }))
        return replies.await().also { assertEquals(code, it.what) }.data
    }

    @Test
    fun theCategoriesAreTheShopsCollectionsAndTheirBroadcastTellsTheScreen() {
        store.resetCategories()
        val types = mutableListOf<String?>()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { types.add(intent.getStringExtra("type")) }
        }, IntentFilter("category_broadcast"), Context.RECEIVER_NOT_EXPORTED)

        assertTrue(request(4, null).getBoolean("REQUEST_STATUS"))
        // REQUEST_STATUS comes back first and the categories land later, so the store is checked
        // only after the broadcast arrives.
        StandIn.idleUntil { types.isNotEmpty() }

        assertEquals(listOf("category_mobile_categories"), types)
        assertEquals(listOf("Shirts", "Shoes", "Socks"), store.receivedCategories.map { it.category_name })
        assertTrue(store.hasCategoryResponse())
        assertTrue(AppConfigManager.categoriesLoaded)
    }

    @Test
    fun collectionPagesComeByKindCustomThenSmartAndCompleteTheCollections() {
        store.resetCategories()
        val types = mutableListOf<String?>()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { types.add(intent.getStringExtra("type")) }
        }, IntentFilter("category_broadcast"), Context.RECEIVER_NOT_EXPORTED)

        assertTrue(request(39, null).getBoolean("REQUEST_STATUS"))
        StandIn.idleUntil { types.size == 1 }
        assertEquals(listOf("Shirts"), store.receivedCategories.map { it.category_name })
        // After the custom page the custom collections are complete, but customCollectionsLoaded
        // stays false until the smart page, message 40, is in.
        assertTrue(store.isCustomCollectionsComplete)
        assertFalse(AppConfigManager.customCollectionsLoaded)

        assertTrue(request(40, null).getBoolean("REQUEST_STATUS"))
        StandIn.idleUntil { types.size == 2 }
        assertEquals(listOf("category_custom_categories", "category_smart_categories"), types)
        // collections then holds all three, the custom Shirts first.
        assertEquals(listOf("Shirts", "Shoes", "Socks"), store.collections.map { it.category_name })
        assertTrue(AppConfigManager.customCollectionsLoaded)
    }

    @Test
    fun theOlderHomeScreensSectionTitleIsTheHomeConfigsFeaturedOrProductsTitle() {
        // Message 29 carries the get_featured_title flag; the reply's config string is JSON whose
        // message field is the title.
        fun title(featured: Boolean) = request(29, Bundle().apply {
            putBoolean(context.getString(R.string.get_featured_title), featured)
        }).getString(context.getString(R.string.config)).let { JSONObject(it!!).getString("message") }

        assertEquals("Featured products", title(true))
        assertEquals("Popular products", title(false))
    }

    @Test
    fun aWishlistTapAddsTheProductAndASecondOneRemovesIt() {
        store.clearWishList()
        val product = ProductModel().apply { product_id = "gid://shopify/Product/2"; title = "Linen Shirt" }
        val tap = Bundle().apply {
            putString("TAG", context.getString(R.string.add))
            putParcelable(context.getString(R.string.wish_list), product)
            putString("VARIANT", "gid://shopify/ProductVariant/21")
            putInt("adapter_position", 2)
            putInt("product_position", 1)
        }

        // The same Bundle is sent twice: the first tap adds the product with variant 21, and the
        // second removes it.
        val added = request(10, tap)
        assertEquals(AppConfigManager.WISHLIST_ID, added.getInt("ID"))
        assertEquals(1, added.getInt("product_position"))
        assertEquals(0, store.getWishlistPosition(product))
        assertEquals("gid://shopify/ProductVariant/21", store.wishList.single().variant_id)
        // With a variant given, the lookup matches on that variant too, so variant 22 gives -1.
        assertEquals(-1, store.getWishlistPosition(product, "gid://shopify/ProductVariant/22"))

        val removed = request(10, tap)
        assertTrue(removed.getBoolean("deleted"))
        assertFalse(removed.getInt("ID") == AppConfigManager.WISHLIST_ID)
        assertEquals(-1, store.getWishlistPosition(product))
    }

    @Test
    fun theWishlistSyncRefreshesItsProductsFromTheShopAndMarksTheGoneOnes() {
        store.clearWishList()
        // Seeds product 1 under an outdated title and product 9, which the sync later marks
        // unavailable.
        store.toggleWishList(ProductModel().apply { product_id = "gid://shopify/Product/1"; title = "Old name" }, "gid://shopify/ProductVariant/11")
        store.toggleWishList(ProductModel().apply { product_id = "gid://shopify/Product/9"; title = "Gone" }, "gid://shopify/ProductVariant/91")
        var broadcasts = 0
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { broadcasts++ }
        }, IntentFilter("update_on_wishlist_api_response"))

        // run is called directly; the result comes by a LocalBroadcastManager broadcast, so
        // idleUntil waits for it.
        WishListSyncTask(-1, null, context, store.wishList, "").run()
        StandIn.idleUntil { broadcasts > 0 }

        // Product 1 takes the shop's title and stays available, product 9 keeps its title and is
        // marked unavailable, and exactly one broadcast is sent.
        assertEquals(listOf("Oxford Shirt" to true, "Gone" to false), store.wishList.map { it.product.title to it.isAvailable_onStore })
        assertEquals(1, broadcasts)
    }
}
