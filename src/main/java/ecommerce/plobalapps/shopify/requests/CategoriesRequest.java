package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.utils.AppConfig;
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
    private static final String PAGE_QUERY = "query($after: String, $query: String) { collections(first: 20, after: $after, query: $query)"
            + " { edges { node { id handle title description } } pageInfo { hasNextPage endCursor } } }";

    private final Context context;
    private final GraphClient client;
    private final Messenger replyTo;

    public CategoriesRequest(Context context, GraphClient client, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.replyTo = replyTo;
    }

    public void send() {
        if (AppConfig.ConfigFlags.categoryType != null && !TYPE.equals(AppConfig.ConfigFlags.categoryType)) {
            // The store app's categories are the shop's collections: it has none of its own, and the
            // broadcast's empty list makes the screen ask for the collection pages (39, then 40).
            AppConfigManager.categoriesLoaded = true;
            reply(4, true);
            broadcast(TYPE);
            return;
        }
        client.query(QUERY, null, data -> categories(data.getJSONObject("collections").getJSONArray("edges")))
                .execute().subscribeOn(Schedulers.io()).subscribe(categories -> {
            AppConfigManager.getInstance(context).setReceivedCategories(categories);
            broadcast(TYPE);
            reply(4, true);
        }, error -> reply(4, false));
    }

    /**
     * Requests 39 and 40: the next page of the shop's custom (39) or smart (40) collections, after
     * the pages taken. The page joins AppConfigManager's collections, a "category_broadcast"
     * (category_custom_categories or category_smart_categories) tells the screens, and the reply
     * (code 39 or 40) carries REQUEST_STATUS.
     */
    public void sendCollectionsPage(int code) throws JSONException {
        boolean smart = code == 40;
        AppConfigManager store = AppConfigManager.getInstance(context);
        JSONObject variables = new JSONObject().put("query", "collection_type:" + (smart ? "smart" : "custom"))
                .put("after", store.getCollectionsCursor(smart));
        client.query(PAGE_QUERY, variables, data -> data.getJSONObject("collections")).execute()
                .subscribeOn(Schedulers.io()).subscribe(page -> {
            JSONObject pageInfo = page.getJSONObject("pageInfo");
            store.addCollectionsPage(smart, categories(page.getJSONArray("edges")),
                    pageInfo.isNull("endCursor") ? null : pageInfo.getString("endCursor"), pageInfo.getBoolean("hasNextPage"));
            broadcast(smart ? "category_smart_categories" : "category_custom_categories");
            reply(code, true);
        }, error -> reply(code, false));
    }

    private static ArrayList<CategoryModel> categories(JSONArray edges) throws JSONException {
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < edges.length(); i++) {
            JSONObject node = edges.getJSONObject(i).getJSONObject("node");
            CategoryModel category = new CategoryModel();
            category.setCategory_id(node.getString("id"));
            category.setHandle(node.getString("handle"));
            category.setCategory_name(node.getString("title"));
            category.setSub_title(node.optString("description"));
            category.setParent_id("0");
            category.setCategoryType("category");
            category.setPosition(i);
            categories.add(category);
        }
        return categories;
    }

    private void broadcast(String type) {
        context.sendBroadcast(new Intent("category_broadcast").putExtra("type", type).setPackage(context.getPackageName()));
    }

    private void reply(int code, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", success);
        ServiceReply.send(replyTo, code, bundle);
    }
}
