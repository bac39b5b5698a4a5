/*
 * A bottom sheet whose only button gives optional haptic feedback, tells one DismissListener, and
 * closes the sheet. onCreateView creates the binding that onViewCreated then uses, so the binding
 * must be inflated first. The listener is looked up on each tap: the hosting activity if it
 * implements DismissListener, otherwise the parent fragment, and at most one of them is called.
 */
package ecommerce.plobalapps.preview.fragments

import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.databinding.FragmentBottomSheetBinding

class BottomSheetFragment : BaseBottomSheetFragment() {

    companion object {
        fun newInstance(): BottomSheetFragment {
            return BottomSheetFragment()
        }
    }

    private lateinit var binding: FragmentBottomSheetBinding

    /**
     * Implemented by the host activity or the parent fragment to hear that the sheet's button was
     * pressed.
     */
    interface DismissListener {
        fun onDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBottomSheetBinding.inflate(inflater, container, false)

        val view: View = binding.root

        // The safe calls skip the animation when no dialog or window exists yet.
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_animation)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.dismissButton.setOnClickListener(View.OnClickListener {
            // The cast requires a BaseActivity host. R is a later API level than O_MR1, so the two
            // version checks together mean API R or newer, and only when the activity allows
            // haptics.
            if ((activity as BaseActivity).shouldPerformHaptic()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            ) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
            }
            // The hosting activity takes precedence over the parent fragment
            val activityListener = activity as? DismissListener
            val parentListener = parentFragment as? DismissListener
            if (activityListener != null) {
                activityListener.onDismiss()
            } else {
                parentListener?.onDismiss()
            }
            // Runs after the listener call, whether or not a listener was found.
            dismiss()
        })
    }

}
