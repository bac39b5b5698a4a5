/*
 * Runs the order requests against the store that StandIn.StoreRule sets up for each test. Order
 * 1002 is cancelled, a full refund of its first line is calculated and then created. The test then
 * logs in and checks through a Storefront GraphQL query that the order now reads REFUNDED. Each
 * request takes an Admin URL from url() and the tag my_orders, and it returns a raw JSON string
 * that the test parses.
 */
package ecommerce.plobalapps.shopify.network

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.common.LibConstants
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderRequestsTest {
    private val context = RuntimeEnvironment.getApplication()

    @get:Rule
    val store = StandIn.StoreRule()

    /** The Admin URL of an order as MyOrdersDetailsActivity makes it. */
    private fun url(path: String, orderId: String) = ("https://" + Utility.getInstance(context).getShop_url() + path).replace("{order_id}", orderId)

    @Test
    fun aCancelledOrderIsRefundedInFull() {
        val cancelled = JSONObject(OrderRequests.CancelOrderRequest(context, url(LibConstants.URL.ORDER_CANCEL_URL, "1002"), "my_orders")
            .execute().blockingFirst()).getJSONObject("order")
        val line = cancelled.getJSONArray("line_items").getJSONObject(0)
        // Refunds the line's whole quantity without restocking; the same lines go into both the
        // calculation and the creation.
        val lines = JSONArray().put(JSONObject().put("line_item_id", line.getString("id")).put("quantity", line.getInt("quantity"))
            .put("restock_type", "no_restock"))

        val calculated = JSONObject(OrderRequests.CalculateRefundRequest(context, url(LibConstants.URL.REFUND_CALCULATE, "1002"), "my_orders",
            JSONObject().put("refund", JSONObject().put("refund_line_items", lines))).execute().blockingFirst()).getJSONObject("refund")
        val transactions = calculated.getJSONArray("transactions")
        assertEquals("55.00", transactions.getJSONObject(0).getString("amount"))
        // The calculated transaction of 55.00 is sent back as the refund's transaction once its
        // kind is set to refund.
        transactions.getJSONObject(0).put("kind", "refund")
        OrderRequests.CreateRefundRequest(context, url(LibConstants.URL.REFUND_CREATE, "1002"), "my_orders",
            JSONObject().put("refund", JSONObject().put("refund_line_items", lines).put("transactions", transactions).put("notify", true)))
            .execute().blockingFirst()

        // Logging in gives SDKUtility a customer whose access token the query uses; the first
        // order edge is expected to be the refunded one.
        StandIn.logIn(context, "sam@example.com", "hunter22")
        val orders = SDKUtility.graphClient().send("query(\$t: String!) { customer(customerAccessToken: \$t) { orders(first: 5) { edges { node { name financialStatus } } } } }",
            JSONObject().put("t", SDKUtility.getCustomer().accessToken)).getJSONObject("customer").getJSONObject("orders").getJSONArray("edges")
        assertEquals("REFUNDED", orders.getJSONObject(0).getJSONObject("node").getString("financialStatus"))
    }

    @Test
    fun anUnknownOrderIsAnError() {
        // Order 999 does not exist; the error message starts with the HTTP status.
        val error = OrderRequests.CancelOrderRequest(context, url(LibConstants.URL.ORDER_CANCEL_URL, "999"), "my_orders")
            .execute().materialize().blockingFirst().error
        assertTrue(error!!.message!!.startsWith("HTTP 404"))
    }
}
