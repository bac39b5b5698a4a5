package ecommerce.plobalapps.shopify.livestream

import ecommerce.plobalapps.preview.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.utils.ErrorConstants

@RunWith(RobolectricTestRunner::class)
class LiveStreamClientTest {
    /** The client with the app's credentials, and a live-stream URL moved from its placeholder host to the stand-in. */
    private fun client(): LiveStreamClient {
        ErrorConstants.apiKey = "preview-api-key"
        ErrorConstants.appId = "preview-app"
        return LiveStreamClient.instance
    }

    private fun onStandIn(url: String) = url.replace("https://www.appbuilder.example/", StandIn.server.baseUrl())

    @Test
    fun aUserOfTheShopGetsAToken() {
        val reply = JSONObject(client().get2(onStandIn(LiveStreamUrls.createTokenUrl(StandIn.server.shopDomain(), "u9-Eve"))).blockingFirst())
        assertTrue(reply.getString("token").startsWith("lv-"))
        assertEquals("u9-Eve", reply.getString("user"))
    }

    @Test
    fun aSavedMessageComesBackWithTheStreamsChat() {
        val message = JSONObject().put("app_key", "demo-store-app").put("event_id", "ev-1").put("userId", "u9-Eve").put("text", "Love it")
        client().post2(onStandIn(LiveStreamUrls.saveChatUrl()), message.toString()).blockingFirst()

        val chat = JSONObject(client().get2(onStandIn(LiveStreamUrls.getChatUrl("demo-store-app", "ev-1"))).blockingFirst()).getJSONArray("data")
        assertEquals("Welcome to the show", chat.getJSONObject(0).getString("text"))
        assertEquals("Love it", chat.getJSONObject(chat.length() - 1).getString("text"))
    }

    @Test(expected = Throwable::class)
    fun anUnknownStreamIsAnError() {
        client().get2(onStandIn(LiveStreamUrls.getChatUrl("demo-store-app", "no-such-event"))).blockingFirst()
    }
}
