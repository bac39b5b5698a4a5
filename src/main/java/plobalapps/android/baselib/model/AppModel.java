package plobalapps.android.baselib.model;

import org.json.JSONObject;

/** The current store app, as the backend's init reply describes it. */
public class AppModel {
    private String app_id;
    private String currency;
    private String myshopify_domain;
    private LanguageModel selectedLanguage;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }

    /** The app of an init reply's "app" object. */
    public static AppModel fromJson(JSONObject app) {
        AppModel model = new AppModel();
        model.app_id = app.optString("app_id");
        model.currency = app.optString("currency");
        JSONObject ecomm = app.optJSONObject("dependency_json") != null
                ? app.optJSONObject("dependency_json").optJSONObject("ecomm") : null;
        model.myshopify_domain = ecomm != null ? ecomm.optString("myshopify_domain") : null;
        return model;
    }

    public String getCurrency() {
        return currency;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
