package ecommerce.plobalapps.preview.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.fragments.UserProfileDialogFragment
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.ApiTask
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.PaymentOptionsModel
import org.json.JSONObject

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication, ActivityCallbacks {

    companion object {
    }

    private var isFromBuyNow = false
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var billingAddress: AddressModel? = null
    private var shippingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var checkoutJson: JSONObject? = null
    private var hasCreditCardDetails = false
    private var addressType: String? = null
    private var bottomSheet: com.google.android.material.bottomsheet.a_2? = null
    private var details: String? = null
    private var isPriceLoaded = false
    private var checkoutInProgress = false
    var binding: CheckoutBinding? = null
    private var hideBackArrow = false
    private var isGiftCardApplied = false
    private var paymentAmount = 0f
    private var guestLoginFlag = false
    private val localCart: LocalCart = LocalCart.getInstance()
    private var guestEmail = ""
    private var billingSameAsShipping = true
    private val requestCode = 0
    private val itemLimit = 0

    override fun onFragmentInteraction(featureId: String, message: String) {
        if (featureId == "credit_card_details" && !TextUtils.isEmpty(message)) {
            this.checkoutJson = JSONObject(message)
            this.hasCreditCardDetails = true
            if (checkoutJson!!.has("number")) {
                val number: String? = checkoutJson!!.getString("number")
                binding!!.cardNumberText.text = cartUtils.maskCardNumber(number)
                binding!!.cardDetailsLayout.visibility = View.VISIBLE
                binding!!.addCardLayout.visibility = View.GONE
                binding!!.cardDetailsLayout.setOnClickListener { openCardDetails(message) }
                binding!!.billingAddressLayout.visibility = View.VISIBLE
                binding!!.billingAddressLayout.setOnClickListener {
                    if (billingSameAsShipping) {
                        selectAddress("billing_address", false)
                    } else {
                        this@SinglePageCheckoutActivity.billingSameAsShipping = true
                        binding!!.sameAsShippingImage.setImageResource(R.drawable.selected)
                        binding!!.billingAddressForm.visibility = View.GONE
                        shippingAddress = billingAddress
                        if (SDKUtility.getCustomer() != null && Utility.getInstance(applicationContext).IsUserLoggedIn()) {
                            if (SDKUtility.getCustomer() != null) {
                                billingAddress = SDKUtility.getCustomer().defaultAddress
                            }
                        }
                    }
                }
                binding!!.editBillingAddress.setOnClickListener { this@SinglePageCheckoutActivity.selectAddress("billing_address", false) }
            }
            if (shippingAddress == null) {
                shippingAddress = billingAddress
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityonActivityResult-requestCode-" + requestCode)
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

                        if (refreshCart) {
                            if (!isFromBuyNow) {
                                showAlert(getString(R.string.cart_merged_msg), false) {
                                    AnalyticsLogger.log("Checkout-login-cartSync")
                                    finish()
                                }
                            } else {
                                guestEmail = ""
                                updateUserViews()
                                refreshCheckout()
                            }
                        } else {
                            guestEmail = ""
                            updateUserViews()
                            refreshCheckout()
                        }
                    }
                }
            } else if (requestCode == 202) {
                if (data != null) {
                    val code = data.getIntExtra("register", 0)
                    if (code == 10) {
                        guestEmail = ""
                        updateUserViews()
                        refreshCheckout()
                    }
                }
            } else if (requestCode == this.requestCode) {
                if (data != null && data.hasExtra("email_id")) {
                    val email = data.getStringExtra("email_id")
                    if (!email.isNullOrEmpty()) {
                        guestEmail = email.toString()
                        binding!!.signedInAsText.text = getString(R.string.signed_in_as) + " " + email
                    }
                }
            } else if (requestCode == 301) {
                if (data != null && UserProfileDialogFragment.isPlobalLoginEnable()) {
                    var orderId: String? = ""
                    if (data.hasExtra("orderId")) {
                        orderId = data.getStringExtra("orderId")
                    }
                    // An order id means the order was placed, otherwise the checkout is reloaded
                    if (!orderId.isNullOrEmpty() && !orderId.equals("")) {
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
                        isPriceLoaded = false
                        binding!!.progressLayout.visibility = View.VISIBLE
                        ApiTask(itemLimit, null, applicationContext, null, false, "",
                                object : TaskCallback {
                                    override fun onTaskCompleted(response: Any) {
                                        binding!!.progressLayout.visibility = View.GONE
                                        sdkUtility = SDKUtility.getInstance(applicationContext)
                                        try {
                                            if (sdkUtility?.localDiscount == null) {
                                                applyDiscount(CartModel.discount?.code ?: "")
                                            } else if (!sdkUtility!!.localDiscount.code.equals(CartModel.discount?.code)) {
                                                replaceDiscount(CartModel.discount?.code
                                                        ?: "", sdkUtility!!.localDiscount.code)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        try {
                                            if (hasCheckout) {
                                                isPriceLoaded = true
                                                refreshCheckout()
                                                updatePriceDetails()
                                            } else {
                                                updatePriceDetails()
                                            }
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }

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
                                        binding!!.checkoutLayout.visibility = View.VISIBLE
                                        binding!!.loginLayout.visibility = View.GONE
                                        binding!!.guestLayout.visibility = View.GONE
                                        updateCheckoutState(true)
                                    }

                                    override fun onTaskFailed(response: Any) {
                                        sdkUtility = SDKUtility.getInstance(applicationContext)
                                        if (sdkUtility?.localDiscount == null && CartModel.discount == null) {
                                            CartModel.reset()
                                        }
                                        updatePriceDetails()
                                        binding!!.progressLayout.visibility = View.GONE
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
            binding!!.progressLayout.visibility = View.GONE
            ErrorReportTask(applicationContext, e, ErrorConstants.CATEGORY, ErrorConstants.SUB_CATEGORY, javaClass.simpleName).execute()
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

}
