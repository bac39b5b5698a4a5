package ecommerce.plobalapps.preview.activities

import android.content.Intent
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem

@RunWith(RobolectricTestRunner::class)
class SinglePageCheckoutActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun emptyCart() {
        LocalCart.getInstance().items.clear()
        CartModel.reset()
        SDKUtility.getInstance(context).checkoutNew = null
    }

    /** The cart's line becomes the checkout's once an address is chosen on the single-page checkout. */
    @Test
    fun anAddressGivesTheCheckoutOfTheCartsLines() {
        StandIn.useStore(context)
        LocalCart.getInstance().items.add(ShoppingCartItem().apply { setVariant_id("gid://shopify/ProductVariant/11"); setQuantity(2) })
        val activity = Robolectric.buildActivity(SinglePageCheckoutActivity::class.java,
            Intent(context, SinglePageCheckoutActivity::class.java)).setup().get()

        activity.onFragmentEvent("shipping_address", AddressModel().apply {
            setId("1"); setAddress1("1 Main St"); setCity("Springfield"); setCountry("United States"); setPincode("12345")
        })
        StandIn.idleUntil { SDKUtility.getInstance(context).checkoutNew != null }

        val line = SDKUtility.getInstance(context).checkoutNew.lineItems.single()
        assertEquals("gid://shopify/ProductVariant/11" to 2, line.variantId to line.quantity)
    }
}
