package ecommerce.plobalapps.preview.cart

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask
import ecommerce.plobalapps.shopify.tasks.integration.IntegrationRequest
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.common.ErrorConstants
import plobalapps.android.baselib.common.ErrorReportTask
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import java.io.Serializable

/**
 * Cart screen that lists the products the customer has added to the cart and lets the order be placed.
 */
@Suppress("DEPRECATION")
class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {

    /**
     * Items in the cart
     */
    private var cartItems = ArrayList<ShoppingCartItem>()

    private var bottomMessage = ""
    private var isBottomVisible = true

    /**
     * Adapter to bind cart items with the list
     */
    private lateinit var mCartItemListAdapter: CartItemListAdapter

    private var sdkUtility: SDKUtility? = null

    private lateinit var webViewRequest: ActivityResultLauncher<Intent>
    private lateinit var loginRequest: ActivityResultLauncher<Intent>
    private lateinit var checkoutResultLauncher: ActivityResultLauncher<Intent>

    private var utility: Utility? = null
    private var cartDataBuilder: AppDetailsProvider? = null
    private var actionCalls: HashMap<String, String>? = null
    private var statusMap: HashMap<String, Boolean>? = null
    private var isRequestInProgress = false
    private var orderPlaced = false
    private var extraAttributes = HashMap<String, String>()
    private var orderAttributes: HashMap<String, String>? = HashMap()
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()

    /**
     * The coupon input is reset before the checkout url is read; sdkUtility must be set by then.
     */
    private fun onCheckoutUrlResult(result: ActivityResult) {
        resetCouponInput()
        checkOutUrl = sdkUtility!!.cart.checkOutUrl
        openCheckoutWebView()
    }

