package ecommerce.plobalapps.preview.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UserProfileDialogFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val broadcasts = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            broadcasts.add(intent)
        }
    }

    @Before
    fun logInJane() {
        StandIn.useStore(context)
        StandIn.logIn(context, "jane@example.com", "secret123")
        context.registerReceiver(receiver, IntentFilter("address_broadcast"), Context.RECEIVER_NOT_EXPORTED)
    }

    @After
    fun logOut() {
        context.unregisterReceiver(receiver)
        SDKUtility.setCustomer(null)
    }

    private fun showDialog(activity: FragmentActivity): UserProfileDialogFragment {
        val dialog = UserProfileDialogFragment()
        dialog.arguments = Bundle().apply { putString("source_screen", "user_profile_page") }
        dialog.show(activity.supportFragmentManager, "addresses")
        ShadowLooper.idleMainLooper()
        return dialog
    }

    private fun listed(dialog: UserProfileDialogFragment): List<String> {
        val list = dialog.requireView().findViewById<LinearLayout>(R.id.user_profile_dialog_addresses)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun openForm(activity: FragmentActivity, dialog: UserProfileDialogFragment): View {
        dialog.requireView().findViewById<Button>(R.id.user_profile_dialog_add).performClick()
        ShadowLooper.idleMainLooper()
        val form = activity.supportFragmentManager.fragments.filterIsInstance<AddAddressFragment>().single()
        return form.requireView()
    }

    @Test
    fun janesAddressIsListedAndAnAddedOneJoinsIt() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val dialog = showDialog(activity)
        StandIn.idleUntil { listed(dialog).isNotEmpty() }
        assertTrue(listed(dialog).toString(), listed(dialog).any { it.contains("1 Main St") && it.contains("Springfield") })

        val form = openForm(activity, dialog)
        form.findViewById<EditText>(R.id.add_address_address1).setText("22 Elm Rd")
        form.findViewById<EditText>(R.id.add_address_city).setText("Shelbyville")
        form.findViewById<EditText>(R.id.add_address_province).setText("IL")
        form.findViewById<EditText>(R.id.add_address_country).setText("United States")
        form.findViewById<EditText>(R.id.add_address_zip).setText("62565")
        form.findViewById<Button>(R.id.add_address_save).performClick()

        StandIn.idleUntil { listed(dialog).any { it.contains("22 Elm Rd") } }
        assertTrue(listed(dialog).toString(), listed(dialog).any { it.contains("22 Elm Rd") && it.contains("Shelbyville, IL 62565") })
        assertTrue(listed(dialog).any { it.contains("1 Main St") })
        assertEquals(1, broadcasts.size)
        assertTrue(activity.supportFragmentManager.fragments.none { it is AddAddressFragment })
    }

    @Test
    fun anEditedAddressChangesInPlace() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val dialog = showDialog(activity)
        StandIn.idleUntil { listed(dialog).isNotEmpty() }
        // the form as the profile's edit link opens it, for Jane's address
        val form = AddAddressFragment()
        form.arguments = Bundle().apply {
            putString("TAG", context.getString(R.string.edit))
            putParcelable(context.getString(R.string.address_model),
                plobalapps.android.baselib.utils.AppConfigManager.getInstance(context).addresses.first { it.address1 == "1 Main St" })
        }
        form.show(activity.supportFragmentManager, "edit")
        ShadowLooper.idleMainLooper()
        form.requireView().findViewById<EditText>(R.id.add_address_phone).setText("+15550002222")
        form.requireView().findViewById<Button>(R.id.add_address_save).performClick()

        StandIn.idleUntil { listed(dialog).any { it.contains("+15550002222") } }
        assertEquals(listed(dialog).toString(), listOf("+15550002222"),
            listed(dialog).filter { it.contains("1 Main St") }.map { it.substringAfterLast("\n") })
        StandIn.server.data.customer("jane@example.com").let { (it["addresses"] as List<MutableMap<String, Any>>)[0]["phone"] = "+15550001111" }
    }

    @Test
    fun anEmptyRequiredFieldShowsAnErrorAndSendsNothing() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val dialog = showDialog(activity)
        StandIn.idleUntil { listed(dialog).isNotEmpty() }
        val before = listed(dialog)

        val form = openForm(activity, dialog)
        form.findViewById<EditText>(R.id.add_address_address1).setText("9 Oak Ave")
        form.findViewById<EditText>(R.id.add_address_country).setText("United States")
        form.findViewById<EditText>(R.id.add_address_zip).setText("62701")
        form.findViewById<Button>(R.id.add_address_save).performClick()
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()

        assertEquals("This field is required.", form.findViewById<EditText>(R.id.add_address_city).error?.toString())
        assertNull(form.findViewById<EditText>(R.id.add_address_zip).error)
        assertEquals(View.GONE, form.findViewById<View>(R.id.add_address_progress).visibility)
        assertEquals(0, broadcasts.size)
        assertNotNull(activity.supportFragmentManager.fragments.filterIsInstance<AddAddressFragment>().singleOrNull())
        assertEquals(before, listed(dialog))
    }
}
