package ecommerce.plobalapps.shopify.tasks

import android.os.Bundle
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class CartTasksTest {
    private val context = RuntimeEnvironment.getApplication()
    private val callback = StandIn.Outcomes()
    private val outcome = callback.outcome

    @Before
    fun cartOfTwoShirtsAndABelt() {
        StandIn.useStore(context)
        put("gid://shopify/ProductVariant/11", 2)
        put("gid://shopify/ProductVariant/31", 1)
    }

    @After
    fun emptyCart() {
        LocalCart.getInstance().items.clear()
        AppConfig.appliedGiftCards.clear()
        CartModel.reset()
    }

    private fun put(variantId: String, quantity: Int) {
        val items = LocalCart.getInstance().items
        items.removeAll { it.variant_id == variantId }
        if (quantity > 0) items.add(ShoppingCartItem().apply { setVariant_id(variantId); setQuantity(quantity) })
    }

    private fun run(start: () -> Unit): Pair<Boolean, Any?> {
        outcome.clear()
        start()
        StandIn.idleUntil { outcome.isNotEmpty() }
        return outcome.single()
    }

    private fun codeArgs(code: String) = Bundle().apply {
        putString("TAG", context.getString(R.string.tag_apply))
        putString(context.getString(R.string.tag_code), code)
    }

    @Test
    fun checkoutRequestCreatesTheStoreCartThenBringsItUpToDate() {
        val created = run {
            CheckoutRequestTask(-1, null, context, null, "", null, hashMapOf("Gift note" to "Happy birthday"), null, "", callback).start()
        }.second as CartModel
        assertTrue(created.checkOutUrl.contains("/cart/c/"))
        assertEquals("115.00", created.total)
        assertEquals(created.id, LocalCart.getInstance().cartID)

        put("gid://shopify/ProductVariant/11", 1)
        put("gid://shopify/ProductVariant/31", 0)
        put("gid://shopify/ProductVariant/21", 1)
        val updated = run {
            CheckoutRequestTask(-1, null, context, null, "", null, hashMapOf(), created.id, "Y", callback).start()
        }.second as CartModel
        assertEquals(created.id, updated.id)
        assertEquals("95.00", updated.total)
    }

    @Test
    fun aLineWithASellingPlanAndOneWithoutOfOneVariantStayTwoStoreLinesAtTheirPrices() {
        LocalCart.getInstance().items.clear()
        val subscribed = ShoppingCartItem().apply { setVariant_id("gid://shopify/ProductVariant/41"); setQuantity(1); setSelling_plan_id("1") }
        val once = ShoppingCartItem().apply { setVariant_id("gid://shopify/ProductVariant/41"); setQuantity(1); setSelling_plan_id("") }
        LocalCart.getInstance().items.addAll(listOf(subscribed, once))
        val created = run { CheckoutRequestTask(-1, null, context, null, "", null, hashMapOf(), null, "", callback).start() }.second as CartModel
        // 90.00 less the monthly plan's 10%, and 90.00
        assertEquals("171.00", created.total)

        once.setQuantity(2)
        val updated = run { CheckoutRequestTask(-1, null, context, null, "", null, hashMapOf(), created.id, "Y", callback).start() }.second as CartModel
        assertEquals("261.00", updated.total)
        assertTrue(subscribed.cartLineItemId != once.cartLineItemId)
    }

    @Test
    fun aDiscountCodeAppliesWhenItsConditionsHoldAndComesOffAgain() {
        val applied = run { ApplyDiscountTask(-1, null, context, codeArgs("winter10"), callback).start() }
        assertEquals(true to "winter10", applied)
        assertEquals("103.50", CartModel.getInstance().total)
        assertEquals(11.5f, ecommerce.plobalapps.shopify.common.SDKUtility.getInstance(context).calculateDiscountAmount(CartModel.getInstance()))
        assertTrue(CartModel.getDiscount().applicable)

        // WELCOME takes 5.00 off a subtotal of 50.00 or more: one belt (35.00) is too little.
        put("gid://shopify/ProductVariant/11", 0)
        assertEquals("31.50", (run { ApiTask(-1, null, context, null, false, "", callback).start() }.second as CartModel).total)
        val refused = run { ApplyDiscountTask(-1, null, context, codeArgs("WELCOME"), callback).start() }
        assertFalse(refused.first)
        assertEquals("35.00", CartModel.getInstance().total)
        assertFalse(run { ApplyDiscountTask(-1, null, context, codeArgs("NOSUCHCODE"), callback).start() }.first)

        val removed = run {
            ApplyDiscountTask(-1, null, context, codeArgs("winter10").apply {
                putBoolean(context.getString(R.string.need_to_remove_discount), true)
            }, callback).start()
        }
        assertEquals(true to "", removed)
        assertEquals(null, CartModel.getDiscount())
    }

    @Test
    fun aGiftCardPaysWhatItsBalanceCoversAndAnUnknownOrUsedUpCardIsRefused() {
        val paid = run { ApplyCodeTask(-1, null, context, codeArgs("GIFT25ABCD"), callback).start() }.second as CartModel
        assertEquals("90.00", paid.total)
        assertEquals(listOf("ABCD"), paid.giftCards)
        assertEquals(listOf("GIFT25ABCD"), AppConfig.appliedGiftCards)

        val refused = run { ApplyCodeTask(-1, null, context, codeArgs("USEDUP0000"), callback).start() }
        assertEquals(false to "Gift card code is invalid", refused)
        assertEquals(listOf("GIFT25ABCD"), AppConfig.appliedGiftCards)
    }

    @Test
    fun theWebCheckoutRequestReadiesTheStoreCartWithTheOrderAttributes() {
        val replies = StandIn.Replies()
        val message = android.os.Message.obtain(null, 43).apply {
            data = Bundle().apply { putSerializable("order_attributes", hashMapOf("Gift note" to "Happy birthday")) }
            replyTo = replies.messenger
        }
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, message))

        assertTrue(replies.await().data.getBoolean("REQUEST_STATUS"))
        assertTrue(CartModel.getInstance().checkOutUrl.contains("/cart/c/"))
        assertEquals("115.00", CartModel.getInstance().total)
    }
}