    /**
     * registerForActivityResult must be called before the fragment is started; results are handled
     * by onCheckoutResult.
     */
    private fun registerWebViewRequest(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onCheckoutResult(result) }
    }

    private fun onCheckoutResult(result: ActivityResult) {
        // With no returned Intent nothing happens; any returned Intent marks the order as placed,
        // whichever branch follows.
        if (result.data != null) {
            orderPlaced = true
            val data = result.data
            var orderId: String? = ""
            if (data!!.hasExtra("orderId")) {
                orderId = data.getStringExtra("orderId")
            }

            // An empty orderId or "0" means no order id was returned, so the url and refresh
            // branches are tried instead.
            if (!TextUtils.isEmpty(orderId) && orderId != "0") {
                val bundle = Bundle()
                if (data.hasExtra(fragmentActivity.getString(R.string.tag_payment_model))) {
                    val dataExtra = data.extras
                    val paymentOptionsModel =
                        dataExtra?.getParcelable<PaymentOptionsModel>(fragmentActivity.getString(R.string.tag_payment_model))
                    // If the payment extra is present it must hold a non-null PaymentOptionsModel,
                    // or this throws.
                    bundle.putParcelable(fragmentActivity.getString(R.string.tag_payment_model), paymentOptionsModel!!)
                } else {
                    // Without a returned payment model the order is recorded against the "Other"
                    // payment option.
                    val paymentOptionsModel = PaymentOptionsModel()
                    paymentOptionsModel.name = "Other"
                    paymentOptionsModel.id = "other"
                    bundle.putParcelable(fragmentActivity.getString(R.string.tag_payment_model), paymentOptionsModel)
                }
                bundle.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
                bundle.putString("orderId", orderId)

                val context: Context =
                    fragmentActivity.applicationContext
                val checkoutIntent = Intent(
                    context,
                    OnePageCheckoutActivity::class.java
                )
                checkoutIntent.putExtra("payment_amount", paymentAmount)
                // Integrations are attached only when the list is non-null and non-empty.
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        checkoutIntent.putExtra(
                            fragmentActivity.getString(R.string.integrations),
                            integrations as Serializable?
                        )
                    }
                }

                checkoutIntent.putExtra(fragmentActivity.getString(R.string.type), "checkout_type_webview")
                checkoutIntent.putExtra("EXTRA", bundle)
                startActivity(checkoutIntent)
                // overridePendingTransition takes effect only when called right after
                // startActivity.
                requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            } else if (data.hasExtra("url")) {
                val checkoutIntent = Intent(
                    fragmentActivity, OnePageCheckoutActivity::class.java
                )
                checkoutIntent.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        checkoutIntent.putExtra(
                            fragmentActivity.getString(R.string.integrations),
                            integrations as Serializable?
                        )
                    }
                }
                if (orderAttributes != null) {
                    if (orderAttributes!!.size != 0)
                        checkoutIntent.putExtra("order_attributes", orderAttributes as Serializable?)
                }

                val bundle = Bundle()
                val model = PaymentOptionsModel()
                model.name = "Other"
                model.id = "other"
                bundle.putParcelable(fragmentActivity.getString(R.string.tag_payment_model), model)
                bundle.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
                checkoutIntent.putExtra(fragmentActivity.getString(R.string.type), "checkout_type_webview")
                checkoutIntent.putExtra("EXTRA", bundle)
                startActivity(checkoutIntent)
            } else {
                // When neither an order nor a url came back the cart is refreshed, unless refresh
                // is disabled.
                if (!shoppingCartPageViewModel.isCartRefreshDisabled()) {
                    // A checkout is re-requested only when returning from the previous menu with
                    // an existing checkout; otherwise the general ApiTask runs.
                    if (data.getBooleanExtra("isFromPreviousMenu", false) && sdkUtility!!.getCheckoutNew() != null) {
                        CheckoutRequestTask(
                            -1,
                            null,
                            fragmentActivity as Context,
                            SDKUtility.getCustomer().address,
                            "",
                            integrations,
                            orderAttributes,
                            sdkUtility!!.getCheckoutNew().id,
                            "Y",
                            IdleTaskCallback()
                        ).execute()
                    } else {
                        ApiTask(
                            -1,
                            null,
                            fragmentActivity.applicationContext,
                            null,
                            false,
                            "",
                            DiscountTaskCallback(this@ShoppingCartFragment)
                        ).execute()
                    }
                }
            }
        }
    }

    private var checkOutUrl = ""

    /**
     * Time of the last place-order click, used to ignore repeated taps
     */
    private var lastClickTime: Long = 0
    private lateinit var fragmentCartBinding: FragmentCartBinding

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_place_order -> {
                // HapticFeedbackConstants.CONFIRM exists only from API 30 (R).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    performHapticFeedbackOnView(view, HapticFeedbackConstants.CONFIRM)
                // Taps within 1000 ms of the last accepted tap are ignored, measured on
                // elapsedRealtime so wall-clock changes don't affect it. Only accepted taps move
                // lastClickTime, so taps at 0, 400, 800 and 1200 ms run the order flow at 0 and
                // 1200 only. The haptic above still fires on ignored taps.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (networkStatus.isOnline()) {
                    var isValid = true
                    // When the bottom section is not visible the tap does nothing, and no popup is
                    // shown.
                    if (isBottomVisibleNow()) {
                        if (!shoppingCartPageViewModel.hasUnavailableProducts()) {
                            // Integration input is validated only when integrations exist; with
                            // none the order proceeds.
                            if (integrations != null && integrations!!.size > 0) {
                                isValid = mCartItemListAdapter.isIntegrationInputValid()
                                if (!isValid) {
                                    fragmentCartBinding.cartRecyclerView.c(cartItems.size + 1)
                                    // Scrolls to the bottom of the scroll view so the invalid
                                    // integration input comes into view.
                                    fragmentCartBinding.nestedScrollView.scrollTo(0, fragmentCartBinding.nestedScrollView.bottom)
                                }
                            }
                            if (isValid) {
                                shoppingCartPageViewModel.onPlaceOrderClicked()
                                placeOrder()
                            }
                        } else {
                            val errorMsg =
                                "One or more products in your cart are not available at the moment. Please remove them to continue. "
                            showValidationFailedPopup(errorMsg, view)
                        }
                    }
                } else {
                    val errorMsg = fragmentActivity.getString(R.string.internet_unavailble)
                    showValidationFailedPopup(errorMsg, view)
                }
            }
            else -> {}
        }
    }

    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel

    private var messenger: Messenger? = null

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it.
     * Messages with any other what value are ignored.
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                43 -> {
                    handleWishlistResult(msg)
                }

                10 -> {
                    handleServiceMessage(msg)
                }
            }
        }
    }

    /**
     * Handles the result message sent back by the service
     *
     * @param msg Message from the service
     */
    private fun handleServiceMessage(msg: Message) {
        // A reply that arrives after the fragment is detached is dropped, since the steps below
        // need the activity.
        if (isAdded) {
            val data = msg.data
            val status = data.getBoolean("REQUEST_STATUS")
            // The loader is hidden for both success and failure replies.
            hideLoader()
            if (status) {
                try {
                    val paymentOptionsModel = PaymentOptionsModel()
                    paymentOptionsModel.name = "Other"
                    paymentOptionsModel.id = "other"
                    val feature_details = JSONObject()
                    feature_details.put("feature_name", fragmentActivity.getString(R.string.title_checkout))
                    feature_details.put("container_id", "1")
                    val intent =
                        Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
                    intent.putExtra("feature_details", feature_details.toString())
                    intent.putExtra("payment_amount", paymentAmount)
                    intent.putExtra("orderId", "0")
                    intent.putExtra(fragmentActivity.getString(R.string.tag_payment_model), paymentOptionsModel)
                    intent.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
                    webViewRequest.launch(intent)
                    fragmentActivity.overridePendingTransition(
                        R.anim.shopify_right_in, R.anim.shopify_left_out
                    )
                } catch (e: Exception) {
                    ErrorReportTask(
                        activity as Context?,
                        e,
                        ErrorConstants.type,
                        ErrorConstants.subType,
                        javaClass.simpleName
                    )
                }
            } else {
                // A failure reply without a message key shows nothing.
                if (data.containsKey(fragmentActivity.getString(R.string.message))) {
                    val message = data.getString(fragmentActivity.getString(R.string.message))
                    showValidationFailedPopup(message!!, view)
                }
            }
        }
    }

    private var paymentAmount = 0f
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var pageType: String? = null
    /**
     * Does nothing when detached. The host must be a BaseActivity or the cast throws. Replies are
     * addressed to messenger, which may still be null.
     */
    fun forwardToActivity(requestCode: Int, bundle: Bundle?) {
        if (activity != null) {
            val activity = activity as BaseActivity
            activity.sendBundle(requestCode, bundle, messenger)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preference key is removed only when clearPreference is set; otherwise it outlives
        // the fragment.
        if (AppConfig.AppFlags.clearPreference)
            sharedPreferences.edit().remove(AppConfig.AppFlags.preferenceKey).apply()
    }

    /**
     * Runs the integrations registered for the "onload" event
     */
    inner class OnLoadRunnable : Runnable {
        override fun run() {
            runIntegrations("onload", null)
        }
    }

    /**
     * runIntegration method is used to execute an integration from the cart
     */
    private fun runIntegration(integrationsModel: IntegrationsModel) {
        try {
            val jsonObjectPass: JSONObject =
                cartDataBuilder!!.buildDetails(fragmentActivity.applicationContext, null)
            try {
                jsonObjectPass.put("screen", "cart")
                jsonObjectPass.put("event", integrationsModel.event)
                jsonObjectPass.put(
                    "cart",
                    cartDataBuilder!!.buildCart(
                        fragmentActivity.applicationContext,
                        cartItems,
                        integrations,
                        orderAttributes
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Progress is marked false before the request and set true only when a response
            // arrives, so it stays false when no request is made or the request fails.
            updateIntegrationProgress(false, integrationsModel)
            // A request is sent only for the "onload" event (case-insensitive) with id "POST";
            // every other integration is marked in progress and nothing more.
            if (!TextUtils.isEmpty(integrationsModel.event) && integrationsModel.event.equals(
                    "onload",
                    true
                ) && integrationsModel.id == "POST"
            ) {
                val url = integrationsModel.value
                IntegrationRequest(url, jsonObjectPass).toObservable().a(io.a.a.b.a_2.a())
                    .b(io.a.i.a_2.c()).a(object :
                        Observer<Any> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: Any) {
                            handleResponse(t as JSONObject)
                        }

                        fun handleResponse(jsonObject: JSONObject) {
                            updateIntegrationProgress(true, integrationsModel)
                            try {
                                var isValidActionCall = false
                                // A missing "actions", "call", "params" or "url" key throws
                                // JSONException, which jumps past the removal below, so an earlier
                                // stored action call is kept.
                                val actions: JSONArray = jsonObject.getJSONArray("actions")
                                // Only the first entry of "actions" is examined; later entries are
                                // ignored.
                                if (actions.length() > 0) {
                                    val actionCall: JSONObject = actions.getJSONObject(0)
                                    val call: String = actionCall.getString("call")
                                    if (call.equals("setCheckoutBehaviourWithAddress", true)) {
                                        val paramsJsonObject: JSONObject = actionCall.getJSONObject("params")
                                        if (!TextUtils.isEmpty(paramsJsonObject.getString("url"))) {
                                            // The params are stored as a JSON string keyed by the
                                            // call name, replacing any earlier value for that
                                            // call.
                                            actionCalls!![call] = paramsJsonObject.toString()
                                            // The integration is added to paymentIntegrations only
                                            // when it has observers.
                                            if (integrationsModel.observerModelArrayList != null && integrationsModel.observerModelArrayList.size > 0) {
                                                paymentIntegrations!!.add(integrationsModel)
                                            }
                                            isValidActionCall = true
                                        }
                                    }
                                }
                                if (!isValidActionCall) { // without a valid action call, drop the checkout behaviour and its integration
                                    if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                        actionCalls!!.remove("setCheckoutBehaviourWithAddress")
                                        paymentIntegrations!!.remove(integrationsModel)
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e: Throwable) {
                            /**
                             * When the integration fails, an optional integration in the cart shows its view,
                             * otherwise the user is warned if there is no connection.
                             */
                            if (cartLineIds.size > 0 && !TextUtils.isEmpty(integrationsModel.integration_id)) {
                                if (cartLineIds
                                        .contains(integrationsModel.integration_id) && !integrationsModel.isRequired
                                ) {
                                    fragmentCartBinding.integrationErrorLayout.setVisibility(View.VISIBLE)
                                } else {
                                    if (!networkStatus.isOnline())
                                        showMessage(
                                            fragmentActivity.getString(R.string.check_internet)
                                        )
                                }
                            }
                            // Any error drops the stored checkout behaviour and this integration,
                            // whether or not a message was shown above.
                            if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                actionCalls!!.remove("setCheckoutBehaviourWithAddress")
                                paymentIntegrations!!.remove(integrationsModel)
                            }
                        }

                        override fun onComplete() {

                        }

                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Lines with isAdd add their amount and the rest subtract it. Example: 50 and 5 added, 10
     * deducted gives 45. An empty list gives 0, and deductions larger than additions give a
     * negative total.
     */
    fun calculateTotal(items: ArrayList<ShoppingCartItem>): Float {
        var total = 0f
        val orderDetailsItemList: ArrayList<OrderDetailsItemModel> =
            CartService(requireContext()).handleOrderDetailRequest(items)
        if (orderDetailsItemList.size > 0) {
            for (i in orderDetailsItemList.indices) {
                val item = orderDetailsItemList[i]
                if (item.isAdd) {
                    total += item.amount
                } else {
                    total -= item.amount
                }
            }
        }
        return total
    }

    private fun ignoreClick(view: View) {}

    private fun ignoreResult(result: ActivityResult) {}

    /**
     * These companion values are shared by every instance and outlive the fragment for the life of
     * the process.
     */
    companion object {

        var cartFlag = false

        var cartToken = ""

        var cartEnabled = false
    }
}
