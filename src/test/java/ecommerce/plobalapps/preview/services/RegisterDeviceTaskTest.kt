package ecommerce.plobalapps.preview.services

import android.content.Context
import ecommerce.plobalapps.preview.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RegisterDeviceTaskTest {
    @Test
    fun theDeviceIsRegisteredWithTheBackend() {
        val context = RuntimeEnvironment.getApplication()
        StandIn.pointAppAt(context)

        val task = RegisterDeviceTask(context, "push-token-1", "mac-1")
        task.execute()
        task.get()
        ShadowLooper.idleMainLooper()

        assertTrue(StandIn.server.data.devices().any { it["device_token"] == "push-token-1" && it["mac_id"] == "mac-1" })
        assertTrue(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getBoolean("device_registered", false))
    }
}
