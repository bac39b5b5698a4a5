/*
 * Checks the More tab of the store's main menu: its rows show, and tapping one starts the screen
 * for its job. openMore opens the tab through the sliding tab strip and waits for a given row. tap
 * returns the Intent the tap started; tests either inspect it or pass it to
 * Robolectric.buildActivity to run the target screen. The store-switch test follows the restart
 * chain from the launcher through PreviewMainActivity to the menu that finally opens.
 */
package ecommerce.plobalapps.preview.fragments

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.ContactUsActivity
import ecommerce.plobalapps.preview.activities.PreviewMainActivity
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.activities.LauncherActivity
import ecommerce.plobalapps.preview.MainMenuTypeSeven
import plobalapps.android.baselib.utils.AppConfig
import org.robolectric.Robolectric
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MorePageFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The store's main menu with its More tab tapped, once the row labelled text shows there. */
    private fun openMore(text: String): Activity {
        val menu = StandIn.startMenu(app)
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        // Clicks the strip's last child, where the test expects the More tab to be.
        strip.getChildAt(strip.childCount - 1).performClick()
        StandIn.idleUntil { StandIn.find(menu.window.decorView, text).isNotEmpty() }
        return menu
    }

    /** Taps the row with the text; the screen that the tap started. */
    private fun tap(menu: Activity, text: String): Intent? {
        StandIn.tap(menu, text)
        // nextStartedActivity is null when the tap started nothing, and it removes the intent it
        // returns, so each tap's intent can be read only once.
        return shadowOf(menu).nextStartedActivity
    }

    @Test
    fun thePoliciesShowAndOpenTheirPages() {
        val menu = openMore("Privacy policy")
        assertTrue(StandIn.find(menu.window.decorView, "Policies").isNotEmpty())
        // the store's More settings open pages in the app: the policy's page shows its text under its title
        val page = Robolectric.buildActivity(MainActivityContainer::class.java, tap(menu, "Refund policy")).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(StandIn.find(page.window.decorView, "Refund policy").isNotEmpty())
        // The first child of the container is expected to be a WebView, and the policy's HTML must
        // be what it loaded as data.
        val text = shadowOf(page.findViewById<ViewGroup>(R.id.main_frame_container).getChildAt(0) as android.webkit.WebView).lastLoadDataWithBaseURL
        assertEquals("<p>Refunds within 30 days.</p>", text.data)
    }

    @Test
    fun theSettingsRowsShowAndDoTheirJobs() {
        val menu = openMore("Contact us")
        assertEquals(ContactUsActivity::class.java.name, tap(menu, "Contact us")!!.component!!.className)
        // Rate us sends a view intent, while Share app wraps its intent in a chooser.
        assertEquals(Intent.ACTION_VIEW, tap(menu, app.getString(R.string.more_rate_us))!!.action)
        val share = tap(menu, app.getString(R.string.more_share_app))!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
    }

    @Test
    fun thePickedStoreOpensInItsOwnMenu() {
        val menu = openMore("Demo Store")
        tap(menu, "Store")
        val stores = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Clicks the second store with the view its adapter builds for position 1, as a real row
        // click would.
        stores.performItemClick(stores.adapter.getView(1, null, stores), 1, 1)
        ShadowLooper.idleMainLooper()
        val restart = shadowOf(menu).nextStartedActivity
        // Switching stores finishes the current menu as well as starting a new screen.
        assertTrue(menu.isFinishing)
        // the store switch clears the app's settings with its data: the stand-in's address is set again
        StandIn.pointAppAt(app)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, restart).setup().get()
        // The launcher's started intent runs PreviewMainActivity, which in turn starts the menu.
        val preview = Robolectric.buildActivity(PreviewMainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        var next: Intent? = null
        // The inner start arrives later, so the loop polls and stores it when it appears.
        StandIn.idleUntil { next = shadowOf(preview).nextStartedActivity; next != null }
        assertEquals(MainMenuTypeSeven::class.java.name, next!!.component!!.className)
        // The menu opened is MainMenuTypeSeven, and the app config now names the picked store's
        // app id.
        assertEquals("sample-store-app", AppConfig.appDetails.app_id)
    }

    @Test
    fun theInboxRowOpensTheCleverTapInbox() {
        val menu = openMore("Inbox")
        val inbox = Robolectric.buildActivity(MainActivityContainer::class.java, tap(menu, "Inbox")).setup().get()
        ShadowLooper.idleMainLooper()
        // no CleverTap account here: the inbox has no messages to show
        assertEquals(listOf("Inbox", app.getString(R.string.inbox_empty)), StandIn.texts(inbox.window.decorView))
    }
}
