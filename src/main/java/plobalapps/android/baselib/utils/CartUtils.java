package plobalapps.android.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings and screen helpers. */
public class CartUtils {
    private static CartUtils instance;
    private final SharedPreferences preferences;

    private CartUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized CartUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CartUtils(context);
        }
        return instance;
    }

    /** The notification setting (on unless turned off); with save, sets it to value first. */
    public boolean notificationsEnabled(boolean save, boolean value) {
        if (save) {
            preferences.edit().putBoolean("notifications_enabled", value).apply();
        }
        return preferences.getBoolean("notifications_enabled", true);
    }

    public void setTitle(String title, Activity activity) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }
}
