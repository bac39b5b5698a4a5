package ecommerce.plobalapps.preview.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.shopify.buy3.d_2
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.shopify.buy3.model.Payment
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.CreditCardPaymentTask
import org.json.JSONArray
import ecommerce.plobalapps.preview.activities.ClickListener
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppConfigManager
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.PreferenceStore

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication , ClickListener {

    companion object

    private var isFromBuyNow:Boolean = false
    private var binding: CheckoutBinding? = null
    private var buyNowItemHolder: AppConfigManager? = null
    private var sdkUtility: SDKUtility? = null
    private var localCartHelper: PreferenceStore? = null
    private var details: String? = null
    private var billingAddress: AddressModel? = null
    private var alternateBillingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var paymentAmount = 0.0f
    private var guestEmail: String? = ""

    private fun submitCreditCardPayment(o1: Any? ) {



            // The argument must be a Payment, otherwise the cast throws before any task starts.
            val payment = o1 as Payment


            CreditCardPaymentTask(this, payment.id, getString(R.string.credit_card), object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    // Both callbacks clear the flag and restore the button first, so the order can
                    // be retried whatever the outcome.
                    isPaymentInProgress = false
                    binding!!.placeOrderButton.visibility = View.VISIBLE
                    binding!!.placeOrderProgress.visibility = View.INVISIBLE
                    // Responses that are neither Payment nor String change nothing beyond the
                    // button state.
                    if (response is Payment) {
                        handlePayment(response)

                    } else if (response is String) {
                        showPaymentFailure(response)
                    }


                }

                override fun onTaskFailed(response: Any) {
                    isPaymentInProgress = false
                    binding!!.placeOrderButton.visibility = View.VISIBLE
                    binding!!.placeOrderProgress.visibility = View.INVISIBLE
                    if (response is Payment) {
                        handlePayment(response)

                    } else if (response is String) {

                        showPaymentFailure(response)
                    }
                }
            }).start()


    }



    private fun showPaymentFailure(o1: Any?) {
        isPaymentInProgress = false
        binding!!.placeOrderButton.visibility = View.VISIBLE
        binding!!.placeOrderProgress.visibility = View.INVISIBLE

        // A null or blank message shows no dialog, but the failure event is still logged with an
        // empty message.
        var s = ""
        if (o1 != null ) {

            if(!TextUtils.isEmpty(o1.toString()))
            {
                showMessageDialog(o1.toString())
                s = o1.toString()
            }
        }

        eventTracker.logEvent(
            "Credit Card Payment Failed",
            linkedMapOf(
                "Message" to s,
                "Type" to "Shopify Validation"
            )
        )
    }



    private var isPaymentInProgress: Boolean = false
    private var creditCard: d_2? = null

    private var checkoutInProgress: Boolean = false
    private val localCart = LocalCart.getInstance()

    private fun openCheckoutWebView() {



            val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount",paymentAmount)
        val bundle = Bundle()

        // The buy-now flag is stored globally and also passed in both the bundle and the intent.
        AppConfig.isFromBuyNow = isFromBuyNow
            eventTracker.logCheckout(sdkUtility?.getCheckoutNew()?.id, paymentOption)
            // Guest extras are added only for a non-empty guest email.
            if (guestEmail != null && guestEmail != ""){

                bundle.putBoolean(getString(R.string.is_guest_login), true)
                bundle.putString(getString(R.string.guest_email),guestEmail)
            }
            // A missing order id arrives as the text "null", because toString on a null value
            // returns that string.
            bundle.putString("orderId",
                sdkUtility?.getCheckoutNew()?.order?.id.toString()
            )
            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOption)
            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            intent.putExtra(getString(R.string.type), "checkout_type_webview")
            intent.putExtra("EXTRA", bundle)
            // The card extra is sent only when its value is non-empty.
            if (creditCard != null && creditCard!!.a().length > 0)
                intent.putExtra(getString(R.string.card_end), creditCard!!.a())
            // An alternate billing address takes precedence over the main one.
            if (alternateBillingAddress != null) {
                intent.putExtra(getString(R.string.billing_address), alternateBillingAddress)
            } else
                intent.putExtra(getString(R.string.billing_address), billingAddress)


            intent.putExtra("FromNativeCheckout",true)
            startActivity(intent)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)



    }


    fun showMessageDialog(message: String) {
        try {

            AnalyticsLogger.log("SinglePageCheckoutActivityshowDialogWithMessage")
             val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.dialog_update_cart_alert))
            // The dialog can be closed only with its button. Any error while building it means no
            // dialog is shown.
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(
                getString(R.string.Ok)
            ) {dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }
            val alertDialog = builder.create()
            showAlert2(alertDialog.window?.decorView, Gravity.CENTER)
            alertDialog.show()

        } catch (e: Exception) {

        }
    }

    fun buildOrderDetails(
        isFromBuyNow: Boolean, activity: Context
    ): ArrayList<OrderDetailsItemModel>? {

        try {


            val items: ArrayList<ShoppingCartItem> = ArrayList()
            if (isFromBuyNow) {
                // Buy now prices only the single held item, not the cart.
                items.add(buyNowItemHolder!!.getBuyNowItem())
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

            // An empty item list yields just zeroed subtotal and discount rows, with no tax row.
            if (items.size <= 0) {
                total.setAmount(0f)
                discount.setAmount(0f)
                priceDetails.add(total)
                priceDetails.add(discount)
                return priceDetails
            }

            // The discount starts from the cart's own allocations across all of its lines. This
            // happens even for a buy-now item, and the per-item amounts below are added on top.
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

            // Running totals across the loop. _amount sums quantity × price. cpo sums quantity ×
            // the higher of the original and current price. For example, 2 units at 8 with an
            // original price of 10 give 16 and 20.
            var _amount = 0F
            var cpo = 0F
            for (item in items) {
                try {
                var typeProduct = item.getProduct().getProduct_type()

                // Only items with a null product type are priced from their variant. Others add
                // just their hidden product price to the separate cart-item total, never to the
                // subtotal.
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
                        var excludeProductText: String? = item.getProduct().getExcludeProperties()
                        if (excludeProductText != null && !TextUtils.isEmpty(excludeProductText))
                            // When an exclude key is set, the attribute whose key matches it,
                            // ignoring case, is dropped. When it is empty, every attribute is
                            // kept.
                            for ((key, value) in customAttr!!) {
                                if (!excludeProductText.equals(key, true)) {
                                    linedAttrs += key to value.toString()
                                }
                            }
                        else {
                            linedAttrs += customAttr.toMutableMap()
                        }
                        // Linked products are parsed before the line discount. A parse error here
                        // skips the discount lookup, while linked prices already added stay in the
                        // total.
                        try {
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
                                                // Each linked product adds price × qty, so price "5"
                                                // with qty "3" adds 15. A missing "qty" key throws
                                                // and ends the loop.
                                                totalPriceWtihoutPa += (price ) * qty.toFloat()
                                            }
                                        }
                                    }
                            }
                            if (linedAttrs.containsKey("line_item_discounted_amount")) {
                                var ldAmount = linedAttrs["line_item_discounted_amount"]
                                if (!TextUtils.isEmpty(ldAmount)) {
                                    // The attribute holds a per-unit amount. "1.5" on 2 units
                                    // gives 3.
                                    lineItemDiscount =
                                        item.getQuantity() * ldAmount!!.toFloat()
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                    // a line item discount wins over the compare-at price difference
                    if (lineItemDiscount > 0) {
                        totalCutPrice += lineItemDiscount
                    } else if (cutPrice > itemAmount) {
                        // Only a positive compare-at gap counts, e.g. 20 − 16 = 4.
                        totalCutPrice += cutPrice - itemAmount
                    }
                } else {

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
                        activity, e, AppConfig.appInfo.getApp_id(),
                        "",
                        SinglePageCheckoutActivity::class.java.simpleName
                    ).execute()
                }
            }

            // The subtotal shows the larger of the two, so it matches the pre-discount figure. In
            // the example it shows 20, and the difference of 4 is listed as discount.
            if (cpo > _amount)
                total.setAmount(cpo)
            else
                total.setAmount(_amount)

            discount.setAmount(totalCutPrice)

            priceDetails.add(total)
            // Row order is subtotal, optional cart-item total, discount, then tax. The extra rows
            // appear only when positive.
            if (totalPriceWtihoutPa>0) {
                val totalCartItem = OrderDetailsItemModel()
                totalCartItem.setName (activity.getString(R.string.total_price_cart_item))
                totalCartItem.setIsAdd(true)
                totalCartItem.setAmount(totalPriceWtihoutPa)
                priceDetails.add(totalCartItem)
            }
            priceDetails.add(discount)


            // Tax is shown only when the cart reports more than zero. Any error here silently
            // leaves the tax row out.
            try {
                var taxValue: Float = 0F
                var checkout = SDKUtility.getInstance(activity)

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
                activity, e, AppConfig.appInfo.getApp_id(),
                "",
                SinglePageCheckoutActivity::class.java.simpleName
            ).execute()
        }
        // Null is returned only after an error outside the per-item loop.
        return null
    }



}
