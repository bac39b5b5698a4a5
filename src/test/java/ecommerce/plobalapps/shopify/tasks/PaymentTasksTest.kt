package ecommerce.plobalapps.shopify.tasks

import android.os.Bundle
import com.google.gson.Gson
import com.shopify.buy3.CreditCard
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.Payment
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.network.checkout.CheckoutFetchRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.callbacks.TaskCallback

@RunWith(RobolectricTestRunner::class)
class PaymentTasksTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sdkUtility by lazy { SDKUtility.getInstance(context) }

    /** The current checkout: one Oxford shirt, to be paid by card. */
    @Before
    fun createCheckout() {
        StandIn.useStore(context)
        val client = SDKUtility.graphClient().also { sdkUtility }
        val id = StandIn.createCheckout(1)
        sdkUtility.checkoutNew = CheckoutFetchRequest(client).fetch(id, DefaultCheckoutQuery()).execute().blockingFirst()
    }

    @After
    fun forget() {
        sdkUtility.checkoutNew = null
    }

    /** Pays as the one-page checkout does: "completed"/"failed" and what the callback got. */
    private fun pay(number: String): Pair<String, Any> {
        val card = Gson().toJson(CreditCard(number, "Jane", "Doe", "12", "2030", "123"))
        val bundle = Bundle().apply { putString(context.getString(R.string.tag_model_json), card) }
        return await { CheckoutPaymentTask(0, null, context, bundle, sdkUtility.checkoutNew.shippingAddress, it).execute() }
    }

    private fun await(start: (TaskCallback) -> Unit): Pair<String, Any> {
        var outcome: Pair<String, Any>? = null
        start(object : TaskCallback {
            override fun onTaskCompleted(response: Any?) { outcome = "completed" to response!! }
            override fun onTaskFailed(response: Any?) { outcome = "failed" to response!! }
        })
        StandIn.idleUntil { outcome != null }
        return outcome!!
    }

    @Test
    fun aGoodCardPlacesTheOrder() {
        val (outcome, payment) = pay("1")

        assertEquals("completed", outcome)
        assertNotNull((payment as Payment).order)
        assertEquals("completed", await { CreditCardPaymentTask(context, payment.id, "test", it).execute() }.first)
    }

    @Test
    fun aDeclinedCardAndAPendingCheckAreFailures() {
        val (declined, payment) = pay("2")
        assertEquals("failed", declined)
        assertEquals("Your card was declined", (payment as Payment).errorMessage)

        val (pending, secure) = pay("3")
        assertEquals("failed", pending)
        assertEquals(true, (secure as Payment).webViewUrl.contains("/3ds/"))
        assertEquals("failed", await { CreditCardPaymentTask(context, secure.id, "test", it).execute() }.first)
    }
}
