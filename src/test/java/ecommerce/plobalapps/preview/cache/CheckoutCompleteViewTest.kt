package ecommerce.plobalapps.preview.cache

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.fragments.OrderConfirmationSheet
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.CartUtils
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CheckoutCompleteViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theShopsRecommendationsForTheOrdersProductShowUnderAHeading() {
        StandIn.useStore(context)
        val container = LinearLayout(context)

        CheckoutCompleteView(context, "checkout_complete_page", CartUtils.getInstance(context), container,
            LayoutInflater.from(context), "1", CompositeDisposable()).load()
        StandIn.idleUntil { container.childCount > 0 }

        val titles = (0 until container.childCount).map { container.getChildAt(it).findViewById<TextView>(R.id.recommended_product_title).text.toString() }
        assertEquals(listOf("You may also like", "Linen Shirt", "Flannel Shirt"), titles)
    }

    @Test
    fun theOrderSheetShowsItsOrderAgainOnceItsScreenIsRecreated() {
        StandIn.useStore(context)
        val checkout = Checkout().apply {
            currency = "USD"; subtotalPrice = BigDecimal("40.00"); totalTax = BigDecimal.ZERO; totalPrice = BigDecimal("40.00")
            lineItems.add(LineItem("gid://shopify/ProductVariant/11", "gid://shopify/Product/1", "Oxford Shirt", "S", 1, null, BigDecimal("40.00"), null, null))
            order = Checkout.Order().apply { orderNumber = 1004 }
        }
        val screen = Robolectric.buildActivity(BaseActivity::class.java).setup()
        OrderConfirmationSheet(checkout).show(screen.get().supportFragmentManager, "order")
        StandIn.settle()
        // the device turns
        screen.recreate()
        StandIn.settle()

        val sheet = screen.get().supportFragmentManager.findFragmentByTag("order") as OrderConfirmationSheet
        assertTrue(StandIn.texts(sheet.requireView()).toString(), StandIn.texts(sheet.requireView()).contains("Order 1004"))
    }
}
