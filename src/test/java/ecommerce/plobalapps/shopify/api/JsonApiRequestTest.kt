/*
 * Posts JSON bodies to the test server through JsonApiRequest and reads its observable with
 * blockingFirst. The success case returns the reply body as text. The failure case is read with
 * materialize, which turns the error into a value the test can inspect.
 */
package ecommerce.plobalapps.shopify.api

import ecommerce.plobalapps.preview.StandIn
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** JsonApiRequest: a JSON POST with its headers, whose reply's text comes back; a non-2xx reply is an error. */
@RunWith(RobolectricTestRunner::class)
class JsonApiRequestTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the shop domain is read from StandIn.server on each use, after useStore has
     * run.
     */
    private val store get() = StandIn.server.shopDomain()

    @Before
    fun useStore() = StandIn.useStore(context)

    /**
     * The URL is the server's baseUrl with the path appended. The headers argument is optional.
     */
    private fun post(path: String, params: JSONObject, headers: JSONObject? = null) =
        JsonApiRequest(StandIn.server.baseUrl() + path, params, headers).observable

    @Test
    fun anIntegrationPageComesAsHtml() {
        // The body nests the shop and the customer details under json_data. A Version-No header
        // goes with it.
        val html = post("integrations/loyalty", JSONObject().put("json_data", JSONObject().put("shop", store)
            .put("customer_details", JSONObject().put("email", "jane@example.com"))),
            JSONObject().put("Version-No", "785")).blockingFirst()

        // Passing html as the assertion message prints the whole page if the text is missing.
        assertTrue(html, html.contains("Jane, you have 10 points"))
    }

    @Test
    fun anUnknownLinkIsAnError() {
        // Without materialize, blockingFirst would throw the error instead of returning it.
        val error = post("scripts/deeplink?store=$store", JSONObject().put("path", "/nowhere"))
            .materialize().blockingFirst().error

        // An unknown path comes back as an error whose message starts with the HTTP status, here
        // 404.
        assertTrue(error!!.message!!.startsWith("HTTP 404"))
    }
}
