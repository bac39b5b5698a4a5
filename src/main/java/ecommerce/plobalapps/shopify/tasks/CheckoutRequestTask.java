package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * Readies the store's cart for checkout: creates it from the device's cart, or with update "Y" and
 * a cart id brings that cart up to date, with the cart form's order attributes and the note.
 * The callback gets the cart (CartModel), whose checkout URL starts the web checkout.
 */
public class CheckoutRequestTask extends CartTask {
    private final String note;
    private final Map<String, String> orderAttributes;
    private final String cartId;
    private final boolean update;

    public CheckoutRequestTask(int what, Messenger replyTo, Context context, String customerAccessToken, String note,
                               ArrayList<IntegrationsModel> integrations, Map<String, String> orderAttributes,
                               String cartId, String update, TaskCallback callback) {
        super(what, replyTo, context, callback);
        // with no note given, the cart form's note field gives it
        this.note = note == null || note.isEmpty() ? formNote(integrations) : note;
        this.orderAttributes = orderAttributes;
        this.cartId = cartId;
        this.update = "Y".equals(update);
    }

    /** The value of the cart form's note field (its "note" integration); null without one. */
    public static String formNote(List<IntegrationsModel> integrations) {
        String formNote = null;
        for (int i = 0; integrations != null && (formNote == null || formNote.isEmpty()) && i < integrations.size(); i++) {
            if ("note".equals(integrations.get(i).getType())) formNote = integrations.get(i).getValue();
        }
        return formNote;
    }

    @Override
    Object run() throws Exception {
        return StoreCart.sync(context, cartId, update, orderAttributes, note);
    }
}
