package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.providers.shopify.ShopifyProductSearch;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 18: the older home screen's products, a page at a time, from the shop's Storefront API:
 * the page after the request's TAG (a page's cursor; none or "" for the first page). The reply
 * (same code) carries REQUEST_STATUS, the page's products under product_list, products_end when no
 * page follows, and TAG, the cursor the next page starts after.
 */
public class HomeProductsRequest {
    static final int PAGE_SIZE = 20;
    private static final String QUERY = "query($first: Int, $after: String) { products(first: $first, after: $after) {"
            + " edges { cursor node { " + ShopifyProductSearch.PRODUCT_FIELDS + " } } pageInfo { hasNextPage } } }";

    private final Context context;
    private final GraphClient client;
    private final Messenger replyTo;

    public HomeProductsRequest(Context context, GraphClient client, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.replyTo = replyTo;
    }

    /** Fetches the page after the request's TAG in the background and replies. */
    public void send(Bundle request) throws JSONException {
        String after = request == null ? null : request.getString("TAG");
        JSONObject variables = new JSONObject().put("first", PAGE_SIZE);
        if (!TextUtils.isEmpty(after)) {
            variables.put("after", after);
        }
        client.query(QUERY, variables, this::toReply).execute()
                .subscribeOn(Schedulers.io())
                .subscribe(reply -> ServiceReply.send(replyTo, 18, reply), error -> {
                    Bundle reply = new Bundle();
                    reply.putBoolean("REQUEST_STATUS", false);
                    ServiceReply.send(replyTo, 18, reply);
                });
    }

    private Bundle toReply(JSONObject data) throws JSONException {
        JSONObject products = data.getJSONObject("products");
        JSONArray edges = products.getJSONArray("edges");
        Bundle reply = new Bundle();
        reply.putBoolean("REQUEST_STATUS", true);
        reply.putParcelableArrayList(context.getString(R.string.product_list), ShopifyProductSearch.toProducts(edges, false));
        reply.putBoolean("products_end", !products.getJSONObject("pageInfo").getBoolean("hasNextPage"));
        reply.putString("TAG", edges.length() == 0 ? "" : edges.getJSONObject(edges.length() - 1).getString("cursor"));
        return reply;
    }
}
