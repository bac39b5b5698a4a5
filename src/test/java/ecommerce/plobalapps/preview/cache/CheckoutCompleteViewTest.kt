/*
 * Loads the order-complete view's recommendations for product 1 into a bare LinearLayout and
 * checks the rows it adds. load() works asynchronously, so the test waits with StandIn.idleUntil
 * until the container has children. It then reads each child's recommended_product_title: the
 * first child carries the heading, and the rest carry the recommended products in order.
 */
package ecommerce.plobalapps.preview.cache

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.CartUtils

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
}
