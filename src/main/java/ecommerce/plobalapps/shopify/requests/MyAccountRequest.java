package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.network.ServiceReply;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * Request 15: the My Account tab, from the store app's "account" config (a guest's as a customer's):
 * whether the account's buttons show ("show_my_account", yes unless set) and, under TAG, the page
 * the tab's web view opens ("my_account_url"). When the config can't be had, the reply's
 * REQUEST_STATUS is false.
 */
public class MyAccountRequest {
    private final Context context;
    private final Messenger replyTo;

    public MyAccountRequest(Context context, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
    }

    /** Fetches the account config in the background and replies. */
    public void send() {
        Observable.fromCallable(() -> {
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            return new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "config/account", "app_id="
                            + URLEncoder.encode(AppConfig.appDetails.getApp_id(), StandardCharsets.UTF_8), null)
                    .getJSONObject("config");
        }).subscribeOn(Schedulers.io()).subscribe(config -> {
            Bundle reply = new Bundle();
            reply.putBoolean(context.getString(R.string.tag_my_account_show), config.optBoolean("show_my_account", true));
            reply.putString("TAG", config.optString("my_account_url"));
            reply(true, reply);
        }, error -> reply(false, null));
    }

    private void reply(boolean success, Bundle reply) {
        Bundle data = reply == null ? new Bundle() : reply;
        data.putBoolean("REQUEST_STATUS", success);
        ServiceReply.send(replyTo, 15, data);
    }
}
