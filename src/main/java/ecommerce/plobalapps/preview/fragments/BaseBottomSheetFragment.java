package ecommerce.plobalapps.preview.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ecommerce.plobalapps.preview.activities.BaseActivity;

/** Base of the app's bottom sheets. */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    /** The host screen and the app's preferences, as BaseFragment has them. */
    protected BaseActivity mActivity;
    protected SharedPreferences preferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context instanceof BaseActivity ? (BaseActivity) context : null;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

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
