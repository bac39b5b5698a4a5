/*
 * Drives ShoppingCartPageViewModel without screens, against the store that StandIn.useStore sets
 * up. Each test builds a fresh model through its Factory with a CartService, calls a model method,
 * then polls the matching LiveData with StandIn.idleUntil until its status reads SUCCESS before
 * reading data or message. The device cart lives in the LocalCart singleton and the store cart in
 * CartModel, both shared across tests, so emptyCart clears them afterwards.
 */
package ecommerce.plobalapps.preview.cart

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.CartService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem

@RunWith(RobolectricTestRunner::class)
class ShoppingCartPageViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var model: ShoppingCartPageViewModel

    @Before
    fun useStore() {
        StandIn.useStore(context)
        // Made through the Factory, since the model takes a CartService; a new model each test
        // means no LiveData value carries over.
        model = ShoppingCartPageViewModel.Factory(CartService(context)).create(ShoppingCartPageViewModel::class.java)
    }

    @After
    fun emptyCart() {
        LocalCart.getInstance().items.clear()
        CartModel.reset()
    }

    private fun line(variantId: String, quantity: Int) = ShoppingCartItem().apply { setVariant_id(variantId); setQuantity(quantity) }

    @Test
    fun theDeviceCartBecomesTheStoreCartItsCodeAppliesAndComesOffAndCheckoutIsChecked() {
        // Two of variant 11 make a total of 80.00, 40.00 each. WINTER10 brings it to 72.00, ten
        // percent off, and clearing the code returns it to 80.00.
        model.createCart(arrayListOf(line("gid://shopify/ProductVariant/11", 2)))
        StandIn.idleUntil { model.getCartResponse().value?.status == LoadStatus.SUCCESS }
        assertEquals("80.00", (model.getCartResponse().value!!.data as CartModel).total)
        assertEquals(1, model.getCartItems().value!!.data!!.size)
        assertTrue(model.isCheckoutReady())

        model.applyCouponCode("WINTER10")
        StandIn.idleUntil { model.getCouponState().value?.status == LoadStatus.SUCCESS }
        assertEquals("72.00", (model.getCouponState().value!!.data as CartModel).total)
        // The clear is called with nulls and an empty list; its outcome is read on
        // getCouponRemoveState, while the "removed" message lands on getCouponState.
        model.handleClearCouponWithList(null, null, ArrayList())
        StandIn.idleUntil { model.getCouponRemoveState().value?.status == LoadStatus.SUCCESS }
        assertEquals("removed", model.getCouponState().value!!.message)
        assertEquals("80.00", CartModel.getInstance().total)

        // The zero-quantity line goes into LocalCart only, not the store, yet it still makes
        // checkout not ready and place order report ZERO_QUANTITY_PRESENT.
        LocalCart.getInstance().items.add(line("gid://shopify/ProductVariant/31", 0))
        assertFalse(model.isCheckoutReady())
        model.onPlaceOrderClicked()
        assertEquals(CheckoutError.ZERO_QUANTITY_PRESENT, model.cartStatusLiveData().value!!.data!!.checkoutError)
    }

    @Test
    fun theFootersLimespotRowsAreTheRecommendationsForTheCartsFirstProduct() {
        // The key is set before the footer call, from the token the Limespot task emits first.
        AppConfig.limespot.limespotKey = LimespotApiTask(context).observable.blockingFirst().getString("token")!!
        val related = IntegrationsModel().apply { type = "Related" }
        val webview = IntegrationsModel().apply { type = "webview" }
        model.fetchFooterIntegrations(arrayListOf(related, webview), "gid://shopify/Product/1,gid://shopify/Product/5")
        StandIn.idleUntil { model.cartItemsData().value != null }

        val rows = model.cartItemsData().value!!.data!!
        // Of the two integrations, only the Related one yields a row; each row pairs its products
        // with the integration that produced them.
        assertEquals(listOf(related), rows.map { it.second })
        assertEquals(listOf("Linen Shirt", "Flannel Shirt"), rows.single().first!!.map { it.title })
    }
}
