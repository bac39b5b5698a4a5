/*
 * Builds a node query for one checkout id, with the selection taken from the definition. It turns
 * the reply's node into a Checkout, and a null node is an error.
 */
package ecommerce.plobalapps.shopify.network.checkout;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.GraphClient;

/** The checkout of an id, with the fields the definition asks for; an unknown id is an error. */
public class CheckoutFetchRequest {
    private final GraphClient client;

    public CheckoutFetchRequest(GraphClient client) {
        this.client = client;
    }

    public GraphClient.Call<Checkout> fetch(String checkoutId, Storefront.CheckoutQueryDefinition definition) {
        return client.query("query($id: ID!) { node(id: $id) { ... on Checkout { " + definition.fields() + " } } }",
                variables(checkoutId), data -> {
                    // The node query answers null for an id that matches nothing. That null is
                    // turned into an error here.
                    if (data.isNull("node")) {
                        throw new IllegalArgumentException("Checkout does not exist");
                    }
                    // A node is the checkout itself, with no payload or user errors around it, so
                    // it is read by Checkout.parse instead of fromPayload.
                    return Checkout.parse(data.getJSONObject("node"));
                });
    }

    private static JSONObject variables(String checkoutId) {
        try {
            return new JSONObject().put("id", checkoutId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