@RunWith(RobolectricTestRunner::class)
class LocalDeliverySlotsRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun slotsOf(date: java.time.LocalDate): android.os.Message {
        StandIn.useStore(context)
        val delivery = plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel()
        delivery.selected_display_date = "${date.year}/${date.monthValue}/${date.dayOfMonth}"
        val integration = plobalapps.android.baselib.model.IntegrationsModel().apply { detailsObject = delivery }
        val replies = StandIn.Replies()
        val request = android.os.Message.obtain(null, 59).apply {
            replyTo = replies.messenger
            data = Bundle().apply { putString("type", "local_delivery"); putSerializable("local_delivery", integration) }
        }
        assertTrue(ecommerce.plobalapps.preview.cache.AppDetailsProvider.getInstance().handleRequest(context, request))
        return replies.await()
    }

    @Test
    fun theChosenDatesSlotsFillTheDeliveryFieldAndAClosedDayHasNone() {
        var open = java.time.LocalDate.now().plusDays(1)
        while (open.dayOfWeek == java.time.DayOfWeek.SUNDAY) open = open.plusDays(1)
        val reply = slotsOf(open)
        assertTrue(reply.data.getBoolean("REQUEST_STATUS"))
        val integration = reply.data.getSerializable("integrations") as plobalapps.android.baselib.model.IntegrationsModel
        val delivery = integration.detailsObject as plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel
        assertEquals(listOf("09:00 - 12:00", "12:00 - 15:00", "15:00 - 18:00"), delivery.timeListArrayList)

        val sunday = open.with(java.time.temporal.TemporalAdjusters.next(java.time.DayOfWeek.SUNDAY))
        assertEquals(emptyList<String>(), (slotsOf(sunday).data.getSerializable("integrations") as plobalapps.android.baselib.model.IntegrationsModel)
            .let { (it.detailsObject as plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel).timeListArrayList })
        assertFalse(slotsOf(java.time.LocalDate.now().minusDays(1)).data.getBoolean("REQUEST_STATUS"))
    }
}
