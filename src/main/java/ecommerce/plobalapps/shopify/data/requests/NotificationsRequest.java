/*
 * Fetches one page of notifications from the backend as a cold Observable. Nothing is sent until
 * it is subscribed, and the query string, the app's backend credentials and the request are then
 * all built on the subscribing thread. Gson maps the reply's notifications array into
 * NotificationModel objects.
 */
package ecommerce.plobalapps.shopify.data.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import plobalapps.android.baselib.NotificationModel;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The store app's notifications from the builder's backend, newest first, one page at a time:
 * the page after the notification id given (the first page for an empty one).
 */
public class NotificationsRequest {
    private static final int PAGE_SIZE = 10;
    private final Context context;
    private final String userId;

    public NotificationsRequest(Context context, String userId) {
        // Keeps only the application context, so an activity passed in is not held by a long-lived
        // request.
        this.context = context.getApplicationContext();
        this.userId = userId;
    }

    public Observable<ArrayList<NotificationModel>> getNotifications(String lastNotificationId) {
        return Observable.fromCallable(() -> {
            // Every value is URL-encoded and a null becomes empty, so a null lastNotificationId
            // also sends an empty last_id and asks for the first page of ten.
            String query = "app_id=" + encode(AppConfig.appDetails.getApp_id()) + "&user_id=" + encode(userId)
                    + "&last_id=" + encode(lastNotificationId) + "&limit=" + PAGE_SIZE;
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            JSONObject reply = new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "notifications", query, null);
            return new Gson().fromJson(reply.getJSONArray("notifications").toString(),
                    new TypeToken<ArrayList<NotificationModel>>() { }.getType());
        });
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
