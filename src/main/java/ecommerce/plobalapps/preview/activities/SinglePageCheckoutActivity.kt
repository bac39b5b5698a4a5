/*
 * Runs a one-page checkout screen over the Shopify Buy SDK. It shows the cart, or a single buy-now
 * item, with a price summary computed on the device, then turns that cart into a server checkout
 * held in the shared SDKUtility singleton as checkoutNew. Choosing an address in
 * UserProfileDialogFragment reaches onFragmentEvent, which calls updateShippingAddress, then
 * updateCheckout or submitOrder, then refreshCheckoutView, fetchShippingRates and
 * applyShippingRate; their callbacks redraw the totals from the checkout. Coupon and gift-card
 * tasks end in the same redraws. Place order acts only once isBehaviourWithAddress is true, and
 * then either hands off to a web or container checkout screen or sends a card payment whose
 * Payment result opens the order screen or a 3-D Secure page.
 */
package ecommerce.plobalapps.preview.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.shopify.buy3.CreditCard
import com.shopify.graphql.support.ID
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.service.CustomerCheckoutService
import ecommerce.plobalapps.shopify.buy3.service.ShippingAddressService
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.fragments.CheckoutFragment
import ecommerce.plobalapps.preview.fragments.CreditCardFragment
import ecommerce.plobalapps.preview.fragments.NetworkUtils
import ecommerce.plobalapps.preview.fragments.OrderConfirmationFragment
import ecommerce.plobalapps.preview.fragments.UserProfileDialogFragment
import ecommerce.plobalapps.preview.utils.UiHelper
import ecommerce.plobalapps.preview.view.ErrorColorSpan
import ecommerce.plobalapps.shopify.buy3.listener.ApiCallback
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.model.Payment
import ecommerce.plobalapps.shopify.buy3.model.Checkout.ShippingRate
import ecommerce.plobalapps.shopify.buy3.repository.CheckoutRepository
import ecommerce.plobalapps.shopify.buy3.scheduler.SchedulerProvider
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.AddressesTask
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.ApplyCouponTask
import ecommerce.plobalapps.shopify.tasks.ApplyGiftCardTask
import ecommerce.plobalapps.shopify.tasks.CheckoutPaymentTask
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask
import ecommerce.plobalapps.shopify.tasks.CreditCardPaymentTask
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask
import ecommerce.plobalapps.shopify.tasks.ShopifyTask
import ecommerce.plobalapps.shopify.network.checkout.CheckoutCreateRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.customView.FlowLayout
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.GiftCard
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppConfigManager
import plobalapps.android.baselib.utils.CurrencyFormatter
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.Logger
import plobalapps.android.baselib.utils.PreferenceStore

