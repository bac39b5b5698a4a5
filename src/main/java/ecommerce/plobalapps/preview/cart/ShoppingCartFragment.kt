/*
 * Runs the shopping cart screen. onCreateView reads the cart config and price settings, then
 * builds a ShoppingCartPageViewModel whose LiveData streams drive the loader, line list, totals,
 * coupon and error views. Line edits arrive through ShoppingCartListener callbacks, which mark
 * cartChanged or a pending item and pass the request to the view model. The store cart's reply
 * then re-reads the items and redraws totals and integrations. Config integrations become form,
 * product row and web view blocks, whose observer scripts run on cart events via onResponse. Place
 * order walks the checkout and login settings to a login screen, a Messenger service request or
 * the checkout container.
 */
package ecommerce.plobalapps.preview.cart

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphError
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.preview.utils.UiHelper
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartCounter
import plobalapps.android.baselib.network.CartLoadState
import plobalapps.android.baselib.model.ImageConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.UserErrors
import plobalapps.android.baselib.utils.CartUtils
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper
import plobalapps.android.baselib.utils.Logger
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.PAGridLayoutManager
import android.app.AlertDialog
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import ecommerce.plobalapps.preview.MainMenuTypeThree
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.databinding.CartLocalDeliveryBinding
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import org.json.JSONArray
import org.json.JSONException
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.fragments.AttributesDialogFragment
import plobalapps.android.ui.databinding.UiCheckboxBinding
import plobalapps.android.ui.databinding.UiMaterialMidTextBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import android.net.http.SslError
import android.os.Looper
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.adapters.ProductListAdapter
import ecommerce.plobalapps.preview.databinding.WebviewIntegrationBinding
import plobalapps.android.baselib.model.ObserverModel
import plobalapps.android.baselib.model.ProductModel
import android.content.DialogInterface
import android.view.HapticFeedbackConstants
import ecommerce.plobalapps.preview.MyApplication
import ecommerce.plobalapps.preview.activities.GuestLoginActivity
import ecommerce.plobalapps.preview.activities.LoginActivity
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity
import ecommerce.plobalapps.preview.cache.CheckoutHelper
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper
import ecommerce.plobalapps.shopify.buy3.model.Customer
import plobalapps.android.baselib.utils.ErrorConstants
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.shopify.tasks.ApplyCodeTask
import plobalapps.android.baselib.utils.AppConfigManager
import plobalapps.android.baselib.model.PaymentOptionsModel
import java.util.ArrayList
import java.util.LinkedHashMap
import android.app.Dialog
import android.view.Window
import ecommerce.plobalapps.preview.databinding.FooterItemBinding
import plobalapps.android.baselib.customView.DotProgressBar
import kotlin.math.roundToInt
import android.content.Context
import android.os.SystemClock
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask
import ecommerce.plobalapps.shopify.tasks.StoreCart
import ecommerce.plobalapps.shopify.api.JsonApiRequest
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ecommerce.plobalapps.shopify.config.ConfigLoader
import plobalapps.android.baselib.utils.ErrorReportTask
import java.io.Serializable

class ShoppingCartFragment() : BaseFragment(), View.OnClickListener, ShoppingCartListener, CouponHost {

    companion object {
        /**
         * Shared by every instance of the fragment. When it is true at the next successful cart
         * response, cartToken is shown as a message and the flag is reset. An error or any other
         * status also resets it, without showing cartToken.
         */
        var cartFlag: Boolean = false
        /**
         * The text displayMessage shows on the first successful cart response after cartFlag is
         * set; nothing else here reads it.
         */
        var cartToken: String = ""
        /**
         * Set true by observeCartItemList when items load while isPendingLogin holds. It is reset
         * to false whenever the cart items response succeeds, after the "cart_update" observers
         * have run.
         */
        var cartUpdateFlag: Boolean = false
        // Set whenever the cart contents are changed from this screen
        private var cartChanged = false
    }

