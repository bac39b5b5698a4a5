/*
 * Fetches the shop's recommended products for one product id and parses each into a ProductModel.
 * Callers set the id with withProduct before subscribing; getObservable defers building the query
 * until subscription, so the id used is the one set last.
 */
package ecommerce.plobalapps.shopify.buy3.requests.products;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;

/** The shop's recommendations for a product (productRecommendations) as ProductModels. */
public class RelatedProductsRequest {
    private final GraphClient graphClient;
    private final Context context;
    private final String sourceScreen;
    private final boolean withDetails;
    /**
     * Set by withProduct and read only when getObservable's observable is subscribed.
     */
    private String productId;

    public RelatedProductsRequest(GraphClient graphClient, Context context, String sourceScreen, boolean withDetails) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourceScreen = sourceScreen;
        this.withDetails = withDetails;
    }

    public RelatedProductsRequest withProduct(String productId, ConfigModel config) {
        this.productId = productId;
        return this;
    }

    /** Emits the recommended products once; none for a product the shop does not know. */
    public Observable<ArrayList<ProductModel>> getObservable() {
        // Map.of rejects a null id, so subscribing before withProduct gives an error from defer
        // instead of a query.
        return Observable.defer(() -> graphClient.query("query($id: ID!) { productRecommendations(productId: $id) { "
                + ProductByIdRequest.PRODUCT_FIELDS + " } }", new JSONObject(Map.of("id", productId)), data -> {
            ArrayList<ProductModel> products = new ArrayList<>();
            JSONArray found = data.optJSONArray("productRecommendations");
            // A null productRecommendations yields an empty list; these products skip
            // withSellingPlans, so they carry no selling plans.
            for (int i = 0; found != null && i < found.length(); i++) {
                products.add(new ProductListParser(context).parseProduct(found.getJSONObject(i), sourceScreen, true));
            }
            return products;
        }).execute());
    }
}
