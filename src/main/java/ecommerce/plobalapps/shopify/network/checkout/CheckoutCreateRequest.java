/*
 * Builds the checkoutCreate mutation from the cart items and the email. The items are turned into
 * variant and quantity lines, and the returned call turns the checkoutCreate payload into a
 * Checkout with Checkout.fromPayload.
 */
package ecommerce.plobalapps.shopify.network.checkout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.common.GraphClient;
import plobalapps.android.baselib.model.ShoppingCartItem;

/** A new checkout of the cart's lines (variant, quantity) and the email; an unknown variant is an error. */
public class CheckoutCreateRequest {
    private final GraphClient client;

    public CheckoutCreateRequest(GraphClient client) {
        this.client = client;
    }

    public GraphClient.Call<Checkout> create(List<ShoppingCartItem> items, String email) {
        JSONObject variables = new JSONObject();
        try {
            JSONArray lines = new JSONArray();
            // The list is locked while it is read. This only keeps out changes that other code
            // makes while holding the same list's lock.
            synchronized (items) {
                for (ShoppingCartItem item : items) {
                    lines.put(new JSONObject().put("variantId", item.getVariant_id()).put("quantity", item.getQuantity()));
                }
            }
            variables.put("input", new JSONObject().put("lineItems", lines).put("email", email));
        } catch (Exception e) {
            // A failing put becomes an unchecked IllegalArgumentException, so callers get no
            // checked JSONException.
            throw new IllegalArgumentException(e);
        }
        return client.query("mutation($input: CheckoutCreateInput!) { checkoutCreate(input: $input) { checkout { "
                + new DefaultCheckoutQuery().fields() + " } checkoutUserErrors { field message code } } }", variables, data -> {
            return Checkout.fromPayload(data.getJSONObject("checkoutCreate"));
        });
    }
}
