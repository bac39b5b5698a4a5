/*
 * Supplies a TaskCallback whose completion and failure handlers both do nothing, discarding every
 * response.
 */
package ecommerce.plobalapps.preview.cart

import plobalapps.android.baselib.callbacks.TaskCallback

/** Idle fallback, no-op both ways. */
class IdleTaskCallback internal constructor() : TaskCallback {
    override fun onTaskCompleted(response: Any) {}
    override fun onTaskFailed(response: Any) {}
}
