/*
 * Applies the bundle's discount code (tag_code) to a checkout through the Storefront API mutation
 * checkoutDiscountCodeApplyV2, and change() returns the Checkout that results for the given id.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import plobalapps.android.baselib.callbacks.TaskCallback;

/** Applies the discount code of the bundle (key tag_code) to the current checkout. */
public class ApplyCouponTask extends CheckoutTask {

    public ApplyCouponTask(int requestCode, Messenger replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, bundle, callback);
    }

    @Override
    Checkout change(String checkoutId) throws Exception {
        // The extra declaration starts with a comma so it follows the checkout id's own;
        // discountCode and checkoutId are bound to the two variables.
        return mutate("checkoutDiscountCodeApplyV2", ", $code: String!", "discountCode: $code, checkoutId: $checkoutId", checkoutId,
                "code", bundle.getString(context.getString(R.string.tag_code)));
    }
}
