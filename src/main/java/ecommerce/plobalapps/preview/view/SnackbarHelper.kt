/*
 * Shows an indefinite Snackbar whose content is an inflated custom layout. The Snackbar's own view
 * is made transparent and padded, and tapping it or the layout's main_layout dismisses it. The
 * action button depends on the layout: btn_update for the in-app update layout, btn_install for
 * any other; it runs the callback and then dismisses. Each call to show builds a new Snackbar.
 */
package ecommerce.plobalapps.preview.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar
import ecommerce.plobalapps.preview.R

class SnackbarHelper(
    private val activity: Activity,
    private val viewId: Int,
    private val parent: View,
    private val callback: View.OnClickListener
) {

    private fun buildSnackbar(): Snackbar {
        val snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE)
        val customSnackView: View =
            activity.layoutInflater.inflate(viewId, null)
        val layout = snackbar.view
        layout.setBackgroundColor(Color.TRANSPARENT)
        (layout as Snackbar.SnackbarLayout).setPadding(16, 0, 16, 150)
        layout.setOnClickListener { view -> snackbar.dismiss() }
        customSnackView.findViewById<View>(R.id.main_layout)
            .setOnClickListener { view -> snackbar.dismiss() }
        when (viewId) {
            R.layout.dialog_inappupdate -> {
                customSnackView.findViewById<View>(R.id.btn_update)
                    .setOnClickListener { view -> callback.onClick(view); snackbar.dismiss() }
            }
            else -> {
                customSnackView.findViewById<View>(R.id.btn_install)
                    .setOnClickListener { view -> callback.onClick(view); snackbar.dismiss() }
            }
        }
        // Index 0 puts the custom view before the Snackbar's built-in children.
        layout.addView(customSnackView, 0)
        return snackbar
    }

    fun show() {
        buildSnackbar().show()
    }
}
