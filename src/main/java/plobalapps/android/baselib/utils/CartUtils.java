package plobalapps.android.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.AppModel;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.LanguageModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * The app's helper: the store app's config (its features, theme and settings, from the cached init
 * reply), URLs of the shop, price formats, settings and analytics events. Analytics events are
 * logged; the analytics services themselves are not part of this build.
 */
public class CartUtils {
    private static CartUtils instance;
    private final Context context;
    private final SharedPreferences preferences;
    /** The "app" object of the last init reply. */
    private JSONObject app = new JSONObject();
    private String currentFeatureName = "";

    private CartUtils(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        refreshConfig();
    }

    public static synchronized CartUtils getInstance(Context context) {
        // One per application: a new application (each test's) gets its own, on its preferences.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CartUtils(context);
        }
        return instance;
    }

    /** Takes the app's config from the cached init reply, into AppConfig.appDetails and the features. */
    public void refreshConfig() {
        try {
            String reply = preferences.getString(context.getString(R.string.review_client_details), "");
            if (!TextUtils.isEmpty(reply)) {
                app = new JSONObject(reply).getJSONObject("app");
                AppModel model = AppModel.fromJson(app);
                // What the user chose and the launcher set stays as it was.
                AppModel current = AppConfig.appDetails;
                model.setSelectedLanguage(current.getSelectedLanguage());
                model.setSelectedCurrency(current.getSelectedCurrency());
                model.setIs_free_trial_expired(current.is_free_trial_expired());
                model.setIs_preview_app(model.is_preview_app() || current.is_preview_app());
                AppConfig.appDetails = model;
                // the wishlist feature's setting: adding to the wishlist asks a logged-out user to log in
                JSONObject wishlist = feature("feature_id", context.getString(R.string.config_shop_fav));
                AppConfig.ConfigFlags.loginRequired = wishlist != null && wishlist.optBoolean("login_required");
                // a wishlist that asks for a login is the customer's, kept with the account
                AppConfig.WishlistConfig.syncWithServer = AppConfig.ConfigFlags.loginRequired;
                // Limespot's recommendations, for a store app whose dependencies name it
                JSONObject dependencies = app.optJSONObject("dependency_json");
                AppConfig.limespot.enabled = dependencies != null && dependencies.has("limespot");
                // the categories screen's kind (CategoriesRequest): the app's own categories unless the store app names another
                AppConfig.ConfigFlags.categoryType = app.optString("category_type", "category_mobile_categories");
                // The store app's checkout, which the cart and product screens read: the shop's web
                // checkout straight away, or the app's native (single-page) checkout
                JSONObject checkout = app.optJSONObject("checkout");
                preferences.edit().putBoolean(context.getString(R.string.tag_isWebCheckout), checkout != null && checkout.optBoolean("web_checkout"))
                        .putBoolean(context.getString(R.string.tag_isNativeCheckout), checkout != null && checkout.optBoolean("native_checkout"))
                        // whether search starts with the barcode scanner (the home's search bar opens it)
                        .putBoolean(context.getString(R.string.barcode_scanner), app.optBoolean("barcode_scanner")).apply();
                // the store app's newest version, which the profile's update banner compares with the app's
                PreferenceStore.getInstance().putLong(context, context.getPackageName(), "latest_app_version",
                        app.optLong("latest_app_version"));
            }
        } catch (JSONException e) {
            Logger.log("CartUtils", "no app config: " + e.getMessage());
        }
    }

    /** Takes the config again on the main thread, after its current work; the next screens see it. */
    public void syncInBackground() {
        new Handler(Looper.getMainLooper()).post(this::refreshConfig);
    }

    // ---------------------------------------------------------------- features

    private JSONArray features() {
        JSONArray features = app.optJSONArray("features");
        return features != null ? features : new JSONArray();
    }

    private JSONObject feature(String key, String value) {
        JSONArray features = features();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && value != null && value.equals(feature.optString(key))) {
                return feature;
            }
        }
        return null;
    }

    /** The feature of that app_feature_id, or null. */
    public JSONObject getFeatureByAppFeatureId(String appFeatureId) {
        return feature("app_feature_id", appFeatureId);
    }

    /** The feature of a kind (feature_id, such as "shop_cart"), or null. */
    public JSONObject getFeatureByName(String featureId) {
        return feature("feature_id", featureId);
    }

    /** The feature of that app_feature_id as JSON text, or "" when there is none. */
    /** The feature's JSON text ("" for none), with its menu_position where the menu shows it (its tab). */
    public String getFeatureJson(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        if (feature == null) {
            return "";
        }
        JSONArray menu = getMenuItems();
        for (int position = 0; position < menu.length(); position++) {
            if (menu.optJSONObject(position).optString("app_feature_id").equals(appFeatureId)) {
                try {
                    return new JSONObject(feature.toString()).put("menu_position", position).toString();
                } catch (JSONException e) {
                    // put fails only for a null key
                }
            }
        }
        return feature.toString();
    }

    /** The title the store gave the feature of a kind, or "". */
    public String getFeatureName(String featureId) {
        JSONObject feature = getFeatureByName(featureId);
        return feature != null ? feature.optString("feature_name") : "";
    }

    public boolean isFeatureEnabled(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        return feature != null && feature.optBoolean("enabled", true);
    }

    /** Whether the feature opens in the generic screen host (it names a container). */
    public boolean isContainerFeature(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        return feature != null && !TextUtils.isEmpty(feature.optString("container_id"));
    }

    /** Whether the feature opens as a screen of its own rather than inside the menu. */
    public boolean shouldOpenSeparately(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        return feature != null && feature.optBoolean("open_separately");
    }

    /** The enabled features that the main menu shows, in their order. */
    public JSONArray getMenuItems() {
        JSONArray items = new JSONArray();
        JSONArray features = getActiveFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature.optBoolean("show_in_menu", true)) {
                items.put(feature);
            }
        }
        return items;
    }

    /** The enabled features. */
    public JSONArray getActiveFeatures() {
        JSONArray active = new JSONArray();
        JSONArray features = features();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && feature.optBoolean("enabled", true)) {
                active.put(feature);
            }
        }
        return active;
    }

    public void setCurrentFeatureName(String name) {
        currentFeatureName = name;
        Logger.log("CartUtils", "feature " + name);
    }

    /** A feature's icon URL. */
    public String getImageUrl(JSONObject feature) {
        return feature != null ? feature.optString("icon") : "";
    }

    /** Whether the store hides the page of that handle from its menus. */
    public boolean isPageHidden(String handle) {
        JSONArray hidden = app.optJSONArray("hidden_pages");
        for (int i = 0; hidden != null && i < hidden.length(); i++) {
            if (hidden.optString(i).equalsIgnoreCase(handle)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFinancialStatusEnabled() {
        return app.optJSONObject("orders") == null || app.optJSONObject("orders").optBoolean("show_financial_status", true);
    }

    /** Whether list screens load their products' whole details (variants, options, tags): the app's "product_details", no unless set. */
    public boolean isProductDetailsEnabled() {
        return app.optBoolean("product_details", false);
    }

    public boolean isFulfillmentStatusEnabled() {
        return app.optJSONObject("orders") == null || app.optJSONObject("orders").optBoolean("show_fulfillment_status", true);
    }

    /**
     * Whether the web checkout is the checkout's last page, so that the shop's return URL ends it
     * (the app's "checkout_last_view"; yes unless it says no).
     */
    public boolean isLastView() {
        return app.optBoolean("checkout_last_view", true);
    }

    /** A postal code as the shop takes it: without the spaces around it. */
    public String formatPincode(String pincode) {
        return pincode == null ? "" : pincode.trim();
    }

    public String getKlaviyoKey() {
        JSONObject klaviyo = app.optJSONObject("klaviyo");
        return klaviyo != null ? klaviyo.optString("public_key") : "";
    }

    /** Whether product lists fetch and show the products' tags: the app config's "product_tags" (off without it). */
    public boolean isProductTagsEnabled() {
        return app.optBoolean("product_tags", false);
    }

    /** The store's own language, which its pages are written in. */
    public String getStoreLanguageCode() {
        return app.optString("language", "en");
    }

    // ---------------------------------------------------------------- colours

    private JSONObject theme() {
        JSONObject theme = app.optJSONObject("theme_json");
        return theme != null ? theme : new JSONObject();
    }

    private int color(JSONObject from, String key, int fallback) {
        try {
            String value = from != null ? from.optString(key) : "";
            return TextUtils.isEmpty(value) ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** The store's theme colour (toolbar, buttons). */
    public int getThemeColor() {
        return color(theme(), "primary_color", context.getResources().getColor(R.color.colorPrimary));
    }

    /** Colour of text on the theme colour. */
    public int getTextColor() {
        return color(theme(), "text_color", Color.WHITE);
    }

    public int getTabBarColor() {
        return color(theme(), "tab_bar_color", getThemeColor());
    }

    /** Background colour of a feature's menu row. */
    public int getColorFromName(String appFeatureId) {
        return color(getFeatureByAppFeatureId(appFeatureId), "background_color", Color.WHITE);
    }

    public int getBadgeColor(String featureId) {
        JSONObject feature = getFeatureByAppFeatureId(featureId);
        return color(feature != null ? feature : getFeatureByName(featureId), "badge_color", Color.RED);
    }

    public int getBadgeTextColor(String featureId) {
        JSONObject feature = getFeatureByAppFeatureId(featureId);
        return color(feature != null ? feature : getFeatureByName(featureId), "badge_text_color", Color.WHITE);
    }

    /** Width of the cart drawer: four fifths of the screen. */
    public int getCartDrawerWidth() {
        return context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    // ---------------------------------------------------------------- URLs

    /** The path segment after name in url: "collections" of ".../collections/shirts?x" is "shirts". */
    public String getUrlPathValue(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        java.util.List<String> segments = Uri.parse(url).getPathSegments();
        int index = segments.indexOf(name);
        return index >= 0 && index + 1 < segments.size() ? segments.get(index + 1) : "";
    }

    /** A query parameter of url, or "". */
    public String getUrlQueryValue(String url, String name) {
        String value = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter(name);
        return value != null ? value : "";
    }

    /** Whether host is the shop's own (its myshopify domain or its store domain). */
    public boolean isShopDomain(Context context, String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String shop = AppConfig.appDetails.getMyshopify_domain();
        String domain = app.optString("domain");
        return host.equalsIgnoreCase(shop != null ? shop.replaceFirst(":\\d+$", "") : "")
                || host.equalsIgnoreCase(domain);
    }

    /** A store page's URL in the language the user chose. */
    public String prepareUrl(String url) {
        if (TextUtils.isEmpty(url) || AppConfig.appDetails.getSelectedLanguage() == null) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("locale", AppConfig.appDetails.getSelectedLanguage().getCountry_code()).toString();
    }

    // ---------------------------------------------------------------- formats

    /** The text with its first letter in upper case. */
    public String capitalize(String text) {
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The link with the macro (such as "{language}") replaced by the selected language's code, or by "" without one. */
    public String replaceLanguageMacro(String link, String macro) {
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(macro)) {
            return link;
        }
        LanguageModel language = AppConfig.appDetails.getSelectedLanguage();
        return link.replace(macro, language == null || language.getCountry_code() == null ? "" : language.getCountry_code());
    }

    /** The height of the screen in pixels. */
    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** An amount in the selected currency (or the store's), for a price of kind key. */
    public String formatPrice(String amount, String key) {
        return formatOrderPrice(amount);
    }

    /**
     * An amount with the currency code, two decimals; with a chosen currency whose rate came
     * (request 60), the amount at that rate in the currency's format ("€{{amount}}") and decimals.
     */
    public String formatOrderPrice(String amount) {
        String currency = AppConfig.appDetails.getCurrency();
        CurrencyModel selected = AppConfig.appDetails.getSelectedCurrency();
        try {
            if (selected != null && selected.getRate() > 0 && !TextUtils.isEmpty(selected.getCurrency_format())) {
                int decimals = TextUtils.isEmpty(selected.getDecimal()) ? 2 : Integer.parseInt(selected.getDecimal());
                return selected.getCurrency_format().replace("{{amount}}", new BigDecimal(amount)
                        .multiply(BigDecimal.valueOf(selected.getRate())).setScale(decimals, RoundingMode.HALF_UP).toPlainString());
            }
            String value = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
            return TextUtils.isEmpty(currency) ? value : currency + " " + value;
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    /** An amount in the currency of the given code (an order's), two decimals. */
    public String formatPriceWithCurrency(String currencyCode, String amount) {
        try {
            String value = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
            return TextUtils.isEmpty(currencyCode) ? value : currencyCode + " " + value;
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    /** A percentage off as a whole number, as formatPercentage: every caller puts it into msg_percentage_off ("20% off"). */
    public String formatDiscount(String percentage) {
        return formatPercentage(percentage);
    }

    /** A percentage as a whole number: "19.6" is "20" (the screens add the "% off"). */
    public String formatPercentage(String percentage) {
        try {
            return new BigDecimal(percentage).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return percentage;
        }
    }

    /** The width of a full-width banner: the screen's, in pixels. */
    public int getBannerWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** An order status as words: "partially_paid" is "Partially Paid". */
    public String formatStatus(String status) {
        return formatLabel(status);
    }

    /** A label in title case, underscores as spaces. */
    public String formatLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        StringBuilder words = new StringBuilder();
        for (String word : label.replace('_', ' ').trim().split("\\s+")) {
            if (words.length() > 0) {
                words.append(' ');
            }
            words.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return words.toString();
    }

    /**
     * The product's title on titleView; with a variant, its option values ("M / Blue") on
     * optionView, hidden for a product's only, default variant.
     */
    public void bindProductLabels(ProductModel product, TextView titleView, Variant variant, TextView optionView) {
        if (titleView != null && product != null && !TextUtils.isEmpty(product.getTitle())) {
            titleView.setText(Html.fromHtml(product.getTitle()));
        }
        if (optionView != null) {
            StringBuilder options = new StringBuilder();
            for (int i = 0; variant != null && variant.getOptionList() != null && i < variant.getOptionList().size(); i++) {
                String value = variant.getOptionList().get(i).getName();
                if (!TextUtils.isEmpty(value) && !"Default Title".equals(value)) {
                    options.append(options.length() > 0 ? " / " : "").append(value);
                }
            }
            optionView.setText(options);
            optionView.setVisibility(options.length() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    // ---------------------------------------------------------------- settings

    /** The notification setting (on unless turned off); with save, sets it to value first. */
    public boolean notificationsEnabled(boolean save, boolean value) {
        if (save) {
            preferences.edit().putBoolean("notifications_enabled", value).apply();
        }
        return preferences.getBoolean("notifications_enabled", true);
    }

    /** The push token this device registered with. */
    public String getPushToken() {
        return CurrencyFormatter.getInstance(context).getDeviceToken();
    }

    public String getMacId() {
        return CurrencyFormatter.getInstance(context).getMacId();
    }

    public void setTitle(String title, Activity activity) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** Whether the user reads the store in its own language: no other language is chosen. */
    public boolean isDefaultLanguageSelected() {
        LanguageModel language = AppConfig.appDetails.getSelectedLanguage();
        return language == null || TextUtils.isEmpty(language.getCountry_code());
    }

    /** Whether the text is an e-mail address. */
    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Ends the user's session data of this store: the next store starts afresh. */
    public void resetSession() {
        AppConfig.cartCount = 0;
        AppConfig.notificationCount = 0;
        AppConfig.couponCode = "";
        AppConfig.fragmentStack.clear();
        AppConfig.categoryStack.clear();
        AppConfig.cachedData.clear();
    }

    /** Points CleverTap at the store's account. */
    public void initCleverTap(String accountId, String token) {
        if (!TextUtils.isEmpty(accountId)) {
            CleverTapAPI.changeCredentials(accountId, token);
            CleverTapAPI.getDefaultInstance(context);
        }
    }

    // ---------------------------------------------------------------- analytics
    // Stand-in: no analytics service is here; trackScreenView, sendAnalyticsEvent, trackEvent and
    // updateIdentity (and the checkout events through trackEvent) only log.

    public void trackScreenView(String screen, Activity activity) {
        Logger.log("Analytics", "screen " + screen);
    }

    /** An analytics event: its macro values and its properties. */
    public void sendAnalyticsEvent(Map<String, Object> macros, JSONObject event) {
        Logger.log("Analytics", event + " " + macros);
    }

    /** Whether the checkout lists whole products (the app config's "multi_item_mode") rather than its lines. */
    public boolean isMultiItemMode() {
        return app.optBoolean("multi_item_mode", false);
    }

    /** A card number as the checkout shows it: its last four digits only. */
    public String maskCardNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() <= 4 ? digits : "**** " + digits.substring(digits.length() - 4);
    }

    /** A currency's symbol from the store's country list, its HTML entities kept for Html.fromHtml. */
    public String formatCurrencySymbol(String symbol) {
        return symbol == null ? "" : symbol.trim();
    }

    /** Checkout events: the payment option taken for a checkout, the address and shipping rate chosen. */
    public void trackCheckoutPayment(Object checkoutId, Object paymentOption) {
        trackEvent("Checkout Payment", "checkout " + checkoutId + " " + paymentOption);
    }

    public void sendSelectAddressAnalytics(Context context, Object address, float amount) {
        trackEvent("Checkout Address Selected", address + " " + amount);
    }

    public void sendSelectedShippingAnalytics(Context context, Object shippingRate, float amount) {
        trackEvent("Checkout Shipping Selected", shippingRate + " " + amount);
    }

    /** A named event with its properties (a Map, Bundle or JSONObject, or none). */
    public void trackEvent(String event, Object properties) {
        Logger.log("Analytics", event + " " + properties);
    }

    public void trackEvent(String category, String action, String label, long value, String name) {
        Logger.log("Analytics", category + "/" + action + "/" + label + "/" + value + " " + name);
    }

    /** The user the analytics events are about. */
    public void updateIdentity(String identity) {
        Logger.log("Analytics", "identity " + identity);
    }

    // ---------------------------------------------------------------- the device's cart

    /** Whether the app's config turns discounts on (its boolean "discount", false when absent). */
    public boolean isDiscountEnabled() {
        return app.optBoolean("discount", false);
    }

    /**
     * Sorts the cart's lines, by variant id, into those the store's cart holds (they have a cart
     * line id) and those not sent to it yet.
     */
    public static void refreshCart(LocalCart cart) {
        if (cart == null) {
            return;
        }
        cart.getSyncedCartItems().clear();
        cart.getNotSyncedCartItems().clear();
        synchronized (cart.getItems()) {
            for (ShoppingCartItem item : cart.getItems()) {
                LinkedHashMap<String, ArrayList<ShoppingCartItem>> groups = TextUtils.isEmpty(item.getCartLineItemId())
                        ? cart.getNotSyncedCartItems() : cart.getSyncedCartItems();
                groups.computeIfAbsent(item.getVariant_id(), id -> new ArrayList<>()).add(item);
            }
        }
    }

    /** Keeps the cart's store-cart id in the app's preferences (cart_id), which the next store-cart request reads. */
    public static void saveCart(LocalCart cart) {
        if (cart != null && instance != null) {
            instance.preferences.edit().putString(instance.context.getString(R.string.cart_id), cart.getCartID()).apply();
        }
    }
}
