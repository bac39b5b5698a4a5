package ecommerce.plobalapps.shopify.livestream

import ecommerce.plobalapps.preview.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.ErrorConstants

@RunWith(RobolectricTestRunner::class)
class LiveStreamClientTest {
    /** The client with the app's credentials, its live-stream setting pointed at the stand-in as the start does. */
    private fun client(): LiveStreamClient {
        StandIn.pointAppAt(RuntimeEnvironment.getApplication())
        ErrorConstants.apiKey = "preview-api-key"
        ErrorConstants.appId = "preview-app"
        return LiveStreamClient.instance
    }

    @Test
    fun aUserOfTheShopGetsAToken() {
        val reply = JSONObject(client().get2(LiveStreamUrls.createTokenUrl(StandIn.server.shopDomain(), "u9-Eve")).blockingFirst())
        assertTrue(reply.getString("token").startsWith("lv-"))
        assertEquals("u9-Eve", reply.getString("user"))
    }

    @Test
    fun aSavedMessageComesBackWithTheStreamsChat() {
        val message = JSONObject().put("app_key", "demo-store-app").put("event_id", "ev-1").put("userId", "u9-Eve").put("text", "Love it")
        client().post2(LiveStreamUrls.saveChatUrl(), message.toString()).blockingFirst()

        val chat = JSONObject(client().get2(LiveStreamUrls.getChatUrl("demo-store-app", "ev-1")).blockingFirst()).getJSONArray("data")
        assertEquals("Welcome to the show", chat.getJSONObject(0).getString("text"))
        assertEquals("Love it", chat.getJSONObject(chat.length() - 1).getString("text"))
    }

    /** The stand-in answers an unknown stream with 404: the client reports it as its empty error, not a failed connection. */
    @Test
    fun anUnknownStreamIsAnError() {
        client().get2(LiveStreamUrls.getChatUrl("demo-store-app", "no-such-event")).test().await()
            .assertError { it.javaClass == Throwable::class.java && it.message == "" }
    }
}
