package ecommerce.plobalapps.preview.cache

import plobalapps.android.baselib.utils.Logger

/** Trace of what the user does and sees: screen steps and named events. */
object AnalyticsLogger {
    private const val TAG = "Analytics"

    @JvmStatic
    fun log(message: String) {
        Logger.log(TAG, message)
    }

    @JvmStatic
    fun logEvent(event: String) {
        Logger.log(TAG, "event: $event")
    }
}
