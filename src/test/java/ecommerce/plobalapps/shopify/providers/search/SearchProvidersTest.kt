/*
 * Runs the third-party search providers against StandIn's server. Each provider gets an
 * IntegrationsModel whose url points at search-apis/<service> on that server. Results come back as
 * a ConfigModel whose numbered object fields hold products, paging state, categories, keywords or
 * facets, depending on the provider. The Searchspring case feeds a checked facet back through
 * buildFilters. The Algolia case stores the facets from FilteredFacetsProvider before it searches.
 */
package ecommerce.plobalapps.shopify.providers.search

import com.google.gson.Gson
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.providers.algolia.AlgoliaProvider
import ecommerce.plobalapps.shopify.providers.facets.FilteredFacetsProvider
import ecommerce.plobalapps.shopify.providers.klevu.KlevuProvider
import ecommerce.plobalapps.shopify.providers.liquid.LiquidSearchProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class SearchProvidersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    /**
     * Gson fills IntegrationsModel from a one-field JSON object, so only url is set.
     */
    private fun integration(service: String) =
        Gson().fromJson("{\"url\": \"${StandIn.server.baseUrl()}search-apis/$service\"}", IntegrationsModel::class.java)

    /**
     * object1 holds the product list in each result passed in here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun titles(result: ConfigModel) = (result.object1 as ArrayList<ProductModel>).map { it.title }

    @Test
    fun eachServiceAnswersItsPartsOfTheSearch() {
        val klevu = KlevuProvider(context, integration("klevu"), "shirt", "", "search").execute().blockingFirst()
        assertEquals(listOf("Oxford Shirt", "Linen Shirt", "Flannel Shirt"), titles(klevu))
        // object3 holds the matched categories and object2 a JSONObject of paging state.
        assertEquals("Shirts", (klevu.object3 as ArrayList<CategoryModel>).single().category_name)
        assertEquals(true, (klevu.object2 as JSONObject).getBoolean("products_end"))

        val liquid = LiquidSearchProvider(context, integration("liquid"), "shoe", "", "log", false).execute().blockingFirst()
        assertEquals(listOf("Running Shoe"), titles(liquid))
        assertNull(liquid.object4)

        // This provider takes only the url string; its result has no products in object1 and has
        // the keyword suggestions in object4.
        val keywords = InstantSearchKeywordsProvider(context, integration("instantsearchplus").url, "shoe", "", true)
            .execute().blockingFirst()
        assertNull(keywords.object1)
        assertEquals(listOf("running shoe", "leather boot"), keywords.object4)
    }

    @Test
    fun aCheckedFacetNarrowsTheSearch() {
        val provider = SearchSpringProvider.getInstance()
        val first = provider.search(context, integration("searchspring"), "", "", "", true, "search").blockingFirst()
        @Suppress("UNCHECKED_CAST")
        val vendor = (first.object5 as ArrayList<FilterModel>).first { it.name == "vendor" }
        assertEquals(listOf("Demo" to 23, "Knit Co" to 2, "Stride" to 2), vendor.values.map { it.label to it.count })
        // Marking Stride as selected on the returned facet is what buildFilters turns into the
        // filter argument of the second search.
        vendor.selectedValues.add(vendor.values.first { it.label == "Stride" })

        val narrowed = provider.search(context, integration("searchspring"), "", "",
            provider.buildFilters(arrayListOf(vendor)), true, "search").blockingFirst()

        assertEquals(listOf("Running Shoe", "Leather Boot"), titles(narrowed))
    }

    @Test
    fun algoliaResultsCarryTheStoredFacetsAndAnUnknownServiceFails() {
        val facets = FilteredFacetsProvider(StandIn.server.baseUrl() + "search-apis/algolia", context).execute().blockingFirst()
        // The facets go into the AlgoliaProvider singleton, and the search below runs on that same
        // instance.
        AlgoliaProvider.getInstance().storeFilters(JSONObject(facets))
        val result = AlgoliaProvider.getInstance().search(context, "boot", integration("algolia"), "", "search", "")
            .blockingFirst()
        assertEquals(listOf("Leather Boot"), titles(result))

        // A path for a service the server doesn't know returns 404, and the error message starts
        // with that status.
        val error = KlevuProvider(context, integration("nowhere"), "shirt", "", "search").execute().materialize().blockingFirst().error
        assertTrue(error!!.message!!.startsWith("HTTP 404"))
    }
}
