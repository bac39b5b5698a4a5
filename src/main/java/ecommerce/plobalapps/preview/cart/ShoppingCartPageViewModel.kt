package ecommerce.plobalapps.preview.cart

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ecommerce.plobalapps.preview.MyApplication
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask
import ecommerce.plobalapps.shopify.data.limespot.LimespotRecommendationsRequest
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest
import ecommerce.plobalapps.shopify.tasks.LocalDeliverySlotsRequest
import ecommerce.plobalapps.shopify.tasks.StoreCart
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.Logger
import java.util.LinkedHashMap
import java.util.concurrent.Executors

/**
 * The cart screen's state (ShoppingCartFragment): the device's cart (LocalCart) and the store's
 * cart it is synced to (StoreCart, one request at a time off the main thread), the discount code,
 * the checkout check, the local-delivery slots and the footer's products. Each state is a
 * LiveData of Resource that the fragment observes.
 */
class ShoppingCartPageViewModel(private val cartService: CartService) : ViewModel() {
    private val context = MyApplication.getInstance()
    private val requests = Executors.newSingleThreadExecutor()

    private val cartItemsResponse = MutableLiveData<Resource<Any>>()
    private val cartResponse = MutableLiveData<Resource<Any>>()
    private val userErrors = MutableLiveData<Resource<Any>>()
    private val cartFetchState = MutableLiveData<Resource<Any>>()
    private val localCartItems = MutableLiveData<Resource<ArrayList<ShoppingCartItem>>>()
    private val cartSyncState = MutableLiveData<Resource<ArrayList<ShoppingCartItem>>>()
    private val cartUpdateState = MutableLiveData<Resource<Any>>()
    private val cartItems = MutableLiveData<Resource<ArrayList<ShoppingCartItem>>>()
    private val couponState = MutableLiveData<Resource<Any>>()
    private val couponRemoveState = MutableLiveData<Resource<Any>>()
    private val cartStatus = MutableLiveData<Resource<Checkout<Any?>>>()
    private val cartBundle = MutableLiveData<Bundle?>()
    private val deliveryState = MutableLiveData<Resource<Any>>()
    private val footerIntegrations = MutableLiveData<Resource<ArrayList<Pair<ArrayList<ProductModel>?, IntegrationsModel>>>>()
    private val products = MutableLiveData<ArrayList<ProductModel>>()
    @Volatile
    private var refreshing = false

    fun getCartItemsResponse(): LiveData<Resource<Any>> = cartItemsResponse
    fun getCartResponse(): LiveData<Resource<Any>> = cartResponse
    fun getUserErrors(): LiveData<Resource<Any>> = userErrors
    fun getCartFetchState(): LiveData<Resource<Any>> = cartFetchState
    fun getLocalCartItems(): LiveData<Resource<ArrayList<ShoppingCartItem>>> = localCartItems
    fun getCartSyncState(): LiveData<Resource<ArrayList<ShoppingCartItem>>> = cartSyncState
    fun getCartUpdateState(): LiveData<Resource<Any>> = cartUpdateState
    fun getCartItems(): LiveData<Resource<ArrayList<ShoppingCartItem>>> = cartItems
    fun getCouponState(): LiveData<Resource<Any>> = couponState
    fun getCouponRemoveState(): LiveData<Resource<Any>> = couponRemoveState
    fun cartStatusLiveData(): LiveData<Resource<Checkout<Any?>>> = cartStatus
    fun cartBundleLiveData(): LiveData<Bundle?> = cartBundle
    fun loadState(): LiveData<Resource<Any>> = deliveryState
    fun cartItemsData(): LiveData<Resource<ArrayList<Pair<ArrayList<ProductModel>?, IntegrationsModel>>>> = footerIntegrations
    fun productsData(): LiveData<ArrayList<ProductModel>> = products

    /** Runs a store-cart request; state hears LOADING, then SUCCESS with the cart or ERROR with the exception. */
    private fun request(state: MutableLiveData<Resource<Any>>, work: () -> CartModel) {
        state.value = Resource.loading(Unit)
        requests.execute {
            try {
                val cart = work()
                state.postValue(Resource.success(cart))
                postItems()
            } catch (e: Exception) {
                userErrors.postValue(Resource.error(e, e.message))
                state.postValue(Resource.error(e, e.message ?: ""))
            }
        }
    }

