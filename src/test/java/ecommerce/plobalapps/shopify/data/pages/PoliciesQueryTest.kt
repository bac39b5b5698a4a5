/*
 * Runs PoliciesQuery through a GraphClient and reads the shop's policies as a JSONArray of objects
 * with handle, title, body and url. The store yields three policies in a fixed order, with the one
 * it lacks left out. A client built with a wrong token fails with an HTTP 401 error instead of
 * returning an empty array.
 */
package ecommerce.plobalapps.shopify.data.pages

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.common.GraphClient
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PoliciesQueryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun theShopsPoliciesComeInOrderWithoutTheMissingOne() {
        // Called before graphClient(), as in the other tests that use the SDK's client.
        SDKUtility.getInstance(context)
        val policies = PoliciesQuery(SDKUtility.graphClient()).buildRequest().execute().blockingFirst()

        assertEquals(3, policies.length())
        assertEquals(listOf("privacy-policy", "refund-policy", "terms-of-service"),
            (0 until 3).map { policies.getJSONObject(it).getString("handle") })
        val privacy = policies.getJSONObject(0)
        assertEquals("Privacy policy", privacy.getString("title"))
        assertEquals("<p>We keep your data safe.</p>", privacy.getString("body"))
        // Each policy's url is built on the shop's domain under /policies/ and its handle.
        assertEquals("https://${StandIn.server.shopDomain()}/policies/privacy-policy", privacy.getString("url"))
    }

    @Test
    fun aWrongTokenIsAnError() {
        // Same shop endpoint, but with a token the shop does not accept.
        val client = GraphClient("https://${StandIn.server.shopDomain()}/api/2024-01/graphql.json", "wrong-token")

        val error = PoliciesQuery(client).buildRequest().execute().materialize().blockingFirst().error

        // Only the start of the message is checked, since the rest holds the response.
        assertTrue(error!!.message!!.startsWith("HTTP 401"))
    }
}
