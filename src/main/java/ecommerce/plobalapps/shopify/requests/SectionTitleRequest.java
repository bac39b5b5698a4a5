package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 29: the title over the older home screen's product section, from the "home_page"
 * config's settings: "featured_title" over the store's featured products (get_featured_title),
 * "products_title" over the others. The reply (code 29) carries REQUEST_STATUS and, under
 * "config", JSON whose "message" is the title ("" for none, which leaves the section out).
 */
public class SectionTitleRequest {
    private final Context context;
    private final Messenger replyTo;

    public SectionTitleRequest(Context context, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
    }

    public void send(Bundle data) {
        String key = data.getBoolean(context.getString(R.string.get_featured_title)) ? "featured_title" : "products_title";
        new GetConfigHandler(context, "home_page", null).sendRequest().subscribeOn(Schedulers.io()).subscribe(config -> {
            JSONObject settings = (JSONObject) config.object2;
            reply(settings == null ? "" : settings.optString(key));
        }, error -> reply(null));
    }

    private void reply(String title) throws JSONException {
        Bundle reply = new Bundle();
        reply.putBoolean("REQUEST_STATUS", title != null);
        if (title != null) {
            reply.putString(context.getString(R.string.config), new JSONObject().put("message", title).toString());
        }
        ServiceReply.send(replyTo, 29, reply);
    }
}
