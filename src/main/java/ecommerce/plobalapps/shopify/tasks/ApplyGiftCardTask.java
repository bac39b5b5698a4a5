/*
 * Adds the bundle's gift-card code (tag_code) to a checkout's gift cards through the Storefront
 * API mutation checkoutGiftCardsAppend, and change() returns the Checkout that results for the
 * given id.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import plobalapps.android.baselib.callbacks.TaskCallback;

/** Pays for the current checkout with the gift card of the bundle's code (key tag_code). */
public class ApplyGiftCardTask extends CheckoutTask {

    public ApplyGiftCardTask(int requestCode, Messenger replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, bundle, callback);
    }

    @Override
    Checkout change(String checkoutId) throws Exception {
        // The mutation takes a list of codes ([String!]!), so the single code is sent as a
        // one-element JSONArray; the extra declaration begins with a comma to follow the checkout
        // id's.
        return mutate("checkoutGiftCardsAppend", ", $codes: [String!]!", "giftCardCodes: $codes, checkoutId: $checkoutId", checkoutId,
                "codes", new JSONArray().put(bundle.getString(context.getString(R.string.tag_code))));
    }
}
