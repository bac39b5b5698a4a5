package plobalapps.android.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.LanguageModel;

/** The app's stored preferences: backend address, device token and id, registration. */
public class CurrencyFormatter {
    private static CurrencyFormatter instance;
    private final SharedPreferences preferences;
    private final Context context;

    private CurrencyFormatter(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The helper of context's application (a new one if the application changed, as between tests). */
    public static synchronized CurrencyFormatter getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CurrencyFormatter(context);
        }
        return instance;
    }

    /** The backend's base URL, ending in '/': a stored one, else the base_url setting. */
    public String getBaseUrl(Context context) {
        return preferences.getString("base_url", context.getString(R.string.base_url));
    }

    /** A host setting (live_stream_url, deeplink_script_url, scripts_url): a stored one, else its default resource. */
    public String getSetting(String name, int defaultId) {
        return preferences.getString(name, context.getString(defaultId));
    }

    /** An amount as the app shows money: in the app's currency, two decimals. */
    public String getMoneyFormat(String amount) {
        return CartUtils.getInstance(context).formatOrderPrice(amount);
    }

    /** An amount as the app shows money for a price of kind key (a compare-at price ...). */
    public String formatPriceByKey(String amount, String key) {
        return CartUtils.getInstance(context).formatPrice(amount, key);
    }

    /** A percentage off as the product cards show it ("20% OFF"). */
    public String formatDiscount(String percentage) {
        return CartUtils.getInstance(context).formatDiscount(percentage);
    }

    /** The screen's width in pixels. */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public String getDeviceToken() {
        return preferences.getString("device_token", "");
    }

    /** A stable id of this device, made once. */
    public String getMacId() {
        String macId = preferences.getString("mac_id", null);
        if (macId == null) {
            macId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (macId == null) {
                macId = UUID.randomUUID().toString();
            }
            preferences.edit().putString("mac_id", macId).apply();
        }
        return macId;
    }

    /**
     * Takes the currency and the language the user chose on the More page (saved there) as the
     * app's; without a chosen language, the store's own.
     */
    public static void init(Context context, Activity activity) {
        try {
            JSONObject language = new JSONObject(getInstance(context).preferences.getString("multi_language", "{}"));
            LanguageModel model = new LanguageModel();
            model.setName(language.optString("name"));
            model.setCountry_code(language.optString("country_code", CartUtils.getInstance(context).getStoreLanguageCode()));
            model.setLanguage_namespace(language.optString("language_namespace", null));
            AppConfig.appDetails.setSelectedLanguage(model);
        } catch (JSONException e) {
            Logger.log("CurrencyFormatter", "saved language unreadable: " + e.getMessage());
        }
        String saved = getInstance(context).preferences.getString(context.getString(R.string.tag_selected_currency), "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            CurrencyModel currency = new CurrencyModel();
            currency.setCurrency_code(json.optString("currency_code"));
            currency.setCurrency_format(json.optString("currency_format"));
            currency.setDecimal(json.optString("decimal"));
            currency.setName(json.optString("name"));
            currency.setRate(json.optDouble("rate", 0));
            AppConfig.appDetails.setSelectedCurrency(currency);
        } catch (JSONException e) {
            Logger.log("CurrencyFormatter", "saved currency unreadable: " + e.getMessage());
        }
    }

    /** A store link as a full web address: a path ("/pages/about") is put on the shop's domain. */
    public String buildWebUrl(String link) {
        if (TextUtils.isEmpty(link) || link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        return "https://" + AppConfig.appDetails.getMyshopify_domain() + (link.startsWith("/") ? "" : "/") + link;
    }

    /** A label or name from the store as plain text, its HTML entities ("&amp;") decoded. */
    public static String format(String text) {
        return text == null ? "" : Html.fromHtml(text).toString();
    }

    /**
     * A name in plain ASCII as image file names carry it: accents dropped, lower case, runs of
     * other characters as one "-" ("Crème Brûlée" is "creme-brulee").
     */
    public static String toAsciiName(String name) {
        String plain = java.text.Normalizer.normalize(name == null ? "" : name, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(java.util.Locale.ROOT);
        return plain.replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** A whole number (a quantity) in the digits of the device's language. */
    public static String formatNumber(String number) {
        return String.format(java.util.Locale.getDefault(), "%d", Long.parseLong(number));
    }

    /** Set once an order is placed (the order confirmation screens read the checkout's outcome). */
    public static boolean isOrderPlaced;

    /** A card number as its last four digits, the way order summaries show "ending with 4242". */
    public String cardStringStarts(String cardNumber) {
        return cardNumber == null || cardNumber.length() <= 4 ? cardNumber : cardNumber.substring(cardNumber.length() - 4);
    }

    public void setDeviceRegistered(boolean registered) {
        preferences.edit().putBoolean("device_registered", registered).apply();
    }
}
