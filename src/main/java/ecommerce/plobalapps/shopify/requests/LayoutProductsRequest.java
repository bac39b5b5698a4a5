package ecommerce.plobalapps.shopify.requests;

import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.providers.shopify.ShopifyProductSearch;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * The products of a home row from the shop's Storefront API: request 55 a collection row's
 * products (the row's id is the collection's), request 56 the products that a products row names
 * (its extra_details' product_ids, in that order). The reply (same code) carries the row with its
 * products under "layout_model" and REQUEST_STATUS; a failed request gives the row back with
 * REQUEST_STATUS false.
 */
public class LayoutProductsRequest {
    private static final String COLLECTION_QUERY = "query($id: ID, $first: Int) { collection(id: $id) {"
            + " products(first: $first) { edges { node { " + ShopifyProductSearch.PRODUCT_FIELDS + " } } } } }";

    private final GraphClient client;
    private final Messenger replyTo;
    private final int code;

    public LayoutProductsRequest(GraphClient client, Messenger replyTo, int code) {
        this.client = client;
        this.replyTo = replyTo;
        this.code = code;
    }

    /** Fetches the products of the request's "layout_model" row in the background and replies. */
    public void send(Bundle request) {
        LayoutModel layout = request.getParcelable("layout_model");
        (code == 55 ? client.query(COLLECTION_QUERY, variables(layout), this::parse).execute()
                : Observable.fromCallable(() -> productsByIds(client, productIds(layout), layout.getLimit())))
                .subscribeOn(Schedulers.io())
                .subscribe(products -> reply(layout, products, true), error -> reply(layout, null, false));
    }

    private JSONObject variables(LayoutModel layout) {
        JSONObject variables = new JSONObject();
        try {
            if (code == 55) {
                variables.put("id", layout.getId()).put("first", layout.getLimit());
            }
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return variables;
    }

    /** The shop's products of these ids, in their order and up to limit; ids the shop lacks are left out. */
    public static ArrayList<ProductModel> productsByIds(GraphClient client, JSONArray ids, int limit) throws Exception {
        ArrayList<ProductModel> products = new ArrayList<>();
        int count = Math.min(ids.length(), limit);
        if (count == 0) {
            return products;
        }
        StringBuilder query = new StringBuilder("query {");
        for (int i = 0; i < count; i++) {
            query.append(" p").append(i).append(": product(id: ").append(JSONObject.quote(ids.optString(i)))
                    .append(") { ").append(ShopifyProductSearch.PRODUCT_FIELDS).append(" }");
        }
        JSONObject data = client.send(query.append(" }").toString(), null);
        for (int i = 0; i < count; i++) {
            if (!data.isNull("p" + i)) {
                products.add(ShopifyProductSearch.toProduct(data.getJSONObject("p" + i), false));
            }
        }
        return products;
    }

    private static JSONArray productIds(LayoutModel layout) {
        try {
            JSONArray ids = new JSONObject(layout.getExtra_details()).optJSONArray("product_ids");
            return ids == null ? new JSONArray() : ids;
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    private ArrayList<ProductModel> parse(JSONObject data) throws JSONException {
        JSONObject collection = data.optJSONObject("collection");
        if (collection == null) {
            throw new JSONException("No collection");
        }
        return ShopifyProductSearch.toProducts(collection.getJSONObject("products").getJSONArray("edges"), false);
    }

    private void reply(LayoutModel layout, ArrayList<ProductModel> products, boolean success) {
        if (products != null) {
            layout.setProductModel(products);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("layout_model", layout);
        bundle.putBoolean("REQUEST_STATUS", success);
        ServiceReply.send(replyTo, code, bundle);
    }
}
