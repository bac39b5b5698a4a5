package ecommerce.plobalapps.preview.services

import ecommerce.plobalapps.preview.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.CartUtils

@RunWith(RobolectricTestRunner::class)
class PushTokenServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * After the start, Firebase Messaging hands the app its token. Play services' availability
     * check can't pass under Robolectric, so no token comes from Firebase here: the test plays the
     * system's part and gives the app's messaging service a new token.
     */
    @Test
    fun aNewPushTokenIsKeptAndRegistersTheDeviceAtTheBackend() {
        StandIn.startMenu(app)

        Robolectric.setupService(PushTokenService::class.java).onNewToken("push-token-9")
        StandIn.idleUntil { StandIn.server.data.devices().any { it["device_token"] == "push-token-9" } }

        assertEquals("push-token-9", CartUtils.getInstance(app).pushToken)
        assertTrue(StandIn.server.data.devices().any { it["device_token"] == "push-token-9" && it["mac_id"] == CartUtils.getInstance(app).macId })
    }
}
