package ecommerce.plobalapps.shopify.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.BackendClient;

/**
 * A list screen's products through the builder backend's product search ("POST search/products"),
 * which runs the search integration's filter query (Algolia's syntax) for the app: a page at a
 * time (the page in the request's tag), in the chosen sort. Emits one Bundle: REQUEST_STATUS,
 * the products under product_list, products_end and TAG (the next page).
 */
public class ProductsRequest {
    static final int PAGE_SIZE = 20;

    private final Context context;
    private final JSONObject appDetails;
    private final String pageName;
    private final String pageTag;
    private final String sort;
    private final String query;
    private final CategoryModel category;
    private final IntegrationsModel integration;
    private int limit = PAGE_SIZE;

    /** appDetails holds the app's app_id and api_key. */
    public ProductsRequest(Context context, JSONObject appDetails, String pageName, String pageTag, String sort,
                           String query, CategoryModel category, IntegrationsModel integration) {
        this.context = context.getApplicationContext();
        this.appDetails = appDetails;
        this.pageName = pageName;
        this.pageTag = pageTag;
        this.sort = sort;
        this.query = query;
        this.category = category;
        this.integration = integration;
    }

    public ProductsRequest limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Observable<Bundle> fetch() {
        return Observable.fromCallable(() -> {
            JSONObject reply = search();
            ArrayList<ProductModel> products = new ArrayList<>();
            ProductListParser parser = new ProductListParser(context);
            for (int i = 0; i < reply.getJSONArray("products").length(); i++) {
                products.add(parser.parseProduct(reply.getJSONArray("products").getJSONObject(i), pageName, false));
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putParcelableArrayList(context.getString(R.string.product_list), products);
            bundle.putBoolean("products_end", reply.optBoolean("products_end", true));
            bundle.putString("TAG", reply.optString("next_page"));
            return bundle;
        });
    }

    /** The backend's answer: products (the shop's product nodes), products_end, next_page. */
    JSONObject search() throws java.io.IOException, JSONException {
        JSONObject body = new JSONObject()
                .put("query", query == null ? "" : query)
                .put("sort", sort == null ? "" : sort)
                .put("page", TextUtils.isEmpty(pageTag) ? "1" : pageTag)
                .put("limit", limit)
                .put("source_screen", pageName)
                .put("integration", integration == null ? "" : integration.getType());
        if (category != null) {
            body.put("collection_id", category.getCategory_id());
        }
        return new BackendClient(context, appDetails.getString("app_id"), appDetails.getString("api_key"))
                .call("POST", "search/products", null, body.toString());
    }
}
