package ecommerce.plobalapps.preview.cart

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.buy3.k
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartCounter
import plobalapps.android.baselib.model.ImageConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.UserErrors

class ShoppingCartFragment() : BaseFragment(), View.OnClickListener, ShoppingCartListener {

    /**
     * These flags are static, so every instance of this fragment shares them. cartFlag is a
     * one-shot signal: it is cleared after cartToken is shown and on every non-success cart
     * response.
     */
    companion object {
        var cartFlag: Boolean = false
        var cartToken: String = ""
        var cartUpdateFlag: Boolean = false
    }

    /**
     * Only message codes 10 and 43 are handled; any other what value is dropped.
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleResponseMessage(msg)
                43 -> handleUpdateMessage(msg)
            }
        }
    }

    inner class OnLoadRunnable : Runnable {
        override fun run() {
            onResponse("onload", null)
        }
    }

    private var layoutId: String?= null
    private var checkOutUrl: String = "";
    private var pagePosition: Int = -1;
    private var cartItems = ArrayList<ShoppingCartItem>()
    private var cartAdapter: CartItemListAdapter? = null
    private var paymentAmount = 0f
    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    private var cartActivity: FragmentCommunication? = null
    private var isCartLoaded = false
    private var imageConfig: ImageConfigModel?= null
    private var integrations: ArrayList<IntegrationsModel>?= null
    private var footerIntegrations: ArrayList<IntegrationsModel>?= null
    private var cartIntegrations: ArrayList<IntegrationsModel>?= null
    private var pageType: String?= null
    private var actionCalls: HashMap<String, String>?= null
    private var checkedStates: HashMap<String, Boolean>?= null
    private var cartParams: HashMap<String, String>?= null
    private var observers: ArrayList<IntegrationsModel>?= null
    private var cartKeys = ArrayList<String>()
    private var isCheckoutEnabled: Boolean = false
    private var cartDataBuilder: AppDetailsProvider? = null;
    private var bottomMessage: String?= ""
    private var bottomColor: String?= ""
    private var utility: Utility ?= null;
    private var isBottomVisible: Boolean = true
    private var isCartEditable: Boolean = true
    private var shouldRefresh: Boolean = true
    private var cartAttributes: HashMap<String, String> = HashMap()
    private var orderAttributes: HashMap<String, String> = HashMap()
    private var couponApplied: Boolean = false
    private var reviewsJson: JSONObject?= null
    private var metaFieldsList: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()
    private var sellingPlanPresent: Boolean = false
    private var giftCardPresent: Boolean = false
    private var discountCouponPresent: Boolean = false
    private var sdkUtility: SDKUtility? = null
    private var isCurrencySupported: Boolean = false
    private var cartId: String = "";
    private val cartEventHandler = CartEventHandler(this)
    private var orderPlaced = false;
    private var couponSuffix: String? = ""
    private var cartTitle: String = ""
    private var cartSubtitle: String = ""
    private var isItemPending = false
    private var pendingCartItem: ShoppingCartItem? = null
    private var onLoadRunnable: OnLoadRunnable? = null
    private var loadHandler: Handler? = null
    private var isFragmentVisible = false
    private val checkoutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        handleCheckoutResult(result)
    }
    private var loginResultLauncher: ActivityResultLauncher<Intent>? = null
    private var checkoutResultLauncher: ActivityResultLauncher<Intent>? = null
    private var loginRequest: ActivityResultLauncher<Intent>? = null
    private var messenger: Messenger? = null
    private var bundle: Bundle? = null
    private var lastClicked: Long = 0;
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var cartFooterBinding: CartFooterBinding
    private lateinit var cartTotalsAdapter: CartTotalsAdapter

    /**
     * The system recreates fragments through the no-argument constructor, so layoutId is null
     * after recreation and only set when this constructor is used directly.
     */
    constructor(layoutId: String) : this() {
        this.layoutId = layoutId
    }

