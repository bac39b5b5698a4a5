/*
 * The request runs on a plain worker thread, and the outcome is posted to the main looper. On the
 * main thread the slots are written into the integration's CartLocalDeliveryModel and the reply
 * goes out through the Messenger. Any exception on the way (date parsing, credentials, network,
 * JSON) only clears the success flag, so a reply is still sent.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 59 of type local_delivery: the time slots of the date chosen in the cart's local-delivery
 * field (its display date, year/month/day) from the backend (local-delivery/slots). The slots go
 * into the field's model; the reply carries the type, the integration and REQUEST_STATUS, or on
 * failure the check_internet text.
 */
public class LocalDeliverySlotsRequest {
    private final Context context;
    private final Messenger replyTo;
    private final IntegrationsModel integration;

    public LocalDeliverySlotsRequest(Context context, Messenger replyTo, IntegrationsModel integration) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
        this.integration = integration;
    }

    public void send() {
        // The Handler is bound to the main looper whatever thread calls send(), so the model
        // update and the reply always run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The integration's details object must be a CartLocalDeliveryModel.
            CartLocalDeliveryModel delivery = (CartLocalDeliveryModel) integration.getDetailsObject();
            ArrayList<String> slots = new ArrayList<>();
            boolean success;
            try {
                // The display date must have three numeric parts separated by "/". Fewer parts or
                // a non-number throws and the request counts as failed. Each part is zero-padded,
                // so a month of 3 becomes 03.
                String[] date = delivery.getSelected_display_date().split("/");
                String isoDate = String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(date[0]),
                        Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                // The client is built from the cached app details' app_id and api_key, while the
                // app_id query parameter comes from AppConfig and is URL-encoded.
                JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
                JSONArray found = new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                        .call("GET", "local-delivery/slots", "app_id=" + URLEncoder.encode(String.valueOf(AppConfig.appDetails.getApp_id()),
                                StandardCharsets.UTF_8) + "&date=" + isoDate, null).getJSONArray("slots");
                for (int i = 0; i < found.length(); i++) {
                    slots.add(found.getString(i));
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
            // The flag is copied into an effectively final local so the posted lambda can read it.
            boolean ok = success;
            main.post(() -> {
                // Slots are set even on failure, holding whatever was read before the exception.
                delivery.setTimeListArrayList(slots);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", ok);
                data.putString(context.getString(R.string.type), "local_delivery");
                data.putSerializable(context.getString(R.string.integrations), integration);
                if (!ok) {
                    // On failure the check_internet key carries its own text as the value.
                    data.putString(context.getString(R.string.check_internet), context.getString(R.string.check_internet));
                }
                ServiceReply.send(replyTo, 59, data);
            });
        }).start();
    }
}
