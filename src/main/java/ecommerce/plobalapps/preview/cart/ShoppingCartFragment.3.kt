package ecommerce.plobalapps.preview.cart

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.helper.cart.CartSyncHelper
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.Logger
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.PAGridLayoutManager
import plobalapps.android.baselib.model.ImageConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ShoppingCartItem

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {

    private var cartAdapter: CartItemListAdapter? = null
    private var paymentAmount = 0f
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null
    private var cartActivity: FragmentCommunication? = null
    private var isCartLoaded = false
    private var imageConfig: ImageConfigModel? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private var cartIntegrations: ArrayList<IntegrationsModel>? = null
    private var pageType: String? = null
    private var paramMap: HashMap<String, String>? = null
    private var isMainActivityContainer = false
    private var appDetailsProvider: AppDetailsProvider? = null
    private var utility: Utility? = null
    private var couponApplied = false
    private var checkoutResultLauncher: ActivityResultLauncher<Intent>? = null
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    private var navigationLauncher: ActivityResultLauncher<Intent>? = null
    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var viewFooterBinding: CartFooterBinding
    private lateinit var cartLayoutBinding: CartTotalsAdapter
    lateinit var viewCache: Map<Int, View>
    private var pagePosition = -1
    private var shoppingCartItems = ArrayList<ShoppingCartItem>()
    private var shouldRefresh = true
    private var isCartEditable = true
    private var isBottomVisible = true
    private var metafieldIdentifiers = arrayListOf<Storefront.HasMetafieldsIdentifier>()

    /**
     * Messages are routed by what: 10 goes to handleServiceMessage, 43 to handleWishlistResult,
     * and any other code is ignored. The no-argument Handler uses the Looper of the thread that
     * creates it.
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleServiceMessage(msg)
                43 -> handleWishlistResult(msg)
            }
        }
    }

    /**
     * cartChanged lives in the companion object, so every instance of this fragment shares it. A
     * change flagged while one instance is gone is picked up by the next refreshCartView.
     */
    companion object {
        private var cartChanged = false
    }

    inner class OnLoadRunnable : Runnable {
        override fun run() {
            onResponse("onload", null)
        }
    }

    private fun observeCartStatus() {
        // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        shoppingCartPageViewModel.cartStatusLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                LoadStatus.LOADING -> {
                    showLoading()
                }
                LoadStatus.SUCCESS -> {
                    hideLoading()
                    refreshCartSummary()
                }
                LoadStatus.ERROR -> {
                    hideLoading()
                    // Every error hides the loader first. The three validation errors show a popup
                    // and are reported as user errors, and they need a non-null message and
                    // cartID. CHECKOUT_ERROR shows no popup and is reported only when its payload
                    // is an Exception with a message. Any other or null error kind only hides the
                    // loader.
                    when (it.data?.checkoutError) {
                        CheckoutError.UN_SYNCED_ITEM_AVAILABLE -> {
                            showValidationFailedPopup(it.message!!, view)
                            shoppingCartPageViewModel.reportError(
                                fragmentActivity.getString(R.string.user_errors),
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
                                fragmentActivity.getString(R.string.user_errors),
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
                                        fragmentActivity.getString(R.string.exceptions),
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
                                fragmentActivity.getString(R.string.user_errors),
                                localCart?.cartID!!,
                                "",
                                "",
                                0,
                                it.message
                            )
                        }
                    }
                }
                else ->
                    hideLoading()
            }
        }
    }

    /**
     * Any non-null bundle starts checkout navigation, so utility must already be set by then.
     */
    private fun observeCartBundle() {
        shoppingCartPageViewModel.cartBundleLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                navigateToCheckout(utility!!)
            }
        }
    }

    /**
     * The whole refresh sits in one try, so the first exception skips every later step and is only
     * printed.
     */
    private fun refreshCartView() {
        try {
            saveRecyclerState()
            localCart?.cartTotal?.let { updateCartSummary(it.toFloat()) }
            if (cartChanged) {
                onResponse("cart_update", null)
                // Cleared straight after sending, so "cart_update" fires once for each flagged
                // change, not on every refresh.
                cartChanged = false
            }

            if (arguments != null && requireArguments().containsKey("product_id")) {
                showCartMessage(fragmentActivity.getString(R.string.added_to_your_bag))
            } else if (arguments != null && requireArguments().containsKey("product_id")) {
                showCartMessage(fragmentActivity.getString(R.string.no_quantity))
            }
            // The footer area is made visible only for a non-empty list. Otherwise its visibility
            // is left as it was.
            if (footerIntegrations != null) {
                if (footerIntegrations!!.size > 0) {
                    viewFooterBinding.x.visibility = View.VISIBLE
                    renderFooterIntegrations(viewFooterBinding)
                }
            }
            // The top integration area is hidden whenever the list is null or empty.
            if (cartIntegrations != null) {
                if (cartIntegrations!!.size > 0) {
                    fragmentCartBinding.q.visibility = View.VISIBLE
                    renderTopIntegrations(viewFooterBinding)
                } else {
                    fragmentCartBinding.q.visibility = View.GONE
                }
            } else {
                fragmentCartBinding.q.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupRecyclerView() {
        // A span count of 1 lays the cart items out in a single column.
        fragmentCartBinding.i.layoutManager = PAGridLayoutManager(fragmentActivity, 1)
        fragmentCartBinding.e.bringToFront()
        fragmentCartBinding.d.setOnClickListener(this)
    }

    /**
     * Each key is read only when present, so missing keys keep the defaults: pageType null,
     * pagePosition -1, isMainActivityContainer false.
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
     * For each config object, a missing or JSON-null "show" means true, and a missing object
     * leaves the field at its default of true. If getBoolean meets a value that is not a boolean,
     * it throws, and the fields after it keep their defaults.
     */
    private fun readPriceConfig() {
        try {
            AppConfig.clientBasicInfo?.imageConfigModel?.let {
                imageConfig = it
            }
            val productConfig = AppConfig.productListingConfig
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
        cartUtils.sendTrackingEvent(
            fragmentActivity.getString(R.string.tag_analytics_cart),
            activity
        )
    }


    /**
     * When offline, an error state with a retry action is shown, but only while the fragment is
     * added. Logged-in users load from Shopify when shopifyCart is set. Every other case syncs the
     * local items.
     */
    private fun loadCart() {
        if (networkUtils.isNetworkAvailable()) {
            if (utility!!.IsUserLoggedIn()) {
                if (AppConfig.AppFlags.shopifyCart) {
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
                    fragmentActivity.getString(R.string.internet_unavailble),
                    fragmentActivity.getString(R.string.try_again)
                )
            }
        }
    }

    private fun syncCartItems() {
        // No items at all and no cart id yet: nothing to sync
        val onlyCart = localCart?.notSyncedCartItems?.size!! <= 0 && localCart?.syncedCartItems?.size!! <= 0 && localCart?.cartID?.length!! <= 0
        if (onlyCart) {
            if (isAdded) {
                showErrorState(
                    fragmentActivity.getString(R.string.shopping_cart_is_empty),
                    fragmentActivity.getString(R.string.continue_shopping)
                )
            }
        } else {
            // A null cartID skips syncing entirely. Unsynced groups are merged before synced ones,
            // so the list keeps that order.
            localCart?.let {
                it.cartID?.let { cartId ->
                    val cartItems = arrayListOf<ShoppingCartItem>()
                    it.notSyncedCartItems?.values?.forEach {
                        cartItems.addAll(it)
                    }
                    it.syncedCartItems?.values?.forEach {
                        cartItems.addAll(it)
                    }
                    // With no cart id yet, shopifyCart always goes through updateCart. Otherwise
                    // pending items are updated and anything else is added as a new cart. With an
                    // existing id, non-pending items are added to that cart.
                    if (cartId.isEmpty()) {
                        if (AppConfig.AppFlags.shopifyCart) {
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
     * Success and failure run the same steps, so a failed Shopify sync still hides the loader and
     * refreshes the cart view.
     */
    private fun loadCartFromShopify() {
        fragmentCartBinding.p.visibility = View.GONE
        showProgressLoader()
        CartSyncHelper.syncCart(fragmentActivity.applicationContext, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                hideLoading()
                refreshCartData()
            }

            override fun onTaskFailed(response: Any) {
                hideLoading()
                refreshCartData()
            }
        })
    }

}
