package ecommerce.plobalapps.shopify.network

import ecommerce.plobalapps.preview.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiscountReadRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    /** The price rules the discount script finds for a code, as the web checkout's offers sheet asks. */
    private fun rulesOf(code: String) = DiscountReadRequest(context,
        JSONObject().put("json_data", JSONObject().put("discount_data", code)),
        StandIn.server.baseUrl() + "scripts/read-discount?store=" + StandIn.server.shopDomain())
        .request().blockingFirst().getJSONObject("data").getJSONObject("shop").getJSONObject("priceRules").getJSONArray("edges")

    @Test
    fun aCodeFindsItsPriceRuleWhateverItsCase() {
        val rule = rulesOf("winter20").getJSONObject(0).getJSONObject("node")

        assertEquals("Winter sale", rule.getString("title"))
        assertEquals("WINTER20", rule.getJSONObject("discountCodes").getJSONArray("edges").getJSONObject(0).getJSONObject("node").getString("code"))
        assertEquals(0, rulesOf("SUMMER").length())
    }
}
