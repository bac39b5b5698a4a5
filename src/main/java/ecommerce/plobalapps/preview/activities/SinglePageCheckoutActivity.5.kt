package ecommerce.plobalapps.preview.activities

import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.preview.fragments.OrderConfirmationFragment
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.customView.FlowLayout
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.GiftCard
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.Logger

// Checkout screen: its state fields and the code that builds the
// order details section, with gift card and discount rows and the total.
class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication, ActivityCallbacks {

    private var isFromBuyNow = false
    private var valueMap: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var selectedAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var checkoutJson: JSONObject? = null
    private var hasCreditCardDetails = false
    private var selectedValue: String? = null
    private var discountCode: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var isCheckoutLoading = false
    private var creditCard: com.shopify.buy3.d? = null
    private var details: String? = null
    private var isUpdating = false
    private var binding: CheckoutBinding? = null

    private val localCart = LocalCart.getInstance()
    private var guestEmail = ""
    private var isActive = false

    companion object

    private fun displayOrderDetails() {
        refreshData()
        AnalyticsLogger.logEvent("SinglePageCheckoutActivitydisplayOrderDetails")
        val orderDetails = sdkUtility!!.orderDetailsFromCheckOut

        // With no order details, this returns before any view is cleared, so the rows from the
        // last call stay on screen.
        if (orderDetails.isEmpty()) {
            return
        }

        // The order details bundle must hold a list under this key, or the !! throws. An empty
        // list returns before the old rows are cleared.
        val model = orderDetails.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations
        if (model.size == 0) {
            return
        }

        var addModelAmount = 0.0f

        if (sdkUtility!!.checkoutNew != null) {
            val paymentDue = sdkUtility!!.checkoutNew.paymentDue
            // When payment is due, the pay amount row is hidden. A stored card number is shown
            // masked; without one, the add payment prompt is shown instead.
            if (paymentDue.toDouble() > 0) {
                binding!!.llPayAmount.visibility = View.GONE
                if (this.checkoutJson != null && this.checkoutJson!!.has("number")) {
                    var number = this.checkoutJson!!.getString("number")
                    binding!!.tvPaymentMethodCardInfo.text = ConfigHelper.maskCardNumber(number)
                } else {
                    binding!!.llAddedPayment.visibility = View.GONE
                    binding!!.llAddPaymentView.visibility = View.VISIBLE
                    binding!!.tvPaymentMethodCardInfo.text = getString(R.string.add_payment_info)
                }
            } else if (paymentOption != null) {
                if (paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) {
                    binding!!.llPaymentOptions.visibility = View.GONE
                    binding!!.llNewPayment.visibility = View.GONE
                    binding!!.llAddedPayment.visibility = View.GONE
                    binding!!.llAddPaymentView.visibility = View.GONE
                    binding!!.tvPaymentMethodCardInfo.text = getString(R.string.order_free_payment_not_required)
                } else {
                    binding!!.llPayAmount.visibility = View.VISIBLE
                }
            }
        }

        var appliedGiftCard = false

        // Both containers are cleared first so that calling this again rebuilds the rows instead
        // of adding duplicates.
        binding!!.rlOrderDetails.removeAllViews()
        binding!!.srAppliedGiftCard.removeAllViews()
        val gson = Gson()

        // This is declared outside the loop. Once a discount row or the local discount sets it, it
        // stays set for every later row, and the discount panel below is redrawn on each pass.
        var discount: CheckoutDiscount? = null
        for (o in model) {
            Logger.log("OrderItemDetail", o.name)
            val tempModel: OrderDetailsItemModel = o
            val view: View = layoutInflater.inflate(R.layout.order_details_item, null)
            var gift_hasUpdateDiscount = false
            var gifUsage: Checkout.GiftCardUsage? = null
            val key: String? = if (tempModel.id != null) {
                if (tempModel.id == getString(R.string.tag_gift_card)) {
                    var temp = gson.fromJson(tempModel.name, Checkout.GiftCardUsage::class.java)
                    var tempUsage = temp.amountUsed.toString()
                    var tempBalance = temp.balance.toString()
                    var tempId = temp.id
                    var tempLastcharaters = temp.lastCharacters
                    var giftCard = GiftCard(tempUsage, tempBalance, tempId, tempLastcharaters)
                    // Every applied gift card is appended to a list shared with
                    // OrderConfirmationFragment, which is not cleared here.
                    OrderConfirmationFragment.giftCards.add(giftCard)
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
                tempModel.name
            } else {
                null
            }
            // without a discount row the locally stored discount is used, else the line items' discount allocations are collected
            if (tempModel.id != null) {
                // Only rows with an id get here. The stored local discount is used while no
                // discount row has been seen yet. Otherwise every line item's discount allocations
                // are appended to the shared list again on each such row.
                if (discount == null && sdkUtility!!.localDiscount != null) {
                    discount = sdkUtility!!.localDiscount
                } else if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                    for (i in 0 until sdkUtility!!.checkoutNew.lineItems.size) {
                        OrderConfirmationFragment.discountAllocations.addAll(sdkUtility!!.checkoutNew.lineItems[i].discountAllocations!!)
                    }
                }
            }
            val textView = view.findViewById<View>(R.id.order_details_item_name_textview) as TextView
            val valueTextView = view.findViewById<View>(R.id.order_details_item_value_textview) as TextView

            //variables to handle discounted shipping rates
            var discountObj = tempModel.amount

            textView.text = key
            // A shipping row with an amount of zero shows the free label instead of a formatted
            // amount.
            if (tempModel.id != null && (tempModel.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true) && discountObj == 0.0f)) {
                valueTextView.text = getString(R.string.label_free)
                valueTextView.setTextColor(resources.getColor(R.color.green))
            } else {
                var value = ConfigHelper.formatAmount(tempModel.amount.toString())
                // Rows with isAdd false are deductions: they get a minus sign and green text.
                if (!tempModel.isAdd) {
                    value = "- $value"
                    valueTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                }
                valueTextView.text = value
            }
            if (discountAllocations != null && discountAllocations.size > 0) {
                //in case of shipping rates, if any discounts are there, the corresponding discount is to be shown
                if (tempModel.id != null && tempModel.id == getString(R.string.tag_shipping_rate)) {
                    // Only the first discount allocation is subtracted. For example, shipping 10.0
                    // with an allocation of 4.0 shows 6.0. A result of 0 or less shows as free.
                    discountObj = tempModel.amount - discountAllocations[0].amount.toFloat()
                    valueTextView.text = ConfigHelper.formatAmount(discountObj.toString())
                    if (discountObj <= 0) {
                        valueTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                        valueTextView.text = getString(R.string.label_free)
                    }
                    if (tempModel.isAdd) {
                        // This row's total is already adjusted, so gift_hasUpdateDiscount stops
                        // the raw amount from being counted again.
                        addModelAmount += discountObj.toFloat()
                    } else {
                        addModelAmount -= discountObj.toFloat()
                    }
                    gift_hasUpdateDiscount = true
                }
            }
            // Each row not adjusted above adds or subtracts its raw amount. For example, subtotal
            // 50 (add), discount 5 (deduct) and shipping 10 reduced to 6 gives 50 - 5 + 6 = 51.
            if (!gift_hasUpdateDiscount) {
                if (tempModel.isAdd) {
                    addModelAmount += tempModel.amount.toFloat()
                } else {
                    addModelAmount -= tempModel.amount.toFloat()
                }
            }
            if (gifUsage != null) {
                binding!!.srAppliedGiftCard.visibility = View.VISIBLE
                appliedGiftCard = true
                val view1 = layoutInflater.inflate(
                        R.layout.payment_options_gift_card_item_flow_layout,
                        null)

                val tvGiftCardValue = view1.findViewById<View>(R.id.payment_options_gift_name) as TextView
                val ivRemove = view1.findViewById<View>(R.id.payment_options_gift_remove_iv) as ImageView
                ivRemove.setColorFilter(ContextCompat.getColor(applicationContext, R.color.green))
                tvGiftCardValue.text = "****${gifUsage.lastCharacters}"

                val removeLayout = view1.findViewById<View>(R.id.payment_options_gift_remove) as RelativeLayout


                // Tapping remove passes this gift card's row model, so the handler knows which
                // card to take off.
                removeLayout.setOnClickListener { v ->
                    run {
                        onOrderItemClick(tempModel, v)
                    }
                }

                val layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.rightMargin = resources.getDimension(R.dimen.top_margin_10).toInt()
                view1.layoutParams = layoutParams

                // add view to layout
                binding!!.srAppliedGiftCard.addView(view1)
            }
            if (discount != null && discount.amount.isNotEmpty() && discount.amount.toDouble() > 0) {
                binding!!.llApplyDiscountView.visibility = View.GONE
                binding!!.llDiscountAppliedView.visibility = View.VISIBLE
                binding!!.rlAddedDiscount.visibility = View.VISIBLE
                this.discountCode = discount.code
                // The stored prefix is removed only from the code shown on screen. The row's tag
                // keeps the full code.
                val discountPrefix = appPref.getString(getString(R.string.tag_mobile_discount), "")!!;
                if(!TextUtils.isEmpty(discountPrefix) && discountCode!!.contains(discountPrefix)){
                    discountCode = discountCode!!.replace(discountPrefix, "");
                }
                val couponCodeText: Spanned = Html.fromHtml("<font color=\"#0099cc\">" + discountCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                binding!!.tvCouponCode.setText(couponCodeText)
                val amountString = ConfigHelper.formatAmount(discount.amount)
                var messageText: String
                // If the message contains '%', it is used as a format string for the amount.
                // Otherwise the amount is appended after a space.
                if(getString(R.string.msg_coupon_code_applied_message).contains('%')){
                    messageText = String.format(getString(R.string.msg_coupon_code_applied_message,amountString))
                }else{
                    messageText = getString(R.string.msg_coupon_code_applied_message) + " ${amountString}"
                }
                binding!!.tvDiscountDescription.setText(messageText)
                binding!!.rlAddedDiscount.tag = discount.code
            } else {
                this.discountCode = ""
                binding!!.llApplyDiscountView.visibility = View.VISIBLE
                binding!!.llDiscountAppliedView.visibility = View.GONE
                binding!!.rlAddedDiscount.visibility = View.GONE
            }
            binding!!.rlOrderDetails.addView(view)
        }

        // The "add gift card" tile is placed after the applied cards, and only when at least one
        // gift card row was found.
        if (!appliedGiftCard) {
            binding!!.srAppliedGiftCard.visibility = View.GONE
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
            binding!!.srAppliedGiftCard.addView(addGiftCardView)
        }

        // The checkout's total price is preferred. The sum built in the loop is used only when
        // that key is missing.
        if (orderDetails.containsKey(getString(R.string.total_price))) {
            binding!!.tvPayAmount.text = ConfigHelper.formatAmount(orderDetails.getString(getString(R.string.total_price)))
        } else {
            binding!!.tvPayAmount.text = ConfigHelper.formatAmount(addModelAmount.toString())
        }
    }
}
