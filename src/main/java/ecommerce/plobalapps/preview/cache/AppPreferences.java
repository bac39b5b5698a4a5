package ecommerce.plobalapps.preview.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Values the app keeps between screens (the live stream a user opened ...), in its preferences. */
public class AppPreferences {
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context.getApplicationContext());
    }

    public void saveValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The value saved under key, or "". */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }
}
