package ecommerce.plobalapps.preview.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.fragments.CheckoutFragment
import ecommerce.plobalapps.preview.fragments.CreditCardFragment
import ecommerce.plobalapps.preview.fragments.UserProfileDialogFragment
import ecommerce.plobalapps.shopify.buy3.model.checkout.ShippingRate
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.ShopifyTask
import java.math.BigDecimal
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.LocalCart

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication, ActivityCallbacks {

    companion object

    private var sdkUtility: SDKUtility? = null

    private var shippingAddress: AddressModel? = null

    private var billingAddress: AddressModel? = null

    private var emailLabel: String? = null

    private var addressType: String? = null

    var binding: CheckoutBinding? = null

    var viewCache: MutableMap<Int, View>? = null

    private val localCart = LocalCart.getInstance()

    private var guestEmail = ""

    // Request tag handed to every ShopifyTask started from this screen
    private val requestTag = 0


    private fun fetchShippingRates(
        isSetAvailableShippingRates: Boolean
    ) {

        if (networkUtil.isNetworkAvailable()) {

            val orderJson = sdkUtility!!.getOrderDetailsFromCheckOut()

            ShopifyTask(
                requestTag,
                null,
                applicationContext,
                getString(R.string.list),
                orderJson,
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {

                        var shippingRateList = response as List<*>
                        if (shippingRateList.isNotEmpty()) {
                            binding!!.shippingMethodsLayout!!.visibility = View.VISIBLE
                            val cartItems =
                                mapCartItems(this@SinglePageCheckoutActivity, shippingRateList)
                            applyShippingRate(
                                cartItems,
                                isSetAvailableShippingRates
                            )
                        } else {
                            isBehaviourWithAddress = false

                            binding!!.shippingProgressBar!!.visibility = View.GONE
                            binding!!.shippingMethodText.visibility = View.VISIBLE
                            binding!!.shippingChangeView.visibility = View.GONE
                            binding!!.shippingMethodText.text =
                                (getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        isBehaviourWithAddress = false

                        binding!!.shippingMethodsLayout!!.visibility = View.VISIBLE
                        binding!!.shippingProgressBar!!.visibility = View.GONE
                        binding!!.shippingMethodText.visibility = View.VISIBLE
                        binding!!.shippingChangeView.visibility = View.GONE
                        binding!!.shippingMethodText.text =
                            (getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        if (!networkUtil.isNetworkAvailable()) {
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
            showAlert2(msg)
        }
    }

    private var isFromBuyNow = false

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

        if (!TextUtils.isEmpty(emailLabel)
            && !emailLabel.equals(getString(R.string.required))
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


    fun showCreditCardFragment() {
        val creditCardFragment = CreditCardFragment()
        val bundle = Bundle()
        bundle.putString("source_screen", "checkout_credit_card_page")
        creditCardFragment.setArguments(bundle)
        creditCardFragment.show(supportFragmentManager, creditCardFragment.getTag())
    }

    private fun showAlert2(msg: String) {
        try {
            var builder: AlertDialog.Builder =
                AlertDialog.Builder(this@SinglePageCheckoutActivity)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(msg)
            val act = this
            builder.setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                if (act.networkUtil.isNetworkAvailable()) {
                    act.updateShippingAddress()
                    dialog.dismiss()
                } else {
                    act.showAlert2(act.getString(R.string.check_internet))
                }
            }
            var alert: AlertDialog = builder.create()
            alert.show()
        } catch (e: Exception) {
            ErrorReportTask(
                applicationContext,
                e,
                ErrorConstants.Version,
                ErrorConstants.AppName,
                javaClass.simpleName
            ).execute()
        }
    }

    private fun applyShippingRate(shippingRate: ShippingRate, isCouponApplied: Boolean = false) {
        ShopifyTask(
            requestTag,
            null,
            applicationContext,
            getString(R.string.set_shipping_charge),
            shippingRate,
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    isBehaviourWithAddress = true
                    if (isPaymentReady(this@SinglePageCheckoutActivity)) {
                        setGiftCardApplied(this@SinglePageCheckoutActivity, false)
                    }
                    if (binding!!.couponLayout.visibility == View.VISIBLE && !isCouponApplied) {
                    }

                    if (!isCouponApplied)
                        analyticsHelper.sendSelectedShippingAnalytics(
                            applicationContext, shippingRate, getPaymentAmount(
                                this@SinglePageCheckoutActivity
                            )
                        )

                    binding!!.shippingProgressBar!!.visibility = View.GONE
                    binding!!.shippingPriceText.visibility = View.GONE
                    binding!!.shippingMethodText.visibility = View.GONE
                    binding!!.shippingChangeView.visibility = View.GONE
                    binding!!.shippingLoader.visibility = View.VISIBLE
                    try {
                        binding!!.shippingLoader.visibility = View.GONE
                        binding!!.selectedShippingLayout!!.visibility = View.VISIBLE
                        binding!!.shippingChangeView.visibility = View.VISIBLE
                        binding!!.shippingMethodText.visibility = View.VISIBLE
                        binding!!.shippingMethodText.text = (shippingRate.title)
                        binding!!.shippingPriceText.visibility = View.VISIBLE
                        if (shippingRate.price.compareTo(BigDecimal(0.0)) == 0) {
                            binding!!.shippingPriceText.setTextColor(
                                ContextCompat.getColor(
                                    applicationContext,
                                    R.color.green
                                )
                            )
                            binding!!.shippingPriceText.text = getString(R.string.label_free)
                        } else
                            updatePaymentSummary(this@SinglePageCheckoutActivity)
                        setCouponApplied(this@SinglePageCheckoutActivity, true)
                        openGiftCardDialog(this@SinglePageCheckoutActivity)
                        refreshCheckout()
                        refreshTotals(this@SinglePageCheckoutActivity)
                    } catch (ex: Exception) {

                    }

                }

                override fun onTaskFailed(response: Any) {
                    binding!!.shippingLoader.visibility = View.GONE
                    binding!!.shippingProgressBar!!.visibility = View.GONE
                    binding!!.shippingMethodText.visibility = View.VISIBLE
                    refreshCheckoutView()
                }
            }).execute()
    }

    private var isBehaviourWithAddress = false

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

                address +=
                    ", " + if (!TextUtils.isEmpty(shipping_address.state)) shipping_address.city + ", " + shipping_address.state else shipping_address.city

                if (!TextUtils.isEmpty(shipping_address.pincode))
                    address += " - " + shipping_address.pincode

                address += ", " + shipping_address.country

                if (!TextUtils.isEmpty(shipping_address.mobile))
                    address += "${shipping_address.mobile}".trimIndent()

                binding!!.shippingAddressText!!.setText(address)

                binding!!.shippingNameText.setText(
                    shipping_address.first_name + " " + shipping_address.last_name
                )
            } else {
                binding!!.shippingAddressLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
        }


    }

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

                binding!!.billingAddressText!!.setText(address)

                binding!!.billingNameText.setText(
                    billing_address.first_name + " " + billing_address.last_name
                )
                binding!!.billingNameText.visibility = View.VISIBLE
            }
        } catch (e: Exception) {

        }
    }


    private fun loadAddressDetails(
        address1: String,
        shipping_zip: String
    ) {
        binding!!.couponLoader.visibility = View.VISIBLE
        removeCoupon(address1)
        applyCouponCode(shipping_zip, null, null, null, null, null)
        applyDiscountCode(shipping_zip)
        binding!!.couponLoader.visibility = View.GONE

    }

}
