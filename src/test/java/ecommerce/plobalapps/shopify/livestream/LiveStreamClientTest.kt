package ecommerce.plobalapps.shopify.livestream

import ecommerce.plobalapps.preview.StandIn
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

    /** The stand-in answers an unknown stream with 404: the client reports it as its empty error, not a failed connection. */
    @Test
    fun anUnknownStreamIsAnError() {
        client().get(LiveStreamUrls.getChatUrl("demo-store-app", "no-such-event")).test().await()
            .assertError { it.javaClass == Throwable::class.java && it.message == "" }
    }
}