    private fun postItems() {
        val items = ArrayList(LocalCart.getInstance().items)
        cartItems.postValue(if (items.isEmpty()) Resource.empty(items) else Resource.success(items))
        cartItemsResponse.postValue(Resource.success(items))
    }

    /** The device's cart lines, which the fragment then creates or updates the store's cart with. */
    fun refreshCartItems() {
        localCartItems.value = Resource.loading(ArrayList())
        localCartItems.value = Resource.success(ArrayList(LocalCart.getInstance().items))
    }

    /** Reads the store's cart of the kept id again. */
    fun refreshCart() {
        refreshing = true
        cartFetchState.value = Resource.loading(Unit)
        requests.execute {
            try {
                val cart = StoreCart.fetch(context, StoreCart.cartId(context)) ?: StoreCart.sync(context, "", false, null, null)
                cartFetchState.postValue(Resource.success(cart))
                cartResponse.postValue(Resource.success(cart))
                postItems()
            } catch (e: Exception) {
                cartFetchState.postValue(Resource.error(e, e.message ?: ""))
            } finally {
                refreshing = false
            }
        }
    }

    fun isCartRefreshDisabled(): Boolean = refreshing

    /** A read of the store's cart is under way, after which the lines may differ. */
    fun needsRefresh(): Boolean = refreshing

    fun createCart(items: ArrayList<ShoppingCartItem>?) {
        saveCartItems(items ?: ArrayList())
        request(cartResponse) { StoreCart.sync(context, "", false, null, null) }
    }

    fun updateCart(items: ArrayList<ShoppingCartItem>, cartId: String? = StoreCart.cartId(context)) {
        saveCartItems(items)
        request(cartUpdateState) { StoreCart.sync(context, cartId, true, null, null) }
    }

    /** Lines not yet in the store's cart (no cart line id). */
    fun hasPendingItems(items: ArrayList<ShoppingCartItem>): Boolean = items.any { it.cartLineItemId.isNullOrEmpty() }

    fun addItems(items: ArrayList<ShoppingCartItem>) = addItemsToCart(items, StoreCart.cartId(context))

    fun addItemsToCart(items: ArrayList<ShoppingCartItem>, cartId: String?) {
        saveCartItems(items)
        request(cartResponse) { StoreCart.sync(context, cartId, true, null, null) }
    }

    /** Puts these lines in the device's cart in place of its own; a failed sync hands them back through cartSyncState. */
    fun saveCartItems(items: ArrayList<ShoppingCartItem>) {
        val cart = LocalCart.getInstance().items
        synchronized(cart) {
            if (items !== cart) {
                cart.clear()
                cart.addAll(items)
            }
        }
        AppConfig.cartCount = cart.sumOf { it.quantity }
    }

    fun removeCartItem(cartId: String?, item: ShoppingCartItem, localCart: LocalCart?) {
        val cart = (localCart ?: LocalCart.getInstance()).items
        synchronized(cart) { cart.remove(item) }
        cartService.performDBOperation(item, R.string.delete, 0)
        request(cartResponse) { StoreCart.sync(context, cartId, true, null, null) }
    }

    /** A new quantity of a line, if its variant's stock allows it; else the stock message comes as an error. */
    fun handleCartItemUpdated(cartId: String?, item: ShoppingCartItem, quantity: Int, localCart: LocalCart?, fromSellingPlanAdapter: Boolean) {
        val message = cartService.performDBOperation(item, R.string.tag_update, quantity)
        if (message != context.getString(R.string.product_update_to_cart)) {
            cartResponse.value = Resource.error(Exception(message), message)
            return
        }
        item.quantity = quantity
        request(cartResponse) { StoreCart.sync(context, cartId, true, null, null) }
    }

