/*
 * Implements TaskCallback with empty handlers, so completed and failed tasks alike are ignored.
 */
package ecommerce.plobalapps.preview.cart

import plobalapps.android.baselib.callbacks.TaskCallback

/** Deferred fallback, no-op both ways. */
class PassiveTaskCallback internal constructor() : TaskCallback {
    override fun onTaskCompleted(response: Any) {}
    override fun onTaskFailed(response: Any) {}
}
