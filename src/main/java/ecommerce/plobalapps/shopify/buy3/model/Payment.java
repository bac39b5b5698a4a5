package ecommerce.plobalapps.shopify.buy3.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A card payment of a checkout: ready once the shop has processed it, then with an error message
 * (declined) or the order; webViewUrl is where a 3-D Secure check goes on, if the card needs one.
 */
public class Payment implements Serializable {
    public String id;
    public boolean ready;
    public String errorMessage;
    public String webViewUrl;
    public Checkout.Order order;

    /** The fields of a payment that parse() reads. */
    public static final String FIELDS = "id ready errorMessage nextActionUrl checkout { order { id name orderNumber } }";

    public static Payment parse(JSONObject node) throws Exception {
        Payment payment = new Payment();
        payment.id = node.getString("id");
        payment.ready = node.getBoolean("ready");
        payment.errorMessage = node.isNull("errorMessage") ? null : node.optString("errorMessage", null);
        payment.webViewUrl = node.isNull("nextActionUrl") ? null : node.optString("nextActionUrl", null);
        JSONObject checkout = node.optJSONObject("checkout");
        JSONObject order = checkout == null ? null : checkout.optJSONObject("order");
        if (order != null) {
            payment.order = new Checkout.Order();
            payment.order.id = order.getString("id");
            payment.order.name = order.getString("name");
            payment.order.orderNumber = order.getInt("orderNumber");
        }
        return payment;
    }
}
