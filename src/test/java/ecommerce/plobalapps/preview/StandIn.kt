package ecommerce.plobalapps.preview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.robolectric.shadows.ShadowLooper
import storestub.StoreServer

/** The store stand-in for the tests: one per test JVM, on free ports, trusted over TLS. */
object StandIn {
    val server: StoreServer by lazy { StoreServer(0, 0).also { it.trustInThisJvm() } }

    /** Points the app's base_url setting at the stand-in. */
    fun pointAppAt(context: Context) {
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putString("base_url", server.baseUrl()).commit()
    }

    /** A Messenger whose replies land in the list, and a wait for the first of them. */
    class Replies {
        val received = mutableListOf<Message>()
        val messenger = Messenger(Handler(Looper.getMainLooper()) { received.add(Message.obtain(it)); true })

        fun await(): Message {
            val end = System.currentTimeMillis() + 20_000
            while (received.isEmpty() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            return received.first()
        }
    }
}
