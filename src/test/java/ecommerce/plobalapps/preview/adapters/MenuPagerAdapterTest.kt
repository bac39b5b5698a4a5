/*
 * Builds a real activity holding a SlidingTabLayout over a CustomViewPager and gives the pager a
 * MenuPagerAdapter made from three tab configs. It then checks the tab strip's titles and
 * selection, the page switch when a tab is tapped, and the arguments the adapter puts on each
 * page's fragment. The factory lambda only returns an empty Fragment and records which feature_id
 * it was asked for. The adapter fills in the fragment's arguments itself, as the page_position,
 * app_feature_id and feature_details assertions show.
 */
package ecommerce.plobalapps.preview.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.view.CustomViewPager
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MenuPagerAdapterTest {
    @Test
    fun makesTheTabsAndPagesOfTheConfig() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val tabs = JSONArray()
            .put(JSONObject().put("feature_id", "home").put("feature_name", "Home").put("app_feature_id", "11"))
            .put(JSONObject().put("feature_id", "categories").put("feature_name", "Shop").put("app_feature_id", "12"))
            .put(JSONObject().put("feature_id", "more").put("feature_name", "More").put("app_feature_id", "13"))
        val made = mutableListOf<String>()
        val tabLayout = SlidingTabLayout(activity)
        // The fragment manager adds pages into the pager by its view id, so the pager needs a
        // generated id before it gets the adapter.
        val pager = CustomViewPager(activity).apply { id = View.generateViewId() }
        // The views are attached to the activity so that they are measured and the pages'
        // fragments can be attached.
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabLayout, LinearLayout.LayoutParams(-1, 120))
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        // Each page's fragment comes from this lambda, which is called with that tab's JSON
        // object.
        val adapter = MenuPagerAdapter(activity.supportFragmentManager, activity, tabs) { tab ->
            made.add(tab.getString("feature_id")); Fragment()
        }
        pager.adapter = adapter
        // The strip builds its tabs from the pager's adapter, so the adapter has to be set first.
        tabLayout.setViewPager(pager)
        // Runs the pending layout passes and fragment transactions before the strip is inspected.
        ShadowLooper.idleMainLooper()

        val strip = tabLayout.tabStripView
        assertEquals(3, strip.childCount)
        assertEquals(listOf("Home", "Shop", "More"),
            (0 until 3).map { strip.getChildAt(it).findViewById<TextView>(R.id.menu_pager_tab_title).text.toString() })
        // The Home tab's cart count badge is hidden.
        assertEquals(View.GONE, strip.getChildAt(0).findViewById<TextView>(R.id.txt_cart_count).visibility)
        assertTrue(strip.getChildAt(0).isSelected)

        // Tapping the third tab moves the pager to page 2 and marks that tab selected.
        strip.getChildAt(2).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(2, pager.currentItem)
        assertTrue(strip.getChildAt(2).isSelected)
        // getFragmentByName finds a page by its feature_id, here "more".
        val more = adapter.getFragmentByName("more")!!
        assertEquals(2, more.requireArguments().getInt("page_position"))
        assertEquals("13", more.requireArguments().getString("app_feature_id"))
        assertEquals("More", JSONObject(more.requireArguments().getString("feature_details")).getString("feature_name"))
        // containsAll allows the pager to ask for pages in any order, or more than once.
        assertTrue(made.containsAll(listOf("home", "categories", "more")))
        // No tab has the feature_id "cart", so the lookup gives null.
        assertNull(adapter.getFragmentByName("cart"))
    }
}
