package ecommerce.plobalapps.preview.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.fragments.AddressDialogFragment
import ecommerce.plobalapps.preview.fragments.NetworkUtils
import ecommerce.plobalapps.shopify.buy3.listener.ApiCallback
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.repository.CheckoutRepository
import ecommerce.plobalapps.shopify.buy3.scheduler.SchedulerProvider
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.AddressesTask
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.helpers.AppConfig
import plobalapps.android.baselib.helpers.AppConfigManager
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import java.util.ArrayList
import java.util.HashMap

class SinglePageCheckoutActivity : BaseActivity(),
    FragmentCommunication, ActivityCallbacks {

    private var isFromBuyNow = false
    private var discountCode: String? = null
    var viewCache: Map<Int, View>? = null
    var binding: CheckoutBinding? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var checkoutJson: JSONObject? = null
    private var checkoutInProgress = false
    private var isPaymentInProgress = false
    private var isBehaviourWithAddress = false
    private var isGiftCardApplied = false
    private var countryMatched = false
    private var hasCreditCardDetails = false
    private val requestCode = 0
    private var isPriceLoaded = false
    private val localCart = LocalCart.getInstance()
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var billingAddress: AddressModel? = null
    private var shippingAddress: AddressModel? = null
    private var billingSameAsShipping = true
    private var accountRequirement: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    private var guestEmail = ""
    private var details: String? = null

    companion object

    /**
     * Appends every synced cart item to the given list without clearing it first, so the returned
     * count includes anything the caller already put there. When the cart has no synced items, the
     * list is left unchanged.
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

    private fun startCheckout() {
        if (NetworkUtils.isConnected()) {
            if (isBehaviourWithAddress){
                // A configured checkout behaviour hands the checkout over to the container screen
                if(checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
                    try {
                        var eventJSON: JSONObject? = null
                        val behaviour = checkoutBehaviours!!["setCheckoutBehaviourWithAddress"]
                        // A null behaviour value leaves eventJSON null, so every later put into it
                        // does nothing and "elements_json" is sent empty.
                        if (behaviour != null) {
                            eventJSON = JSONObject(behaviour)
                        }

                        val appDetailsProvider = AppDetailsProvider.getInstance()
                        val jsonObject = appDetailsProvider.getAddressJson(applicationContext, billingAddress, guestEmail)
                        val keys = jsonObject.keys()
                        // Copies each address field into the behaviour JSON. A key already present
                        // there is overwritten, and a field that fails to copy is skipped without
                        // stopping the others.
                        while (keys.hasNext()) {
                            try {
                                val key = keys.next()
                                val value = jsonObject[key]
                                eventJSON?.put(key, value)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Records the buy-now mode in shared config before the container screen is
                        // launched.
                        AppConfig.isBuyNow = isFromBuyNow

                        appConfigHelper.trackCheckoutPayment(sdkUtility?.getCheckoutNew()?.id, paymentOption)

                        val appConfigManager = AppConfigManager.getInstance(applicationContext)
                        val checkoutCartList = ArrayList<ShoppingCartItem>()
                        // Buy-now checks out only the selected product, never the rest of the
                        // cart.
                        if (isFromBuyNow) {
                            val selectProduct = appConfigManager.getSelectedProduct()
                            checkoutCartList.add(selectProduct)
                        } else {
                            collectCartItems(checkoutCartList)
                        }

                        try {
                            eventJSON?.put("screen", "checkout")
                            eventJSON?.put("event", "onload")
                            eventJSON?.put("cart", appDetailsProvider.getCartJson(applicationContext, checkoutCartList, integrations))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val appDetails = AppDetailsProvider()
                        val containerFeatureJSON = JSONObject()
                        containerFeatureJSON.put("feature_name", getString(R.string.title_checkout))
                        containerFeatureJSON.put("container_id", "4")
                        containerFeatureJSON.put("app_details", appDetails.getAppDetails(applicationContext))
                        val elementFeatureJSON = JSONObject()
                        containerFeatureJSON.put("elements_json", eventJSON)
                        val intent = Intent(applicationContext, MainActivityContainer::class.java)
                        intent.putExtra("feature_details", containerFeatureJSON.toString())
                        // The container's result comes back under request code 401.
                        startActivityForResult(intent, 401)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }

                if (billingAddress != null) {
                    if (paymentOption != null) {
                        // A missing checkout or total counts as 0.0, which sends the flow to the
                        // reload branch below instead of to payment.
                        val totalPrice = sdkUtility?.getCheckoutNew()?.totalPrice?.toDouble() ?: 0.0
                        if (totalPrice > 0.0) {
                            // Only an id equal to the credit-card string, ignoring case, stays in
                            // the app. Any other id, including a null one, opens the web checkout.
                            val shouldProceedWeb = paymentOption!!.id?.equals(getString(R.string.credit_card), ignoreCase = true) != true
                            if (shouldProceedWeb) openCheckoutWebView(paymentOption!!)
                            else{
                                // Without card details or checkout data, the order details are
                                // shown instead of submitting.
                                if(hasCreditCardDetails && checkoutJson != null){
                                    // When billing differs from shipping and no shipping address
                                    // is set, nothing is submitted. Both submit paths check
                                    // isPaymentInProgress so a repeated tap cannot send a second
                                    // payment.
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
                            // The progress dialog is created once and reused on later reloads.
                            if (alertDialog == null) {
                                alertDialog = AnalyticsTracker.createProgressDialog(this, getString(R.string.payment_under_processing), layoutInflater)
                                alertDialog?.setCancelable(false)
                            }
                            alertDialog?.show()
                            CheckoutRepository(
                                SchedulerProvider.getInstance(),
                                SDKUtility.graphClient()).fetchCheckout(ID(sdkUtility?.getCheckoutNew()?.id), object :
                                ApiCallback.Listener<ConfigModel> {
                                override fun onResponse(configModel: ConfigModel?) {
                                    try {
                                        // The stored checkout is replaced only when the response
                                        // carries one. Otherwise the previous checkout is kept and
                                        // the UI is still restored.
                                        if (configModel != null && configModel.object1 != null) {
                                            sdkUtility!!.setCheckoutNew(configModel.object1 as Checkout)
                                        }
                                        binding!!.placeOrderLayout.visibility = View.VISIBLE
                                        binding!!.placeOrderProgress.visibility = View.INVISIBLE
                                        onPriceLoaded()
                                        isPaymentInProgress = false
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                // The error path restores the order button and clears the flag
                                // just as success does, so the user can try again.
                                override fun onError(error: Throwable) {
                                    binding!!.placeOrderLayout.visibility = View.VISIBLE
                                    binding!!.placeOrderProgress.visibility = View.INVISIBLE
                                    onPriceLoaded()
                                    isPaymentInProgress = false
                                }

                            })
                        }
                    }
                } else {
                    // With no billing address yet, the user is asked to add one starting from the
                    // shipping sheet.
                    showToast(getString(R.string.add) + " " + getString(R.string.address))
                    openAddressSheet("shipping_address")
                }
            }
        } else {
            // Offline, nothing else happens beyond this message.
            showToast(getString(R.string.check_internet))
        }
    }

    fun openAddressSheet(addressType: String) {
        // When an account is required, only a logged-in user with a loaded customer gets the
        // address sheet. Everyone else only sees the login message.
        if (!TextUtils.isEmpty(accountRequirement) && accountRequirement.equals(getString(R.string.required))) {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addressDialogFragment = AddressDialogFragment()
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
                showToast(getString(R.string.please_login_your_account))
            }
        } else {
            val addressDialogFragment = AddressDialogFragment()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(guestEmail)) {
                bundle.putString(getString(R.string.guest_email), guestEmail)
            }
            // The sheet asks for an email only when an account is optional (set but not
            // "required") and there is neither a logged-in user nor a customer. An empty
            // requirement never asks.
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

    fun fetchCustomerAddress() {
        // A guest email takes priority over any logged-in customer when looking up addresses.
        if (!TextUtils.isEmpty(guestEmail)) {
            val addressModel = AddressModel()
            addressModel.email = guestEmail
            AddressesTask(requestCode, null, applicationContext, addressModel,
                getString(R.string.list),
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        val addressModels = response as ArrayList<*>
                        // The first returned address becomes the billing address. An empty list
                        // keeps the previous one, and the shipping view is refreshed either way.
                        if (addressModels.size > 0) {
                            val addressModel1 = addressModels[0] as AddressModel
                            billingAddress = addressModel1
                        }
                        updateShippingAddress()
                    }

                    // A failed lookup leaves the billing address and the shipping view untouched.
                    override fun onTaskFailed(response: Any) {

                    }
                }).start()
        } else if(SDKUtility.getCustomer() != null){
            if(Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null){
                // Once the price is loaded during checkout, the existing billing address is
                // overwritten field by field from the checkout's shipping address. A null billing
                // address stays null here.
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
                    // Before that point, the customer's default address is used as billing.
                    billingAddress = SDKUtility.getCustomer().defaultAddress
                }
            }
            updateShippingAddress()
        }else{
            updateShippingAddress()
            binding!!.rlContactEmail!!.visibility = View.GONE
        }
    }

    private fun showApplyCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivity" + "showApplyCouponDialog")
        // Each call builds a new sheet and replaces the stored reference.
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        val v = layoutInflater.inflate(R.layout.dialog_offers_new, null)
        bottomSheetDialog!!.setContentView(v)

        val progressBarRelativeLayout = v!!.findViewById<View>(R.id.dialog_progressbar_view) as RelativeLayout
        val progressBar = v.findViewById<View>(R.id.progressbar) as DotProgressBar
        val title = v.findViewById<View>(R.id.offers_new_title_textView) as TextView
        title.text = getString(R.string.offer_title_coupon)
        val edt = v.findViewById<View>(R.id.editTxt_offer) as EditText
        // Prefills the previously entered code and puts the cursor at its end.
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
        // The clicked view is passed on as the last argument.
        apply.setOnClickListener {
            applyCouponCode(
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
}
