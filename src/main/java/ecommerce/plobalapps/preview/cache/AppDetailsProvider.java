package ecommerce.plobalapps.preview.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.services.InitRequest;
import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.utils.AppConfig;

/** Runs the requests that ShopifyService receives, and knows this app's own credentials. */
public class AppDetailsProvider {
    private static AppDetailsProvider instance;

    public static synchronized AppDetailsProvider getInstance() {
        if (instance == null) {
            instance = new AppDetailsProvider();
        }
        return instance;
    }

    /**
     * Starts the request that msg.what names; the reply goes to msg.replyTo. Returns false for a
     * code it does not know.
     */
    public boolean handleRequest(Context context, Message msg) {
        Bundle data = msg.getData();
        try {
            switch (msg.what) {
                case 1:
                    new InitRequest(msg.replyTo, context, new JSONObject(data.getString("app_details")),
                            data.getString("ID")).sendInitRequest();
                    return true;
                default:
                    return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    public String getAppId() {
        return MyApplication.getInstance().getString(R.string.app_id);
    }

    public String getApiKey() {
        return MyApplication.getInstance().getString(R.string.api_key);
    }

    /**
     * Takes the store's e-commerce settings from the init reply (dependency_json.ecomm): the
     * shop's domain and its API access token.
     */
    public void updateFromJson(Context context, JSONObject ecommJson) {
        AppConfig.appDetails.setMyshopify_domain(ecommJson.optString("myshopify_domain"));
        Utility.getInstance(context).setApp_token(ecommJson.optString("access_token"));
    }

    /** This app's id and API key, as the backend's requests carry them. */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", context.getString(R.string.app_id));
            details.put("api_key", context.getString(R.string.api_key));
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return details;
    }
}
