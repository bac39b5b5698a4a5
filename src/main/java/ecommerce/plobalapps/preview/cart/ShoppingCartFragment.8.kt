package ecommerce.plobalapps.preview.cart

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.LoginActivity
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.model.CartModel
import ecommerce.plobalapps.shopify.tasks.ApplyCodeTask
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.config.AppConfigManager
import plobalapps.android.baselib.config.CartHelper
import plobalapps.android.baselib.listeners.TaskListener
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import java.util.ArrayList
import java.util.LinkedHashMap

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {

    /**
     * A companion value is shared by every instance of this fragment and outlives any single one,
     * so a later instance still sees a change made by an earlier one.
     */
    companion object {
        // Set whenever the cart contents are changed from this screen
        private var isCartChanged = false
    }

    private var paymentAmount: Float = 0f
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var isDataLoaded: Boolean = false
    private var utility: Utility? = null
    private var hasSellingPlan: Boolean = false
    private var hasGiftCard: Boolean = false
    private var sdkUtility: SDKUtility? = null
    private var isItemPending = false
    private var pendingCartItem: ShoppingCartItem? = null

    private lateinit var webViewRequest: ActivityResultLauncher<Intent>
    private lateinit var loginFavRequest: ActivityResultLauncher<Intent>
    private lateinit var checkoutWebViewUrl: ActivityResultLauncher<Intent>

    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    var viewMap = mutableMapOf<Int, View>()
    private var cartItems = ArrayList<ShoppingCartItem>()
    private var isCartEditable: Boolean = true
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    /**
     * Created once per fragment, with this fragment as its listener.
     */
    private val couponDialog = CouponDialogFragment(this)
    /**
     * Null or empty means no suffix is appended.
     */
    private var couponSuffix: String? = ""
    private var appliedCouponCode: String = ""
    private var lastCouponCode: String = ""

    /**
     * Only codes 10 and 43 are handled, and other messages are ignored. A Handler built with no
     * arguments uses the looper of the thread that creates it.
     */
    inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleWishlistAdded(msg)
                43 -> handleWishlistResult(msg)
            }
        }
    }

    inner class OnLoadRunnable : Runnable {
        override fun run() {
            onResponse("onload", null)
        }
    }

    /**
     * The cart reloads whether the code is accepted or rejected, so the screen reflects the server
     * state in both cases.
     */
    private fun applyDiscountCode(code: String, shouldReload: Boolean) {
        val bundle = Bundle()
        bundle.putSerializable("TAG", fragmentActivity.getString(R.string.tag_apply))
        bundle.putString(fragmentActivity.getString(R.string.tag_code), code)
        ApplyCodeTask(-1, null, fragmentActivity.applicationContext, bundle, object : TaskListener {
            override fun onTaskCompleted(response: Any) {
                reloadCart(shouldReload)
            }

            override fun onTaskFailed(response: Any) {
                reloadCart(shouldReload)
            }
        }).execute()
    }

    private fun openCheckoutPage(isWebCheckout: Boolean) {
        try {
            val model = PaymentOptionsModel()
            model.setName("Other")
            model.setId("other")
            // The "other" payment option is saved against the checkout id only for native
            // checkout, and only when a checkout exists. isCheckoutHandled is reset just before
            // saving it.
            if (!isWebCheckout) {
                if (sdkUtility!!.checkoutNew != null) {
                    AppConfig.isCheckoutHandled = false
                    cartUtils.savePaymentOption(sdkUtility!!.checkoutNew.id, model)
                }
            }
            val jsonObject = JSONObject()
            jsonObject.put("feature_name", fragmentActivity.getString(R.string.title_checkout))
            jsonObject.put("container_id", "1")
            val elementsJson = JSONObject()
            elementsJson.put("webview_url", sdkUtility?.cart?.webUrl)
            // Carts with selling-plan items always get the cart web URL, even when isWebCheckout
            // is false. Otherwise the container opens without elements_json.
            if (isWebCheckout || hasSellingPlan) {
                jsonObject.put("elements_json", elementsJson)
            }
            val intent = Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", jsonObject.toString())
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra("orderId", "0")
            intent.putExtra(fragmentActivity.getString(R.string.tag_payment_model), model as Parcelable)
            intent.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
            webViewRequest.launch(intent)
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun displayMessage(message: String?) {
        showMessage(message)
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Retry or OK. Retry replays the action
     * named by actionButton. A string other than the three handled ones only dismisses the dialog.
     */
    override fun showNoInternetPopup(
        message: String, actionButton: String, shoppingCartItem: ShoppingCartItem,
        quantity: Int, fromUserAction: String, isSellingPlanAdapter: Boolean
    ) {
        try {
            performHaptic(view, 6)
            AnalyticsLogger.log("CarPg-showNoInternetPopup")
            val alertBuilder = AlertDialog.Builder(fragmentActivity)
            alertBuilder.setTitle(fragmentActivity.getString(R.string.dialog_update_cart_alert))
            alertBuilder.setCancelable(false)
            alertBuilder.setMessage(message)
            alertBuilder.setPositiveButton(
                fragmentActivity.getString(R.string.btn_retry)
            ) { dialog, _ ->
                when (actionButton) {
                    "remove" -> onItemRemoved(shoppingCartItem)
                    "update" -> onItemUpdated(
                        shoppingCartItem, quantity, fromUserAction, isSellingPlanAdapter
                    )

                    "move to favorites" -> addToFavorites(shoppingCartItem)
                }
                dialog.dismiss()
            }
            alertBuilder.setNegativeButton(
                fragmentActivity.getString(R.string.Ok)
            ) { dialog, _ -> dialog.dismiss() }
            alertBuilder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepted actions always get feedback. Rejected ones get feedback only on API 30 and above.
     */
    override fun performHapticFeedbackOnView(view: View?, isRejected: Boolean) {
        if (!isRejected) {
            performHaptic(view, 6)
        } else if (Build.VERSION.SDK_INT >= 30) {
            performHaptic(view, 17)
        }
    }

    /**
     * hasSellingPlan is recomputed from the current items on every call. A single item with a
     * non-empty selling_plan_id hides the gift card section. When there is no selling plan and no
     * gift card, the visibility of that section is left unchanged.
     */
    override fun updateFooter(amount: Float, viewFooterBinding: CartFooterBinding) {
        hasSellingPlan = false
        paymentAmount = amount
        cartItems.let {
            for (i in 0 until it.size) {
                it[i].quantity
                if (it[i].selling_plan_id != null) {
                    if (it[i].selling_plan_id.isNotEmpty()) {
                        hasSellingPlan = true
                    }
                }
            }
        }
        if (hasSellingPlan) {
            viewFooterBinding.giftCardLayout.visibility = View.GONE
            viewFooterBinding.giftCardDivider.visibility = View.GONE
        } else if (hasGiftCard) {
            viewFooterBinding.giftCardLayout.visibility = View.VISIBLE
            viewFooterBinding.giftCardDivider.visibility = View.VISIBLE
        }
        showCartTotal(amount)
        viewFooterBinding.priceLayout.visibility = View.VISIBLE
    }

    /**
     * Updates the item count and total price views; falls back to the summed item prices
     * when no positive amount is given
     */
    private fun showCartTotal(amount: Float) {
        var total = amount
        if (total <= 0f) {
            total = calculateTotal(cartItems)
        }
        fragmentCartBinding.summaryLayout.visibility = View.VISIBLE
        fragmentCartBinding.itemsCountText.text = String.format(
            fragmentActivity.getString(R.string.msg_items_count),
            CartHelper.getItemCount(localCart)
        )
        fragmentCartBinding.totalText.text = String.format(
            fragmentActivity.getString(R.string.msg_total_tems_count),
            cartUtils.formatPrice(total.toString(), "cart.total")
        )
        fragmentCartBinding.bottomBar.setBackgroundColor(
            ContextCompat.getColor(fragmentActivity, R.color.solid_style_background_color)
        )
        fragmentCartBinding.totalLayout.visibility = View.VISIBLE
        fragmentCartBinding.checkoutLayout.visibility = View.VISIBLE
        fragmentCartBinding.dividerView.visibility = View.VISIBLE
        fragmentCartBinding.emptyCartLayout.visibility = View.GONE
    }

    /**
     * Does nothing while there is no cart. An applicable local discount is applied unless the same
     * code, compared case-insensitively, is already applied. Otherwise, if a coupon is flagged as
     * applied, the codes are cleared.
     */
    private fun applyLocalDiscount() {
        if (sdkUtility?.cart != null) {
            if (sdkUtility?.localDiscount != null) {
                if (sdkUtility?.localDiscount!!.applicable) {
                    if (Cart.appliedDiscount != null && Cart.appliedDiscount.applicable) {
                        if (Cart.appliedDiscount.code.equals(sdkUtility!!.localDiscount.code, true)) {
                            return
                        }
                    }
                    applyCoupon(sdkUtility!!.localDiscount.code)
                } else if (AppConfig.isCouponApplied) {
                    proceedWithDiscount(true)
                }
            } else if (AppConfig.isCouponApplied) {
                proceedWithDiscount(true)
            }
        }
    }

    /**
     * The pending item is recorded before the request so the response handling can refer to it.
     * cartID is null while there is no local cart.
     */
    override fun onItemRemoved(shoppingCartItem: ShoppingCartItem) {
        isCartChanged = true
        isItemPending = true
        pendingCartItem = shoppingCartItem
        shoppingCartPageViewModel.removeCartItem(localCart?.cartID, shoppingCartItem, localCart)
    }

    override fun onVariantSelected(
        cartItemVariantId: String, customAttributes: LinkedHashMap<String, String>,
        quantity: Int, productType: String, fromSellingPlanAdapter: Boolean
    ) {
        isCartChanged = true
        shoppingCartPageViewModel.handleVariantSelected(
            cartItemVariantId,
            customAttributes,
            quantity,
            productType,
            localCart,
            fromSellingPlanAdapter
        )
    }

    override fun onItemUpdated(
        shoppingCartItem: ShoppingCartItem, quantity: Int, fromUserAction: String,
        fromSellingPlanAdapter: Boolean
    ) {
        // Same pending-item bookkeeping as removal. The retry in showNoInternetPopup calls this
        // again with the same arguments.
        isItemPending = true
        pendingCartItem = shoppingCartItem
        isCartChanged = true
        shoppingCartPageViewModel.handleCartItemUpdated(
            localCart?.cartID, shoppingCartItem, quantity, localCart, fromSellingPlanAdapter
        )
    }

    override fun addToFavorites(cartItem: ShoppingCartItem) {
        if (networkUtil.isConnected()) {
            // When login is required and the user is not logged in, the item stays in the cart and
            // only the login screen opens.
            if (AppConfig.ConfigFlags.isLoginRequiredForFavorites) {
                if (utility!!.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    moveItemToFavorites(cartItem)
                } else {
                    val intent = Intent(requireContext(), LoginActivity::class.java)
                    intent.putExtra("is_guest_login", false)
                    intent.putExtra("isFromPlaceOrder", true)
                    intent.putExtra(
                        fragmentActivity.getString(R.string.tag_analytics_macro_source_screen),
                        fragmentActivity.getString(R.string.tag_analytics_cart)
                    )
                    // The launcher is used only while the fragment is attached. The transition is
                    // still applied.
                    if (isAdded) {
                        loginFavRequest.launch(intent)
                    }
                    requireActivity().overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                }
            } else {
                moveItemToFavorites(cartItem)
            }
        } else {
            // "move to favorites" must match the string checked in showNoInternetPopup, or Retry
            // does nothing.
            showNoInternetPopup(
                fragmentActivity.getString(R.string.internet_unavailble),
                "move to favorites",
                cartItem
            )
        }
    }

    /**
     * The item leaves the cart before the favorite is added. It is removed even when it is already
     * a favorite or when the steps below throw.
     */
    private fun moveItemToFavorites(item: ShoppingCartItem) {
        onItemRemoved(item)
        try {
            var selectedVariantId = ""
            if (!TextUtils.isEmpty(item.variant_id)) {
                selectedVariantId = item.variant_id
            }
            val webAppManager = AppConfigManager.getInstance(
                requireContext()
            )
            item.product.selectedVariantId = selectedVariantId
            val favoriteId = webAppManager.getFavoriteId(
                item.product, selectedVariantId
            )
            // -1 means the product and variant are not yet favorites, so an add request goes out
            // only in that case. Code 10 is handled by MessageHandler.
            if (favoriteId == -1) {
                val bundle = Bundle()
                bundle.putString("TAG", fragmentActivity.getString(R.string.add))
                // The VARIANT key is set only when the item has a variant id. Otherwise the bundle
                // carries just the product.
                if (!TextUtils.isEmpty(selectedVariantId)) {
                    bundle.putString("VARIANT", selectedVariantId)
                }
                bundle.putParcelable(
                    fragmentActivity.getString(R.string.wish_list), item.product
                )
                sendServiceRequest(10, bundle)
            }
        } catch (npe: Exception) {
            npe.printStackTrace()
        }
    }

    override fun updateTotal(amount: Float) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHapticFeedbackOnView(view)
            }
            AnalyticsLogger.log("CarPg-add_more_favourite_listener-OnClickListener")
            val jsonObject = JSONObject()
            jsonObject.put("feature_name", fragmentActivity.getString(R.string.label_favorite))
            jsonObject.put("container_id", "6")
            jsonObject.put("favourite", true)
            val intent = Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
            intent.putExtra("payment_amount", amount)
            intent.putExtra("feature_details", jsonObject.toString())
            startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (npe: Exception) {
            npe.printStackTrace()
        }
    }

    /**
     * A single dialog instance is reused, and showing a fragment that is already added fails,
     * hence the check.
     */
    override fun openCouponDialog() {
        if (!couponDialog.isAdded) {
            couponDialog.showDialog(childFragmentManager, "CarPg-")
        }
    }

    /**
     * Confirming turns the warning off through AppConfig for later calls as well, then clears the
     * codes. Cancel leaves the coupon in place.
     */
    override fun showRemoveCouponWarningPopup(message: String?) {
        try {
            AnalyticsLogger.log("CarPg-showRemoveCouponWarningPopup")
            androidx.appcompat.app.AlertDialog.Builder(fragmentActivity)
                .setTitle(fragmentActivity.getString(R.string.dialog_update_cart_alert))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    AppConfig.isCouponWarningEnabled = false
                    proceedWithDiscount(true)
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The suffix is added at most once. For example, "SAVE" with suffix "_X" becomes "SAVE_X",
     * while "SAVE_X" stays as it is. A code holding the suffix anywhere, not only at the end, is
     * left unchanged. lastCouponCode keeps the code exactly as entered.
     */
    override fun applyCoupon(couponCode: String) {
        this.lastCouponCode = couponCode
        this.appliedCouponCode = couponCode
        if (!TextUtils.isEmpty(couponSuffix)) {
            if (!appliedCouponCode.contains(couponSuffix!!)) {
                appliedCouponCode += couponSuffix
            }
        }
        clearCouponWithList(appliedCouponCode)
    }

    /**
     * Sends the given code as the discount code list of the current cart
     */
    private fun clearCouponWithList(code: String) {
        val codeList = ArrayList<String>()
        codeList.add(code)
        shoppingCartPageViewModel.handleClearCouponWithList(
            localCart?.cartID, localCart, codeList
        )
    }

    /**
     * Sends an empty code list. The applied-coupon flag is cleared only when shouldProceed is
     * true, but the request is sent either way.
     */
    override fun proceedWithDiscount(shouldProceed: Boolean) {
        val codeList = java.util.ArrayList<String>()

        if (shouldProceed) {
            AppConfig.isCouponApplied = false
        }
        shoppingCartPageViewModel.handleClearCouponWithList(localCart?.cartID, localCart, codeList)
    }

    override fun onJsonResponse(cartModel: CartModel?, isRefresh: Boolean) {
        shoppingCartPageViewModel.handleCartRefreshResponse(cartModel, localCart)
    }
}
