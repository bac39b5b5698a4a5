package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Takes the current checkout's discount code off, then applies the bundle's code (key tag_code)
 * in its place when it is not blank.
 */
public class RemoveCouponTask extends CheckoutTask {

    public RemoveCouponTask(int requestCode, Messenger replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, bundle, callback);
    }

    @Override
    Checkout change(String checkoutId) throws Exception {
        Checkout checkout = mutate("checkoutDiscountCodeRemove", "", "checkoutId: $checkoutId", checkoutId, null, null);
        String code = bundle.getString(context.getString(R.string.tag_code));
        return TextUtils.isEmpty(code) ? checkout : mutate("checkoutDiscountCodeApplyV2", ", $code: String!",
                "discountCode: $code, checkoutId: $checkoutId", checkoutId, "code", code);
    }
}
