package plobalapps.android.baselib.model;

/** The current store app, as the backend's init reply describes it. */
public class AppModel {
    private String app_id;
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

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
