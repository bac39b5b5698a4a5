/*
 * Runs checkout and order requests against the store that StandIn.useStore sets up, and checks
 * what the services hand their callbacks. Before each test, a checkout is created and its ID is
 * kept as a string. Each call site wraps that ID in ID(...). The await helper turns each callback
 * into a plain value for assertions. SDKUtility.getInstance runs before any
 * SDKUtility.graphClient() call. After each test the SDK's customer is set back to null, so one
 * test's login does not carry into the next.
 */
package ecommerce.plobalapps.shopify.buy3.service

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.queries.OrderQuery
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckoutServicesTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var checkoutId: String

    @Before
    fun createCheckout() {
        StandIn.useStore(context)
        SDKUtility.getInstance(context)
        checkoutId = StandIn.createCheckout(1)
    }

    @After
    fun logOut() = SDKUtility.setCustomer(null)

    /** What a request hands its callback on the main thread: the response, or "failed: <message>". */
    private fun await(send: (ShopifyCallbacks.OrderCallback) -> Unit): Any {
        // outcome starts null and is written by whichever callback fires. Errors become "failed:
        // <message>" strings, so a failure can be compared with assertEquals instead of being
        // thrown.
        var outcome: Any? = null
        send(object : ShopifyCallbacks.OrderCallback {
            override fun onResponse(response: Any) { outcome = response }
            override fun onError(error: Throwable) { outcome = "failed: ${error.message}" }
        })
        // The main thread is idled until a callback has set outcome, because the callbacks arrive
        // there.
        StandIn.idleUntil { outcome != null }
        // The non-null assertion relies on idleUntil having seen outcome set.
        return outcome!!
    }

    @Test
    fun theCustomersCheckoutGetsTheirAddressAndItsShippingRates() {
        val token = StandIn.logIn(context, "jane@example.com", "secret123").accessToken
        val client = ShopifyClient.getInstance()

        // The access token from logIn is what links the checkout to the customer. The result is
        // cast to Checkout, so an error string here fails with a ClassCastException rather than an
        // assertion.
        val associated = await { CustomerCheckoutService(client, SDKUtility.graphClient()).associateCustomer(ID(checkoutId), token, it) } as Checkout
        val address = Storefront.MailingAddressInput().setFirstName("Jane").setAddress1("1 Main St").setCity("Springfield")
            .setCountry("United States").setZip("62701")
        val shipped = await { ShippingAddressService(client, SDKUtility.graphClient()).updateShippingAddress(ID(checkoutId), address, it) } as Checkout

        assertEquals("jane@example.com", associated.email)
        assertEquals("Springfield", shipped.shippingAddress.city)
        // The rates come back in the order the store lists them: standard, then express.
        assertEquals(listOf("standard", "express"), shipped.availableShippingRates.shippingRates.map { it.handle })
        // setZip is applied to the same address object, so the only change from the successful
        // update is the blank zip, which comes back as an error message.
        assertEquals("failed: zip can't be blank", await {
            ShippingAddressService(client, SDKUtility.graphClient()).updateShippingAddress(ID(checkoutId), address.setZip(""), it)
        })
    }

    @Test
    fun anOrderComesByItsIdAndAnUnpaidCheckoutHasNone() {
        val query = OrderQuery(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "test")

        // Looking up an order ID returns a Customer.Order. Looking up the unpaid checkout's ID
        // below is reported through onError.
        val order = await { query.execute(ID("gid://shopify/Order/1001"), it) } as Customer.Order

        assertEquals("#1001", order.name)
        assertEquals("Oxford Shirt", order.lineItems[0].title)
        assertEquals("failed: No order for $checkoutId", await { query.execute(ID(checkoutId), it) })
    }
}
