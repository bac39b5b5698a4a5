package ecommerce.plobalapps.preview.fragments

import androidx.appcompat.widget.SwitchCompat
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.SettingsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.utils.CartUtils

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @Test
    fun theNotificationSwitchShowsAndSavesTheSetting() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val switch = activity.findViewById<SwitchCompat>(R.id.notification_switch)
        assertTrue(switch.isChecked)

        switch.performClick()

        assertFalse(CartUtils.getInstance(activity).notificationsEnabled(false, false))
        assertTrue(activity.title.toString() == "Settings")
    }
}
