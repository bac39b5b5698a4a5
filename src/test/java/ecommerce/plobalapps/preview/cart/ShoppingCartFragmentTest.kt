package ecommerce.plobalapps.preview.cart

import android.content.Intent
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem

@RunWith(RobolectricTestRunner::class)
class ShoppingCartFragmentTest {
    @After
    fun emptyCart() {
        LocalCart.getInstance().items.clear()
        CartModel.reset()
    }

    @Test
    fun theCartTabShowsTheStoreCartsTotalAndACouponTakesItsDiscountOff() {
        val context = RuntimeEnvironment.getApplication()
        StandIn.useStore(context)
        LocalCart.getInstance().items.add(ShoppingCartItem().apply { setVariant_id("gid://shopify/ProductVariant/11"); setQuantity(2) })
        val cartTab = JSONObject().put("container_id", "2").put("feature_id", "shop_cart").put("feature_name", "Cart")
        val activity = Robolectric.buildActivity(MainActivityContainer::class.java,
            Intent(context, MainActivityContainer::class.java).putExtra("feature_details", cartTab.toString())).setup().get()
        val cart = activity.supportFragmentManager.fragments.single() as ShoppingCartFragment
        // the amounts as the store's price format writes them
        val total = { cart.requireView().findViewById<TextView>(R.id.txtview_total).text.toString() }
        StandIn.idleUntil { total().endsWith(" 80.00") }
        assertTrue(total(), total().endsWith(" 80.00"))
        assertEquals("Items: 2", cart.requireView().findViewById<TextView>(R.id.txtview_item_count).text.toString())

        cart.applyCoupon("WINTER10")
        StandIn.idleUntil { total().endsWith(" 72.00") }
        assertTrue(total(), total().endsWith(" 72.00"))
        cart.clearCoupon("")
        StandIn.idleUntil { total().endsWith(" 80.00") }
        assertTrue(total(), total().endsWith(" 80.00"))
    }
}
