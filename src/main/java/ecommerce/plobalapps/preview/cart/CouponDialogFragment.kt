/*
 * Shows a bottom sheet where the shopper types a coupon code and hands it to the
 * ShoppingCartListener. onCreateView inflates the binding and fetches the network status object,
 * and onViewCreated prefills the field and wires the apply button to onApplyClicked. That handler
 * either shows an inline error, or switches the sheet into a loading state and calls applyCoupon.
 * The outcome comes back through showApplyFailure, which restores the input, or through
 * dismissCoupon, whose dismissal triggers resetCouponInput. The binding lives only between
 * onCreateView and onDestroyView, so methods that touch views check isAdded or the binding first.
 */
package ecommerce.plobalapps.preview.cart

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.databinding.CouponBinding
import ecommerce.plobalapps.preview.view.ErrorColorSpan
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.network.CartLoadState

internal class CouponDialogFragment(private val listener: ShoppingCartListener) :
    BottomSheetDialogFragment() {

    private var binding: CouponBinding? = null
    /**
     * Throws if read while binding is null, that is before onCreateView or after onDestroyView.
     */
    private val getBinding get() = binding!!
    /**
     * Set in onCreateView and read by onApplyClicked to refuse applying while offline.
     */
    private lateinit var checkNetworkStatus: CartLoadState

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CouponBinding.inflate(inflater, container, false)
        checkNetworkStatus = CartLoadState.getInstanceCheckNetworkStatus(requireActivity().applicationContext)
        // Called here directly and again by the framework once onCreateView returns; each step
        // only assigns values, so the second run leaves the same state.
        onViewCreated(getBinding.root, savedInstanceState)
        return getBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The bottom sheet container exists only once the dialog is shown, so its behavior is
        // configured from the show listener.
        dialog.setOnShowListener { dialogInterface ->
            setupBottomSheet(dialogInterface)
        }
        return dialog
    }
    private fun setupBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheet = (dialogInterface as BottomSheetDialog)
            .findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Opens fully expanded; with skipCollapsed and isHideable, a downward drag hides the sheet
        // rather than stopping at peek height. The !! throws if the Material container id is
        // absent.
        BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
        BottomSheetBehavior.from(bottomSheet).isHideable = true
    }

    override fun onViewCreated(dialog: View, savedInstanceState: Bundle?) {
        getBinding.tvTitle.text = getString(R.string.offer_title_coupon)
        if (!TextUtils.isEmpty(AppConfig.couponCode)) {
            getBinding.etCouponCode.setText(AppConfig.couponCode)
            // Places the cursor after the prefilled code.
            getBinding.etCouponCode.setSelection(getBinding.etCouponCode.text.length)
        }
        getBinding.tilCouponCode.hint = getString(R.string.offer_hint_coupon)
        getBinding.tvProceedButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        getBinding.tvProceedButton.isAllCaps = true
        getBinding.tvProceedButton.setOnClickListener { v -> onApplyClicked(this, v) }
    }

    companion object {
        /**
         * Empty input after trimming, or no connection, each shows a colored inline error with
         * error haptics. Otherwise the error is cleared, the progress bar replaces the button, the
         * field is locked and the code goes to applyCoupon. Any exception is logged only when it
         * has a message.
         */
        private fun onApplyClicked(fragment: CouponDialogFragment, view: View) {
            try {
                AnalyticsLogger.logEvent("CarPg-showApplyCouponDialog-tv_proceed_button")
                fragment.listener.performHapticFeedbackOnView(view, true)
                val couponCode = fragment.getBinding.etCouponCode.text.toString().trim()
                if (couponCode.isEmpty()) {
                    fragment.getBinding.tilCouponCode.isErrorEnabled = true
                    val errorText = SpannableString(fragment.getString(R.string.offer_empty_coupon))
                    errorText.setSpan(ErrorColorSpan(AppConfig.errorColor), 0, errorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    fragment.getBinding.tilCouponCode.error = errorText
                    fragment.listener.performHapticFeedbackOnView(fragment.getBinding.tilCouponCode, true)
                } else {
                    if (!fragment.checkNetworkStatus.isConnected) {
                        fragment.getBinding.tilCouponCode.isErrorEnabled = true
                        val errorText = SpannableString(fragment.getString(R.string.internet_unavailble))
                        errorText.setSpan(ErrorColorSpan(AppConfig.errorColor), 0, errorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        fragment.getBinding.tilCouponCode.error = errorText
                        fragment.listener.performHapticFeedbackOnView(fragment.getBinding.tilCouponCode, true)
                    } else {
                        fragment.getBinding.tilCouponCode.error = ""
                        fragment.getBinding.tilCouponCode.isErrorEnabled = false
                        fragment.getBinding.progressBar.visibility = View.VISIBLE
                        // INVISIBLE keeps the button's space, so the layout does not shift while
                        // the progress bar shows.
                        fragment.getBinding.tvProceedButton.visibility = View.INVISIBLE
                        fragment.getBinding.etCouponCode.isEnabled = false //disabeling the edit text
                        fragment.listener.performHapticFeedbackOnView(fragment.getBinding.tilCouponCode)
                        fragment.listener.applyCoupon(couponCode)
                    }
                }
            } catch (e: Exception) {
                if (e.message != null) {
                    Log.e("Error", e.message!!)
                }

            }
        }
    }

    /**
     * Undoes the loading state set by onApplyClicked and shows the failure text; does nothing once
     * the fragment is detached.
     */
    fun showApplyFailure() {
        if (isAdded) {
            val errorText = SpannableString(getString(R.string.msg_apply_coupon_failure))
            listener.performHapticFeedbackOnView(getBinding.tilCouponCode, true)
            errorText.setSpan(ErrorColorSpan(AppConfig.errorColor), 0, errorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            getBinding.tilCouponCode.error = errorText
            getBinding.tilCouponCode.isErrorEnabled = true
            getBinding.etCouponCode.isEnabled = true
            getBinding.progressBar.visibility = View.GONE
            getBinding.tvProceedButton.visibility = View.VISIBLE
        }
    }

    fun dismissCoupon() {
        if (isAdded) {
            // Dismissal runs onDismiss, which clears the field.
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        //reset the UI states if coupon dialog is dismissed
        resetCouponInput()
    }

    /** Also run as the cart comes back from checkout, when the sheet may have no view: nothing to reset then. */
    fun resetCouponInput() {
        if (binding == null) return
        getBinding.tilCouponCode.isErrorEnabled = false
        // Clears the field, including a code prefilled from AppConfig.
        getBinding.etCouponCode.setText("")
        getBinding.etCouponCode.isEnabled = true
        getBinding.progressBar.visibility = View.GONE
        getBinding.tvProceedButton.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment does not keep the destroyed views.
        binding = null
    }
}