    /**
     * Only message codes 10 and 43 are handled; any other what value is dropped.
     * 10 answers a wishlist request and 43 a web checkout request (forwardToActivity(43, ...)).
     * 10 answers a wishlist request and 43 a web checkout request (forwardToActivity(43, ...)).
     */
    inner class CartHandler : Handler() {
        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates it,
         * so messages sent to a Messenger wrapping this handler are handled on that thread.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleWishlistResult(msg)
                43 -> handleServiceMessage(msg)
            }
        }
    }

    /**
     * Fires the "onload" observer event with no callback. onPageFinished removes any earlier post
     * and then posts it with a 1000 ms delay, so web views that finish loading within a second of
     * each other produce one run.
     */
    inner class OnLoadRunnable : Runnable {
        override fun run() {
            onResponse("onload", null)
        }
    }

    /**
     * Set by the one-argument constructor. When the no-argument constructor was used, setupAdapter
     * fills it from the shop cart feature's "layout_id" before the adapter is built.
     */
    lateinit var layoutId: String

    /**
     * Filled from the SDK cart's checkout URL in startCheckout. In the login result, a non-empty
     * value sends the flow to proceedWithDiscount(true) rather than back through
     * navigateToCheckout.
     */
    private var checkOutUrl: String = "";
    /**
     * From the "page_position" argument; stays -1 when the argument is missing.
     */
    private var pagePosition: Int = -1;
    private var cartItems: ArrayList<ShoppingCartItem> = ArrayList()
    /**
     * The amount last handed to updateTotalWithItem. It travels as "payment_amount" to the login,
     * attributes, checkout and container screens, and trackCartSummary rounds it to a whole
     * number.
     */
    private var paymentAmount: Float = 0f
    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    private var cartActivity: FragmentCommunication? = null
    private var isCartLoaded: Boolean = false
    private var imageConfig: ImageConfigModel?= null
    private var integrations: ArrayList<IntegrationsModel>?= null
    private var footerIntegrations: ArrayList<IntegrationsModel>?= null
    private var cartIntegrations: ArrayList<IntegrationsModel>?= null
    private var pageType: String?= null
    /**
     * Maps an action call name to its params JSON text. runIntegration only ever writes
     * "setCheckoutBehaviourWithAddress". The checkout paths forward the whole map as "hooks" only
     * while that key is present.
     */
    private var actionCalls: HashMap<String, String>?= null
    /**
     * Maps a restricted integration id to whether its last run succeeded. updateCheckoutButton
     * shows the checkout button only when every entry is true, so a single false entry keeps it
     * hidden.
     */
    private var checkedStates: HashMap<String, Boolean>?= null
    /**
     * Maps a line's variant_id to a JSON text holding a message and an optional color, written by
     * applyLineItemMessage. The list adapter receives this same map.
     */
    private var cartParams: HashMap<String, String>?= null
    /**
     * Integrations that carry observer scripts, added by the footer and top renderers and by
     * runIntegration. onResponse walks this list to run the scripts whose event matches.
     */
    private var observers: ArrayList<IntegrationsModel>?= null
    private var cartKeys = ArrayList<String>()
    private var isCheckoutEnabled: Boolean = false
    private var cartDataBuilder: AppDetailsProvider? = null;
    /**
     * Message and color for the bottom of the cart, set by sendRequest for position "bottom". The
     * adapter and each JavascriptBridge get the value these fields hold at the moment they are
     * built.
     */
    private var bottomMessage: String?= ""
    private var bottomColor: String?= ""
    private var utility: Utility ?= null;
    /**
     * Taken from the percentage config's "show" flag, and true when that flag is unset. When this
     * is false, the place order click does nothing past its debounce.
     */
    private var isBottomVisible: Boolean = true
    /**
     * From the original price config's "show" flag, true when unset; handed to the list adapter.
     */
    private var isCartEditable: Boolean = true
    /**
     * From the price config's "show" flag, true when the flag is null or missing.
     */
    private var shouldRefresh: Boolean = true
    /**
     * Handed to each JavascriptBridge. showValidationErrors joins its values into one popup
     * message, and any non-empty value counts as a validation failure.
     */
    private var cartAttributes: HashMap<String, String> = HashMap()
    /**
     * Order attributes keyed by integration id, filled by checkbox and local delivery choices.
     * Checkout paths pass it on as "order_attributes" only when it has entries, and
     * buildIntegrationPayload folds it into the cart details.
     */
    private var orderAttributes: HashMap<String, String> = HashMap()
    /**
     * Guards renderTopIntegrations, which only rebuilds while this is false. clearCartViews sets
     * it true and onPause resets it, so top integrations are built once per visit. The coupon flow
     * also uses it to allow one retry of a failed suffixed code.
     */
    var couponApplied: Boolean = false

    /** Set once the discount is taken off the cart (DiscountTaskCallback): the store's cart is read again. */
    internal var isLoading = false
        set(value) {
            field = value
            // Setting false only stores the value; only true shows the loader and triggers the
            // refresh.
            if (value) {
                showLoader()
                shoppingCartPageViewModel.refreshCart()
            }
        }
    private var reviewsJson: JSONObject?= null
    /**
     * The review metafield identifiers that AnalyticsTracker derives from the cart config's
     * "reviews" object in parseCartConfig.
     */
    private var metaFieldsList: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()
    /**
     * Recomputed by updateTotalWithItem from the current lines. When true, the gift card section
     * is hidden and openCheckoutPage always passes the cart's web URL.
     */
    private var sellingPlanPresent: Boolean = false
    /**
     * Read from the cart config. When no line has a selling plan, updateTotalWithItem shows the
     * gift card section if this is true.
     */
    private var giftCardPresent: Boolean = false
    /**
     * From the cart config's discount coupon key; given to the list adapter.
     */
    private var discountCouponPresent: Boolean = false
    private var sdkUtility: SDKUtility? = null
    /**
     * Read once from preferences in initViewModelState; defaults to false.
     */
    private var isCurrencySupported: Boolean = false
    private var cartId: String = "";
    private val cartEventHandler = CartHandler()
    /**
     * Set true as soon as any checkout result with data returns. From then on, successful cart
     * responses skip applyLocalDiscount and no longer clear isPendingLogin.
     */
    private var orderPlaced = false;
    /**
     * The mobile discount suffix from preferences. applyCoupon appends it to any code that doesn't
     * already contain it, and the coupon observer compares against the code plus this suffix to
     * decide on a retry.
     */
    private var couponSuffix: String? = ""
    private var cartTitle: String = ""
    private var cartSubtitle: String = ""
    /**
     * Set by onItemRemoved and onItemUpdated. The next successful cart response copies the store's
     * quantity into pendingCartItem for the same line id and clears the flag. An error clears it
     * without that copy.
     */
    private var isItemPending = false
    private var pendingCartItem: ShoppingCartItem? = null
    /**
     * Both are created lazily on the first finished web view page. The handler is bound to the
     * main looper, so the delayed run lands on the UI thread.
     */
    private var onLoadRunnable: OnLoadRunnable? = null
    private var loadHandler: Handler? = null
    /**
     * Set once a cart items response succeeds; nothing here resets it.
     */
    private var isFragmentVisible = false
    /**
     * Registered while the fragment is constructed and routed to onCheckoutResult, the same
     * handler that registerWebViewRequest uses.
     */
    private val checkoutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onCheckoutResult(result)
    }
    /**
     * Created by registerWebViewRequest and also stored in webViewRequest. Both names launch the
     * same request, and its result reaches onCheckoutResult.
     */
    private var loginResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Registered with an empty callback, so any result it receives is dropped.
     */
    private lateinit var checkoutResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Launches LoginActivity from openLoginScreen and startCheckout. Its result handler in
     * initViewModelState continues the checkout after a successful login.
     */
    private lateinit var loginRequest: ActivityResultLauncher<Intent>

    /**
     * Wraps a new CartHandler and goes along with every forwardToActivity request. Replies sent
     * through it are handled only when their code is 10 or 43.
     */
    private var messenger: Messenger? = null
    private var bundle: Bundle? = null
    private var lastClicked: Long = 0;
    /**
     * The LocalCart singleton. Its cartID and item groups decide whether a store cart is created,
     * updated or filled.
     */
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var cartFooterBinding: CartFooterBinding
    private lateinit var cartTotalsAdapter: CartTotalsAdapter

    constructor(layoutId: String) : this() {
        this.layoutId = layoutId
    }

    fun getSDKUtility(): SDKUtility? {
        return sdkUtility
    }

    /**
     * Fetches the singletons, recreates the attribute and state maps so every new view starts with
     * empty maps, registers the activity result launchers, and reads the currency flag and
     * discount suffix. onCreateView calls it after parseCartConfig and before setupViewModel,
     * which reads orderAttributes through formValuesWaiting.
     */
    private fun initViewModelState(){
        localCart = LocalCart.getInstance()
        utility = Utility.getInstance(mActivity.applicationContext);
        sdkUtility = SDKUtility.getInstance(mActivity.applicationContext)
        cartDataBuilder = AppDetailsProvider.getInstance()
        checkedStates = HashMap()
        actionCalls = HashMap()
        cartParams = HashMap()
        orderItems = ArrayList()
        orderAttributes = HashMap()
        cartAttributes = HashMap()
        observers = java.util.ArrayList()
        // The default page type. readArguments runs later and replaces it with "typeOfCart" when
        // that argument is present.
        pageType = "primary"
        isCurrencySupported = preferences.getBoolean(mActivity.getString(R.string.tag_shopify_currency),false)
        messenger = Messenger(CartHandler())
        loginResultLauncher = registerWebViewRequest()
        webViewRequest = loginResultLauncher!!
        checkoutResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {}
        loginFavRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> ignoreResult(result) }
        // Only a result whose data carries "login" equal to 10 continues; any other result does
        // nothing. When offline, the user only sees the check internet message.
        loginRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.data != null) {
                if (result.data!!.getIntExtra("login", 0) == 10) {
                    if (networkUtils.isConnected()) {
                        // A known checkout URL means startCheckout already reached the web
                        // checkout path, so only the discount step and web checkout remain.
                        // Otherwise the whole checkout decision runs again with the now signed-in
                        // user.
                        if (!TextUtils.isEmpty(checkOutUrl)) {
                            proceedWithDiscount(true)
                        } else {
                            navigateToCheckout(utility!!)
                        }
                    } else {
                        displayMessage(mActivity.getString(R.string.check_internet))
                    }
                }
            }
        }

        couponSuffix = preferences.getString(
            mActivity.getString(
                R.string.tag_mobile_discount
            ), "")
    }

    private fun bindCheckoutButton() {
        // An empty listener makes the overlay consume taps so they don't reach the views under it.
        fragmentCartBinding.overlayLayout.setOnClickListener { }
    }
    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel;

    /**
     * The view model is scoped to this fragment, so it outlives a recreated view. Each new view
     * adds fresh observers through viewLifecycleOwner, which removes them when the view is
     * destroyed. formValuesWaiting tells the view model that checkout form values exist: it is
     * true when orderAttributes has entries or the integrations give a non-empty form note.
     */
    private fun setupViewModel() {
        val cartService = CartService(requireContext())
        this.shoppingCartPageViewModel = ViewModelProvider(this, ShoppingCartPageViewModel.Factory(cartService))[ShoppingCartPageViewModel::class.java]
        shoppingCartPageViewModel.formValuesWaiting = { orderAttributes.isNotEmpty() || !CheckoutRequestTask.formNote(integrations).isNullOrEmpty() }
        observeCartState()
        observeUserErrors()
        observeCartFetchState()
        observeDiscountState()
        observeCartItemList()
        observeCouponApply()
        observeCouponRemove()
        observeCartStatus()
        observeCartBundle()
        observeCartLoad()
        observeCartErrors()
        observeCartItems()
    }

    private var isPendingLogin = false
    /**
     * On each successful items response, runs the "cart_update" observer scripts with no callback
     * and clears cartUpdateFlag; other statuses are ignored.
     */
    private fun observeCartItems() {
        shoppingCartPageViewModel.getCartItemsResponse().observe(viewLifecycleOwner) {
            when(it.status) {
                LoadStatus.SUCCESS -> {
                    isFragmentVisible = true
                    onResponse("cart_update", null)
                    cartUpdateFlag = false
                }
                else -> {}
            }
        }

    }

    /**
     * Drives the screen from the store cart response. On success it re-reads the items, updates
     * the host badge, shows any cartFlag message, and reapplies a local discount unless an order
     * was placed. It then either settles a pending line or starts a background sync.
     */
    private fun observeCartState() {
        shoppingCartPageViewModel.getCartResponse().observe(viewLifecycleOwner) {
            when (it.status) {
                ecommerce.plobalapps.preview.cart.LoadStatus.SUCCESS -> {
                    val disc = getSDKUtility()?.calculateDiscountAmount(it.data as CartModel)!!
                    refreshCart()
                    // the host's cart badge follows the count
                    cartActivity?.updateCartBadge()
                    if (cartFlag) {
                        displayMessage(cartToken)
                        cartFlag = false
                    }
                    if (!orderPlaced) {
                        isPendingLogin = false
                        applyLocalDiscount()
                    }

                    // Example: the user set a line to 5 and the returned line with that id has 3,
                    // so pendingCartItem is stored with quantity 3. With cart sync on, that item
                    // is saved as JSON under KEY_LAST_CART_ITEM before the quiet sync.
                    if (isItemPending && it != null && pendingCartItem != null) {
                        isItemPending = false;
                        val cart = it.data as CartModel
                        for (item in cart.lineItems) {
                            if (item.id == pendingCartItem?.cartLineItemId) {
                                pendingCartItem?.quantity = item.quantity
                            }
                        }
                        if (AppConfig.AppFlags.cartSyncEnabled) {
                            preferences.edit()
                                .putString(AppConfig.AppFlags.KEY_LAST_CART_ITEM, Gson().toJson(pendingCartItem))
                                .apply()
                            fetchCartConfig()
                        }

                    } else if (AppConfig.AppFlags.cartSyncEnabled) {
                            fetchCartItems()
                        }
                    }
                // A running request shows the content and footer again, with a transparent footer
                // background.
                ecommerce.plobalapps.preview.cart.LoadStatus.LOADING -> {
                    showCartLoading()
                }
                // On failure the pending flag is cleared, the views are reset and the error layout
                // is shown. Only a message containing "Notify" also re-reads the items.
                ecommerce.plobalapps.preview.cart.LoadStatus.ERROR -> {
                    isItemPending = false;
                    if(it.message?.contains("Notify") == true){
                        refreshCart();
                    }
                    cartActivity?.updateCartBadge()
                    resetCartViews()
                    fragmentCartBinding.errorLayout.root.visibility = View.VISIBLE
                    cartFlag = false
                    // The reason (the stock left, a store error) tells the user why nothing changed
                    displayMessage(it.message)
                    handleCartError(it)
                }
                else -> {
                    displayMessage(it.message)
                    cartFlag = false
                }
            }
        }
    }

    /**
     * Turns a failed response into one reportCartError call, choosing title, code, field and
     * status from the payload type. A GraphError takes its HTTP status or 500. A UserErrors entry
     * takes its code and first field with status 200. An Exception gets code "0" with status 0,
     * and anything else gets status 200 with its text. Every branch needs localCart.cartID to be
     * non-null.
     */
    private fun handleCartError(resource: Resource<Any>) {
        if (resource.data is GraphError) {
            val httpStatus: Int
            val title: String
            val message: String

            // Only GraphError.HttpError carries an HTTP status. Every other GraphError is reported as 500, and its message
            // must be non-null.
            if (resource.data is GraphError.HttpError) {
                httpStatus = (resource.data as GraphError.HttpError).statusCode
                title = mActivity.getString(R.string.network_Failure)
                message = (resource.data as GraphError).message!!
            } else {
                httpStatus = 500
                title = mActivity.getString(R.string.network_Failure)
                message = (resource.data as GraphError).message!!
            }
            val cartID = localCart?.cartID

            shoppingCartPageViewModel.reportCartError(title, cartID!!, "", "", httpStatus, message)
        } else if (resource.data is UserErrors) {
            val title = mActivity.getString(R.string.user_errors)
            val code = (resource.data as UserErrors).code.toString()
            val message = (resource.data as UserErrors).message
            // Only the first field name of the user error is reported.
            val field = (resource.data as UserErrors).field.get(0) as String
            val cartID = localCart?.cartID

            shoppingCartPageViewModel.reportCartError(title, cartID!!, code, field, 200, message)
        } else if (resource.data is Exception) {
            val title = mActivity.getString(R.string.exceptions)
            val message = (resource.data as Exception).message.toString()
            val cartID = localCart?.cartID

            shoppingCartPageViewModel.reportCartError(title, cartID!!, "0", "", 0, message)
        } else {
            val title = mActivity.getString(R.string.unknown_error)
            val cartID = localCart?.cartID

            shoppingCartPageViewModel.reportCartError(title, cartID!!, "", "", 200, resource.data.toString())

        }
    }


    private var couponRequiredProductScreen = false

    /**
     * Holds the layout manager's state under "recycler_state". saveRecyclerState replaces it on
     * pause and before each refreshCartView, and setupAdapter restores it after attaching a new
     * adapter.
     */
    private var recyclerState: Bundle? = null



    /**
     * Receives onCouponSuccess and onCouponFailure from the coupon observers.
     */
    private val cartCouponController = CartCouponController(this)

    /**
     * When the view model reports user errors, the local cart is regrouped and saved. Then every
     * unsynced line, followed by every synced line, is flattened into one list and saved back
     * through the view model.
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


    /**
     * The fetch state only toggles views: loading shows the loader, an error shows the error
     * layout, and success does nothing.
     */
    private fun observeCartFetchState() {

        shoppingCartPageViewModel.getCartFetchState().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.SUCCESS -> {


                }

                LoadStatus.LOADING -> {
                    showLoader()

                }


                LoadStatus.ERROR -> {

                    fragmentCartBinding.errorLayout.root.visibility = View.VISIBLE

                }

                else -> {
                    showError(it.message ?: "")
                }
            }

        }

    }

    /**
     * Sends the local lines to the store once they are read. A null cartID skips everything. An
     * empty one creates a cart when there are lines and otherwise only refreshes the view. Any
     * other id updates that cart.
     */
    private fun observeCartLoad() {

        shoppingCartPageViewModel.getLocalCartItems().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.LOADING -> {
                    showLoader()
                }

                LoadStatus.SUCCESS -> {
                    localCart?.cartID?.let { cartId ->
                        if (cartId.isEmpty()) {
                            // No cart exists yet: create one for the items, if there are any
                            if (it.data!!.isNotEmpty()) {
                                shoppingCartPageViewModel.createCart(it.data)
                            } else {
                                refreshCartView()
                            }
                        } else {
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
                    showError(it.message ?: "")
                }
            }

        }

    }

    /**
     * When syncing fails, the lines carried in the error are written back to local storage through
     * the view model.
     */
    private fun observeCartErrors() {

        shoppingCartPageViewModel.getCartSyncState().observe(viewLifecycleOwner) {

            when (it.status) {
                LoadStatus.ERROR -> {

                    shoppingCartPageViewModel.saveCartItems(it.data!!)

                }

                else -> {
                }
            }

        }

    }


    /**
     * Handles the result of a cart update. On success the discount is computed on the returned
     * cart, a new layout manager is set, totals and integrations are redrawn, and a screen view is
     * tracked when tracking is on. On failure the view is still redrawn and the error is reported.
     */
    private fun observeDiscountState() {
        shoppingCartPageViewModel.getCartUpdateState().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    getSDKUtility()?.calculateDiscountAmount(it.data as CartModel)!!
                    hideLoader()
                    setupRecyclerView()
                    refreshCartView()
                    if (AppConfigManager.getInstance(mActivity).isTrackingEnabled) {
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

    /**
     * cartItems is the same list the adapter holds, so it is cleared for every emission and
     * refilled in place only on success, before notifyDataSetChanged. Required quantities are
     * checked after the refill, and the checkout button is evaluated last.
     */
    private fun observeCartItemList() {
        shoppingCartPageViewModel.getCartItems().observe(viewLifecycleOwner) {
            cartItems.clear()
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    hideLoader()
                    setupRecyclerView()
                    // Lines again after the empty or error state: the content comes back in its place
                    fragmentCartBinding.contentGroup.visibility = View.VISIBLE
                    fragmentCartBinding.errorContainer.visibility = View.GONE
                    it.data?.let { products ->
                        cartItems.addAll(products)
                        mCartItemListAdapter.notifyDataSetChanged()

                        updateRequiredQuantities()
                    }
                    // cartUpdateFlag is set once items load while a login is pending.
                    if (isPendingLogin) {
                        cartUpdateFlag = true
                    }
                    updateCheckoutButton()
                }

                // An empty result and an error both show the empty cart state with the continue
                // shopping button, and only while the fragment is attached.
                LoadStatus.EMPTY -> {
                    hideLoader()
                    if (isAdded) {
                        showErrorState(
                            mActivity.getString(R.string.shopping_cart_is_empty),
                            mActivity.getString(R.string.continue_shopping))
                    }
                }

                LoadStatus.ERROR -> {
                    hideLoader()
                    if (isAdded) {
                        showErrorState(
                            mActivity.getString(R.string.shopping_cart_is_empty),
                            mActivity.getString(R.string.continue_shopping))
                    }
                }

                else -> {

                }

            }

        }
    }

    // Sets each item to the quantity its "_pb_required_quantity" attribute asks for
    private fun updateRequiredQuantities() {
        // Example: a line with "_pb_required_quantity" of "3" and quantity 1 gets
        // onItemUpdated(item, 3, "FROM_CODE", false). A missing or non-numeric value, or a
        // matching quantity, leaves the line alone. Each update marks a pending item and
        // cartChanged.
        cartItems.forEach { item ->
            val requiredQty = item.customAttributes?.get("_pb_required_quantity")
            val intValue = requiredQty?.toIntOrNull()
            if (intValue != null && item.quantity != intValue) {
                onItemUpdated(item, intValue, "FROM_CODE", false)
            }
        }
    }

    /**
     * Handles the result of sending or removing a coupon code. A "removed" message clears the
     * discount state. Any other success inspects the first discount code on the returned cart and
     * either keeps it, sends it again, retries once with the last code, or reports failure.
     */
    private fun observeCouponApply() {
        shoppingCartPageViewModel.getCouponState().observe(viewLifecycleOwner) {
            // The loader is hidden for every status before the branches run.
            hideLoader()
            when (it.status) {
                LoadStatus.SUCCESS -> {

                    // The discount held before this result. The removal branch uses it to tell the
                    // view model which discount was dropped.
                    val discount = CartModel.getDiscount()
                    val discountAmount = getSDKUtility()?.calculateDiscountAmount(it.data as CartModel)!!

                    if (!it.message.equals("removed")) {
                        // Only the first discount code of the returned cart is checked.
                        val cartDiscount = (it.data!! as CartModel).discountCodes[0]
                        if (cartDiscount.applicable) {
                            // An applicable code with a positive amount is shown as applied and
                            // clears the local discount. An applicable code with amount 0 is sent
                            // again through applyCouponCode. In both cases the view model is told
                            // the current discount is active.
                            if (discountAmount > 0.0f) {
                                cartCouponController.onCouponSuccess()
                                AppConfig.couponCode = cartDiscount.code
                                refreshCartView()
                                updateCouponView()
                                getSDKUtility()?.setLocalDiscount(null)
                            } else {
                                AppConfig.couponCode = cartDiscount.code
                                shoppingCartPageViewModel.applyCouponCode(cartDiscount.code)
                            }
                            shoppingCartPageViewModel.updateDiscount(CartModel.getDiscount(), true)


                        } else if (!couponApplied) {
                            couponApplied = true
                            if (!TextUtils.isEmpty(couponSuffix)) {
                                if (appliedCouponCode.equals(lastCouponCode + couponSuffix, true)) {
                                    applyCoupon(lastCouponCode)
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
                        CartModel.setDiscount(null)
                        AppConfig.couponCode = ""

                        getSDKUtility()?.setLocalDiscount(null)

                        refreshCartView()
                        discount?.let { discount ->
                            shoppingCartPageViewModel.updateDiscount(
                                discount,
                                false
                            )
                        }
                        couponApplied = false
                    }

                    if (AppConfigManager.getInstance(mActivity).isTrackingEnabled) {
                        trackScreenView()
                    }

                }

                // Both an error and any other status count as coupon failures and are reported
                // through handleCartError.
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

    /** Shows the store cart's total once a coupon is applied or taken off (the discount is in that total). */
    private fun updateCouponView() {
        CartModel.getInstance()?.total?.let { showCartTotal(it.toFloat()) }
        mCartItemListAdapter.notifyDataSetChanged()
    }

    /**
     * Marks the coupon as failed and reports an invalid code with status 200 and the cart id,
     * which must be set. setLoading(true) then hides the loader.
     */
    fun showCouponFailure() {
        cartCouponController.onCouponFailure()
        shoppingCartPageViewModel.reportCouponError(
            mActivity.getString(R.string.invalid_coupon_code),
            localCart?.cartID!!,
            "",
            "",
            200,
            mActivity.getString(R.string.msg_apply_coupon_failure)
        )
        setLoading(true)
    }

    /**
     * Handles the coupon removal request. Success redraws the totals and tells the view model the
     * current discount is active. Failure hides the loader and clears AppConfig.couponCode. The
     * loading status does nothing.
     */
    private fun observeCouponRemove() {
        shoppingCartPageViewModel.getCouponRemoveState().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> {
                }

                LoadStatus.SUCCESS -> {
                    cartCouponController.onCouponSuccess()

                    shoppingCartPageViewModel.updateDiscount(CartModel.getDiscount(), true)
                    refreshCartView()
                    updateCouponView()
                }

                LoadStatus.ERROR -> {
                    cartCouponController.onCouponFailure()

                    setLoading(true)
                    AppConfig.couponCode = ""

                }

                else -> {
                    hideLoader()

                }
            }

        }
    }

    private var isMainActivityContainer = false
    /**
     * Maps checkout validation results to the user. Unsynced, out-of-stock and zero-quantity lines
     * each show the validation popup and report the message with status 0. A checkout error only
     * reports an Exception's message and shows nothing.
     */
    private fun observeCartStatus() {
        shoppingCartPageViewModel.cartStatusLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> {
                    showLoader()
                }
                LoadStatus.SUCCESS -> {
                    hideLoader()
                    refreshCartView()
                }
                LoadStatus.ERROR -> {
                    hideLoader()
                    when (it.data?.checkoutError) {
                        CheckoutError.UN_SYNCED_ITEM_AVAILABLE -> {
                            showValidationFailedPopup(it.message!!, view)
                            shoppingCartPageViewModel.reportError(
                                mActivity.getString(R.string.user_errors),
                                localCart?.cartID!!,
                                "",
                                "",
                                0,
                                it.message
                            )
                        }
                        CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE -> {
                            showValidationFailedPopup(it.message!!, view)
                            shoppingCartPageViewModel.reportError(
                                mActivity.getString(R.string.user_errors),
                                localCart?.cartID!!,
                                "",
                                "",
                                0,
                                it.message
                            )
                        }
                        CheckoutError.CHECKOUT_ERROR -> {
                            val exception = it.data?.data
                            if (exception is Exception) {
                                exception.message?.let { message ->
                                    shoppingCartPageViewModel.reportError(
                                        mActivity.getString(R.string.exceptions),
                                        localCart?.cartID!!,
                                        "",
                                        "",
                                        0,
                                        message
                                    )
                                }
                            }
                        }
                        CheckoutError.ZERO_QUANTITY_PRESENT -> {
                            showValidationFailedPopup(it.message!!, view)
                            shoppingCartPageViewModel.reportError(
                                mActivity.getString(R.string.user_errors),
                                localCart?.cartID!!,
                                "",
                                "",
                                0,
                                it.message
                            )
                        }
                        else -> {}
                    }
                }
                else ->
                    hideLoader()
            }
        }
    }

    /**
     * Any non-null bundle emission starts the checkout decision with the current Utility.
     */
    private fun observeCartBundle() {
        shoppingCartPageViewModel.cartBundleLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                navigateToCheckout(utility!!)
            }
        }
    }

    /**
     * Redraws totals and integrations after a cart change. The scroll state is saved first and the
     * local cart total is shown. A pending cartChanged then runs the "cart_update" observers once
     * before the flag is reset. Any exception stops the remaining steps but keeps those already
     * done.
     */
    private fun refreshCartView() {
        try {
            saveRecyclerState()
            localCart?.cartTotal?.let { showCartTotal(it.toFloat()) }
            if (cartChanged) {
                onResponse("cart_update", null)
                cartChanged = false
            }

            if (arguments != null && requireArguments().containsKey("product_id")) {
                displayMessage(mActivity.getString(R.string.added_to_your_bag))
            } else if (arguments != null && requireArguments().containsKey("product_id")) {
                displayMessage(mActivity.getString(R.string.no_quantity))
            }
            // Footer integrations render only when the list has entries; an empty or null list
            // leaves the footer container as it was.
            if (footerIntegrations != null) {
                if (footerIntegrations!!.size > 0) {
                    cartFooterBinding.footerContainer.visibility = View.VISIBLE
                    renderFooterIntegrations(cartFooterBinding)
                }
            }
            // The top integrations layout is hidden for a null or empty list and rebuilt
            // otherwise.
            if (cartIntegrations != null) {
                if (cartIntegrations!!.size > 0) {
                    fragmentCartBinding.cartIntegrationsLayout.visibility = View.VISIBLE
                    renderTopIntegrations(cartFooterBinding)
                } else {
                    fragmentCartBinding.cartIntegrationsLayout.visibility = View.GONE
                }
            } else {
                fragmentCartBinding.cartIntegrationsLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets a one-column grid. The bottom bar is brought in front of the list so it draws on top,
     * and the checkout button's taps reach onClick.
     */
    private fun setupRecyclerView() {
        fragmentCartBinding.cartRecyclerView.layoutManager = PAGridLayoutManager(mActivity, 1)
        fragmentCartBinding.bottomBar.bringToFront()
        fragmentCartBinding.checkoutButton.setOnClickListener(this)
    }

    /**
     * Reads the page type, position and container flag from the arguments. It runs after
     * initViewModelState, so a "typeOfCart" argument replaces the "primary" default set there.
     */
    private fun readArguments() {
        arguments?.apply {
            if (containsKey("typeOfCart")) {
                pageType = getString("typeOfCart")
            }
            Logger.log("oCreate", "onFragmentVisible...." + pageType + "..." + couponApplied)
            if (containsKey("page_position")) {
                pagePosition = getInt("page_position")
            }
            if (containsKey("is_MainActivityContainer")) {
                isMainActivityContainer = getBoolean("is_MainActivityContainer", false)
            }
        }
    }

    /**
     * Reads three "show" flags from the price display config. Each flag becomes true when its
     * object has "show" missing or null, since JSONObject.isNull returns true for both. A missing
     * config object leaves the flag's current value. A non-boolean "show" throws, is printed, and
     * stops the flags after it from being read.
     */
    private fun readPriceConfig() {
        try {
            AppConfig.appDetails?.imageConfigModel?.let {
                imageConfig = it
            }
            val productConfig = AppConfig.priceDisplayConfig
            productConfig?.let {
                val percentageConfigJsonObject = it.percentageConfigJsonObject
                if (percentageConfigJsonObject != null) {
                    isBottomVisible = if (percentageConfigJsonObject.isNull("show")) {
                        true
                    } else {
                        percentageConfigJsonObject.getBoolean("show")
                    }
                }
                val originalPriceConfigJsonObject = it.originalPriceConfigJsonObject
                if (originalPriceConfigJsonObject != null) {
                    isCartEditable = if (originalPriceConfigJsonObject.isNull("show")) {
                        true
                    } else {
                        originalPriceConfigJsonObject.getBoolean("show")
                    }
                }
                val priceConfigJsonObject = it.priceConfigJsonObject
                if (priceConfigJsonObject != null) {
                    shouldRefresh = if (priceConfigJsonObject.isNull("show")) {
                        true
                    } else {
                        priceConfigJsonObject.getBoolean("show")
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun sendAnalyticsEvent() {
        cartUtils.trackScreenView(
            mActivity.getString(R.string.tag_analytics_cart),
            activity
        )
    }


    /**
     * Picks the load path. Offline shows the error state with a try again button, whose tap calls
     * loadCart again. A logged-in user with cart sync on pulls the store cart, and every other
     * case syncs the local lines.
     */
    private fun loadCart() {
        if (networkUtils.isConnected()) {
            if (utility!!.IsUserLoggedIn()) {
                if (AppConfig.AppFlags.cartSyncEnabled) {
                    loadCartFromShopify()
                } else {
                    syncCartItems()
                }
            } else {
                syncCartItems()
            }
        } else {
            if (isAdded) {
                showErrorState(
                    mActivity.getString(R.string.internet_unavailble),
                    mActivity.getString(R.string.try_again)
                )
            }
        }
    }

    /**
     * Pushes the local lines to the store. With no cart id yet and sync on, or with pending lines,
     * updateCart handles them. Otherwise addItems is used when there is no id, and addItemsToCart
     * when there is one. A null cartID sends nothing.
     */
    private fun syncCartItems() {
        // The device cart's lines, grouped by whether the store cart has them yet
        CartUtils.refreshCart(localCart)
        // No items at all and no cart id yet: nothing to sync
        val onlyCart = localCart?.notSyncedCartItems?.size!! <= 0 && localCart?.syncedCartItems?.size!! <= 0 && localCart?.cartID?.length!! <= 0
        if (onlyCart) {
            if (isAdded) {
                showErrorState(
                    mActivity.getString(R.string.shopping_cart_is_empty),
                    mActivity.getString(R.string.continue_shopping)
                )
            }
        } else {
            // Unsynced lines come before synced ones in the list sent.
            localCart?.let {
                it.cartID?.let { cartId ->
                    val cartItems = arrayListOf<ShoppingCartItem>()
                    it.notSyncedCartItems?.values?.forEach {
                        cartItems.addAll(it)
                    }
                    it.syncedCartItems?.values?.forEach {
                        cartItems.addAll(it)
                    }
                    if (cartId.isEmpty()) {
                        if (AppConfig.AppFlags.cartSyncEnabled) {
                            shoppingCartPageViewModel.updateCart(cartItems)
                        } else {
                            if (shoppingCartPageViewModel.hasPendingItems(cartItems)) {
                                shoppingCartPageViewModel.updateCart(cartItems)
                            } else {
                                shoppingCartPageViewModel.addItems(cartItems)
                            }
                        }
                    } else {
                        if (shoppingCartPageViewModel.hasPendingItems(cartItems)) {
                            shoppingCartPageViewModel.updateCart(cartItems)
                        } else {
                            shoppingCartPageViewModel.addItemsToCart(
                                cartItems,
                                localCart?.cartID
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the error container, shows the loader and syncs the store cart. Success and failure
     * both hide the loader and re-read the items, so the list shows whatever the local cart then
     * holds.
     */
    private fun loadCartFromShopify() {
        fragmentCartBinding.errorContainer.visibility = View.GONE
        showLoader()
        CartSyncHelper.syncCart(mActivity.applicationContext, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                hideLoader()
                refreshCart()
            }

            override fun onTaskFailed(response: Any) {
                hideLoader()
                refreshCart()
            }
        })
    }

    private lateinit var mCartItemListAdapter: CartItemListAdapter

    private var integrationValues: HashMap<String, String>? = null
    private var checkoutIntegrations: ArrayList<IntegrationsModel>? = null
    private var isProcessing: Boolean = false
    /**
     * Integration ids from the config's "restricted_action_ids". Only these integrations write
     * into checkedStates and can keep the checkout button hidden.
     */
    private var integrationIds: ArrayList<String> = ArrayList()
    /**
     * The order of these calls matters. The bindings are inflated before parseCartConfig writes
     * into them. initViewModelState fetches sdkUtility before setupAdapter uses it, and
     * readPriceConfig sets the flags the adapter receives. setupViewModel must run before the
     * adapter's callbacks can reach the view model.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AnalyticsLogger.log("")
        // The host activity must implement FragmentCommunication. Otherwise the cast throws, and a
        // null activity throws as well.
        cartActivity = (activity as FragmentCommunication?)!!
        fragmentCartBinding = DataBindingUtil.inflate(
            inflater, R.layout.shopping_cart_page_36,
            container, false
        )
        cartFooterBinding =
            CartFooterBinding.inflate(LayoutInflater.from(requireContext()), container, false)
        cartTotalsAdapter =
            CartTotalsAdapter.inflate(LayoutInflater.from(requireContext()), container, false)
        parseCartConfig()
        loadCartConfig()
        initViewModelState()
        setupRecyclerView()
        readArguments()
        readPriceConfig()
        setupViewModel()
        setupAdapter()
        bindCheckoutButton()
        sendAnalyticsEvent()
        return fragmentCartBinding.root
    }

    /**
     * The cart's config (coupon and gift-card flags, form fields, rows) is read without a request; the
     * first time it isn't there yet it is fetched, then read and the lines' adapter made again with it.
     */
    private fun loadCartConfig() {
        // A cached config returns at once. Otherwise the loader runs on an io thread and its
        // result is handled on the main thread. A destroyed view skips the work, and a failure is
        // only logged.
        if (GetConfigHandler(mActivity, mActivity.getString(R.string.cart), JSONObject()).getConfig() != null) return
        ConfigLoader(mActivity.applicationContext, false).load().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (view == null) return@subscribe
                parseCartConfig()
                setupAdapter()
            }, { Logger.log("CardRelatedData", it.message ?: "") })
    }

    /**
     * Reads the cart config into fields. object3 holds the settings JSON (coupon and gift card
     * flags, restricted ids, reviews), object2 the form integrations, object1 the footer
     * integrations and object4 the top integrations. Nothing is read while the fragment is
     * detached.
     */
    private fun parseCartConfig() {
        Logger.log(
            "CardRelatedData",
            "CardRelatedData "
        )
        val configModel = GetConfigHandler(
            mActivity, mActivity.getString(R.string.cart),
            JSONObject()
        ).getConfig()
        if (isAdded) {
            var jsonObject: JSONObject? = null
            if (configModel?.`object3` != null) {
                try {
                    jsonObject = configModel.`object3` as JSONObject
                    Logger.log("CardRelatedData", "CardRelatedData $jsonObject")
                    try {
                        if (jsonObject.has(mActivity.getString(R.string.has_discount_coupon))) discountCouponPresent =
                            jsonObject.getBoolean(mActivity.getString(R.string.has_discount_coupon))
                        if (jsonObject.has(mActivity.getString(R.string.has_gift_card))) giftCardPresent =
                            jsonObject.getBoolean(mActivity.getString(R.string.has_gift_card))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The ids arrive as a string holding a JSON array and are parsed again, so a
                    // string such as ["a","b"] gives ids a and b. An empty array keeps the
                    // previous list.
                    if (jsonObject.has("restricted_action_ids")) {
                        val array = jsonObject.getString("restricted_action_ids")
                        val jsonArray = JSONArray(array)
                        if (jsonArray.length() > 0) {
                            integrationIds = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                integrationIds.add(jsonArray.getString(i))
                            }
                        }
                    }
                    if (!jsonObject.isNull("reviews")) {
                        reviewsJson = jsonObject.getJSONObject("reviews")
                        if (reviewsJson != null) {
                            val reviewsArray = ArrayList<JSONObject>()
                            reviewsArray.add(reviewsJson!!)
                            metaFieldsList = AnalyticsTracker.getMetafieldIdentifiers(reviewsArray)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (configModel?.`object2` != null) {
                integrations = configModel.`object2` as ArrayList<IntegrationsModel>
                if (integrations != null && integrations!!.size > 0) {
                    // The title is read only when form integrations exist.
                    if (jsonObject!!.has(mActivity.getString(R.string.title))) {
                        try {
                            cartTitle = jsonObject.getString(
                                mActivity.getString(
                                    R.string.title
                                )
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (configModel?.`object1` != null) {
                footerIntegrations = configModel.`object1` as ArrayList<IntegrationsModel>?
            }
            // A missing object4 clears any earlier top integrations and hides their layout, so a
            // reload without them leaves none on screen.
            if (configModel?.`object4` != null) {
                cartIntegrations = configModel.`object4` as ArrayList<IntegrationsModel>
                if (cartIntegrations != null && cartIntegrations!!.size > 0) {
                    fragmentCartBinding.cartIntegrationsLayout.visibility =
                        View.VISIBLE
                } else {
                    fragmentCartBinding.cartIntegrationsLayout.visibility =
                        View.GONE
                }
            } else if (cartIntegrations != null) {
                cartIntegrations!!.clear()
                fragmentCartBinding.cartIntegrationsLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the list and asks the view model to read the items again. The lines reach the screen
     * through the getCartItems observer.
     */
    fun refreshCart() {
        fragmentCartBinding.cartRecyclerView.visibility =
            View.VISIBLE
        shoppingCartPageViewModel.refreshCartItems()
    }

    /**
     * Builds a new adapter over the live cartItems list and the shared maps, so later changes to
     * them show after a notify. It runs at view creation and again after a fetched config, and
     * restores the saved scroll position each time. An exception before the attach keeps whichever
     * adapter was there before.
     */
    private fun setupAdapter() {
        try {
            if (!::layoutId.isInitialized) layoutId = cartUtils.getFeatureByName(
                requireActivity().getString(
                    R.string.config_shop_cart
                )
            )
                .getString("layout_id")
            mCartItemListAdapter = CartItemListAdapter(
                cartItems,
                bottomMessage,
                bottomColor,
                this,
                cartParams,
                isCartEditable,
                isBottomVisible,
                discountCouponPresent,
                requireContext(),
                sdkUtility!!,
                cartIntegrations,
                footerIntegrations,
                integrations,
                cartTitle,
                cartFooterBinding,
                cartTotalsAdapter,
                layoutId
            )
            fragmentCartBinding.cartRecyclerView.adapter = mCartItemListAdapter
            fragmentCartBinding.cartRecyclerView.visibility =
                View.VISIBLE
            restoreRecyclerState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing until a state has been saved.
     */
    private fun restoreRecyclerState() {
        if (recyclerState != null) {
            val state = recyclerState!!.getParcelable<Parcelable>("recycler_state")
            val layoutManager = fragmentCartBinding.cartRecyclerView.layoutManager
            layoutManager?.onRestoreInstanceState(state)
        }
    }

    /**
     * A new Bundle replaces the previous one on each call.
     */
    private fun saveRecyclerState() {
        recyclerState = Bundle()
        val layoutManager = fragmentCartBinding.cartRecyclerView.layoutManager
        val state = layoutManager?.onSaveInstanceState()!!
        recyclerState?.putParcelable("recycler_state", state)
    }

    fun trackScreenView() {
            sendScreenViewEvent()
    }
    /**
     * Sends a cart screen event with the feature name, the screens action and the platform macro.
     * Failures are printed and dropped.
     */
    private fun sendScreenViewEvent() {
        try {
            val jsonObject = JSONObject()
            val cart = mActivity.getString(R.string.tag_analytics_cart)
            jsonObject.put(
                mActivity.getString(R.string.tag_analytics_feature_name),
                cart
            )
            jsonObject.put(
                mActivity.getString(R.string.tag_analytics_action),
                mActivity.getString(R.string.tag_analytics_screens)
            )
            val metaData = java.util.HashMap<String, String>()
            metaData[mActivity.getString(R.string.tag_analytics_macro_platform)] =
                mActivity.getString(R.string.tag_analytics_macro_value_platform)
            cartUtils.sendAnalyticsEvent(HashMap<String, Any>(metaData), jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Becoming visible loads the cart. MainMenuTypeThree's pending cart refresh flag is cleared
     * whenever it is set while isCartLoaded is false.
     */
    fun onFragmentVisibilityChanged(visible: Boolean) {
        Logger.log("OnResume", "onFragmentVisible..." + pageType + "....." + visible)
        if (visible) {
            loadCart()
            if (!isCartLoaded && MainMenuTypeThree.pendingCartRefresh) {
                MainMenuTypeThree.pendingCartRefresh = false
            }
        }
    }

    /**
     * Builds the local delivery block. The date field opens a picker seeded with the shown date,
     * and the time field opens the slot list with the current slot preselected. Example: slots
     * "9-11" and "11-13" with "11-13" chosen give checked index 1. No chosen slot gives -1, so
     * nothing is preselected.
     */
    private fun createDeliveryView(
        integrationsModel: IntegrationsModel,
        cartTotalsAdapter: CartTotalsAdapter
    ): View {
        val cartLocalDeliveryBinding =
            CartLocalDeliveryBinding.inflate(LayoutInflater.from(requireContext()))
        val cartLocalDeliveryModel = integrationsModel.getDetailsObject() as CartLocalDeliveryModel
        cartLocalDeliveryBinding.setModel(cartLocalDeliveryModel)
        val selectedDisplayDate =
            cartLocalDeliveryModel.selected_display_date
        cartLocalDeliveryBinding.editText.setOnClickListener {
            showDatePicker(
                selectedDisplayDate,
                cartLocalDeliveryBinding,
                cartLocalDeliveryModel,
                cartTotalsAdapter,
                integrationsModel
            )
        }
        val timeListArrayList = cartLocalDeliveryModel.timeListArrayList
        // The time takes a tap once the chosen date's slots are there
        cartLocalDeliveryBinding.secondEditText.isEnabled = !timeListArrayList.isNullOrEmpty()
        cartLocalDeliveryBinding.secondEditText.setOnClickListener {
            // Preselect the currently chosen time slot, if any
            var checkedItem = -1
            if (!TextUtils.isEmpty(cartLocalDeliveryModel.selected_time)) {
                for (i in timeListArrayList!!.indices) {
                    if (cartLocalDeliveryModel.selected_time == timeListArrayList[i]) {
                        checkedItem = i
                        break
                    }
                }
            }
            showTimePicker(
                timeListArrayList,
                checkedItem,
                cartLocalDeliveryBinding,
                cartLocalDeliveryModel,
                integrationsModel
            )
        }
        return cartLocalDeliveryBinding.root
    }

    /**
     * Shows a single-choice list of the delivery slots. Picking a different slot writes it to the
     * field and the model and sets the integration value and order attribute to "<date> between
     * <slot>". It also clears any field error. Picking the same slot only closes the dialog.
     */
    private fun showTimePicker(
        timeListArrayList: ArrayList<String?>?,
        checkedItem: Int,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        integrationsModel: IntegrationsModel
    ) {
        val builder: AlertDialog.Builder
        builder = AlertDialog.Builder(
            mActivity, android.R.style.Theme_Material_Light_Dialog_Alert
        )
        val stringArray = timeListArrayList!!.toTypedArray<CharSequence?>()
        builder.setSingleChoiceItems(
            stringArray, checkedItem
        ) { dialog, itemPosition ->
            val selectedValue = timeListArrayList[itemPosition]
            val expected_time = selectedValue!!.replace(
                "",
                ""
            )
            if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_time) || expected_time != cartLocalDeliveryModel.selected_time) {
                cartLocalDeliveryBinding.secondEditText.setText(
                    expected_time
                )
                cartLocalDeliveryModel.selected_time = expected_time
                integrationsModel.value = """${cartLocalDeliveryModel.selected_date} between $expected_time"""
                orderAttributes!![integrationsModel.id] =
                    cartLocalDeliveryModel.selected_date + " between " + expected_time
                if (!TextUtils.isEmpty(
                        cartLocalDeliveryBinding.secondInputLayout.error
                    )
                ) {
                    cartLocalDeliveryBinding.secondInputLayout.isErrorEnabled = false
                    cartLocalDeliveryBinding.secondInputLayout.error = null
                    cartLocalDeliveryBinding.secondEditText.setTextColor(
                        ContextCompat.getColor(mActivity, R.color.black)
                    )
                }
            }
            dialog.dismiss()
        }
        builder.create().show()
    }

    /**
     * Syncs the store cart with PassiveTaskCallback; used when no pending line needs saving.
     */
    private fun fetchCartItems() {
        CartSyncHelper.syncCart(mActivity.applicationContext, PassiveTaskCallback())
    }

    /**
     * Syncs the store cart with QuietTaskCallback, after the settled pending line has been saved.
     */
    private fun fetchCartConfig() {
        CartSyncHelper.syncCart(
            mActivity.applicationContext,
            QuietTaskCallback()
        )
    }
    /**
     * Opens the delivery date picker. A shown date in the form year/month/day seeds it, with the
     * 1-based month turned into Calendar's 0-based one, so a middle part of 7 becomes month 6. A
     * malformed string, or one without three parts, leaves today.
     */
    private fun showDatePicker(finalStr: String?, cartLocalDeliveryBinding:CartLocalDeliveryBinding,cartLocalDeliveryModel: CartLocalDeliveryModel, cartTotalsAdapter: CartTotalsAdapter,integrationsModel: IntegrationsModel) {
        val calendar = Calendar.getInstance()
        var minYear = calendar[Calendar.YEAR]
        var minMonth = calendar[Calendar.MONTH]
        var minDay = calendar[Calendar.DAY_OF_MONTH]
        if (!TextUtils.isEmpty(finalStr)) {
            try {
                val dateStr = finalStr!!.split("/".toRegex()).toTypedArray()
                if (dateStr.size == 3) {
                    minYear = dateStr[0].toInt()
                    minMonth = dateStr[1].toInt() - 1
                    minDay = dateStr[2].toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val datePickerDialog = DatePickerDialog(mActivity, { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            val cal = GregorianCalendar(Locale("en"))
            cal.set(view!!.year, view.month, view.dayOfMonth)
            val monthNameStr = SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.time).toString()
            // The field shows year/month/day with a 1-based month, and this text is what the next
            // pick compares against.
            var dateColor = "$year/${monthOfYear + 1}/${dayOfMonth}"
            if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_display_date) || cartLocalDeliveryModel.selected_display_date !=
                dateColor
            ) {
                // selected_date becomes the English weekday, month name, day and year, ending with
                // a space. This is the text the slot picker puts before "between".
                var finalDateStr = SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.time)
                finalDateStr += " $monthNameStr $dayOfMonth $year "
                cartLocalDeliveryBinding.editText.setText(dateColor)
                cartLocalDeliveryModel.selected_date = finalDateStr
                cartLocalDeliveryModel.selected_display_date = dateColor
                // The load state is observed before updateIntegration, so the view model's answer
                // rebuilds the form integrations on success. The old slot is then dropped: the
                // time field is disabled, the slot, value and order attribute are cleared, and the
                // slot list is emptied.
                observeCartLoad(cartTotalsAdapter,cartLocalDeliveryBinding)
                shoppingCartPageViewModel.updateIntegration(integrationsModel)
                cartLocalDeliveryBinding.secondEditText.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, 0, 0
                )
                cartLocalDeliveryBinding.secondEditText.isEnabled = false
                cartLocalDeliveryModel.selected_time = ""
                if (orderAttributes.containsKey(integrationsModel.id)) {
                    orderAttributes.remove(integrationsModel.id)
                }
                integrationsModel.value = ""
                if (cartLocalDeliveryModel.timeListArrayList != null && cartLocalDeliveryModel.timeListArrayList!!.size > 0) {
                    cartLocalDeliveryModel.timeListArrayList!!.clear()
                }
            }
        }, minYear, minMonth, minDay)
        val dp = datePickerDialog.datePicker
        // The minimum is one second before now, so today stays selectable and earlier days are
        // blocked.
        dp.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    /**
     * A successful wishlist reply with an ID other than -1 shows the removed message, and -1 shows
     * the adding message. A failed reply shows nothing, and any exception is printed.
     */
    private fun handleWishlistResult(msg: Message) {
        try {
            val bn = msg.data
            val res_status = bn.getBoolean("REQUEST_STATUS")
            if (res_status) {
                val item_id = bn.getInt("ID")
                if (item_id != -1) {
                    showMessage(resources.getString(R.string.remove_from_wishlist))
                } else {
                    showMessage(resources.getString(R.string.adding_to_wishlist))
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Read anew on every access rather than kept.
     */
    private val cartLoadState get() = CartLoadState.getInstanceCheckNetworkStatus(mActivity)

    /**
     * Earlier observers are removed first, so after several date picks only the latest delivery
     * binding gets the progress updates. Success rebuilds the form integrations. An error rebuilds
     * them anyway when the load state flag is set, and otherwise shows a non-empty message.
     */
    private fun observeCartLoad(footerAdapter:CartTotalsAdapter,localDeliveryBinding: CartLocalDeliveryBinding) {
        shoppingCartPageViewModel.loadState().removeObservers(viewLifecycleOwner)
        shoppingCartPageViewModel.loadState().observe(viewLifecycleOwner) { data ->
            when(data.status){
                LoadStatus.SUCCESS -> {
                    localDeliveryBinding.progressBar.visibility = View.GONE
                    onOptionSelected(footerAdapter)
                }
                LoadStatus.LOADING -> {
                    localDeliveryBinding.progressBar.visibility = View.VISIBLE
                }
                LoadStatus.ERROR -> {
                    localDeliveryBinding.progressBar.visibility = View.GONE
                    if (cartLoadState.isFlag) {
                        onOptionSelected(footerAdapter)
                    } else if (data.message!!.isNotEmpty()) {
                        showMessage(data.message!!)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Both paths hide the cart content and footer. With restricted integrations tracked, the
     * checkout button shows only when every entry is true: a:true with b:false hides it, and
     * a:true with b:true shows it. With none tracked, the button is left as it is.
     */
    private fun updateCheckoutButton() {
        if (checkedStates != null && checkedStates!!.size > 0) {
            var createflag = true
            for ((_, value) in checkedStates!!) {
                if (!value) {
                    createflag = false
                    break
                }
            }
            hideCartLoading()


            fragmentCartBinding.checkoutButton.run {
                visibility = if (createflag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            hideCartLoading()
        }
    }

    /**
     * Opens the attributes dialog for the native version 1 checkout. It carries order attributes
     * and integrations only when they have entries, and the hooks only when the address behaviour
     * is set. It also carries the payment amount, a not-from-buy-now flag, and the account setting
     * under the logged-in key.
     */
    private fun openAttributesDialog(source: String) {
        val attributesDialogFragment = AttributesDialogFragment()
        val attributesDialogFragmentBundle = Bundle()
        if (orderAttributes.size != 0) {
            attributesDialogFragmentBundle.putSerializable("order_attributes", orderAttributes)
        }
        attributesDialogFragmentBundle.putString(
            "source_screen",
            mActivity.getString(R.string.tag_analytics_cart)
        )
        if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
            attributesDialogFragmentBundle.putSerializable("hooks", actionCalls)
        }
        if (integrations != null && integrations!!.size > 0) {
            attributesDialogFragmentBundle.putSerializable(
                mActivity.getString(R.string.integrations),
                integrations
            )
        }
        attributesDialogFragmentBundle.putBoolean(
            mActivity.getString(R.string.tag_is_from_buy_now),
            false
        )
        attributesDialogFragmentBundle.putFloat("payment_amount", paymentAmount)
        attributesDialogFragmentBundle.putString(
            mActivity.getString(R.string.is_user_loged_in),
            source
        )
        attributesDialogFragment.arguments = attributesDialogFragmentBundle
        attributesDialogFragment.show(
            mActivity.supportFragmentManager,
            attributesDialogFragment.tag
        )
    }

    /**
     * Hides the cart content and the footer; showCartLoading shows both again.
     */
    private fun hideCartLoading(){
        fragmentCartBinding.cartContent.visibility = View.GONE
        fragmentCartBinding.footer.root.visibility = View.GONE
    }

    /** The cart's loader while a request of the cart runs. */
    private fun showLoader() {
        fragmentCartBinding.loaderLayout.visibility = View.VISIBLE
    }

    private fun hideLoader() {
        fragmentCartBinding.loaderLayout.visibility = View.GONE
    }

    /**
     * Shows the content and the footer, with the footer drawn on a transparent background.
     */
    private fun showCartLoading(){
        fragmentCartBinding.cartContent.visibility = View.VISIBLE
        fragmentCartBinding.footer.root.visibility = View.VISIBLE
        fragmentCartBinding.footer.root.setBackgroundColor(Color.TRANSPARENT)
    }


    /**
     * The HTML label uses legacy mode on Android N and later and the plain call below that, and
     * its links are made tappable. The box is checked from a non-empty value before the listener
     * is attached, so restoring the state doesn't run the handler.
     */
    private fun renderIntegrationCheckbox(uiCheckboxBinding: UiCheckboxBinding, integrationsModel: IntegrationsModel) {
        uiCheckboxBinding.label.run {
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(integrationsModel.label, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(integrationsModel.label)
            }
            movementMethod = LinkMovementMethod.getInstance()
        }
        uiCheckboxBinding.checkBox.run {
            if (!TextUtils.isEmpty(integrationsModel.value)) {
                isChecked = true
            }
            this.setOnCheckedChangeListener { buttonView, isChecked -> onIntegrationCheckedChanged(integrationsModel,buttonView,isChecked) }
        }
        // A label tap flips the box, which runs the checked listener above.
        uiCheckboxBinding.label.setOnClickListener { onIntegrationCheckedChanged(uiCheckboxBinding) }
    }

    /**
     * Keeps the integration value and order attribute in step with the box. Checked with default
     * values stores those values in both. Checked without them removes the attribute and sets the
     * value to "DO_NOT_TRACK". Unchecked clears both.
     */
    private fun onIntegrationCheckedChanged(
        integrationsModel: IntegrationsModel,
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        if (isChecked) {
            if (!TextUtils.isEmpty(integrationsModel.default_values)) {
                integrationsModel.value = integrationsModel.default_values
                orderAttributes[integrationsModel.id] = integrationsModel.default_values
            } else {
                if (orderAttributes.containsKey(integrationsModel.id)) {
                    orderAttributes.remove(integrationsModel.id)
                }
                integrationsModel.value = "DO_NOT_TRACK"
            }
        } else {
            if (orderAttributes.containsKey(integrationsModel.id)) {
                orderAttributes.remove(integrationsModel.id)
            }
            integrationsModel.value = ""
        }
    }

    // Tapping the label toggles the checkbox
    private fun onIntegrationCheckedChanged(
        uiCheckboxBinding: UiCheckboxBinding
    ) {
        uiCheckboxBinding.checkBox.run {
            isChecked = !isChecked
        }
    }


    /**
     * The text field shows the label as its hint and the saved value as its text. Every edit is
     * copied to the integration value; orderAttributes is not changed here.
     */
    private fun bindTextIntegration(uiMaterialMidTextBinding: UiMaterialMidTextBinding, model: IntegrationsModel) {
        uiMaterialMidTextBinding.editText.hint = model.label
        uiMaterialMidTextBinding.editText.setText(model.value)
        uiMaterialMidTextBinding.editText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
                model.value = "${s}"
            }
        })

        //fix for edittext in scrollview
        uiMaterialMidTextBinding.editText.setOnTouchListener(object :View.OnTouchListener{
            // While the field has focus, the parent is told not to take the touch, so the text can
            // scroll inside the scroll view. A scroll action hands the touch back and is consumed.
            // Returning false lets the field handle the touch itself.
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                if (uiMaterialMidTextBinding.editText.hasFocus()) {
                    view!!.parent.requestDisallowInterceptTouchEvent(true)
                    when (motionEvent.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            view.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Builds a text integration as an HTML label, with margins from the top_margin_10 dimension.
     * detailsObject must hold an Int here. A positive value makes TextExpander shorten the label
     * with a view more link; 0 or less leaves the full text.
     */
    private fun createIntegrationView(integrationsModel: IntegrationsModel): View {
        val tv = TextView(mActivity)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val margin =
            resources.getDimension(R.dimen.top_margin_10).toInt()
        lp.setMargins(margin, margin, margin, margin)
        tv.layoutParams = lp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.text = Html.fromHtml(integrationsModel.label, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv.text = Html.fromHtml(integrationsModel.label)
        }
        val count = integrationsModel.detailsObject as Int
        if (count > 0) {
            val textExpander = TextExpander(requireContext())
            val keyToBeAdded = mActivity.getString(R.string.view_more)
            textExpander.setExpandableText(
                tv,
                count,
                keyToBeAdded,
                integrationsModel.label,
                count
            )
        }
        return tv
    }

    /**
     * Hides the five view groups and shows the error container with the given message and button
     * text. onActionButtonClick compares that same button text. The continue shopping text clears
     * the shown and local lines and shows an empty cart image; any other text shows the arrow
     * image and retries.
     */
    fun showErrorState(message: String, actionButton: String) {
        if (isAdded) {
            try {
                fragmentCartBinding.errorGroup.visibility = View.GONE
                fragmentCartBinding.emptyGroup.visibility = View.GONE
                fragmentCartBinding.loadingGroup.visibility = View.GONE
                fragmentCartBinding.contentGroup.visibility = View.GONE
                fragmentCartBinding.retryGroup.visibility = View.GONE
                fragmentCartBinding.errorContainer.visibility = View.VISIBLE
                fragmentCartBinding.errorLayout.errorButton.text = actionButton
                fragmentCartBinding.errorLayout.errorMessage.text = message
                if (actionButton == mActivity.getString(R.string.continue_shopping)) {
                    cartItems.clear()
                    localCart?.items?.clear()
                    mCartItemListAdapter.notifyDataSetChanged()
                    if ("bag".contains("cart", true)) {
                        fragmentCartBinding.errorLayout.errorImage.setImageResource(R.drawable.new_error_empty_cart_1)
                    } else {
                        fragmentCartBinding.errorLayout.errorImage.setImageResource(R.drawable.new_error_empty_cart)
                    }
                } else {
                    fragmentCartBinding.errorLayout.errorImage.setImageResource(R.drawable.new_error_arrow)
                }
                fragmentCartBinding.errorLayout.errorButton.setOnClickListener { onActionButtonClick(actionButton, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatches on the button text. Continue shopping leaves the cart: inside
     * MainActivityContainer the activity finishes. Otherwise the home feature opens, with the page
     * type for secondary carts and "change_tab_to_home" for primary ones. Any other text reloads
     * the cart.
     */
    private fun onActionButtonClick(tag : String, v: View) {
        performHapticFeedbackOnView(v)
        try {
            if (tag == mActivity.getString(R.string.continue_shopping)) {
                AnalyticsLogger.logEvent("CarPg-shopNowButton-setOnClickListener")
                if (pageType == "secondary") {
                    if (!isMainActivityContainer) {
                        cartActivity?.openFeatureById(mActivity.getString(R.string.config_shop_home), pageType)
                    } else {
                        mActivity.finish()
                    }
                } else {
                    if (!isMainActivityContainer) {
                        cartActivity?.openFeatureById(
                            mActivity.getString(R.string.config_shop_home),
                            "change_tab_to_home"
                        )
                    } else {
                        mActivity.finish()
                    }
                }
            }else{
              loadCart()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The reviews config of the cart's config (its settings), which the footer's product rows take. */
    private fun getCartJson(): JSONObject? =
        (GetConfigHandler(mActivity, mActivity.getString(R.string.cart), JSONObject()).getConfig()?.`object3` as JSONObject?)
            ?.optJSONObject("reviews")

    /**
     * Returns the live list, not a copy.
     */
    private fun getLineItemsList(): List<ShoppingCartItem> = cartItems

    /** The view model, whose cart read under way (needsRefresh) may change the lines. */
    private fun getAdapterRefresher(): ShoppingCartPageViewModel = shoppingCartPageViewModel

    /** The local cart still has to be synced. */
    private fun isAutoRetryEnabled(): Boolean = AppConfig.AppFlags.cartSyncPending

    /**
     * Fills the footer product rows. Earlier observers of both streams are removed so repeated
     * renders don't stack. Each pair holds a product list and its integration: a non-empty list
     * fills the row's stored view with a new ProductListAdapter, and an empty one removes that
     * view. An error removes every row, and an empty result renders the footer again.
     */
    private fun observeCartItems(footerBinding: CartFooterBinding) {
        shoppingCartPageViewModel.cartItemsData().removeObservers(viewLifecycleOwner)
        shoppingCartPageViewModel.productsData().removeObservers(viewLifecycleOwner)
        shoppingCartPageViewModel.cartItemsData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.SUCCESS -> {
                    try {
                        it.data!!.forEach { integration ->
                            if (integration.first != null && integration.first?.size!! > 0) {
                                val horizontalView = integration.second.detailsObject as View?
                                if (horizontalView != null) {
                                    horizontalView.findViewById<RelativeLayout>(R.id.cart_horizontal_scroll_products_relativeLayout).visibility =
                                        View.VISIBLE
                                    horizontalView.findViewById<RelativeLayout>(R.id.cart_horizontal_scroll_products_progressbar_relativelayout).visibility =
                                        View.GONE
                                    val recyclerView: RecyclerView =
                                        horizontalView.findViewById(R.id.cart_horizontal_scroll_products_recyclerView)
                                    val productsList: ArrayList<ProductModel> = ArrayList()
                                    productsList.clear()
                                    productsList.addAll(integration.first!!)
                                    val adapter = ProductListAdapter(
                                        mActivity.applicationContext,
                                        productsList,
                                        integration.second.type,
                                        mActivity.getString(R.string.tag_analytics_cart),
                                        getCartJson(),
                                        false
                                    )
                                    recyclerView.adapter = adapter
                                    // The view model is asked to update the products only while
                                    // there are lines, a refresh is due, or a sync is pending.
                                    if (getLineItemsList().isNotEmpty() || getAdapterRefresher().needsRefresh() || isAutoRetryEnabled()) {
                                        shoppingCartPageViewModel.updateProducts(
                                            productsList,
                                            getLineItemsList()
                                        )
                                    }
                                    // Every row with products adds its own observer to the same
                                    // stream, so each emission updates every such row's adapter
                                    // with the same list.
                                    shoppingCartPageViewModel.productsData().observe(
                                        viewLifecycleOwner
                                    ) { newItems ->
                                        adapter.updateList(newItems)
                                    }
                                }
                            } else {
                                val integrationView = integration.second.detailsObject as View?
                                if (integrationView != null) {
                                    footerBinding.footerContainer.removeView(integrationView)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                LoadStatus.ERROR -> {
                    it.data!!.forEach { integration ->
                        val integrationView = integration.second.detailsObject as View?
                        if (integrationView != null) {
                            footerBinding.footerContainer.removeView(integrationView)
                        }
                    }

                }
                LoadStatus.EMPTY -> {
                   renderFooterIntegrations(footerBinding)

                }
                else -> {
                }
            }
        }
    }

    /**
     * Empties the footer, above-total and above-lines containers and sets couponApplied. That
     * keeps renderTopIntegrations from building them again until onPause resets the flag.
     */
    private fun clearCartViews(footerBinding: CartFooterBinding) {
        footerBinding.integrationsContainer.removeAllViews()
        fragmentCartBinding.aboveTotalContainer.removeAllViews()
        fragmentCartBinding.aboveLineItemsContainer.removeAllViews()
        couponApplied = true
    }

    /**
     * function returns saved web content which is saved in shared preferences
     */
    private fun getCachedWebContent(integrationModel: IntegrationsModel): String? {
        // The key joins "cart_webviews", the integration id and the version, so id "42" with
        // version "3" reads "cart_webviews423". An empty id returns "" without a lookup, and so
        // does a missing entry.
        var version = ""
        if (!TextUtils.isEmpty(integrationModel.version)) {
            version = integrationModel.version
        }

        var savedWebContent: String? = ""
        if (!TextUtils.isEmpty(integrationModel.integration_id)) {
            savedWebContent = preferences.getString(
                "cart_webviews" + integrationModel.integration_id + version,
                ""
            )
        }
        return savedWebContent
    }

    /**
     * function to setup webview
     */
    private fun setupWebView(binding: WebviewIntegrationBinding, integrationModel: IntegrationsModel) {
        // Clearing isVisited lets onResponse run this web view's observer scripts again.
        integrationModel.isVisited = false
        binding.loadingLayout.visibility = View.GONE
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.domStorageEnabled = true
        UiHelper.setWebContentsDebugging(requireContext())
        // The bridge gets the same maps, messages and line list the fragment holds, and web pages
        // reach it as "AndroidBridge".
        binding.webView.addJavascriptInterface(
            JavascriptBridge(
                requireContext(),
                cartAttributes,
                bottomMessage,
                bottomColor,
                mActivity,
                cartItems,
                this,orderAttributes
            ), "AndroidBridge"
        )

        val savedWebContent = getCachedWebContent(integrationModel)
        if (TextUtils.isEmpty(savedWebContent)) {
            binding.webView.loadUrl(integrationModel.value)
        } else if (TextUtils.isEmpty(savedWebContent)) {
            binding.webView.loadUrl(integrationModel.value)
        } else {
            // Cached HTML is loaded with the integration URL as its base, so its relative links
            // resolve against that URL.
            binding.webView.loadDataWithBaseURL(
                integrationModel.value,
                savedWebContent ?: "",
                "text/html; charset=UTF-8",
                null,
                null
            )
        }
        // This replaces the plain WebViewClient set above.
        attachWebViewClient(binding, integrationModel)
        binding.webView.webChromeClient = WebChromeClient()
    }

    /**
     * Installs the client that reports load failures, opens other origins outside the app, and
     * schedules the "onload" observers after each finished page.
     */
    private fun attachWebViewClient(
        b: WebviewIntegrationBinding,
        integrationModel: IntegrationsModel
    ) {
        b.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                handleWebViewError(
                    error!!.errorCode,
                    request!!.url!!.toString(),
                    error.description as String
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                // Every HTTP error response is reported with its URL, status code and reason
                // phrase.
                super.onReceivedHttpError(view, request, errorResponse)
                shoppingCartPageViewModel.reportError(
                    mActivity.getString(R.string.webview_error),
                    request!!.url.toString(),
                    errorResponse!!.statusCode.toString(),
                    errorResponse.reasonPhrase
                )
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The default handling cancels the load.
                super.onReceivedSslError(view, handler, error)
            }

            // Example: pages finishing at 0 ms and 600 ms run the "onload" observers once, at 1600
            // ms, because each finish removes the previous post.
            override fun onPageFinished(view: WebView, url: String) {
                b.webView.visibility = View.VISIBLE
                if(onLoadRunnable == null){
                    onLoadRunnable = OnLoadRunnable()
                }
                if(loadHandler == null){
                    loadHandler = Handler(Looper.getMainLooper())
                }
                loadHandler!!.removeCallbacks(onLoadRunnable!!)
               loadHandler?.postDelayed(onLoadRunnable!!, 1000)
                updateIntegrationProgress(true, integrationModel)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A page of another origin opens in the browser, away from the cart's bridge
                val url = request?.url ?: return false
                val base = Uri.parse(integrationModel.value)
                if (url.scheme == base.scheme && url.host == base.host && url.port == base.port) return false
                // runCatching absorbs the failure when no app can open the link; the WebView still
                // doesn't load it.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, url)) }
                return true
            }

            // Only used where the request variant isn't called, below API 24, and there every URL
            // loads inside the WebView.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                return false
            }
        }
    }

    /**
     * Only host lookup and connection failures are reported, and only while the device is offline.
     */
    private fun handleWebViewError(errorCode: Int, failingUrl: String, description: String) {
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
            if (!networkUtils.isConnected()) {
                shoppingCartPageViewModel.reportError(
                    mActivity.getString(R.string.webview_error),
                    failingUrl,
                    errorCode.toString(),
                    description
                )
            }
        }
    }

    /**
     * Places a view by its position value, compared ignoring case: "above_total_view",
     * "above_line_items", or the footer integrations container for anything else. The view is
     * tagged with its integration, and a null view adds nothing.
     */
    private fun addIntegrationView(
        integration: IntegrationsModel,
        detailsObject: View?,
        footerBinding: CartFooterBinding
    ) {
        if (detailsObject != null) {
            if (integration.position.equals("above_total_view", true)) {
                detailsObject.tag = integration
                fragmentCartBinding.aboveTotalContainer.visibility = View.VISIBLE
                fragmentCartBinding.aboveTotalContainer.addView(detailsObject)
            } else if (integration.position.equals("above_line_items", true)) {
                detailsObject.tag = integration
                fragmentCartBinding.aboveLineItemsContainer.visibility = View.VISIBLE
                fragmentCartBinding.aboveLineItemsContainer.addView(detailsObject)
            } else {
                detailsObject.tag = integration
                footerBinding.integrationsContainer.visibility = View.VISIBLE
                footerBinding.integrationsContainer.addView(detailsObject)
            }
        }
    }

    /**
     * WebView calls must run on the UI thread, so the script is posted there whatever thread calls
     * this.
     */
    private fun runObserverScript(integration: IntegrationsModel, observerModel: ObserverModel,taskCallback: TaskCallback?) {
        mActivity.runOnUiThread {
            evaluateHookScript(integration, observerModel,taskCallback)
        }
    }

    /**
     * Runs one observer script in the integration's web view. A script containing "jsonData" gets
     * the payload in its place and loses "javascript:", so "javascript:onCart(jsonData)" becomes
     * "onCart({...})"; its result goes to handleHookResponse. A script with "all_data" instead
     * marks the integration visited and only updates progress. A script with neither does nothing.
     */
    private fun evaluateHookScript(integration: IntegrationsModel, observerModel: ObserverModel,taskCallback: TaskCallback?) {
        val webView = if (integration.detailsObject is View) {
            (integration.detailsObject as View).findViewById<WebView>(R.id.webview_1_webview)
        } else {
            null
        }
        val json = buildIntegrationPayload(integration).toString()

        if (!TextUtils.isEmpty(json)) {
            val evaluationScript: String = observerModel.action
            if (evaluationScript.contains("jsonData")) {
                // The content and footer are shown before the hook script runs.
                showCartLoading()
                val finalScript =
                    evaluationScript.replace("jsonData", json, false)
                        .replace("javascript:", "", false)
                webView!!.evaluateJavascript(finalScript) {
                    handleHookResponse(
                        integration,
                        taskCallback,
                        observerModel,
                        it
                    )
                }
            } else if (evaluationScript.contains("all_data")) {
                integration.isVisited = true
                val finalScript =
                    evaluationScript.replace("all_data", json, false)
                        .replace("javascript:", "", false)
                webView!!.evaluateJavascript(finalScript) { result ->
                    handleAllDataResponse(
                        integration,
                        result
                    )
                }
            }
        }
    }

    private fun handleHookResponse(
        integration: IntegrationsModel,
        taskCallback: TaskCallback?,
        observerModel: ObserverModel,
        result: String?
    ) {
        try {
           // Any exception from handling the result is printed, so the callback may then not be
           // called.
           handleCheckoutResponse(integration, taskCallback,result,observerModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleAllDataResponse(
        integration: IntegrationsModel,
        result: String?
    ) {
        // The result text is ignored; only the progress state changes.
        updateIntegrationProgress(true,integration)
    }
    private var isCheckoutPending: Boolean = false

    private var additionalIntegrations: ArrayList<IntegrationsModel>? = null
    /**
     * The same launcher as loginRequest.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> get() = loginRequest

    /**
     * The result is JSON text from evaluateJavascript. An object whose "type" is "wait_for_bridge"
     * shows the spinner and loader and goes to the listener, and any other object goes to the view
     * model. Empty, "null" or unparsable text, such as a plain JS string, gives the listener null.
     * A non-null listener is therefore called once in each case.
     */
    private fun handleCheckoutResponse(integration: IntegrationsModel, listener: TaskCallback?, json: String?, value: ObserverModel) {
        resetCheckoutViews()

        updateIntegrationProgress(true, integration)

        var updated =  false

        if (!TextUtils.isEmpty(json) && json != "null") {
            try {
                val JSONObject = JSONObject(json)

                if (JSONObject.isNull("type") || JSONObject.getString("type") != "wait_for_bridge") {
                    Logger.log("CarPg-", (integration.value + value.on))
                    shoppingCartPageViewModel.handleResponse(JSONObject)
                } else {
                    fragmentCartBinding.checkoutProgress!!.setVisibility(View.VISIBLE)
                    fragmentCartBinding.loaderLayout!!.setVisibility(View.VISIBLE)
                    fragmentCartBinding.loaderLayout!!.setBackgroundColor(Color.TRANSPARENT)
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
        if (!updated) {
            listener?.onTaskCompleted(null)
        }
    }

    /**
     * Restricted integrations record the outcome in checkedStates. Success shows the progress view
     * and re-evaluates the checkout button; failure hides the progress view. Example: with
     * restricted ids a and b, a failure of a stores a:false, and the next evaluation keeps the
     * button hidden until a succeeds.
     */
    private fun updateIntegrationProgress(isSuccess: Boolean, integration: IntegrationsModel) {
        if (integrationIds.size > 0 && !TextUtils.isEmpty(integration.integration_id)) {
            if (integrationIds.contains(integration.integration_id)) {
                fragmentCartBinding.integrationProgress!!.setVisibility(View.VISIBLE)
                checkedStates?.put(integration.integration_id, isSuccess)
            }
        }
        if (isSuccess) {
            fragmentCartBinding.integrationProgress!!.setVisibility(View.VISIBLE)
            updateCheckoutButton()
        } else {
            fragmentCartBinding.integrationProgress!!.setVisibility(View.GONE)
        }
    }

    /**
     * Wraps the customer details, with screen "cart", the event, the element id and the cart
     * details, under "json_data". When the details are null, JSONObject.put with a null value
     * stores nothing and the payload is {}.
     */
    private fun buildIntegrationPayload(integration: IntegrationsModel): JSONObject {
        val out = JSONObject()
        val json_data = cartDataBuilder?.getCustomerDetails(mActivity.applicationContext, null)
        json_data?.put("screen", "cart")
        json_data?.put("event", integration.event)

        if (integration.integration_id != null && json_data != null) {
            json_data.put("element_id", integration.integration_id)
        }
        json_data?.put("cart", cartDataBuilder?.getCartDetails(mActivity.applicationContext, cartItems, integrations, orderAttributes))
        out.put("json_data", json_data)

        return out
    }

    /**
     * show validation failed alert popup
     */
    private fun showValidationFailedPopup(message :String, view: View?) {
        // The isAdded guard keeps mActivity from being used after the fragment detaches.
        if (isAdded) {
            AnalyticsLogger.logEvent("CarPg-showValidationFailedPopupOK")
            val builder1 = AlertDialog.Builder(mActivity)
            builder1.setTitle(mActivity.getString(R.string.dialog_update_cart_alert))
            builder1.setCancelable(false)
            builder1.setMessage(message)
            builder1.setPositiveButton(mActivity.getString(R.string.Ok)) {dialog, which -> dialogOk(dialog, which) }
            val alert11 = builder1.create()
            // The reject haptic is used only on Android R and later.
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

    /**
     * With web checkout set, a required account without a signed-in customer goes to
     * LoginActivity, whose result resumes checkout. Otherwise the SDK cart's checkout URL is
     * stored and placeOrder runs. Without web checkout, a non-empty account setting runs
     * navigateToCheckout and an empty one refreshes the store cart. Exceptions are printed.
     */
    private fun startCheckout() {
        try {
            val WebBackCheckout = preferences.getBoolean(getString(R.string.tag_isWebCheckout), false)

            if (WebBackCheckout) {
                val customerAccountSettings: String? = utility!!.customerAccountSettings

                if (customerAccountSettings != null &&
                    customerAccountSettings.equals(mActivity.getString(R.string.required), ignoreCase = true) &&
                    SDKUtility.getCustomer() == null) {
                    val intent = Intent(mActivity, LoginActivity::class.java)
                    intent.putExtra("isFromPlaceOrder", true)
                    intent.putExtra("payment_amount", paymentAmount)
                    intent.putExtra(mActivity.getString(R.string.tag_analytics_macro_source_screen), mActivity.getString(R.string.tag_source_screen_place_order))

                    if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", actionCalls)
                    }
                    if (orderAttributes!!.size != 0) {
                        intent.putExtra("order_attributes", orderAttributes)
                    }
                    if (integrations != null && integrations?.size!! > 0) {
                        intent.putExtra(mActivity.getString(R.string.integrations), integrations)
                    }
                    intent.putExtra("is_guest_login", false)
                    loginLauncher.launch(intent)
                    requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

                } else {
                    showCartLoading()
                    val clientCheckout: CartModel? = sdkUtility?.cart
                    checkOutUrl = clientCheckout?.checkOutUrl ?: ""
                    placeOrder()
                }
            }
            else {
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

    /**
     * When the view model says checkout is not ready, the native checkout flag, the native login
     * flag and the account setting pick the route. When it is ready, any earlier checkout is
     * cleared and the web checkout follows.
     */
    private fun navigateToCheckout(utility: Utility) {
        try {
            if (isAdded) {
                resetCheckoutViews()

                if(!shoppingCartPageViewModel.isCheckoutReady()) {

                    var isNativeCheckout = preferences.getBoolean(mActivity.getString(R.string.tag_isNativeCheckout), false)
                    val customerAccountSettings: String = utility.customerAccountSettings

                    // With native login, optional or required accounts send request 43 when signed
                    // in and open login otherwise. Any other non-empty setting opens guest login,
                    // and an empty one does nothing.
                    if (!isNativeCheckout) {
                        if (preferences.getBoolean(mActivity.getString(R.string.tag_isNativeLogin), false)) {
                            if ((!TextUtils.isEmpty(customerAccountSettings))) {
                                if (customerAccountSettings.equals(mActivity.getString(R.string.optional), ignoreCase = true) ||
                                    customerAccountSettings.equals(mActivity.getString(R.string.required), ignoreCase = true)) {

                                    if (utility.IsUserLoggedIn()) {
                                        val bundle = Bundle()
                                        if (integrations != null && integrations?.size!! > 0) {
                                            bundle.putSerializable(mActivity.getString(R.string.integrations), integrations)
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
                            // Without native login, request 43 goes out whether or not the user is
                            // signed in; its reply reaches handleServiceMessage.
                            val bundle = Bundle()
                            if (integrations != null && integrations?.size!! > 0) {
                                bundle.putSerializable(mActivity.getString(R.string.integrations), integrations)
                            }
                            if (orderAttributes!!.size != 0) {
                                bundle.putSerializable("order_attributes", orderAttributes)
                            }
                            bundle.putSerializable("TAG", resources.getString(R.string.webview))
                            forwardToActivity(43, bundle)
                        }
                    } else { // native checkout enabled
                        // With native checkout, version_1 opens the attributes dialog. Optional or
                        // required accounts open OnePageCheckoutActivity when signed in and login
                        // otherwise. Any other setting opens guest login.
                        if ((!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equals("version_1", ignoreCase = true))) { // loading version 1
                            openAttributesDialog(customerAccountSettings)
                        } else if (customerAccountSettings.equals(mActivity.getString(R.string.optional), ignoreCase = true) ||
                            customerAccountSettings.equals(mActivity.getString(R.string.required), ignoreCase = true)) {
                            if (utility.IsUserLoggedIn()) {
                                val mCheckOutIntent = Intent(mActivity, OnePageCheckoutActivity::class.java)
                                mCheckOutIntent.putExtra("payment_amount", paymentAmount)

                                if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                    mCheckOutIntent.putExtra("hooks", actionCalls)
                                }
                                if (integrations != null && integrations?.size!! > 0) {
                                    mCheckOutIntent.putExtra(mActivity.getString(R.string.integrations), integrations)
                                }
                                if (orderAttributes != null && orderAttributes!!.size != 0) {
                                    mCheckOutIntent.putExtra("order_attributes", orderAttributes)
                                }
                                startActivity(mCheckOutIntent)
                                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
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

    /**
     * A custom login handler of the application takes over when it returns true. Otherwise
     * LoginActivity opens through loginRequest with the amount, hooks, attributes and
     * integrations. is_guest_login is true only for the optional setting.
     */
    private fun openLoginScreen(customerAccountSettings: String) {
        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
            val intent = Intent(mActivity, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra(mActivity.getString(R.string.tag_analytics_macro_source_screen), mActivity.getString(R.string.tag_source_screen_place_order))

            if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                intent.putExtra("hooks", actionCalls)
            }
            if (orderAttributes!!.size != 0) {
                intent.putExtra("order_attributes", orderAttributes)
            }
            if (integrations != null && integrations?.size!! > 0) {
                intent.putExtra(mActivity.getString(R.string.integrations), integrations)
            }
            if (customerAccountSettings.equals(mActivity.getString(R.string.optional), ignoreCase = true)) {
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
     * Started with startActivity, so its result doesn't come back to this fragment. Order
     * attributes are not passed.
     */
    private fun openGuestLogin() {
        val intent = Intent(mActivity, GuestLoginActivity::class.java)
        intent.putExtra("isFromPlaceOrder", true)
        intent.putExtra("payment_amount", paymentAmount)
        intent.putExtra("is_guest_login", true)

        if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
            intent.putExtra("hooks", actionCalls)
        }
        if (integrations != null && integrations?.size!! > 0) {
            intent.putExtra(mActivity.getString(R.string.integrations), integrations)
        }

        startActivity(intent)
        // below line is to add animation to the login page appearance
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    /**
     * A signed-in customer with a token, or an existing checkout, uses CheckoutHelper to create
     * one unless the view model is already checkout ready; a failure clears the checkout and the
     * spinners. Everyone else goes through submitCheckout when not ready. A ready cart in either
     * branch clears any old checkout and continues with proceedWithDiscount(false).
     */
    private fun placeOrder() {
        val customer: Customer? = SDKUtility.getCustomer()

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
                task.createCheckout(sdkUtility!!, mActivity, integrations, orderAttributes, SDKUtility.getCustomer().accessToken, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        proceedWithDiscount(false)
                    }

                    override fun onTaskFailed(response: Any) {
                        sdkUtility!!.clearCheckOut()
                        resetCheckoutViews()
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
     * Sends the checkout request for the stored cart id with the integrations and attributes.
     * Success hides the spinner and continues; failure hides it and shows the response text.
     */
    private fun submitCheckout() {
        val task = CheckoutRequestTask(-1, null, mActivity.applicationContext, null, "", integrations, orderAttributes,
            StoreCart.cartId(mActivity), "Y", object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                    fragmentCartBinding.checkoutProgress!!.setVisibility(View.GONE)
                    proceedWithDiscount(false)
                }

                override fun onTaskFailed(response: Any) {
                    fragmentCartBinding.checkoutProgress!!.setVisibility(View.GONE)
                    displayMessage(response.toString())
                }
            })
        task.start()
    }

    /**
     * A ready checkout is cleared first. With a stored discount code, the code is sent through
     * ApplyCodeTask and the flow ends in reloadCart. Without one, openCheckoutPage receives
     * loggedIn as its web checkout flag.
     */
    private fun proceedWithDiscount(loggedIn: Boolean) {
        if(shoppingCartPageViewModel.isCheckoutReady()) {
            sdkUtility!!.clearCheckOut()
        }

        var discountCode: String = if (CartModel.getDiscount() != null) CartModel.getDiscount().code else ""
        if (!discountCode.isEmpty()) {
            applyDiscountCode(discountCode, loggedIn)
        } else {
            openCheckoutPage(loggedIn)
        }
    }
    /**
     * Holds the same launcher as loginResultLauncher, so every container launch reports back to
     * onCheckoutResult.
     */
    private lateinit var webViewRequest: ActivityResultLauncher<Intent>
    private lateinit var loginFavRequest: ActivityResultLauncher<Intent>

    var viewMap = mutableMapOf<Int, View>()
    /**
     * Created with the fragment and shown in the child fragment manager by openCouponDialog.
     */
    internal val couponDialog = CouponDialogFragment(this)
    /**
     * appliedCouponCode is the code as sent, with the suffix appended; lastCouponCode is the code
     * as given to applyCoupon.
     */
    private var appliedCouponCode: String = ""
    private var lastCouponCode: String = ""

    /**
     * The code is sent with the apply tag. Success and failure both end in reloadCart, so a
     * rejected code doesn't stop the flow.
     */
    private fun applyDiscountCode(code: String, shouldReload: Boolean) {
        val bundle = Bundle()
        bundle.putSerializable("TAG", mActivity.getString(R.string.tag_apply))
        bundle.putString(mActivity.getString(R.string.tag_code), code)
        ApplyCodeTask(-1, null, mActivity.applicationContext, bundle, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                reloadCart(shouldReload)
            }

            override fun onTaskFailed(response: Any) {
                reloadCart(shouldReload)
            }
        }).start()
    }

    /** Shows the cart again after a code was sent, when the caller asked for it. */
    private fun reloadCart(shouldReload: Boolean) {
        if (shouldReload) {
            refreshCartView()
        }
    }

    /** Takes the cart's content, footer, loader and checkout spinner down, before the error layout shows. */
    private fun resetCartViews() {
        hideCartLoading()
        hideLoader()
        resetCheckoutViews()
    }

    /** Takes down the checkout spinner and loader that a checkout step or a waiting bridge put up. */
    private fun resetCheckoutViews() {
        fragmentCartBinding.checkoutProgress!!.setVisibility(View.GONE)
        fragmentCartBinding.loaderLayout!!.setVisibility(View.GONE)
    }

    /**
     * Opens the checkout container. When this is not a web checkout and an SDK checkout exists,
     * the payment step is tracked with its id and isCheckoutHandled is reset. The intent carries
     * feature_details, the amount, orderId "0", the "Other" payment model and a not-from-buy-now
     * flag. It is launched through webViewRequest, so the result reaches onCheckoutResult.
     */
    private fun openCheckoutPage(isWebCheckout: Boolean) {
        try {
            val model = PaymentOptionsModel()
            model.setName("Other")
            model.setId("other")
            if (!isWebCheckout) {
                if (sdkUtility!!.checkoutNew != null) {
                    AppConfig.isCheckoutHandled = false
                    cartUtils.trackCheckoutPayment(sdkUtility!!.checkoutNew.id, model)
                }
            }
            val jsonObject = JSONObject()
            jsonObject.put("feature_name", mActivity.getString(R.string.title_checkout))
            jsonObject.put("container_id", "1")
            val elementsJson = JSONObject()
            elementsJson.put("webview_url", sdkUtility?.cart?.checkOutUrl)
            // Carts with selling-plan items, and carts with no checkout of their own (the store
            // cart's checkout), always get the cart web URL, even when isWebCheckout is false.
            // Otherwise the container opens without elements_json and asks for the checkout's.
            if (isWebCheckout || sellingPlanPresent || sdkUtility?.checkoutNew == null) {
                jsonObject.put("elements_json", elementsJson)
            }
            val intent = Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", jsonObject.toString())
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra("orderId", "0")
            intent.putExtra(mActivity.getString(R.string.tag_payment_model), model as Parcelable)
            intent.putExtra(mActivity.getString(R.string.tag_is_from_buy_now), false)
            webViewRequest.launch(intent)
            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the message to showMessage unchanged, including null.
     */
    fun displayMessage(message: String?) {
        showMessage(message)
    }

    override fun onCartRefresh() {
        refreshCart()
    }

    /** true takes the loader down, false puts it up. */
    override fun setLoading(notShow: Boolean) {
        if (notShow) hideLoader() else showLoader()
    }

    /**
     * Shows the empty cart state while the fragment is attached.
     */
    override fun onCartEmpty() {
        if (isAdded) {
            showErrorState(
                mActivity.getString(R.string.shopping_cart_is_empty),
                mActivity.getString(R.string.continue_shopping))
        }
    }

    /**
     * A null item is ignored. Marking cartChanged makes the next refreshCartView run the
     * "cart_update" observers, and the item goes to the view model on its own.
     */
    override fun onItemAdded(cartItem: ShoppingCartItem?) {
        val item = cartItem ?: return
        cartChanged = true
        shoppingCartPageViewModel.addItems(arrayListOf(item))
    }

    /** Takes every code off the store's cart. */
    override fun clearCoupon(couponCode: String) {
        AppConfig.couponCode = ""
        shoppingCartPageViewModel.handleClearCouponWithList(localCart?.cartID, localCart, ArrayList())
    }

    /**
     * Only the event and properties are forwarded; priority, type and isService are not used.
     */
    override fun trackEvent(
        event: String,
        properties: LinkedHashMap<String, String>?,
        priority: Int,
        type: String,
        isService: Boolean
    ) {
        cartUtils.trackEvent(event, properties)
    }

    /**
     * The retry button replays the action named by actionButton: "remove", "update" with the given
     * quantity and flags, or "move to favorites". Any other name only closes the dialog, as does
     * the OK button.
     */
    override fun showNoInternetPopup(
        message: String, actionButton: String, shoppingCartItem: ShoppingCartItem,
        quantity: Int, fromUserAction: String, isSellingPlanAdapter: Boolean
    ) {
        try {
            performHaptic(view, 6)
            AnalyticsLogger.log("CarPg-showNoInternetPopup")
            val alertBuilder = AlertDialog.Builder(mActivity)
            alertBuilder.setTitle(mActivity.getString(R.string.dialog_update_cart_alert))
            alertBuilder.setCancelable(false)
            alertBuilder.setMessage(message)
            alertBuilder.setPositiveButton(
                mActivity.getString(R.string.btn_retry)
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
                mActivity.getString(R.string.Ok)
            ) { dialog, _ -> dialog.dismiss() }
            alertBuilder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The view's haptic feedback of the given HapticFeedbackConstants kind. */
    private fun performHaptic(view: View?, feedbackConstant: Int) {
        // A null view does nothing.
        view?.performHapticFeedback(feedbackConstant)
    }

    /**
     * A non-rejected action uses feedback constant 6 on every version. A rejected one uses 17 only
     * on API 30 and later, and gives no feedback below that.
     */
    override fun performHapticFeedbackOnView(view: View, isRejected: Boolean) {
        if (!isRejected) {
            performHaptic(view, 6)
        } else if (Build.VERSION.SDK_INT >= 30) {
            performHaptic(view, 17)
        }
    }

    /**
     * sellingPlanPresent is recomputed from the current items on every call. A single item with a
     * non-empty selling_plan_id hides the gift card section. When there is no selling plan and no
     * gift card, the visibility of that section is left unchanged.
     */
    override fun updateTotalWithItem(amount: Float, cartFooterBinding: CartFooterBinding) {
        // Example: with two lines, one of which has selling_plan_id "sp1", the gift card section
        // is hidden. With no plan ids and giftCardPresent true, the section is shown.
        sellingPlanPresent = false
        paymentAmount = amount
        cartItems.let {
            for (i in 0 until it.size) {
                it[i].quantity
                if (it[i].selling_plan_id != null) {
                    if (it[i].selling_plan_id.isNotEmpty()) {
                        sellingPlanPresent = true
                    }
                }
            }
        }
        if (sellingPlanPresent) {
            cartFooterBinding.giftCardLayout.visibility = View.GONE
            cartFooterBinding.giftCardDivider.visibility = View.GONE
        } else if (giftCardPresent) {
            cartFooterBinding.giftCardLayout.visibility = View.VISIBLE
            cartFooterBinding.giftCardDivider.visibility = View.VISIBLE
        }
        // An amount of 0 or less makes showCartTotal sum the lines instead.
        showCartTotal(amount)
        cartFooterBinding.priceLayout.visibility = View.VISIBLE
    }

    /**
     * Updates the item count and total price views; falls back to the summed item prices
     * when no positive amount is given
     */
    private fun showCartTotal(amount: Float) {
        // Example: amount 0 with lines of 20 and a deduction of 5 shows 15. The item count comes
        // from CartCounter over localCart, not from cartItems, and the empty cart layout is
        // hidden.
        var total = amount
        if (total <= 0f) {
            total = calculateTotal(cartItems)
        }
        fragmentCartBinding.summaryLayout.visibility = View.VISIBLE
        fragmentCartBinding.itemsCountText.text = String.format(
            mActivity.getString(R.string.msg_items_count),
            CartCounter.getItemCount(localCart)
        )
        fragmentCartBinding.totalText.text = String.format(
            mActivity.getString(R.string.msg_total_tems_count),
            cartUtils.formatPrice(total.toString(), "cart.total")
        )
        fragmentCartBinding.bottomBar.setBackgroundColor(
            ContextCompat.getColor(mActivity, R.color.solid_style_background_color)
        )
        fragmentCartBinding.totalLayout.visibility = View.VISIBLE
        fragmentCartBinding.checkoutLayout.visibility = View.VISIBLE
        fragmentCartBinding.dividerView.visibility = View.VISIBLE
        fragmentCartBinding.emptyCartLayout.visibility = View.GONE
    }

    /**
     * Reapplies a locally stored discount when the SDK cart exists. An applicable local code is
     * sent through applyCoupon unless the cart's discount is applicable with the same code
     * ignoring case, such as "SAVE10" and "save10". A non-applicable or missing local discount
     * clears every code, but only while AppConfig.isCouponApplied is set, and it also clears that
     * flag.
     */
    private fun applyLocalDiscount() {
        if (sdkUtility?.cart != null) {
            if (sdkUtility?.localDiscount != null) {
                if (sdkUtility?.localDiscount!!.applicable) {
                    if (CartModel.getDiscount() != null && CartModel.getDiscount().applicable) {
                        if (CartModel.getDiscount().code.equals(sdkUtility!!.localDiscount.code, true)) {
                            return
                        }
                    }
                    applyCoupon(sdkUtility!!.localDiscount.code)
                } else if (AppConfig.isCouponApplied) {
                    AppConfig.isCouponApplied = false
                    shoppingCartPageViewModel.handleClearCouponWithList(localCart?.cartID, localCart, ArrayList())
                }
            } else if (AppConfig.isCouponApplied) {
                AppConfig.isCouponApplied = false
                shoppingCartPageViewModel.handleClearCouponWithList(localCart?.cartID, localCart, ArrayList())
            }
        }
    }

    /**
     * A null item is ignored. The item becomes the pending line so the store's answer can settle
     * it, and cartChanged runs the "cart_update" observers on the next redraw.
     */
    override fun onItemRemoved(cartItem: ShoppingCartItem?) {
        val shoppingCartItem = cartItem ?: return
        cartChanged = true
        isItemPending = true
        pendingCartItem = shoppingCartItem
        shoppingCartPageViewModel.removeCartItem(localCart?.cartID, shoppingCartItem, localCart)
    }

    /**
     * The variant change goes to the view model with the local cart; cartChanged runs the update
     * observers on the next redraw.
     */
    override fun onVariantSelected(
        cartItemVariantId: String, customAttributes: LinkedHashMap<String, String>,
        quantity: Int, productType: String, fromSellingPlanAdapter: Boolean
    ) {
        cartChanged = true
        shoppingCartPageViewModel.handleVariantSelected(
            cartItemVariantId,
            customAttributes,
            quantity,
            productType,
            localCart,
            fromSellingPlanAdapter
        )
    }

    /**
     * Sends the new quantity for the line; fromUserAction is not passed on.
     * updateRequiredQuantities calls this with "FROM_CODE".
     */
    override fun onItemUpdated(
        shoppingCartItem: ShoppingCartItem, quantity: Int, fromUserAction: String,
        fromSellingPlanAdapter: Boolean
    ) {
        isItemPending = true
        pendingCartItem = shoppingCartItem
        cartChanged = true
        shoppingCartPageViewModel.handleCartItemUpdated(
            localCart?.cartID, shoppingCartItem, quantity, localCart, fromSellingPlanAdapter
        )
    }

    /**
     * Offline shows the retry popup, whose retry calls this method again. With login required and
     * no signed-in customer, LoginActivity opens through loginFavRequest, whose result is ignored.
     * The item therefore stays in the cart until the user taps again.
     */
    override fun addToFavorites(cartItem: ShoppingCartItem) {
        if (networkUtils.isConnected()) {
            if (AppConfig.ConfigFlags.loginRequired) {
                if (utility!!.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    moveItemToFavorites(cartItem)
                } else {
                    val intent = Intent(requireContext(), LoginActivity::class.java)
                    intent.putExtra("is_guest_login", false)
                    intent.putExtra("isFromPlaceOrder", true)
                    intent.putExtra(
                        mActivity.getString(R.string.tag_analytics_macro_source_screen),
                        mActivity.getString(R.string.tag_analytics_cart)
                    )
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
            showNoInternetPopup(
                mActivity.getString(R.string.internet_unavailble),
                "move to favorites",
                cartItem
            )
        }
    }

    /**
     * The line leaves the cart first, whatever happens next. Only a product not yet in the
     * wishlist (position -1) is sent with request 10, with the "add" tag, the variant when known
     * and the product. handleWishlistResult shows the reply.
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
            val favoriteId = webAppManager.getWishlistPosition(
                item.product, selectedVariantId
            )
            if (favoriteId == -1) {
                val bundle = Bundle()
                bundle.putString("TAG", mActivity.getString(R.string.add))
                if (!TextUtils.isEmpty(selectedVariantId)) {
                    bundle.putString("VARIANT", selectedVariantId)
                }
                bundle.putParcelable(
                    mActivity.getString(R.string.wish_list), item.product
                )
                forwardToActivity(10, bundle)
            }
        } catch (npe: Exception) {
            npe.printStackTrace()
        }
    }

    /**
     * Opens MainActivityContainer with the favourite feature details and the given amount. The
     * haptic runs only on Android R and later.
     */
    override fun updateTotal(amount: Float) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHapticFeedbackOnView(requireView())
            }
            AnalyticsLogger.log("CarPg-add_more_favourite_listener-OnClickListener")
            val jsonObject = JSONObject()
            jsonObject.put("feature_name", mActivity.getString(R.string.label_favorite))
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
     * The isAdded check keeps a second tap from showing the dialog twice.
     */
    override fun openCouponDialog() {
        if (!couponDialog.isAdded) {
            couponDialog.show(childFragmentManager, "CarPg-")
        }
    }

    /**
     * OK turns the coupon warning off and clears every code on the store cart; Cancel only closes
     * the dialog.
     */
    override fun showRemoveCouponWarningPopup(message: String?) {
        try {
            AnalyticsLogger.log("CarPg-showRemoveCouponWarningPopup")
            androidx.appcompat.app.AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.dialog_update_cart_alert))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    AppConfig.isCouponWarningEnabled = false
                    AppConfig.isCouponApplied = false
                    shoppingCartPageViewModel.handleClearCouponWithList(localCart?.cartID, localCart, ArrayList())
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
     * Example: suffix "-APP" and code "SAVE" sends "SAVE-APP", while "SAVE-APP" is sent unchanged
     * because it already contains the suffix. The code is sent as the cart's only discount code.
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
     * isRefresh is not used; the cart model goes to the view model together with the local cart.
     */
    override fun onJsonResponse(cartModel: CartModel?, isRefresh: Boolean) {
        shoppingCartPageViewModel.handleCartRefreshResponse(cartModel, localCart)
    }
    private var isSecondaryCartReady = false
    private var isFirstLoad = true
    /**
     * Builds a summary per line as "pId_<id>_p_<price>_q_<qty>", joined with "_", using
     * original_price when the variant price is 0 or less. The string only decides whether tracking
     * runs. trackCart gets the rounded payment amount, the total quantity and the line count: an
     * amount of 19.6 with quantities 2 and 1 gives 20, 3 and 2.
     */
    override fun trackCartSummary() {
        val size = cartItems.size
        var totalQuantity = 0
        var cartSummary = ""
        for (i in 0 until size) {
            val item = cartItems[i]
            val productId = item.product.product_id
            val variant = utility!!.getVariantByVariantId(item.variant_id, item.product.variantList)
            var price = variant.price
            if (price <= 0f) {
                price = variant.original_price
            }
            val formattedPrice = cartUtils.formatOrderPrice("" + price)
            val quantity = item.quantity
            totalQuantity += quantity
            if (i == 0) {
                cartSummary = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity
            } else {
                cartSummary = cartSummary + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity
            }
        }
        if (!TextUtils.isEmpty(cartSummary)) {
            ShopifyBuyHelper.trackCart(mActivity, paymentAmount.roundToInt(), totalQuantity, cartItems.size)
        }
    }

    /**
     * Rebuilds the form integrations. "note" becomes a text field, "text" a label, "checkbox" a
     * check box and "local_delivery" a delivery block, each tagged with its model; other types add
     * nothing. A null integrations list or any exception stops the loop, keeping the views built
     * so far.
     */
    override fun onOptionSelected(cartTotalsAdapter: CartTotalsAdapter) {
        cartTotalsAdapter.integrationsLayout.removeAllViews()
        try {
            for (i in 0 until integrations!!.size) {
                val model = integrations!![i]
                var view: View? = null
                when (model.type) {
                    "note" -> {
                        val noteBinding = UiMaterialMidTextBinding.inflate(LayoutInflater.from(requireContext()))
                        view = noteBinding.root
                        bindTextIntegration(noteBinding, model)
                    }

                    "text" -> view = createIntegrationView(model)
                    "checkbox" -> {
                        val checkboxBinding = UiCheckboxBinding.inflate(LayoutInflater.from(requireContext()))
                        view = checkboxBinding.root
                        renderIntegrationCheckbox(checkboxBinding, model)
                    }

                    "local_delivery" -> view = createDeliveryView(model, cartTotalsAdapter)
                }
                if (view != null) {
                    view.tag = model
                    cartTotalsAdapter.integrationsLayout.addView(view)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Renders the footer integrations for the current lines. Product ids are joined with commas,
     * so lines with ids 11 and 12 give "11,12"; with no lines the layout is only emptied. The view
     * model fetch starts before the views exist, and observeCartItems later finds each row through
     * its detailsObject.
     */
    fun renderFooterIntegrations(footerViewBinding: CartFooterBinding) {
        footerViewBinding.integrationsLayout.removeAllViews()
        var productId = ""
        if (cartItems.isNotEmpty()) {
            for (i in cartItems.indices) {
                if (!TextUtils.isEmpty(productId))
                    productId += ","
                productId += cartItems[i].product.product_id
            }
        }
        if (!TextUtils.isEmpty(productId))
            try {
                shoppingCartPageViewModel.fetchFooterIntegrations(footerIntegrations, productId)
                for (i in 0 until footerIntegrations!!.size) {
                    val model = footerIntegrations!![i]
                    var view: View? = null
                    // Hooks run their request and add no view. Web views are set up, joined to the
                    // observers when they have scripts, and start as not yet successful.
                    when (model.type) {
                        "Upsell", "Related", "CrossSell", "nosto", "BoughtTogether" -> {
                            val b = FooterItemBinding.inflate(LayoutInflater.from(requireContext()))
                            view = b.root
                            b.setModel(model)
                            b.loadingView.visibility = View.VISIBLE

                            b.recyclerView.setHasFixedSize(true)
                            // Nosto rows always keep their view. Other product rows keep it only
                            // when Limespot is on with a key and an unexpired token. Without a
                            // valid token, one token request starts (unless one is already
                            // running) and the loop stops, so later footer integrations are not
                            // rendered this time.
                            if ("nosto" == model.type) {
                                model.detailsObject = view
                            } else {
                                if (AppConfig.limespot.enabled) {
                                    var requestToProduct = true
                                    val curTime = System.currentTimeMillis()
                                    val expire = preferences.getLong("LIMESPOTEXPIRE_DATE", 0)

                                    if (!TextUtils.isEmpty(AppConfig.limespot.limespotKey) && curTime < expire) {
                                        model.detailsObject = view
                                        requestToProduct = false
                                    }
                                    // Stops rendering further footer integrations until a new token is fetched
                                    if (requestToProduct && !AppConfig.limespot.syncInProgress) {
                                        AppConfig.limespot.syncInProgress = true
                                        shoppingCartPageViewModel.requestLimespotToken()
                                        break
                                    }
                                }

                            }
                        }

                        "hooks" -> runIntegration(model)
                        "webview" -> {
                            val webviewBinding = WebviewIntegrationBinding.inflate(LayoutInflater.from(requireContext()))
                            view = webviewBinding.root
                            setupWebView(webviewBinding, model)
                            val list = model.observerModelArrayList
                            model.detailsObject = view
                            if (list != null && list.size > 0) {
                                if (!observers!!.contains(model))
                                    observers!!.add(model)
                            }
                            updateIntegrationProgress(isSuccess = false, model)
                        }
                    }

                    if (view != null) {
                        view.tag = model
                        footerViewBinding.integrationsLayout.addView(view)
                    }
                }
                observeCartItems(footerViewBinding)
            } catch (e: Exception) {
                e.message
            }
    }

    /**
     * Builds the top web view integrations once per visit: it runs only while couponApplied is
     * false, and clearCartViews sets that flag. Only "webview" models produce a view; other types
     * reach addIntegrationView as null and add nothing.
     */
    fun renderTopIntegrations(footerViewBinding: CartFooterBinding) {
        try {
            if (!couponApplied && cartIntegrations != null && cartIntegrations!!.size > 0) {
                clearCartViews(footerViewBinding)
                for (i in cartIntegrations!!.indices) {
                    val model = cartIntegrations!![i]
                    val isWebview = ("webview" == model.type)
                    var webviewView: View? = null
                    if (isWebview) {
                        val webviewBinding =
                            WebviewIntegrationBinding.inflate(
                                LayoutInflater.from(requireContext())
                            )
                        webviewView = webviewBinding.root
                        setupWebView(webviewBinding, model)
                        val list = model.observerModelArrayList
                        model.detailsObject = webviewView
                        if (list != null && list.size > 0) {
                            if (!observers!!.contains(model))
                                observers!!.add(model)
                        }
                        updateIntegrationProgress(isSuccess = false, model)
                    }
                    addIntegrationView(model, webviewView, footerViewBinding)
                }
            }
        } catch (ioe: Exception) {
            ioe.printStackTrace()
        }
    }

    /**
     * Runs observer scripts for an event. Since && binds tighter than ||, a script runs when its
     * "on" matches ignoring case and the integration isn't visited, or when cartChanged is set. In
     * both cases it runs only for web views. Example: "cart_update" with cartChanged true runs
     * every web view script, whatever its "on".
     */
    override fun onResponse(action: String, f: TaskCallback?) {
        try {
            if (observers!!.size > 0) {

                for (k in observers!!.indices) {
                    val model = observers!![k]
                    val observerModelArrayList = model.observerModelArrayList
                    for (obs_index in observerModelArrayList.indices) {
                        val observerModel = observerModelArrayList[obs_index]
                        if ((action.equals(observerModel.on, ignoreCase = true) && !model.isVisited || cartChanged)
                            && "webview" == model.type
                        ) {
                            runObserverScript(model, observerModel, f)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles requests by type. "line_item" posts the message for its line to the UI thread.
     * "cart" with position "top" shows or hides the top text with an optional color, and "bottom"
     * stores the message and color. A bad color string throws and is printed, leaving the rest
     * undone.
     */
    override fun sendRequest(
        type: String,
        jsonObject: JSONObject,
        message: String
    ) {
        try {

            if (type == "line_item") {
                val line_item_id =
                    jsonObject.getString("line_item_id")
                if (!TextUtils.isEmpty(line_item_id)) {
                    mActivity
                        .runOnUiThread { applyLineItemMessage(line_item_id, message, jsonObject) }
                }
            } else if (type == "cart") {
                val position = jsonObject.getString("position")
                if (position == "top") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorCode = jsonObject.getString("color")
                            if (!TextUtils.isEmpty(colorCode)) {
                                val color = Color.parseColor(colorCode)
                                fragmentCartBinding.topMessageText.setTextColor(color)
                            }
                        }
                        fragmentCartBinding.topMessageLayout.visibility = View.VISIBLE
                        fragmentCartBinding.topMessageText.setText(message)
                    } else {
                        fragmentCartBinding.topMessageLayout.visibility = View.GONE
                    }
                } else if (position == "bottom") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorCode = jsonObject.getString("color")
                            if (!TextUtils.isEmpty(colorCode)) {
                                bottomColor = colorCode
                            }
                        }
                        // Only stored here; adapters and bridges built later receive it.
                        bottomMessage = message

                    } else {
                        bottomMessage = ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores {"message", "color"} under the first matching line's variant_id and redraws the list.
     * Lines that share a variant therefore share the message; with no match nothing changes.
     */
    private fun applyLineItemMessage(
        line_item_id: String,
        message: String,
        jsonObject: JSONObject
    ) {
        if (cartItems.size > 0) {
            for (i in cartItems.indices) {
                val lineItem = cartItems[i]
                if (lineItem.line_item_unique_id == line_item_id) {
                    val jsonObject1 = JSONObject()
                    jsonObject1.put("message", message)
                    if (!jsonObject.isNull("color")) {
                        val colorCode = jsonObject.getString("color")
                        if (!TextUtils.isEmpty(colorCode)) {
                            jsonObject1.put("color", colorCode)
                        }
                    }
                    if (cartParams != null)
                        cartParams!![lineItem.variant_id] = jsonObject1.toString()
                    mCartItemListAdapter.notifyDataSetChanged()
                    return
                }
            }
        }
    }

    /**
     * Shows the URL in a cancelable dialog web view with its own bridge, which also receives the
     * dialog.
     */
    override fun showError(url: String) {
        val dialog1 = Dialog(mActivity)
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.webview_integrations)
        dialog1.setCancelable(true)
        val webView = dialog1.findViewById<WebView>(R.id.webview_1_webview)
        val progressBar = dialog1.findViewById<DotProgressBar>(R.id.webview_1_progressBar)
        progressBar.visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        UiHelper.setWebContentsDebugging(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(
            JavascriptBridge(
                requireContext(),
                cartAttributes,
                bottomMessage,
                bottomColor,
                mActivity,
                cartItems,
                this,
                orderAttributes,dialog1
            ), "AndroidBridge"
        )
        dialog1.show()
    }

    /**
     * Opens MainActivityContainer with the given JSON as its feature details.
     */
    override fun onJsonResponse(
        innerJsonObject: JSONObject
    ) {
        val intent = Intent(mActivity, MainActivityContainer::class.java)
        intent.putExtra("feature_details", innerJsonObject.toString())
        startActivity(intent)
    }

    /**
     * Saves the scroll position and resets couponApplied, so the next redraw builds the top
     * integrations again.
     */
    override fun onPause() {
        super.onPause()
        AnalyticsLogger.log("CarPg-onPause")
        saveRecyclerState()
        couponApplied = false
    }

    /**
     * Runs only while the fragment is visible. It logs the cart view once the view model exists
     * and clears the feature id that selected the cart tab. A secondary cart loads only when it is
     * ready and its buyer country matches the selected currency's country.
     */
    override fun onResume() {
        super.onResume()
        if (isVisible) {
            val bundle = Bundle()
            bundle.putString(
                mActivity.getString(R.string.tag_analytics_cart_id),
                localCart?.cartID
            )
            if (this::shoppingCartPageViewModel.isInitialized) {
                shoppingCartPageViewModel.logCartViewed(bundle)
            }
            AnalyticsLogger.log("CarPg-onResume")
            if (MainMenuTypeThree.tabSelectedFromIntent &&
                MainMenuTypeThree.featureIdFromIntent.equals(
                    requireActivity().resources.getString(R.string.config_shop_cart),
                    ignoreCase = true
                )
            ) {
                MainMenuTypeThree.featureIdFromIntent = ""
            }
            Logger.log(
                "onResume",
                "onFragmentVisible...1." + pageType + "..." + couponApplied
            )
            if (pageType!!.contains("secondary")) {
                if (!isSecondaryCartReady)
                    return
                // The secondary cart is shown only when its buyer country matches the selected currency
                var isFound = false
                val buyerIdentityCountryCode = localCart?.buyerIdentityCountryCode
                if (buyerIdentityCountryCode != null) {
                    val selectedCountryCode = AppConfig.appDetails?.selectedCurrency?.countryCode
                    if (buyerIdentityCountryCode.equals(selectedCountryCode ?: "", ignoreCase = true)) {
                        isFound = true
                    }
                }
                if (!isFound)
                    return
            }
            onFragmentVisibilityChanged(true)
        }
    }

    /**
     * Joins every cartAttributes value with "<br/>", so entries "A" and "B" give "A<br/>B", in
     * HashMap order. Any non-empty result shows the popup and returns false.
     */
    private fun showValidationErrors(): Boolean {
        var isValidated = true
        if (cartAttributes.size > 0) {
            var error_msg = ""
            for (s in cartAttributes.keys) {
                if (!TextUtils.isEmpty(error_msg))
                    error_msg += "<br/>"
                error_msg += cartAttributes[s]
            }
            if (!TextUtils.isEmpty(error_msg)) {
                isValidated = false
                showValidationFailedPopup(error_msg, view)
            }
        }
        return isValidated
    }


    private var isRequestInProgress = false
    private var extraAttributes = HashMap<String, String>()
    /**
     * Resets the coupon input, takes the SDK cart's checkout URL and opens the web checkout.
     */
    private fun onCheckoutUrlResult(result: ActivityResult) {
        couponDialog.resetCouponInput()
        checkOutUrl = sdkUtility!!.cart.checkOutUrl
        openCheckoutPage(true)
    }

    private fun registerWebViewRequest(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onCheckoutResult(result) }
    }

    /**
     * A result without data is ignored. A real order id, meaning neither empty nor the "0" that
     * openCheckoutPage sends, opens OnePageCheckoutActivity as a web view checkout with the
     * returned or default payment model. A "url" extra opens it with attributes and the default
     * model. Otherwise, unless refresh is disabled, the checkout is requested again or the cart
     * data is reloaded.
     */
    private fun onCheckoutResult(result: ActivityResult) {
        if (result.data != null) {
            orderPlaced = true
            val data = result.data
            var orderId: String? = ""
            if (data!!.hasExtra("orderId")) {
                orderId = data.getStringExtra("orderId")
            }

            if (!TextUtils.isEmpty(orderId) && orderId != "0") {
                val bundle = Bundle()
                if (data.hasExtra(mActivity.getString(R.string.tag_payment_model))) {
                    val dataExtra = data.extras
                    val paymentOptionsModel =
                        dataExtra?.getParcelable<PaymentOptionsModel>(mActivity.getString(R.string.tag_payment_model))
                    bundle.putParcelable(mActivity.getString(R.string.tag_payment_model), paymentOptionsModel!!)
                } else {
                    val paymentOptionsModel = PaymentOptionsModel()
                    paymentOptionsModel.name = "Other"
                    paymentOptionsModel.id = "other"
                    bundle.putParcelable(mActivity.getString(R.string.tag_payment_model), paymentOptionsModel)
                }
                bundle.putBoolean(mActivity.getString(R.string.tag_is_from_buy_now), false)
                bundle.putString("orderId", orderId)

                val context: Context =
                    mActivity.applicationContext
                val checkoutIntent = Intent(
                    context,
                    OnePageCheckoutActivity::class.java
                )
                checkoutIntent.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        checkoutIntent.putExtra(
                            mActivity.getString(R.string.integrations),
                            integrations as Serializable?
                        )
                    }
                }

                checkoutIntent.putExtra(mActivity.getString(R.string.type), "checkout_type_webview")
                checkoutIntent.putExtra("EXTRA", bundle)
                startActivity(checkoutIntent)
                requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            } else if (data.hasExtra("url")) {
                val checkoutIntent = Intent(
                    mActivity, OnePageCheckoutActivity::class.java
                )
                checkoutIntent.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        checkoutIntent.putExtra(
                            mActivity.getString(R.string.integrations),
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
                bundle.putParcelable(mActivity.getString(R.string.tag_payment_model), model)
                bundle.putBoolean(mActivity.getString(R.string.tag_is_from_buy_now), false)
                checkoutIntent.putExtra(mActivity.getString(R.string.type), "checkout_type_webview")
                checkoutIntent.putExtra("EXTRA", bundle)
                startActivity(checkoutIntent)
            } else {
                if (!shoppingCartPageViewModel.isCartRefreshDisabled()) {
                    // Returning from the previous menu with an SDK checkout sends a new checkout
                    // request for that checkout id. Any other return reloads through ApiTask with
                    // DiscountTaskCallback.
                    if (data.getBooleanExtra("isFromPreviousMenu", false) && sdkUtility!!.getCheckoutNew() != null) {
                        CheckoutRequestTask(
                            -1,
                            null,
                            mActivity as Context,
                            SDKUtility.getCustomer()?.accessToken,
                            "",
                            integrations,
                            orderAttributes,
                            sdkUtility!!.getCheckoutNew().id,
                            "Y",
                            IdleTaskCallback()
                        ).start()
                    } else {
                        ApiTask(
                            -1,
                            null,
                            mActivity.applicationContext,
                            null,
                            false,
                            "",
                            DiscountTaskCallback(this@ShoppingCartFragment)
                        ).start()
                    }
                }
            }
        }
    }

    /**
     * Only the place order button's id is handled; any other view does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_place_order -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    performHaptic(view, HapticFeedbackConstants.CONFIRM)
                // Taps within 1000 ms of the last accepted tap are ignored, measured on
                // elapsedRealtime so wall-clock changes don't affect it. Only accepted taps move
                // lastClicked, so taps at 0, 400, 800 and 1200 ms run the order flow at 0 and
                // 1200 only. The haptic above still fires on ignored taps.
                if (SystemClock.elapsedRealtime() - lastClicked < 1000) {
                    return;
                }
                lastClicked = SystemClock.elapsedRealtime();
                if (networkUtils.isConnected()) {
                    var isValid = true
                    // With the bottom flag off, the tap ends here.
                    if (isBottomVisible) {
                        // Lines that can't be bought show a fixed popup. Otherwise the form
                        // integrations are validated, and a failure scrolls the list and the
                        // scroll view toward the end.
                        if (!shoppingCartPageViewModel.hasUnavailableProducts()) {
                            if (integrations != null && integrations!!.size > 0) {
                                isValid = mCartItemListAdapter.isIntegrationInputValid()
                                if (!isValid) {
                                    fragmentCartBinding.cartRecyclerView.smoothScrollToPosition(cartItems.size + 1)
                                    fragmentCartBinding.nestedScrollView.scrollTo(0, fragmentCartBinding.nestedScrollView.bottom)
                                }
                            }
                            if (isValid) {
                                // The view model hears the click before the checkout decision
                                // runs.
                                shoppingCartPageViewModel.onPlaceOrderClicked()
                                startCheckout()
                            }
                        } else {
                            val errorMsg =
                                "One or more products in your cart are not available at the moment. Please remove them to continue. "
                            showValidationFailedPopup(errorMsg, view)
                        }
                    }
                } else {
                    val errorMsg = mActivity.getString(R.string.internet_unavailble)
                    showValidationFailedPopup(errorMsg, view)
                }
            }
            else -> {}
        }
    }

    /**
     * Handles the result message sent back by the service
     *
     * @param msg Message from the service
     */
    private fun handleServiceMessage(msg: Message) {
        // Replies that reach a detached fragment are dropped. A success opens the checkout
        // container through webViewRequest, and an error while building it is reported with
        // ErrorReportTask. A failure shows the reply's message in the popup when one is present.
        if (isAdded) {
            val data = msg.data
            val status = data.getBoolean("REQUEST_STATUS")
            hideLoader()
            if (status) {
                try {
                    val paymentOptionsModel = PaymentOptionsModel()
                    paymentOptionsModel.name = "Other"
                    paymentOptionsModel.id = "other"
                    val feature_details = JSONObject()
                    feature_details.put("feature_name", mActivity.getString(R.string.title_checkout))
                    feature_details.put("container_id", "1")
                    val intent =
                        Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
                    intent.putExtra("feature_details", feature_details.toString())
                    intent.putExtra("payment_amount", paymentAmount)
                    intent.putExtra("orderId", "0")
                    intent.putExtra(mActivity.getString(R.string.tag_payment_model), paymentOptionsModel)
                    intent.putExtra(mActivity.getString(R.string.tag_is_from_buy_now), false)
                    webViewRequest.launch(intent)
                    mActivity.overridePendingTransition(
                        R.anim.shopify_right_in, R.anim.shopify_left_out
                    )
                } catch (e: Exception) {
                    ErrorReportTask(
                        activity,
                        e,
                        ErrorConstants.ERROR_TYPE,
                        ErrorConstants.ERROR_SUB_TYPE,
                        javaClass.simpleName
                    ).execute()
                }
            } else {
                if (data.containsKey(mActivity.getString(R.string.message))) {
                    val message = data.getString(mActivity.getString(R.string.message))
                    showValidationFailedPopup(message!!, view)
                }
            }
        }
    }

    /**
     * The host must be a BaseActivity, and the reply comes back through messenger. Nothing is sent
     * while the fragment is detached.
     */
    fun forwardToActivity(requestCode: Int, bundle: Bundle?) {
        if (activity != null) {
            val activity = activity as BaseActivity
            activity.sendRequest(requestCode, bundle, messenger)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preference key is removed only when cart sync is on; otherwise it outlives
        // the fragment.
        if (AppConfig.AppFlags.cartSyncEnabled)
            preferences.edit().remove(AppConfig.AppFlags.KEY_LAST_CART_ITEM).apply()
    }

    /**
     * runIntegration method is used to execute an integration from the cart
     */
    private fun runIntegration(integrationsModel: IntegrationsModel) {
        try {
            // The payload is the customer details plus screen, event and cart details. A failure
            // while adding them is printed, and the rest goes on.
            val jsonObjectPass: JSONObject =
                cartDataBuilder!!.getCustomerDetails(mActivity.applicationContext, null)
            try {
                jsonObjectPass.put("screen", "cart")
                jsonObjectPass.put("event", integrationsModel.event)
                jsonObjectPass.put(
                    "cart",
                    cartDataBuilder!!.getCartDetails(
                        mActivity.applicationContext,
                        cartItems,
                        integrations,
                        orderAttributes
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The integration starts as not yet successful, so restricted ones keep the checkout
            // button hidden until a response arrives.
            updateIntegrationProgress(false, integrationsModel)
            // Only an "onload" event, ignoring case, with id "POST" sends the request; other hooks
            // only mark progress as failed.
            if (!TextUtils.isEmpty(integrationsModel.event) && integrationsModel.event.equals(
                    "onload",
                    true
                ) && integrationsModel.id == "POST"
            ) {
                val url = integrationsModel.value
                // The body is parsed into a JSONObject, and a parse failure reaches onError. The
                // request runs on an io thread and results are handled on the main thread.
                JsonApiRequest(url, jsonObjectPass, null).observable.map<Any> { JSONObject(it) }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object :
                        Observer<Any> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: Any) {
                            handleResponse(t as JSONObject)
                        }

                        // Only the first action is read. A setCheckoutBehaviourWithAddress call
                        // with a non-empty params url stores the params and adds the integration
                        // to the observers when it has scripts. Anything else drops a stored
                        // behaviour and its observer.
                        fun handleResponse(jsonObject: JSONObject) {
                            updateIntegrationProgress(true, integrationsModel)
                            try {
                                var isValidActionCall = false
                                val actions: JSONArray = jsonObject.getJSONArray("actions")
                                if (actions.length() > 0) {
                                    val actionCall: JSONObject = actions.getJSONObject(0)
                                    val call: String = actionCall.getString("call")
                                    if (call.equals("setCheckoutBehaviourWithAddress", true)) {
                                        val paramsJsonObject: JSONObject = actionCall.getJSONObject("params")
                                        if (!TextUtils.isEmpty(paramsJsonObject.getString("url"))) {
                                            actionCalls!![call] = paramsJsonObject.toString()
                                            if (integrationsModel.observerModelArrayList != null && integrationsModel.observerModelArrayList.size > 0) {
                                                observers!!.add(integrationsModel)
                                            }
                                            isValidActionCall = true
                                        }
                                    }
                                }
                                if (!isValidActionCall) { // without a valid action call, drop the checkout behaviour and its integration
                                    if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                        actionCalls!!.remove("setCheckoutBehaviourWithAddress")
                                        observers!!.remove(integrationsModel)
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
                            if (integrationIds.size > 0 && !TextUtils.isEmpty(integrationsModel.integration_id)) {
                                if (integrationIds
                                        .contains(integrationsModel.integration_id) && !integrationsModel.isRequired
                                ) {
                                    fragmentCartBinding.integrationErrorLayout.setVisibility(View.VISIBLE)
                                } else {
                                    if (!networkUtils.isConnected())
                                        showMessage(
                                            mActivity.getString(R.string.check_internet)
                                        )
                                }
                            }
                            if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                actionCalls!!.remove("setCheckoutBehaviourWithAddress")
                                observers!!.remove(integrationsModel)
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
     * Adds the isAdd amounts and subtracts the others, so +20 and -5 give 15; an empty detail list
     * gives 0.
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

    /**
     * The result callback of loginFavRequest; it does nothing.
     */
    private fun ignoreResult(result: ActivityResult) {}





}