// Checkout screen: its state fields and the code that builds the
// order details section, with gift card and discount rows and the total.
class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication,
        ActivityCallbacks {

    /**
     * Holds the OK handler of showAlert. As a member of the same class, it can reach the
     * activity's private fields and methods through the activity argument.
     */
    companion object {

        /**
         * Runs when OK is pressed in the showAlert dialog. If the checkout's rates are ready and
         * at least one is listed, it picks one through selectShippingRate (previous handle, then
         * stored default titles, then the first), applies it and marks the screen ready for place
         * order. Otherwise it only marks prices as loaded. Either way the order rows are then
         * redrawn from the checkout. sdkUtility and its checkoutNew must be set before this runs.
         */
        private fun onShippingRateChosen(activity: SinglePageCheckoutActivity, dialog: DialogInterface, which: Int) {
            val ready = activity.sdkUtility!!.checkoutNew.availableShippingRates.ready
            val shippingRates = activity.sdkUtility!!.checkoutNew.availableShippingRates.shippingRates
            if (ready && shippingRates.size > 0) {
                activity.applyShippingRate(activity.selectShippingRate(shippingRates))
                activity.isBehaviourWithAddress = true
            } else {
                activity.setPriceLoaded()
            }
            activity.displayOrderDetails()
        }
    }

    //this will be the flag whether buy now option is called. if this is true means,
    // buy now option is called without any other item is in cart...
    private var isFromBuyNow = false
    /**
     * Set first thing in onCreate. buildOrderDetails, showCartItems and calculateCartTotal read
     * the buy-now item from it, so they must run after that assignment.
     */
    private lateinit var appConfigManager: AppConfigManager
    /**
     * Integration entries from the intent. They are passed to checkout creation, scanned for a
     * "note" entry by hasNoteChanged, and forwarded to OnePageCheckoutActivity when the list is
     * not empty.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null
    /**
     * Hook map from the "hooks" extra. When it holds "setCheckoutBehaviourWithAddress",
     * submitOrder skips creating a server checkout, and startCheckout hands the checkout to
     * MainActivityContainer with that key's value parsed as JSON.
     */
    private var checkoutBehaviours: HashMap<String, String>? = null
    /**
     * Order attributes from the intent. They are sent with the checkout request and compared by
     * value with the saved checkout's discounts in updateCheckout to decide whether the checkout
     * is rebuilt.
     */
    var appliedDiscounts: HashMap<String, String>? = null
    var isRefreshing: Boolean = true
    /**
     * Set from the checkout config's object1. Together with isPaymentEnabled it decides in
     * refreshCheckoutView whether the payment section shows. It stays true when the config carries
     * no value or the request fails.
     */
    var isBillingRequired: Boolean = true
    /**
     * Handle on the SDKUtility singleton, whose checkoutNew is the current server checkout. It is
     * fetched again in onCreate, initSdkUtility, onResume and the ApiTask callbacks.
     */
    private var sdkUtility: SDKUtility? = null
    var isGuestLogin: Boolean = false
    private var checkoutListener: FragmentCommunication? = null
    /**
     * Holds the address picked in the shipping-address sheet, since onFragmentEvent stores that
     * choice here. submitOrder makes it the checkout's shipping address, updateCheckout compares
     * it with the checkout's address, and startCheckout requires it before going on.
     */
    private var billingAddress: AddressModel? = null
    /**
     * Pre-fills the sheet that setAddress opens for any type other than billing.
     * onFragmentInteraction fills it from billingAddress when it is empty.
     */
    private var shippingAddress: AddressModel? = null
    /**
     * Payment option chosen before this screen, or a credit-card option created when card details
     * arrive. An id equal to the credit_card string (case ignored in startCheckout) selects the
     * native card payment; any other id, or a null id, opens the web checkout.
     */
    private var paymentOption: PaymentOptionsModel? = null
    /**
     * Card fields as JSON, received through onFragmentInteraction. submitPayment reads number,
     * firstName, lastName, expireMonth, expireYear and verificationCode from it.
     */
    private var checkoutJson: JSONObject? = null
    private var isCreditCardSelected = false
    /**
     * Account mode from the intent, compared with the localized required, optional and disabled
     * strings. When it is empty, none of the branches that read it apply.
     */
    private var accountRequirement: String? = null
    /**
     * Coupon code as displayed, with the mobile discount tag removed. Empty means no coupon, and
     * only in that state does tapping the coupon row open the entry sheet.
     */
    private var discountCode: String? = null
    /**
     * The coupon or gift-card sheet opened last. Each new sheet replaces it, and task callbacks
     * dismiss whichever sheet is current.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Progress dialog for the zero-total checkout reload in startCheckout. It is created when
     * first needed and reused afterwards.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set while a payment or a free-order reload runs, so further place-order taps start nothing.
     * The payment and reload callbacks clear it.
     */
    private var isPaymentInProgress: Boolean = false
    /**
     * Local price rows from buildOrderDetails: subtotal, an optional linked-product row, discount
     * and an optional tax row. showOrderDetails() draws them before a server checkout exists.
     */
    var orderDetailsItemList: ArrayList<OrderDetailsItemModel>? = null
    /**
     * AppDetailsProvider singleton, used to load product details for the checkout's line items.
     */
    private var checkoutTask: AppDetailsProvider? = null
    /**
     * True while a coupon removal is under way; the coupon row ignores taps meanwhile.
     */
    var isCheckoutLoading: Boolean = false
    /**
     * Time of the last accepted tap on the address buttons, from SystemClock.elapsedRealtime, used
     * for the one-second debounce.
     */
    private var lastClickTime = 0L
    private var inflater: LayoutInflater? = null
    /**
     * JSON country table from preferences. In updateShippingAddress, each key is compared with the
     * address's country. The key maps to an array whose entry 0 becomes the shipping country code,
     * entry 2 the currency code, entry 3 the currency symbol and entry 4 the decimal setting.
     */
    private var details: String? = null
    /**
     * Boolean read from the preference under tag_shopify_currency. When true,
     * updateShippingAddress switches the shipping currency by country, and setupPaymentSection
     * also fetches product details.
     */
    private var checkoutInProgress = false
    /**
     * Place-order gate: startCheckout does nothing while this is false. It is set when a shipping
     * rate is applied, when the checkout needs no shipping, or when the hooks take over. It is
     * cleared when rates cannot be fetched and when a checkout request starts.
     */
    private var isBehaviourWithAddress = false
    private var isGiftCardApplied = false
    /**
     * Order total as a Float. calculateCartTotal and showOrderDetails() compute it from the local
     * cart, and refreshData and refreshCheckout replace it with the checkout's paymentDue. It is
     * passed on to OnePageCheckoutActivity and used in the shipping analytics.
     */
    private var paymentAmount = 0f
    private var guestLoginFlag = false
    /**
     * LocalCart singleton, whose syncedCartItems collectCartItems flattens.
     */
    private val localCart = LocalCart.getInstance()
    /**
     * Passed as the first argument of the ApiTask started in onActivityResult. The local itemLimit
     * variables in refreshData and refreshCheckout shadow this field.
     */
    private val itemLimit = 203
    /**
     * Read in selectShippingRate for the stored comma-separated default shipping titles.
     */
    private lateinit var localCartHelper: PreferenceStore
    /**
     * Email of a guest checkout; empty means there is none. It becomes the checkout email in
     * submitOrder and is handed to the address and checkout dialogs.
     */
    private var guestEmail = ""
    // Request tag handed to every ShopifyTask started from this screen
    private val requestCode = 0
    /**
     * True while the card's billing address is the shipping address. It decides which address
     * submitPayment sends and which billing controls show.
     */
    private var billingSameAsShipping = true
    /**
     * Set by updateShippingAddress when the address's country is found in the country table.
     */
    private var countryMatched = false
    /**
     * True once prices have loaded. fetchCustomerAddress then copies the checkout's shipping
     * address into billingAddress instead of taking the customer's default address.
     */
    private var isPriceLoaded = false
    var binding: CheckoutBinding? = null
    /**
     * Card built by submitPayment; openCheckoutWebView() forwards its number.
     */
    private var creditCard: CreditCard? = null
    /**
     * When true, onStart hides the toolbar's back arrow.
     */
    private var hideBackArrow = false
    private var isCheckoutUpdated = false
    var viewCache: Map<Int, View>? = null
    /**
     * Set once card details arrive. startCheckout requires it for a card payment, and
     * applyShippingRate reads it through isPaymentReady.
     */
    private var hasCreditCardDetails = false
    private var isDiscountApplied = false
    private var isRefreshPage = false
    private var productFetchInProgress: Boolean = false
    private var selectedPaymentProcess: String? = null
    private var selectedValue: String? = null
    private var isUpdating = false
    private var isActive = false
    /**
     * Set from the checkout config's object2; it shows or hides the add-payment button.
     */
    var isPaymentEnabled = false
    /**
     * Last address chosen in the shipping sheet. A later billing choice is compared with it by id.
     */
    private var selectedAddressModel: AddressModel? = null
    private var selectedPaymentMethod: String? = null
    private var openPaySheet = false
    /**
     * When set, openCheckoutWebView() passes it as the billing address instead of billingAddress.
     */
    private var alternateBillingAddress: AddressModel? = null


    /**
     * Reads the launch extras, wires the click handlers, then draws a local price summary and item
     * list before any server checkout exists. appConfigManager must be assigned before
     * buildOrderDetails and showCartItems, and sdkUtility before initSdkUtility, which redraws
     * from checkoutNew only if one is already held. fetchCheckoutConfig answers asynchronously, so
     * the payment visibility it sets can arrive after the rest of onCreate has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_single_page)
        val context = this
        appConfigManager =
            AppConfigManager.getInstance(context)
        val intent = intent
        if (intent != null) {
            // True when the screen checks out a single buy-now item instead of the cart. Every
            // total and item list below then reads appConfigManager.getBuyNowItem().
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            paymentAmount = intent.getFloatExtra("payment_amount", 0.0f)
            val bundle = intent.extras
            if (bundle != null) {
                guestLoginFlag =
                    bundle.getBoolean(getString(R.string.is_guest_login), false)
                guestEmail = bundle.getString(getString(R.string.guest_email), "")
            }
            // Each serializable extra is cast unchecked to its declared type, so an extra of
            // another type throws here.
            if (intent.hasExtra("hooks")) {
                checkoutBehaviours = intent.getSerializableExtra("hooks") as HashMap<String, String>
            }
            if (intent.hasExtra("order_attributes")) {
                appliedDiscounts =
                    intent.getSerializableExtra("order_attributes") as HashMap<String, String>
            }
            if (intent.hasExtra(getString(R.string.integrations))) {
                integrations =
                    intent.getSerializableExtra(getString(R.string.integrations)) as ArrayList<IntegrationsModel>
            }
            if (intent.hasExtra(getString(R.string.is_user_loged_in))) {
                accountRequirement = intent.getStringExtra(getString(R.string.is_user_loged_in))
            }
            // A credit-card option sets isCreditCardSelected, which shows the card payment view
            // further down.
            if (intent.hasExtra("payment_option_selected")) {
                paymentOption = intent.getParcelableExtra("payment_option_selected")
                if (paymentOption!!.id.equals(getString(R.string.credit_card))) {
                    isCreditCardSelected = true
                }
            }
            inflater = layoutInflater
        }

        // Opens login with request code 201. When the "login" extra comes back as 10,
        // onActivityResult refreshes the sign-in section and the checkout.
        binding!!.btnMyprofileLogin.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitybtn_myprofile_login-setOnClickListener")
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                applicationContext.getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            startActivityForResult(intent, 201)
            overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }
        sdkUtility = SDKUtility.getInstance(applicationContext)
        localCartHelper = PreferenceStore.getInstance()
        checkoutTask = AppDetailsProvider.getInstance()
        if (isCreditCardSelected) {
            binding!!.layoutPaymentView.visibility = View.VISIBLE
            binding!!.divderPayment!!.visibility = View.VISIBLE
        } else {
            binding!!.layoutPaymentView.visibility = View.GONE
            binding!!.divderPayment!!.visibility = View.GONE
        }
        // Empty or unrecognised values leave both views as the layout defines them. "disabled"
        // hides btnMyprofileLogin but leaves textViewProfileLogin untouched.
        if (!TextUtils.isEmpty(accountRequirement)) {
            if (accountRequirement.equals(getString(R.string.required))) {
                binding!!.textViewProfileLogin.visibility = View.GONE
                binding!!.btnMyprofileLogin.visibility = View.VISIBLE
            } else if (accountRequirement.equals(getString(R.string.optional))) {
                binding!!.textViewProfileLogin.visibility = View.VISIBLE
                binding!!.btnMyprofileLogin.visibility = View.VISIBLE
            } else if (accountRequirement.equals(getString(R.string.disabled))) {
                binding!!.btnMyprofileLogin.visibility = View.GONE
            }
        }
        // Tints the six offer-section icons with the same color resource.
        binding!!.placeImageView.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.cardImageView.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.imgCoupancode.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.imgCouponSelect.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.imgGiftcard.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.imgGiftcardSelect.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        // The country table and the currency flag are read once here; updateShippingAddress and
        // setupPaymentSection rely on them.
        details = preferences.getString(getString(R.string.tag_shopify_country_list), null)
        checkoutInProgress =
            preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
        // On ACTION_DOWN the soft keyboard is closed. The event is then passed to the button's own
        // onTouchEvent so its click still fires, and the listener returns the button's result.
        binding!!.checkoutConfirmButton.setOnTouchListener { v, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onContentTouched()
                }
            }
            v?.onTouchEvent(event) ?: true
        }
        binding!!.checkoutConfirmButton.setOnClickListener { startCheckout() }

        // Taps within a second of the previous one are ignored
        binding!!.addressShippingSelectedAddressAddImageView!!.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            openAddressSheet("shipping_address")
        }

        // Opens the address sheet pre-filled with shippingAddress. It shares lastClickTime with
        // the add button, so a tap on either blocks the other for a second.
        binding!!.addressShippingSelectedAddressEditImageView.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            setAddress("shipping_address", false)
        }

        // Shows billingAddress in the billing views, or asks for an address when none is chosen.
        binding!!.paymentAddImageView.setOnClickListener {
            if (billingAddress != null) {
                showBillingAddress(billingAddress)
            } else {
                showMessageDialog(getString(R.string.add) + " " + getString(R.string.address))
            }
        }

        // The rate row's edit icon opens the card form, but only once the checkout has at least
        // one line item; checkoutNew must be set.
        binding!!.addressShippingSelectedRateEditImageView.setOnClickListener {
            if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                showCreditCardFragment()
            }
        }

        // Ignored while a coupon is shown or a removal is running.
        binding!!.layoutCouponCode.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_coupon_code-setOnClickListener")
            if (TextUtils.isEmpty(discountCode) && !isCheckoutLoading) {
                showApplyCouponDialog()
            }
        }

        binding!!.layoutGiftCard.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_gift_card-setOnClickListener")
            showGiftCouponDialog()
        }

        // Removes the applied coupon after a confirmation. The code comes from this view's tag,
        // which showOrderDetails() sets to the code before the mobile tag is stripped, or else
        // from discountCode. When offline, only a message shows.
        binding!!.imgCouponSelect.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable()) {
                var `object`: String? = discountCode
                try {
                    if (it.tag != null) {
                        `object` = it.tag.toString()
                    }

                } catch (e: Exception) {
                    //we can ignore this
                }
                showRemoveCouponWarning(`object`!!)
            } else {
                showMessageDialog(getString(R.string.check_internet))
            }
        }

        // Horizontal strip of item cards; each adapter sizes a card to 70% of the screen width.
        binding!!.summaryLineItemRecyclerview.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding!!.summaryLineItemRecyclerview.setHasFixedSize(true)

        // Builds the local summary rows. If building or drawing them throws, the section stays as
        // the layout defines it.
        try {
            orderDetailsItemList = buildOrderDetails(isFromBuyNow, this)
            if (orderDetailsItemList != null) {
                if (orderDetailsItemList!!.size > 0) {
                    showOrderDetails()
                }
            }


        } catch (e: Exception) {
        }
        // A guest with the currency flag set starts from the store's currency format until an
        // address picks another.
        if (SDKUtility.getCustomer() == null && checkoutInProgress) {
            AppConfig.storeSettings.setShippingCurrency(
                AppConfig.storeSettings.currency_format
            )
        }
        // The config request runs asynchronously. The calls after it draw the local total, rows
        // and item list, then the sign-in section, and finally any held checkout over them.
        fetchCheckoutConfig()
        // Whenever local rows exist, showOrderDetails() on the next line recomputes the
        // paymentAmount set here from those rows.
        calculateCartTotal()
        showOrderDetails()
        showCartItems()

        updateSignInSection()
        initSdkUtility()
        cartUtils.trackEvent(
            getString(R.string.tag_analytics_checkout), context
        )

    }

    /**
     * Appends every item of every group in syncedCartItems to the given list and returns the
     * list's size afterwards, which counts items already in it. Example: groups of 2 and 1 items
     * added to an empty list return 3. A null cart or map adds nothing and returns the current
     * size.
     */
    private fun collectCartItems(shoppingCartItems: ArrayList<ShoppingCartItem>): Int {
        val syncedCartItems = localCart?.syncedCartItems
        if (syncedCartItems != null){
            for ((_, items) in syncedCartItems) {
                for (item in items){
                    shoppingCartItems.add(item)
                }
            }
        }
        return shoppingCartItems.size
    }

    /**
     * Runs on place order. It requires the network and isBehaviourWithAddress. With the address
     * hook it hands off to the container screen. Otherwise an address and a payment option are
     * needed: a positive total goes either to the web checkout or to the native card payment, and
     * a zero total reloads the checkout from the server.
     */
    private fun startCheckout() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Until a shipping rate is applied, or the checkout is known to need no shipping, a
            // tap does nothing.
            if (isBehaviourWithAddress){
                // A configured checkout behaviour hands the checkout over to the container screen
                if(checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
                    try {
                        var eventJSON: JSONObject? = null
                        // The hook value is parsed as JSON and becomes the event. A null value
                        // leaves eventJSON null, and every put on it below is then skipped.
                        val behaviour = checkoutBehaviours!!["setCheckoutBehaviourWithAddress"]
                        if (behaviour != null) {
                            eventJSON = JSONObject(behaviour)
                        }

                        val appDetailsProvider = AppDetailsProvider.getInstance()
                        // Customer details built from billingAddress are merged into the event key
                        // by key; a key that fails is logged and skipped.
                        val jsonObject = appDetailsProvider.getCustomerDetails(applicationContext, billingAddress)
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            try {
                                val key = keys.next()
                                val value = jsonObject[key]
                                eventJSON?.put(key, value)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        AppConfig.isFromBuyNow = isFromBuyNow

                        cartUtils.trackCheckoutPayment(sdkUtility?.getCheckoutNew()?.id, paymentOption)

                        val appConfigManager = AppConfigManager.getInstance(applicationContext)
                        // The cart sent with the event is either the buy-now item alone or all
                        // synced cart items.
                        val checkoutCartList = ArrayList<ShoppingCartItem>()
                        if (isFromBuyNow) {
                            val selectProduct = appConfigManager.getBuyNowItem()
                            checkoutCartList.add(selectProduct)
                        } else {
                            collectCartItems(checkoutCartList)
                        }

                        try {
                            eventJSON?.put("screen", "checkout")
                            eventJSON?.put("event", "onload")
                            eventJSON?.put("cart", appDetailsProvider.getCartDetails(applicationContext, checkoutCartList, integrations, null))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The container receives the feature name, a container id, the app details
                        // and the event as elements_json, and is started for result 401.
                        val appDetails = AppDetailsProvider()
                        val containerFeatureJSON = JSONObject()
                        containerFeatureJSON.put("feature_name", getString(R.string.title_checkout))
                        containerFeatureJSON.put("container_id", "4")
                        containerFeatureJSON.put("app_details", appDetails.getAppDetails(applicationContext))
                        val elementFeatureJSON = JSONObject()
                        containerFeatureJSON.put("elements_json", eventJSON)
                        val intent = Intent(applicationContext, MainActivityContainer::class.java)
                        intent.putExtra("feature_details", containerFeatureJSON.toString())
                        startActivityForResult(intent, 401)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }

                // Without an address, a message shows and the shipping-address sheet opens.
                // Without a payment option, nothing happens.
                if (billingAddress != null) {
                    if (paymentOption != null) {
                        // A missing checkout or price counts as 0.0 and takes the reload branch
                        // below.
                        val totalPrice = sdkUtility?.getCheckoutNew()?.totalPrice?.toDouble() ?: 0.0
                        if (totalPrice > 0.0) {
                            // A null option id also leads to the web checkout, because id?.equals
                            // yields null for it, which is not true.
                            val shouldProceedWeb = paymentOption!!.id?.equals(getString(R.string.credit_card), ignoreCase = true) != true
                            if (shouldProceedWeb) openCheckoutWebView(paymentOption!!)
                            else{
                                // A card payment needs entered card details; without them, the
                                // checkout dialog opens with no card data. submitPayment runs,
                                // unless one is already in progress, when billing is the same as
                                // shipping or a shipping address is held. A separate billing
                                // address with no shipping address sends nothing.
                                if(hasCreditCardDetails && checkoutJson != null){
                                    if(billingSameAsShipping || shippingAddress == null){
                                        if(billingSameAsShipping && billingAddress != null) {
                                            if(!isPaymentInProgress) submitPayment()
                                        }
                                    }else{
                                        if(!isPaymentInProgress) submitPayment()
                                    }
                                }else{
                                    showOrderDetails("")
                                }
                            }
                        } else if (!isPaymentInProgress) {
                            // Nothing left to pay: reload the checkout from the server
                            isPaymentInProgress = true
                            // The progress dialog is built once and reused. It is not cancelable,
                            // so back does not close it while the reload runs.
                            if (alertDialog == null) {
                                alertDialog = UiHelper.createProgressDialog(this, getString(R.string.payment_under_processing), layoutInflater)
                                alertDialog?.setCancelable(false)
                            }
                            alertDialog?.show()
                            // Fetches the checkout by id; on success the fetched checkout replaces
                            // checkoutNew. Both outcomes restore the place-order button, mark
                            // prices as loaded and clear isPaymentInProgress.
                            CheckoutRepository(
                                SchedulerProvider.getInstance(),
                                SDKUtility.graphClient()).fetchCheckout(ID(sdkUtility?.getCheckoutNew()?.id), object :
                                ApiCallback.Listener<ConfigModel> {
                                override fun onResponse(configModel: ConfigModel?) {
                                    try {
                                        if (configModel != null && configModel.object1 != null) {
                                            sdkUtility!!.setCheckoutNew(configModel.object1 as Checkout)
                                        }
                                        binding!!.checkoutConfirmButton.visibility = View.VISIBLE
                                        binding!!.checkoutConfirmButtonProgrssBar.visibility = View.INVISIBLE
                                        setPriceLoaded()
                                        isPaymentInProgress = false
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onError(error: Throwable) {
                                    binding!!.checkoutConfirmButton.visibility = View.VISIBLE
                                    binding!!.checkoutConfirmButtonProgrssBar.visibility = View.INVISIBLE
                                    setPriceLoaded()
                                    isPaymentInProgress = false
                                }

                            })
                        }
                    }
                } else {
                    showMessage(getString(R.string.add) + " " + getString(R.string.address))
                    openAddressSheet("shipping_address")
                }
            }
        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    /**
     * With accounts required, only a logged-in customer gets the address sheet; anyone else is
     * asked to log in. Otherwise the sheet opens, and it carries add_email when accounts are
     * optional or disabled and nobody is logged in. The sheet reports its choice through
     * onFragmentEvent.
     */
    fun openAddressSheet(addressType: String) {
        if (!TextUtils.isEmpty(accountRequirement) && accountRequirement.equals(getString(R.string.required))) {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addressDialogFragment = UserProfileDialogFragment()
                val bundle = Bundle()
                if (!TextUtils.isEmpty(guestEmail)) {
                    bundle.putString(getString(R.string.guest_email), guestEmail)
                }
                if (!TextUtils.isEmpty(addressType)) {
                    bundle.putString("address_type", addressType)
                }
                bundle.putString("source_screen", "checkout_single_page")
                addressDialogFragment.setArguments(bundle)
                addressDialogFragment.show(supportFragmentManager, addressDialogFragment.tag)
            } else {
                showMessage(getString(R.string.please_login_your_account))
            }
        } else {
            val addressDialogFragment = UserProfileDialogFragment()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(guestEmail)) {
                bundle.putString(getString(R.string.guest_email), guestEmail)
            }
            if (!TextUtils.isEmpty(accountRequirement)
                && !accountRequirement.equals(getString(R.string.required))
                && !Utility.getInstance(applicationContext).IsUserLoggedIn()
                && SDKUtility.getCustomer() == null
            ) {
                bundle.putBoolean("add_email", true)
            }
            if (!TextUtils.isEmpty(addressType)) {
                bundle.putString("address_type", addressType)
            }
            bundle.putString("source_screen", "checkout_single_page")
            addressDialogFragment.setArguments(bundle)
            addressDialogFragment.show(supportFragmentManager, addressDialogFragment.tag)
        }
    }

    /**
     * Picks the address to start from, in one of three ways: a guest's first saved address looked
     * up by email; the checkout's shipping address copied into the existing billingAddress once
     * prices are loaded with the currency flag set; or the customer's default address. Each path
     * except the AddressesTask failure ends in updateShippingAddress, which creates or updates the
     * checkout.
     */
    fun fetchCustomerAddress() {
        if (!TextUtils.isEmpty(guestEmail)) {
            val addressModel = AddressModel()
            addressModel.email = guestEmail
            AddressesTask(requestCode, null, applicationContext, addressModel,
                getString(R.string.list),
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        // Only the first returned address is used; an empty list leaves
                        // billingAddress as it was.
                        val addressModels = response as ArrayList<*>
                        if (addressModels.size > 0) {
                            val addressModel1 = addressModels[0] as AddressModel
                            billingAddress = addressModel1
                        }
                        updateShippingAddress()
                    }

                    override fun onTaskFailed(response: Any) {

                    }
                }).execute()
        } else if(SDKUtility.getCustomer() != null){
            if(Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null){
                // Only the fields of an existing billingAddress are overwritten. Names, company
                // and phone come from the checkout too, while its id and email are kept.
                if(isPriceLoaded && checkoutInProgress){
                    if(billingAddress != null){
                        billingAddress?.address1 = sdkUtility!!.getCheckoutNew().shippingAddress.address1
                        billingAddress?.address2 = sdkUtility!!.getCheckoutNew().shippingAddress.address2
                        billingAddress?.city = sdkUtility!!.getCheckoutNew().shippingAddress.city
                        billingAddress?.company = sdkUtility!!.getCheckoutNew().shippingAddress.company
                        billingAddress?.country = sdkUtility!!.getCheckoutNew().shippingAddress.country
                        billingAddress?.first_name = sdkUtility!!.getCheckoutNew().shippingAddress.firstName
                        billingAddress?.last_name = sdkUtility!!.getCheckoutNew().shippingAddress.lastName
                        billingAddress?.pincode = sdkUtility!!.getCheckoutNew().shippingAddress.zip
                        billingAddress?.state = sdkUtility!!.getCheckoutNew().shippingAddress.province
                        billingAddress?.mobile = sdkUtility!!.getCheckoutNew().shippingAddress.phone
                    }
                }else{
                    billingAddress = SDKUtility.getCustomer().defaultAddress
                }
            }
            updateShippingAddress()
        }else{
            updateShippingAddress()
            // With no customer, the login button is hidden after the update.
            binding!!.btnMyprofileLogin!!.visibility = View.GONE
        }
    }

    /**
     * Opens a new coupon sheet, pre-filled with the current code when one is set. It replaces
     * bottomSheetDialog, so later callbacks dismiss this sheet.
     */
    private fun showApplyCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivity" + "showApplyCouponDialog")
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        val v = layoutInflater.inflate(R.layout.dialog_offers_new, null)
        bottomSheetDialog!!.setContentView(v)

        val progressBarRelativeLayout = v!!.findViewById<View>(R.id.dialog_progressbar_view) as RelativeLayout
        val progressBar = v.findViewById<View>(R.id.progressbar) as DotProgressBar
        val title = v.findViewById<View>(R.id.offers_new_title_textView) as TextView
        title.text = getString(R.string.offer_title_coupon)
        val edt = v.findViewById<View>(R.id.editTxt_offer) as EditText
        if (!TextUtils.isEmpty(discountCode)) {
            edt.setText(discountCode)
            edt.setSelection(edt.text.length)
        }
        val edtContainer = v.findViewById<View>(R.id.offer_TextInputLayout) as TextInputLayout
        edtContainer.hint = getString(R.string.offer_hint_coupon)
        edtContainer.hint = getString(R.string.offer_hint_coupon)
        val apply = v.findViewById<View>(R.id.btn_offer) as TextView
        apply.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        apply.setAllCaps(true)
        apply.setOnClickListener {
            applyOfferCoupon(
                edt,
                edtContainer,
                this,
                progressBar,
                apply,
                progressBarRelativeLayout,
                it
            )
        }
        bottomSheetDialog!!.show()
    }

    /**
     * Checks the entered code, then starts two tasks with it. ApplyCouponTask runs through
     * applyCouponCode, whose callbacks drive the sheet; RemoveCouponTask runs with the apply tag
     * through applyDiscountCode and has no callback. While they run, the button is hidden, a
     * progress bar shows and the input is disabled. Errors appear in the input layout in the app's
     * error color.
     */
    private fun applyOfferCoupon(
        editTxtOffer: EditText,
        offerTextInputLayout: TextInputLayout,
        checkoutActivity: SinglePageCheckoutActivity,
        progressBar: DotProgressBar,
        tvProceedButton: TextView,
        progressbarView: RelativeLayout,
        view: View
    ) {
        try {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showApplyCouponDialog-tv_proceed_button")
            // An empty or blank entry shows the empty-coupon error and an offline device shows the
            // no-internet error; neither starts a task.
            val enteredCouponCode = editTxtOffer.text.toString().trim()
            if (enteredCouponCode.isEmpty()) {
                offerTextInputLayout.isErrorEnabled = true
                val errorSpan = SpannableString(checkoutActivity.getString(R.string.offer_empty_coupon))
                errorSpan.setSpan(
                    ErrorColorSpan(AppConfig.errorColor),
                    0,
                    errorSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                offerTextInputLayout.error = errorSpan
            } else if (!NetworkUtils.isNetworkAvailable()) {
                offerTextInputLayout.isErrorEnabled = true
                val errorSpan = SpannableString(checkoutActivity.getString(R.string.internet_unavailble))
                errorSpan.setSpan(
                    ErrorColorSpan(AppConfig.errorColor),
                    0,
                    errorSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                offerTextInputLayout.error = errorSpan
            } else {
                offerTextInputLayout.error = ""
                offerTextInputLayout.isErrorEnabled = false
                progressBar.visibility = View.VISIBLE
                tvProceedButton.visibility = View.INVISIBLE
                editTxtOffer.isEnabled = false
                checkoutActivity.applyCouponCode(
                    enteredCouponCode, offerTextInputLayout,
                    progressbarView, tvProceedButton, editTxtOffer, progressBar
                )
                checkoutActivity.applyDiscountCode(
                    enteredCouponCode
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Opens a new gift-card sheet on the coupon sheet's layout with gift-card texts; its Apply
     * button goes to applyGiftCard.
     */
    private fun showGiftCouponDialog() {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showGiftCouponDialog")
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        bottomSheetDialog!!.setContentView(R.layout.dialog_offers_new)
        val progressbarView =
            bottomSheetDialog!!.findViewById<RelativeLayout>(R.id.dialog_progressbar_view)
        val rl_progressBar = bottomSheetDialog!!.findViewById<DotProgressBar>(R.id.progressbar)
        val dialogTitle =
            bottomSheetDialog!!.findViewById<TextView>(R.id.offers_new_title_textView)
        dialogTitle!!.text = getString(R.string.msg_offer_title_gift)
        val editTxtOffer = bottomSheetDialog!!.findViewById<EditText>(R.id.editTxt_offer)
        val offerTextInputLayout =
            bottomSheetDialog!!.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        offerTextInputLayout!!.hint = getString(R.string.add_gift_card_code)
        val tvProceedButton = bottomSheetDialog!!.findViewById<TextView>(R.id.btn_offer)
        tvProceedButton!!.text = getString(R.string.offer_button_gift)
        val checkoutActivity = this
        tvProceedButton.setOnClickListener { view ->
            applyGiftCard(editTxtOffer, offerTextInputLayout, checkoutActivity, rl_progressBar, tvProceedButton, view)
        }
        bottomSheetDialog!!.show()
    }

    /**
     * Checks the code as applyOfferCoupon does, then starts ApplyGiftCardTask with the apply tag
     * and the code. On success, ApplyGiftCardListener closes the sheet and redraws the totals; on
     * failure it shows the refusal under the input.
     */
    private fun applyGiftCard(
        editTxtOffer: EditText?,
        offerTextInputLayout: TextInputLayout,
        checkoutActivity: SinglePageCheckoutActivity,
        rl_progressBar: DotProgressBar?,
        tvProceedButton: TextView,
        view: View
    ) {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showGiftCouponDialog-tv_proceed_button")
        val enteredCouponCode =
            editTxtOffer!!.text.toString().trim { it <= ' ' }
        if (enteredCouponCode.isEmpty()) {
            offerTextInputLayout.isErrorEnabled = true
            val errorSpan =
                SpannableString(checkoutActivity.getString(R.string.offer_empty_gift))
            errorSpan.setSpan(
                ErrorColorSpan(AppConfig.errorColor),
                0,
                errorSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            offerTextInputLayout.error = errorSpan
        } else if (!NetworkUtils.isNetworkAvailable()) {
            offerTextInputLayout.isErrorEnabled = true
            val errorSpan = SpannableString(checkoutActivity.getString(R.string.internet_unavailble))
            errorSpan.setSpan(
                ErrorColorSpan(AppConfig.errorColor),
                0,
                errorSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            offerTextInputLayout.error = errorSpan
        } else {
            offerTextInputLayout.isErrorEnabled = false
            offerTextInputLayout.error = ""
            rl_progressBar!!.visibility = View.VISIBLE
            tvProceedButton.visibility = View.INVISIBLE
            editTxtOffer.isEnabled = false
            val bundleProductData = Bundle()
            bundleProductData.putSerializable("TAG", checkoutActivity.getString(R.string.tag_apply))
            bundleProductData.putString(checkoutActivity.getString(R.string.tag_code), enteredCouponCode)
            ApplyGiftCardTask(
                requestCode,
                null,
                applicationContext,
                bundleProductData,
                ApplyGiftCardListener(
                    checkoutActivity,
                    offerTextInputLayout,
                    rl_progressBar,
                    tvProceedButton,
                    editTxtOffer
                )
            ).execute()
        }
    }

    /**
     * Asks for confirmation: Yes removes the given code, and No only closes the prompt. A failure
     * to build the dialog is swallowed.
     */
    private fun showRemoveCouponWarning(enteredCouponCode: String) {
        try {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showRemoveCouponWarningPopup")
            val checkoutActivity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.dialog_update_cart_alert))
                .setMessage(resources.getString(R.string.msg_are_you_sure_coupon))
                .setPositiveButton(
                    android.R.string.yes
                ) { di, i -> confirmRemoveCoupon(checkoutActivity, enteredCouponCode, di, i) }
                .setNegativeButton(android.R.string.no) { di, _ -> di.dismiss() }
                .show()
        } catch (e: Exception) {
        }
    }

    /**
     * Forwards the code to removeCoupon on the given activity.
     */
    private fun confirmRemoveCoupon(countryChooserActivity: SinglePageCheckoutActivity, enteredPinCode: String, di: DialogInterface, i: Int) {
        countryChooserActivity.removeCoupon(enteredPinCode);
    }

    /**
     * With a checkout held, it starts RemoveCouponTask and then removeDiscount's task without
     * waiting for the first. On success the coupon state is cleared locally. A checkout that needs
     * shipping then lists its rates again, so RefreshCartListener can re-apply the earlier rate
     * and close the sheet; otherwise the totals are redrawn at once. Without a checkout, only the
     * local discount is cleared and the local rows are rebuilt.
     */
    private fun removeCoupon(enteredCouponCode: String) {
        try {
            if (sdkUtility!!.checkoutNew != null) {
                val bundle = Bundle()
                isCheckoutLoading = true
                bundle.putSerializable("TAG", getString(R.string.remove))
                bundle.putString(getString(R.string.tag_code), enteredCouponCode)
                RemoveCouponTask(
                    requestCode,
                    null,
                    applicationContext,
                    bundle,
                    object : TaskCallback {
                        override fun onTaskCompleted(response: Any) {
                            setCouponCode(this@SinglePageCheckoutActivity, "")
                            CartModel.clearDiscount()
                            binding!!.layoutCouponCode.visibility = View.VISIBLE
                            binding!!.shoppingCartAppliedCouponView.visibility = View.GONE
                            binding!!.summaryDiscountRelativeLayout.visibility = View.GONE

                            val util = sdkUtility!!
                            var mCheckout=util.checkoutNew
                            // The rate in force before the removal, kept so the same rate can be
                            // applied again once the rates are listed anew.
                            var shippingRate=mCheckout.shippingLine
                            if(mCheckout.requiresShipping) {
                                ShopifyTask(
                                        requestCode, null, applicationContext,
                                        getString(R.string.list), bundle,
                                        RefreshCartListener(shippingRate,this@SinglePageCheckoutActivity)
                                ).execute()
                            }else {
                                refreshCheckout(this@SinglePageCheckoutActivity)
                                refreshTotals(this@SinglePageCheckoutActivity)
                                val dialog = bottomSheetDialog
                                if(dialog!=null){
                                    dialog.dismiss()
                                }
                                isCheckoutLoading = false
                            }

                        }

                        override fun onTaskFailed(response: Any) {
                            val checkoutActivityInterface= getCheckoutListener(this@SinglePageCheckoutActivity)
                            checkoutActivityInterface!!.hideProgress()
                            // A non-empty message is shown as an error and leaves the sheet open
                            // and isCheckoutLoading set. An empty message closes the sheet and
                            // clears the flag.
                            if (!TextUtils.isEmpty(response.toString())) {
                                val message = response.toString()
                                if (!TextUtils.isEmpty(message)) {
                                    this@SinglePageCheckoutActivity.showCouponError(message)
                                }
                            }else{
                                val dialog = bottomSheetDialog
                                if(dialog!=null){
                                    dialog.dismiss()
                                }
                                isCheckoutLoading = false
                            }

                        }
                    },
                ).execute()
                removeDiscount()
            } else {
                CartModel.clearDiscount()
                orderDetailsItemList = buildOrderDetails(isFromBuyNow,this)
                if (orderDetailsItemList != null && orderDetailsItemList!!.size > 0) {
                    showOrderDetails()
                }
            }
        } catch (e: Exception) {
        }
    }




    /**
     * Hands the checkout to MainActivityContainer with the chosen payment option, for result 301.
     * onActivityResult then opens the order screen when an order id comes back, and reloads the
     * checkout otherwise.
     */
    private fun openCheckoutWebView(orderPaymentModel: PaymentOptionsModel) {
        try {
            AppConfig.isFromBuyNow = isFromBuyNow
            cartUtils.trackCheckoutPayment(sdkUtility!!.checkoutNew.id, orderPaymentModel)
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "callWebCheckOut")
            val feature = JSONObject()
            feature.put("feature_name", getString(R.string.title_checkout))
            feature.put("container_id", "1")
            val baseIntent = Intent(applicationContext, MainActivityContainer::class.java)
            baseIntent.putExtra("feature_details", feature.toString())
            baseIntent.putExtra("payment_amount", 0)
            baseIntent.putExtra(
                getString(R.string.tag_payment_model),
                orderPaymentModel as Parcelable
            )
            baseIntent.putExtra("orderId", "0")
            baseIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(baseIntent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the Payment's webViewUrl in MainActivityContainer. The payment goes in the "TAG"
     * bundle with type 3d-secure, and the result returns as 301, like the web checkout.
     */
    private fun open3DSecure(payment: Payment) {
        try {
            val feature = JSONObject()
            feature.put("feature_name", getString(R.string.title_checkout))
            feature.put("container_id", "1")
            val baseIntent = Intent(applicationContext, MainActivityContainer::class.java)
            val featureJsonObject = JSONObject()
            featureJsonObject.put("webview_url", payment.webViewUrl)
            feature.put("elements_json", featureJsonObject)
            baseIntent.putExtra("feature_details", feature.toString())
            baseIntent.putExtra("payment_amount", 0)
            baseIntent.putExtra(getString(R.string.tag_payment_model), paymentOption as Parcelable?)
            val bundle = Bundle()
            bundle.putString("TYPE", "3d-secure")
            bundle.putParcelable("extra_details", payment as Parcelable)
            baseIntent.putExtra("TAG", bundle)
            baseIntent.putExtra("orderId", "0")
            baseIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(baseIntent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    /**
     * Confirmation before removing a gift card. listItem is the row's name, which is the gift card
     * usage JSON that displayOrderDetails parsed, and it is sent on as the task's model JSON.
     */
    private fun showRemoveGiftCardWarning(listItem: String) {
        try {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showRemoveGiftCardWarningPopup")
            val checkoutActivity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.dialog_update_cart_alert))
                .setMessage(resources.getString(R.string.msg_are_you_sure_gift))
                .setPositiveButton(android.R.string.yes) { di, i ->
                    onDetailsDialogClick(checkoutActivity, listItem, di, i)
                }
                .setNegativeButton(android.R.string.no) { di, _ -> di.dismiss() }
                .show()
        } catch (e: Exception) {
        }
    }

    /**
     * Starts RemoveGiftCardTask. Its listener closes the prompt either way and redraws the totals
     * on success.
     */
    private fun onDetailsDialogClick(
        checkoutActivity: SinglePageCheckoutActivity,
        listItem: String,
        di: DialogInterface,
        i: Int
    ) {
        try {
            val giftCardBundle = Bundle()
            giftCardBundle.putSerializable("TAG", checkoutActivity.getString(R.string.remove))
            giftCardBundle.putString(checkoutActivity.getString(R.string.tag_model_json), listItem)
            RemoveGiftCardTask(
                requestCode,
                null,
                applicationContext,
                giftCardBundle,
                RemoveGiftCardListener(
                    checkoutActivity, di
                )
            ).execute()
        } catch (e: Exception) {
        }
    }

    /**
     * Non-cancelable message whose OK applies a shipping rate from the checkout's ready rates (see
     * onShippingRateChosen).
     */
    fun showAlert(message: String) {
        val checkoutActivity = this
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(
                getString(R.string.Ok)
            ) { di, i -> onShippingRateChosen(checkoutActivity, di, i) }
            .create().show()
    }

    /**
     * Gets the SDKUtility singleton again and, when a checkout is held, redraws the item list,
     * order rows and status bar from it. Without a checkout it does nothing.
     */
    fun initSdkUtility() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        if (sdkUtility!!.getCheckoutNew() != null) {
            setupPaymentSection()
            displayOrderDetails()
            refreshCheckout()
        }
    }

    /**
     * Draws the item count and the item strip from the checkout's line items. In multi-item mode,
     * product details load first (through showProducts, plus fetchProductDetails when the currency
     * flag is set) and the strip is filled in their callbacks. Otherwise CheckoutCartAdapter is
     * set at once.
     */
    private fun setupPaymentSection() {
        val lineItems = sdkUtility!!.checkoutNew.lineItems
        // Only more than one line uses the plural string, so zero and one both use the singular
        // form.
        if(lineItems.size>1){
            binding!!.singleCheckoutStatusbarItemCountTextview.text =String.format(getString(R.string.msg_items_count_normal),lineItems.size)
        }else{
            binding!!.singleCheckoutStatusbarItemCountTextview.text =String.format(getString(R.string.msg_item_count_normal),lineItems.size)
        }
        if (cartUtils.isMultiItemMode()) {
            val list = ArrayList<ProductModel>()
            for (item in lineItems) {
                val productModel = ProductModel()
                productModel.product_id = item.productId
                list.add(productModel)
            }

            if (list.size > 0) {
                showProducts(list)
                if (checkoutInProgress) {
                    fetchProductDetails(list)
                }
            }
        } else {
            binding!!.summaryLineItemRecyclerview.visibility = View.VISIBLE
            binding!!.summaryLineItemRecyclerview.adapter = CheckoutCartAdapter(applicationContext, lineItems)
        }
    }

    /**
     * Reloads product details for the given products and shows the line items when the request
     * ends, whether it succeeded or not. The line list is captured before the request, so the
     * strip shows the lines as they were then.
     */
    private fun fetchProductDetails(list: ArrayList<ProductModel>) {
        val lineItems = sdkUtility!!.checkoutNew.lineItems

        checkoutTask!!.loadProductDetails(this@SinglePageCheckoutActivity, list, disposables, true, true, null, object : TaskCallback {
            override fun onTaskCompleted(`object`: Any?) {

                binding!!.summaryLineItemRecyclerview.visibility = View.VISIBLE
                binding!!.summaryLineItemRecyclerview.adapter = CheckoutCartAdapter(applicationContext, lineItems)
                binding!!.summaryLineItemRecyclerview.adapter!!.notifyDataSetChanged()
            }

            override fun onTaskFailed(o: Any?) {
                binding!!.summaryLineItemRecyclerview.visibility = View.VISIBLE
                binding!!.summaryLineItemRecyclerview.adapter = CheckoutCartAdapter(applicationContext, lineItems)
                binding!!.summaryLineItemRecyclerview.adapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Draws the local cart, or the buy-now item, with CartAdapter so items appear before a
     * checkout exists. setupPaymentSection later replaces the adapter with the checkout's lines.
     * With an empty list the strip keeps its layout visibility.
     */
    private fun showCartItems() {
        val list = ArrayList<ShoppingCartItem>()
        if (isFromBuyNow) {
            list.add(appConfigManager.getBuyNowItem())
        } else {
            collectCartItems(list)
        }
        if (list.size > 0) {
            binding!!.summaryLineItemRecyclerview.visibility = View.VISIBLE
            binding!!.summaryLineItemRecyclerview.adapter = CartAdapter(applicationContext, list)
        }

        if(list.size>1){
            binding!!.singleCheckoutStatusbarItemCountTextview.text =String.format(getString(R.string.msg_items_count_normal),list.size)
        }else{
            binding!!.singleCheckoutStatusbarItemCountTextview.text = String.format(getString(R.string.msg_item_count_normal),list.size)
        }
    }

    /**
     * Draws the local rows and rebuilds paymentAmount from them. The shipping row gets a free
     * label at zero. The coupon area shows the CartModel discount when it applies, or the coupon
     * entry row otherwise. The total goes to both the summary and the status bar.
     */
    private fun showOrderDetails() {

        // With nothing to draw, paymentAmount keeps whatever calculateCartTotal or refreshCheckout
        // left in it.
        if (orderDetailsItemList == null || orderDetailsItemList!!.size == 0)
            return
        binding!!.summaryOrderDetailsRelativeLayout.visibility = View.VISIBLE
        binding!!.summaryOrderDetailsItemsLinearLayout.removeAllViews()
        // The total is rebuilt from the rows on every call.
        paymentAmount = 0.0f
        for (i in orderDetailsItemList!!.indices) {
            val item = orderDetailsItemList!!.get(i)
            val inflater = layoutInflater
            val cartListItemView = inflater.inflate(R.layout.order_details_item, null)
            val label = cartListItemView.findViewById(R.id.order_details_item_name_textview) as TextView
            val value = cartListItemView.findViewById(R.id.order_details_item_value_textview) as TextView
            val labelStr = item.name
            val valueStr = item.amount
            label.text = labelStr
            Logger.log("RowName", labelStr + "..." + valueStr)
            // The shipping row is found by its label, case ignored; a zero amount shows the free
            // label in green.
            if (labelStr.equals(getString(R.string.shipping_charges), true)) {
                if (valueStr == 0.0f) {
                    value.text = getString(R.string.label_free)
                    value.setTextColor(resources.getColor(R.color.green))
                } else
                    value.text = cartUtils.formatOrderPrice(item.amount.toString())
            } else
                value.text = cartUtils.formatOrderPrice(item.amount.toString())

            // Rows marked isAdd add to the total and the others subtract from it. Example:
            // subtotal 100 (add), discount 15 (subtract) and tax 8 (add) give 93.
            if (item.isAdd)
                paymentAmount += item.amount
            else
                paymentAmount -= item.amount

            binding!!.summaryOrderDetailsItemsLinearLayout.addView(cartListItemView)
        }

        // A coupon counts as applied only when CartModel's discount is applicable, has a non-empty
        // code and an amount above zero. Otherwise the entry row returns and discountCode is
        // cleared.
        if (CartModel.getDiscount() != null && CartModel.getDiscount()!!.applicable && CartModel.getDiscount()!!.code.length > 0 && CartModel.getDiscount()!!.amount.toDouble() > 0) {
            binding!!.shoppingCartAppliedCouponView!!.visibility = View.VISIBLE
            binding!!.layoutCouponCode.visibility = View.GONE
            binding!!.summaryDiscountRelativeLayout.visibility = View.VISIBLE
            binding!!.imgCouponSelect.visibility = View.VISIBLE
            discountCode = CartModel.getDiscount()!!.code
            // Strip the mobile discount tag from the displayed code
            val replaceWith = preferences.getString(getString(R.string.tag_mobile_discount), "")!!
            // Every occurrence of the stored tag is removed. Example: with a tag "MOB", the code
            // "MOBSAVE10" shows as "SAVE10".
            if (!TextUtils.isEmpty(replaceWith) && discountCode!!.contains(replaceWith)) {
                discountCode = discountCode!!.replace(replaceWith, "")
            }
            // The code is wrapped in a colored font tag and parsed as HTML, so markup characters
            // in a code are interpreted as markup.
            val message = Html.fromHtml("<font color=\"#0099cc\">" + discountCode + "</font> " + getString(R.string.msg_discount_applied)+"</font>")
            binding!!.shoppingCartAppliedCouponCodeTv.text = message
            val formattedCodeAmount = cartUtils.formatOrderPrice(CartModel.getDiscount()!!.amount)

            // A message resource containing '%' is used as a format string with the amount;
            // otherwise the amount is appended after a space.
            if (getString(R.string.msg_coupon_code_applied_message).contains('%')) {
                binding!!.shoppingCartAppliedCouponCodeSuccessStatusTv.text = String.format(getString(R.string.msg_coupon_code_applied_message, formattedCodeAmount))
            } else {
                binding!!.shoppingCartAppliedCouponCodeSuccessStatusTv.text = getString(R.string.msg_coupon_code_applied_message) + " " + formattedCodeAmount
            }

            // The tag keeps the code before stripping, so a removal sends the code as the server
            // knows it.
            binding!!.imgCouponSelect.tag = CartModel.getDiscount()!!.code
        } else {
            discountCode = ""
            binding!!.shoppingCartAppliedCouponView!!.visibility = View.GONE
            binding!!.layoutCouponCode.visibility = View.VISIBLE
            binding!!.summaryDiscountRelativeLayout.visibility = View.GONE
            binding!!.imgCouponSelect.visibility = View.GONE

        }
        Logger.log("OrderItemTotal", paymentAmount.toString() + "...")
        binding!!.summaryOrderDetailsTotalValueTextView.text = cartUtils.formatOrderPrice(paymentAmount.toString())


        binding!!.singleCheckoutStatusbarTotalTextview.text=cartUtils.formatOrderPrice(paymentAmount.toString())
    }

    /**
     * Draws the order rows that the checkout reports through sdkUtility's order details bundle:
     * labels, signed amounts, a discounted shipping value, gift card chips and the coupon area. It
     * also sets the payment row by the amount due. The total is the bundle's total_price when
     * present, else the signed sum built while drawing.
     */
    private fun displayOrderDetails() {
        // Updates the status bar first, which also sets paymentAmount to the checkout's
        // paymentDue.
        refreshData()
        AnalyticsLogger.logEvent("SinglePageCheckoutActivitydisplayOrderDetails")
        val orderDetails = sdkUtility!!.orderDetailsFromCheckOut

        // An empty details bundle or an empty row list leaves the current rows in place.
        if (orderDetails.isEmpty()) {
            return
        }

        val model = orderDetails.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations
        if (model.size == 0) {
            return
        }

        var addModelAmount = 0.0f

        if (sdkUtility!!.checkoutNew != null) {
            val paymentDue = sdkUtility!!.checkoutNew.paymentDue
            // With something to pay, the card row shows the masked card number or the add-payment
            // prompt. With nothing to pay, a credit-card option shows the no-payment-needed text
            // and hides the card controls, and any other option shows the free-order view.
            if (paymentDue.toDouble() > 0) {
                binding!!.freeOrderRateRelativeLayout.visibility = View.GONE
                if (this.checkoutJson != null && this.checkoutJson!!.has("number")) {
                    var number = this.checkoutJson!!.getString("number")
                    binding!!.paymentTextviewName.text = cartUtils.maskCardNumber(number)
                } else {
                    binding!!.paymentCardEditImageView.visibility = View.GONE
                    binding!!.paymentAddImageView.visibility = View.VISIBLE
                    binding!!.paymentTextviewName.text = getString(R.string.add_payment_info)
                }
            } else if (paymentOption != null) {
                if (paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) {
                    binding!!.layoutPaymentView.visibility = View.GONE
                    binding!!.paymentCardEditImageView.visibility = View.GONE
                    binding!!.paymentCardEditImageView.visibility = View.GONE
                    binding!!.paymentAddImageView.visibility = View.GONE
                    binding!!.paymentTextviewName.text = getString(R.string.order_free_payment_not_required)
                } else {
                    binding!!.freeOrderRateRelativeLayout.visibility = View.VISIBLE
                }
            }
        }

        var appliedGiftCard = false

        // Both containers are cleared because every row and gift card chip below is added again on
        // each redraw.
        binding!!.summaryOrderDetailsItemsLinearLayout.removeAllViews()
        binding!!.paymentOptionsGiftCardFlowLayout.removeAllViews()
        val gson = Gson()

        var discount: CheckoutDiscount? = null
        for (o in model) {
            Logger.log("OrderItemDetail", o.name)
            val tempModel: OrderDetailsItemModel = o
            val view: View = layoutInflater.inflate(R.layout.order_details_item, null)
            var gift_hasUpdateDiscount = false
            var gifUsage: Checkout.GiftCardUsage? = null
            // The row label depends on its id. Gift card rows carry a GiftCardUsage JSON in name
            // and show the gift title with the card's last characters. Discount rows carry a
            // CheckoutDiscount JSON and show the discount title. Shipping rows show their name,
            // other ids get no label, and rows with no id show their name.
            val key: String? = if (tempModel.id != null) {
                if (tempModel.id == getString(R.string.tag_gift_card)) {
                    var temp = gson.fromJson(tempModel.name, Checkout.GiftCardUsage::class.java)
                    var tempUsage = temp.amountUsed.toString()
                    var tempBalance = temp.balance.toString()
                    var tempId = temp.id
                    var tempLastcharaters = temp.lastCharacters
                    var giftCard = GiftCard(tempUsage, tempBalance, tempId, tempLastcharaters)
                    // Each gift card row appends to the list that
                    // OrderConfirmationFragment.getGiftCards() returns.
                    OrderConfirmationFragment.getGiftCards().add(giftCard)
                    gifUsage = temp
                    getString(R.string.msg_offer_title_gift) + " : ****" + temp.lastCharacters
                } else if (tempModel.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                    var discountTotal = gson.fromJson(tempModel.name, CheckoutDiscount::class.java)
                    discount = discountTotal
                    getString(R.string.discount)
                } else if (tempModel.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                    tempModel.name
                } else {
                    null
                }
            } else if (TextUtils.isEmpty(null as String?)) {
                // TextUtils.isEmpty(null) is true, so rows with no id always take this branch and
                // the null label below is not reached.
                tempModel.name
            } else {
                null
            }
            // without a discount row the locally stored discount is used, else the line items' discount allocations are collected
            if (tempModel.id != null) {
                // This runs for every row that has an id; in the allocations branch, each such row
                // appends all line items' allocations to the list that
                // OrderConfirmationFragment.getDiscountAllocations() returns.
                if (discount == null && sdkUtility!!.localDiscount != null) {
                    discount = sdkUtility!!.localDiscount
                } else if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                    for (i in 0 until sdkUtility!!.checkoutNew.lineItems.size) {
                        OrderConfirmationFragment.getDiscountAllocations().addAll(sdkUtility!!.checkoutNew.lineItems[i].discountAllocations!!)
                    }
                }
            }
            val textView = view.findViewById<View>(R.id.order_details_item_name_textview) as TextView
            val valueTextView = view.findViewById<View>(R.id.order_details_item_value_textview) as TextView

            //variables to handle discounted shipping rates
            var discountObj = tempModel.amount

            textView.text = key
            // A shipping row of zero shows the free label. A row that subtracts shows its amount
            // with a leading minus, in green.
            if (tempModel.id != null && (tempModel.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true) && discountObj == 0.0f)) {
                valueTextView.text = getString(R.string.label_free)
                valueTextView.setTextColor(resources.getColor(R.color.green))
            } else {
                var value = cartUtils.formatOrderPrice(tempModel.amount.toString())
                if (!tempModel.isAdd) {
                    value = "- $value"
                    valueTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                }
                valueTextView.text = value
            }
            if (discountAllocations != null && discountAllocations.size > 0) {
                //in case of shipping rates, if any discounts are there, the corresponding discount is to be shown
                if (tempModel.id != null && tempModel.id == getString(R.string.tag_shipping_rate)) {
                    // When the checkout has discount allocations, the shipping row shows its
                    // amount minus the first allocation, and that net value goes into the total.
                    // Example: shipping 10 with an allocation of 4 shows 6. With an allocation of
                    // 10 or more it shows the free label.
                    discountObj = tempModel.amount - discountAllocations[0].amount.toFloat()
                    valueTextView.text = cartUtils.formatOrderPrice(discountObj.toString())
                    if (discountObj <= 0) {
                        valueTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                        valueTextView.text = getString(R.string.label_free)
                    }
                    if (tempModel.isAdd) {
                        addModelAmount += discountObj.toFloat()
                    } else {
                        addModelAmount -= discountObj.toFloat()
                    }
                    gift_hasUpdateDiscount = true
                }
            }
            // Rows not already counted as discounted shipping add or subtract their full amount.
            if (!gift_hasUpdateDiscount) {
                if (tempModel.isAdd) {
                    addModelAmount += tempModel.amount.toFloat()
                } else {
                    addModelAmount -= tempModel.amount.toFloat()
                }
            }
            // Each gift card row also gets a chip with its last characters and a remove button.
            if (gifUsage != null) {
                binding!!.paymentOptionsGiftCardFlowLayout.visibility = View.VISIBLE
                appliedGiftCard = true
                val view1 = layoutInflater.inflate(
                        R.layout.payment_options_gift_card_item_flow_layout,
                        null)

                val tvGiftCardValue = view1.findViewById<View>(R.id.payment_options_gift_name) as TextView
                val ivRemove = view1.findViewById<View>(R.id.payment_options_gift_remove_iv) as ImageView
                ivRemove.setColorFilter(ContextCompat.getColor(applicationContext, R.color.green))
                tvGiftCardValue.text = "****${gifUsage.lastCharacters}"

                val removeLayout = view1.findViewById<View>(R.id.payment_options_gift_remove) as RelativeLayout


                // Remove asks for confirmation, then sends this row's name (the usage JSON) to
                // RemoveGiftCardTask.
                removeLayout.setOnClickListener { v ->
                    run {
                        onOrderItemClicked(tempModel, v)
                    }
                }

                val layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.rightMargin = resources.getDimension(R.dimen.top_margin_10).toInt()
                view1.layoutParams = layoutParams

                // add view to layout
                binding!!.paymentOptionsGiftCardFlowLayout.addView(view1)
            }
            // The discount variable persists across rows. Once a discount row or the local
            // discount is found, the coupon view stays shown for every later row; rows before that
            // reset the area to the entry row.
            if (discount != null && discount.amount.isNotEmpty() && discount.amount.toDouble() > 0) {
                binding!!.layoutCouponCode.visibility = View.GONE
                binding!!.shoppingCartAppliedCouponView.visibility = View.VISIBLE
                binding!!.shoppingCartAppliedCouponView.visibility = View.VISIBLE
                this.discountCode = discount.code
                val discountPrefix = preferences.getString(getString(R.string.tag_mobile_discount), "")!!;
                if(!TextUtils.isEmpty(discountPrefix) && discountCode!!.contains(discountPrefix)){
                    discountCode = discountCode!!.replace(discountPrefix, "");
                }
                val couponCodeText: Spanned = Html.fromHtml("<font color=\"#0099cc\">" + discountCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                binding!!.shoppingCartAppliedCouponCodeTv.setText(couponCodeText)
                val amountString = cartUtils.formatOrderPrice(discount.amount)
                var messageText: String
                if(getString(R.string.msg_coupon_code_applied_message).contains('%')){
                    messageText = String.format(getString(R.string.msg_coupon_code_applied_message,amountString))
                }else{
                    messageText = getString(R.string.msg_coupon_code_applied_message) + " ${amountString}"
                }
                binding!!.shoppingCartAppliedCouponCodeSuccessStatusTv.setText(messageText)
                binding!!.shoppingCartAppliedCouponView.tag = discount.code
            } else {
                this.discountCode = ""
                binding!!.layoutCouponCode.visibility = View.VISIBLE
                binding!!.shoppingCartAppliedCouponView.visibility = View.GONE
                binding!!.shoppingCartAppliedCouponView.visibility = View.GONE
            }
            binding!!.summaryOrderDetailsItemsLinearLayout.addView(view)
        }

        // With at least one gift card, an add chip ends the row so another card can be entered.
        if (!appliedGiftCard) {
            binding!!.paymentOptionsGiftCardFlowLayout.visibility = View.GONE
        } else {
            var addGiftCardView: View = layoutInflater.inflate(R.layout.payment_options_gift_card_add_sing, null)
            addGiftCardView.setOnClickListener { view: View?-> onAddGiftCardClick(view!!) }
            val height = resources.getDimension(R.dimen.top_margin_26).toInt()
            val layoutParams = FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height)

            // setting some margin
            layoutParams.rightMargin = 1
            addGiftCardView.layoutParams = layoutParams
            binding!!.paymentOptionsGiftCardFlowLayout.addView(addGiftCardView)
        }

        // The checkout's own total_price wins over the sum built above; the sum is used only when
        // the bundle lacks it.
        if (orderDetails.containsKey(getString(R.string.total_price))) {
            binding!!.summaryOrderDetailsTotalValueTextView.text = cartUtils.formatOrderPrice(orderDetails.getString(getString(R.string.total_price)))
        } else {
            binding!!.summaryOrderDetailsTotalValueTextView.text = cartUtils.formatOrderPrice(addModelAmount.toString())
        }
    }

    /**
     * Removal needs the network; offline, only a message shows.
     */
    private fun onOrderItemClicked(orderDetailsItemModel: OrderDetailsItemModel, view: View) {
        if (NetworkUtils.isNetworkAvailable()) {
            showRemoveGiftCardWarning(orderDetailsItemModel.name)
        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    /**
     * A click on the sign-in text opens the shipping-address sheet.
     */
    private fun onActionViewClicked(view: View) {
        openAddressSheet("shipping_address")
    }


    /**
     * With an address, it sends analytics, writes the address text, picks the shipping currency by
     * country, then creates or updates the checkout and shows the address block. Without an
     * address, it hides the rate, coupon, payment and address rows, disables place order and shows
     * the no-address text. If the currency flag is set, it also restores the store currency
     * format.
     */
    private fun updateShippingAddress() {

        billingAddress?.let { billing ->

            cartUtils.sendSelectAddressAnalytics(applicationContext, billing, paymentAmount)

            showBillingAddress(billing)
            // With the currency flag and a country table, the address's country picks the shipping
            // currency. If the country is absent, the first entry whose currency code equals the
            // store currency is used, and the country code is set to "invalid". Keys are visited
            // in the JSON object's iteration order.
            if (checkoutInProgress && details != null) {
                countryMatched = false
                val jsonObject = JSONObject(details)
                // use the currency of the selected country, else the entry matching the store currency
                for (key in jsonObject.keys()) {
                    val jsonArray = jsonObject.get(key) as JSONArray
                    if (key == billing.country) {

                        AppConfig.storeSettings.setShippingCurrency(
                            Html.fromHtml(
                                cartUtils.formatCurrencySymbol(jsonArray.getString(3))
                            ).toString()
                        )
                        AppConfig.storeSettings.shippingCountryCode = jsonArray.getString(0)
                        AppConfig.storeSettings.shippingCurrencyCode = jsonArray.getString(2)
                        AppConfig.storeSettings.shippingCurrencyDecimal = jsonArray.getString(4)
                        countryMatched = true
                        break
                    }
                }
                if (!countryMatched) {
                    for (key in jsonObject.keys()) {
                        val jsonArray = jsonObject.get(key) as JSONArray
                        if (jsonArray.getString(2).equals(AppConfig.storeSettings.getCurrency(), ignoreCase = true)){
                            AppConfig.storeSettings.setShippingCurrency(
                                Html.fromHtml(
                                    cartUtils.formatCurrencySymbol(jsonArray.getString(3))
                                ).toString()
                            )
                            AppConfig.storeSettings.shippingCountryCode = "invalid"
                            AppConfig.storeSettings.shippingCurrencyCode = jsonArray.getString(2)
                            AppConfig.storeSettings.shippingCurrencyDecimal = jsonArray.getString(4)
                            break
                        }

                    }
                }
            }

            // With no checkout yet, one is created; otherwise updateCheckout decides whether to
            // keep, update or rebuild it.
            if (sdkUtility?.checkoutNew == null) {
                submitOrder("", "")
            } else {
                updateCheckout()
            }
            binding!!.addressShippingSelectedRateProgressBar.visibility = View.GONE
            binding!!.addressShippingSelectedAddressRelativeLayout.visibility = View.VISIBLE
            binding!!.addressShippingSelectedAddressTextview.visibility = View.VISIBLE
            binding!!.layoutAddress.visibility = View.VISIBLE
            binding!!.addressShippingSelectedAddressAddImageView.visibility = View.GONE

            binding!!.addressShippingSelectedAddressRelativeLayout.visibility = View.VISIBLE

        } ?: run {
            binding!!.addressShippingSelectedRateRelativeLayout.visibility = View.GONE
            setPlaceOrderEnabled(false)
            binding!!.layoutCouponCode.visibility = View.GONE
            binding!!.addressShippingSelectedAddressRelativeLayout.visibility = View.GONE
            binding!!.layoutPaymentView.visibility = View.GONE
            binding!!.layoutAddress.visibility = View.GONE
            binding!!.addressShippingSelectedAddressTextview!!.text = getString(R.string.no_address_added)
            binding!!.addressShippingSelectedAddressAddImageView.visibility = View.VISIBLE
            binding!!.addressShippingSelectedAddressEditImageView.visibility = View.GONE
            binding!!.addressShippingSelectedAddressTextview!!.text = getString(R.string.no_address_added)
            if(checkoutInProgress){
                AppConfig.storeSettings.setShippingCurrency(AppConfig.storeSettings.getCurrency_format())
            }
        }
    }



    /**
     * Compares the held checkout with the current cart, address, order attributes and note, and
     * picks how to bring it in line. A positive first discount allocation, or any two kinds of
     * change at once, drops the checkout and creates a new one. A single change calls submitOrder
     * with the arguments given in the branches below. No change keeps the checkout and goes to
     * refreshCheckoutView(true).
     */
    private fun updateCheckout() {
        val cartDataChanged = hasCartChanged()

        val isAddressChanged = isAddressChanged(sdkUtility?.checkoutNew?.shippingAddress, billingAddress)
        val savedDiscounts = sdkUtility?.checkoutNew?.discounts
        // isDiscountChanged is true when the two maps' sets of values differ (see
        // areCheckoutMapsEqual).
        val isDiscountChanged = areCheckoutMapsEqual(savedDiscounts, appliedDiscounts)
        val isNoteChanged = hasNoteChanged()


        //check if there are any discount allocations.
        val discountAllocation = sdkUtility!!.checkoutNew.discountAllocations
        // A checkout whose first discount allocation is above zero is replaced with a fresh one
        // before any other check.
        if (discountAllocation != null && discountAllocation.size > 0) {
            val discountAllocationModel = discountAllocation[0]
            val amount = discountAllocationModel.amount
            if (amount.toFloat() > 0) {
                sdkUtility?.setCheckoutNew(null)
                submitOrder("", "")
                return
            }
        }


        when {
            // Branches are tried in order and the first match wins. Cart and address, attributes
            // and address, cart and attributes, and the note with any other change all end in a
            // fresh checkout.
            cartDataChanged && isAddressChanged -> {
                sdkUtility?.setCheckoutNew(null)
                submitOrder("", "")
            }
            isDiscountChanged && isAddressChanged -> {
                sdkUtility?.setCheckoutNew(null)
                submitOrder("", "")
            }

            cartDataChanged && isDiscountChanged -> {
                sdkUtility?.setCheckoutNew(null)
                submitOrder("", "")
            }

            isNoteChanged && (cartDataChanged || isDiscountChanged || isAddressChanged) -> {
                sdkUtility?.setCheckoutNew(null)
                submitOrder("", "")
            }

            // A cart change alone calls submitOrder with an empty id and "Y", and only when a
            // checkout is held. An address change alone calls it with the checkout's id and an
            // empty second argument.
            cartDataChanged || isAddressChanged -> {
                val type = if(cartDataChanged) "Y" else "N"
                if(cartDataChanged){
                    if(sdkUtility?.checkoutNew != null){
                        submitOrder("", type)
                    }
                } else {
                    sdkUtility?.checkoutNew?.let { submitOrder(it.id, "") }
                }
            }
            isDiscountChanged && isNoteChanged -> {
                sdkUtility?.checkoutNew?.let { submitOrder(it.id, "ON") }
            }
            // An attribute change alone sends "orderCustom", and a note change alone sends "note",
            // both with the held checkout's id.
            isDiscountChanged -> {
                sdkUtility?.checkoutNew?.let { submitOrder(it.id, "orderCustom") }
            }
            isNoteChanged -> {
                sdkUtility?.checkoutNew?.let { submitOrder(it.id, "note") }
            }
            else -> {
                // With nothing changed, the checkout is kept, the saved coupon applied again and
                // the rates fetched.
                refreshCheckoutView(true)
            }
        }

    }


    /**
     * Compares the value of the last non-empty "note" integration with the checkout's note.
     * Example: no note integration and a checkout note of null count as unchanged. A checkout note
     * of "" with no note integration counts as changed.
     */
    private fun hasNoteChanged(): Boolean {
        var cartNote: String? = null
        var savedNote: String? = null
        if (integrations != null) {
            for (integrationsModel in integrations!!) {
                if (TextUtils.equals(integrationsModel.type, "note")) {
                    if(integrationsModel.value.length > 0) {
                        cartNote = integrationsModel.value
                    }
                }
            }
        }

        //fetching note for saved checkout
        if(sdkUtility?.checkoutNew != null) {
            savedNote = sdkUtility?.checkoutNew?.note
        }
        return cartNote != savedNote
    }

    /**
     * Brings the checkout's coupon in line with CartModel. A blank cart code while a local
     * discount exists calls removeCoupon with that blank code. Every other case applies the cart
     * code, blank included, with no UI attached.
     */
    private fun applySavedCoupon() {
        var couponCode = ""
        if (CartModel.getDiscount() != null) {
            couponCode = CartModel.getDiscount().code
        }
        if (couponCode.isNullOrBlank() && sdkUtility!!.localDiscount != null) {
            removeCoupon(couponCode)
        } else {
            applyCouponCode(couponCode, null, null, null, null, null)
        }
    }

    /**
     * Starts ApplyCouponTask with the apply tag. On success, a checkout that needs shipping lists
     * its rates again so CouponResultCallback can restore the earlier rate and mark the coupon
     * applied; otherwise the status bar refreshes, the coupon is marked applied and the sheet
     * closes. On failure, a non-empty message goes into errorLayout, an empty one closes the
     * sheet, and the apply controls are restored. applySavedCoupon passes null for every UI
     * argument.
     */
    private fun applyCouponCode(
        code: String, errorLayout: TextInputLayout?, couponLayout: RelativeLayout?,
        applyButton: TextView?, couponInput: EditText?, progressBar: DotProgressBar?
    ) {
        val tag = getString(R.string.tag_apply)
        val bundle = buildTagBundle(tag, code, false)

        val applyCouponTask = ApplyCouponTask(
            requestCode, null, applicationContext, bundle,
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    val checkout = sdkUtility?.checkoutNew
                    // checkoutNew must be set when the task completes.
                    val currentShipRate = checkout!!.shippingLine
                    if (checkout.requiresShipping) {
                        val couponResultTask = ShopifyTask(
                            requestCode,
                            null,
                            applicationContext,
                            getString(R.string.list),
                            bundle,
                            CouponResultCallback(progressBar, applyButton, currentShipRate, this@SinglePageCheckoutActivity)
                        )
                        couponResultTask.execute()
                    } else {
                        resetCheckoutState()
                        setCouponApplied()
                        bottomSheetDialog?.dismiss()
                    }
                }

                override fun onTaskFailed(response: Any) {
                    if (!TextUtils.isEmpty(response.toString())) {
                        val errorMessage = response.toString()
                        if (!TextUtils.isEmpty(errorMessage)) {
                            val str = SpannableString(errorMessage)
                            str.setSpan(ErrorColorSpan(AppConfig.errorColor), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            errorLayout?.error = str
                            errorLayout?.isErrorEnabled = true
                        }
                    } else {
                        bottomSheetDialog?.dismiss()
                    }
                    progressBar?.visibility = View.GONE
                    applyButton?.visibility = View.VISIBLE
                    couponInput?.isEnabled = true
                }
            })
        applyCouponTask.execute()
    }

    /**
     * Builds the bundle the coupon tasks share: "TAG", the code under tag_code, and the remove
     * flag only when it is true.
     */
    private fun buildTagBundle(tag: String, code: String, isRemove: Boolean): Bundle{
        val bundle = Bundle()
            .apply {

                putSerializable("TAG", tag)
                putString(getString(R.string.tag_code), code)
                if(isRemove) {
                    putBoolean(getString(R.string.need_to_remove_discount), isRemove)
                }
            }
        return bundle
    }

    /**
     * Starts RemoveCouponTask with the apply tag, the code and no callback, so its outcome is not
     * observed here.
     */
    private fun applyDiscountCode(code: String) {
        val tag = getString(R.string.tag_apply)
        val bundle = buildTagBundle(tag, code, false)
        val removeCouponTask = RemoveCouponTask(requestCode, null, applicationContext, bundle, null)
        removeCouponTask.execute()
    }

    /**
     * Starts the same task with an empty code and need_to_remove_discount set, again with no
     * callback.
     */
    private fun removeDiscount(){
        val tag = getString(R.string.tag_apply)
        val bundle = buildTagBundle(tag, "", true)
        val removeCouponTask = RemoveCouponTask(requestCode, null, applicationContext, bundle, null)
        removeCouponTask.execute()
    }

    /**
     * Redraws the shipping rate's value from the checkout, then the item strip and the order rows.
     * With discount allocations, the value is the rate's price minus the first allocation. Without
     * them, a zero price shows the free label and any other price shows in black. shippingLine
     * must be set whenever allocations exist.
     */
    private fun updateTotal() {
        val checkout = sdkUtility!!.getCheckoutNew()
        val shippingRate = checkout.shippingLine

        val discounts = checkout.discountAllocations

        if (discounts != null && discounts.isNotEmpty()) {
            val shippingAmount = shippingRate!!.price.toFloat()
            val amount = discounts[0].amount.toFloat()
            // Example: a price of 8 with an allocation of 3 shows 5; an allocation of 8 or more
            // shows the free label in green.
            val newTotal = shippingAmount - amount

            if (newTotal <= 0) {
                binding!!.addressShippingSelectedRateValueTextview.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.green
                    )
                )
                binding!!.addressShippingSelectedRateValueTextview.text = getString(R.string.label_free)
            } else
                binding!!.addressShippingSelectedRateValueTextview.text = cartUtils.formatOrderPrice(newTotal.toString())
        } else {

            try {

                // compareTo ignores scale, so a price of 0.00 counts as zero.
                if (BigDecimal.ZERO.compareTo(shippingRate!!.price) == 0) {
                    binding!!.addressShippingSelectedRateValueTextview.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.green
                        )
                    )
                    binding!!.addressShippingSelectedRateValueTextview.text = getString(R.string.label_free)
                } else {
                    binding!!.addressShippingSelectedRateValueTextview.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.black
                        )
                    )
                    binding!!.addressShippingSelectedRateValueTextview.text = cartUtils.formatOrderPrice(shippingRate.price.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        setupPaymentSection()

        displayOrderDetails()
    }

    /**
     * Compares the values of two maps to detect a change.
     */
    private fun areCheckoutMapsEqual(
        oldMap: HashMap<String, String>?,
        newMap: HashMap<String, String>?
    ): Boolean {
        // Returns true when the two value sets differ, which updateCheckout reads as a change;
        // keys and duplicate values are ignored. Example: {a=X, b=X} against {c=X} gives false. An
        // empty old map with a null new map gives false, and so does any null new map.
        return if (oldMap != null && oldMap.isEmpty() && newMap == null) {
            false
        } else {
            newMap != null && HashSet(oldMap!!.values) != HashSet(newMap.values)
        }
    }

    /**
     * Checks if the local cart has changed from current shopify checkout line items
     */
    private fun hasCartChanged(): Boolean {

        // Compares the checkout's lines with the store cart's lines, and different counts mean a
        // change. Otherwise the outer loop walks the store cart: each of its lines needs a
        // checkout line with the same id and quantity, and the last id match decides. Example:
        // checkout A×2, B×1 against cart A×2, B×3 reports a change. Any exception, including a
        // missing checkout line list, also reports a change.
        val checkoutCartList: List<LineItem>? = sdkUtility?.getCheckoutNew()?.lineItems
        val currentCartList = SDKUtility.getInstance(applicationContext).cart?.lineItems ?: ArrayList<LineItem>()

        try {

            //check for cart size change
            if (checkoutCartList!!.size != currentCartList.size) {
                return true
            }

            //Check for item change
            for (checkoutItem in currentCartList) {

                // Starts as changed, so a cart line with no checkout line of the same id counts as
                // a change.
                var itemChanged = true

                for (currentItem in checkoutCartList) {

                    if (checkoutItem.id.equals(currentItem.id)) {

                        if (checkoutItem.quantity == currentItem.quantity) {
                            //Not changed if quantity not changed
                            itemChanged = false
                        } else {
                            itemChanged = true
                        }
                    } else if (HashSet(checkoutItem.properties.values) != HashSet(checkoutItem.properties.values)) {
                        itemChanged = false
                    }
                }

                if (itemChanged) return true
            }

            return false
        } catch (e: Exception) {

            return true
        }
    }

    private fun isAddressChanged(
        checkoutAddress: Checkout.ShippingAddress?,
        currentAddress: AddressModel?
    ): Boolean {
        // Compares seven address fields case-sensitively; names and company are not compared. Two
        // nulls count as equal, so no checkout address and no current address give false, while a
        // null against a value gives true. Example: the zips "10001" and "10001 " differ.
        return (!checkoutAddress?.address1.equals(currentAddress?.getAddress1(), false)
                || !checkoutAddress?.address2.equals(currentAddress?.getAddress2(), false)
                || !checkoutAddress?.phone.equals(currentAddress?.getMobile(), false)
                || !checkoutAddress?.zip.equals(currentAddress?.getPincode(), false)
                || !checkoutAddress?.country.equals(currentAddress?.getCountry(), false)
                || !checkoutAddress?.province.equals(currentAddress?.getState(), false)
                || !checkoutAddress?.city.equals(currentAddress?.getCity(), false))
    }

    private fun setPlaceOrderEnabled(b: Boolean) {

        binding!!.checkoutConfirmButton.isEnabled = b

        // A disabled button's background is drawn at alpha 41 out of 255, and an enabled one at
        // full opacity.
        if (b) binding!!.checkoutConfirmButton.background.alpha = 255 else binding!!.checkoutConfirmButton.background.alpha =
            41
    }

    /**
     * Requests the checkout_summary_page config on an IO thread and applies it on the main thread.
     * object1 sets isBillingRequired and the billing-same-as-shipping row; object2 sets
     * isPaymentEnabled and the add-payment button. Errors and completion are ignored, so the
     * defaults stay.
     */
    private fun fetchCheckoutConfig() {

        val getCheckoutConfigHandler = GetConfigHandler(
            applicationContext,
            "checkout_summary_page", JSONObject()
        )

        getCheckoutConfigHandler.sendRequest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : DisposableObserver<ConfigModel>() {

                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                override fun onNext(configModel: ConfigModel) {
                    if (configModel.object1 != null) {
                        isBillingRequired = configModel.object1 as Boolean
                        if (isBillingRequired) {
                            binding!!.creditCardBillingSameShippingRelativeLayout.visibility = View.VISIBLE
                        } else {
                            binding!!.creditCardBillingSameShippingRelativeLayout.visibility = View.GONE
                            binding!!.billingAddress.visibility = View.GONE
                        }
                    }
                    if (configModel.object2 != null) {
                        isPaymentEnabled = configModel.object2 as Boolean
                        if (isPaymentEnabled) {
                            binding!!.paymentAddImageView.visibility = View.VISIBLE
                        } else {
                            binding!!.paymentAddImageView.visibility = View.GONE
                            binding!!.billingAddress.visibility = View.GONE
                        }
                    }
                }
            })
    }

    /**
     * With the address hook, no server checkout is made: the screen is marked ready, place order
     * is enabled and the local rows are drawn. Otherwise CheckoutRequestTask runs with the
     * customer token, email, integrations and attributes, and its completion creates the checkout
     * and attaches the customer and address. SDKId and deviceToken go to the task unchanged.
     */
    private fun submitOrder(SDKId: String, deviceToken: String) {
        try {
            if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey(
                    "setCheckoutBehaviourWithAddress"
                )
            ) {

                isBehaviourWithAddress = true
                setPlaceOrderEnabled(true)
                binding!!.addressShippingSelectedRateRelativeLayout!!.visibility = View.GONE
                showOrderDetails()
            } else {

                // Without a guest email, the email sent is the text of R.string.login.
                var email = getString(R.string.login)

                if (!TextUtils.isEmpty(guestEmail)) email = guestEmail

                // The rate and payment rows stay hidden until the new checkout's rates arrive.
                binding!!.progressBarMain.visibility = View.VISIBLE
                binding!!.addressShippingSelectedRateTextview.visibility = View.GONE
                binding!!.addressShippingSelectedRateValueTextview.visibility = View.GONE
                binding!!.layoutPaymentView.visibility = View.GONE

                isBehaviourWithAddress = false

                val checkoutRequestTask = CheckoutRequestTask(
                    requestCode,
                    null,
                    this,
                    SDKUtility.getCustomer()?.accessToken,
                    email,
                    integrations,
                    appliedDiscounts,
                    SDKId,
                    deviceToken,
                    object : TaskCallback {
                        // The store cart is in step with the device's cart: the checkout the steps work on is made of its lines
                        // (a buy now's of its one item), with the chosen address as its shipping address (its rates depend on it).
                        override fun onTaskCompleted(response: Any) {
                            CheckoutCreateRequest(SDKUtility.graphClient()).create(if (isFromBuyNow) arrayListOf(appConfigManager.getBuyNowItem())
                                else LocalCart.getInstance().items, email).execute()
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ created ->
                                    // a logged-in customer's checkout is theirs: its order joins their orders
                                    val token = SDKUtility.getCustomer()?.accessToken
                                    if (token == null) withAddress(created)
                                    else CustomerCheckoutService(ShopifyClient.getInstance(), SDKUtility.graphClient())
                                        .associateCustomer(ID(created.id), token, then { withAddress(it) })
                                }, { onTaskFailed(it.message ?: "") })
                        }

                        // Reads billingAddress when the checkout arrives, not when the request
                        // started. Without an address, the checkout is stored as created.
                        private fun withAddress(created: Checkout) {
                            val address = billingAddress
                            if (address == null) onCheckoutCreated(created)
                            else ShippingAddressService(ShopifyClient.getInstance(), SDKUtility.graphClient()).updateShippingAddress(
                                ID(created.id), Storefront.MailingAddressInput().setAddress1(address.address1).setAddress2(address.address2)
                                    .setCity(address.city).setCompany(address.company).setCountry(address.country)
                                    .setFirstName(address.first_name).setLastName(address.last_name).setPhone(address.mobile)
                                    .setProvince(address.state).setZip(address.pincode), then { onCheckoutCreated(it) })
                        }

                        // Adapts the services' OrderCallback to a lambda; errors go to
                        // onTaskFailed with their message, or an empty string.
                        private fun then(next: (Checkout) -> Unit) = object : ShopifyCallbacks.OrderCallback {
                            override fun onResponse(checkout: Any?) = next(checkout as Checkout)
                            override fun onError(error: Throwable?) = onTaskFailed(error?.message ?: "")
                        }

                        // Stores the checkout, hides the overlay and continues to
                        // refreshCheckoutView, which fetches rates or marks the screen ready.
                        private fun onCheckoutCreated(checkout: Checkout) {
                            sdkUtility!!.setCheckoutNew(checkout)
                            setLoading(this@SinglePageCheckoutActivity, false)
                            refreshCheckoutView()
                        }

                        // Clears the payment flag and hides the overlay and the rate row. Offline,
                        // it shows the no-internet text; otherwise it shows the message when
                        // non-empty and clears the coupon flag.
                        override fun onTaskFailed(response: Any) {
                            setProcessingPayment(this@SinglePageCheckoutActivity, false)
                            binding!!.progressBarMain.visibility = View.GONE
                            binding!!.addressShippingSelectedRateRelativeLayout!!.visibility = View.GONE
                            if (!NetworkUtils.isNetworkAvailable()) {
                                showInfo(
                                    this@SinglePageCheckoutActivity,
                                    getString(R.string.check_internet)
                                )
                            } else {
                                if (!TextUtils.isEmpty(response.toString())) {
                                    showMessage(response.toString())
                                }
                                setCouponApplied(this@SinglePageCheckoutActivity, false)
                                setProcessingPayment(this@SinglePageCheckoutActivity, false)
                            }
                        }

                    }
                )

                checkoutRequestTask.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the shipping rates when the checkout requires shipping
     */
    private fun refreshCheckoutView(isCouponApplied: Boolean = false) {
        // With isCouponApplied, the saved coupon is applied again first, and checkoutNew must be
        // set. The payment section shows when the config enables payment or billing. A checkout
        // needing shipping shows a rate spinner and fetches rates; one that does not is ready for
        // place order at once. initSdkUtility then redraws from the checkout.
        if (isCouponApplied) {
            applySavedCoupon()
        }
        binding!!.progressBarMain.visibility = View.GONE
        if (isPaymentEnabled || isBillingRequired) {
            binding!!.paymentTitleRelative.visibility = View.VISIBLE
            binding!!.layoutPaymentView.visibility = View.VISIBLE
        } else {
            binding!!.paymentTitleRelative.visibility = View.GONE
            binding!!.layoutPaymentView.visibility = View.GONE
        }
        // isGuestLogin holds whether the checkout requires shipping.
        isGuestLogin = sdkUtility!!.getCheckoutNew().requiresShipping
        if (isGuestLogin) {
            binding!!.addressShippingSelectedRateRelativeLayout!!.visibility = View.VISIBLE
            binding!!.addressShippingSelectedRateProgressBar!!.visibility = View.VISIBLE
            binding!!.addressShippingSelectedRateTextview.visibility = View.GONE
            binding!!.addressShippingSelectedRateValueTextview.visibility = View.GONE
            fetchShippingRates()
        } else {
            binding!!.addressShippingSelectedRateRelativeLayout!!.visibility = View.GONE
            isBehaviourWithAddress = true
            setPlaceOrderEnabled(true)
        }
        initSdkUtility()
    }

    /**
     * Picks among the rates in order of preference. First comes the rate whose handle matches the
     * checkout's current shipping line, case ignored. Next is the first stored default title that
     * matches a rate title, case ignored, in stored order. Last is the first rate. Callers pass
     * non-empty lists. Example: defaults "Express,Standard" with rates [Standard, Express] and no
     * current line pick Express.
     */
    private fun selectShippingRate(list: List<Checkout.ShippingRate>): Checkout.ShippingRate {

        val previousShippingRate = sdkUtility!!.getCheckoutNew()
        if (previousShippingRate.shippingLine != null) {

            for (i in list.indices) {
                if (list[i].handle.equals(
                        previousShippingRate.shippingLine!!.handle,
                        ignoreCase = true
                    )
                ) {
                    return list[i]
                }
            }
        }

        val defaultShippings = localCartHelper!!.getString(
            applicationContext, packageName,
            getString(R.string.tag_default_shipping), ""
        )

        if (!TextUtils.isEmpty(defaultShippings)) {

            try {

                // Titles are not trimmed, so a space after a comma becomes part of the title.
                val defaultShippingList = defaultShippings.split(",")

                for (shipping in defaultShippingList) {
                    for (i in list.indices) {
                        if (list[i].title.equals(shipping, ignoreCase = true)) {
                            return list[i]
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return list[0]
    }

    /**
     * Lists the checkout's shipping rates and applies the preferred one. An empty list or a
     * failure marks the screen not ready and shows that the address cannot be shipped to. When
     * offline from the start, a retry alert runs updateShippingAddress again on OK.
     * isSetAvailableShippingRates is passed to applyShippingRate as its isCouponApplied flag.
     */
    private fun fetchShippingRates(
        isSetAvailableShippingRates: Boolean = false
    ) {

        if (NetworkUtils.isNetworkAvailable()) {

            val orderJson = sdkUtility!!.getOrderDetailsFromCheckOut()

            ShopifyTask(
                requestCode,
                null,
                applicationContext,
                getString(R.string.list),
                orderJson,
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {

                        var shippingRateList = response as List<*>
                        if (shippingRateList.isNotEmpty()) {
                            binding!!.layoutShippingRate!!.visibility = View.VISIBLE
                            val cartItems =
                                mapCartItems(this@SinglePageCheckoutActivity, shippingRateList)
                            applyShippingRate(
                                cartItems,
                                isSetAvailableShippingRates
                            )
                        } else {
                            isBehaviourWithAddress = false

                            binding!!.addressShippingSelectedRateProgressBar!!.visibility = View.GONE
                            binding!!.addressShippingSelectedRateTextview.visibility = View.VISIBLE
                            binding!!.addressShippingSelectedRateEditImageView.visibility = View.GONE
                            binding!!.addressShippingSelectedRateTextview.text =
                                (getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        isBehaviourWithAddress = false

                        binding!!.layoutShippingRate!!.visibility = View.VISIBLE
                        binding!!.addressShippingSelectedRateProgressBar!!.visibility = View.GONE
                        binding!!.addressShippingSelectedRateTextview.visibility = View.VISIBLE
                        binding!!.addressShippingSelectedRateEditImageView.visibility = View.GONE
                        binding!!.addressShippingSelectedRateTextview.text =
                            (getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        if (!NetworkUtils.isNetworkAvailable()) {
                            showInfo(
                                this@SinglePageCheckoutActivity,
                                getString(R.string.check_internet)
                            )
                        }
                    }
                }).execute()

        } else {
            isBehaviourWithAddress = false
            val msg = getString(R.string.check_internet)
            showAddressRetryAlert(msg)
        }
    }

    /**
     * Opens CheckoutFragment as a dialog with the guest email, the buy-now flag and the
     * single-page flag. card_data is added only for non-empty details, so the "" that
     * startCheckout passes sends none.
     */
    fun showOrderDetails(details: String) {

        val checkoutFragment = CheckoutFragment()
        val bundle = Bundle()

        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(
                getString(R.string.guest_email),
                guestEmail
            )
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        bundle.putBoolean("single_page_checkout", true)
        if (!TextUtils.isEmpty(details))
            bundle.putString("card_data", details)

        checkoutFragment.setArguments(bundle)
        checkoutFragment.show(supportFragmentManager, checkoutFragment.getTag())

    }

    /**
     * Opens the address sheet for the given type, pre-filled with billingAddress for
     * "billing_address" and with shippingAddress otherwise. add_email is set under the same
     * condition as in openAddressSheet, and the sheet answers through onFragmentEvent.
     */
    fun setAddress(address_type: String, address_validation: Boolean) {
        val setAddressDialog = UserProfileDialogFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(
                getString(R.string.guest_email),
                guestEmail
            )
        }

        if (address_type == "billing_address") {
            if (billingAddress != null) {
                bundle.putParcelable(
                    getString(R.string.selected_address),
                    billingAddress
                )
            }
        } else {
            if (shippingAddress != null) {
                bundle.putParcelable(
                    getString(R.string.selected_address),
                    shippingAddress
                )
            }
        }

        if (!TextUtils.isEmpty(accountRequirement)
            && !accountRequirement.equals(getString(R.string.required))
            && !Utility.getInstance(applicationContext).IsUserLoggedIn()
            && SDKUtility.getCustomer() == null
        ) {
            bundle.putBoolean("add_email", true)
        }
        bundle.putString("source_screen", "checkout_single_page")
        bundle.putString("address_type", address_type)
        bundle.putBoolean("address_validation", address_validation)
        bundle.putBoolean("is_from_buy_now", isFromBuyNow)
        setAddressDialog.setArguments(bundle)
        setAddressDialog.show(supportFragmentManager, setAddressDialog.getTag())
    }


    /**
     * Opens CreditCardFragment as a dialog with the source screen checkout_credit_card_page.
     */
    fun showCreditCardFragment() {
        val creditCardFragment = CreditCardFragment()
        val bundle = Bundle()
        bundle.putString("source_screen", "checkout_credit_card_page")
        creditCardFragment.setArguments(bundle)
        creditCardFragment.show(supportFragmentManager, creditCardFragment.getTag())
    }

    /**
     * Non-cancelable alert that retries the address update on OK once the device is online.
     * Offline, OK shows the same alert again. A failure to show it is reported through
     * ErrorReportTask.
     */
    private fun showAddressRetryAlert(msg: String) {
        try {
            var builder: AlertDialog.Builder =
                AlertDialog.Builder(this@SinglePageCheckoutActivity)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(msg)
            val act = this
            builder.setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                if (NetworkUtils.isNetworkAvailable()) {
                    act.updateShippingAddress()
                    dialog.dismiss()
                } else {
                    act.showAddressRetryAlert(act.getString(R.string.check_internet))
                }
            }
            var alert: AlertDialog = builder.create()
            alert.show()
        } catch (e: Exception) {
            ErrorReportTask(
                applicationContext,
                e,
                ErrorConstants.ERROR_TYPE,
                ErrorConstants.ERROR_SUB_TYPE,
                javaClass.simpleName
            ).execute()
        }
    }

    /**
     * Sets the rate on the checkout, then marks the screen ready and redraws. The rate row shows
     * the title, and the value comes from updateTotal, with the free label for a zero price.
     * isCouponApplied marks a re-application after a coupon change and skips the rate analytics.
     * On failure the spinner hides and refreshCheckoutView runs, which for a checkout needing
     * shipping lists and applies rates again.
     */
    private fun applyShippingRate(shippingRate: ShippingRate, isCouponApplied: Boolean = false) {
        ShopifyTask(
            requestCode,
            null,
            applicationContext,
            getString(R.string.set_shipping_charge),
            shippingRate,
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    isBehaviourWithAddress = true
                    // When card details are held, the gift card flag is cleared.
                    if (isPaymentReady(this@SinglePageCheckoutActivity)) {
                        setGiftCardApplied(this@SinglePageCheckoutActivity, false)
                    }
                    if (binding!!.layoutCouponCode.visibility == View.VISIBLE && !isCouponApplied) {
                    }

                    if (!isCouponApplied)
                        cartUtils.sendSelectedShippingAnalytics(
                            applicationContext, shippingRate, getPaymentAmount(
                                this@SinglePageCheckoutActivity
                            )
                        )

                    binding!!.addressShippingSelectedRateProgressBar!!.visibility = View.GONE
                    binding!!.addressShippingSelectedRateValueTextview.visibility = View.GONE
                    binding!!.addressShippingSelectedRateTextview.visibility = View.GONE
                    binding!!.addressShippingSelectedRateEditImageView.visibility = View.GONE
                    binding!!.addressShippingSelectedRateProgressBar.visibility = View.VISIBLE
                    try {
                        binding!!.addressShippingSelectedRateProgressBar.visibility = View.GONE
                        binding!!.addressShippingSelectedRateRelativeLayout!!.visibility = View.VISIBLE
                        binding!!.addressShippingSelectedRateEditImageView.visibility = View.VISIBLE
                        binding!!.addressShippingSelectedRateTextview.visibility = View.VISIBLE
                        binding!!.addressShippingSelectedRateTextview.text = (shippingRate.title)
                        binding!!.addressShippingSelectedRateValueTextview.visibility = View.VISIBLE
                        // A zero price shows the free label in green; compareTo ignores scale.
                        if (shippingRate.price.compareTo(BigDecimal(0.0)) == 0) {
                            binding!!.addressShippingSelectedRateValueTextview.setTextColor(
                                ContextCompat.getColor(
                                    applicationContext,
                                    R.color.green
                                )
                            )
                            binding!!.addressShippingSelectedRateValueTextview.text = getString(R.string.label_free)
                        } else
                            updatePaymentSummary(this@SinglePageCheckoutActivity)
                        // Sets the coupon flag, then redraws the order rows, the status bar and
                        // the rate value with allocations applied.
                        setCouponApplied(this@SinglePageCheckoutActivity, true)
                        openGiftCardDialog(this@SinglePageCheckoutActivity)
                        refreshCheckout()
                        refreshTotals(this@SinglePageCheckoutActivity)
                    } catch (ex: Exception) {

                    }

                }

                override fun onTaskFailed(response: Any) {
                    binding!!.addressShippingSelectedRateProgressBar.visibility = View.GONE
                    binding!!.addressShippingSelectedRateProgressBar!!.visibility = View.GONE
                    binding!!.addressShippingSelectedRateTextview.visibility = View.VISIBLE
                    refreshCheckoutView()
                }
            }).execute()
    }

    /**
     * Builds the address text and writes it, with the full name, into the shipping address views;
     * a null address hides that block. Example with no company or second line: address1 "A1", city
     * "C", state "S", pincode "P", country "K" and mobile "M" give "A1, C, S - P, KM". The mobile
     * follows the country with no separator.
     */
    private fun showShippingAddress(shipping_address: AddressModel?) {

        try {

            if (shipping_address != null) {
                var address: String = ""
                if (!TextUtils.isEmpty(shipping_address.company))
                    address += "" + shipping_address.company

                if (!TextUtils.isEmpty(address))
                    address += "\n"

                address += "" + shipping_address.address1

                if (!TextUtils.isEmpty(shipping_address.address2))
                    address += ", " + shipping_address.address2

                // City, then the state after a comma when one is set.
                address +=
                    ", " + if (!TextUtils.isEmpty(shipping_address.state)) shipping_address.city + ", " + shipping_address.state else shipping_address.city

                if (!TextUtils.isEmpty(shipping_address.pincode))
                    address += " - " + shipping_address.pincode

                address += ", " + shipping_address.country

                if (!TextUtils.isEmpty(shipping_address.mobile))
                    address += "${shipping_address.mobile}".trimIndent()

                binding!!.addressShippingSelectedAddressTextview!!.setText(address)

                binding!!.addressShippingSelectedAddressTextviewName.setText(
                    shipping_address.first_name + " " + shipping_address.last_name
                )
            } else {
                binding!!.addressShippingSelectedAddressRelativeLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Builds the address text the same way as showShippingAddress and writes it into the billing
     * views; a null address changes nothing.
     */
    private fun showBillingAddress(billing_address: AddressModel?) {
        try {
            if (billing_address != null) {
                var address: String = ""
                if (!TextUtils.isEmpty(billing_address.company))
                    address += "" + billing_address.company

                if (!TextUtils.isEmpty(address))
                    address += "\n"

                address += "" + billing_address.address1

                if (!TextUtils.isEmpty(billing_address.address2))
                    address += ", " + billing_address.address2

                address +=
                    ", " + if (!TextUtils.isEmpty(billing_address.state)) billing_address.city + ", " + billing_address.state else billing_address.city

                if (!TextUtils.isEmpty(billing_address.pincode))
                    address += " - " + billing_address.pincode

                address += ", " + billing_address.country

                if (!TextUtils.isEmpty(billing_address.mobile))
                    address += "${billing_address.mobile}".trimIndent()

                binding!!.addressBillingSelectedAddressTextview!!.setText(address)

                binding!!.addressBillingSelectedAddressTextviewName.setText(
                    billing_address.first_name + " " + billing_address.last_name
                )
                binding!!.addressBillingSelectedAddressTextviewName.visibility = View.VISIBLE
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Starts three tasks with the given strings: removeCoupon with the first, and applyCouponCode
     * and applyDiscountCode with the second. The overlay is shown and hidden again within this
     * call, since the tasks only start here.
     */
    private fun loadAddressDetails(
        address1: String,
        shipping_zip: String
    ) {
        binding!!.progressBarMain.visibility = View.VISIBLE
        removeCoupon(address1)
        applyCouponCode(shipping_zip, null, null, null, null, null)
        applyDiscountCode(shipping_zip)
        binding!!.progressBarMain.visibility = View.GONE

    }

    /**
     * Receives card details as JSON under credit_card_details and makes them the payment. A
     * missing option becomes a credit-card option, the masked number is shown, and the billing
     * controls are wired. Other feature ids are ignored, and message must be valid JSON.
     */
    override fun onFragmentInteraction(featureId: String, message: String) {
        if (featureId == "credit_card_details" && !TextUtils.isEmpty(message)) {
            this.checkoutJson = JSONObject(message)
            this.hasCreditCardDetails = true
            // a card entered here is how the order is paid
            if (paymentOption == null) {
                // A card entered here makes credit card the payment option when none was chosen.
                paymentOption = PaymentOptionsModel().apply { id = getString(R.string.credit_card); name = getString(R.string.payment) }
            }
            if (checkoutJson!!.has("number")) {
                val number: String? = checkoutJson!!.getString("number")
                binding!!.paymentTextviewName.text = cartUtils.maskCardNumber(number)
                binding!!.paymentTitleRelative.visibility = View.VISIBLE
                binding!!.paymentAddImageView.visibility = View.GONE
                binding!!.paymentTitleRelative.setOnClickListener { openCardDetails(message) }
                binding!!.billingAddress.visibility = View.VISIBLE
                // While billing equals shipping, the billing row opens the billing-address sheet.
                // Otherwise it switches back to the same address, copies billingAddress into
                // shippingAddress and, for a logged-in customer, takes the default address as
                // billingAddress.
                binding!!.billingAddress.setOnClickListener {
                    if (billingSameAsShipping) {
                        setAddress("billing_address", false)
                    } else {
                        this@SinglePageCheckoutActivity.billingSameAsShipping = true
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.selected)
                        binding!!.billingAddress.visibility = View.GONE
                        shippingAddress = billingAddress
                        if (SDKUtility.getCustomer() != null && Utility.getInstance(applicationContext).IsUserLoggedIn()) {
                            if (SDKUtility.getCustomer() != null) {
                                billingAddress = SDKUtility.getCustomer().defaultAddress
                            }
                        }
                    }
                }
                binding!!.addressBillingSelectedAddressEditImageView.setOnClickListener { this@SinglePageCheckoutActivity.setAddress("billing_address", false) }
            }
            // Without a separate shipping address, the chosen address serves as both.
            if (shippingAddress == null) {
                shippingAddress = billingAddress
            }
        }
    }

    /**
     * Handles login (201), registration (202), the guest email result (this.requestCode) and the
     * web or 3-D Secure checkout (301). An order id from 301 opens OnePageCheckoutActivity;
     * without one, the cart is reloaded through ApiTask and the checkout redrawn. Any exception
     * hides the overlay and is reported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityonActivityResult-requestCode-" + requestCode)
            // A "login" extra of 10 refreshes the sign-in state. A cart_sync of false outside
            // buy-now shows the cart-merged alert and closes the screen.
            if (requestCode == 201) {
                if (data != null) {
                    val code = data.getIntExtra("login", 0)
                    if (code == 10) {
                        // The cart could not be synced after login
                        val refreshCart = if (data.hasExtra("cart_sync")) {
                            !data.getBooleanExtra("cart_sync", true)
                        } else {
                            false
                        }

                        // refreshCart is true only when the cart_sync extra is present and false.
                        if (refreshCart) {
                            if (!isFromBuyNow) {
                                showAlert(getString(R.string.cart_merged_msg), false) {
                                    AnalyticsLogger.log("Checkout-login-cartSync")
                                    finish()
                                }
                            } else {
                                guestEmail = ""
                                updateSignInSection()
                                refreshCheckout()
                            }
                        } else {
                            guestEmail = ""
                            updateSignInSection()
                            refreshCheckout()
                        }
                    }
                }
            } else if (requestCode == 202) {
                if (data != null) {
                    val code = data.getIntExtra("register", 0)
                    if (code == 10) {
                        guestEmail = ""
                        updateSignInSection()
                        refreshCheckout()
                    }
                }
            } else if (requestCode == this.requestCode) {
                // A returned email becomes the guest email and is shown as signed in.
                if (data != null && data.hasExtra("email_id")) {
                    val email = data.getStringExtra("email_id")
                    if (!email.isNullOrEmpty()) {
                        guestEmail = email.toString()
                        binding!!.textViewProfileLogin.text = getString(R.string.signed_in_as) + " " + email
                    }
                }
            } else if (requestCode == 301) {
                // Nothing happens unless data is present and the login feature is enabled.
                if (data != null && UserProfileDialogFragment.isPlobalLoginEnable()) {
                    var orderId: String? = ""
                    if (data.hasExtra("orderId")) {
                        orderId = data.getStringExtra("orderId")
                    }
                    // An order id means the order was placed, otherwise the checkout is reloaded
                    if (!orderId.isNullOrEmpty() && !orderId.equals("")) {
                        // A returned payment model takes precedence over paymentOption.
                        val bundle = Bundle()
                        if (data.hasExtra(getString(R.string.tag_payment_model))) {
                            val extras = data.extras
                            val model = extras!!.getParcelable<PaymentOptionsModel>(getString(R.string.tag_payment_model))
                            bundle.putParcelable(getString(R.string.tag_payment_model), model)
                        } else {
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOption)
                        }
                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                        bundle.putString("orderId", orderId)
                        val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)
                        intent.putExtra("payment_amount", paymentAmount)
                        if (integrations != null) {
                            if (integrations!!.size > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations)
                            }
                        }
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                        intent.putExtra(getString(R.string.type), "checkout_type_webview")
                        intent.putExtra("EXTRA", bundle)
                        startActivity(intent)
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    } else {
                        // With no order id, prices are marked not loaded and the cart is reloaded
                        // with ApiTask.
                        isPriceLoaded = false
                        binding!!.progressBarMain.visibility = View.VISIBLE
                        ApiTask(itemLimit, null, applicationContext, null, false, "",
                                object : TaskCallback {
                                    override fun onTaskCompleted(response: Any) {
                                        binding!!.progressBarMain.visibility = View.GONE
                                        sdkUtility = SDKUtility.getInstance(applicationContext)
                                        try {
                                            // Reconciles discounts after the reload. With no local
                                            // discount, the cart's code (or an empty one) is
                                            // applied; a local code that differs from the cart's
                                            // is swapped for it.
                                            if (sdkUtility?.localDiscount == null) {
                                                applyDiscountCode(CartModel.getDiscount()?.code ?: "")
                                            } else if (!sdkUtility!!.localDiscount.code.equals(CartModel.getDiscount()?.code)) {
                                                replaceDiscount(CartModel.getDiscount()?.code
                                                        ?: "", sdkUtility!!.localDiscount.code)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        try {
                                            if (hasCheckout) {
                                                isPriceLoaded = true
                                                refreshCheckout()
                                                displayOrderDetails()
                                            } else {
                                                displayOrderDetails()
                                            }
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }

                                        // A "url" extra goes straight to OnePageCheckoutActivity
                                        // with an "other" payment model and the checkout's order
                                        // id, and returns before the summary is enabled again.
                                        if (data != null && data.hasExtra("url")) {
                                            try {
                                                val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)
                                                intent.putExtra("payment_amount", paymentAmount)
                                                if (integrations != null) {
                                                    if (integrations!!.size > 0) {
                                                        intent.putExtra(getString(R.string.integrations), integrations)
                                                    }
                                                }
                                                val bundle = Bundle()
                                                val model = PaymentOptionsModel()
                                                model.name = "Other"
                                                model.id = "other"
                                                bundle.putParcelable(getString(R.string.tag_payment_model), model)
                                                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                                bundle.putString("orderId", sdkUtility?.orderId)
                                                intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                                intent.putExtra(getString(R.string.type), "checkout_type_webview")
                                                intent.putExtra("EXTRA", bundle)
                                                startActivity(intent)
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                                                return
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                        // Otherwise the summary shows, the login controls hide and
                                        // place order is enabled.
                                        binding!!.layoutOrderSummary.visibility = View.VISIBLE
                                        binding!!.btnMyprofileLogin.visibility = View.GONE
                                        binding!!.textViewProfileLogin.visibility = View.GONE
                                        updateCheckoutState(true)
                                    }

                                    override fun onTaskFailed(response: Any) {
                                        sdkUtility = SDKUtility.getInstance(applicationContext)
                                        // On failure, the discount model is reset only when
                                        // neither a local nor a cart discount exists. The rows are
                                        // redrawn, and a "url" extra still opens
                                        // OnePageCheckoutActivity, this time with no order id.
                                        if (sdkUtility?.localDiscount == null && CartModel.getDiscount() == null) {
                                            CartModel.reset()
                                        }
                                        displayOrderDetails()
                                        binding!!.progressBarMain.visibility = View.GONE
                                        if (data != null && data.hasExtra("url")) {
                                            var bundle = Bundle()
                                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOption)
                                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                            try {
                                                val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)
                                                intent.putExtra("payment_amount", paymentAmount)
                                                if (integrations != null) {
                                                    if (integrations!!.size > 0) {
                                                        intent.putExtra(getString(R.string.integrations), integrations)
                                                    }
                                                }
                                                bundle = Bundle()
                                                val model = PaymentOptionsModel()
                                                model.name = "Other"
                                                model.id = "other"
                                                bundle.putParcelable(getString(R.string.tag_payment_model), model)
                                                intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                                intent.putExtra(getString(R.string.type), "checkout_type_webview")
                                                intent.putExtra("EXTRA", bundle)
                                                startActivity(intent)
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }

                                        }
                                    }
                                }).start()
                    }
                }
            }
        } catch (e: Exception) {
            binding!!.progressBarMain.visibility = View.GONE
            ErrorReportTask(applicationContext, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, javaClass.simpleName).execute()
        }

    }

    override fun onStart() {
        super.onStart()
        setToolbarTitle(Html.fromHtml(getString(R.string.title_checkout)))
        if (hideBackArrow) {
            try {
                toolbar.setNavigationIcon(null)
                backButton.setImageResource(R.drawable.back_arrow)
                backButton.visibility = View.INVISIBLE
            } catch (e: Exception) {
                e.localizedMessage
            }

        }
    }

    /**
     * Receives the dialogs' choices. A shipping rate is applied at once. A shipping address with
     * an id becomes billingAddress and its email the guest email, while one without an id clears
     * the selection; either way updateShippingAddress follows. A billing address flips the
     * same-as-shipping mark and, when its id differs from the chosen shipping address, shows as a
     * separate billing address. Exceptions are swallowed.
     */
    override fun onFragmentEvent(type: String, data: Any) {
        try {
            if ("selected_shipping_rate" == type) {
                val shippingRate = data as Checkout.ShippingRate
                binding!!.checkoutConfirmButtonProgrssBar.visibility
                applyShippingRate(shippingRate)
            } else if ("shipping_address" == type) {
                selectedAddressModel = data as AddressModel
                // Only an address with an id counts as a selection, and its non-empty email is
                // tracked as a guest login.
                if (selectedAddressModel!!.id != null ) {
                    billingAddress = selectedAddressModel
                    if (selectedAddressModel!!.email != null)
                    {
                        guestEmail = selectedAddressModel!!.email
                        if(!TextUtils.isEmpty(guestEmail))
                            trackGuestLogin(guestEmail)
                    }
                } else {
                    selectedAddressModel = null
                    billingAddress = null
                }
                updateShippingAddress()
            } else if ("billing_address" == type) {
                billingAddress = data as AddressModel?
                if (billingAddress != null) {
                    if (!billingSameAsShipping) {
                        billingSameAsShipping = true
                        binding!!.creditCardBillingSameShippingImage.setImageResource(R.drawable.selected)
                    } else {
                        billingSameAsShipping = false
                        binding!!.creditCardBillingSameShippingImage
                            .setImageResource(R.drawable.select_box)
                    }
                    // A different id shows the separate billing block, unchecked, and writes the
                    // address into the shipping views through showShippingAddress. The same id
                    // hides the block and sets billing back to the shipping address, whatever the
                    // toggle above set.
                    if (!billingAddress!!.id
                            .equals(selectedAddressModel!!.id)
                    ) {
                        //address is not same update the view
                        binding!!.billingAddress.setVisibility(View.VISIBLE)
                        binding!!.creditCardBillingSameShippingImage
                            .setImageResource(R.drawable.select_box)
                        showShippingAddress(billingAddress!!)
                    } else {
                        //address is same hide the view
                        billingSameAsShipping = true
                        binding!!.billingAddress.setVisibility(View.GONE)
                        binding!!.creditCardBillingSameShippingImage
                            .setImageResource(R.drawable.selected)
                    }
                } else {
                    billingAddress = null
                }
            }
        } catch (e: Exception) {
            e.localizedMessage
        }

    }

    /**
     * Gets the SDKUtility singleton again each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    /**
     * Hides the grid/list and search actions when both exist, and asks for the menu to be prepared
     * again.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu?.findItem(R.id.action_product_grid_list_view) != null
            && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false)
            menu.findItem(R.id.action_search).setVisible(false)
            invalidateOptionsMenu()
        }

        return true
    }

    /**
     * Fills the status bar. With a checkout, the count is 1 for buy-now or the synced cart size,
     * and the total is the checkout's paymentDue. Without a checkout, the count comes from the
     * cart and the total is the paymentAmount already held. Example: three synced items give the
     * plural string with "3". Exceptions are swallowed.
     */
    fun refreshData() {
        try {
            val instance = SDKUtility.getInstance(applicationContext)
            val itemLimit: Int
            if (instance.checkoutNew != null) {
                val checkoutNew = instance.checkoutNew
                itemLimit = if (isFromBuyNow)
                    1
                else {
                    collectCartItems(ArrayList())
                }

                paymentAmount = checkoutNew.paymentDue.toFloat()
            } else if (isFromBuyNow) {
                appConfigManager.getBuyNowItem()
                itemLimit = 1
            } else {
                itemLimit = collectCartItems(ArrayList())
            }
            val cartItemCount = itemLimit
            val formattedItemText =
                if (cartItemCount > 1)
                    String.format(
                        getString(R.string.msg_items_count_normal),
                        cartItemCount.toString()
                    )
                else
                    String.format(
                        getString(R.string.msg_item_count_normal),
                        cartItemCount.toString()
                    )

            binding!!.singleCheckoutStatusbarItemCountTextview.text = formattedItemText
            val pricewithCurrencyCode = cartUtils.formatOrderPrice(
                paymentAmount.toString())
            binding!!.singleCheckoutStatusbarTotalTextview.text = pricewithCurrencyCode
        } catch (e: Exception) {
        }

    }

    /**
     * Sums the local cart into paymentAmount and writes the item count. A product with no product
     * type adds quantity × price, unless its line_item_discounted_amount attribute is positive;
     * then it adds the compare-at total (compare-at price when higher) minus quantity × that
     * amount. Example: 2 units at 40 with compare-at 50 and a discounted amount of 5 add 100 − 10
     * = 90, or 80 without the attribute. Exceptions are swallowed.
     */
    private fun calculateCartTotal() {
        try {
            val mShoppingCartItems = ArrayList<ShoppingCartItem>()
            // In buy-now mode the single held item is the whole order and the cart is not read, so
            // appConfigManager must be set whenever isFromBuyNow is true.
            if (isFromBuyNow) {
                mShoppingCartItems.add(appConfigManager.getBuyNowItem())
            } else {
                collectCartItems(mShoppingCartItems)
            }
            val utility = Utility.getInstance(applicationContext)
            val cartItemCount = mShoppingCartItems.size
            paymentAmount = 0.toFloat()
            var totalOriginalPrice = 0.toFloat()
            var totalDiscountedAmount = 0.toFloat()
            var totalPrice = 0.toFloat()
            for (i in 0 until cartItemCount) {
                val item = mShoppingCartItems[i]
                val product = item.product
                // A product with no product_type is priced from the variant matching the cart's
                // variant id.
                if (product.product_type == null) {
                    val variant = utility.getVariantByVariantId(
                        mShoppingCartItems[i].variant_id,
                        mShoppingCartItems[i].product.variantList
                    )
                    val price = variant.price
                    totalPrice = mShoppingCartItems[i].quantity * price
                    val comparePrice = variant.original_price
                    if (comparePrice > 0 && comparePrice > price)
                        totalOriginalPrice = comparePrice * item.quantity
                    else
                        totalOriginalPrice = price * item.quantity

                    val customAttributes = item.customAttributes
                    if (customAttributes != null) {
                        try {
                            if (customAttributes.containsKey("line_item_discounted_amount")) {
                                val discountedPrice = customAttributes["line_item_discounted_amount"]
                                if (!TextUtils.isEmpty(discountedPrice)) {
                                    totalDiscountedAmount = item.quantity * discountedPrice!!.toFloat()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else if (product.hiddenProductPrice != null && item.quantity > 0) {
                    val price = product.hiddenProductPrice
                    if (!TextUtils.isEmpty(price) && item.quantity > 0) {
                        totalOriginalPrice += price.toFloat() * item.quantity
                    }
                }

                // a discounted line is charged at its original price minus the discount
                if (totalDiscountedAmount > 0)
                    paymentAmount += (totalOriginalPrice - totalDiscountedAmount)
                else
                    paymentAmount += totalPrice
            }
            val formattedItemText =
                if (cartItemCount > 1)
                    String.format(
                        getString(R.string.msg_items_count_normal),
                        cartItemCount.toString()
                    )
                else
                    String.format(
                        getString(R.string.msg_item_count_normal),
                        cartItemCount.toString()
                    )

            binding!!.singleCheckoutStatusbarItemCountTextview.text = formattedItemText
        } catch (e: Exception) {
        }
    }

    /**
     * Makes the same status-bar update as refreshData; the task callbacks across the screen call
     * it after the checkout changes.
     */
    fun refreshCheckout() {
        try {
            val instance = SDKUtility.getInstance(applicationContext)
            val itemLimit: Int
            if (instance.checkoutNew != null) {
                val checkoutNew = instance.checkoutNew
                itemLimit = if (isFromBuyNow)
                    1
                else {
                    collectCartItems(ArrayList())
                }

                paymentAmount = checkoutNew.paymentDue.toFloat()
            } else if (isFromBuyNow) {
                appConfigManager.getBuyNowItem()
                itemLimit = 1
            } else {
                itemLimit = collectCartItems(ArrayList())
            }

            val cartItemCount = itemLimit
            val formattedItemText =
                if (cartItemCount > 1)
                    String.format(
                        getString(R.string.msg_items_count_normal),
                        cartItemCount.toString()
                    )
                else
                    String.format(
                        getString(R.string.msg_item_count_normal),
                        cartItemCount.toString()
                    )

            binding!!.singleCheckoutStatusbarItemCountTextview.text = formattedItemText

            val pricewithCurrencyCode =
                cartUtils.formatOrderPrice(paymentAmount.toString())
            binding!!.singleCheckoutStatusbarTotalTextview.text = pricewithCurrencyCode
        } catch (e: Exception) {
        }

    }


    /**
     * Shows who is signed in. For a guest, it shows the login button with "or checkout as guest"
     * when accounts are optional, or the guest text alone when disabled. The guest text opens the
     * shipping-address sheet.
     */
    fun updateSignInSection() {
        try {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn()
                && SDKUtility.getCustomer() != null
            ) {
                binding!!.btnMyprofileLogin.visibility = View.GONE
                binding!!.textViewProfileLogin.text =
                    getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().email

                binding!!.textViewProfileLogin.visibility = View.VISIBLE

            } else {
                // accountRequirement is matched against localized resource strings, so the match follows
                // the app's current language.
                if (!TextUtils.isEmpty(accountRequirement) && accountRequirement!!.contains(getString(R.string.optional))) {
                    binding!!.btnMyprofileLogin.visibility = View.VISIBLE
                    binding!!.textViewProfileLogin.text = getString(R.string.or) + " "+getString(R.string.title_checkout_as_guest)
                } else if (!TextUtils.isEmpty(accountRequirement) && accountRequirement!!.contains(getString(R.string.disabled))) {
                    binding!!.textViewProfileLogin.text = getString(R.string.title_checkout_as_guest)
                }
                binding!!.textViewProfileLogin.setOnClickListener { v -> onActionViewClicked(v) }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Maps an AddressModel to the checkout's ShippingAddress in the constructor's argument order:
     * id, address lines, mobile, company, names, pincode, country, city and state. null gives
     * null.
     */
    fun buildShopifyAddress(addressModel: AddressModel?): Checkout.ShippingAddress? {
        if (addressModel != null) {
            return Checkout.ShippingAddress(
                addressModel.id,
                addressModel.address1,
                addressModel.address2,
                addressModel.mobile,
                addressModel.company,
                addressModel.first_name,
                addressModel.last_name,
                addressModel.pincode,
                addressModel.country,
                addressModel.city,
                addressModel.state
            )
        } else {
            return  null
        }
    }

    /**
     * Builds a CreditCard from checkoutJson and sends it with an address to CheckoutPaymentTask.
     * If any card field is missing, the construction throws, the exception is swallowed and the
     * model JSON sent is null. A Payment in the result, on success or failure, goes to
     * handlePayment; any other failure shows its message.
     */
    fun submitPayment() {
        binding!!.checkoutConfirmButton.visibility = View.INVISIBLE
        binding!!.checkoutConfirmButtonProgrssBar.visibility = View.VISIBLE
        binding!!.progressBarMain.visibility = View.VISIBLE

        var modelJson: String? = null
        var number: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var expireMonth: String? = null
        var expireYear: String? = null
        var verificationCode: String? = null

        try {
            number = if (checkoutJson!!.has("number")) checkoutJson!!.getString("number") else null
            firstName =
                if (checkoutJson!!.has("firstName")) checkoutJson!!.getString("firstName") else null
            lastName = if (checkoutJson!!.has("lastName")) checkoutJson!!.getString("lastName") else null
            if (checkoutJson!!.has("expireMonth") && checkoutJson!!.has("expireYear")) {
                expireMonth = checkoutJson!!.getString("expireMonth")
                expireYear = checkoutJson!!.getString("expireYear")
            }
            verificationCode =
                if (checkoutJson!!.has("verificationCode")) checkoutJson!!.getString("verificationCode") else null
            creditCard = CreditCard(
                number!!,
                firstName!!,
                lastName!!,
                expireMonth!!,
                expireYear!!,
                verificationCode!!
            )
            modelJson = Gson().toJson(creditCard)
        } catch (e: Exception) {
        }

        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), modelJson)

        // Set before the task starts, so further taps in startCheckout send nothing until a
        // callback clears it.
        isPaymentInProgress = true

        // a separate billing address is sent in place of the checkout's shipping address
        var paymentShipping: Checkout.ShippingAddress? = SDKUtility.getInstance(applicationContext).checkoutNew.shippingAddress
        if (!billingSameAsShipping && billingAddress != null)
            paymentShipping = buildShopifyAddress(billingAddress)

        // Success hides the progress views and redraws the rows before handling the Payment.
        val handler = object : TaskCallback {
            override fun onTaskCompleted(response: Any) {

                try {
                    setPlacingOrder(false)
                    binding!!.progressBarMain.visibility = View.GONE
                    binding!!.checkoutConfirmButton.visibility = View.VISIBLE
                    binding!!.checkoutConfirmButtonProgrssBar.visibility = View.INVISIBLE
                    displayOrderDetails()
                    if (response is Payment) handlePayment(response)
                } catch (e: Exception) {
                    setPlacingOrder(false)
                }
            }

            override fun onTaskFailed(response: Any) {

                binding!!.progressBarMain.visibility = View.GONE
                if (response is Payment)
                    handlePayment(response)
                else
                    showPaymentFailure(response)

            }
        }

        val task =
            CheckoutPaymentTask(requestCode, null, applicationContext, bundle, paymentShipping, handler)
        task.execute()
    }

    /**
     * Confirms a card payment by its Payment id with CreditCardPaymentTask; o1 must be a Payment.
     * Both callbacks first restore the button. Then a Payment goes to handlePayment and a String
     * to showPaymentFailure; any other response type only restores the button.
     */
    private fun submitCreditCardPayment(o1: Any? ) {



            val payment = o1 as Payment


            CreditCardPaymentTask(this, payment.id, getString(R.string.credit_card), object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    isPaymentInProgress = false
                    binding!!.checkoutConfirmButton.visibility = View.VISIBLE
                    binding!!.checkoutConfirmButtonProgrssBar.visibility = View.INVISIBLE
                    if (response is Payment) {
                        handlePayment(response)

                    } else if (response is String) {
                        showPaymentFailure(response)
                    }


                }

                override fun onTaskFailed(response: Any) {
                    isPaymentInProgress = false
                    binding!!.checkoutConfirmButton.visibility = View.VISIBLE
                    binding!!.checkoutConfirmButtonProgrssBar.visibility = View.INVISIBLE
                    if (response is Payment) {
                        handlePayment(response)

                    } else if (response is String) {

                        showPaymentFailure(response)
                    }
                }
            }).execute()


    }



    /**
     * Restores the place-order button, shows a non-empty message in a dialog, and tracks a payment
     * failure event carrying that message, or an empty one.
     */
    private fun showPaymentFailure(o1: Any?) {
        isPaymentInProgress = false
        binding!!.checkoutConfirmButton.visibility = View.VISIBLE
        binding!!.checkoutConfirmButtonProgrssBar.visibility = View.INVISIBLE

        var s = ""
        if (o1 != null ) {

            if(!TextUtils.isEmpty(o1.toString()))
            {
                showMessageDialog(o1.toString())
                s = o1.toString()
            }
        }

        cartUtils.trackEvent(
            "Credit Card Payment Failed",
            linkedMapOf(
                "Message" to s,
                "Type" to "Shopify Validation"
            )
        )
    }

    /**
     * Opens OnePageCheckoutActivity after the order is placed. It passes the amount, the guest
     * flags, the checkout's order id, the payment option, the card number and the billing address,
     * with alternateBillingAddress first. It is not started for result.
     */
    private fun openCheckoutWebView() {



            val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount",paymentAmount)
        val bundle = Bundle()

        AppConfig.isFromBuyNow = isFromBuyNow
            cartUtils.trackCheckoutPayment(sdkUtility?.getCheckoutNew()?.id, paymentOption)
            if (guestEmail != null && guestEmail != ""){

                bundle.putBoolean(getString(R.string.is_guest_login), true)
                bundle.putString(getString(R.string.guest_email),guestEmail)
            }
            // A missing order gives the text "null" here, since toString is applied to the
            // nullable id.
            bundle.putString("orderId",
                sdkUtility?.getCheckoutNew()?.order?.id.toString()
            )
            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOption)
            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            intent.putExtra(getString(R.string.type), "checkout_type_webview")
            intent.putExtra("EXTRA", bundle)
            if (creditCard != null && creditCard!!.number.length > 0)
                intent.putExtra(getString(R.string.card_end), creditCard!!.number)
            if (alternateBillingAddress != null) {
                intent.putExtra(getString(R.string.billing_address), alternateBillingAddress)
            } else
                intent.putExtra(getString(R.string.billing_address), billingAddress)


            intent.putExtra("FromNativeCheckout",true)
            startActivity(intent)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)



    }


    /**
     * Non-cancelable, centered message with OK; a failure to show it is swallowed.
     */
    fun showMessageDialog(message: String) {
        try {

            AnalyticsLogger.log("SinglePageCheckoutActivityshowDialogWithMessage")
             val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.Ok)
            ) {dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            val alertDialog = builder.create()
            alertDialog.window?.setGravity(Gravity.CENTER)
            alertDialog.show()

        } catch (e: Exception) {

        }
    }

    /**
     * Builds the local price rows from the buy-now item or the synced cart: subtotal, an optional
     * row for linked and hidden-price products, discount, and tax when the store cart reports any.
     * The subtotal is the larger of the compare-at total and the price total. Example: 2 units at
     * 40 with compare-at 50 give subtotal 100 and discount 20, which showOrderDetails() totals as
     * 80. A failing item is reported and skipped, and a failure outside the loop returns null.
     */
    fun buildOrderDetails(
        isFromBuyNow: Boolean, activity: Context
    ): ArrayList<OrderDetailsItemModel>? {

        try {


            val items: ArrayList<ShoppingCartItem> = ArrayList()
            if (isFromBuyNow) {
                items.add(appConfigManager.getBuyNowItem())
            } else {
                collectCartItems(items)
            }
            val priceDetails: ArrayList<OrderDetailsItemModel> = ArrayList()
            priceDetails.clear()
            val total = OrderDetailsItemModel()
            val discount = OrderDetailsItemModel()
            val tax = OrderDetailsItemModel()
            var totalPriceWtihoutPa = 0F
            var totalCutPrice = 0F

            total.setName(activity.getString(R.string.sub_total_text))
            discount.setName(activity.getString(R.string.discount))
            tax.setName(activity.getString(R.string.tax_title))
            discount.setIsAdd(false)
            total.setIsAdd(true)
            tax.setIsAdd(true)

            // An empty cart still yields a zero subtotal and a zero discount, so the section can
            // draw.
            if (items.size <= 0) {
                total.setAmount(0f)
                discount.setAmount(0f)
                priceDetails.add(total)
                priceDetails.add(discount)
                return priceDetails
            }

            // Allocations already on the store cart's lines count toward the discount row.
            var cart = SDKUtility.getInstance(activity).cart
            if (cart != null && cart.lineItems.isNotEmpty()) {
                for (lineItem in cart.lineItems) {
                    var lines = lineItem.discountAllocations
                    if (lines != null && lines.size > 0) {
                        for (allocation in lines) {
                            totalCutPrice += allocation.amount.toFloat()
                        }
                    }
                }
            }

            var _amount = 0F
            var cpo = 0F
            for (item in items) {
                try {
                var typeProduct = item.getProduct().getProduct_type()

                // A product with no product_type is priced from the variant matching the cart's
                // variant id.
                if (typeProduct == null) {
                    var variant = Utility.getInstance(applicationContext).getVariantByVariantId(
                        item.getVariant_id(),
                        item.getProduct().getVariantList()
                    )
                    var pricePerItem = variant.getPrice()
                    val itemAmount = item.getQuantity() * pricePerItem
                    _amount += itemAmount
                    //compareAtPrice
                    var cutPrice:Float = 0F
                    var ogPrice = variant.getOriginal_price()
                    if (ogPrice > 0 && ogPrice > pricePerItem) {
                        cutPrice = ogPrice * item.getQuantity()
                    } else {
                        cutPrice = pricePerItem * item.getQuantity()
                    }
                    cpo += cutPrice
                    // line Item discount

                    var customAttr = item.getCustomAttributes()
                    var linedAttrs: Map<String, String> = mutableMapOf()
                    var lineItemDiscount:Float = 0F
                    if (customAttr != null) {
                        // An exclude text drops only the attribute whose key equals it, case
                        // ignored; without one, every attribute is kept.
                        var excludeProductText: String? = item.getProduct().getExcludeProperties()
                        if (excludeProductText != null && !TextUtils.isEmpty(excludeProductText))
                            for ((key, value) in customAttr!!) {
                                if (!excludeProductText.equals(key, true)) {
                                    linedAttrs += key to value.toString()
                                }
                            }
                        else {
                            linedAttrs += customAttr.toMutableMap()
                        }
                        try {
                            // Linked products are read as a JSON array. Each entry with a
                            // product_id and a price adds price × qty to the extra row. A missing
                            // qty throws, which ends the attribute handling for this item and
                            // skips its line discount.
                            if (linedAttrs.containsKey("pa_linked_products")) {
                                var plaLinkedProducts = linedAttrs["pa_linked_products"]
                                    var linkedArr = JSONArray(plaLinkedProducts)
                                    for (i in 0 until linkedArr.length()) {
                                        var jsonObj = linkedArr.getJSONObject(i)
                                        if (!TextUtils.isEmpty(jsonObj.getString("product_id")) &&
                                            !jsonObj.isNull("price")
                                        ) {
                                            var linkedProductPrice = jsonObj.getString("price")
                                            var qty = jsonObj.getString("qty")
                                            if (!TextUtils.isEmpty(linkedProductPrice)) {
                                                var price = linkedProductPrice.toFloat()
                                                totalPriceWtihoutPa += (price ) * qty.toFloat()
                                            }
                                        }
                                    }
                            }
                            if (linedAttrs.containsKey("line_item_discounted_amount")) {
                                var ldAmount = linedAttrs["line_item_discounted_amount"]
                                if (!TextUtils.isEmpty(ldAmount)) {
                                    lineItemDiscount =
                                        item.getQuantity() * ldAmount!!.toFloat()
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                    // a line item discount wins over the compare-at price difference
                    if (lineItemDiscount > 0) {
                        // A line discount takes precedence over the compare-at saving. Example: a
                        // line discount of 6 is used even when the compare-at saving would be 20.
                        totalCutPrice += lineItemDiscount
                    } else if (cutPrice > itemAmount) {
                        totalCutPrice += cutPrice - itemAmount
                    }
                } else {

                   // Products with a product type add their hidden price × quantity to the extra
                   // row instead of the subtotal.
                   var hiddenProductPrice = item.getProduct()
                    .getHiddenProductPrice()
                 if(hiddenProductPrice!= null && item.getQuantity()>0)
                 {
                     if(!TextUtils.isEmpty(item.getProduct().getHiddenProductPrice())&&item.getQuantity()>0)

                         totalPriceWtihoutPa += (item.getProduct().getHiddenProductPrice().toFloat()) * item.getQuantity()
                 }

                }
                } catch (e: Exception) {
                    ErrorReportTask(
                        activity, e, AppConfig.appDetails.getApp_id(),
                        "",
                        SinglePageCheckoutActivity::class.java.simpleName
                    ).execute()
                }
            }

            if (cpo > _amount)
                total.setAmount(cpo)
            else
                total.setAmount(_amount)

            discount.setAmount(totalCutPrice)

            priceDetails.add(total)
            // The extra row sits between subtotal and discount and adds to the total.
            if (totalPriceWtihoutPa>0) {
                val totalCartItem = OrderDetailsItemModel()
                totalCartItem.setName (activity.getString(R.string.total_price_cart_item))
                totalCartItem.setIsAdd(true)
                totalCartItem.setAmount(totalPriceWtihoutPa)
                priceDetails.add(totalCartItem)
            }
            priceDetails.add(discount)


            try {
                var taxValue: Float = 0F
                var checkout = SDKUtility.getInstance(activity)

                // Tax comes from the store cart's totalTaxAmount and is listed only when positive.
                if (checkout.cart != null) {
                    var cartTax = checkout.cart.totalTaxAmount
                    if (cartTax.toFloat() > 0)
                        taxValue = cartTax.toFloat()
                }
                if (taxValue > 0) {
                    tax.setAmount(taxValue)
                    priceDetails.add(tax)
                }
            } catch (ex: Exception) {
            }
            return priceDetails
        } catch (e: Exception) {
            ErrorReportTask(
                activity, e, AppConfig.appDetails.getApp_id(),
                "",
                SinglePageCheckoutActivity::class.java.simpleName
            ).execute()
        }
        return null
    }

    override fun onCustomEvent(id: String, bundle: Bundle) {
    }

    /**
     * Tracks a guest login event with the email and the Addresses source. initUtility then only
     * obtains the Utility instance and reports any failure.
     */
    fun trackGuestLogin(id: String) {
        try {
            val properties: MutableMap<String, Any> = LinkedHashMap()
            properties["email"] = id
            properties["Source"] = "Addresses"
            cartUtils.trackEvent("Guest User Login", properties)
            initUtility(id, "Addresses")
        } catch (e: Exception) {

        }

    }

    private fun initUtility(email: String, source: String) {

        try {
            Utility.getInstance(this)
        } catch (e: Exception) {
            ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE,
                    javaClass.simpleName).execute()
        }

    }

    /**
     * Loads product details for the checkout's lines; CheckoutTaskCallback fills the strip whether
     * the load succeeds or fails.
     */
    fun showProducts(productModels: ArrayList<ProductModel>) {
        checkoutTask!!.loadProductDetails(this, productModels, disposables, false, true, null, CheckoutTaskCallback(sdkUtility!!.checkoutNew.lineItems, this))
    }

    /**
     * Broadcasts payment_polling_broadcast when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        sendBroadcast(Intent("payment_polling_broadcast"))

    }

    /**
     * Back is ignored while the main progress overlay is visible.
     */
    override fun onBackPressed() {
        if (binding!!.progressBarMain.visibility == View.GONE || binding!!.progressBarMain.visibility == View.INVISIBLE)
            super.onBackPressed()
    }

    override fun openFeatureByAppFeatureId(app_feature_id: String, message: String, configModel: ConfigModel) {
    }

    fun onTaskStarted() {
    }

    override fun onFinished() {
    }


    /** The checkout's prices are in: the address screen's result may refresh them again. */
    private fun setPriceLoaded() {
        isPriceLoaded = true
    }

    /** Whether a coupon stands on the checkout (AppConfig's flag, read by the cart and checkout screens). */
    private fun setCouponApplied(activity: SinglePageCheckoutActivity = this, applied: Boolean = true) {
        AppConfig.isCouponApplied = applied
    }

    /**
     * Sets the displayed coupon code on the given activity; removeCoupon clears it with "".
     */
    private fun setCouponCode(activity: SinglePageCheckoutActivity, code: String) {
        activity.discountCode = code
    }

    private fun setGiftCardApplied(activity: SinglePageCheckoutActivity, applied: Boolean) {
        activity.isGiftCardApplied = applied
    }

    /** A payment or order under way: a second tap on place order sends nothing meanwhile. */
    private fun setProcessingPayment(activity: SinglePageCheckoutActivity, processing: Boolean) {
        activity.isPaymentInProgress = processing
    }

    /**
     * Sets or clears isPaymentInProgress on this activity.
     */
    private fun setPlacingOrder(placing: Boolean) = setProcessingPayment(this, placing)

    /**
     * True once card details have arrived through onFragmentInteraction.
     */
    private fun isPaymentReady(activity: SinglePageCheckoutActivity) = activity.hasCreditCardDetails

    private fun getPaymentAmount(activity: SinglePageCheckoutActivity) = activity.paymentAmount

    /**
     * Whether the singleton holds a checkout; read after the reload in onActivityResult.
     */
    private val hasCheckout: Boolean
        get() = sdkUtility?.checkoutNew != null

    /** The screen's progress overlay, shown while the checkout is created. */
    private fun setLoading(activity: SinglePageCheckoutActivity, loading: Boolean) {
        activity.binding!!.progressBarMain.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun showInfo(activity: SinglePageCheckoutActivity, message: String) = activity.showMessage(message)

    private fun showCouponError(message: String) = showMessage(message)

    private fun refreshCheckout(activity: SinglePageCheckoutActivity) = activity.refreshCheckout()

    /** The rate to set among those the shop lists for the address (see selectShippingRate). */
    @Suppress("UNCHECKED_CAST")
    private fun mapCartItems(activity: SinglePageCheckoutActivity, rates: List<*>) =
        activity.selectShippingRate(rates as List<Checkout.ShippingRate>)

    /**
     * Redraws the shipping value, item strip and order rows through updateTotal.
     */
    private fun refreshTotals(activity: SinglePageCheckoutActivity) = activity.updateTotal()

    /**
     * Redraws the item count and the strip.
     */
    private fun updatePaymentSummary(activity: SinglePageCheckoutActivity) = activity.setupPaymentSection()

    /** The coupon, gift-card and payment rows redrawn from the checkout as it stands. */
    private fun openGiftCardDialog(activity: SinglePageCheckoutActivity) = activity.displayOrderDetails()

    /**
     * Clears the coupon-loading flag and refreshes the status bar.
     */
    private fun resetCheckoutState() {
        isCheckoutLoading = false
        refreshCheckout()
    }

    /**
     * Marks prices as loaded and enables or disables place order to match.
     */
    private fun updateCheckoutState(loaded: Boolean) {
        isPriceLoaded = loaded
        setPlaceOrderEnabled(loaded)
    }

    /** The discount code of the store cart in place of the one the checkout had. */
    private fun replaceDiscount(code: String, oldCode: String) {
        // Example: a cart code "B" with a local code "A" removes the discount and applies "B";
        // equal codes start nothing.
        if (code != oldCode) {
            removeDiscount()
            applyDiscountCode(code)
        }
    }

    /** A touch on the screen's content closes the soft keyboard a form left open. */
    private fun onContentTouched() {
        val focused = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(focused.windowToken, 0)
    }

    /**
     * The add chip after the gift cards opens the gift card sheet again.
     */
    private fun onAddGiftCardClick(view: View) = showGiftCouponDialog()

    /** The screen that hears the checkout's task results: this one. */
    private fun getCheckoutListener(activity: SinglePageCheckoutActivity): SinglePageCheckoutActivity? = activity

    /**
     * Hides the main overlay.
     */
    private fun hideProgress() {
        binding!!.progressBarMain.visibility = View.GONE
    }

    /** The rate that was chosen before (by its handle) among those listed, else the usual pick. */
    private fun findShippingRate(rates: List<*>, chosen: ShippingRate?): ShippingRate {
        @Suppress("UNCHECKED_CAST")
        val list = rates as List<ShippingRate>
        // The handle match here is exact, unlike the case-insensitive match in selectShippingRate.
        // With no chosen rate, or no match, selection falls through to selectShippingRate's order,
        // which needs a non-empty list.
        return list.firstOrNull { chosen != null && it.handle == chosen.handle } ?: selectShippingRate(list)
    }

    /** A gift card applied: the sheet closes and the totals show it; a refusal shows under the code. */
    private class ApplyGiftCardListener(
        val activity: SinglePageCheckoutActivity, val inputLayout: TextInputLayout,
        val progressBar: DotProgressBar, val proceedButton: TextView, val input: EditText
    ) : TaskCallback {
        /**
         * Marks the card applied, closes the current sheet and redraws the rows and totals.
         */
        override fun onTaskCompleted(response: Any?) {
            activity.setGiftCardApplied(activity, true)
            activity.bottomSheetDialog?.dismiss()
            activity.displayOrderDetails()
            activity.refreshTotals(activity)
        }

        /**
         * Restores the apply controls and shows the refusal text under the input in the error
         * color; a null response gives an empty text.
         */
        override fun onTaskFailed(response: Any?) {
            progressBar.visibility = View.GONE
            proceedButton.visibility = View.VISIBLE
            input.isEnabled = true
            val error = SpannableString(response?.toString() ?: "")
            error.setSpan(ErrorColorSpan(AppConfig.errorColor), 0, error.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            inputLayout.isErrorEnabled = true
            inputLayout.error = error
        }
    }

    /** A gift card taken off: the prompt closes and the totals are drawn again. */
    private class RemoveGiftCardListener(val activity: SinglePageCheckoutActivity, val dialog: DialogInterface) : TaskCallback {
        /**
         * Closes the prompt, clears the gift card flag and redraws the rows and totals.
         */
        override fun onTaskCompleted(response: Any?) {
            dialog.dismiss()
            activity.setGiftCardApplied(activity, false)
            activity.displayOrderDetails()
            activity.refreshTotals(activity)
        }

        /**
         * The prompt closes and the message shows on failure too; the rows stay as they were.
         */
        override fun onTaskFailed(response: Any?) {
            dialog.dismiss()
            activity.showMessage(response?.toString() ?: "")
        }
    }

    /** The rates after a coupon's removal: the rate chosen before is set again, and the sheet closes. */
    private class RefreshCartListener(val shippingRate: ShippingRate?, val activity: SinglePageCheckoutActivity) : TaskCallback {
        /**
         * An empty rate list applies nothing; the sheet closes and the loading flag clears either
         * way.
         */
        override fun onTaskCompleted(response: Any?) {
            val rates = response as List<*>
            if (rates.isNotEmpty()) {
                activity.applyShippingRate(activity.findShippingRate(rates, shippingRate), true)
            }
            activity.bottomSheetDialog?.dismiss()
            activity.isCheckoutLoading = false
        }

        /**
         * On failure the view is refreshed, which lists the rates again when shipping is needed.
         */
        override fun onTaskFailed(response: Any?) {
            activity.bottomSheetDialog?.dismiss()
            activity.isCheckoutLoading = false
            activity.refreshCheckoutView()
        }
    }

    /** The rates after a coupon is applied: the rate chosen before is set again, the coupon marked applied. */
    private class CouponResultCallback(
        val progressBar: DotProgressBar?, val applyButton: TextView?, val shippingRate: ShippingRate?,
        val activity: SinglePageCheckoutActivity
    ) : TaskCallback {
        /**
         * The coupon is marked applied and the sheet closed even when no rates came back.
         */
        override fun onTaskCompleted(response: Any?) {
            val rates = response as List<*>
            if (rates.isNotEmpty()) {
                activity.applyShippingRate(activity.findShippingRate(rates, shippingRate), true)
            }
            activity.setCouponApplied(activity, true)
            activity.bottomSheetDialog?.dismiss()
        }

        /**
         * On failure the apply button returns and the message shows; the sheet stays open and its
         * input stays disabled.
         */
        override fun onTaskFailed(response: Any?) {
            progressBar?.visibility = View.GONE
            applyButton?.visibility = View.VISIBLE
            activity.showCouponError(response?.toString() ?: "")
        }
    }

    /** The checkout's lines listed once their products' details are in (or failed to come). */
    private class CheckoutTaskCallback(val lineItems: List<LineItem>, val activity: SinglePageCheckoutActivity) : TaskCallback {
        override fun onTaskCompleted(response: Any?) = show()

        override fun onTaskFailed(response: Any?) = show()

        /**
         * Both outcomes set a CheckoutCartAdapter over the line list captured when the load
         * started.
         */
        private fun show() {
            activity.binding!!.summaryLineItemRecyclerview.visibility = View.VISIBLE
            activity.binding!!.summaryLineItemRecyclerview.adapter = CheckoutCartAdapter(activity.applicationContext, lineItems)
        }
    }

    /** The card entered is opened again in the card form, to be changed. */
    private fun openCardDetails(card: String) = showCreditCardFragment()

    /** A card payment's state: the order placed, a 3-D Secure page to pass, or the failure. */
    private fun handlePayment(payment: Payment) {
        // An order is stored on the checkout before the order screen opens, because
        // openCheckoutWebView() reads its id from there. A webViewUrl sends the user through the
        // 3-D Secure page first; anything else shows the payment's error message.
        if (payment.order != null) {
            sdkUtility?.checkoutNew?.order = payment.order
            openCheckoutWebView()
        } else if (!TextUtils.isEmpty(payment.webViewUrl)) {
            open3DSecure(payment)
        } else {
            showPaymentFailure(payment.errorMessage)
        }
    }

    /**
     * Lists local cart items in the horizontal strip with a single view type. Each card takes 70%
     * of the screen width. Price, compare-at price, discount lines, image and variant title come
     * from the item's product and its matching variant.
     */
    class CartAdapter(mContext: Context, mShoppingCartItems: ArrayList<ShoppingCartItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val context: Context = mContext
        private var halfScreenWidth: Int = 0
        private val cartItems: ArrayList<ShoppingCartItem> = mShoppingCartItems
        private val CART = 1
        private val plobalUtility: CurrencyFormatter = CurrencyFormatter.getInstance(mContext.applicationContext)

        init {
            halfScreenWidth = plobalUtility.getScreenWidth() / 2

        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout
                    .shopping_cart_item_checkout_new, viewGroup, false)
            return CartItemViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == CART) {
                val cartViewHolder = viewHolder as CartItemViewHolder
                val cartItem = cartItems[position]
                cartViewHolder.bindCartItem(cartItem, position, context)
            }
        }

        override fun getItemCount(): Int {
            return cartItems.size
        }

        override fun getItemViewType(position: Int): Int {
            return CART
        }
        /**
         * Produces one line per cart line detail: the URL-decoded title, then the discounted
         * amount formatted as a compare-at price inside "(-" and ")". Lines are joined by
         * newlines. Example: the title "Summer+sale" decodes to "Summer sale".
         */
        private fun buildDiscountText(cartItem: ShoppingCartItem): String {
            var discountTileFinal = ""
            for ((j, item) in cartItem.cartLineDetailsModel.withIndex()) {
                val discountTile: String = URLDecoder.decode(cartItem.cartLineDetailsModel[j].discountTile)
                discountTileFinal += "$discountTile (-${plobalUtility.formatPriceByKey(item.discountedAmount.toString(), "product.compare_at_price")})"

                if (j < cartItem.cartLineDetailsModel.size - 1) {
                    discountTileFinal += "\n"
                }
            }
            return discountTileFinal
        }
        inner class CartItemViewHolder// Constructor
        (private val rootView: View) : RecyclerView.ViewHolder(rootView) {

            // Picks the image of the variant whose id matches the cart line, case ignored. It
            // falls back to the product's first image when the variant has no image id, and to a
            // file-name match when no product image has that id. When nothing is found, a grey
            // placeholder shows.
            fun bindCartItem(cartItem: ShoppingCartItem, position: Int, context: Context) {

                val lp = rootView.layoutParams
                lp.width = (plobalUtility.getScreenWidth() * 0.7).roundToInt()

                val variantIdFromCart: String? = cartItem.variant_id

                val product = cartItem.product

                var selectedVariantImage: ImageInfo? = null

                if (product.imageInfoList != null && product.imageInfoList.size > 0) {
                    var variantImageId: String? = ""
                    if (product.variantList != null && product.variantList.size > 0) {
                        for (i in 0 until product.variantList.size) {
                            val variant = product.variantList[i]
                            val variantImagelist = variant.imageInfoArrayList
                            if (!TextUtils.isEmpty(variant.variants_Id) && !TextUtils.isEmpty(variantIdFromCart)) {
                                if (variantIdFromCart.equals(variant.variants_Id, ignoreCase = true)) {
                                    if (variantImagelist != null && variantImagelist.size > 0) {
                                        if (variantImagelist.size > 0 && variantImagelist.size > 0) {
                                            val variantImage = variantImagelist[0].imageId
                                            if (variantImage != null) {
                                                variantImageId = variantImage
                                            }
                                            selectedVariantImage = variantImagelist[0]
                                        }
                                    }
                                }
                            }
                        }
                    }

                    var selectedImage: ImageInfo? = null
                    // A variant image id must match one of the product's images; without an id,
                    // the product's first image is used.
                    if (!TextUtils.isEmpty(variantImageId)) {
                        for (i in product.imageInfoList.indices) {
                            val imageIdFromAllImages = product.imageInfoList[i].imageId
                            if (!TextUtils.isEmpty(imageIdFromAllImages)) {
                                if (imageIdFromAllImages.equals(variantImageId, ignoreCase = true)) {
                                    selectedImage = product.imageInfoList[i]
                                    break
                                }
                            }
                        }
                    } else {
                        selectedImage = product.imageInfoList[0]
                    }

                    // Fall back to matching the variant image by its file name
                    if (selectedImage == null && selectedVariantImage != null) {
                        try {
                            val variantImagePath = selectedVariantImage.src
                            val imageModels = product.imageInfoList
                            val mImageName = Uri.parse(variantImagePath).lastPathSegment
                            if (!TextUtils.isEmpty(mImageName)) {
                                var i = 0
                                val size = imageModels.size
                                while (i < size) {
                                    if (imageModels[i].type == null) {
                                        val variantImageSRC = imageModels[i].src
                                        val variantImageFileNamePart = Uri.parse(variantImageSRC).lastPathSegment
                                        if (mImageName.equals(variantImageFileNamePart, ignoreCase = true)) {
                                            selectedImage = imageModels[i]
                                            break
                                        }
                                    }
                                    i++
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }

                    if (selectedImage != null && !TextUtils.isEmpty(selectedImage.src)) {
                        try {
                            UiHelper.loadImageWithProgress(this@CartAdapter.context, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image), selectedImage.src, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image_pb))
                        } catch (imageException: Exception) {
                            try {
                                imageException.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                    } else {
                        rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setBackgroundColor(this@CartAdapter.context.resources.getColor(R.color.image_background_gray))
                        rootView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.imgView_product_image_pb).visibility = View.GONE
                        rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)

                    }
                } else {
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setBackgroundColor(this@CartAdapter.context.resources.getColor(R.color.image_background_gray))
                    rootView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.imgView_product_image_pb).visibility = View.GONE
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)

                }
                var variant: Variant? = null
                // The loop does not stop at a match, so the last variant with the cart's id
                // supplies the price and titles.
                if (product.variantList != null && product.variantList.size > 0) {
                    for (i in 0 until product.variantList.size) {
                        if (!TextUtils.isEmpty(product.variantList[i].variants_Id) && !TextUtils.isEmpty(variantIdFromCart)) {
                            if (variantIdFromCart.equals(product.variantList[i].variants_Id, ignoreCase = true)) {
                                variant = product.variantList[i]
                            }
                        }
                    }
                }

                var compare_at_price: Float = if (variant != null) {
                    variant.original_price
                } else {
                    0.0f
                }
                var price: Float = if (variant != null) {
                    variant.price
                } else {
                    0.0f
                }

                if (cartItem.cartLineDetailsModel != null && cartItem.cartLineDetailsModel.size > 0) {
                    val finalDiscountText = buildDiscountText(cartItem)
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_discount_details).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_discount_details).text = finalDiscountText
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_discount_details).visibility = View.GONE
                }
                // The compare-at price is multiplied by the quantity, while the price shown above
                // stays per unit.
                if (cartItem.quantity > 1) {
                    compare_at_price *= cartItem.quantity.toFloat()
                }
                var showPercentageDiscountSetting = false
                // Percent off shows only when the price display config's percentage "show" is
                // true; a missing or unreadable flag counts as false.
                if (AppConfig.priceDisplayConfig != null && AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentageDiscountSetting = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show")
                    } catch (e: Exception) {
                        showPercentageDiscountSetting = false
                    }

                }
                val productPriceSymbol = plobalUtility.getMoneyFormat(price.toString())
                rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_price).visibility = View.VISIBLE
                rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_price).text = productPriceSymbol
                val percent = if (variant != null) {
                    variant.total_discount
                } else {
                    0.0f
                }

                if (compare_at_price > 0) {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).paintFlags = rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).text = plobalUtility.formatPriceByKey(compare_at_price.toString(), "product.compare_at_price")
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).visibility = View.GONE
                }
                // A zero discount percentage hides the compare-at price as well as the percent-off
                // text.
                if (percent > 0) {
                    if (showPercentageDiscountSetting) {
                        val percent_formatted = plobalUtility.formatDiscount(percent.toString())
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_percentage_off).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_percentage_off).text = String.format(context.resources.getString(R.string.msg_percentage_off), percent_formatted)
                    }
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).visibility = View.GONE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_percentage_off).visibility = View.GONE
                }

                // Titles are rendered as HTML, so entities such as &amp; display as their
                // characters.
                if (!TextUtils.isEmpty(product.title))
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_title).text = Html.fromHtml(product.title)
                else
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_title).text = ""

                val productVariantName = variant?.title ?: ""
                // The variant title is hidden when empty or equal to the default title resource,
                // compared case-sensitively.
                if (productVariantName.length > 0 && !productVariantName.equals(context.resources.getString(R.string.default_title_value), ignoreCase = false)) {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_variant_title).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_variant_title).text = productVariantName
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_variant_title).visibility = View.GONE
                }

            }

        }//view holder Class ends
    }//Adapter Ends

    /**
     * Lists the server checkout's line items in the strip, with prices after their discount
     * allocations; image and title come from the line itself.
     */
    class CheckoutCartAdapter(private val mContext: Context, private val products: List<LineItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val VIEW_ITEM = 1
        private val functions: CurrencyFormatter
        private var halfScreenWidth: Int
        private var utility: SDKUtility? = null
        /**
         * For each allocation that has discount applications, joins the URL-decoded title of its
         * first application and its amount inside "(-" and ")", with newlines between allocations.
         * Allocations without applications add only the separator.
         */
        private fun buildDiscountLabel(item: LineItem): String {
            var s = ""
            if (item.discountAllocations.size > 0) {
                var s2 = ""
                for (i in 0 until item.discountAllocations.size) {
                    val discountAllocation = item.discountAllocations[i]
                    if (!discountAllocation.discountApplications.isNullOrEmpty()) {
                        s2 = s2 + URLDecoder.decode(getDiscountTitle(discountAllocation, utility?.getLocalDiscount()?.code ?: "")) + " (-" + this.functions.formatPriceByKey(discountAllocation.amount.toPlainString(), "product.compare_at_price") + ")"
                    }
                    if (i < item.discountAllocations.size - 1) {
                        s2 = "$s2\n"
                    }
                    s = s2
                }

            }
            return s
        }

        /**
         * Returns the first application's title; discountApplications must be non-empty, which
         * buildDiscountLabel checks before calling.
         */
        private fun getDiscountTitle(discountAllocation: Checkout.DiscountAllocation, fullyQualifiedDiscountTitle: String?): String {
            return discountAllocation.discountApplications[0].title
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return CartItemViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false))
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_ITEM) {
                (viewHolder as CartItemViewHolder).bind(products[i], i, mContext)
            }
        }

        override fun getItemCount(): Int {
            return if (products.size > 0) products.size else 0
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_ITEM
        }
        init {
            utility = SDKUtility.getInstance(mContext)
            this.functions = CurrencyFormatter.getInstance(mContext.applicationContext)
            this.halfScreenWidth = this.functions.getScreenWidth() / 2
        }
        inner class CartItemViewHolder(cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {

            private val rootView: View

            init {
                this.rootView = cartViewHolder
            }

            /**
             * Draws one line: the image or a placeholder, the HTML title, the price with any
             * allocations applied, an allocation label for automatic or script discounts, and the
             * variant title unless it is the default.
             */
            fun bind(cartItem: LineItem, position: Int, context: Context) {
                this.rootView.layoutParams.width = (functions.getScreenWidth() * 0.7).roundToInt()
                val productImage = cartItem.imageInfo
                if (productImage == null || TextUtils.isEmpty(productImage.src)) {
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                    rootView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.imgView_product_image_pb).visibility = View.GONE
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                } else {
                    try {
                        UiHelper.loadImageWithProgress(mContext, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image), productImage.src, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image_pb))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (!TextUtils.isEmpty(cartItem.title)) {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_product_title).text = Html.fromHtml(cartItem.title)
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_product_title).text = ""
                }
                // A price of zero or less is shown as it is, with no discount handling.
                val individualPrice = cartItem.price.toFloat()
                if (individualPrice > 0.0f) {
                    if (cartItem.discountAllocations == null || cartItem.discountAllocations.size <= 0) {
                        //no discount
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text = functions.getMoneyFormat(individualPrice.toString())
                    } else {
                        //discount
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price_mrp).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).text = functions.getMoneyFormat(individualPrice.toString())
                        // Adding strike to product.compare_at_price
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).paintFlags = rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price).visibility = View.VISIBLE
                        var discountAmount = 0f
                        for (discountAllocation in cartItem.discountAllocations) {
                            discountAmount += discountAllocation.amount.toFloat()
                        }
                        // Per-unit price after allocations. Example: 3 units at 10 with
                        // allocations of 6 show 8; one unit at 10 with an allocation of 4 shows 6.
                        val priceAfterDiscount = if (cartItem.quantity > 1)
                            (cartItem.quantity * individualPrice - discountAmount) / (cartItem.quantity)
                        else
                            individualPrice - discountAmount

                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text = functions.getMoneyFormat(priceAfterDiscount.toString())

                        if (cartItem.discountAllocations[0].discountApplications != null && cartItem.discountAllocations[0].discountApplications.size > 0&&cartItem.discountAllocations[0].discountApplications[0].title != null) {
                            // The label shows only when the first allocation's type contains
                            // "Automatic" or "Script", compared case-sensitively.
                            if (cartItem.discountAllocations[0].discountType.contains("Automatic") || cartItem.discountAllocations[0].discountType.contains("Script")) {
                                rootView.findViewById<View>(ViewIds.CommonViewIds.txt_discount).visibility = View.VISIBLE
                                val discountValue = buildDiscountLabel(cartItem)
                                rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_discount).text = discountValue
                            } else {
                                rootView.findViewById<View>(ViewIds.CommonViewIds.txt_discount).visibility = View.GONE
                            }
                        } else {
                            rootView.findViewById<View>(ViewIds.CommonViewIds.txt_discount).visibility = View.GONE
                        }
                    }
                    // The struck-through price hides when its text equals the final price text, as
                    // when the allocations sum to zero.
                    if (rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).text.isNotEmpty() && rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).text.toString().equals(rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text.toString(), ignoreCase = true)) {
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price_mrp).visibility = View.GONE
                    } else {
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price_mrp).visibility = View.VISIBLE
                    }
                } else {
                    rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text = functions.getMoneyFormat(individualPrice.toString())
                }

                if (cartItem.variantTitle != null && cartItem.variantTitle.isNotEmpty() && !cartItem.variantTitle.equals(context.resources.getString(R.string.default_title_value))) {
                    rootView.findViewById<View>(ViewIds.CommonViewIds.txt_variant_title).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_variant_title).text = cartItem.variantTitle
                } else {
                    rootView.findViewById<View>(ViewIds.CommonViewIds.txt_variant_title).visibility = View.GONE
                }
            }
        }
    }
}
