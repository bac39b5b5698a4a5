/*
 * Exercises the product page's extras against StandIn's store, which useStore sets up before each
 * test. These are ShopTheLookFetcher's images per variant, Nosto slots through ProductsRequest,
 * Limespot rows and view logging, and the buy-now stock check. The Limespot and buy-now cases send
 * AppDetailsProvider a Message with a reply Messenger and block on StandIn.Replies for the answer
 * Bundle. The Limespot case fetches its token first and polls the recently viewed rows with
 * idleUntil.
 */
package ecommerce.plobalapps.shopify.loaders

import android.os.Bundle
import android.os.Message
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ProductOptions
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class ProductPageExtrasTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun aVariantGetsTheImagesWhoseAltTextNamesItsOptionValue() {
        // Each variant has one option whose name is the colour; only the Blue variant is expected
        // to get an image.
        fun variant(id: String, value: String) = Variant().apply {
            variants_Id = id
            optionList = arrayListOf(ProductOptions().apply { name = value })
        }
        val product = ProductModel().apply {
            product_id = "gid://shopify/Product/2"
            variantList = arrayListOf(variant("gid://shopify/ProductVariant/21", "White"), variant("gid://shopify/ProductVariant/22", "Blue"))
        }
        // The result maps variant ids to their images, and blockingFirst takes the first emission.
        val images = ShopTheLookFetcher(context, product, JSONObject()).fetch().blockingFirst()

        assertEquals(setOf("gid://shopify/ProductVariant/22"), images.keys)
        assertTrue(images.getValue("gid://shopify/ProductVariant/22").single().src.endsWith("/images/linen-blue.png"))
    }

    @Test
    fun aNostoSlotGivesItsProductsAndAnUnknownSlotIsAnError() {
        // With a product id the slot gives that product's related products; the frontpage slot has
        // none, and asking it for 2 gives exactly 2.
        val related = ProductsRequest(context, android.os.Bundle(), "", "gid://shopify/Product/1", "productpage-nosto-1", "5")
            .execute().blockingFirst()
        assertEquals(listOf("linen-shirt", "flannel-shirt"), related.map { it.productHandle })
        val bestSellers = ProductsRequest(context, android.os.Bundle(), "", "", "frontpage-nosto-1", "2").execute().blockingFirst()
        assertEquals(2, bestSellers.size)

        // runCatching catches what blockingFirst rethrows, so the unknown slot's message can be
        // checked.
        val error = runCatching { ProductsRequest(context, android.os.Bundle(), "", "", "unknown-slot", "2").execute().blockingFirst() }
        assertTrue(error.exceptionOrNull()!!.message!!.contains("Unknown slot"))
    }

    /**
     * Sends the LIMESPOT request as message 59. With log set, it is an activity log and the helper
     * returns an empty Bundle without waiting for a reply. Otherwise it blocks until the reply
     * comes.
     */
    private fun limespot(type: String, productId: String, log: String? = null): Bundle {
        val replies = StandIn.Replies()
        AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 59).apply {
            data = Bundle().apply {
                putString("TAG", "LIMESPOT")
                putString(context.getString(R.string.type), type)
                putString("ID", productId)
                putString("ACTIVTY_LOG", log)
                putSerializable(context.getString(R.string.integrations), IntegrationsModel())
            }
            replyTo = replies.messenger
        })
        return if (log != null) Bundle() else replies.await().data
    }

    /**
     * The !! fails the test if the reply has no product list under R.string.list.
     */
    private fun row(type: String, productId: String) =
        limespot(type, productId).getParcelableArrayList<ProductModel>(context.getString(R.string.list))!!.map { it.title }

    @Test
    fun aProductPagesLimespotRowsAreItsRecommendationsAndTheProductsViewedLatestFirst() {
        // The key is set from the token LimespotApiTask fetches before any row is requested.
        AppConfig.limespot.limespotKey = LimespotApiTask(context).observable.blockingFirst().getString("token")!!
        assertEquals(listOf("Linen Shirt", "Flannel Shirt"), row("Related", "gid://shopify/Product/1"))

        limespot("ACTIVTY_LOG", "gid://shopify/Product/4", "ItemView")
        // The view is logged without waiting, so idleUntil repeats the row request until the view
        // shows up.
        StandIn.idleUntil { row("RecentViews", "gid://shopify/Product/1") == listOf("Running Shoe") }
        limespot("ACTIVTY_LOG", "gid://shopify/Product/5", "ItemView")
        StandIn.idleUntil { row("RecentViews", "gid://shopify/Product/1").size == 2 }
        // Product 4 is Running Shoe and product 5 is Leather Boot. Product 5's own row leaves it
        // out, and product 1's row lists the later view first.
        assertEquals(listOf("Running Shoe"), row("RecentViews", "gid://shopify/Product/5"))
        assertEquals(listOf("Leather Boot", "Running Shoe"), row("RecentViews", "gid://shopify/Product/1"))
    }

    @Test
    fun buyNowChecksTheVariantsStockBeforeItGetsACheckoutUrl() {
        // Sends message 31 with one cart line of the given variant and quantity, and returns the
        // reply Bundle.
        fun validate(variantId: String, quantity: Int): Bundle {
            val replies = StandIn.Replies()
            val item = ShoppingCartItem().apply {
                variant_id = variantId
                this.quantity = quantity
                product = ProductModel().apply { title = "Oxford Shirt" }
            }
            AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 31).apply {
                data = Bundle().apply {
                    putString("TAG", context.getString(R.string.tag_buy_now))
                    putParcelable(context.getString(R.string.tag_buy_now_model), item)
                }
                replyTo = replies.messenger
            })
            return replies.await().data
        }
        val valid = validate("gid://shopify/ProductVariant/11", 2)
        assertEquals("validate", valid.getString("TAG"))
        assertEquals("true", valid.getString(context.getString(R.string.cartValid)))
        assertTrue(valid.getString("CheckoutUrl")!!.isNotEmpty())

        // Quantity 6 of variant 11 is refused with a message that names the product's title;
        // variant 13 is refused even at quantity 1.
        val tooMany = validate("gid://shopify/ProductVariant/11", 6)
        assertEquals("false", tooMany.getString(context.getString(R.string.cartValid)))
        assertEquals("Oxford Shirt is not available in that quantity", tooMany.getString(context.getString(R.string.message)))
        assertEquals("false", validate("gid://shopify/ProductVariant/13", 1).getString(context.getString(R.string.cartValid)))
    }
}
