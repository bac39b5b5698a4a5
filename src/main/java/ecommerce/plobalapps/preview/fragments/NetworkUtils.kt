package ecommerce.plobalapps.preview.fragments

import ecommerce.plobalapps.preview.MyApplication
import plobalapps.android.baselib.network.CartLoadState

/** Whether the device is online, for code without a Context. */
object NetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(): Boolean =
        CartLoadState.getInstanceCheckNetworkStatus(MyApplication.getInstance()).isConnected
}
