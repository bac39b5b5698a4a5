/*
 * Tests CategoryAdapter inside a real horizontal RecyclerView that is measured and laid out at
 * 1080 by 200 pixels, so its view holders exist. The first test gives the adapter a selected
 * category id and a click listener, then checks the marked colour and how a tap moves it. The
 * second builds the adapter with only an activity, where a tap starts ProductActivity for the
 * tapped category.
 */
package ecommerce.plobalapps.preview.adapters

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.listeners.OnItemClickedListener
import plobalapps.android.baselib.model.CategoryModel

/** The product list's category strip: the shown category is marked, a tap reports its index and moves the mark. */
@RunWith(RobolectricTestRunner::class)
class CategoryAdapterTest {
    /**
     * The app theme is set so that colours and styles in the row layout resolve.
     */
    private val context = RuntimeEnvironment.getApplication().also { it.setTheme(R.style.AppTheme) }
    private val categories = arrayListOf(
        CategoryModel().apply { category_id = "gid://shopify/Collection/1"; category_name = "Shirts" },
        CategoryModel().apply { category_id = "gid://shopify/Collection/2"; category_name = "Shoes &amp; Boots" })

    /** The strip as the screen shows it: the adapter in a horizontal list, laid out. */
    private fun strip(adapter: CategoryAdapter) = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = adapter
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 200)
    }

    private fun RecyclerView.row(position: Int): TextView {
        // Measures and lays out again before each lookup so that rows rebound after a tap are
        // current; without a layout pass the holder lookup can return null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 200)
        return findViewHolderForAdapterPosition(position)!!.itemView as TextView
    }

    @Test
    fun theShownCategoryIsMarkedAndATapMovesTheMark() {
        val tapped = mutableListOf<Int>()
        // The third argument is the id of the category shown at start, so row 0 begins marked.
        val adapter = CategoryAdapter(context, categories, "gid://shopify/Collection/1",
            OnItemClickedListener { _, index -> tapped.add(index) }, false)
        val accent = ContextCompat.getColor(context, R.color.colorAccent)
        val strip = strip(adapter)

        assertEquals(accent, strip.row(0).currentTextColor)
        assertEquals("Shoes & Boots", strip.row(1).text.toString())
        // A null typeface counts as normal, so the check also holds when no typeface was set.
        assertEquals(Typeface.NORMAL, strip.row(1).typeface?.style ?: Typeface.NORMAL)

        strip.row(1).performClick()
        assertEquals(listOf(1), tapped)
        assertEquals(accent, strip.row(1).currentTextColor)
        // After the tap, the previous row returns to text_secondary, so only one row is marked at
        // a time.
        assertEquals(ContextCompat.getColor(context, R.color.text_secondary), strip.row(0).currentTextColor)
    }

    @Test
    fun onTheCategoriesScreenATapOpensTheCategorysProducts() {
        val screen = org.robolectric.Robolectric.buildActivity(ecommerce.plobalapps.preview.activities.BaseActivity::class.java).setup().get()
        // This two-argument constructor takes no listener, and a tap then starts an activity from
        // the screen.
        val strip = strip(CategoryAdapter(screen, categories))
        strip.row(1).performClick()

        val opened = org.robolectric.Shadows.shadowOf(screen).nextStartedActivity
        assertEquals(ecommerce.plobalapps.preview.activities.ProductActivity::class.java.name, opened.component!!.className)
        assertEquals("gid://shopify/Collection/2", opened.getStringExtra("ID"))
    }
}
