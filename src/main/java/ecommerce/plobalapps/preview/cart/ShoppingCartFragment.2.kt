package ecommerce.plobalapps.preview.cart

import android.content.Intent
import android.os.Bundle
import android.os.Messenger
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.buy3.model.Cart
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.CartUtils
import plobalapps.android.baselib.utils.GlobalData

/**
 * Cart screen that reacts to view-model load, sync, discount and coupon states. Coupon UI
 * callbacks go through CartCouponController.
 */
class ShoppingCartFragment : BaseFragment(), View.OnClickListener, CouponHost {

    private var pendingLogin = false
    private var couponRequiredProductScreen = false

    private var loginRequest: ActivityResultLauncher<Intent>? = null

    private var loginResultLauncher: ActivityResultLauncher<Intent>? = null

    private var checkoutResultLauncher: ActivityResultLauncher<Intent>? = null

    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel

    private var messenger: Messenger? = null

    private var recyclerState: Bundle? = null

    private var lastClickTime: Long = 0

    private var localCart: LocalCart? = null

    private lateinit var fragmentCartBinding: FragmentCartBinding

    private var cartActionHandler: CartTotalsAdapter? = null
    private var cartLayoutBinding: CartFooterBinding? = null

    private var cartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()

    private val cartCouponController = CartCouponController(this)

    /**
     * These values live on the class, so they are shared by every instance and survive fragment
     * recreation.
     */
    companion object {
        var isCartFlag = false
        var cartToken = ""
        var isCartEnabled = false
    }

    inner class OnLoadRunnable : Runnable {
        override fun run() {
            dispatchEvent("onload", null)
        }
    }

