/*
 * Drives the launcher screen from end to end under Robolectric. Each test builds
 * PreviewMainActivity, types a store code, clicks the button, then checks the toast, the dialog or
 * the activity that follows. Before each test the setup resets two static values that Play
 * services reads, points the app at StandIn and binds ShopifyService there, so StandIn gives every
 * reply to a submitted code. The code chosen decides the reply: empty, unknown, force update,
 * maintenance or ended trial. Most replies come after the click returns, so the tests wait with
 * StandIn.idleUntil before they assert.
 */
package ecommerce.plobalapps.preview.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.common.wrappers.Wrappers
import ecommerce.plobalapps.preview.MainMenuTypeThree
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PreviewMainActivityTest {
    /**
     * Robolectric gives each test a fresh application, and the statics reset below would otherwise
     * still hold an earlier one.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The launcher's bindService reaches the real ShopifyService, which asks the stand-in. */
    @Before
    fun bindServiceAtStandIn() {
        // Play services keeps in statics the package manager of the first app that asked and the
        // meta-data it read there; under Robolectric they outlive that test's app, so the
        // launcher's availability check reads them afresh from this one.
        ReflectionHelpers.setStaticField(Wrappers::class.java, "zza", Wrappers())
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.common.internal.zzag"), "zzb", false)
        // Both calls run before any test builds the launcher, so the bind in the launcher's
        // setup() already finds them.
        StandIn.pointAppAt(app)
        StandIn.bindShopifyService(app)
    }

    /**
     * Builds and resumes a new launcher, enters code and clicks. It returns before any reply
     * arrives, so callers wait for the toast or dialog themselves.
     */
    private fun submit(code: String): PreviewMainActivity {
        val launcher = Robolectric.buildActivity(PreviewMainActivity::class.java).setup().get()
        launcher.findViewById<EditText>(R.id.review_main_editText).setText(code)
        launcher.findViewById<View>(R.id.review_main_button).performClick()
        return launcher
    }

    @Test
    fun aPreviewCodeOpensTheStoresMainMenuWithTheTabsOfItsConfig() {
        // StandIn.startMenu returns the activity that the code flow ends on, and checking its
        // class catches a main menu of another type being chosen.
        val menu = StandIn.startMenu(app)

        assertEquals(MainMenuTypeThree::class.java, menu.javaClass)
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        // Reads each tab's title in strip order, so the six labels and their order must both match
        // TABS.
        assertEquals(TABS, (0 until strip.childCount).map {
            strip.getChildAt(it).findViewById<TextView>(R.id.menu_pager_tab_title).text.toString() })
    }

    @Test
    fun anEmptyOrUnknownCodeGetsTheMessageAndStaysOnTheLauncher() {
        val empty = submit("")
        // An empty code is answered during the click itself, since the toast is read here with no
        // wait.
        assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(empty).nextStartedActivity)

        val unknown = submit("no-such-store")
        // The empty-code toast is still the latest one, so the wait is for any other text, and the
        // next assertion shows which text came.
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != "Please Enter Code" }
        assertEquals(app.getString(R.string.msg_app_not_found), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    /** The message of the dialog that shows last, once one with it shows. */
    private fun dialogMessage(text: String): String? {
        // Waits for a dialog with exactly this message, then reads the latest one again. If no
        // dialog or message view is found, the result is null and the caller's equality check
        // fails.
        StandIn.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }
        return ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun aForceUpdateReplyShowsItsDialogAndAgainAtTheNextStart() {
        submit("update-store")
        assertEquals(UPDATE, dialogMessage(UPDATE))

        // reset() forgets the dialogs shown so far, so only a dialog shown by the second launcher
        // can end the wait below.
        ShadowDialog.reset()
        Robolectric.buildActivity(PreviewMainActivity::class.java).setup()
        assertEquals(UPDATE, dialogMessage(UPDATE))
    }

    @Test
    fun aStoreAppOpenedAfterAForceUpdateStartsWithoutItsDialog() {
        submit("update-store")
        assertEquals(UPDATE, dialogMessage(UPDATE))
        // The store is opened through StandIn between the two launches, and after that no dialog
        // may carry the update message.
        StandIn.startMenu(app)

        ShadowDialog.reset()
        Robolectric.buildActivity(PreviewMainActivity::class.java).setup()
        // Every dialog shown since the reset is checked, not only the latest, so another dialog
        // shown after the update one cannot hide it.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == UPDATE })
    }

    @Test
    fun aMaintenanceReplyShowsItsMessage() {
        submit("maintenance-store")
        val message = "The store is being updated: try again in a few minutes."
        assertEquals(message, dialogMessage(message))
    }

    @Test
    fun anEndedFreeTrialShowsTheFormThatSendsTheUsersRequest() {
        submit("trial-ended-store")
        // Waits for the dialog that holds the email field, then casts it to the AppCompat
        // AlertDialog to reach its positive button.
        StandIn.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.free_trial_email) != null }
        val form = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("The free trial of this store has ended.", form.findViewById<TextView>(R.id.free_trial_message)!!.text.toString())
        StandIn.pointAppAt(app) // the 402 wiped the stored settings, the stand-in's address among them
        form.findViewById<EditText>(R.id.free_trial_email)!!.setText("owner@trial.example")
        form.findViewById<EditText>(R.id.free_trial_phone)!!.setText("5550100")
        // The positive button sends the request. The toast shows that it went, and the record kept
        // by StandIn.server shows which fields arrived.
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.free_trial_sent) }
        assertEquals(app.getString(R.string.free_trial_sent), ShadowToast.getTextOfLatestToast())
        // All four fields must sit on one request record, and its code is the one submitted at the
        // launcher, not typed into the form.
        assertTrue(StandIn.server.data.userRequests().any { it["type"] == "free_trial_request" && it["email"] == "owner@trial.example"
            && it["phone"] == "5550100" && it["code"] == "trial-ended-store" })
    }

    private companion object {
        /**
         * Dialog messages are compared by exact text, so a change of wording in the replies must
         * also be made here.
         */
        const val UPDATE = "This preview needs the newest app: please update it."
        val TABS = listOf("Home", "Shop", "Cart", "Wishlist", "Account", "More")
    }
}
