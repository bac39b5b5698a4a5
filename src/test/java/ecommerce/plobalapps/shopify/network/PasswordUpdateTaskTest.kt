package ecommerce.plobalapps.shopify.network

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordUpdateTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @After
    fun restore() {
        StandIn.server.data.customer("sam@example.com")["password"] = "hunter22"
        SDKUtility.setCustomer(null)
    }

    /** Runs the task as ProfileFragment does: whether it completed, and what it handed its callback. */
    private fun update(password: String): Pair<Boolean, Any?> {
        val callback = StandIn.Outcomes()
        PasswordUpdateTask(-1, null, context, "", "", "", "", password, callback).execute()
        StandIn.idleUntil { callback.outcome.isNotEmpty() }
        return callback.outcome.single()
    }

    @Test
    fun theNewPasswordTakesAndTheTokenIsRenewed() {
        val customer = StandIn.logIn(context, "sam@example.com", "hunter22")
        val oldToken = customer.accessToken

        assertEquals(true, update("brand-new-1").first)

        assertNotEquals(oldToken, SDKUtility.getCustomer().accessToken)
        assertEquals("brand-new-1", StandIn.server.data.customer("sam@example.com")["password"])
        assertEquals("Sam", SDKUtility.getCustomer().firstName)
    }

    @Test
    fun theCustomerIsFoundAgainAfterANewPassword() {
        val login = StandIn.Replies()
        CustomerAccountTask(20, login.messenger, context, "login").login("sam@example.com", "hunter22")
        assertEquals(true, login.await().data.getBoolean("REQUEST_STATUS"))

        assertEquals(true, update("brand-new-2").first)

        val fetch = StandIn.Replies()
        CustomerAccountTask(49, fetch.messenger, context, "customer").sendCustomer()
        assertEquals(null, fetch.await().data.getString("message"))
        assertEquals(true, fetch.await().data.getBoolean("REQUEST_STATUS"))
    }

    @Test
    fun theShopsRefusalReachesTheCallback() {
        StandIn.logIn(context, "sam@example.com", "hunter22")

        assertEquals(false to "Password is too short (minimum is 5 characters)", update("abc"))
        assertEquals("hunter22", StandIn.server.data.customer("sam@example.com")["password"])
    }
}
