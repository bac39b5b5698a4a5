package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.io.IOException;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Applies the arguments' discount code (tag_code) to the store's cart; an empty code, or
 * need_to_remove_discount, takes the cart's code off. The callback gets the applied code ("" once
 * removed); a code the shop does not take, or whose conditions the cart does not meet, fails and is
 * taken off the cart again.
 */
public class ApplyDiscountTask extends CartTask {
    private final String code;

    public ApplyDiscountTask(int what, Messenger replyTo, Context context, Bundle args, TaskCallback callback) {
        super(what, replyTo, context, callback);
        String given = args.getString(context.getString(R.string.tag_code), "");
        code = args.getBoolean(context.getString(R.string.need_to_remove_discount), false) ? "" : given.trim();
    }

    @Override
    Object run() throws Exception {
        CartModel cart = StoreCart.setDiscountCode(context, code);
        if (!code.isEmpty() && !cart.isApplied) {
            StoreCart.setDiscountCode(context, "");
            throw new IOException("Discount code " + code + " is not applicable");
        }
        return cart.code;
    }
}