    fun getSDKUtility(): SDKUtility? {
        return sdkUtility
    }

    /**
     * Must run before setupViewModel, because the observers and the login callback dereference
     * sdkUtility and utility with !!.
     */
    private fun initViewModelState(){
        localCart = LocalCart.getInstance()
        utility = Utility.getInstance(fragmentActivity.applicationContext);
        sdkUtility = SDKUtility.getInstance(fragmentActivity.applicationContext)
        cartDataBuilder = AppDetailsProvider.getInstance()
        checkedStates = HashMap()
        actionCalls = HashMap()
        cartParams = HashMap()
        orderItems = ArrayList()
        orderAttributes = HashMap()
        cartAttributes = HashMap()
        observers = java.util.ArrayList()
        pageType = "primary"
        // Currency support defaults to false when the preference was never written.
        isCurrencySupported = sharedPreferences.getBoolean(fragmentActivity.getString(R.string.tag_shopify_currency),false)
        messenger = Messenger(CartHandler())
        loginResultLauncher = createCheckoutLauncher()
        checkoutResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {}
        loginRequest = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.data != null) {
                // A missing "login" extra reads as 0, so only an explicit 10 continues. With a
                // checkout URL the discount path is retried; otherwise checkout starts fresh.
                if (result.data!!.getIntExtra("login", 0) == 10) {
                    if (networkStatus.isConnected()) {
                        if (!TextUtils.isEmpty(checkOutUrl)) {
                            proceedWithDiscount(true)
                        } else {
                            navigateToCheckout(utility!!)
                        }
                    } else {
                        handleCartMessage(fragmentActivity.getString(R.string.check_internet))
                    }
                }
            }
        }

        couponSuffix = sharedPreferences.getString(
            fragmentActivity.getString(
                R.string.tag_mobile_discount
            ), "")
    }

    private fun bindCheckoutButton() {
        // An empty listener still makes the overlay clickable, so taps stop here and never reach
        // the views underneath.
        fragmentCartBinding.overlayLayout.root.setOnClickListener { }
    }
    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel;

    private fun setupViewModel() {
        val cartService = CartService(requireContext())
        // The view model is scoped to this fragment, and the factory is needed to pass the
        // CartService into its constructor.
        this.shoppingCartPageViewModel = ViewModelProviders.of(this, ShoppingCartPageViewModel.Factory(cartService))[ShoppingCartPageViewModel::class.java]
        observeCartState()
        observeUserErrors()
        observeCartState2()
        observeDiscountState()
        observeCartItems2()
        observeCouponApply()
        observeCouponRemove()
        observeCartStatus()
        observeCartBundle()
        observeCartLoad()
        observeCartErrors()
        observeCartItems()
    }

    private var isPendingLogin = false
    private fun observeCartItems() {
        // Bound to viewLifecycleOwner, so this can only be registered once the view exists, and it
        // stops when the view is destroyed.
        shoppingCartPageViewModel.getCartItemsResponse().observe(viewLifecycleOwner) {
            when(it.status) {
                // Only SUCCESS re-renders the cart and clears the shared cartUpdateFlag; all other
                // statuses are ignored.
                LoadStatus.SUCCESS -> {
                    isFragmentVisible = true
                    onResponse("cart_update", null)
                    cartUpdateFlag = false
                }
                else -> {}
            }
        }

    }

    private fun observeCartState() {
        shoppingCartPageViewModel.getCartResponse().observe(viewLifecycleOwner) {
            when (it.status) {
                ecommerce.plobalapps.preview.cart.LoadStatus.SUCCESS -> {
                    val disc = getSDKUtility()?.calculateDiscountAmount(it.data as Cart)!!
                    refreshCart()
                    if (cartFlag) {
                        handleCartMessage(cartToken)
                        cartFlag = false
                    }
                    // The locally stored discount is reapplied only while no order has been
                    // placed.
                    if (!orderPlaced) {
                        isPendingLogin = false
                        applyLocalDiscount()
                    }

                    // A pending item takes its quantity from the server line with the same id. If
                    // no line matches, its old quantity is kept.
                    if (isItemPending && it != null && pendingCartItem != null) {
                        isItemPending = false;
                        val cart = it.data as Cart
                        for (item in cart.lineItems) {
                            if (item.id == pendingCartItem?.cartLineItemId) {
                                pendingCartItem?.quantity = item.quantity
                            }
                        }
                        // The pending item is saved as JSON before fetchCartConfig runs.
                        // isItemPending is cleared even when sync is off, so the item is then
                        // dropped.
                        if (AppConfig.AppFlags.isCartSyncEnabled) {
                            sharedPreferences.edit()
                                .putString(AppConfig.AppFlags.pendingCartItemKey, Gson().toJson(pendingCartItem))
                                .apply()
                            fetchCartConfig()
                        }

                    } else if (AppConfig.AppFlags.isCartSyncEnabled) {
                            fetchCartItems()
                        }
                    }
                ecommerce.plobalapps.preview.cart.LoadStatus.LOADING -> {
                    showCartContent()
                }
                ecommerce.plobalapps.preview.cart.LoadStatus.ERROR -> {
                    isItemPending = false;
                    // This match is case-sensitive; an error mentioning "Notify" still refreshes
                    // the cart before the error views are shown.
                    if(it.message.contains("Notify")){
                        refreshCart();
                    }
                    // The badge count is recomputed from the local cart, and the views are reset
                    // before the error layout is revealed.
                    CartCounter.updateCartCount(localCart)
                    resetCartViews()
                    fragmentCartBinding.errorLayout.visibility = View.VISIBLE
                    cartFlag = false
                    handleCartError(it)
                }
                else -> {
                    handleCartMessage(it.message)
                    cartFlag = false
                }
            }
        }
    }

    /**
     * Maps the error payload to the fields of reportCartError. Every branch needs localCart.cartID
     * to be non-null, otherwise the !! throws.
     */
    private fun handleCartError(resource: Resource<Any>) {
        if (resource.data is k) {
            val httpStatus: Int
            val title: String
            val message: String

            // Only k.b carries an HTTP status. Every other k is reported as 500, and its message
            // must be non-null.
            if (resource.data is k.b) {
                httpStatus = (resource.data as k.b).a()
                title = fragmentActivity.getString(R.string.network_Failure)
                message = (resource.data as k).message!!
            } else {
                httpStatus = 500
                title = fragmentActivity.getString(R.string.network_Failure)
                message = (resource.data as k).message!!
            }
            val cartID = localCart?.cartID

            shoppingCartPageViewModel.reportCartError(title, cartID!!, "", "", httpStatus, message)
        } else if (resource.data is UserErrors) {
            val title = fragmentActivity.getString(R.string.user_errors)
            val code = (resource.data as UserErrors).code.toString()
            val message = (resource.data as UserErrors).message
            // Only the first entry of field is reported; an empty field list throws here.
            val field = (resource.data as UserErrors).field.get(0) as String
            val cartID = localCart?.cartID

            shoppingCartPageViewModel.reportCartError(title, cartID!!, code, field, 200, message)
        } else if (resource.data is Exception) {
            val title = fragmentActivity.getString(R.string.exceptions)
            val message = (resource.data as Exception).message.toString()
            val cartID = localCart?.cartID

            // Plain exceptions are reported with code "0" and HTTP status 0.
            shoppingCartPageViewModel.reportCartError(title, cartID!!, "0", "", 0, message)
        } else {
            val title = fragmentActivity.getString(R.string.unknown_error)
            val cartID = localCart?.cartID

            // Unrecognised payloads are reported with status 200 and their toString() text.
            shoppingCartPageViewModel.reportCartError(title, cartID!!, "", "", 200, resource.data.toString())

        }
    }


}
