package ecommerce.plobalapps.shopify.network.checkout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.common.GraphClient;

/**
 * Replaces the checkout's lines with these (each its variant and quantity) and answers the
 * checkout as it then stands; the shop's refusal (an unknown variant) is an error with its message.
 */
public class LineItemsUpdateRequest {
    private final GraphClient client;

    public LineItemsUpdateRequest(GraphClient client) {
        this.client = client;
    }

    public GraphClient.Call<Checkout> updateLineItems(List<LineItem> lineItems, String checkoutId) {
        JSONObject variables = new JSONObject();
        try {
            JSONArray lines = new JSONArray();
            for (LineItem item : lineItems) {
                lines.put(new JSONObject().put("variantId", item.variantId).put("quantity", item.quantity));
            }
            variables.put("id", checkoutId).put("lines", lines);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return client.query("mutation($id: ID!, $lines: [CheckoutLineItemInput!]!) { checkoutLineItemsReplace(checkoutId: $id, lineItems: $lines) { "
                + "checkout { " + new DefaultCheckoutQuery().fields() + " } checkoutUserErrors { field message code } } }", variables, data -> {
            return Checkout.fromPayload(data.getJSONObject("checkoutLineItemsReplace"));
        });
    }
}
