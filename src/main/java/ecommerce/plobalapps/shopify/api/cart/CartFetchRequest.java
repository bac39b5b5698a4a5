package ecommerce.plobalapps.shopify.api.cart;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import plobalapps.android.baselib.utils.Logger;

/**
 * The cart that the logged-in customer saved, which the shop keeps as the customer's metafield
 * plobal_app.cart: a JSON text with TYPE, version and the items. Emits that text, or "" when
 * the customer has saved none; an error without a logged-in customer or for a token the shop
 * does not take.
 */
public class CartFetchRequest {
    static final String NAMESPACE = "plobal_app";
    static final String KEY = "cart";
    private static final String QUERY = "query SavedCart($token: String!) { customer(customerAccessToken: $token) { "
            + "metafield(namespace: \"" + NAMESPACE + "\", key: \"" + KEY + "\") { value } } }";

    private final Context context;
    private final String source;

    /** source: the screen that asks, for the log. */
    public CartFetchRequest(Context context, String source) {
        this.context = context.getApplicationContext();
        this.source = source;
    }

    public Observable<String> getObservable() {
        return Observable.defer(() -> {
            Customer customer = SDKUtility.getCustomer();
            if (customer == null || customer.accessToken == null) {
                return Observable.error(new IOException("No customer is logged in"));
            }
            SDKUtility.getInstance(context);
            Logger.log("CartFetchRequest", "saved cart for " + source);
            return SDKUtility.graphClient().query(QUERY, new JSONObject().put("token", customer.accessToken), data -> {
                JSONObject found = data.optJSONObject("customer");
                if (found == null) {
                    throw new IOException("Customer access token is invalid");
                }
                JSONObject metafield = found.optJSONObject("metafield");
                return metafield == null ? "" : metafield.getString("value");
            }).execute();
        });
    }
}
