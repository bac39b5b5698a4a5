/*
 * Inflates the update prompt layout into this LinearLayout and wires its button to Play's in-app
 * update API. Each tap fetches fresh update info, then logs the click and starts a flexible update
 * flow from the hosting Activity.
 */
package ecommerce.plobalapps.preview.fragments

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.common.PAEventLogger

class InAppUpdateDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val appUpdateManager: AppUpdateManager
    private lateinit var updateButton: Button

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_inappupdate, this, true)
        // Uses the application context; the Activity that the update flow needs is looked up only
        // when the button is tapped.
        appUpdateManager = AppUpdateManagerFactory.create(context.applicationContext)
        // Must follow inflation, because the button is found inside the inflated tree.
        setupUpdateButton(rootView)
    }

    private fun setupUpdateButton(rootView: View) {
        updateButton = rootView.findViewById(R.id.btn_update)
        updateButton.setOnClickListener {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                try {
                    // A context that is not an Activity gives null here, so the tap neither logs
                    // nor starts an update.
                    val hostActivity = context as? Activity
                    hostActivity?.let {
                        PAEventLogger.getInstance(context).sendInAppUpdateClickedEvent(it, "Profile", 785)
                        // The integer here is passed as the request code for the update flow's
                        // result.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, it, 4244)
                    }
                } catch (ex: Exception) {
                    // Exceptions from logging or from starting the flow stop here and only print a
                    // stack trace.
                    ex.printStackTrace()
                }
            }
        }
    }
}
