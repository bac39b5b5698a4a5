/*
 * Builds the checkoutEmailUpdateV2 mutation for one checkout. The definition's fields decide which
 * checkout data the reply carries, and Checkout.fromPayload reads that reply.
 */
package ecommerce.plobalapps.shopify.network.checkout;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.GraphClient;

/** Sets the checkout's email; the shop's refusal (an invalid email) is an error with its message. */
public class CheckoutEmailUpdateRequest {
    private final GraphClient client;

    public CheckoutEmailUpdateRequest(GraphClient client) {
        this.client = client;
    }

    /**
     * The definition is used only for its fields() text, which is placed inside the mutation's
     * checkout selection.
     */
    public GraphClient.Call<Checkout> updateEmail(String checkoutId, String email, Storefront.CheckoutQueryDefinition definition) {
        JSONObject variables = new JSONObject();
        try {
            variables.put("id", checkoutId).put("email", email);
        } catch (Exception e) {
            // A failing put becomes an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return client.query("mutation($id: ID!, $email: String!) { checkoutEmailUpdateV2(checkoutId: $id, email: $email) { "
                + "checkout { " + definition.fields() + " } checkoutUserErrors { field message code } } }", variables, data -> {
            return Checkout.fromPayload(data.getJSONObject("checkoutEmailUpdateV2"));
        });
    }
}
