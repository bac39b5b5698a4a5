/*
 * Reads the product list config before each test to get two integrations: the filter one from
 * object1 and the fallback from object2. These drive SearchSpringHelper and BoostCommerceHelper
 * against the shoes and shirts collections. Each helper builds its own filter query from
 * FilterModel lists. fetchProducts emits a ConfigModel whose object1 is the product list and whose
 * object2 is a status JSONObject with products_end and TAG. The Boolean argument decides whether
 * out-of-stock products are kept. The SearchaniseHelper and AnalyticsTracker builders are checked
 * only as strings.
 */
package ecommerce.plobalapps.shopify.data.search

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew
import ecommerce.plobalapps.shopify.data.search.searchanise.SearchaniseHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ProductModel

/** The product list's search integrations, as the product list's config names them, against the stand-in's services. */
@RunWith(RobolectricTestRunner::class)
class SearchIntegrationsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var filterIntegration: IntegrationsModel
    private lateinit var fallbackIntegration: IntegrationsModel
    private val shoes = CategoryModel().apply { category_id = "gid://shopify/Collection/2" }
    private val shirts = CategoryModel().apply { category_id = "gid://shopify/Collection/1" }

    @Before
    fun readTheListsConfig() {
        StandIn.useStore(context)
        val config = GetConfigHandlerNew.getPLPConfig(context).blockingFirst()
        filterIntegration = config.object1 as IntegrationsModel
        fallbackIntegration = config.object2 as IntegrationsModel
    }

    /**
     * Builds a FilterModel with the given values chosen; with no values, it is an unchosen filter
     * that the query builders leave out.
     */
    private fun filter(name: String, vararg values: String) = FilterModel().apply {
        this.name = name
        values.forEach { selectedValues.add(FilterValueModel(it, "", 0)) }
    }

    /**
     * Reads object1 as the product list and keeps only titles, for short assertions.
     */
    @Suppress("UNCHECKED_CAST")
    private fun ConfigModel.products() = (object1 as List<ProductModel>).map { it.title }
    private fun ConfigModel.status() = object2 as JSONObject

    @Test
    fun searchspringFiltersSortsAndLeavesOutWhatIsOutOfStock() {
        assertEquals("searchspring", filterIntegration.type)
        val helper = SearchSpringHelper.getInstance()
        val query = helper.buildFilterQuery(arrayListOf(filter("Size", "42", "43")))
        // Each chosen value becomes its own filter.Size parameter, joined with &.
        assertEquals("filter.Size=42&filter.Size=43", query)

        // Sorted by price-descending with out-of-stock products kept: the boot comes first and
        // both fit on one page.
        val all = helper.fetchProducts(context, filterIntegration, shoes, "", query, "price-descending", true, "plp").blockingFirst()
        assertEquals(listOf("Leather Boot", "Running Shoe"), all.products())
        assertTrue(all.status().getBoolean("products_end"))
        // The price is read as a float from the boot's first variant.
        assertEquals(150f, (all.object1 as List<ProductModel>)[0].variantList[0].price)

        // With false and no sort, the out-of-stock boot is dropped and only the running shoe
        // remains.
        val inStock = helper.fetchProducts(context, filterIntegration, shoes, "", query, "", false, "plp").blockingFirst()
        assertEquals(listOf("Running Shoe"), inStock.products())
    }

    @Test
    fun boostCommerceGivesItsVariantsAndPagesOn() {
        assertEquals("boost_commerce", fallbackIntegration.type)
        val helper = BoostCommerceHelper.getInstance()
        val query = helper.buildFilterQuery(arrayListOf(filter("tag", "linen", "winter")))

        // Both shirts match the tag filter, sorted by title ascending.
        val page = helper.fetchProducts(context, fallbackIntegration, shirts, "", query, "title-ascending", true, "plp").blockingFirst()
        assertEquals(listOf("Flannel Shirt", "Linen Shirt"), page.products())
        // Variants keep the order Boost Commerce returns them in.
        assertEquals(listOf("White", "Blue"), (page.object1 as List<ProductModel>)[1].variantList.map { it.title })
        assertTrue(page.status().getBoolean("products_end"))
        // TAG is 2, the value the next call passes to ask for the following page.
        assertEquals("2", page.status().getString("TAG"))

        // Asking past the last page returns an empty list, not an error.
        val after = helper.fetchProducts(context, fallbackIntegration, shirts, "2", "", "", true, "plp").blockingFirst()
        assertEquals(emptyList<String>(), after.products())
    }

    @Test
    fun searchaniseAndAlgoliaQueriesJoinAFiltersValuesAndLeaveOutUnchosenFilters() {
        val filters = arrayListOf(filter("Color", "White", "Blue"), filter("Size"), filter("tag", "linen"))
        // Both builders join a filter's chosen values together and leave out Size, which has
        // nothing chosen; Searchanise's form is URL-encoded.
        assertEquals("restrictBy%5BColor%5D=White%7CBlue&restrictBy%5Btag%5D=linen", SearchaniseHelper.buildFilterQuery(filters))
        // In the Algolia form, a filter's values are joined with OR inside parentheses, and
        // filters are joined with AND.
        assertEquals("(Color:\"White\" OR Color:\"Blue\") AND (tag:\"linen\")", AnalyticsTracker.buildFilterQuery(filters))
    }

    @Test
    fun anUnknownCollectionIsAnError() {
        val unknown = CategoryModel().apply { category_id = "gid://shopify/Collection/9" }
        val error = SearchSpringHelper.getInstance().fetchProducts(context, filterIntegration, unknown, "", "", "", true, "plp")
            .materialize().blockingFirst().error
        // The error message is the HTTP status followed by the body of the failed response.
        assertEquals("HTTP 404: {\"error\":\"unknown collection\"}", error?.message)
    }
}
