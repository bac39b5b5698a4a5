package plobalapps.android.baselib.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One store of a multi-store app: its app id, name and CleverTap account. */
public class StoreModel {
    private String app_id;
    private String name;
    private String clevertap_account_id;
    private String clevertap_token;

    public String getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public String getClevertap_account_id() {
        return clevertap_account_id;
    }

    public String getClevertap_token() {
        return clevertap_token;
    }

    /** The store as JSON text with its field names as keys: the form in which the chosen store is kept. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", app_id);
            json.put("name", name);
            json.put("clevertap_account_id", clevertap_account_id);
            json.put("clevertap_token", clevertap_token);
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return json.toString();
    }
}
