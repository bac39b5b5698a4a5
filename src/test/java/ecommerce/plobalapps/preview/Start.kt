package ecommerce.plobalapps.preview

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import storestub.StoreServer

/**
 * The start (not a test; the README's start command runs it): starts the store stand-in on the
 * ports of the app's default settings (backend 8180, shop 8443), points the code's host settings at
 * it and runs the app's launcher under
 * Robolectric with the real ShopifyService bound. It saves a PNG of each screen it reaches under
 * target/screens and prints the screen's texts. Given a preview code (-Dpreview.code=...), it types
 * it on the launcher screen, submits it and goes on to the screen the launcher opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = StoreServer(8180, 8443).also { it.trustInThisJvm() }
        try {
            StandIn.pointAppAt(app, server.baseUrl())
            System.setProperty("vimeo_player_url", server.baseUrl())
            StandIn.bindShopifyService(app)
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val launcher = open(launch, "1-launcher")
            val code = System.getProperty("preview.code") ?: return
            launcher.findViewById<EditText>(R.id.review_main_editText).setText(code)
            launcher.findViewById<View>(R.id.review_main_button).performClick()
            println("Typed the preview code \"$code\" and submitted it.")
            var next: Intent? = null
            var toast: String? = null
            StandIn.idleUntil {
                next = shadowOf(launcher).nextStartedActivity
                toast = ShadowToast.getTextOfLatestToast()?.toString()
                next != null || toast != null
            }
            if (next == null) {
                show(launcher, "2-launcher")
                return
            }
            open(next!!, "2-" + next!!.component!!.shortClassName.substringAfterLast('.'))
        } finally {
            server.stop()
        }
    }

    /** Starts the screen the intent names, waits for its first requests and shows it. */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, name: String): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        val end = System.currentTimeMillis() + 3_000
        StandIn.idleUntil { System.currentTimeMillis() > end }
        show(activity, name)
        return activity
    }

    /** Saves the screen as target/screens/<name>.png and prints its shown texts and last message. */
    private fun show(activity: Activity, name: String) {
        StandIn.screen(activity, name)
        println("== ${activity.javaClass.simpleName}: target/screens/$name.png")
        StandIn.texts(activity.window.decorView).forEach { println("  $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("  message: $it") }
    }
}
