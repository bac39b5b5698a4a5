package ecommerce.plobalapps.preview.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.view.ErrorColorSpan
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.model.Payment
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.ApplyGiftCardTask
import ecommerce.plobalapps.shopify.tasks.RefreshCartTask
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseActivity(),FragmentCommunication,
    ActivityCallbacks {
    private val localCart: LocalCart = LocalCart.getInstance()
    private var paymentOption: PaymentOptionsModel?=null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var attributesMap: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var selectedAddress: AddressModel? = null
    private var isFromBuyNow = false
    var binding: CheckoutBinding? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var orderDetailsItemList: ArrayList<OrderDetailsItemModel>? = null
    var isCheckoutLoading = false
    private var shopifyClient: com.shopify.buy3.d_2? = null
    private var couponCode: String? = null
    private var isGiftCardApplied = false
    private var isDiscountApplied = false
    private var isRefreshPage = false
    private val requestCode = AppConfig.getRequestCode(this)

    companion object



    /**
     * Validates the offer code in order: empty input first, then connectivity; only a code that
     * passes both is sent.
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
            // Kotlin trim() drops whitespace at both ends, so "  SAVE10 " is sent as "SAVE10" and
            // an all-space entry counts as empty.
            val enteredCouponCode = editTxtOffer.text.toString().trim()
            if (enteredCouponCode.isEmpty()) {
                offerTextInputLayout.isErrorEnabled = true
                val errorSpan = SpannableString(checkoutActivity.getString(R.string.offer_empty_coupon))
                // The error colour covers the whole message, from 0 to its length.
                errorSpan.setSpan(
                    ErrorColorSpan(AppConfig.errorColor),
                    0,
                    errorSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                offerTextInputLayout.error = errorSpan
            } else if (!connectionChecker.isConnected) {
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
                // INVISIBLE keeps the button's space, so the progress bar shown in its place does
                // not shift the layout.
                tvProceedButton.visibility = View.INVISIBLE
                // The field is locked so the code cannot change while the request is in flight.
                editTxtOffer.isEnabled = false
                // The same trimmed code goes to both applyCouponCode and applyDiscountCode.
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
     * Reuses the offers sheet layout, retitled for gift cards. The sheet is kept in
     * bottomSheetDialog so later callbacks can dismiss it, and each call replaces the one stored
     * there.
     */
    private fun showGiftCouponDialog() {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showGiftCouponDialog")
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        bottomSheetDialog!!.setContentView(R.layout.dialog_offers_new)
        // The !! calls throw if dialog_offers_new lacks any of these ids.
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

    private fun applyGiftCard(
        editTxtOffer: EditText?,
        offerTextInputLayout: TextInputLayout,
        checkoutActivity: SinglePageCheckoutActivity,
        rl_progressBar: DotProgressBar?,
        tvProceedButton: TextView,
        view: View
    ) {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "showGiftCouponDialog-tv_proceed_button")
        // Strips every char up to ' ' at both ends, so control chars go too: "\tGIFT1\n" becomes
        // "GIFT1".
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
        } else if (!connectionChecker.isConnected) {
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
            // The progress bar is nullable as passed in and is dereferenced only once the code has
            // passed validation.
            rl_progressBar!!.visibility = View.VISIBLE
            tvProceedButton.visibility = View.INVISIBLE
            editTxtOffer.isEnabled = false
            // The task reads the action from "TAG" and the gift card code from the tag_code key.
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
     * Asks before removing a coupon; "no" only closes the prompt.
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

    private fun confirmRemoveCoupon(countryChooserActivity: SinglePageCheckoutActivity, enteredPinCode: String, di: DialogInterface, i: Int) {
        countryChooserActivity.removeCoupon(enteredPinCode);
    }

    /**
     * Removes a coupon. With a live checkout, the removal goes through RemoveCouponTask; without
     * one, the order summary is rebuilt locally from the cart instead.
     */
    private fun removeCoupon(enteredCouponCode: String) {
        try {
            if (sdkUtility!!.checkoutNew != null) {
                val bundle = Bundle()
                // Raised before the task starts; the non-shipping success path and the failure
                // path with an empty response clear it again.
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
                            CartModel.clear()
                            binding!!.btnApplyCoupon.visibility = View.VISIBLE
                            binding!!.offerLayout.visibility = View.GONE
                            binding!!.discountsAmount.visibility = View.GONE

                            // The shipping rate is read from the checkout as it stands when
                            // removal completes and is handed to RefreshCartListener along with
                            // the cart refresh.
                            val util = sdkUtility!!
                            var mCheckout=util.checkoutNew
                            var shippingRate=mCheckout.shippingRate
                            // Checkouts that need shipping refresh the cart first; others update
                            // checkout and totals straight away and close the offer sheet.
                            if(mCheckout.shippingRequired) {
                                RefreshCartTask(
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
                            // A non-empty failure response is shown as a coupon error and leaves
                            // the sheet open; an empty one closes the sheet and clears the loading
                            // flag.
                            val checkoutActivityInterface= getCheckoutListener(this@SinglePageCheckoutActivity)
                            checkoutActivityInterface!!.hideProgress()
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
                // Runs right after the task is queued, not from its callback, so it does not wait
                // for the removal result.
                removeDiscount()
            } else {
                CartModel.clear()
                // With no checkout yet, the summary is built from the local cart and is shown only
                // when it has at least one line.
                orderDetailsItemList = buildOrderDetails(isFromBuyNow,this)
                if (orderDetailsItemList != null && orderDetailsItemList!!.size > 0) {
                    showOrderDetails()
                }
            }
        } catch (e: Exception) {
        }
    }




    /**
     * Stores the payment model against the current checkout id before launching, so the checkout
     * screen can look it up by that id.
     */
    private fun openCheckoutWebView(orderPaymentModel: PaymentOptionsModel) {
        try {
            // Buy-now state is set globally as well as passed in the intent.
            AppConfig.isFromBuyNow = isFromBuyNow
            cartUtils.store(sdkUtility!!.checkoutNew.id, orderPaymentModel)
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
            // Web checkout and 3-D Secure both use result code 301, so the code alone does not
            // tell their results apart.
            startActivityForResult(baseIntent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the same container screen as web checkout, but adds the payment's webViewUrl under
     * elements_json and marks the launch as "3d-secure".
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
            // paymentOption may be null here; the nullable cast lets null through as an empty
            // extra.
            baseIntent.putExtra(getString(R.string.tag_payment_model), paymentOption as Parcelable?)
            val bundle = Bundle()
            bundle.putString("TYPE", "3d-secure")
            // The Payment is nested inside the "TAG" bundle next to TYPE, not put directly on the
            // intent.
            bundle.putParcelable("extra_details", payment as Parcelable)
            baseIntent.putExtra("TAG", bundle)
            baseIntent.putExtra("orderId", "0")
            baseIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(baseIntent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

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
     * Confirmed gift card removal. listItem is passed under the tag_model_json key, and the dialog
     * goes to the listener along with it.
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
     * Not cancelable, so OK is the only way out, and it always leads to onShippingRateChosen.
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

}
