package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * Applies the arguments' gift-card code (tag_code) to the store's cart, with the cards already
 * applied (AppConfig.appliedGiftCards), which it joins. The callback gets the cart (CartModel); an
 * unknown or used-up card fails with the shop's message.
 */
public class ApplyCodeTask extends CartTask {
    private final String code;

    public ApplyCodeTask(int what, Messenger replyTo, Context context, Bundle args, TaskCallback callback) {
        super(what, replyTo, context, callback);
        code = args.getString(context.getString(R.string.tag_code), "").trim();
    }

    @Override
    Object run() throws Exception {
        ArrayList<String> codes = new ArrayList<>(AppConfig.appliedGiftCards);
        if (!codes.contains(code)) {
            codes.add(code);
        }
        Object cart = StoreCart.setGiftCardCodes(context, codes);
        synchronized (AppConfig.appliedGiftCards) {
            if (!AppConfig.appliedGiftCards.contains(code)) {
                AppConfig.appliedGiftCards.add(code);
            }
        }
        return cart;
    }
}
