package ecommerce.plobalapps.shopify.tasks

import android.os.Bundle
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.listener.ApiCallback
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery
import ecommerce.plobalapps.shopify.buy3.repository.CheckoutRepository
import ecommerce.plobalapps.shopify.buy3.scheduler.SchedulerProvider
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.network.checkout.CheckoutFetchRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ConfigModel
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CheckoutTasksTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sdkUtility by lazy { SDKUtility.getInstance(context) }

    /** The current checkout: two Oxford shirts (80.00, tax 10%) shipped to Springfield. */
    @Before
    fun createCheckout() {
        StandIn.useStore(context)
        val client = SDKUtility.graphClient().also { sdkUtility }
        val id = StandIn.createCheckout(2)
        client.send("mutation(\$id: ID!, \$a: MailingAddressInput!) { checkoutShippingAddressUpdateV2(checkoutId: \$id, shippingAddress: \$a) { checkout { id } } }",
            JSONObject().put("id", id).put("a", JSONObject().put("address1", "1 Main St").put("city", "Springfield")
                .put("country", "United States").put("zip", "62701")))
        sdkUtility.checkoutNew = CheckoutFetchRequest(client).fetch(id, DefaultCheckoutQuery()).execute().blockingFirst()
    }

    @After
    fun forget() {
        sdkUtility.checkoutNew = null
    }

    private fun bundle(vararg pairs: Pair<Int, String>) = Bundle().apply { pairs.forEach { putString(context.getString(it.first), it.second) } }

    /** Runs a task as the checkout screen does: whether it completed, and what it handed its callback. */
    private fun run(start: (TaskCallback) -> Unit): Pair<Boolean, Any?> {
        val callback = StandIn.Outcomes()
        start(callback)
        StandIn.idleUntil { callback.outcome.isNotEmpty() }
        return callback.outcome.single()
    }

    @Test
    fun aDiscountCodeComesOffAndGoesAgain() {
        run { ApplyCouponTask(0, null, context, bundle(R.string.tag_code to "WINTER10"), it).execute() }
        assertEquals(BigDecimal("79.20"), sdkUtility.checkoutNew.totalPrice)
        assertEquals("WINTER10", sdkUtility.checkoutNew.discountAllocations[0].discountApplications[0].title)
        assertEquals(BigDecimal("8.00"), sdkUtility.checkoutNew.lineItems[0].discountAllocations[0].amount)

        run { RemoveCouponTask(0, null, context, bundle(R.string.tag_code to ""), it).execute() }
        assertEquals(BigDecimal("88.00"), sdkUtility.checkoutNew.totalPrice)
        assertEquals(false to "Unable to find a valid discount matching the code entered",
            run { ApplyCouponTask(0, null, context, bundle(R.string.tag_code to "NOPE"), it).execute() })
    }

    @Test
    fun aGiftCardPaysAndIsTakenOff() {
        run { ApplyGiftCardTask(0, null, context, bundle(R.string.tag_code to "GIFT25ABCD"), it).execute() }
        val card = sdkUtility.checkoutNew.appliedGiftCards[0]
        assertEquals(BigDecimal("63.00"), sdkUtility.checkoutNew.paymentDue)
        assertEquals("ABCD", card.lastCharacters)

        run { RemoveGiftCardTask(0, null, context, bundle(R.string.tag_model_json to JSONObject().put("id", card.id).toString()), it).execute() }
        assertEquals(BigDecimal("88.00"), sdkUtility.checkoutNew.paymentDue)
    }

    @Test
    fun theChosenShippingRateIsCharged() {
        @Suppress("UNCHECKED_CAST")
        val rates = run { ShopifyTask(0, null, context, context.getString(R.string.list), JSONObject(), it).execute() }.second as List<Checkout.ShippingRate>

        run { ShopifyTask(0, null, context, context.getString(R.string.set_shipping_charge), rates[1], it).execute() }

        assertEquals(listOf("standard", "express"), rates.map { it.handle })
        assertEquals("express", sdkUtility.checkoutNew.shippingLine.handle)
        assertEquals(BigDecimal("103.00"), sdkUtility.checkoutNew.totalPrice)
    }

    /** The single-page checkout reloads the checkout as it stands after an order with nothing to pay. */
    @Test
    fun theCheckoutIsReadAgainByItsId() {
        fun fetch(id: String) = run { callback ->
            CheckoutRepository(SchedulerProvider.getInstance(), SDKUtility.graphClient()).fetchCheckout(ID(id),
                object : ApiCallback.Listener<ConfigModel> {
                    override fun onResponse(response: ConfigModel) = callback.onTaskCompleted(response.object1)
                    override fun onError(error: Throwable) = callback.onTaskFailed(error.message)
                })
        }
        run { ApplyCouponTask(0, null, context, bundle(R.string.tag_code to "WINTER10"), it).execute() }

        assertEquals(BigDecimal("79.20"), (fetch(sdkUtility.checkoutNew.id).second as Checkout).totalPrice)
        assertEquals(false to "Checkout does not exist", fetch("gid://shopify/Checkout/none"))
    }
}
