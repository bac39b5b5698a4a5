package ecommerce.plobalapps.preview.activities

import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfigManager
import plobalapps.android.baselib.utils.Logger

class SinglePageCheckoutActivity : BaseActivity(),
    FragmentCommunication, ActivityCallbacks {
    companion object {

        /**
         * The dialog and the picked index are not read; the rate comes from selectShippingRate
         * over the checkout's available rates.
         */
        private fun onShippingRateChosen(activity: SinglePageCheckoutActivity, dialog: DialogInterface, which: Int) {
            val ready = activity.sdkUtility!!.checkoutNew.availableShippingRates.ready
            val shippingRates = activity.sdkUtility!!.checkoutNew.availableShippingRates.shippingRates
            // Totals are applied only once the rates are ready and non-empty; otherwise the price
            // is marked loaded with no rate applied. Order details are redrawn in both cases.
            if (ready && shippingRates.size > 0) {
                activity.applyCartTotals(activity.selectShippingRate(shippingRates))
                activity.isBehaviourWithAddress = true
            } else {
                activity.setPriceLoaded()
            }
            activity.displayOrderDetails()
        }
    }
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var orderDetailsItemList: ArrayList<OrderDetailsItemModel>? = null
    private var shippingAddress: AddressModel? = null
    private var checkoutInProgress: Boolean = false
    private var productFetchInProgress: Boolean = false
    private var selectedPaymentProcess: String? = null
    private var discountCode: String? = ""
    private var isBehaviourWithAddress: Boolean = false
    private var binding: CheckoutBinding? = null
    private var checkoutTask: AppDetailsProvider? = null

    private var sdkUtility: SDKUtility? = null

    private var isFromBuyNow: Boolean = false
    private var buyNowItemHolder: AppConfigManager? = null
    private var paymentAmount: Float = 0.0f

    private val localCart = LocalCart.getInstance()

    fun initSdkUtility() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        // With no checkout, no section is set up and no refresh starts.
        if (sdkUtility!!.getCheckoutNew() != null) {
            setupPaymentSection()
            displayOrderDetails()
            refreshCheckout()
        }
    }

    private fun setupPaymentSection() {
        val lineItems = sdkUtility!!.checkoutNew.lineItems
        // The plural string is used only above one item, so zero items takes the singular string.
        if(lineItems.size>1){
            binding!!.itemCountTextView.text =String.format(getString(R.string.msg_items_count_normal),lineItems.size)
        }else{
            binding!!.itemCountTextView.text =String.format(getString(R.string.msg_item_count_normal),lineItems.size)
        }
        // Each model carries only the product id. Details are fetched only while a checkout is in
        // progress; otherwise the products are only shown.
        if (ConfigHelper.isMultiItemMode()) {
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
            binding!!.cartRecyclerView.visibility = View.VISIBLE
            binding!!.cartRecyclerView.adapter = CheckoutCartAdapter(applicationContext, lineItems)
        }
    }

    private fun fetchProductDetails(list: ArrayList<ProductModel>) {
        val lineItems = sdkUtility!!.checkoutNew.lineItems

        // Success and failure both bind the same line items, so the cart list appears even when
        // the detail fetch fails.
        checkoutTask!!.fetchDetails(this@SinglePageCheckoutActivity, list, "checkout", null, true, true, object : TaskCallback {
            override fun onTaskCompleted(`object`: Any?) {

                binding!!.cartRecyclerView.visibility = View.VISIBLE
                binding!!.cartRecyclerView.adapter = CheckoutCartAdapter(applicationContext, lineItems)
                binding!!.cartRecyclerView.adapter!!.notifyDataSetChanged()
            }

            override fun onTaskFailed(o: Any?) {
                binding!!.cartRecyclerView.visibility = View.VISIBLE
                binding!!.cartRecyclerView.adapter = CheckoutCartAdapter(applicationContext, lineItems)
                binding!!.cartRecyclerView.adapter!!.notifyDataSetChanged()
            }
        })
    }

    private fun showCartItems() {
        val list = ArrayList<ShoppingCartItem>()
        // Buy-now shows only its single held item instead of the cart contents.
        if (isFromBuyNow) {
            list.add(buyNowItemHolder!!.getBuyNowItem())
        } else {
            collectCartItems(list)
        }
        // The list is made visible only when there is something to show.
        if (list.size > 0) {
            binding!!.cartRecyclerView.visibility = View.VISIBLE
            binding!!.cartRecyclerView.adapter = CartAdapter(applicationContext, list)
        }

        if(list.size>1){
            binding!!.itemCountTextView.text =String.format(getString(R.string.msg_items_count_normal),list.size)
        }else{
            binding!!.itemCountTextView.text = String.format(getString(R.string.msg_item_count_normal),list.size)
        }
    }

    private fun showOrderDetails() {

        // With no rows, the layout, container and totals keep whatever they showed before, and
        // paymentAmount is not reset.
        if (orderDetailsItemList == null || orderDetailsItemList!!.size == 0)
            return
        binding!!.orderDetailsLayout.visibility = View.VISIBLE
        binding!!.orderDetailsContainer.removeAllViews()
        // The total is rebuilt from zero on every call, because rows are re-added after
        // removeAllViews.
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
            // The shipping row is matched by its label, ignoring case. A zero amount shows the
            // free label in green instead of a formatted zero.
            if (labelStr.equals(getString(R.string.shipping_charges), true)) {
                if (valueStr == 0.0f) {
                    value.text = getString(R.string.label_free)
                    value.setTextColor(resources.getColor(R.color.green))
                } else
                    value.text = ConfigHelper.formatAmount(item.amount.toString())
            } else
                value.text = ConfigHelper.formatAmount(item.amount.toString())

            // Rows flagged isAdd raise the total and the rest lower it, e.g. subtotal 100 (add),
            // shipping 5 (add), discount 10 (not add) gives 95.
            if (item.isAdd)
                paymentAmount += item.amount
            else
                paymentAmount -= item.amount

            binding!!.orderDetailsContainer.addView(cartListItemView)
        }

        // The applied-discount view appears only for an applicable discount with a non-empty code
        // and a positive amount; otherwise the coupon entry is shown and discountCode is cleared.
        if (CartModel.discount != null && CartModel.discount!!.applicable && CartModel.discount!!.code.length > 0 && CartModel.discount!!.amount.toDouble() > 0) {
            binding!!.discountAppliedLayout!!.visibility = View.VISIBLE
            binding!!.couponEntryLayout.visibility = View.GONE
            binding!!.discountRow.visibility = View.VISIBLE
            binding!!.removeCouponView.visibility = View.VISIBLE
            discountCode = CartModel.discount!!.code
            // Strip the mobile discount tag from the displayed code
            val replaceWith = tags.getString(getString(R.string.tag_mobile_discount), "")!!
            // Only the displayed code is stripped; the remove button's tag keeps the full code.
            if (!TextUtils.isEmpty(replaceWith) && discountCode!!.contains(replaceWith)) {
                discountCode = discountCode!!.replace(replaceWith, "")
            }
            val message = Html.fromHtml("<font color=\"#0099cc\">" + discountCode + "</font> " + getString(R.string.msg_discount_applied)+"</font>")
            binding!!.discountAppliedTextView.text = message
            val formattedCodeAmount = ConfigHelper.formatAmount(CartModel.discount!!.amount)

            // A message containing '%' is treated as a format taking the amount; otherwise the
            // amount is appended after a space.
            if (getString(R.string.msg_coupon_code_applied_message).contains('%')) {
                binding!!.couponMessageTextView.text = String.format(getString(R.string.msg_coupon_code_applied_message, formattedCodeAmount))
            } else {
                binding!!.couponMessageTextView.text = getString(R.string.msg_coupon_code_applied_message) + " " + formattedCodeAmount
            }

            binding!!.removeCouponView.tag = CartModel.discount!!.code
        } else {
            discountCode = ""
            binding!!.discountAppliedLayout!!.visibility = View.GONE
            binding!!.couponEntryLayout.visibility = View.VISIBLE
            binding!!.discountRow.visibility = View.GONE
            binding!!.removeCouponView.visibility = View.GONE

        }
        Logger.log("OrderItemTotal", paymentAmount.toString() + "...")
        binding!!.totalAmountTextView.text = ConfigHelper.formatAmount(paymentAmount.toString())


        binding!!.bottomTotalTextView.text=ConfigHelper.formatAmount(paymentAmount.toString())
    }
}
