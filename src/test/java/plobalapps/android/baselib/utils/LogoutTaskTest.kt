package plobalapps.android.baselib.utils

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LogoutTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() {
        StandIn.useStore(context)
        SDKUtility.setCustomer(Customer().apply { id = "gid://shopify/Customer/1" })
    }

    private fun logOut(): Boolean {
        val task = LogoutTask(context, "preview-app", "preview-api-key")
        task.execute()
        val taken = task.get()
        ShadowLooper.idleMainLooper()
        return taken
    }

    @Test
    fun theBackendForgetsTheDevicesCustomerAndTheAppTheCustomer() {
        val macId = CurrencyFormatter.getInstance(context).macId
        val device = mutableMapOf("device_token" to "t-logout", "mac_id" to macId, "customer_id" to "gid://shopify/Customer/1")
        StandIn.server.data.devices().add(device)

        assertTrue(logOut())

        assertFalse(device.containsKey("customer_id"))
        assertNull(SDKUtility.getCustomer())
        assertTrue(shadowOf(context).broadcastIntents.any { it.action == "logout_broadcast" })
        StandIn.server.data.devices().remove(device)
    }

    @Test
    fun anUnregisteredDeviceStillLogsOutLocally() {
        assertFalse(logOut())

        assertNull(SDKUtility.getCustomer())
        assertTrue(shadowOf(context).broadcastIntents.any { it.action == "logout_broadcast" })
    }
}
