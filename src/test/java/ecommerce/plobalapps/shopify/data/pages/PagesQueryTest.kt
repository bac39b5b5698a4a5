/*
 * Sends request 11 to AppDetailsProvider and reads the shop's pages from the reply. The TAG entry
 * is a JSON array of pages in shop order, each with title, body_html and url. The first page
 * carries its body and an empty url; the second's url is its address on the shop's domain.
 */
package ecommerce.plobalapps.shopify.data.pages

import android.os.Message
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PagesQueryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theMorePagesRequestListsTheShopsPagesWithTheirBodyOrAddress() {
        StandIn.useStore(context)
        val replies = StandIn.Replies()
        // No data is set on the message; the request needs only its code and the replyTo
        // messenger.
        AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 11).apply { replyTo = replies.messenger })
        val reply = replies.await()

        assertEquals(11, reply.what)
        assertTrue(reply.data.getBoolean("REQUEST_STATUS"))
        val pages = JSONArray(reply.data.getString("TAG"))
        assertEquals(listOf("About us", "FAQ", "Contact"), (0 until pages.length()).map { pages.getJSONObject(it).getString("title") })
        assertEquals("<p>We make shirts and shoes.</p>", pages.getJSONObject(0).getString("body_html"))
        assertEquals("", pages.getJSONObject(0).getString("url"))
        assertEquals("https://${StandIn.server.shopDomain()}/pages/faq", pages.getJSONObject(1).getString("url"))
    }
}
