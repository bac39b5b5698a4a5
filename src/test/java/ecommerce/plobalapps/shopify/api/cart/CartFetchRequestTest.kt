/*
 * Reads a logged-in customer's saved cart through CartFetchRequest, whose observable emits the
 * cart as JSON text. StoreRule sets up the test store around each test, and StandIn.logIn sets the
 * customer whose token the request sends.
 */
package ecommerce.plobalapps.shopify.api.cart

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CartFetchRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    @get:Rule
    val store = StandIn.StoreRule()

    @Test
    fun theSavedCartOfTheCustomerComesAsText() {
        StandIn.logIn(context, "jane@example.com", "secret123")

        // Customer 1's saved cart is expected with TYPE remote, version 3 and a first item of
        // quantity 2.
        val cart = JSONObject(CartFetchRequest(context, "login").observable.blockingFirst())

        assertEquals("remote", cart.getString("TYPE"))
        assertEquals(3, cart.getInt("version"))
        assertEquals(2, cart.getJSONArray("items").getJSONObject(0).getInt("quantity"))
        StandIn.logIn(context, "sam@example.com", "hunter22")
        // A customer with no saved cart gets an empty string rather than an error, so a caller
        // must check for "" before parsing it as JSON.
        assertEquals("", CartFetchRequest(context, "login").observable.blockingFirst())
    }

    @Test
    fun aTokenTheShopDoesNotTakeIsAnError() {
        SDKUtility.setCustomer(Customer().apply { accessToken = "revoked" })

        val error = CartFetchRequest(context, "login").observable.materialize().blockingFirst().error

        // The error message is the shop's own text for a rejected token.
        assertEquals("Customer access token is invalid", error!!.message)
        SDKUtility.setCustomer(null)
        // With no customer at all, the request also ends in an error.
        assertTrue(CartFetchRequest(context, "login").observable.materialize().blockingFirst().isOnError)
    }
}
