package ecommerce.plobalapps.preview.cart

import ecommerce.plobalapps.shopify.buy3.model.CartModel
import plobalapps.android.baselib.callbacks.TaskCallback

/**
 * Reconciles the cart's applied discount with the local discount:
 *  · local discount applicable and not already applied → drop the applied
 *    flag and apply the local code.
 *  · local discount not applicable → clear the discount and reload.
 *  · no local discount → clear the discount and reload, unless an applied
 *    discount exists with an empty code.
 */
class DiscountTaskCallback internal constructor(
    private val f: ShoppingCartFragment,
) : TaskCallback {

    override fun onTaskCompleted(response: Any?) {
        // A null sdkUtility is treated the same as having no local discount.
        if (f.getSDKUtility()?.localDiscount != null) {
            if (f.getSDKUtility()!!.localDiscount.applicable) {
                // Codes compare case-insensitively, so "SAVE10" and "save10" count as the same
                // applied coupon.
                if (CartModel.getDiscount() != null && CartModel.getDiscount().applicable &&
                    CartModel.getDiscount().code
                        .equals(f.getSDKUtility()!!.localDiscount.code, ignoreCase = true)
                ) {
                    // already applied
                    return
                }
                // different coupon (or none) applied → swap to the local one
                f.couponApplied = false
                // Reached when nothing is applied, the applied discount is not applicable, or its
                // code differs.
                f.applyCoupon(f.getSDKUtility()!!.localDiscount.code)
            } else if (!f.getSDKUtility()!!.localDiscount.applicable) {
                // local not applicable → strip + reload
                CartModel.clearDiscount()
                f.isLoading = true
            }
        } else {
            // An applied discount with an empty code is kept; any other applied discount, or none,
            // is cleared.
            if (CartModel.getDiscount() != null && CartModel.getDiscount().code.isEmpty()) {
                // applied discount without a code → nothing to do
                return
            }
            // no local discount → strip + reload
            CartModel.clearDiscount()
            f.isLoading = true
        }
    }

    /**
     * Failure goes to the fragment, and no cart state is changed here.
     */
    override fun onTaskFailed(response: Any?) {
        f.showCouponFailure()
    }
}
