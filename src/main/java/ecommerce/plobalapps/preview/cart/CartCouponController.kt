package ecommerce.plobalapps.preview.cart

/**
 * The cart screen's coupon sheet once the store's cart has answered a code: the sheet closes when
 * the code applied, and shows the failure (input enabled again for another try) when it did not.
 */
internal class CartCouponController(private val fragment: ShoppingCartFragment) {
    fun onCouponSuccess() = fragment.couponDialog.dismissCoupon()

    fun onCouponFailure() = fragment.couponDialog.showApplyFailure()
}
