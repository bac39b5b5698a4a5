/*
 * Shows CouponDialogFragment over a bare BaseActivity, with a recording listener, and checks what
 * the Proceed tap does with a padded code and with a blank one. Each test calls show() on a new
 * activity, and applied collects the codes that the fragment passes to applyCoupon.
 */
package ecommerce.plobalapps.preview.cart

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CouponDialogFragmentTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty list.
     */
    private val applied = mutableListOf<String>()

    /** The cart screen's side: records the codes it is asked to apply. */
    private val listener = Proxy.newProxyInstance(
        ShoppingCartListener::class.java.classLoader, arrayOf(ShoppingCartListener::class.java)
    ) { _, method, args ->
        if (method.name == "applyCoupon") applied.add(args[0] as String)
        // Every listener call returns null; only applyCoupon records its first argument.
        null
    } as ShoppingCartListener

    private fun show(): View {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        CouponDialogFragment(listener).show(activity.supportFragmentManager, "coupon")
        // show commits the fragment later, so the looper is idled before the view is read.
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentByTag("coupon") as CouponDialogFragment
        return fragment.requireView()
    }

    @Test
    fun aCodeIsAppliedAndTheSheetWaitsForTheResult() {
        val root = show()
        root.findViewById<EditText>(R.id.et_coupon_code).setText("  SAVE10 ")
        root.findViewById<TextView>(R.id.tv_proceed_button).performClick()

        // The code is trimmed before it reaches the listener: the spaces around SAVE10 are
        // dropped.
        assertEquals(listOf("SAVE10"), applied)
        // While the sheet waits for the result, the input is disabled and Proceed gives way to the
        // progress bar.
        assertFalse(root.findViewById<EditText>(R.id.et_coupon_code).isEnabled)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.tv_proceed_button).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun anEmptyCodeShowsAnErrorAndIsNotApplied() {
        val root = show()
        root.findViewById<EditText>(R.id.et_coupon_code).setText("   ")
        root.findViewById<TextView>(R.id.tv_proceed_button).performClick()

        // Blank after trimming, so nothing reaches the listener.
        assertEquals(emptyList<String>(), applied)
        assertEquals("Please enter a coupon code.", root.findViewById<TextInputLayout>(R.id.til_coupon_code).error.toString())
    }
}
