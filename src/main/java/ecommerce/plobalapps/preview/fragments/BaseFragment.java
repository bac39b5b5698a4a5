package ecommerce.plobalapps.preview.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import plobalapps.android.baselib.callbacks.SuccessCallback;
import plobalapps.android.baselib.network.CartLoadState;
import plobalapps.android.baselib.utils.CartUtils;

/** Base of the app's screens that are fragments: the host activity, the app's helper and preferences. */
public class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected CartUtils cartUtils;
    /** The app's stored preferences, and their editor. */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor prefsEditor;
    protected CartLoadState networkUtils;
    protected PAEventLogger analyticsLogger;
    /** The bounce a tapped button plays (retry, refresh ...). */
    protected Animation clickAnimation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        cartUtils = CartUtils.getInstance(context);
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        networkUtils = CartLoadState.getInstanceCheckNetworkStatus(context);
        analyticsLogger = PAEventLogger.getInstance(context);
        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
    }

    public void savePreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** Tells the user the session ended; OK runs onOk (a login, say). */
    public void showSessionExpiredDialog(String message, boolean cancelable, SuccessCallback onOk) {
        new AlertDialog.Builder(requireContext()).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.onSuccess();
                    }
                }).show();
    }

    /** Sends a request to the service through the host activity; the host's replies go to it. */
    public void requestFromActivity(int requestId, Bundle bundle) {
        if (mActivity != null) {
            mActivity.sendServiceRequest(requestId, bundle);
        }
    }

    public void saveBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** Logs a screen event by its number (a click of view, an order placed ...) through the host. */
    protected void logEvent(View view, int event) {
        if (mActivity != null) {
            mActivity.logEvent("event " + event, view == null ? "" : String.valueOf(view.getId()));
        }
    }

    public void showMessage(String message) {
        if (mActivity != null) {
            mActivity.showMessage(message);
        }
    }
}
