package ecommerce.plobalapps.preview.fragments

import android.content.Intent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class PullNotificationsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun shown(view: View, text: String): View? = StandIn.find(view, text).firstOrNull()

    /** The system delivers a tapped push that names the notifications feature to the running menu. */
    private fun pushNamingTheNotificationsFeature(menu: android.app.Activity) =
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, Intent().putExtra("feature_json",
            JSONObject().put("app_feature_id", "31").put("feature_id", "31").put("layout_id", "notifications_1")
                .put("feature_name", "Notifications").toString()))

    @Test
    fun aPushNamingTheNotificationsFeatureOpensTheList() {
        val menu = StandIn.startMenu(app)
        pushNamingTheNotificationsFeature(menu)
        val list = Robolectric.buildActivity(MainActivityContainer::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        StandIn.idleUntil { shown(list.window.decorView, "News 12") != null }
        assertNotNull(shown(list.window.decorView, "News 12"))
    }

    @Test
    fun leavingTheListBeforeItLoadsLeavesTheUnreadCount() {
        val menu = StandIn.startMenu(app)
        pushNamingTheNotificationsFeature(menu)
        val list = Robolectric.buildActivity(MainActivityContainer::class.java, shadowOf(menu).nextStartedActivity).create().start()
        AppConfig.notificationCount = 3
        // the user goes back before the list's reply comes
        list.stop().destroy()
        StandIn.settle(2000)
        assertEquals(3, AppConfig.notificationCount)
    }
}