    /**
     * On a user error, the local cart is refreshed and saved. Its not-synced groups, then its
     * synced groups, are flattened into one list and persisted.
     */
    private fun observeUserErrors() {

        shoppingCartPageViewModel.getUserErrors().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.ERROR -> {
                    CartUtils.refreshCart(localCart)
                    val list = ArrayList<ShoppingCartItem>()
                    CartUtils.saveCart(localCart)
                    localCart?.notSyncedCartItems?.values?.let { items ->
                        for (group in items) {
                            list.addAll(group)
                        }
                    }
                    localCart?.syncedCartItems?.values?.let { items ->
                        for (group in items) {
                            list.addAll(group)
                        }
                    }
                    shoppingCartPageViewModel.saveCartItems(list)
                }

                else -> {
                }
            }
        }

    }


    private fun observeCartState2() {

        shoppingCartPageViewModel.getCartFetchState().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.SUCCESS -> {


                }

                LoadStatus.LOADING -> {
                    showLoader()

                }


                LoadStatus.ERROR -> {

                    fragmentCartBinding.errorLayout.visibility = View.VISIBLE

                }

                else -> {
                    showError(it.message)
                }
            }

        }

    }

    private fun observeCartLoad() {

        shoppingCartPageViewModel.getLocalCartItems().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.LOADING -> {
                    showLoader()
                }

                LoadStatus.SUCCESS -> {
                    // When localCart or its cartID is null, loaded items are neither created nor
                    // updated.
                    localCart?.cartID?.let { cartId ->
                        if (cartId.isEmpty()) {
                            // No cart exists yet: create one for the items, if there are any
                            if (it.data!!.isNotEmpty()) {
                                shoppingCartPageViewModel.createCart(it.data)
                            } else {
                                refreshCartView()
                            }
                        } else {
                            // An existing cart ID means the loaded items update that cart instead
                            // of creating a new one.
                            shoppingCartPageViewModel.updateCart(
                                it.data!!,
                                localCart?.cartID
                            )
                        }
                    }
                }


                LoadStatus.ERROR -> {
                    hideLoader()
                }

                else -> {
                    showError(it.message)
                }
            }

        }

    }

    private fun observeCartErrors() {

        shoppingCartPageViewModel.getCartSyncState().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.ERROR -> {

                    // Saves the items carried by the error state. data must be non-null here or
                    // this throws.
                    shoppingCartPageViewModel.saveCartItems(it.data!!)

                }

                else -> {
                }
            }

        }

    }


    private fun observeDiscountState() {
        shoppingCartPageViewModel.getCartUpdateState().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    getSDKUtility()?.calculateDiscountAmount(it.data as Cart)!!
                    hideLoader()
                    setupRecyclerView()
                    refreshCartView()
                    if (GlobalData.Config.isEnabled) {
                        trackScreenView()
                    }
                }

                LoadStatus.LOADING -> {
                    showLoader()
                }

                LoadStatus.ERROR -> {
                    hideLoader()
                    refreshCartView()
                    handleCartError(it)
                }

                else -> {
                    hideLoader()
                }
            }

        }

    }

    private fun observeCartItems2() {
        shoppingCartPageViewModel.getCartItems().observe(viewLifecycleOwner) {
            // The list is cleared on every emission, so EMPTY and ERROR leave no stale items
            // behind.
            cartItems.clear()
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    hideLoader()
                    setupRecyclerView()
                    it.data?.let { products ->
                        cartItems.addAll(products)
                        mCartItemListAdapter.notifyDataSetChanged()

                        // This runs after the adapter is refreshed and may trigger one update per
                        // mismatched item.
                        updateRequiredQuantities()
                    }
                    // isCartEnabled is set once items load while a login is pending.
                    if (pendingLogin) {
                        isCartEnabled = true
                    }
                    updateCheckoutSection()
                }

                LoadStatus.EMPTY -> {
                    hideLoader()
                    // The isAdded check keeps getString from running while the fragment is
                    // detached.
                    if (isAdded) {
                        showErrorState(
                            fragmentActivity.getString(R.string.shopping_cart_is_empty),
                            fragmentActivity.getString(R.string.continue_shopping))
                    }
                }

                LoadStatus.ERROR -> {
                    hideLoader()
                    if (isAdded) {
                        showErrorState(
                            fragmentActivity.getString(R.string.shopping_cart_is_empty),
                            fragmentActivity.getString(R.string.continue_shopping))
                    }
                }

                else -> {

                }

            }

        }
    }

    // Sets each item to the quantity its "_pb_required_quantity" attribute asks for
    private fun updateRequiredQuantities() {
        // Items are only updated when the attribute parses as an Int and differs. For example, "3"
        // with quantity 1 calls onItemUpdated(item, 3, "FROM_CODE", false), while an absent or
        // non-numeric value is skipped.
        cartItems.forEach { item ->
            val requiredQty = item.customAttributes?.get("_pb_required_quantity")
            val intValue = requiredQty?.toIntOrNull()
            if (intValue != null && item.quantity != intValue) {
                onItemUpdated(item, intValue, "FROM_CODE", false)
            }
        }
    }

    private fun observeCouponApply() {
        shoppingCartPageViewModel.getCouponState().observe(viewLifecycleOwner) {
            hideLoader()
            when (it.status) {
                LoadStatus.SUCCESS -> {

                    // The discount is captured before any change, because the removal branch
                    // clears Cart's discount and still needs the old value for updateDiscount.
                    val discount = Cart.getDiscount()
                    val discountAmount = getSDKUtility()?.calculateDiscountAmount(it.data as Cart)!!

                    // A "removed" message marks a coupon removal. Any other success message is
                    // treated as an apply result.
                    if (!it.message.equals("removed")) {
                        // Only the first discount code is read, so this throws when an applied
                        // cart comes back with no discount codes.
                        val cartDiscount = (it.data!! as Cart).discountCodes[0]
                        if (cartDiscount.applicable) {
                            if (discountAmount > 0.0f) {
                                cartCouponController.onCouponSuccess()
                                GlobalData.appliedCouponCode = cartDiscount.code
                                refreshCartView()
                                updateCouponView()
                                getSDKUtility()?.setLocalDiscount(null)
                            } else {
                                GlobalData.appliedCouponCode = cartDiscount.code
                                shoppingCartPageViewModel.applyCouponCode(cartDiscount.code)
                            }
                            shoppingCartPageViewModel.updateDiscount(Cart.getDiscount(), true)


                        } else if (!couponApplied) {
                            couponApplied = true
                            if (!TextUtils.isEmpty(couponSuffix)) {
                                if (couponCode.equals(couponPrefix + couponSuffix, true)) {
                                    applyCoupon(couponPrefix)
                                } else {
                                    showCouponFailure()
                                }
                            } else {
                                showCouponFailure()
                            }
                        } else {
                            showCouponFailure()
                        }
                    } else {
                        // Removal clears the discount in Cart, GlobalData and the SDK's local
                        // discount before the view refreshes, so no stale coupon is shown.
                        Cart.setDiscount(null)
                        GlobalData.appliedCouponCode = ""

                        getSDKUtility()?.setLocalDiscount(null)

                        refreshCartView()
                        discount?.let { discount ->
                            shoppingCartPageViewModel.updateDiscount(
                                discount,
                                false
                            )
                        }
                        // Resetting the flag lets the next entered code use the prefix fallback
                        // again.
                        couponApplied = false
                    }

                    if (GlobalData.Config.isEnabled) {
                        trackScreenView()
                    }

                }

                LoadStatus.ERROR -> {
                    cartCouponController.onCouponFailure()

                    handleCartError(it)
                }

                else -> {
                    cartCouponController.onCouponFailure()

                    handleCartError(it)
                }
            }

        }
    }

    private fun showCouponFailure() {
        cartCouponController.onCouponFailure()
        // The cart ID must be non-null or this throws.
        shoppingCartPageViewModel.reportCouponError(
            fragmentActivity.getString(R.string.invalid_coupon_code),
            localCart?.cartID!!,
            "",
            "",
            200,
            fragmentActivity.getString(R.string.msg_apply_coupon_failure)
        )
        setLoading(true)
    }

    private fun observeCouponRemove() {
        shoppingCartPageViewModel.getCouponRemoveState().observe(viewLifecycleOwner) {
            when (it.status) {
                // Loading for coupon removal is deliberately ignored.
                LoadStatus.LOADING -> {
                }

                LoadStatus.SUCCESS -> {
                    cartCouponController.onCouponSuccess()

                    shoppingCartPageViewModel.updateDiscount(Cart.getDiscount(), true)
                    refreshCartView()
                    updateCouponView()
                }

                // A failed removal also clears the stored applied code.
                LoadStatus.ERROR -> {
                    cartCouponController.onCouponFailure()

                    setLoading(true)
                    GlobalData.appliedCouponCode = ""

                }

                else -> {
                    hideLoader()

                }
            }

        }
    }

}
