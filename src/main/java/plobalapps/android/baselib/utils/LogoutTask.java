package plobalapps.android.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.network.BackendClient;

/**
 * Logs the customer out: tells the backend (logout) that this device no longer has them logged
 * in, then, whatever it answers, forgets the customer (and their session's access token) and broadcasts "logout_broadcast" (and,
 * locally, "user_update_broadcast"). The
 * result is whether the backend took the logout.
 */
public class LogoutTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String appId;
    private final String apiKey;

    /** appId, apiKey: the credentials the backend's requests carry. */
    public LogoutTask(Context context, String appId, String apiKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.apiKey = apiKey;
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        try {
            CurrencyFormatter prefs = CurrencyFormatter.getInstance(context);
            Customer customer = SDKUtility.getCustomer();
            JSONObject body = new JSONObject()
                    .put("app_id", AppConfig.appDetails.getApp_id())
                    .put("device_token", prefs.getDeviceToken())
                    .put("mac_id", prefs.getMacId())
                    .put("customer_id", customer == null ? null : customer.id);
            new BackendClient(context, appId, apiKey).call("POST", "logout", "", body.toString());
            return true;
        } catch (Exception e) {
            Logger.log("LogoutTask", "logout not taken: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean taken) {
        SDKUtility.setCustomer(null);
        Utility.getInstance(context).setKeyValuePair("ACCESS_TOKEN", "");
        context.sendBroadcast(new Intent("logout_broadcast"));
        // the type 7 menu's drawer header (the customer's name) follows the local "user_update_broadcast"
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("user_update_broadcast"));
    }
}
