/*
 * Shows one notifications switch. The switch's starting state comes from
 * cartUtils.notificationsEnabled(false, false), and the listener is attached only after that, so
 * setting the starting state does not fire it. Each toggle then calls notificationsEnabled(true,
 * isChecked) and reports the new state to PAEventLogger. It also sets the screen title and logs
 * creation and resume.
 */
package ecommerce.plobalapps.preview.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.databinding.FragmentSettingsBinding
import ecommerce.plobalapps.shopify.common.PAEventLogger

class SettingsFragment : BaseFragment(){

    private var binding: FragmentSettingsBinding? = null

    companion object {
        private const val TAG = "Settings-"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log(TAG + "onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)
        binding!!.notificationSwitch.isChecked = cartUtils.notificationsEnabled(false, false)
        binding!!.notificationSwitch.setOnCheckedChangeListener(
            { buttonView, isChecked ->
                cartUtils.notificationsEnabled(true, isChecked)
                PAEventLogger.getInstance(mActivity).setUsersNotification(mActivity, isChecked)
            })
        cartUtils.setTitle(getString(R.string.settings), activity)
        return binding!!.root
    }

    override fun onResume() {
        AnalyticsLogger.log(TAG + "onResume")
        super.onResume()
    }
}
