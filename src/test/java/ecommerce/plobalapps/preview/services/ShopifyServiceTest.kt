package ecommerce.plobalapps.preview.services

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShopifyServiceTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() = StandIn.pointAppAt(context)

    /** Sends request 1 with a preview code to the bound service, as the launcher does. */
    private fun init(code: String): Bundle {
        val service = Robolectric.setupService(ShopifyService::class.java)
        val replies = StandIn.Replies()
        val request = Message.obtain(null, 1).apply {
            data = Bundle().apply {
                putString("app_details", AppDetailsProvider.getInstance().getAppDetails(context).toString())
                putString("ID", code)
            }
            replyTo = replies.messenger
        }
        Messenger(service.onBind(Intent(context, ShopifyService::class.java))).send(request)
        val reply = replies.await()
        assertEquals(1, reply.what)
        return reply.data
    }

    @Test
    fun aKnownCodeAnswersWithTheStoresApp() {
        val reply = init("demo-store")

        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        val body = JSONObject(reply.getString("RESPONSE")!!)
        assertEquals(200, body.getInt("status"))
        val app = body.getJSONObject("app")
        assertEquals("Demo Store", app.getString("name"))
        assertEquals(StandIn.server.shopDomain(),
            app.getJSONObject("dependency_json").getJSONObject("ecomm").getString("myshopify_domain"))
    }

    @Test
    fun anUnknownCodeAnswersWithTheFailure() {
        val reply = init("no-such-store")

        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        val body = JSONObject(reply.getString("RESPONSE")!!)
        assertEquals(1, body.getInt("error"))
        assertEquals("No app has this preview code", body.getString("error_msg"))
    }
}
