package ecommerce.plobalapps.preview.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The product page's jobs, each from the start: the main menu, a Home card's tap, then taps on the page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductDetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** From the start: the main menu, then a tap on the Home tab's card titled title; the product page it opens, loaded. */
    private fun openProduct(title: String): ProductDetailsActivity {
        val menu = StandIn.startMenu(app)
        var card: View? = null
        StandIn.idleUntil { card = shown(menu.window.decorView, title); card != null }
        tap(card!!)
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        StandIn.idleUntil { !page.findViewById<View>(R.id.product_details_transparent_view).isShown && shown(page, "reviews") != null }
        return page
    }

    /** The first shown text view whose text is text (or, for "reviews", ends so). */
    private fun shown(activity: Activity, text: String) = shown(activity.window.decorView, text)

    private fun shown(view: View, text: String): View? = when {
        !view.isShown -> null
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
        view is TextView && (view.text.toString() == text || text == "reviews" && view.text.endsWith(" reviews")) -> view
        else -> null
    }

    /** Taps the view, or the nearest of its parents that takes taps, as a finger on it does. */
    private fun tap(view: View) {
        var target = view
        while (!target.hasOnClickListeners()) target = target.parent as View
        assertTrue(target.isShown && target.width > 0 && target.height > 0)
        target.performClick()
        StandIn.idleUntil { true }
    }

    private fun tap(activity: Activity, text: String) = tap(shown(activity, text) ?: throw AssertionError("no shown \"$text\""))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }

    /** Saves the screen, and the whole scrolling page, as target/screens/<name>.png and -page.png. */
    private fun save(activity: Activity, name: String) {
        for ((view, file) in listOf(activity.window.decorView to name,
                (activity.findViewById<ViewGroup>(R.id.scrollview_product_details)).getChildAt(0) to "$name-page")) {
            val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screens/$file.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun aHomeCardOpensTheProductPageWithItsProductAndButtons() {
        val page = openProduct("Oxford Shirt")
        save(page, "product-page")

        assertEquals("Oxford Shirt", text(page, R.id.txt_product_title))
        assertEquals("USD 40.00", text(page, R.id.txt_price_discounted))
        assertEquals("USD 50.00", text(page, R.id.txt_price_mrp))
        assertEquals("20% off", text(page, R.id.txt_discount_percent))
        assertEquals("Sold by Demo", text(page, R.id.txt_product_sold_by))
        assertEquals("Select Size", text(page, R.id.action_product_details_option_1_TextView))
        for (label in listOf("S", "M", "L", "Add to cart", "Buy now", "Write a review", "2 reviews")) {
            assertTrue(label, shown(page, label)!!.height > 0)
        }
    }
}
