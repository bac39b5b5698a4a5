package ecommerce.plobalapps.preview.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.shopify.buy3.d_2
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppConfigManager
import plobalapps.android.baselib.utils.PreferenceStore
import java.util.ArrayList
import java.util.HashMap

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication,
        ActivityCallbacks {

    companion object

    private var isFromBuyNow = false
    private lateinit var appConfigManager: AppConfigManager
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    var appliedDiscounts: HashMap<String, String>? = null
    var isRefreshing: Boolean = true
    var isBillingRequired: Boolean = true
    private var sdkUtility: SDKUtility? = null
    var isGuestLogin: Boolean = false
    private var checkoutListener: FragmentCommunication? = null
    private var billingAddress: AddressModel? = null
    private var shippingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var checkoutResponse: JSONObject? = null
    private var isCreditCardSelected = false
    private var addressType: String? = null
    private var discountCode: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    private var isPaymentInProgress: Boolean = false
    var orderDetailsItemList: ArrayList<OrderDetailsItemModel>? = null
    private var checkoutTask: AppDetailsProvider? = null
    var isCheckoutLoading: Boolean = false
    private var lastClickTime = 0L
    private var inflater: LayoutInflater? = null
    private var details: String? = null
    private var checkoutInProgress = false
    private var isBehaviourWithAddress = false
    private var isGiftCardApplied = false
    private var paymentAmount = 0f
    private var guestLoginFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_single_page)
        val context = this as Context
        appConfigManager =
            AppConfigManager.getInstance(context)
        val intent = intent
        if (intent != null) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            // Defaults to 0 when the extra is absent.
            paymentAmount = intent.getFloatExtra("payment_amount", 0.0f)
            val bundle = intent.extras
            if (bundle != null) {
                guestLoginFlag =
                    bundle.getBoolean(getString(R.string.is_guest_login), false)
                // Left as an empty string when the bundle has no guest email.
                guestEmail = bundle.getString(getString(R.string.guest_email), "")
            }
            if (intent.hasExtra("hooks")) {
                // Only the HashMap type is checked at runtime. The key and value types are not
                // checked.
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
                addressType = intent.getStringExtra(getString(R.string.is_user_loged_in))
            }
            if (intent.hasExtra("payment_option_selected")) {
                paymentOption = intent.getParcelableExtra("payment_option_selected")
                if (paymentOption!!.id.equals(getString(R.string.credit_card))) {
                    isCreditCardSelected = true
                }
            }
            inflater = layoutInflater
        }

        binding!!.w.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitybtn_myprofile_login-setOnClickListener")
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                applicationContext.getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            // The result comes back with request code 201. The login screen gets isFromPlaceOrder
            // true and is_guest_login false.
            startActivityForResult(intent, 201)
            overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }
        sdkUtility = SDKUtility.getInstance(applicationContext)
        localCartHelper = PreferenceStore.getInstance()
        checkoutTask = AppDetailsProvider.getInstance()
        // isCreditCardSelected is only set when the payment_option_selected extra's id equals
        // credit_card, so both views are hidden otherwise.
        if (isCreditCardSelected) {
            binding!!.Q.visibility = View.VISIBLE
            binding!!.E!!.visibility = View.VISIBLE
        } else {
            binding!!.Q.visibility = View.GONE
            binding!!.E!!.visibility = View.GONE
        }
        // Empty or unrecognised values leave both views as the layout defines them. "disabled"
        // hides w but leaves ax untouched.
        if (!TextUtils.isEmpty(addressType)) {
            if (addressType.equals(getString(R.string.required))) {
                binding!!.ax.visibility = View.GONE
                binding!!.w.visibility = View.VISIBLE
            } else if (addressType.equals(getString(R.string.optional))) {
                binding!!.ax.visibility = View.VISIBLE
                binding!!.w.visibility = View.VISIBLE
            } else if (addressType.equals(getString(R.string.disabled))) {
                binding!!.w.visibility = View.GONE
            }
        }
        binding!!.ab.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.x.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.I.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.J.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.K.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.L.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        // details is null when no country list is stored. The flag defaults to false.
        details = preferences.getString(getString(R.string.tag_shopify_country_list), null)
        checkoutInProgress =
            preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
        binding!!.y.setOnTouchListener { v, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onContentTouched()
                }
            }
            // onContentTouched fires once per gesture, on ACTION_DOWN. The view still gets every
            // event, so its own touch handling keeps working. The event counts as consumed when v
            // is null.
            v?.onTouchEvent(event) ?: true
        }

        // Taps within a second of the previous one are ignored
        binding!!.h!!.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            // elapsedRealtime is not changed by wall-clock adjustments. With the last tap at 5000
            // ms, a tap at 5600 is dropped (600 < 1000) and a tap at 6100 is accepted.
            lastClickTime = SystemClock.elapsedRealtime()
            openAddress("shipping_address")
        }

        // Shares lastClickTime with the listener above, so a tap here within a second of a tap
        // there is also dropped.
        binding!!.i.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            setAddress("shipping_address", false)
        }

        binding!!.V.setOnClickListener {
            // Without a billing address the user is asked to add one instead.
            if (billingAddress != null) {
                showBillingAddress("")
            } else {
                showMessageDialog(getString(R.string.add) + " " + getString(R.string.address))
            }
        }

        binding!!.o.setOnClickListener {
            // With no line items in the checkout, the tap does nothing.
            if (sdkUtility!!.checkoutNew.lineItems.items.size > 0) {
                showCreditCardFragment()
            }
        }

        binding!!.N.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_coupon_code-setOnClickListener")
            // One code at a time. The dialog opens only while no code is applied and no checkout
            // load is running.
            if (TextUtils.isEmpty(discountCode) && !isCheckoutLoading) {
                showCouponCodeDialog()
            }
        }

        binding!!.O.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_gift_card-setOnClickListener")
            showGiftCouponDialog()
        }

        binding!!.J.setOnClickListener {
            if (connectivity.isConnected()) {
                // Removes the code held in the view's tag when one is set, else the current
                // discountCode. A failure reading the tag keeps discountCode.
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

        binding!!.an.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The RecyclerView's own size does not depend on adapter changes, so they need no new
        // layout pass.
        binding!!.an.setHasFixedSize(true)

        // Any failure while building the order details is swallowed, so the rest of onCreate still
        // runs.
        try {
            orderDetailsItemList = buildOrderDetails(isFromBuyNow, this)
            if (orderDetailsItemList != null) {
                if (orderDetailsItemList!!.size > 0) {
                    showOrderDetails()
                }
            }


        } catch (e: Exception) {
        }
        // Only applies without a signed-in customer and when the flag stored under
        // tag_shopify_currency is true. It runs before the totals are calculated below.
        if (SDKUtility.getCustomer() == null && checkoutInProgress) {
            AppConfig.storeDetails.setShippingCurrency(
                AppConfig.storeDetails.currency_format
            )
        }
        fetchCheckoutConfig()
        calculateCartTotals()
        showOrderDetails()
        showCartItems()

        updateSignInSection()
        initCheckout()
        cartEventTracker.logEvent(
            getString(R.string.tag_analytics_checkout), context
        )

    }

    private val localCart = LocalCart.getInstance()
    private val itemLimit = 203
    private lateinit var localCartHelper: PreferenceStore
    /**
     * Property initialisers run at construction, before onCreate, so the value assigned in
     * onCreate is kept even though the declaration sits further down.
     */
    private var guestEmail = ""
    private val requestCode = -1
    private var billingSameAsShipping = true
    private var countryMatched = false
    private var isPriceLoaded = false
    /**
     * Assigned by setContentView at the top of onCreate, before any access.
     */
    var binding: CheckoutBinding? = null
    private var creditCard: d_2? = null
    private var hideBackArrow = false
    private var isCheckoutUpdated = false

}
