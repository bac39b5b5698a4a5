package ecommerce.plobalapps.preview.cart

/** The cart screen's coupon actions: open the coupon sheet, warn before a change takes the coupon off. */
interface CouponHost {
    fun openCouponDialog()

    fun showRemoveCouponWarningPopup(message: String?)
}
