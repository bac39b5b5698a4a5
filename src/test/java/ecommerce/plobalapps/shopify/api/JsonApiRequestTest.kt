package ecommerce.plobalapps.shopify.api

import ecommerce.plobalapps.preview.StandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The stand-in answers for the store's script hosts (deeplink-scripts.example, scripts.example)
 * and its integration pages on its backend address.
 */
@RunWith(RobolectricTestRunner::class)
class JsonApiRequestTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store get() = StandIn.server.shopDomain()

    @Before
    fun useStore() = StandIn.useStore(context)

    private fun post(path: String, params: JSONObject, headers: JSONObject? = null) =
        JsonApiRequest(StandIn.server.baseUrl() + path, params, headers).observable

    @Test
    fun aDeepLinkResolvesToTheStoresProductOrRule() {
        val product = JSONObject(post("scripts/deeplink?store=$store",
            JSONObject().put("path", "/products/oxford-shirt").put("query", JSONObject())).blockingFirst())
        assertEquals("products", product.getString("link_type"))
        assertEquals("gid://shopify/Product/1", product.getString("id"))

        val invite = JSONObject(post("scripts/deeplink?store=$store", JSONObject().put("path", "/invite")).blockingFirst())
        assertEquals("register", invite.getString("link_type"))
        assertEquals("FRIEND10", invite.getJSONArray("data").getJSONObject(0).getString("code"))
    }

    @Test
    fun referralCodesTheStoreKnowsAreTaken() {
        val params = JSONObject().put("path", "/referral")
            .put("query", JSONArray().put(JSONObject().put("code", "FRIEND10").put("ttl", 86400)).put(JSONObject().put("code", "NOPE")))
            .put("data", JSONObject().put("customer_details", JSONObject().put("email", "jane@example.com")))

        val reply = JSONObject(post("referral?store=$store", params).blockingFirst())

        assertEquals("FRIEND10", reply.getJSONArray("accepted").getString(0))
        assertEquals("NOPE", reply.getJSONArray("rejected").getString(0))
        assertTrue(StandIn.server.data.referrals().any { it["code"] == "FRIEND10" && it["email"] == "jane@example.com" })
    }

    @Test
    fun theRegisterHookRefusesABlockedDomain() {
        val actions = JSONObject(post("hooks/register?store=$store",
            JSONObject().put("email", "joe@blocked.example").put("event", "register")).blockingFirst()).getJSONArray("actions")

        assertEquals("Accounts with this email domain are not allowed", actions.getJSONObject(0).getString("error"))
        assertEquals("loginscreen", actions.getJSONObject(1).getString("redirectTo"))
    }

    @Test
    fun anIntegrationPageComesAsHtml() {
        val html = post("integrations/loyalty", JSONObject().put("json_data", JSONObject().put("shop", store)
            .put("customer_details", JSONObject().put("email", "jane@example.com"))),
            JSONObject().put("Version-No", "785")).blockingFirst()

        assertTrue(html, html.contains("Jane, you have 10 points"))
    }

    @Test
    fun anUnknownLinkIsAnError() {
        val error = post("scripts/deeplink?store=$store", JSONObject().put("path", "/nowhere"))
            .materialize().blockingFirst().error

        assertTrue(error!!.message!!.startsWith("HTTP 404"))
    }
}