    /** Another variant chosen for a line: the line of that variant (with its attributes) gets the quantity. */
    fun handleVariantSelected(variantId: String, customAttributes: LinkedHashMap<String, String>, quantity: Int,
                              productType: String, localCart: LocalCart?, fromSellingPlanAdapter: Boolean) {
        val cart = (localCart ?: LocalCart.getInstance()).items
        synchronized(cart) {
            val line = cart.firstOrNull { it.variant_id == variantId }
                ?: ShoppingCartItem().also { it.variant_id = variantId; cart.add(it) }
            line.quantity = quantity
            line.customAttributes = customAttributes
        }
        request(cartResponse) { StoreCart.sync(context, StoreCart.cartId(context), true, null, null) }
    }

    fun handleCartRefreshResponse(cartModel: CartModel?, localCart: LocalCart?) {
        CartModel.setInstance(cartModel)
        cartResponse.value = if (cartModel != null) Resource.success(cartModel) else Resource.error(null, "")
    }

    /** Sets the store cart's discount code (the first of codes; none takes it off, answered with "removed"). */
    fun handleClearCouponWithList(cartId: String?, localCart: LocalCart?, codes: ArrayList<String>) {
        val code = codes.firstOrNull() ?: ""
        val state = if (code.isEmpty()) couponRemoveState else couponState
        state.value = Resource.loading(Unit)
        requests.execute {
            try {
                val cart = StoreCart.setDiscountCode(context, code)
                AppConfig.couponCode = cart.code
                couponState.postValue(Resource.success(cart, if (code.isEmpty()) "removed" else ""))
                if (code.isEmpty()) couponRemoveState.postValue(Resource.success(cart))
            } catch (e: Exception) {
                state.postValue(Resource.error(e, e.message ?: ""))
            }
        }
    }

    fun applyCouponCode(code: String) = handleClearCouponWithList(StoreCart.cartId(context), LocalCart.getInstance(), arrayListOf(code))

    /** Keeps the discount as the device's chosen one while applied, and drops it otherwise. */
    fun updateDiscount(discount: CheckoutDiscount?, applied: Boolean) {
        SDKUtility.getInstance(context).setLocalDiscount(if (applied) discount else null)
        AppConfig.couponCode = if (applied && discount != null) discount.code else ""
    }

    /** A line that the shop no longer sells. */
    fun hasUnavailableProducts(): Boolean = LocalCart.getInstance().items.any { it.product != null && !it.isAvailableForSale }

