package ecommerce.plobalapps.preview.activities

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.utils.AppConfigManager
import plobalapps.android.baselib.utils.PreferenceStore

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication, ActivityCallbacks {

    private var binding: CheckoutBinding? = null
    private val localCart = LocalCart.getInstance()

    private var checkoutInProgress = false
    private val requestCode: Int = 0
    private var checkoutListener: FragmentCommunication? = null

    private var details: String? = null

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var appliedDiscounts: HashMap<String, String>? = null

    private var buyNowItemHolder: AppConfigManager? = null
    private var localCartHelper: PreferenceStore? = null
    private var sdkUtility: SDKUtility? = null

    private var billingAddress: AddressModel? = null
    private var shippingAddress: AddressModel? = null
    private var isCreditCardSelected = false
    private var isBehaviourWithAddress = false
    private var isGuestLogin = false

    private var layoutInflater: LayoutInflater? = null

    var isPaymentEnabled = false
    var isBillingRequired = false

    var guestEmail = ""

    private val itemLimit = 0


    fun getBinding() = binding

    /**
     * Shipping shown is the rate minus only the first discount allocation, e.g. 5.00 shipping and
     * a 5.00 discount give 0, shown as the green free label.
     */
    private fun updateTotal() {
        val checkout = sdkUtility!!.getCheckoutNew()
        val shippingRate = checkout.shippingRate

        val discounts = checkout.discountAllocations

        if (discounts != null && discounts.isNotEmpty()) {
            // Amounts go through Float here, so sub-cent precision is not kept; the result is
            // formatted from the float's string.
            val shippingAmount = shippingRate!!.price.toFloat()
            val amount = discounts[0].amount.toFloat()
            val newTotal = shippingAmount - amount

            if (newTotal <= 0) {
                binding!!.tvShippingAmount.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.green
                    )
                )
                binding!!.tvShippingAmount.text = getString(R.string.label_free)
            } else
                binding!!.tvShippingAmount.text = priceUtility.formatPrice(newTotal.toString())
        } else {

            try {

                // compareTo ignores scale, so 0.00 counts as zero here; BigDecimal.equals would
                // treat 0.00 and 0 as different.
                if (BigDecimal.ZERO.compareTo(shippingRate!!.price) == 0) {
                    binding!!.tvShippingAmount.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.green
                        )
                    )
                    binding!!.tvShippingAmount.text = getString(R.string.label_free)
                } else {
                    binding!!.tvShippingAmount.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.black
                        )
                    )
                    binding!!.tvShippingAmount.text = priceUtility.formatPrice(shippingRate.price.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Payment section and order details are refreshed after the shipping line on both paths.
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
        // An empty old map with a null new map counts as unchanged. Otherwise the result is true
        // only when the new map is non-null and its value set differs from the old one; keys are
        // ignored.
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

        // Any exception, including a missing checkout or line item list, makes this report a
        // change so the checkout is rebuilt.
        val checkoutCartList: List<LineItem>? = sdkUtility?.getCheckoutNew()?.lineItems
        val currentCartList = SDKUtility.CartLineItemList

        try {

            //check for cart size change
            if (checkoutCartList!!.size != currentCartList.size) {
                return true
            }

            //Check for item change
            for (checkoutItem in currentCartList) {

                var itemChanged = true

                for (currentItem in checkoutCartList) {

                    // An item counts as unchanged when a checkout line with the same id has the
                    // same quantity.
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
        // Each field comparison is null-safe and case-sensitive; two null values count as equal,
        // so two null addresses report no change.
        return (!checkoutAddress?.address1.equals(currentAddress?.getAddress1(), false)
                || !checkoutAddress?.address2.equals(currentAddress?.getAddress2(), false)
                || !checkoutAddress?.phone.equals(currentAddress?.getMobile(), false)
                || !checkoutAddress?.zip.equals(currentAddress?.getPincode(), false)
                || !checkoutAddress?.country.equals(currentAddress?.getCountry(), false)
                || !checkoutAddress?.province.equals(currentAddress?.getState(), false)
                || !checkoutAddress?.city.equals(currentAddress?.getCity(), false))
    }

    private fun setPlaceOrderEnabled(b: Boolean) {

        binding!!.btnPlaceOrder.isEnabled = b

        // Disabled state dims the background to 41 of 255, roughly 16% opacity.
        if (b) binding!!.btnPlaceOrder.background.alpha = 255 else binding!!.btnPlaceOrder.background.alpha =
            41
    }

    private fun fetchCheckoutConfig() {

        val getCheckoutConfigHandler = GetConfigHandler(
            applicationContext,
            "checkout_summary_page", JSONObject()
        )

        getCheckoutConfigHandler.sendRequest()
            .a(AndroidSchedulers.mainThread())
            .b(Schedulers.b())
            .a(object : io.a.f.a_2<ConfigModel>() {

                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                // A null object1 or object2 leaves the matching flag as it was; a false value also
                // hides rgStates.
                override fun onNext(configModel: ConfigModel) {
                    if (configModel.object1 != null) {
                        isBillingRequired = configModel.object1 as Boolean
                        if (isBillingRequired) {
                            getBinding()!!.tplRow.visibility = View.VISIBLE
                        } else {
                            getBinding()!!.tplRow.visibility = View.GONE
                            getBinding()!!.rgStates.visibility = View.GONE
                        }
                    }
                    if (configModel.object2 != null) {
                        isPaymentEnabled = configModel.object2 as Boolean
                        if (isPaymentEnabled) {
                            getBinding()!!.arrow.visibility = View.VISIBLE
                        } else {
                            getBinding()!!.arrow.visibility = View.GONE
                            getBinding()!!.rgStates.visibility = View.GONE
                        }
                    }
                }
            })
    }

    private fun submitOrder(SDKId: String, deviceToken: String) {
        try {
            // With this behaviour key present no request is sent; the order details are shown and
            // place order is enabled instead.
            if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey(
                    "setCheckoutBehaviourWithAddress"
                )
            ) {

                isBehaviourWithAddress = true
                setPlaceOrderEnabled(true)
                binding!!.rlShipping!!.visibility = View.GONE
                showOrderDetails()
            } else {

                // The login string is used as the email unless a guest email was entered.
                var email = getString(R.string.login)

                if (!TextUtils.isEmpty(guestEmail)) email = guestEmail

                binding!!.orderStatus.visibility = View.VISIBLE
                binding!!.shippingMethod.visibility = View.GONE
                binding!!.tvShippingAmount.visibility = View.GONE
                binding!!.paymentOptions.visibility = View.GONE

                isBehaviourWithAddress = false

                val checkoutRequestTask = CheckoutRequestTask(
                    requestCode,
                    null,
                    this,
                    billingAddress,
                    email,
                    integrations,
                    appliedDiscounts,
                    SDKId,
                    deviceToken,
                    object : TaskCallback {
                        override fun onTaskCompleted(response: Any) {
                            setLoading(this@SinglePageCheckoutActivity, false)
                        }

                        override fun onTaskFailed(response: Any) {
                            setProcessingPayment(this@SinglePageCheckoutActivity, false)
                            getBinding()!!.orderStatus.visibility = View.GONE
                            getBinding()!!.rlShipping!!.visibility = View.GONE
                            // When offline only the connectivity message is shown and the coupon
                            // state is left alone; otherwise a non-empty response is shown and the
                            // coupon flag is cleared.
                            if (!networkChecker.isConnected()) {
                                showInfo(
                                    this@SinglePageCheckoutActivity,
                                    getString(R.string.check_internet)
                                )
                            } else {
                                if (!TextUtils.isEmpty(response.toString())) {
                                    showErrorMessage(response.toString())
                                }
                                setCouponApplied(this@SinglePageCheckoutActivity, false)
                                setProcessingPayment(this@SinglePageCheckoutActivity, false)
                            }
                        }

                    }
                )

                checkoutRequestTask.execute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the shipping rates when the checkout requires shipping
     */
    private fun refreshCheckoutView(isCouponApplied: Boolean) {
        // The saved coupon is reapplied before the view is rebuilt from the checkout.
        if (isCouponApplied) {
            applySavedCoupon()
        }
        binding!!.orderStatus.visibility = View.GONE
        if (isPaymentEnabled || isBillingRequired) {
            binding!!.llTitle.visibility = View.VISIBLE
            binding!!.llPaymentMethods.visibility = View.VISIBLE
        } else {
            binding!!.llTitle.visibility = View.GONE
            binding!!.llPaymentMethods.visibility = View.GONE
        }
        // isGuestLogin is taken from requiresShipping on the current checkout.
        isGuestLogin = sdkUtility!!.getCheckoutNew().requiresShipping
        // When shipping is required the loader stays up while rates are fetched and place order is
        // not enabled here; otherwise it is enabled at once.
        if (isGuestLogin) {
            binding!!.rlShipping!!.visibility = View.VISIBLE
            binding!!.pbLoader!!.visibility = View.VISIBLE
            binding!!.shippingMethod.visibility = View.GONE
            binding!!.tvShippingAmount.visibility = View.GONE
            fetchShippingRates()
        } else {
            binding!!.rlShipping!!.visibility = View.GONE
            isBehaviourWithAddress = true
            setPlaceOrderEnabled(true)
        }
        initSdkUtility()
    }

    /**
     * Order of precedence: the previously selected handle, ignoring case, then the saved default
     * titles in their stored order, then the first rate. The list must not be empty or the last
     * fallback throws.
     */
    private fun selectShippingRate(list: List<Checkout.ShippingRate>): Checkout.ShippingRate {

        val previousShippingRate = sdkUtility!!.getCheckoutNew()
        if (previousShippingRate.shippingRate != null) {

            for (i in list.indices) {
                if (list[i].handle.equals(
                        previousShippingRate.shippingRate!!.handle,
                        ignoreCase = true
                    )
                ) {
                    return list[i]
                }
            }
        }

        val defaultShippings = localCartHelper!!.getPreference(
            applicationContext, packageName,
            getString(R.string.tag_default_shipping), ""
        )

        if (!TextUtils.isEmpty(defaultShippings)) {

            try {

                // Entries are not trimmed, so in "Standard, Express" the second entry is "
                // Express" and matches only a title with that leading space.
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

    companion object
}
