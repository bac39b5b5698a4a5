package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The store library's saved state of the current shop. */
public class Utility {
    private static Utility instance;
    private final SharedPreferences preferences;

    private Utility(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("shopify_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized Utility getInstance(Context context) {
        if (instance == null) {
            instance = new Utility(context);
        }
        return instance;
    }

    /** The shop's API access token, which the init reply gives. */
    public String getApp_token() {
        return preferences.getString("app_token", "");
    }

    public void setApp_token(String token) {
        preferences.edit().putString("app_token", token).apply();
    }
}
