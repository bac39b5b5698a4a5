package ecommerce.plobalapps.shopify.data.requests

import ecommerce.plobalapps.preview.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationsRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun pagesFollowTheLastIdNewestFirst() {
        val request = NotificationsRequest(context, "")

        val first = request.getNotifications("").blockingFirst()
        val second = request.getNotifications(first.last().notificationId).blockingFirst()

        assertEquals(10, first.size)
        assertEquals(listOf("n12", "n11"), first.take(2).map { it.notificationId })
        assertEquals("collections", first[0].actionType)
        assertEquals(listOf("n2", "n1"), second.map { it.notificationId })
        assertEquals(0, request.getNotifications("n1").blockingFirst().size)
    }

    @Test
    fun aCustomersOwnNotificationsComeOnlyToThem() {
        val janes = NotificationsRequest(context, "gid://shopify/Customer/1").getNotifications("").blockingFirst()

        assertEquals("Your order shipped", janes[3].title)
        assertEquals(listOf("n12", "n11", "n10", "n9"), NotificationsRequest(context, "").getNotifications("").blockingFirst().take(4).map { it.notificationId })
    }
}
