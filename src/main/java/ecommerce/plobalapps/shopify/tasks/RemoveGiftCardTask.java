/*
 * Only change() is supplied here. CheckoutTask.execute() passes the current checkout id, runs
 * change() on an io thread, stores the returned checkout and reports to the callback and the
 * Messenger.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import plobalapps.android.baselib.callbacks.TaskCallback;

/** Takes an applied gift card off the current checkout: the bundle's tag_model_json is its JSON (with its id). */
public class RemoveGiftCardTask extends CheckoutTask {

    public RemoveGiftCardTask(int requestCode, Messenger replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, bundle, callback);
    }

    @Override
    Checkout change(String checkoutId) throws Exception {
        // A missing tag_model_json or a JSON without an id throws, and the task fails with that
        // exception's message.
        String cardId = new JSONObject(bundle.getString(context.getString(R.string.tag_model_json))).getString("id");
        return mutate("checkoutGiftCardRemoveV2", ", $cardId: ID!", "appliedGiftCardId: $cardId, checkoutId: $checkoutId",
                checkoutId, "cardId", cardId);
    }
}
