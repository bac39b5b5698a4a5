/*
 * Fetches a collection's products in two ways. ProductsRequest sends a filter query that
 * AnalyticsTracker builds, with a collection clause appended, and replies with a Bundle holding
 * REQUEST_STATUS, the product list and products_end. It fails when the app details carry a wrong
 * api_key. ProductApiProvider.fetchCategoryProducts pages through a collection by handle,
 * returning the products in object1 and a status JSONObject in object2. That status's TAG is
 * passed back to fetch the next page.
 */
package ecommerce.plobalapps.shopify.data

import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.api.products.ProductApiProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.ProductModel

/** The list's products through the backend's product search, with an Algolia filter query as the list builds it. */
@RunWith(RobolectricTestRunner::class)
class ProductsRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun theFilterQueryOfTheChosenValuesWithinTheCollection() {
        val filters = arrayListOf(FilterModel().apply { name = "tag"; selectedValues.add(FilterValueModel("winter", "", 0)) })
        // The collection clause is joined with AND after the filter clauses, so the winter tag
        // plus collection 1 leaves only the flannel shirt.
        val query = AnalyticsTracker.buildFilterQuery(filters) + " AND (collection ==gid://shopify/Collection/1)"
        val shirts = CategoryModel().apply { category_id = "gid://shopify/Collection/1" }

        // The app details come from AppDetailsProvider. The same call with a JSONObject holding a
        // wrong api_key fails below.
        val reply = ProductsRequest(context, AppDetailsProvider.getInstance().getAppDetails(context), "plp", "", "",
            query, shirts, null).fetch().blockingFirst()
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("Flannel Shirt"), reply.getParcelableArrayList<ProductModel>(context.getString(R.string.product_list))!!.map { it.title })
        // The single match is also the last page, so products_end is true.
        assertTrue(reply.getBoolean("products_end"))

        val wrongKey = JSONObject().put("app_id", "preview-app").put("api_key", "wrong")
        // The failure is detected as an error notification via materialize; its message is not
        // checked.
        assertFalse(ProductsRequest(context, wrongKey, "plp", "", "", query, shirts, null).fetch()
            .materialize().blockingFirst().error == null)
    }

    @Test
    fun aCollectionsProductsAPageAtATimeByHandle() {
        // Shoes sorted by price-descending: the first page holds only the leather boot, and
        // products_end is false, so another page follows.
        val first = ProductApiProvider.getInstance().fetchCategoryProducts(context, "", "shoes", "price-descending", null, "", "plp", 1)
            .blockingFirst()
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("Leather Boot"), (first.object1 as List<ProductModel>).map { it.title })
        val status = first.object2 as JSONObject
        assertFalse(status.getBoolean("products_end"))

        // The second call passes the first page's TAG where the first passed nothing. It gets the
        // running shoe, with products_end now true.
        val second = ProductApiProvider.getInstance().fetchCategoryProducts(context, "", "shoes", "price-descending", null,
            status.getString("TAG"), "plp", 1).blockingFirst()
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("Running Shoe"), (second.object1 as List<ProductModel>).map { it.title })
        assertTrue((second.object2 as JSONObject).getBoolean("products_end"))
    }
}
