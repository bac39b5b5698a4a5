/*
 * Tests the login screen and two store web pages under Robolectric with no real service behind
 * them. The login test binds a Messenger to the ShopifyService component, keeps the messages it
 * receives, and answers through each message's replyTo. The page test reads the URL each
 * activity's web view loaded. Login runs in a fixed order: the form is checked locally, then a
 * single message goes out, and the reply to it decides whether the error shows or the screen
 * finishes with a result.
 */
package ecommerce.plobalapps.preview.activities

import android.app.Activity
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.view.View
import ecommerce.plobalapps.preview.services.ShopifyService
import org.robolectric.RuntimeEnvironment
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class ScreensActivityTest {
    /** The address the store page's web view (under its toolbar) loads. */
    private fun pageOf(activity: Activity): String =
        shadowOf(((activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(1) as WebView).lastLoadedUrl

    /** Stands in for the bound ShopifyService: keeps the requests it gets. */
    private fun fakeService(): MutableList<Message> {
        val requests = mutableListOf<Message>()
        val app = RuntimeEnvironment.getApplication()
        val service = Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns and the test reads it later.
                requests.add(Message.obtain(msg))
            }
        })
        // Any bind to the ShopifyService component gets this binder, so the activity's messages
        // land in requests.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ShopifyService::class.java), service.binder)
        return requests
    }

    @Test
    fun loginSendsTheFormAndEndsWithTheLoginResult() {
        val requests = fakeService()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = login.findViewById<EditText>(R.id.login_activity_email)
        email.setText("not-an-email")
        login.findViewById<View>(R.id.login_activity_button).performClick()
        // Idling the main looper runs the work the click posted. With a malformed email the field
        // shows an error and nothing is sent.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(email.error)
        assertTrue(requests.isEmpty())

        email.setText("jane@example.com")
        login.findViewById<EditText>(R.id.login_activity_password).setText("wrong")
        login.findViewById<View>(R.id.login_activity_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, requests.size)
        val request = requests[0]
        assertEquals(20, request.what)
        assertEquals("login", request.data.getString("TAG"))
        assertEquals("jane@example.com", request.data.getString("email"))
        assertEquals("wrong", request.data.getString("password"))

        // A failed status with a message puts that message in the error text and keeps the screen
        // open; the later reply with status true finishes it.
        request.replyTo.send(Message.obtain(null, 20).apply {
            data = Bundle().apply { putBoolean("REQUEST_STATUS", false); putString("message", "Unidentified customer") }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Unidentified customer", login.findViewById<TextView>(R.id.login_activity_error).text.toString())
        assertFalse(login.isFinishing)

        request.replyTo.send(Message.obtain(null, 20).apply { data = Bundle().apply { putBoolean("REQUEST_STATUS", true) } })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(10, shadowOf(login).resultIntent.getIntExtra("login", 0))
    }

    @Test
    fun storePagesShowTheTrackingLinkOrTheShopsPages() {
        // The domain goes into the shared static AppConfig before the pages build their URLs from
        // it.
        AppConfig.appDetails.setMyshopify_domain("demo.example")
        val tracking = Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrackOrderActivity::class.java)
            .putExtra("webview_url", "https://track.example/1001")
        assertEquals("https://track.example/1001", pageOf(Robolectric.buildActivity(TrackOrderActivity::class.java, tracking).setup().get()))
        // With no webview_url extra, the tracking screen loads the shop's account page on that
        // domain.
        assertEquals("https://demo.example/account", pageOf(Robolectric.buildActivity(TrackOrderActivity::class.java).setup().get()))
        assertEquals("https://demo.example/pages/contact", pageOf(Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()))
    }

}
