/*
 * Drives EditProfileInfoFragment inside a Robolectric BaseActivity while logged in as Jane on the
 * store chosen by StandIn.useStore, and checks each save twice: on screen and on the shop. The
 * test types into the form's fields. save then clicks the save button and waits for the status
 * line. janesFirstName reads the first name back from the shop through SDKUtility's graph client,
 * using the logged-in customer's access token. The customer set by StandIn.logIn is kept by
 * SDKUtility rather than by this test instance, so logOut clears it after every test.
 */
package ecommerce.plobalapps.preview.fragments

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EditProfileInfoFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun logOut() {
        SDKUtility.setCustomer(null)
    }

    private fun show(): View {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = EditProfileInfoFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling the main looper runs whatever the fragment posted while it was being created
        // before its view is handed back, so the first assertion sees the email already filled in.
        ShadowLooper.idleMainLooper()
        return fragment.requireView()
    }

    private fun save(view: View): String {
        val status = view.findViewById<TextView>(R.id.edit_profile_info_status)
        // The status is blanked first so the wait below can end only on the text this save writes.
        // Without this, the message left by the previous save would end the wait at once and be
        // returned as this save's result.
        status.text = ""
        view.findViewById<Button>(R.id.edit_profile_info_save).performClick()
        StandIn.idleUntil { status.text.isNotEmpty() }
        return status.text.toString()
    }

    private fun janesFirstName(): String {
        // The name is read from the shop rather than from the customer held locally, so the
        // assertions see what the server stored. The dollar sign is escaped so Kotlin passes $t
        // through as a GraphQL variable instead of a string template.
        val me = SDKUtility.graphClient().send("query(\$t: String!) { customer(customerAccessToken: \$t) { firstName } }",
            JSONObject().put("t", SDKUtility.getCustomer().accessToken))
        return me.getJSONObject("customer").getString("firstName")
    }

    @Test
    fun janesNewFirstNameIsSavedAndATakenEmailShowsTheShopsError() {
        StandIn.useStore(context)
        StandIn.logIn(context, "jane@example.com", "secret123")
        val view = show()
        assertEquals("jane@example.com", view.findViewById<EditText>(R.id.edit_profile_info_email).text.toString())

        view.findViewById<EditText>(R.id.edit_profile_info_first_name).setText("Janet")
        view.findViewById<EditText>(R.id.edit_profile_info_last_name).setText("Doe")
        assertEquals("Your profile is saved.", save(view))
        // A successful save is checked in two places: the customer object the app holds and the
        // record on the shop.
        assertEquals("Janet", SDKUtility.getCustomer().firstName)
        assertEquals("Janet", janesFirstName())

        view.findViewById<EditText>(R.id.edit_profile_info_first_name).setText("Jane")
        view.findViewById<EditText>(R.id.edit_profile_info_email).setText("sam@example.com")
        // The email belongs to another customer, so the shop rejects the whole update, first name
        // included. Its error text is shown as the status.
        assertEquals("Email has already been taken", save(view))
        // The rejected save leaves the shop with "Janet", and the local customer keeps Jane's old
        // email.
        assertEquals("Janet", janesFirstName())
        assertEquals("jane@example.com", SDKUtility.getCustomer().email)

        // Putting her own email back makes the next save pass, and the "Jane" typed earlier
        // reaches the shop. This shows the failed attempt does not block later saves.
        view.findViewById<EditText>(R.id.edit_profile_info_email).setText("jane@example.com")
        assertEquals("Your profile is saved.", save(view))
        assertEquals("Jane", janesFirstName())
    }
}
