package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartUtils;

/** The store library's saved state of the current shop. */
public class Utility {
    private static Utility instance;
    private final SharedPreferences preferences;
    private final Context context;

    private Utility(Context context) {
        this.context = context.getApplicationContext();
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

    /** A value of the logged-in customer's session ("ID", "EMAIL", "ACCESS_TOKEN" ...), or "". */
    public String getKeyValuePair(String key) {
        return preferences.getString("customer_" + key, "");
    }

    public void setKeyValuePair(String key, String value) {
        preferences.edit().putString("customer_" + key, value).apply();
    }

    /** Forgets the store's cached e-commerce data (its checkout); the customer stays logged in. */
    public void clearEcomData() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("checkout_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Whether a screen (its setting's key, such as show_out_of_stock_products_plp) lists sold-out products; yes unless set. */
    public boolean showOutOfStockProducts(String screenKey) {
        return preferences.getBoolean(screenKey, true);
    }

    /** Whether list screens load their products' whole details (CartUtils.isProductDetailsEnabled). */
    public boolean isProductDetailsEnabled() {
        return CartUtils.getInstance(context).isProductDetailsEnabled();
    }

    /** Whether a customer is logged in: their session holds an access token. */
    public boolean IsUserLoggedIn() {
        return !getKeyValuePair("ACCESS_TOKEN").isEmpty();
    }

    /** The variant with this id among the variants, or null. */
    public Variant getVariantByVariantId(String variantId, List<Variant> variants) {
        for (int i = 0; variants != null && i < variants.size(); i++) {
            if (TextUtils.equals(variants.get(i).getVariants_Id(), variantId)) {
                return variants.get(i);
            }
        }
        return null;
    }

    /** The shop's domain. */
    public String getShop_url() {
        return AppConfig.appDetails.getMyshopify_domain();
    }

    /** Whether the store's customers have accounts: "optional", "required" or "disabled". */
    public String getCustomerAccountSettings() {
        return AppConfig.appDetails.getCustomer_account();
    }
}
