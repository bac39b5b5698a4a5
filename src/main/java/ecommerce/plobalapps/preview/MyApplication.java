package ecommerce.plobalapps.preview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.CartUtils;

/** The application; gives code without a Context the app's one, and the app's login hook. */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the app's credentials, which error reports and the live-stream requests send
        ErrorConstants.appId = getString(R.string.app_id);
        ErrorConstants.apiKey = getString(R.string.api_key);
        FirebaseApp.initializeApp(this);
    }

    /** The Intercom user of the store's app, or "NOT_PRESENT". */
    public String getIntercomUserId() {
        String id = AppConfig.appDetails.getIntercom_user_id();
        return TextUtils.isEmpty(id) ? "NOT_PRESENT" : id;
    }

    /** This app's Intercom key (the intercom_token setting), or "NOT_PRESENT". */
    public String getIntercomToken() {
        String token = getString(R.string.intercom_token);
        return TextUtils.isEmpty(token) ? "NOT_PRESENT" : token;
    }

    /**
     * A store may log its customers in on a page of its own (a "custom_login" feature with a
     * webview_url): that page opens and this returns true. Otherwise it returns false, and the
     * caller opens the app's login screen.
     */
    public boolean handleCustomLogin(Activity activity) {
        JSONObject customLogin = CartUtils.getInstance(activity).getFeatureByName("custom_login");
        String url = customLogin != null ? customLogin.optString("webview_url") : "";
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
