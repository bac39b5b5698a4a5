package ecommerce.plobalapps.preview.cache

import plobalapps.android.baselib.utils.Logger

/**
 * Stand-in: trace of what the user does and sees (screen steps and named events). No analytics
 * service is here: it only logs.
 */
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
