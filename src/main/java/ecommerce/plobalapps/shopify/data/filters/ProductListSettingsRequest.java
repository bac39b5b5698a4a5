/*
 * Fetches the "product" config on each send and answers with the code the instance was built with,
 * so one class serves both the sort request and the filter request. A failed fetch replies with
 * only REQUEST_STATUS false.
 */
package ecommerce.plobalapps.shopify.data.filters;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * The product list's settings from its "product" config: service request 12 answers the
 * sort options (avail_soting_type_list, SortItems), 34 whether filters are on (under "Filter") and
 * show_default_variant_only. Each reply carries REQUEST_STATUS.
 */
public class ProductListSettingsRequest {
    private final Context context;
    private final Messenger replyTo;
    /**
     * Chooses the reply's content: 12 gets the sort options and any other value gets the filter
     * flags. It is also the reply's message code.
     */
    private final int code;

    public ProductListSettingsRequest(Context context, Messenger replyTo, int code) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
        this.code = code;
    }

    public void send() {
        new GetConfigHandler(context, "product", new JSONObject()).sendRequest().subscribeOn(Schedulers.io())
                .subscribe(config -> reply((JSONObject) config.object1), error -> reply(null));
    }

    private void reply(JSONObject config) {
        Bundle reply = new Bundle();
        reply.putBoolean("REQUEST_STATUS", config != null);
        if (config != null && code == 12) {
            JSONArray options = config.optJSONArray("sort_options");
            // A missing sort_options array becomes an empty list rather than null. Gson fills each
            // SortItems from its object's fields by name.
            ArrayList<SortItems> sortItems = new Gson().fromJson(options == null ? "[]" : options.toString(),
                    new TypeToken<ArrayList<SortItems>>() { }.getType());
            reply.putSerializable(context.getString(R.string.avail_soting_type_list), sortItems);
        } else if (config != null) {
            // optBoolean yields false when the key is absent, so both flags are off unless the
            // config sets them.
            reply.putBoolean(context.getString(R.string.filter), config.optBoolean("filter"));
            reply.putBoolean("show_default_variant_only", config.optBoolean("show_default_variant_only"));
        }
        ServiceReply.send(replyTo, code, reply);
    }
}
