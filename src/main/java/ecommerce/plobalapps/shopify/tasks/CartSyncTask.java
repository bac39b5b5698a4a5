package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Map;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * A checkout start without a customer (the product page's buy now): the store's cart of that id
 * brought up to date with the device's cart, or a new one for no id, with the cart form's order
 * attributes, as CheckoutRequestTask does for a customer. The callback gets the cart (CartModel).
 */
public class CartSyncTask extends CheckoutRequestTask {
    public CartSyncTask(int what, Messenger replyTo, Context context, ArrayList<IntegrationsModel> integrations,
                        Map<String, String> orderAttributes, String cartId, TaskCallback callback) {
        super(what, replyTo, context, "", "", integrations, orderAttributes, cartId, "Y", callback);
    }
}
