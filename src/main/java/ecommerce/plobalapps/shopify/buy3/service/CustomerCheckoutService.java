/*
 * Sends checkout mutations through GraphClient and hands the parsed Checkout, or the error, to an
 * OrderCallback on the main thread. Public operations supply the mutation name, its variable
 * declarations, its argument list and one extra variable. mutate adds checkoutId, asks for the
 * full checkout fields and user errors, and parses the payload stored under the mutation's name.
 * Subclasses reuse mutate for other mutations.
 */
package ecommerce.plobalapps.shopify.buy3.service;

import com.shopify.graphql.support.ID;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Checkout mutations that answer with the changed checkout (all its fields) or the shop's first
 * user error, on the main thread: here, giving the checkout to a logged-in customer.
 */
public class CustomerCheckoutService {
    protected final GraphClient graphClient;

    public CustomerCheckoutService(ShopifyClient client, GraphClient graphClient) {
        this.graphClient = graphClient;
    }

    public void associateCustomer(ID checkoutId, String customerAccessToken, ShopifyCallbacks.OrderCallback callback) {
        // The query becomes mutation($checkoutId: ID!, $token: String!) {
        // checkoutCustomerAssociateV2(checkoutId: $checkoutId, customerAccessToken: $token) {
        // checkout {...} checkoutUserErrors {...} } }.
        mutate("checkoutCustomerAssociateV2", "$checkoutId: ID!, $token: String!",
                "checkoutId: $checkoutId, customerAccessToken: $token", checkoutId, "token", customerAccessToken, callback);
    }

    /** Sends mutation name(arguments) with the checkout id and one more variable. */
    protected void mutate(String name, String declarations, String arguments, ID checkoutId, String variable, Object value,
                          ShopifyCallbacks.OrderCallback callback) {
        JSONObject variables = new JSONObject();
        try {
            // A null checkoutId throws here and is reported through the callback, and no query is
            // sent.
            variables.put("checkoutId", checkoutId.toString()).put(variable, value);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        graphClient.query("mutation(" + declarations + ") { " + name + "(" + arguments + ") { checkout { "
                + new DefaultCheckoutQuery().fields() + " } checkoutUserErrors { field message code } } }", variables, data -> {
            // The reply keys the payload by the mutation name, so name must match the mutation
            // actually called.
            return Checkout.fromPayload(data.getJSONObject(name));
        }).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
