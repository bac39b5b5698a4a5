package ecommerce.plobalapps.shopify.data.limespot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * Gets a Limespot token for the current store app from the backend (limespot/token) and keeps it
 * in the app's preferences: LIMESPOT_TOKEN, and LIMESPOTEXPIRE_DATE, the time
 * in milliseconds when it expires, and as the session's AppConfig.limespot.limespotKey. Emits a Bundle of "token" and "expire_date"; an error when the
 * store app has no Limespot or the request fails.
 */
public class LimespotApiTask {
    public static final String TOKEN = "LIMESPOT_TOKEN";
    public static final String EXPIRE_DATE = "LIMESPOTEXPIRE_DATE";

    private final Context context;

    public LimespotApiTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public Observable<Bundle> getObservable() {
        return Observable.fromCallable(() -> {
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            JSONObject reply = new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "limespot/token",
                            "app_id=" + URLEncoder.encode(String.valueOf(AppConfig.appDetails.getApp_id()), StandardCharsets.UTF_8), null);
            String token = reply.getString("token");
            long expireDate = System.currentTimeMillis() + reply.getLong("expires_in") * 1000L;
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            preferences.edit().putString(TOKEN, token).putLong(EXPIRE_DATE, expireDate).commit();
            // the session's key, which the recommendation and event requests send
            AppConfig.limespot.limespotKey = token;
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putLong("expire_date", expireDate);
            return bundle;
        });
    }
}
