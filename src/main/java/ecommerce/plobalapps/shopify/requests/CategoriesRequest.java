package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 4: the store's categories, its collections from the shop's Storefront API. They go to
 * AppConfigManager (its received categories), a "category_broadcast" (type
 * category_mobile_categories) tells the categories screen, and the reply (code 4) carries
 * REQUEST_STATUS.
 */
public class CategoriesRequest {
    static final String TYPE = "category_mobile_categories";
    private static final String QUERY = "query { collections(first: 100) { edges { node { id handle title description } } } }";

    private final Context context;
    private final GraphClient client;
    private final Messenger replyTo;

    public CategoriesRequest(Context context, GraphClient client, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.replyTo = replyTo;
    }

    public void send() {
        client.query(QUERY, null, data -> {
            JSONArray edges = data.getJSONObject("collections").getJSONArray("edges");
            ArrayList<CategoryModel> categories = new ArrayList<>();
            for (int i = 0; i < edges.length(); i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                CategoryModel category = new CategoryModel();
                category.setCategory_id(node.getString("id"));
                category.setHandle(node.getString("handle"));
                category.setCategory_name(node.getString("title"));
                category.setSub_title(node.optString("description"));
                category.setParent_id("0");
                category.setPosition(i);
                categories.add(category);
            }
            return categories;
        }).execute().subscribeOn(Schedulers.io()).subscribe(categories -> {
            AppConfigManager.getInstance(context).setReceivedCategories(categories);
            context.sendBroadcast(new Intent("category_broadcast").putExtra("type", TYPE).setPackage(context.getPackageName()));
            reply(true);
        }, error -> reply(false));
    }

    private void reply(boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", success);
        ServiceReply.send(replyTo, 4, bundle);
    }
}
