package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Brings the store's cart (the one whose id is kept, or a new one) to the device cart's lines
 * before the cart's totals and discount are read again; the callback gets the cart (CartModel).
 */
public class ApiTask extends CartTask {
    public ApiTask(int what, Messenger replyTo, Context context, JSONObject payload, boolean silent, String source,
                   TaskCallback callback) {
        super(what, replyTo, context, callback);
    }

    @Override
    Object run() throws Exception {
        return StoreCart.sync(context, StoreCart.cartId(context), true, null, null);
    }
}
