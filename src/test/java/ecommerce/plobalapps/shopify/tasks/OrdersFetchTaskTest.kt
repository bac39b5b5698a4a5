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
import plobalapps.android.baselib.model.ConfigModel
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OrdersFetchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @get:Rule
    val store = StandIn.StoreRule()

    /** Runs the task as MyOrdersFragment does: what it handed its callback, the page's model or the failure. */
    private fun fetch(cursor: String): Pair<Boolean, Any?> {
        val callback = StandIn.Outcomes()
        OrdersFetchTask(context, cursor, callback).start()
        StandIn.idleUntil { callback.outcome.isNotEmpty() }
        return callback.outcome.single()
    }

    @Test
    fun theCustomersOrdersComeNewestFirstAndTheCursorMovesOn() {
        StandIn.logIn(context, "sam@example.com", "hunter22")

        val page = fetch("").second as ConfigModel
        @Suppress("UNCHECKED_CAST") val orders = page.object1 as ArrayList<Customer.Order>

        assertEquals(listOf(1003, 1002), orders.map { it.orderNumber })
        val first = orders[1]
        assertEquals("1002", first.id)
        assertEquals(BigDecimal("55.00"), first.totalPrice)
        assertEquals("Linen Shirt", first.lineItems[0].title)
        assertEquals(BigDecimal("55.00"), first.lineItems[0].price)
        assertEquals(1, first.lineItems[0].quantity)
        assertFalse(page.object3 as Boolean)
        assertEquals(0, ((fetch(page.object2 as String).second as ConfigModel).object1 as ArrayList<*>).size)
    }

    @Test
    fun anExpiredSessionFails() {
        SDKUtility.setCustomer(Customer().apply { accessToken = "revoked" })

        assertEquals(false to "ACCESS_DENIED", fetch(""))
    }
}
