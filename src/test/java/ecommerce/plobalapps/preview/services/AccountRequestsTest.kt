/*
 * Sends account messages straight to AppDetailsProvider.handleRequest, each with a Bundle keyed by
 * TAG and a replyTo Messenger owned by StandIn.Replies, then checks the reply Bundle. Before each
 * test the app is pointed at the test store and the SDKUtility customer is cleared, so every test
 * starts logged out. The tests check REQUEST_STATUS and message in the reply, the customer kept in
 * SDKUtility and values saved through Utility.
 */
package ecommerce.plobalapps.preview.services

import android.os.Bundle
import android.os.Message
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.FormModel

/** The account requests (20 login, register form, register; 8 login state; 49 customer; 23 logout) through the service's handler. */
@RunWith(RobolectricTestRunner::class)
class AccountRequestsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() {
        // The customer held by SDKUtility is shared state, so it is cleared here. Otherwise a
        // login from an earlier test would carry over.
        StandIn.useStore(context)
        SDKUtility.setCustomer(null)
    }

    /**
     * The assertTrue fails the test if handleRequest does not take the message. The reply is then
     * awaited on replies.messenger, and only its data Bundle is returned. Without the replyTo set
     * above, await would have nothing to receive.
     */
    private fun request(data: Bundle, what: Int = 20): Bundle {
        val replies = StandIn.Replies()
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context,
            Message.obtain(null, what).apply { this.data = data; replyTo = replies.messenger }))
        return replies.await().data
    }

    /**
     * Uses the default what of 20, with TAG "login".
     */
    private fun login(email: String, password: String) = request(Bundle().apply {
        putString("TAG", "login"); putString("email", email); putString("password", password)
    })

    @Test
    fun aCustomerLogsInWithTheirPasswordOnly() {
        // A wrong password is refused with REQUEST_STATUS false and the text "Unidentified
        // customer".
        val refused = login("jane@example.com", "wrong")
        assertFalse(refused.getBoolean("REQUEST_STATUS"))
        assertEquals("Unidentified customer", refused.getString("message"))

        assertTrue(login("jane@example.com", "secret123").getBoolean("REQUEST_STATUS"))
        // A successful login fills the SDKUtility customer, including the phone and the default
        // address. The first name is also stored under FIRSTNAME, and IsUserLoggedIn then reports
        // true.
        val customer = SDKUtility.getCustomer()
        assertEquals("gid://shopify/Customer/1", customer.id)
        assertEquals("+15550001111", customer.phone)
        assertEquals("1 Main St", customer.defaultAddress.address1)
        assertEquals("Jane", Utility.getInstance(context).getKeyValuePair("FIRSTNAME"))
        assertTrue(Utility.getInstance(context).IsUserLoggedIn())
    }

    @Test
    fun theProfileReadsTheCustomerFromTheShopUntilLogout() {
        login("jane@example.com", "secret123")
        val state = Bundle().apply { putString("TAG", "is_user_loged_in") }
        // The same TAG-only Bundle is reused for both login-state checks, before and after logout.
        assertTrue(request(state, 8).getBoolean("is_user_loged_in"))
        // The customer details come back as JSON text under customer_details and are parsed here
        // to check nested fields such as defaultAddress.city.
        val details = JSONObject(request(Bundle().apply { putString("TAG", "customer_details") }, 49).getString("customer_details")!!)
        assertEquals("Doe", details.getString("lastName"))
        assertEquals("Springfield", details.getJSONObject("defaultAddress").getString("city"))

        // An empty Bundle is enough for logout, and its reply already carries is_user_loged_in
        // false.
        assertFalse(request(Bundle(), 23).getBoolean("is_user_loged_in"))
        assertFalse(request(state, 8).getBoolean("is_user_loged_in"))
        val after = request(Bundle().apply { putString("TAG", "customer_details") }, 49)
        // Once logged out, the customer request fails instead of returning stale details.
        assertFalse(after.getBoolean("REQUEST_STATUS"))
        // logged out: no session to have expired
        assertEquals(null, after.getString("message"))
    }

    @Test
    fun theRegisterFormCreatesAndLogsInANewCustomerOnce() {
        // TAG "init" returns the register form. Its "list" is a format string that is filled with
        // the five labels before it can be parsed, and its "form" array gives the field ids.
        val form = request(Bundle().apply { putSerializable("TAG", "init") })
        val fields = JSONObject(String.format(form.getString("list")!!, "First", "Last", "Email", "Password", "Confirm"))
            .getJSONArray("form")
        val values = mapOf("first_name" to "Lee", "email" to "lee@example.com", "password" to "hunter22", "confirm_password" to "hunter22")
        // Builds one FormModel per form field in the form's order. A field whose id is not in
        // `values` gets an empty string.
        val models = ArrayList((0 until fields.length()).map { i ->
            FormModel().apply { id = fields.getJSONObject(i).getString("id"); value = values[id] ?: "" }
        })
        val register = Bundle().apply { putSerializable("TAG", "register"); putSerializable("list", models) }

        // Registering also logs the new customer in, so SDKUtility holds that customer. The
        // server's data now has the customer too.
        assertTrue(request(register).getBoolean("REQUEST_STATUS"))
        assertEquals("Lee", SDKUtility.getCustomer().firstName)
        assertEquals("Lee", StandIn.server.data.customer("lee@example.com")["firstName"])

        // Sending the same form again fails with "Email has already been taken", so a second
        // customer with that email is not created.
        val again = request(register)
        assertFalse(again.getBoolean("REQUEST_STATUS"))
        assertEquals("Email has already been taken", again.getString("message"))
    }
}
