package ecommerce.plobalapps.shopify.buy3.requests;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import java.util.Map;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.Logger;

/**
 * The product page's shop requests by handle: one product by its handle (the shop's
 * product(handle:)), the cart event for analytics, and the integrations' POST actions.
 */
public class ShopifyBuyHelper {
    private final GraphClient graphClient;
    private final Context context;
    private final String sourceScreen;

    public ShopifyBuyHelper(ShopifyClient client, GraphClient graphClient, Context context, String sourceScreen) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    /** The product with this handle, with the metafields that config.object1 names; an unknown handle is an error. */
    public Observable<ProductModel> fetch(String handle, ConfigModel config) {
        JSONObject variables = new JSONObject(Map.of("handle", handle));
        String fields = ProductByIdRequest.fields(config, variables);
        return graphClient.query("query($handle: String!" + ProductByIdRequest.declaration(variables)
                        + ") { product(handle: $handle) { " + fields + " } }",
                variables, data -> {
                    JSONObject product = data.optJSONObject("product");
                    if (product == null) {
                        throw new IOException("No product with the handle " + handle);
                    }
                    return ProductByIdRequest.withSellingPlans(product, new ProductListParser(context).parseProduct(product, sourceScreen, true));
                }).execute();
    }

    /** Fetches the product and hands it (or the error) to the callback on the main thread. */
    public void fetchProductByHandle(String handle, ConfigModel config, int selectedIndex, ShopifyCallbacks.OrderCallback callback) {
        ProductByIdRequest.deliver(fetch(handle, config), callback);
    }

    /** The add-to-cart analytics event: the price (whole units), the quantity and the count of lines added. */
    public static void trackCart(Activity activity, int price, int quantity, int lines) {
        Logger.log("ShopifyBuyHelper", "added to cart: " + lines + " line(s), quantity " + quantity + ", price " + price);
    }

    /** An integration's action: POSTs its JSON to the URL and emits the reply as JSON. */
    public static class ShopifyActionRequest {
        private final String url;
        private final JSONObject payload;

        public ShopifyActionRequest(String url, JSONObject payload) {
            this.url = url;
            this.payload = payload;
        }

        public Observable<JSONObject> execute() {
            return new JsonApiRequest(url, payload, null).getObservable().map(JSONObject::new);
        }
    }
}
