package ecommerce.plobalapps.shopify.tasks

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ConfigModel
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OrdersFetchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @get:Rule
    val store = StandIn.StoreRule()

    /** Runs the task as MyOrdersFragment does: the page's model, or the failure's message. */
    private fun fetch(cursor: String): Any {
        var outcome: Any? = null
        OrdersFetchTask(context, cursor, object : TaskCallback {
            override fun onTaskCompleted(response: Any?) { outcome = response }
            override fun onTaskFailed(response: Any?) { outcome = "failed: $response" }
        }).start()
        StandIn.idleUntil { outcome != null }
        return outcome!!
    }

    @Test
    fun theCustomersOrdersComeNewestFirstAndTheCursorMovesOn() {
        StandIn.logIn(context, "sam@example.com", "hunter22")

        val page = fetch("") as ConfigModel
        @Suppress("UNCHECKED_CAST") val orders = page.object1 as ArrayList<Customer.Order>

        assertEquals(listOf(1003, 1002), orders.map { it.orderNumber })
        val first = orders[1]
        assertEquals("1002", first.id)
        assertEquals(BigDecimal("55.00"), first.totalPrice)
        assertEquals("Linen Shirt", first.lineItems[0].title)
        assertEquals(BigDecimal("55.00"), first.lineItems[0].price)
        assertEquals(1, first.lineItems[0].quantity)
        assertFalse(page.object3 as Boolean)
        assertEquals(0, ((fetch(page.object2 as String) as ConfigModel).object1 as ArrayList<*>).size)
    }

    @Test
    fun anExpiredSessionFails() {
        SDKUtility.setCustomer(Customer().apply { accessToken = "revoked" })

        assertEquals("failed: ACCESS_DENIED", fetch(""))
    }
}
