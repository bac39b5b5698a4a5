package ecommerce.plobalapps.preview.fragments;

import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Base of the app's bottom sheets. */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    /** Closes the sheet, if it is still shown. */
    public void dismissSheet() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void showMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
