/*
 * Registers a default-network callback with ConnectivityManager and forwards each network gain or
 * loss to the listener as true or false.
 */
package ecommerce.plobalapps.preview.cache.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper

/** Tells a listener, on the main thread, when the device's default network comes or goes. */
object NetworkMonitor {
    fun startMonitoring(context: Context?, listener: NetworkChangeListener) {
        // A null context, or one without a ConnectivityManager, returns without registering
        // anything.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val main = Handler(Looper.getMainLooper())
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Callbacks arrive off the main thread, so each one is posted to the main looper
                // first.
                main.post { listener.onNetworkChanged(true) }
            }

            override fun onLost(network: Network) {
                main.post { listener.onNetworkChanged(false) }
            }
        })
    }
}
