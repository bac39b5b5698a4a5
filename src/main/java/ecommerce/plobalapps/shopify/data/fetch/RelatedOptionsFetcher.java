/*
 * Builds a GraphQL query for the first limit products of the collection with a given handle, and
 * parses their edges into ProductModel items for the source screen. query returns the call without
 * running it, so a caller can run it itself. fetch runs it on an I/O thread and delivers the list
 * or the error to an OrderCallback on the main thread. A collection that is not found makes the
 * parser throw an IOException instead of returning an empty list.
 */
package ecommerce.plobalapps.shopify.data.fetch;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The products of a collection (by its handle, at most limit of them) that the product page shows
 * as related options; an unknown collection is an error.
 */
public class RelatedOptionsFetcher {
    private final GraphClient graphClient;
    private final Context context;
    private final String sourceScreen;
    private final boolean withDetails;
    /**
     * Sent as the query's $first, so each call returns at most this many products.
     */
    private final int limit;

    public RelatedOptionsFetcher(GraphClient graphClient, Context context, ShopifyClient client, String sourceScreen,
                                 boolean withDetails, int limit) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourceScreen = sourceScreen;
        this.withDetails = withDetails;
        this.limit = limit;
    }

    /**
     * collectionHandle must not be null, because Map.of rejects null values. The handle and the
     * limit become the $handle and $first variables.
     */
    public GraphClient.Call<ArrayList<ProductModel>> query(String collectionHandle) {
        return graphClient.query("query($handle: String!, $first: Int) { collection(handle: $handle) {"
                        + " products(first: $first) { edges { node { " + ProductByIdRequest.PRODUCT_FIELDS + " } } } } }",
                new JSONObject(Map.of("handle", collectionHandle, "first", limit)), data -> {
                    // optJSONObject gives null both when the key is absent and when the reply
                    // holds collection as JSON null.
                    JSONObject collection = data.optJSONObject("collection");
                    if (collection == null) {
                        throw new IOException("No collection with the handle " + collectionHandle);
                    }
                    return new ProductListParser(context).parseProducts(collection.getJSONObject("products").toString(), sourceScreen);
                });
    }

    /** Fetches the collection's products and hands them (or the error) to the callback on the main thread. */
    public void fetch(String collectionHandle, String cropType, ShopifyCallbacks.OrderCallback callback) {
        // subscribeOn moves the network call and the parsing off the caller's thread. observeOn
        // brings both the result and the error back to the main thread for the callback.
        query(collectionHandle).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }

}