    /**
     * The store cart's web checkout can open now: the store app doesn't check out natively (its single-page
     * checkout makes its own checkout), and the store's cart matches the device's: it exists, has a checkout
     * URL, no line waits to be sent and no value of the cart form (formValuesWaiting) does.
     */
    fun isCheckoutReady(): Boolean {
        if (context.getSharedPreferences(context.packageName, android.content.Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.tag_isNativeCheckout), false)) return false
        val cart = CartModel.getInstance() ?: return false
        return !cart.checkOutUrl.isNullOrEmpty() && !hasPendingItems(LocalCart.getInstance().items) && !formValuesWaiting()
    }

    /** Whether the screen's cart form holds a value (an order attribute, a note) that the store cart takes at checkout. */
    var formValuesWaiting: () -> Boolean = { false }

    /** Checks the cart before checkout: no line of quantity 0, none sold out, none unsent; then starts checkout. */
    fun onPlaceOrderClicked() {
        val items = LocalCart.getInstance().items
        val error = when {
            items.any { it.quantity <= 0 } -> CheckoutError.ZERO_QUANTITY_PRESENT
            hasUnavailableProducts() -> CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE
            hasPendingItems(items) -> CheckoutError.UN_SYNCED_ITEM_AVAILABLE
            else -> CheckoutError.None
        }
        if (error == CheckoutError.None) {
            cartStatus.value = Resource.success(Checkout(null, error))
        } else {
            cartStatus.value = Resource.error(Checkout(null, error), context.getString(R.string.cart_fail_validation_message))
        }
    }

    /** A checkout hook's reply (setCheckoutBehaviourWithAddress ...) handed on to the checkout start. */
    fun handleResponse(response: JSONObject) {
        cartBundle.value = Bundle().apply { putString("response", response.toString()) }
    }

    /** The local-delivery field's new date: its time slots (request 59 through LocalDeliverySlotsRequest). */
    fun updateIntegration(integration: IntegrationsModel) {
        deliveryState.value = Resource.loading(Unit)
        LocalDeliverySlotsRequest(context, Messenger(Handler(Looper.getMainLooper()) { reply: Message ->
            deliveryState.value = if (reply.data.getBoolean("REQUEST_STATUS")) Resource.success(integration)
            else Resource.error(integration, context.getString(R.string.check_internet))
            true
        }), integration).send()
    }

    /**
     * The footer's recommendation rows for the cart's first product (productId is the lines' product
     * ids, comma-joined): Limespot's rows (Upsell, Related, CrossSell, BoughtTogether, request 59)
     * and Nosto's (its slot in the row's extra details); once every row has answered, each comes
     * with its products, or none when its request failed.
     */
    fun fetchFooterIntegrations(integrations: ArrayList<IntegrationsModel>?, productId: String?) {
        val rows = integrations.orEmpty().filter { it.type in listOf("Upsell", "Related", "CrossSell", "BoughtTogether", "nosto") }
        val firstId = productId?.substringBefore(",")
        if (rows.isEmpty() || firstId.isNullOrEmpty()) return
        SDKUtility.getInstance(context)
        val found = ArrayList<Pair<ArrayList<ProductModel>?, IntegrationsModel>>()
        val answer = { row: IntegrationsModel, products: ArrayList<ProductModel>? ->
            found.add(Pair(products, row))
            if (found.size == rows.size) footerIntegrations.value = Resource.success(found)
        }
        for (row in rows) {
            if (row.type == "nosto") {
                ProductsRequest(context, Bundle(), "", firstId, row.extra_details, row.value).execute()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ answer(row, it) }, { answer(row, null) })
                continue
            }
            LimespotRecommendationsRequest(context, SDKUtility.graphClient(), Messenger(Handler(Looper.getMainLooper()) { reply: Message ->
                answer(row, reply.data.getParcelableArrayList(context.getString(R.string.list)))
                true
            })).send(Bundle().apply {
                putString(context.getString(R.string.type), row.type)
                putString("ID", firstId)
                putSerializable(context.getString(R.string.integrations), row)
            })
        }
    }

    /** The footer's products less those already in the cart. */
    fun updateProducts(productsList: ArrayList<ProductModel>, lineItems: List<ShoppingCartItem>) {
        val inCart = lineItems.mapNotNull { it.product?.product_id }.toSet()
        products.value = ArrayList(productsList.filter { it.product_id !in inCart })
    }

    fun requestLimespotToken() {
        LimespotApiTask(context).observable.subscribeOn(Schedulers.io())
            .subscribe({ AppConfig.limespot.limespotKey = it.getString("token", ""); AppConfig.limespot.syncInProgress = false },
                { Logger.log("CarPg-", it.message ?: ""); AppConfig.limespot.syncInProgress = false })
    }

    fun logCartViewed(bundle: Bundle?) {
        Logger.log("CarPg-", "cart viewed with ${LocalCart.getInstance().items.size} lines")
    }

    fun reportCartError(title: String, cartId: String, code: String, field: String, status: Int, message: String?) =
        reportError(title, cartId, code, field, status, message)

    fun reportCouponError(title: String, cartId: String, code: String, field: String, status: Int, message: String?) =
        reportError(title, cartId, code, field, status, message)

    fun reportError(title: String, id: String, code: String, field: String, status: Int = 0, message: String? = null) {
        ErrorReportTask(context, Exception("$title [$id] $code $field $status: $message"), ErrorConstants.ERROR_TYPE,
            ErrorConstants.ERROR_SUB_TYPE, "ShoppingCartFragment").execute()
    }

    override fun onCleared() {
        requests.shutdown()
    }

    /** Makes the view model with the cart service it uses. */
    class Factory(private val cartService: CartService) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ShoppingCartPageViewModel(cartService) as T
    }
}
