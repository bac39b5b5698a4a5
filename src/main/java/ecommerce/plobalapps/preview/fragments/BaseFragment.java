package ecommerce.plobalapps.preview.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ecommerce.plobalapps.preview.activities.BaseActivity;
import plobalapps.android.baselib.utils.CartUtils;

/** Base of the app's screens that are fragments: the host activity and the app's helper. */
public class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected CartUtils cartUtils;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        cartUtils = CartUtils.getInstance(context);
    }
}
