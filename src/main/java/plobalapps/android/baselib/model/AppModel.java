/*
 * Holds the store app's settings as parsed from the backend's init reply. fromJson fills most
 * fields from the "app" object, turns the nested theme and image objects into ThemeModel and
 * ImageConfigModel, and takes the platform and shop domain from dependency_json.ecomm. Some state
 * is set only afterwards through setters: the selected currency and language, and
 * is_free_trial_expired, which fromJson never reads.
 */
package plobalapps.android.baselib.model;

import org.json.JSONObject;

/** The current store app, as the backend's init reply describes it. */
public class AppModel {
    private String app_id;
    private String name;
    private String client_id;
    private String email;
    private String intercom_user_id;
    private String logo_path;
    private String splash_path;
    /** "3" for MainMenuTypeThree, "7" for MainMenuTypeSeven. */
    private String menu_type;
    /** The id of the feature the main menu opens first. */
    private String start_feature;
    /** The e-commerce platform, e.g. "shopify". */
    private String platform;
    private String myshopify_domain;
    /** Whether customer accounts are "disabled", "optional" or "required"; empty until known. */
    private String customer_account;
    /** The store's currency code. */
    private String currency;
    private boolean is_preview_app;
    private boolean is_deep_linking_enable;
    /**
     * fromJson does not set this field, so it stays false until setIs_free_trial_expired changes
     * it.
     */
    private boolean is_free_trial_expired;
    /** Whether My Account opens as a web page. */
    private boolean is_myaccount_webview;
    /** Whether a product's option values depend on the options chosen before them. */
    private boolean is_dependant_product_options;
    private ThemeModel menuThemeModel;
    private ImageConfigModel imageConfigModel;
    /**
     * Not part of the init reply; null until setSelectedCurrency is called.
     */
    private CurrencyModel selectedCurrency;
    /**
     * Not part of the init reply; null until setSelectedLanguage is called.
     */
    private LanguageModel selectedLanguage;

    /**
     * The app of the backend's init reply ("app"): its keys are the field names above, with the
     * menu's theme under "menu_theme_json", the image settings under "image_config" and the
     * platform and shop domain under "dependency_json"."ecomm".
     */
    public static AppModel fromJson(JSONObject app) {
        // Strings use optString with a null fallback, so a key missing from the reply leaves the
        // field null rather than an empty string.
        AppModel model = new AppModel();
        model.app_id = app.optString("app_id", null);
        model.name = app.optString("name", null);
        model.client_id = app.optString("client_id", null);
        model.email = app.optString("email", null);
        model.intercom_user_id = app.optString("intercom_user_id", null);
        model.logo_path = app.optString("logo_path", null);
        model.splash_path = app.optString("splash_path", null);
        model.menu_type = app.optString("menu_type", null);
        model.start_feature = app.optString("start_feature", null);
        model.customer_account = app.optString("customer_account", null);
        model.currency = app.optString("currency", null);
        // optBoolean gives false for a missing key or a value that is neither a boolean nor the
        // text "true" or "false", so these flags default to off.
        model.is_preview_app = app.optBoolean("is_preview_app");
        model.is_deep_linking_enable = app.optBoolean("is_deep_linking_enable");
        model.is_myaccount_webview = app.optBoolean("is_myaccount_webview");
        model.is_dependant_product_options = app.optBoolean("is_dependant_product_options");
        // Nested models are built only when their objects exist, so getMenuThemeModel and
        // getImageConfigModel return null when the reply lacks them.
        JSONObject menuTheme = app.optJSONObject("menu_theme_json");
        if (menuTheme != null) {
            model.menuThemeModel = ThemeModel.fromJson(menuTheme);
        }
        JSONObject imageConfig = app.optJSONObject("image_config");
        if (imageConfig != null) {
            model.imageConfigModel = ImageConfigModel.fromJson(imageConfig);
        }
        JSONObject dependency = app.optJSONObject("dependency_json");
        // Either level may be missing, in which case platform and myshopify_domain stay null. For
        // example, {"dependency_json":{"ecomm":{"platform":"shopify"}}} sets platform to "shopify"
        // and leaves the domain null.
        JSONObject ecomm = dependency == null ? null : dependency.optJSONObject("ecomm");
        if (ecomm != null) {
            model.platform = ecomm.optString("platform", null);
            model.myshopify_domain = ecomm.optString("myshopify_domain", null);
        }
        return model;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getEmail() {
        return email;
    }

    public String getIntercom_user_id() {
        return intercom_user_id;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public ThemeModel getMenuThemeModel() {
        return menuThemeModel;
    }

    public void setMenuThemeModel(ThemeModel menuThemeModel) {
        this.menuThemeModel = menuThemeModel;
    }

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
