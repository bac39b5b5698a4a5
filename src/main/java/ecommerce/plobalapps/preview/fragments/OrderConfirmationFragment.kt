package ecommerce.plobalapps.preview.fragments

import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import plobalapps.android.baselib.manager.AppConfigManager
import plobalapps.android.baselib.model.ConfigModel

class OrderConfirmationFragment : BaseFragment() {
    class ConfigObserver : io.a.f.a<Any>() {
        override fun onComplete() {
        }

        override fun onNext(value: Any) {
            // Any value that is not a ConfigModel throws ClassCastException here.
            value as ConfigModel
            onConfigLoaded(value)
        }

        override fun onError(e: Throwable) {
        }

        fun onConfigLoaded(configModel: ConfigModel) {
        }
    }

    /**
     * Holds the fragment only to reach mActivity, which must be set before any value arrives.
     */
    class CartDiscountObserver(private val fragment: OrderConfirmationFragment) : io.a.f.a<Any>() {
        override fun onComplete() {
        }

        override fun onNext(value: Any) {
            // Any value that is not a ConfigModel throws ClassCastException here.
            value as ConfigModel
            clearEmptyCartDiscount(value)
        }

        override fun onError(e: Throwable) {
        }

        fun clearEmptyCartDiscount(configModel: ConfigModel) {
            val cartItems = AppConfigManager.getInstance(fragment.mActivity).getCartItems()
            // A null cart and an empty cart are handled alike. Both reset CartModel and drop the
            // local discount; a cart with items keeps both.
            if (cartItems == null || cartItems.size == 0) {
                CartModel.reset()
                SDKUtility.getInstance(fragment.mActivity).localDiscount = null
            }
        }

    }

    class CartDiscountRefreshObserver(private val fragment: OrderConfirmationFragment) : io.a.f.a<Any>() {
        override fun onComplete() {
        }

        override fun onNext(value: Any) {
            value as ConfigModel
            clearEmptyCartDiscount(value)
        }

        override fun onError(e: Throwable) {
        }

        fun clearEmptyCartDiscount(configModel: ConfigModel) {
            // Same rule as CartDiscountObserver: clearing happens only when no cart items remain.
            val cartItems = AppConfigManager.getInstance(fragment.mActivity).getCartItems()
            if (cartItems == null || cartItems.size == 0) {
                CartModel.reset()
                SDKUtility.getInstance(fragment.mActivity).localDiscount = null
            }
        }

    }
}
