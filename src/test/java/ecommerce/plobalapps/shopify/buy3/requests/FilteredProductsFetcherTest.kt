package ecommerce.plobalapps.shopify.buy3.requests

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.filters.ShopifyFilterMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class FilteredProductsFetcherTest {
    private val context = RuntimeEnvironment.getApplication()

    /** What a ProductsCallback got: products, next cursor, end flag, collection details; or the error. */
    private class Page : ResponseCallbacks.ProductsCallback {
        var products: List<ProductModel>? = null
        var tag = ""
        var ended = false
        var details: ConfigModel? = null
        var error: Throwable? = null

        @Suppress("UNCHECKED_CAST")
        override fun onResponse(products: Any?, nextPageTag: Any?, isProductEnd: Any?, collectionDetails: Any?) {
            this.products = products as List<ProductModel>
            tag = nextPageTag as String
            ended = isProductEnd as Boolean
            details = collectionDetails as ConfigModel
        }

        override fun onError(error: Throwable) {
            this.error = error
        }

        fun await() = apply { StandIn.idleUntil { products != null || error != null } }
    }

    @Before
    fun useStore() {
        StandIn.useStore(context)
        SDKUtility.getInstance(context)
    }

    private fun fetcher() = FilteredProductsFetcher(null, SDKUtility.graphClient(), context, "plp", false)

    @Test
    fun aCollectionsProductsComeSortedWithItsDetailsAndTheNextPageAfterTheCursorIsEmpty() {
        val page = Page().also {
            fetcher().fetchCollectionProducts("gid://shopify/Collection/1", ConfigModel(), "", "price-descending", "", it)
        }.await()

        assertEquals(listOf("Linen Shirt", "Oxford Shirt", "Flannel Shirt"), page.products!!.map { it.title })
        val oxford = page.products!![1]
        assertEquals(listOf("S", "M", "L"), oxford.optionList[0].values)
        assertEquals(42f, oxford.variantList[2].price)
        assertEquals(50f, oxford.variantList[0].original_price)
        assertTrue(page.ended)
        assertEquals("gid://shopify/Collection/1", page.details!!.object1)
        assertEquals("Shirts", page.details!!.object2)
        assertEquals("shirts", page.details!!.object4)

        val next = Page().also {
            fetcher().fetchCollectionProducts("gid://shopify/Collection/1", ConfigModel(), page.tag, "price-descending", "", it)
        }.await()
        assertEquals(emptyList<ProductModel>(), next.products)
    }

    @Test
    fun theChosenValuesOfTheShopsFiltersAndTheCollectionsTagsNarrowTheList() {
        val size = FilterModel().apply {
            selectedValues.add(FilterValueModel("42", "{\"variantOption\":{\"name\":\"Size\",\"value\":\"42\"}}", 2))
        }
        val inStock = FilterModel().apply { selectedValues.add(FilterValueModel("In stock", "{\"available\":true}", 1)) }
        val filtered = Page().also {
            fetcher().fetchFilteredProducts(ShopifyFilterMapper().toProductFilters(listOf(size, inStock)),
                "gid://shopify/Collection/2", ConfigModel(), "", "", "", it)
        }.await()
        assertEquals(listOf("Running Shoe"), filtered.products!!.map { it.title })

        val tagged = Page().also {
            fetcher().fetchCollectionProducts("gid://shopify/Collection/2", ConfigModel(), "", "", "winter", it)
        }.await()
        assertEquals(listOf("Leather Boot"), tagged.products!!.map { it.title })
        assertTrue(tagged.products!![0].isOutOfStock)
    }

    @Test
    fun aCollectionByHandleGivesItsIdAndAnUnknownOneAnError() {
        val page = Page().also {
            CheckoutRequest(null, SDKUtility.graphClient(), context, "plp", true)
                .fetchProductsByHandle("shoes", ConfigModel(), "", it)
        }.await()
        assertEquals("gid://shopify/Collection/2", page.details!!.object1)
        assertEquals(listOf(1, 1), page.products!!.map { it.variantList.size })

        val missing = Page().also {
            CheckoutRequest(null, SDKUtility.graphClient(), context, "plp", false)
                .fetchProductsByHandle("hats", ConfigModel(), "", it)
        }.await()
        assertNotNull(missing.error)
    }
}
