package ecommerce.plobalapps.preview.fragments

import android.content.Intent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.activities.ProductActivity
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.model.CategoryModel

@RunWith(RobolectricTestRunner::class)
class PullNotificationsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun shown(view: View, text: String): View? = StandIn.find(view, text).firstOrNull()

    @Test
    fun theMorePagesNotificationsListTheStoresNewsAndATappedOneOpensItsTarget() {
        val menu = StandIn.startMenu(app)
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        strip.getChildAt(strip.childCount - 1).performClick()
        StandIn.idleUntil { shown(menu.window.decorView, "Notifications") != null }
        (shown(menu.window.decorView, "Notifications")!!.parent as View).performClick()
        val list = Robolectric.buildActivity(MainActivityContainer::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        StandIn.idleUntil { shown(list.window.decorView, "News 12") != null }
        (shown(list.window.decorView, "News 12")!!.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, opened.component!!.className)
        assertEquals("gid://shopify/Collection/1",
            opened.getParcelableExtra<CategoryModel>(app.getString(R.string.categorymodel))!!.getCategory_id())
    }

    @Test
    fun aPushNamingTheNotificationsFeatureOpensTheList() {
        val menu = StandIn.startMenu(app)
        // the system delivers a tapped push that names the notifications feature to the running menu
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, Intent().putExtra("feature_json",
            JSONObject().put("app_feature_id", "31").put("feature_id", "31").put("layout_id", "notifications_1")
                .put("feature_name", "Notifications").toString()))
        val list = Robolectric.buildActivity(MainActivityContainer::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        StandIn.idleUntil { shown(list.window.decorView, "News 12") != null }
        assertNotNull(shown(list.window.decorView, "News 12"))
    }
}
