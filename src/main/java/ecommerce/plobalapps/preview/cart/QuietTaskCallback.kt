/*
 * Gives a TaskCallback that ignores both outcomes; neither handler reads its response.
 */
package ecommerce.plobalapps.preview.cart

import plobalapps.android.baselib.callbacks.TaskCallback

/** No-op fallback, both ways. */
class QuietTaskCallback internal constructor() : TaskCallback {
    override fun onTaskCompleted(response: Any) {}
    override fun onTaskFailed(response: Any) {}
}
