/*
 * Tests the checkout requests on a checkout built before each test from two Oxford shirts. The
 * setup runs in order: the store, then SDKUtility.getInstance, then the checkout. The tests fetch
 * the checkout with the default or basic query, update its email and its line items, and get the
 * web checkout's URL, its end URLs and its config through AppDetailsProvider messages. They also
 * build the Shop Pay cart link. Refused calls are read through materialize(), so the error is
 * checked rather than thrown.
 */
package ecommerce.plobalapps.shopify.network.checkout

import android.os.Bundle
import android.os.Message
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.buy3.queries.BasicCheckoutQuery
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.ShopPayUriBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CheckoutRequestsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Set in createCheckout, so each test works on a new checkout.
     */
    private lateinit var checkoutId: String

    /** A checkout of two Oxford shirts (40.00 each), made as the cart's checkout start makes it. */
    @Before
    fun createCheckout() {
        StandIn.useStore(context)
        SDKUtility.getInstance(context)
        checkoutId = StandIn.createCheckout(2)
    }

    @Test
    fun aCheckoutComesWithItsLinesAndTotals() {
        val checkout = CheckoutFetchRequest(SDKUtility.graphClient()).fetch(checkoutId, DefaultCheckoutQuery()).execute().blockingFirst()

        assertEquals("Oxford Shirt", checkout.lineItems[0].title)
        assertEquals(2, checkout.lineItems[0].quantity)
        // Subtotal 2 × 40.00 = 80.00, tax 8.00 (10% of it), total 80.00 + 8.00 = 88.00.
        assertEquals(BigDecimal("80.00"), checkout.subtotalPrice)
        assertEquals(BigDecimal("8.00"), checkout.totalTax)
        assertEquals(BigDecimal("88.00"), checkout.totalPrice)
        // The default query brings shipping rates that are not ready yet; the basic query leaves
        // them out, so the field is null.
        assertEquals(false, checkout.availableShippingRates.ready)
        assertNull(CheckoutFetchRequest(SDKUtility.graphClient()).fetch(checkoutId, BasicCheckoutQuery()).execute().blockingFirst().availableShippingRates)
    }

    @Test
    fun anUnknownCheckoutIsAnError() {
        // An id that names no checkout fails with the shop's message.
        val error = CheckoutFetchRequest(SDKUtility.graphClient()).fetch("gid://shopify/Checkout/none", DefaultCheckoutQuery())
            .execute().materialize().blockingFirst().error
        assertEquals("Checkout does not exist", error!!.message)
    }

    @Test
    fun theEmailIsSetAndABadOneIsRefused() {
        val request = CheckoutEmailUpdateRequest(SDKUtility.graphClient())

        assertEquals("jane@example.com", request.updateEmail(checkoutId, "jane@example.com", BasicCheckoutQuery()).execute().blockingFirst().email)
        assertEquals("Email is invalid", request.updateEmail(checkoutId, "not-an-email", BasicCheckoutQuery()).execute().materialize().blockingFirst().error!!.message)
    }

    @Test
    fun theLinesAreReplacedAndAnUnknownVariantIsRefused() {
        val checkout = CheckoutFetchRequest(SDKUtility.graphClient()).fetch(checkoutId, DefaultCheckoutQuery()).execute().blockingFirst()
        // The fetched lines are edited in place and sent whole: quantity 3 makes the subtotal 3 ×
        // 40.00 = 120.00.
        checkout.lineItems[0].quantity = 3
        val request = LineItemsUpdateRequest(SDKUtility.graphClient())

        val updated = request.updateLineItems(checkout.lineItems, checkoutId).execute().blockingFirst()
        assertEquals(3, updated.lineItems[0].quantity)
        assertEquals(BigDecimal("120.00"), updated.subtotalPrice)
        // The same lines with an unknown variant id are refused.
        checkout.lineItems[0].variantId = "gid://shopify/ProductVariant/none"
        assertEquals("Variant is invalid", request.updateLineItems(checkout.lineItems, checkoutId).execute().materialize().blockingFirst().error!!.message)
    }

    @Test
    fun theWebCheckoutGetsItsPageAndTheUrlsThatEndIt() {
        val checkout = CheckoutFetchRequest(SDKUtility.graphClient()).fetch(checkoutId, DefaultCheckoutQuery()).execute().blockingFirst()
        // The get_url reply below is expected to equal the webUrl of the checkout stored here.
        SDKUtility.getInstance(context).setCheckoutNew(checkout)
        fun request(id: String): Bundle {
            val replies = StandIn.Replies()
            // Message 16 carries the question in ID; handleRequest's result must be true before
            // the reply is awaited.
            assertTrue(AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 16).apply {
                data = Bundle().apply { putString("ID", id) }; replyTo = replies.messenger }))
            return replies.await().data
        }

        assertEquals(checkout.webUrl, request("get_url").getString("TAG"))
        // call_back gives the URL parts that end the checkout. config is a JSON string in which
        // checkout_backpress is false.
        assertEquals(listOf("/thank_you", "/orders/"), request("call_back").getSerializable("call_back"))
        assertFalse(JSONObject(request("config").getSerializable("config") as String).getBoolean("checkout_backpress"))
    }

    @Test
    fun shopPayOpensTheShopsCartLinkOfTheCheckoutsLines() {
        val checkout = CheckoutFetchRequest(SDKUtility.graphClient()).fetch(checkoutId, DefaultCheckoutQuery()).execute().blockingFirst()

        // The path 11:2 is the numeric variant id 11 from ProductVariant/11 with quantity 2, and
        // the discount's code WELCOME goes into the discount parameter.
        val uri = ShopPayUriBuilder.buildShopPayURI(checkout, "demo-storefront-token", CheckoutDiscount("5", true, "WELCOME"))
        assertEquals("/cart/11:2", uri.path)
        assertEquals("shop_pay", uri.getQueryParameter("payment"))
        assertEquals("WELCOME", uri.getQueryParameter("discount"))
    }
}
