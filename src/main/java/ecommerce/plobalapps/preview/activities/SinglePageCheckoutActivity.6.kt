package ecommerce.plobalapps.preview.activities

import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.listeners.CheckoutViewListener
import ecommerce.plobalapps.preview.view.ErrorColorSpan
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.ApplyCouponTask
import ecommerce.plobalapps.shopify.tasks.CouponResultTask
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppConfigManager

class SinglePageCheckoutActivity : BaseActivity(), CheckoutViewListener, ActivityCallbacks {

    private var binding: CheckoutBinding? = null

    private val localCart = LocalCart.getInstance()


    private var isFromBuyNow = false

    private var buyNowItemHolder: AppConfigManager? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var appliedDiscounts: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null

    private var billingAddress: AddressModel? = null
    private var shippingAddress: AddressModel? = null
    private var checkoutJson: String? = null
    private var countryMatched = false
    private var checkoutInProgress = false
    private var isGiftCardApplied = false


    private var paymentAmount: Float = 0f

    private val requestCode: Int

    companion object


    private fun onOrderItemClicked(orderDetailsItemModel: OrderDetailsItemModel, view: View) {
        if (networkUtility.isNetworkAvailable()) {
            openProduct(orderDetailsItemModel.name)
        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    private fun onActionViewClicked(view: View) {
        handleViewClick()
    }


    private fun updateShippingAddress() {

        billingAddress?.let { billing ->

            analyticsHelper.sendSelectAddressAnalytics(applicationContext, billing, paymentAmount)

            showBillingAddress(billing)
            // countryMatched is reset on every call, so a previous address's match never skips the
            // fallback. Each value is read as a JSONArray: index 0 is the country code, 2 the
            // currency code, 3 the currency symbol and 4 the decimal setting.
            if (checkoutInProgress && checkoutJson != null) {
                countryMatched = false
                val jsonObject = JSONObject(checkoutJson)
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
                            // No country matched, so only the currency is taken from the entry
                            // whose currency code equals the store currency, and the country code
                            // is set to "invalid".
                            AppConfig.storeSettings.shippingCountryCode = "invalid"
                            AppConfig.storeSettings.shippingCurrencyCode = jsonArray.getString(2)
                            AppConfig.storeSettings.shippingCurrencyDecimal = jsonArray.getString(4)
                            break
                        }

                    }
                }
            }

            // updateCheckout reads checkoutNew without a null check, so it is only reached once a
            // checkout exists; otherwise a new one is submitted.
            if (sdkUtility?.checkoutNew == null) {
                submitOrder("", "")
            } else {
                updateCheckout()
            }
            binding!!.shippingLoader.visibility = View.GONE
            binding!!.addressContainer.visibility = View.VISIBLE
            binding!!.addressText.visibility = View.VISIBLE
            binding!!.addressSection.visibility = View.VISIBLE
            binding!!.noAddressLayout.visibility = View.GONE

            binding!!.addressContainer.visibility = View.VISIBLE

        } ?: run {
            binding!!.shippingSection.visibility = View.GONE
            setPlaceOrderEnabled(false)
            binding!!.couponSection.visibility = View.GONE
            binding!!.addressContainer.visibility = View.GONE
            binding!!.paymentSection.visibility = View.GONE
            binding!!.addressSection.visibility = View.GONE
            binding!!.addressText!!.text = getString(R.string.no_address_added)
            binding!!.noAddressLayout.visibility = View.VISIBLE
            binding!!.editAddressButton.visibility = View.GONE
            binding!!.addressText!!.text = getString(R.string.no_address_added)
            // Only during checkout, the shipping currency falls back to the store currency format.
            if(checkoutInProgress){
                AppConfig.storeSettings.setShippingCurrency(AppConfig.storeSettings.getCurrency_format())
            }
        }
    }



    private fun updateCheckout() {
        val cartDataChanged = hasCartChanged()

        val isAddressChanged = isAddressChanged(sdkUtility?.checkoutNew?.shippingAddress, billingAddress)
        val savedDiscounts = sdkUtility?.checkoutNew?.discounts
        val isDiscountChanged = areCheckoutMapsEqual(savedDiscounts, appliedDiscounts)
        val isNoteChanged = hasNoteChanged()


        //check if there are any discount allocations.
        val discountAllocation = sdkUtility!!.checkoutNew.discountAllocations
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

            // When the cart changed, type "Y" is sent only if a checkout exists. An address-only
            // change reuses the current checkout id.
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
            isDiscountChanged -> {
                sdkUtility?.checkoutNew?.let { submitOrder(it.id, "orderCustom") }
            }
            isNoteChanged -> {
                sdkUtility?.checkoutNew?.let { submitOrder(it.id, "note") }
            }
            else -> {
                refreshCheckoutView(true)
            }
        }

    }


    /**
     * The last non-empty "note" integration wins; empty values are ignored. The result is compared
     * with the saved checkout's note, which may be null.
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

    private fun applySavedCoupon() {
        var couponCode = ""
        if (CartModel.appliedCoupon != null) {
            couponCode = CartModel.appliedCoupon.code
        }
        // A blank code while a local discount exists means the coupon was cleared, so the discount
        // is removed. Otherwise the code is applied even when blank, with no UI to update.
        if (couponCode.isNullOrBlank() && sdkUtility!!.localDiscount != null) {
            removeCoupon(couponCode)
        } else {
            applyCouponCode(couponCode, null, null, null, null, null)
        }
    }

    /**
     * All view arguments may be null; every use of them is a safe call.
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
                    // Assumes checkoutNew is set once the apply task completes. The shipping rate
                    // is captured before the coupon result task runs and is handed to its
                    // callback.
                    val currentShipRate = checkout!!.shippingRate
                    // Checkouts that need shipping go through CouponResultTask. Others are reset
                    // and marked as coupon-applied right away.
                    if (checkout.requiresShipping) {
                        val couponResultTask = CouponResultTask(
                            requestCode,
                            null,
                            applicationContext,
                            getString(R.string.list),
                            bundle,
                            CouponResultCallback(progressBar, applyButton, currentShipRate, this@SinglePageCheckoutActivity)
                        )
                        couponResultTask.a()
                    } else {
                        resetCheckoutState()
                        setCouponApplied()
                        bottomSheetDialog?.dismiss()
                    }
                }

                override fun onTaskFailed(response: Any) {
                    // An empty failure response closes the sheet without showing an error. A
                    // non-empty one is shown in the error colour across its whole length.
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
                    // The input controls are restored on every failure so the user can retry.
                    progressBar?.visibility = View.GONE
                    applyButton?.visibility = View.VISIBLE
                    couponInput?.isEnabled = true
                }
            })
        applyCouponTask.a()
    }

    private fun buildTagBundle(tag: String, code: String, isRemove: Boolean): Bundle{
        val bundle = Bundle()
            .apply {

                putSerializable("TAG", tag)
                putString(getString(R.string.tag_code), code)
                // The removal flag is only put in the bundle when true, so a missing key means no
                // removal.
                if(isRemove) {
                    putBoolean(getString(R.string.need_to_remove_discount), isRemove)
                }
            }
        return bundle
    }

    private fun applyDiscountCode(code: String) {
        val tag = getString(R.string.tag_apply)
        val bundle = buildTagBundle(tag, code, false)
        // No callback is passed, so this method never observes the task's result.
        val removeCouponTask = RemoveCouponTask(requestCode, null, applicationContext, bundle, null)
        removeCouponTask.a()
    }

    private fun removeDiscount(){
        val tag = getString(R.string.tag_apply)
        // A blank code with the removal flag set.
        val bundle = buildTagBundle(tag, "", true)
        val removeCouponTask = RemoveCouponTask(requestCode, null, applicationContext, bundle, null)
        removeCouponTask.a()
    }



}
