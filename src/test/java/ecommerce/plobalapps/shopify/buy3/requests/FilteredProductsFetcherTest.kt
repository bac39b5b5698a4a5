/*
 * Runs collection queries against the test store. FilteredProductsFetcher loads a collection's
 * products, either sorted, narrowed by the shop's filters or narrowed by a tag, and pages them
 * with a cursor. CollectionRequest loads a collection's details by id or by handle, and
 * CheckoutRequest loads a collection's products by handle. Every call answers through a callback,
 * so Page and Details record the answer or the error and idle the looper until one arrives. Setup
 * calls SDKUtility.getInstance(context) before any test uses SDKUtility.graphClient().
 */
package ecommerce.plobalapps.shopify.buy3.requests

import ecommerce.plobalapps.preview.StandIn
import android.widget.LinearLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import org.json.JSONObject
import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.filters.ShopifyFilterMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.MetaFieldModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class FilteredProductsFetcherTest {
    private val context = RuntimeEnvironment.getApplication()

    /** What a ProductsCallback got: products, next cursor, end flag, collection details; or the error. */
    private class Page : ResponseCallbacks.ProductsCallback {
        // Stays null until onResponse runs, so await can tell an empty page (an empty list) from
        // no answer yet.
        var products: List<ProductModel>? = null
        // The next-page cursor, which is passed back as the cursor of the next fetch.
        var tag = ""
        var ended = false
        var details: ConfigModel? = null
        var error: Throwable? = null

        @Suppress("UNCHECKED_CAST")
        override fun onResponse(products: Any?, nextPageTag: Any?, isProductEnd: Any?, collectionDetails: Any?) {
            // These casts are unchecked. A null tag or end flag, or a details object of another
            // type, would throw here, inside the callback.
            this.products = products as List<ProductModel>
            tag = nextPageTag as String
            ended = isProductEnd as Boolean
            details = collectionDetails as ConfigModel
        }

        override fun onError(error: Throwable) {
            this.error = error
        }

        // Returns the same Page once the looper has been idled until either products or error is
        // set.
        fun await() = apply { StandIn.idleUntil { products != null || error != null } }
    }

    @Before
    fun useStore() {
        StandIn.useStore(context)
        SDKUtility.getInstance(context)
    }

    /**
     * A new fetcher for each call, with "plp" and false passed as they stand.
     */
    private fun fetcher() = FilteredProductsFetcher(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "plp", false)

    @Test
    fun aCollectionsProductsComeSortedWithItsDetailsAndTheNextPageAfterTheCursorIsEmpty() {
        // The list's reviews and promo configs name the metafields to fetch with the products.
        val config = JSONObject("""{"namespace":"custom","keys":[{"key":"material","type":"single_line_text_field"}]}""")
        // The same config is given twice, so its identifier appears twice. distinctIdentifiers
        // removes the copy before the list goes to object1, and the material metafield is
        // requested once.
        val identifiers = AnalyticsTracker.getMetafieldIdentifiers(arrayListOf(config, config))
        val material = ConfigModel().apply { object1 = AnalyticsTracker.distinctIdentifiers(identifiers) }
        val page = Page().also {
            // The arguments are an empty cursor for the first page, sort price-descending, and no
            // tag.
            fetcher().fetchCollectionProducts("gid://shopify/Collection/1", material, "", "price-descending", "", it)
        }.await()

        // With price-descending order the expected titles are Linen, Oxford, then Flannel.
        assertEquals(listOf("Linen Shirt", "Oxford Shirt", "Flannel Shirt"), page.products!!.map { it.title })
        val oxford = page.products!![1]
        assertEquals(listOf("S", "M", "L"), oxford.optionList[0].values)
        // price and original_price come back as separate floats per variant: 42 for the third
        // variant's price and 50 for the first variant's original price.
        assertEquals(42f, oxford.variantList[2].price)
        assertEquals(50f, oxford.variantList[0].original_price)
        assertEquals("Cotton", oxford.metaFieldModelArrayList.single { it.key == "material" }.value)
        // All three products fit on one page, so the end flag is set.
        assertTrue(page.ended)
        // The collection details are spread over object1 (id), object2 (title) and object4
        // (handle).
        assertEquals("gid://shopify/Collection/1", page.details!!.object1)
        assertEquals("Shirts", page.details!!.object2)
        assertEquals("shirts", page.details!!.object4)

        val next = Page().also {
            // Fetching again after the last cursor gives an empty list, not an error. An empty
            // ConfigModel asks for no metafields.
            fetcher().fetchCollectionProducts("gid://shopify/Collection/1", ConfigModel(), page.tag, "price-descending", "", it)
        }.await()
        assertEquals(emptyList<ProductModel>(), next.products)
    }

    @Test
    fun theChosenValuesOfTheShopsFiltersAndTheCollectionsTagsNarrowTheList() {
        val size = FilterModel().apply {
            // Each chosen value carries its filter as JSON text, which ShopifyFilterMapper turns
            // into product filters.
            selectedValues.add(FilterValueModel("42", "{\"variantOption\":{\"name\":\"Size\",\"value\":\"42\"}}", 2))
        }
        val inStock = FilterModel().apply { selectedValues.add(FilterValueModel("In stock", "{\"available\":true}", 1)) }
        val filtered = Page().also {
            // Both filters apply at once. Only Running Shoe matches size 42 and in stock in
            // collection 2.
            fetcher().fetchFilteredProducts(ShopifyFilterMapper().toProductFilters(listOf(size, inStock)),
                "gid://shopify/Collection/2", ConfigModel(), "", "", "", it)
        }.await()
        assertEquals(listOf("Running Shoe"), filtered.products!!.map { it.title })

        val tagged = Page().also {
            // The tag is the last argument, and "winter" leaves only Leather Boot.
            fetcher().fetchCollectionProducts("gid://shopify/Collection/2", ConfigModel(), "", "", "winter", it)
        }.await()
        assertEquals(listOf("Leather Boot"), tagged.products!!.map { it.title })
        // The tagged product is sold out, so tag narrowing keeps out-of-stock products and only
        // marks them with isOutOfStock.
        assertTrue(tagged.products!![0].isOutOfStock)
    }

    /** What an OrderCallback got: the collection's details, or the error. */
    private class Details : ShopifyCallbacks.OrderCallback {
        var details: ConfigModel? = null
        var error: Throwable? = null
        /**
         * An unchecked cast. A response of another type would throw inside the callback.
         */
        override fun onResponse(response: Any?) { details = response as ConfigModel }
        override fun onError(error: Throwable) { this.error = error }
        fun await() = apply { StandIn.idleUntil { details != null || error != null } }
    }

    @Test
    fun aCollectionsDetailsByIdOrHandleWithTheMetafieldsItsRowShows() {
        val request = CollectionRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context)
        // By id, the details carry the collection's handle in object4 and its title in object2.
        val byId = Details().also { request.fetchCollectionById("gid://shopify/Collection/2", ConfigModel(), it) }.await()
        assertEquals("shoes", byId.details!!.object4)
        assertEquals("Shoes", byId.details!!.object2)
        // The list's collection row: the metafields its promo config names, shown as text.
        val promo = JSONObject("""{"show":true,"api":{"namespace":"custom","keys":[{"key":"banner_text"}]}}""")
        // Only the "api" part of the promo config becomes identifiers. The whole promo object is
        // passed to buildMetaFieldView below.
        val banner = ConfigModel().apply { object1 = AnalyticsTracker.getMetafieldIdentifiers(arrayListOf(promo.getJSONObject("api"))) }
        val byHandle = Details().also { request.fetchCollectionByHandle("shirts", banner, it) }.await()
        assertEquals("gid://shopify/Collection/1", byHandle.details!!.object1)
        @Suppress("UNCHECKED_CAST")
        val row = AppDetailsProvider.getInstance().buildMetaFieldView(context, promo,
            byHandle.details!!.object3 as ArrayList<MetaFieldModel>) as LinearLayout
        assertEquals("New shirts every week", (row.getChildAt(0) as TextView).text.toString())
        // An unknown handle ends in an error naming the handle, not in empty details.
        assertEquals("No collection hats", Details().also { request.fetchCollectionByHandle("hats", ConfigModel(), it) }.await().error?.message)
    }

    @Test
    fun aCollectionByHandleGivesItsIdAndAnUnknownOneAnError() {
        val page = Page().also {
            // The last flag is true here and false in the missing-handle call below. Both are
            // passed as they stand.
            CheckoutRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "plp", true)
                .fetchProductsByHandle("shoes", ConfigModel(), "", it)
        }.await()
        // By handle, the details still carry the collection id, and each of the two products has
        // exactly one variant.
        assertEquals("gid://shopify/Collection/2", page.details!!.object1)
        assertEquals(listOf(1, 1), page.products!!.map { it.variantList.size })

        val missing = Page().also {
            CheckoutRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "plp", false)
                .fetchProductsByHandle("hats", ConfigModel(), "", it)
        }.await()
        assertEquals("No collection hats", missing.error?.message)
    }
}
