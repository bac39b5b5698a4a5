/*
 * Runs the pre-checkout validation off the calling thread and answers through the Messenger. send
 * snapshots the items on the caller's thread, and validate then makes two GraphClient calls in
 * order on an RxJava io thread. The first is one aliased query that checks every variant at once.
 * The second is a cartCreate mutation, made only if every line passed. Each reply Bundle starts
 * from reply(), so the TAG and REQUEST_STATUS keys are always present.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 31, the check before checkout: the buy-now item (its buy_now_model) or else the device's
 * cart. Each line's variant must be for sale in that quantity (the shop's variants by id); then a
 * store cart of those lines gives the checkout URL, and the device's kept cart stays as it was.
 * The reply (TAG validate) carries cartValid "true" with CheckoutUrl and that cart's id under
 * CheckoutId, or "false" with the reason
 * under message; a request that fails has REQUEST_STATUS false and the error under message.
 */
public class ValidateRequest {
    private final Context context;
    private final GraphClient client;
    private final Messenger replyTo;

    public ValidateRequest(Context context, GraphClient client, Messenger replyTo) {
        // Keeps the application context, so a request that outlives the calling screen holds no
        // reference to it.
        this.context = context.getApplicationContext();
        this.client = client;
        this.replyTo = replyTo;
    }

    public void send(Bundle request) {
        // Without this class loader, getParcelable cannot unmarshal the custom ShoppingCartItem
        // Parcelable.
        request.setClassLoader(ShoppingCartItem.class.getClassLoader());
        ShoppingCartItem buyNow = request.getParcelable(context.getString(R.string.tag_buy_now_model));
        ArrayList<ShoppingCartItem> items = new ArrayList<>();
        if (buyNow != null) {
            items.add(buyNow);
        } else {
            // Copies the cart under the list's own lock, so the background work iterates a
            // snapshot rather than the live list. This only excludes code that locks on the same
            // list.
            synchronized (LocalCart.getInstance().getItems()) {
                items.addAll(LocalCart.getInstance().getItems());
            }
        }
        // fromCallable routes any exception thrown inside validate to the error consumer. With no
        // observeOn, both the reply and the error reply are sent from the io thread.
        Observable.fromCallable(() -> validate(items)).subscribeOn(Schedulers.io())
                .subscribe(reply -> ServiceReply.send(replyTo, 31, reply), error -> {
                    Bundle reply = reply(false);
                    // The message can be null, since not every Throwable carries one.
                    reply.putString(context.getString(R.string.message), error.getMessage());
                    ServiceReply.send(replyTo, 31, reply);
                });
    }

    private Bundle validate(ArrayList<ShoppingCartItem> items) throws Exception {
        StringBuilder query = new StringBuilder("query {");
        JSONArray lines = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            // Each variant gets its own alias: two items give "v0: node(...)" and "v1: node(...)"
            // in a single request. JSONObject.quote wraps and escapes the id as a string literal.
            query.append(" v").append(i).append(": node(id: ").append(JSONObject.quote(items.get(i).getVariant_id()))
                    .append(") { ... on ProductVariant { availableForSale quantityAvailable } }");
            // Lines are built in the same pass and order as the aliases, so line i and alias vi
            // describe the same item.
            lines.put(StoreCart.lineInput(items.get(i)));
        }
        JSONObject variants = client.send(query.append(" }").toString(), null);
        // REQUEST_STATUS is true even when the cart later proves invalid; cartValid carries that
        // verdict.
        Bundle reply = reply(true);
        for (int i = 0; i < items.size(); i++) {
            JSONObject variant = variants.optJSONObject("v" + i);
            // A missing alias or a JSON null node fails the check. A null quantityAvailable skips
            // the quantity test. Example: with quantityAvailable 2 and a quantity of 3, the item
            // is rejected.
            if (variant == null || !variant.optBoolean("availableForSale")
                    || (!variant.isNull("quantityAvailable") && variant.getInt("quantityAvailable") < items.get(i).getQuantity())) {
                reply.putString(context.getString(R.string.cartValid), "false");
                reply.putString(context.getString(R.string.message), (items.get(i).getProduct() == null ? "An item"
                        : items.get(i).getProduct().getTitle()) + " is not available in that quantity");
                // Stops at the first failing item, so no store cart is created.
                return reply;
            }
        }
        // If cartCreate is absent, getJSONObject throws, and the failure reaches the error path
        // with REQUEST_STATUS false.
        JSONObject payload = client.send("mutation($input: CartInput) { cartCreate(input: $input) { cart { id checkoutUrl } userErrors { message } } }",
                new JSONObject().put("input", new JSONObject().put("lines", lines))).getJSONObject("cartCreate");
        if (payload.getJSONArray("userErrors").length() > 0) {
            reply.putString(context.getString(R.string.cartValid), "false");
            // Only the first user error is reported.
            reply.putString(context.getString(R.string.message), payload.getJSONArray("userErrors").getJSONObject(0).getString("message"));
            return reply;
        }
        reply.putString(context.getString(R.string.cartValid), "true");
        reply.putString("CheckoutUrl", payload.getJSONObject("cart").getString("checkoutUrl"));
        reply.putString("CheckoutId", payload.getJSONObject("cart").getString("id"));
        return reply;
    }

    private Bundle reply(boolean status) {
        Bundle reply = new Bundle();
        reply.putString("TAG", context.getString(R.string.validate));
        reply.putBoolean("REQUEST_STATUS", status);
        return reply;
    }
}
