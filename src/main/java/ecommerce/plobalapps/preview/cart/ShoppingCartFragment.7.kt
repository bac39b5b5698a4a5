package ecommerce.plobalapps.preview.cart

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Messenger
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.MyApplication
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.GuestLoginActivity
import ecommerce.plobalapps.preview.activities.LoginActivity
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.CheckoutHelper
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.CartSyncTask
import org.json.JSONObject
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.Logger
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ObserverModel
import plobalapps.android.baselib.model.ShoppingCartItem

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {
    private var messenger: Messenger?= null
    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel
    private var cartDataBuilder: AppDetailsProvider?= null
    private var bottomMessage:String = ""
    private var bottomColor:String = ""
    private var shouldRefresh:Boolean = true

    private var isCheckoutPending: Boolean = false

    private lateinit var loginRequest: ActivityResultLauncher<Intent>

    private var paymentAmount: Float = 0f
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var additionalIntegrations: ArrayList<IntegrationsModel>? = null
    private var actionCalls: HashMap<String, String>? = null
    private var checkedStates: HashMap<String, Boolean>? = null
    private var utility: Utility? = null
    private var sdkUtility: SDKUtility? = null
    private lateinit var activityRequest: ActivityResultLauncher<Intent>
    private lateinit var detailsRequest: ActivityResultLauncher<Intent>
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private var checkOutUrl: String = ""
    private var cartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private var integrationIds: ArrayList<String> = ArrayList()
    private var orderAttributes: HashMap<String, String>? = HashMap()
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()
    private val loginLauncher: ActivityResultLauncher<Intent>

    private fun handleCheckoutResponse(integration: IntegrationsModel, listener: TaskCallback?, json: String?, value: ObserverModel) {
        // Views are reset and the integration is marked successful before the body is even parsed.
        // A bad or empty body still leaves the integration recorded as true.
        resetCheckoutViews()

        updateIntegrationProgress(true, integration)

        var updated =  false

        // The literal string "null" is treated like an empty body, so it never reaches the JSON
        // parser.
        if (!TextUtils.isEmpty(json) && json != "null") {
            try {
                val JSONObject = JSONObject(json)

                // A missing "type" counts the same as any type other than wait_for_bridge, so the
                // response goes to the view model. Only wait_for_bridge keeps the loader up and
                // passes the parsed object to the listener.
                if (JSONObject.isNull("type") || JSONObject.getString("type") != "wait_for_bridge") {
                    Logger.debug("CarPg-", (integration.value + value.on))
                    shoppingCartPageViewModel.handleResponse(JSONObject)
                } else {
                    fragmentCartBinding.checkoutProgress!!.setVisibility(View.VISIBLE)
                    fragmentCartBinding.loaderLayout!!.root.setVisibility(View.VISIBLE)
                    // A transparent loader keeps the cart visible underneath while it waits for
                    // the bridge.
                    fragmentCartBinding.loaderLayout!!.root.setBackgroundColor(Color.TRANSPARENT)
                    updated = true
                    try {
                        listener?.onTaskCompleted(JSONObject)
                    } catch (exception: Exception){
                        exception.printStackTrace()
                    }
                }
            } catch (exception: Exception){
                exception.printStackTrace()
            }
        }
        // Only the wait_for_bridge branch sets updated, so in every other case the listener gets
        // exactly one null callback: empty input, the literal text "null", a parse failure, or a
        // response handed to the view model. If the listener throws inside the bridge branch, it
        // is not called a second time.
        if (!updated) {
            listener?.onTaskCompleted(null)
        }
    }

    private fun updateIntegrationProgress(isSuccess: Boolean, integration: IntegrationsModel) {
        // The checked state is recorded only for ids listed in integrationIds. Untracked
        // integrations change visibility but leave checkedStates alone.
        if (integrationIds.size > 0 && !TextUtils.isEmpty(integration.integration_id)) {
            if (integrationIds.contains(integration.integration_id)) {
                fragmentCartBinding.integrationProgress!!.setVisibility(View.VISIBLE)
                checkedStates?.put(integration.integration_id, isSuccess)
            }
        }
        // Whatever was set above, the final visibility follows isSuccess: visible on success, gone
        // on failure. Only success refreshes the checkout button.
        if (isSuccess) {
            fragmentCartBinding.integrationProgress!!.setVisibility(View.VISIBLE)
            updateCheckoutButton()
        } else {
            fragmentCartBinding.integrationProgress!!.setVisibility(View.GONE)
        }
    }

    private fun buildIntegrationPayload(integration: IntegrationsModel): JSONObject {
        val out = JSONObject()
        val json_data = cartDataBuilder?.buildData(fragmentActivity.applicationContext, null)
        json_data?.put("screen", "cart")
        json_data?.put("event", integration.event)

        // element_id is added only when the integration has an id, so listeners must accept the
        // key being absent.
        if (integration.integration_id != null && json_data != null) {
            json_data.put("element_id", integration.integration_id)
        }
        json_data?.put("cart", cartDataBuilder?.buildCart(fragmentActivity.applicationContext, cartItems, integrations, orderAttributes))
        // If cartDataBuilder is null, json_data is null, and org.json's put with a null value
        // removes the key. The result is then an empty object.
        out.put("json_data", json_data)

        return out
    }

    /**
     * show validation failed alert popup
     */
    private fun showValidationFailedPopup(message :String, view: View?) {
        // The isAdded guard keeps fragmentActivity from being used after the fragment detaches.
        if (isAdded) {
            AnalyticsLogger.logEvent("CarPg-showValidationFailedPopupOK")
            val builder1 = AlertDialog.Builder(fragmentActivity)
            builder1.setTitle(fragmentActivity.getString(R.string.dialog_update_cart_alert))
            // Not cancelable, so the OK button is the only way to dismiss the alert.
            builder1.setCancelable(false)
            builder1.setMessage(message)
            builder1.setPositiveButton(fragmentActivity.getString(R.string.Ok)) {dialog, which -> dialogOk(dialog, which) }
            val alert11 = builder1.create()
            view?.let { v ->
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(v, HapticFeedbackConstants.REJECT)
                }
            }
            alert11.show()
        }
    }

    private fun dialogOk(dialog: DialogInterface, whichButton: Int) {
        dialog.dismiss()
    }

    private fun startCheckout() {
        try {
            val WebBackCheckout = sharedPreferences.getBoolean(getString(R.string.tag_isWebCheckout), false)

            if (WebBackCheckout) {
                val customerAccountSettings: String? = utility!!.customerAccountSettings

                // Login is forced only when the settings say required and no customer is stored.
                // Otherwise the order is placed with the current cart.
                if (customerAccountSettings != null &&
                    customerAccountSettings.equals(fragmentActivity.getString(R.string.required), ignoreCase = true) &&
                    SDKUtility.getCustomer() == null) {
                    val intent = Intent(fragmentActivity, LoginActivity::class.java)
                    intent.putExtra("isFromPlaceOrder", true)
                    intent.putExtra("payment_amount", paymentAmount)
                    intent.putExtra(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_place_order))

                    // Hooks are forwarded only when they include setCheckoutBehaviourWithAddress.
                    if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", actionCalls)
                    }
                    if (orderAttributes!!.size != 0) {
                        intent.putExtra("order_attributes", orderAttributes)
                    }
                    if (integrations != null && integrations?.size!! > 0) {
                        intent.putExtra(fragmentActivity.getString(R.string.integrations), integrations)
                    }
                    intent.putExtra("is_guest_login", false)
                    loginLauncher.launch(intent)
                    requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

                } else {
                    showCartContent()
                    val clientCheckout: CartModel? = sdkUtility?.cart
                    // The URL falls back to empty when the SDK has no cart.
                    checkOutUrl = clientCheckout?.checkOutUrl ?: ""
                    placeOrder()
                }
            }
            else {
                // Without account settings the cart is refreshed instead of starting checkout.
                if((!TextUtils.isEmpty(utility?.customerAccountSettings))) {
                    navigateToCheckout(utility!!)
                } else {
                    shoppingCartPageViewModel.refreshCart()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun navigateToCheckout(utility: Utility) {
        try {
            if (isAdded) {
                resetCheckoutViews()

                // The login and intent flows below run only while the cart is not checkout-ready.
                // A ready cart skips straight to clearing any old checkout and proceeding.
                if(!shoppingCartPageViewModel.isCheckoutReady()) {

                    var isNativeCheckout = sharedPreferences.getBoolean(fragmentActivity.getString(R.string.tag_isNativeCheckout), false)
                    val customerAccountSettings: String = utility.customerAccountSettings

                    // Web checkout branch: with native login on, the settings decide between the
                    // login screen and guest login. With it off, the webview opens directly with
                    // no login step.
                    if (!isNativeCheckout) {
                        if (sharedPreferences.getBoolean(fragmentActivity.getString(R.string.tag_isNativeLogin), false)) {
                            // With native login on but empty account settings, nothing is opened.
                            if ((!TextUtils.isEmpty(customerAccountSettings))) {
                                if (customerAccountSettings.equals(fragmentActivity.getString(R.string.optional), ignoreCase = true) ||
                                    customerAccountSettings.equals(fragmentActivity.getString(R.string.required), ignoreCase = true)) {

                                    if (utility.IsUserLoggedIn()) {
                                        val bundle = Bundle()
                                        if (integrations != null && integrations?.size!! > 0) {
                                            bundle.putSerializable(fragmentActivity.getString(R.string.integrations), integrations)
                                        }
                                        if (orderAttributes!!.size != 0) {
                                            bundle.putSerializable("order_attributes", orderAttributes)
                                        }
                                        bundle.putSerializable("TAG", resources.getString(R.string.webview))
                                        forwardToActivity(43, bundle)

                                    } else {
                                        openLoginScreen(customerAccountSettings)
                                    }
                                }
                                else {
                                    openGuestLogin()
                                }
                            }
                        }
                        else { // native login disabled
                            val bundle = Bundle()
                            if (integrations != null && integrations?.size!! > 0) {
                                bundle.putSerializable(fragmentActivity.getString(R.string.integrations), integrations)
                            }
                            if (orderAttributes!!.size != 0) {
                                bundle.putSerializable("order_attributes", orderAttributes)
                            }
                            bundle.putSerializable("TAG", resources.getString(R.string.webview))
                            forwardToActivity(43, bundle)
                        }
                    } else { // native checkout enabled
                        // Checkout version_1 goes to the details screen no matter whether the user
                        // is logged in.
                        if ((!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equals("version_1", ignoreCase = true))) { // loading version 1
                            openCheckoutDetails(customerAccountSettings)
                        } else if (customerAccountSettings.equals(fragmentActivity.getString(R.string.optional), ignoreCase = true) ||
                            customerAccountSettings.equals(fragmentActivity.getString(R.string.required), ignoreCase = true)) {
                            if (utility.IsUserLoggedIn()) {
                                val mCheckOutIntent = Intent(fragmentActivity, OnePageCheckoutActivity::class.java)
                                mCheckOutIntent.putExtra("payment_amount", paymentAmount)

                                if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                    mCheckOutIntent.putExtra("hooks", actionCalls)
                                }
                                if (integrations != null && integrations?.size!! > 0) {
                                    mCheckOutIntent.putExtra(fragmentActivity.getString(R.string.integrations), integrations)
                                }
                                if (orderAttributes != null && orderAttributes!!.size != 0) {
                                    mCheckOutIntent.putExtra("order_attributes", orderAttributes)
                                }
                                startActivity(mCheckOutIntent)
                                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                            } else {
                                openLoginScreen(customerAccountSettings)
                            }
                        } else {
                            openGuestLogin()
                        }
                    }
                }
                else {
                    if (sdkUtility!!.checkoutNew != null) { // clearing shopify checkout if present for opening new checkout.
                        sdkUtility!!.clearCheckOut()
                    }

                    proceedWithDiscount(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openLoginScreen(customerAccountSettings: String) {
        // When login is restricted this does nothing: no screen opens and no callback fires.
        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
            val intent = Intent(fragmentActivity, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_place_order))

            if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                intent.putExtra("hooks", actionCalls)
            }
            if (orderAttributes!!.size != 0) {
                intent.putExtra("order_attributes", orderAttributes)
            }
            if (integrations != null && integrations?.size!! > 0) {
                intent.putExtra(fragmentActivity.getString(R.string.integrations), integrations)
            }
            // Optional accounts let the login screen offer a guest path. Required accounts set
            // is_guest_login to false so that path is closed.
            if (customerAccountSettings.equals(fragmentActivity.getString(R.string.optional), ignoreCase = true)) {
                intent.putExtra("is_guest_login", true)
            }
            else {
                intent.putExtra("is_guest_login", false)
            }
            loginRequest?.launch(intent)
            // below line is to add animation to the login page appearance
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
    }

    /**
     * Guest login is started without a result launcher, so this fragment gets no result back from
     * it.
     */
    private fun openGuestLogin() {
        val intent = Intent(fragmentActivity, GuestLoginActivity::class.java)
        intent.putExtra("isFromPlaceOrder", true)
        intent.putExtra("payment_amount", paymentAmount)
        intent.putExtra("is_guest_login", true)

        if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
            intent.putExtra("hooks", actionCalls)
        }
        if (integrations != null && integrations?.size!! > 0) {
            intent.putExtra(fragmentActivity.getString(R.string.integrations), integrations)
        }

        startActivity(intent)
        // below line is to add animation to the login page appearance
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    private fun placeOrder() {
        val customer: Customer? = SDKUtility.getCustomer()

        // The authenticated path needs a customer plus either an access token or an existing
        // checkoutNew. The token is read again from SDKUtility when the task is built below.
        if ((customer != null) && ((SDKUtility.getCustomer().accessToken != null)
                    || (sdkUtility!!.checkoutNew != null))) {
            if(shoppingCartPageViewModel.isCheckoutReady()) {
                if (sdkUtility!!.checkoutNew != null) { // clearing shopify checkout if present for opening new checkout.
                    sdkUtility!!.clearCheckOut()
                }
                proceedWithDiscount(false)
            }
            else {
                val task = CheckoutHelper()
                task.execute(sdkUtility!!, fragmentActivity, integrations, orderAttributes, SDKUtility.getCustomer().accessToken, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        applyRefreshFlag(this@ShoppingCartFragment, false)
                    }

                    // On failure both the checkout state and the cart state are reset, so the next
                    // attempt starts from scratch.
                    override fun onTaskFailed(response: Any) {
                        clearCheckoutState(this@ShoppingCartFragment)
                        resetCartState(this@ShoppingCartFragment)
                    }
                })
            }
        }
        else {
            if(shoppingCartPageViewModel.isCheckoutReady()) {
                if (sdkUtility!!.checkoutNew != null) { // clearing shopify checkout if present for opening new checkout.
                    sdkUtility!!.clearCheckOut()
                }
                proceedWithDiscount(false)
            }
            else {
                submitCheckout()
            }
        }
    }

    /**
     * The task reports back through callbacks. Each callback resolves the fragment through
     * this@ShoppingCartFragment rather than holding views directly.
     */
    private fun submitCheckout() {
        val task = CartSyncTask(-1, null, fragmentActivity.applicationContext, integrations, orderAttributes,
            "", object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                    // Both callbacks hide the checkout progress, so the spinner never stays up
                    // after the sync ends.
                    getCartBinding(this@ShoppingCartFragment).checkoutProgress!!.setVisibility(View.GONE)
                    applyRefreshFlag(this@ShoppingCartFragment, false)
                }

                override fun onTaskFailed(response: Any) {
                    getCartBinding(this@ShoppingCartFragment).checkoutProgress!!.setVisibility(View.GONE)
                    showCheckoutError(this@ShoppingCartFragment, response.toString())
                }
            })
        task.execute()
    }

    private fun proceedWithDiscount(loggedIn: Boolean) {
        // An existing checkout is cleared whenever the cart is ready, even though callers may
        // already have cleared it. This also runs for discount-free checkouts.
        if(shoppingCartPageViewModel.isCheckoutReady()) {
            sdkUtility!!.clearCheckOut()
        }

        // With no discount the code is empty, and checkout opens the web view directly. Otherwise
        // the coupon is applied first.
        var discountCode: String = if (CartModel.getDiscount() != null) CartModel.getDiscount().code else ""
        if (!discountCode.isEmpty()) {
            applyCoupon(discountCode, loggedIn)
        } else {
            openCheckoutWebView(loggedIn)
        }
    }
}
