package ecommerce.plobalapps.preview.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import ecommerce.plobalapps.preview.MainMenuTypeSeven
import ecommerce.plobalapps.preview.MainMenuTypeThree
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import ecommerce.plobalapps.preview.activities.ContactUsActivity
import ecommerce.plobalapps.preview.activities.MyOrdersDetailsActivity
import ecommerce.plobalapps.preview.adapters.OrderItemsAdapter
import ecommerce.plobalapps.preview.cache.AddressFormatter
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.CheckoutCompleteView
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.OrderConfirmationBinding
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks.OrderCallback
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.queries.OrderQuery
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.config.ConfigLoader
import ecommerce.plobalapps.shopify.tasks.ApiTask
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.GiftCard
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartUtils
import plobalapps.android.baselib.utils.CurrencyFormatter
import plobalapps.android.baselib.utils.PreferenceStore
import org.json.JSONObject
import java.math.BigDecimal
import kotlin.math.roundToLong

class OrderConfirmationFragment : BaseFragment() {

    private var shopifyCurrency: Boolean = false
    private var disposables: CompositeDisposable? = null
    private var cartManager: AppDetailsProvider? = null
    private var preferenceStore: PreferenceStore? = null
    private var paymentCompleted: Boolean = false
    var sdkUtility: SDKUtility? = null
    private val plobalFunctions: CurrencyFormatter by lazy { CurrencyFormatter.getInstance(requireContext()) }
    var views = mutableMapOf<Int, View>()
    private var binding: OrderConfirmationBinding? = null
    lateinit var cardNo: String
    private var orderName: String? = null
    private var paymentSuccess: Boolean = false
    private var orderId: String? = null
    lateinit var orderItem: Customer.Order
    private var fragmentCallback: FragmentCommunication? = null
    private var paymentAmount: Float = 0f
    private var billingAddress: AddressModel? = null
    private var fromBuyNow: Boolean = false
    private var guestEmail: String? = null
    private val logTag = "SuccessFailPg-"
    private var isWebCheckout: Boolean = false
    private var fromNativeCheckout: Boolean = false
    private var paymentOptions: PaymentOptionsModel? = null

    companion object {
        /**
         * These lists live in the companion object, so they are shared by every instance and
         * outlive the fragment until clearCheckoutData empties them.
         */
        private var giftCards = ArrayList<GiftCard>()
        private var discountAllocations: ArrayList<Checkout.DiscountAllocation> = ArrayList()
        /**
         * Replaces the reference rather than copying it, so later changes by the caller show up
         * here.
         */
        fun setGiftCards(data: ArrayList<GiftCard>) {
            giftCards = data
        }

        fun getGiftCards(): ArrayList<GiftCard> {
            return giftCards
        }

        /**
         * Returns the shared list itself. Entries that callers add are what showCheckout sums for
         * the discount row.
         */
        fun getDiscountAllocations(): ArrayList<Checkout.DiscountAllocation> {
            return discountAllocations
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_order_confirmation, container, false)
        // The host activity must implement FragmentCommunication, otherwise this cast throws.
        fragmentCallback = mActivity as FragmentCommunication
        if (arguments != null) {
            if ((arguments as Bundle).containsKey(getString(R.string.tag_is_from_buy_now)))
                fromBuyNow = (arguments as Bundle).getBoolean(getString(R.string.tag_is_from_buy_now))
            if ((arguments as Bundle).containsKey(getString(R.string.guest_email)))
                guestEmail =
                        (arguments as Bundle).getString(getString(R.string.guest_email))
            if ((arguments as Bundle).containsKey("orderId"))
                orderId = (arguments as Bundle).getString("orderId")
            if ((arguments as Bundle).containsKey("payment_amount"))
                paymentAmount = (arguments as Bundle).getFloat("payment_amount", 0f)
            if ((arguments as Bundle).containsKey(getString(R.string.billing_address)))
                billingAddress = (arguments as Bundle).getParcelable(getString(R.string.billing_address))
            if ((arguments as Bundle).containsKey("isWebCheckout"))
                isWebCheckout = (arguments as Bundle).getBoolean("isWebCheckout", false)
            if ((arguments as Bundle).containsKey("fromNativeCheckout"))
                fromNativeCheckout = (arguments as Bundle).getBoolean("fromNativeCheckout")
            // cardNo is assigned only when arguments exist. Without arguments it stays
            // uninitialised, and showCheckout throws when it reads it.
            if ((arguments as Bundle).containsKey(getString(R.string.card_end))) {
                cardNo = (arguments as Bundle).getString(getString(R.string.card_end), "")
                cardNo = plobalFunctions.cardStringStarts(cardNo)
            } else
                cardNo = ""
            if ((arguments as Bundle).containsKey(getString(R.string.billing_address)))
                billingAddress = (arguments as Bundle).getParcelable(getString(R.string.billing_address))
            if ((arguments as Bundle).containsKey(getString(R.string.tag_payment_model)))
                paymentOptions = (arguments as Bundle).getParcelable(getString(R.string.tag_payment_model))
            // The currency flag is read only when arguments are present.
            shopifyCurrency = preferences
                    .getBoolean(getString(R.string.tag_shopify_currency), false)
        }
        disposables = CompositeDisposable()
        cartManager = AppDetailsProvider.getInstance()
        preferenceStore = PreferenceStore.getInstance()
        sdkUtility = SDKUtility.getInstance(mActivity)
        // Both checkPaymentStatus and loadCheckoutData start their own request. Each one can
        // update paymentSuccess and orderName when it completes.
        checkPaymentStatus()
        loadCheckoutData()
        setupOrderToggle()
        setupClickListeners()
        return binding!!.root
    }

    private fun checkPaymentStatus() {
        // Without an orderId, the payment result is read from the ApiTask response. With one, the
        // order is fetched directly and always counted as a success.
        if (TextUtils.isEmpty(orderId)) {
            ApiTask(-1, null, mActivity.applicationContext, JSONObject(),
                    true, "", object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    if (response is JSONObject) {
                        try {
                            // A response without a title counts as a success. A title that matches
                            // neither the thank-you nor the failure text leaves paymentSuccess
                            // unchanged.
                            if (response.has(getString(R.string.title))) {

                                val title: String = response.getString(getString(R.string.title))
                                if (title.contains(getString(R.string.title_thank_you))) {
                                    AnalyticsLogger.log(logTag + "title_thank_you")
                                    paymentSuccess = true
                                } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                    AnalyticsLogger
                                            .log(logTag + "title_payment_failure")
                                    paymentSuccess = false
                                }
                            } else
                                paymentSuccess = true
                            if (paymentSuccess) {
                                if (response.has(getString(R.string.order_id)))
                                    orderName = response.getString(getString(R.string.order_id))

                                // The payment model must be read before clearPaymentPrefs blanks
                                // the stored JSON it is built from.
                                val paymentModel = loadPaymentModel()
                                Log.d("##_task_completed", "" + paymentModel.getName() + "," + paymentModel.getId())

                                analyticsLogger
                                        .sendPaymentSuccessAnalytics(mActivity.applicationContext, response, paymentModel,
                                                getString(R.string.action_payment_success),
                                                buildAnalyticsBundles())
                                analyticsLogger
                                        .sendPaymentSuccessAnalytics(mActivity.applicationContext, response, paymentModel,
                                                getString(R.string.payment_success_order_id),
                                                buildAnalyticsBundles())

                                clearPaymentPrefs()
                                clearCart()
                                // The config is reloaded for its side effects only; every callback
                                // of the observer is empty.
                                ConfigLoader(mActivity.applicationContext, fromBuyNow)
                                        .load().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                        .subscribe(object : Observer<ConfigModel> {
                                            override fun onSubscribe(d: Disposable) {}
                                            override fun onNext(configModel: ConfigModel) {}
                                            override fun onError(e: Throwable) {}
                                            override fun onComplete() {}
                                        })
                            }
                        } catch (ignored: Exception) {
                        }

                    }
                    // This runs outside the try, so failure analytics are sent whenever
                    // paymentSuccess is still false, including after a parse error.
                    if (!paymentSuccess) {
                        analyticsLogger
                                .sendPaymentFailAnalytics(mActivity.applicationContext, paymentAmount.toString(),
                                        paymentOptions)
                    }
                }

                // Only a JSONObject failure reports a result to the host and sends failure
                // analytics. Any other response type is ignored.
                override fun onTaskFailed(response: Any) {
                    if (response is JSONObject) {
                        sendPaymentResult()
                        paymentCompleted = true
                        analyticsLogger
                                .sendPaymentFailAnalytics(mActivity.applicationContext, paymentAmount.toString(),
                                        paymentOptions)
                    }

                }
            }).start()

        } else {
            OrderQuery(ShopifyClient.getInstance(), SDKUtility.graphClient(),
                    mActivity, getString(R.string.tag_analytics_checkout))
                    .execute(ID(orderId!!), object : OrderCallback {
                        override fun onResponse(o: Any?) {
                            handleOrder(o as Customer.Order?)
                        }

                        fun handleOrder(order: Customer.Order?) {
                            try {
                                paymentSuccess = true
                                val response = JSONObject()

                                // A null order throws here, and the empty catch swallows it, so no
                                // success analytics are sent.
                                orderName = order!!.name
                                response.put(getString(R.string.order_id), order.name)
                                response.put(getString(R.string.tag_analytics_macro_cart_amount),
                                        order.totalPrice.toFloat())
                                response.put(getString(R.string.message), getString(R.string.payment_success))
                                response.put(getString(R.string.title), getString(R.string.title_thank_you))

                                val paymentModel = loadPaymentModel()
                                Log.d("##_fetch_order", "" + paymentModel.getName() + "," + paymentModel.getId())

                                analyticsLogger.sendPaymentSuccessAnalytics(mActivity.applicationContext,
                                        response, paymentModel,
                                        getString(R.string.action_payment_success),
                                        buildAnalyticsBundles())
                                analyticsLogger.sendPaymentSuccessAnalytics(mActivity.applicationContext,
                                        response, paymentModel,
                                        getString(R.string.payment_success_order_id),
                                        buildAnalyticsBundles())

                                clearPaymentPrefs()
                                clearCart()
                                ConfigLoader(mActivity.applicationContext, fromBuyNow)
                                        .load().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                        .subscribe(object : Observer<ConfigModel> {
                                            override fun onSubscribe(d: Disposable) {}
                                            override fun onNext(configModel: ConfigModel) {}
                                            override fun onError(e: Throwable) {}
                                            override fun onComplete() {}
                                        })
                            } catch (ignored: Exception) {
                            }

                        }

                        override fun onError(error: Throwable) {
                            try {
                                sendPaymentResult()
                                paymentCompleted = true
                                analyticsLogger
                                        .sendPaymentFailAnalytics(mActivity.applicationContext, paymentAmount.toString(),
                                                paymentOptions)
                            } catch (ignored: Exception) {
                            }

                        }
                    })
        }
    }

    private fun setupOrderToggle() {
        binding!!.expandArrow
                .setOnClickListener { view -> toggleOrderHistory(view) }
    }

    private fun toggleOrderHistory(view: View) {
        if (binding!!.lnrOrderhistory.visibility == View.VISIBLE) {
            binding!!.lnrOrderhistory.visibility = View.GONE
            binding!!.txtHideShow.text =
                    requireContext().getString(R.string.show_oder_history)
            binding!!.expandArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
        } else {
            binding!!.txtHideShow.text =
                    requireContext().getString(R.string.hide_oder_history)
            binding!!.expandArrow.setImageResource(R.drawable.ic_patharr_up)
            binding!!.lnrOrderhistory.visibility = View.VISIBLE
        }
    }

    private fun loadCheckoutData() {
        ApiTask(-1, null, context, null,
                false, "", object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                try {
                    // An empty response, or the store cart's (no payment page's reply), counts as a successful payment.
                    if (response is JSONObject && response.toString().isNotEmpty()) {
                        // Set before the response is parsed, so it stays true even if parsing
                        // fails below.
                        CurrencyFormatter.isOrderPlaced = true
                        logEvent(view, 16)

                        val responseJson = response as JSONObject

                        if (responseJson.has(getString(R.string.title))) {
                            val title: String = responseJson.getString(getString(R.string.title))

                            if (title.contains(getString(R.string.title_thank_you)))
                                paymentSuccess = true
                            else if (title.contains(getString(R.string.tag_payment_failure)))
                                paymentSuccess = false

                            if (responseJson.has(getString(R.string.order_id)))
                                orderName = responseJson.getString(getString(R.string.order_id))

                            // Stores the new checkout's order id for openOrderDetails, or keeps the
                            // current one when there is none.
                            orderId = sdkUtility!!.checkoutNew.order?.id ?: orderId

                            onPaymentSuccess(responseJson)

                        } else
                            paymentSuccess = true
                    } else
                        paymentSuccess = true

                    if (paymentSuccess) {

                        // The summary shows the one checkout that the SDK utility holds.
                        val checkout: Checkout =
                                if (sdkUtility!!.checkoutNew != null) sdkUtility!!.checkoutNew
                                else sdkUtility!!.checkoutNew

                        binding!!.lnrMain.visibility = View.VISIBLE

                        showCheckout(checkout)

                        var shortProductId: String = checkout.lineItems[0].productId
                        if (shortProductId.contains("gid://shopify/Product/"))
                            shortProductId = shortProductId.replace("gid://shopify/Product/", "")

                        val completePage = CheckoutCompleteView(requireContext(), "checkout_complete_page",
                                cartUtils, binding!!.lnrRecommendation, layoutInflater, shortProductId,
                                disposables!!)
                        completePage.load()

                    } else
                        analyticsLogger
                                .sendPaymentFailAnalytics(mActivity.applicationContext, paymentAmount.toString(),
                                        paymentOptions)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onTaskFailed(response: Any) {
                if (response is JSONObject) {
                    sendPaymentResult()
                    paymentCompleted = true

                    logEvent(view, 17)
                    analyticsLogger
                            .sendPaymentFailAnalytics(mActivity.applicationContext, paymentAmount.toString(),
                                    paymentOptions)

                    // For amazon_payments, the order summary is still shown after a failed task.
                    if (paymentOptions?.getId() == "amazon_payments") {
                        val checkout: Checkout =
                                if (sdkUtility!!.checkoutNew != null) sdkUtility!!.checkoutNew
                                else sdkUtility!!.checkoutNew
                        binding!!.lnrMain.visibility = View.VISIBLE
                        showCheckout(checkout)
                    }
                }
            }
        }).start()

    }

    private fun openOrderDetails() {
        // The literal string "null" counts as a missing id. The fallback is the new checkout's
        // order id, then sdkUtility.orderId.
        if (orderId == null || orderId == "null") {
            orderId =
                    if (sdkUtility!!.checkoutNew != null && sdkUtility!!.checkoutNew.order != null
                            && sdkUtility!!.checkoutNew.order.id != null
                            && sdkUtility!!.checkoutNew.order.id.toString().isNotEmpty())
                        sdkUtility!!.checkoutNew.order.id.toString()
                    else sdkUtility!!.orderId
        }
        OrderQuery(ShopifyClient.getInstance(), SDKUtility.graphClient(), mActivity,
                getString(R.string.tag_analytics_checkout)).execute(ID(orderId!!), object : OrderCallback {

            override fun onResponse(o: Any?) {
                handleOrder(o as Customer.Order)
            }

            fun handleOrder(order: Customer.Order) {
                try {
                    paymentSuccess = true
                    orderItem = order
                    orderName = order.name
                    if (orderItem != null) {
                        val intent = Intent(mActivity as Context,
                                MyOrdersDetailsActivity::class.java)
                        // The order is passed as a Parcelable extra, so Customer.Order must
                        // implement Parcelable or the cast throws.
                        intent.putExtra("extra_details", orderItem as Parcelable)
                        intent.putExtra("source_screen",
                                requireContext().getString(R.string.order_confirmation_screen))
                        startActivity(intent)
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(error: Throwable) {
                try {
                    sendPaymentResult()
                    paymentCompleted = true
                    analyticsLogger
                            .sendPaymentFailAnalytics(mActivity.applicationContext, paymentAmount.toString(),
                                    paymentOptions)
                } catch (ignored: Exception) {
                }
            }
        })

    }

    private fun onPaymentSuccess(responseJson: JSONObject) {
        val paymentModel = loadPaymentModel()

        analyticsLogger.sendPaymentSuccessAnalytics(
                mActivity.applicationContext, responseJson, paymentModel,
                getString(R.string.action_payment_success),
                buildAnalyticsBundles())
        analyticsLogger.sendPaymentSuccessAnalytics(
                mActivity.applicationContext, responseJson, paymentModel,
                getString(R.string.payment_success_order_id),
                buildAnalyticsBundles())

        clearPaymentPrefs()
        clearCart()
        ConfigLoader(mActivity.applicationContext, fromBuyNow).load()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ConfigModel> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(configModel: ConfigModel) {}
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }

    /**
     * Overwrites the name and id on paymentOptions from the JSON stored in preferences. An empty
     * value or malformed JSON leaves paymentOptions unchanged. paymentOptions must have come in
     * the arguments, or the !! throws.
     */
    private fun loadPaymentModel(): PaymentOptionsModel {
        val prefVal = preferences.getString("checkout_payment_model", "")
        if (!TextUtils.isEmpty(prefVal)) {
            try {
                val json = JSONObject(prefVal)
                if (json.has("name"))
                    paymentOptions!!.setName(json.getString("name"))
                if (json.has("id"))
                    paymentOptions!!.setId(json.getString("id"))

            } catch (ignore: Exception) {

            }

        }
        return paymentOptions!!
    }

    /** The cart's order is placed: the device cart and its store cart id are emptied, as the app's clear does; a buy now leaves them. */
    private fun clearCart() {
        if (!fromBuyNow) requestFromActivity(9, Bundle().apply {
            putString("TAG", getString(R.string.clear_list))
            putBoolean(getString(R.string.tag_is_from_buy_now), false)
        })
    }

    /**
     * The value is blanked rather than removed, and loadPaymentModel treats an empty string as
     * absent.
     */
    private fun clearPaymentPrefs() {
        preferences.edit().putString("checkout_payment_model", "").apply()
    }

    /**
     * Fills the order summary from the checkout. It also reads the stored discount, tax, shipping
     * and card values on sdkUtility, which can replace the checkout's own totals. cardNo must
     * already be initialised.
     */
    fun showCheckout(cObj: Checkout) {
        binding!!.lnrMain.visibility = View.VISIBLE

        binding!!.recyOrderItem.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = OrderItemsAdapter(cObj.lineItems as ArrayList<LineItem>,
                requireContext(), cObj.currency)
        binding!!.recyOrderItem.adapter = adapter

        // Overwritten below by the formatted subtotalPrice.
        binding!!.headerSubtotal.text = cObj.currency + cObj.totalPrice

        val priceUtil = Utility.getInstance(context)
        var totalPrice = cObj.subtotalPrice
        val items = cObj.lineItems
        var totalLineItemDiscounts = BigDecimal.valueOf(0)
        for (lineItem in items) {
            var lineItemDiscount = BigDecimal.valueOf(0)
            // A null discount or a null amount adds zero. A non-numeric amount makes BigDecimal
            // throw, which leaves showCheckout early.
            for (discount in lineItem.discountAllocations) {
                lineItemDiscount =
                        if (discount != null && discount.amount != null) lineItemDiscount.add(discount.amount)
                        else lineItemDiscount.add(BigDecimal.ZERO)
            }
            totalLineItemDiscounts = totalLineItemDiscounts.add(lineItemDiscount)

        }
        // The original subtotal adds the line-item discounts back on top of subtotalPrice. For
        // example, a subtotal of 90 with line discounts of 6 and 4 shows 100. When the discounts
        // sum to zero or less, the subtotal is shown as is.
        if (totalLineItemDiscounts.compareTo(BigDecimal.ZERO) > 0) {
            totalPrice = totalPrice.add(totalLineItemDiscounts)
        }
        binding!!.subTotal.text = plobalFunctions.getMoneyFormat(totalPrice?.toString())

        // The discount row takes the first source that has a value: the local discount, then the
        // web discount, then the summed discountAllocations. With none of them, the row is hidden.
        if (sdkUtility!!.getLocalDiscount() != null && sdkUtility!!.getLocalDiscount().amount != null &&
                sdkUtility!!.getLocalDiscount().amount.length > 0) {
            try {
                if (sdkUtility!!.getLocalDiscount().amount.toDouble() > 0) {
                    binding!!.discount
                            ?.text = "-" + plobalFunctions.getMoneyFormat("" + sdkUtility!!.getLocalDiscount().amount)

                } else
                    binding!!.relDisc.visibility = View.GONE
            } catch (e: Exception) {
                binding!!.discount!!.text = "-" + plobalFunctions.getMoneyFormat("" + sdkUtility!!.getDiscounfFromWeb().amount)
                val discountAmount = "" + sdkUtility!!.getLocalDiscount().amount
                plobalFunctions.getMoneyFormat(discountAmount)
            }

        } else if (sdkUtility!!.getDiscounfFromWeb() != null &&
                sdkUtility!!.getDiscounfFromWeb().amount != null &&
                sdkUtility!!.getDiscounfFromWeb().amount.length > 0) {
            try {
                if (sdkUtility!!.getDiscounfFromWeb().amount.toDouble() > 0) {
                    binding!!.discount!!
                            .text = "-" + plobalFunctions.getMoneyFormat("" + sdkUtility!!.getDiscounfFromWeb().amount)

                } else
                    binding!!.relDisc.visibility = View.GONE
            } catch (e: Exception) {
                binding!!.discount!!.text = "-" + plobalFunctions.getMoneyFormat("" + sdkUtility!!.getDiscounfFromWeb().amount)

            }

        } else if (discountAllocations.isNotEmpty()) {
            // The allocations are summed as floats. For example, 2.50 and 1.25 show as -3.75.
            var finalDiscount = 0.0
            for (i in discountAllocations.indices) {
                finalDiscount += discountAllocations[i].amount.toFloat()
            }
            if (finalDiscount > 0) {
                binding?.discount?.text = "-" + plobalFunctions.getMoneyFormat("" + finalDiscount)
            } else
                binding!!.relDisc.visibility = View.GONE
        } else
            binding!!.relDisc.visibility = View.GONE

        // Baseline total. It may be overwritten below by eSubTotal, the gift-card remainder or the
        // shipping sums, in that order.
        binding!!.txtTotal.text = plobalFunctions.getMoneyFormat(cObj.totalPrice.toString())
        preferences.getBoolean(getString(R.string.tag_isNativeCheckout), false)
        var subTotal = sdkUtility!!.getSubtotalprice().toDouble()
        var webDiscount: CheckoutDiscount? = null
        var eSubTotal = ""
        if (sdkUtility!!.getDiscounfFromWeb() != null) {
            try {
                webDiscount = sdkUtility!!.getDiscounfFromWeb()
                if (webDiscount != null) {
                    // The subtotal used for payable totals includes tax unless the web discount or
                    // the checkout already includes it. For example, a subtotal of 50 with a tax
                    // of 4 and no included tax gives 54. The formatted value, eSubTotal, replaces
                    // totalText and later becomes the paid amount.
                    subTotal = if (webDiscount.includesTax) {
                        sdkUtility!!.getSubtotalprice().toDouble()
                    } else {
                        if (!sdkUtility!!.getTaxIncluded()) {
                            sdkUtility!!.getTotalTax().toDouble() + sdkUtility!!.getSubtotalprice()
                                    .toDouble()
                        } else {
                            sdkUtility!!.getSubtotalprice().toDouble()
                        }
                    }
                    eSubTotal = plobalFunctions!!.getMoneyFormat(subTotal.toString())
                    try {
                        binding!!.txtTotal.text = eSubTotal
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } catch (e: Exception) {
                eSubTotal = ""
                e.printStackTrace()
            }

        } else if (sdkUtility!!.getSubtotalprice() != "0")
            subTotal = if (!sdkUtility!!.getTaxIncluded()) {
                sdkUtility!!.getTotalTax().toDouble() + sdkUtility!!.getSubtotalprice().toDouble()
            } else {
                sdkUtility!!.getSubtotalprice().toDouble()
            }
        binding!!.headerSubtotal.text = plobalFunctions.getMoneyFormat(cObj.subtotalPrice.toString())
        binding!!.headerSubtotal1.text = plobalFunctions.getMoneyFormat(cObj.subtotalPrice.toString())
        if (!cObj.taxesIncluded) {
            if (cObj.totalTax?.toDouble()!! > 0) {
                val shippingEmpty = "" + cObj.totalTax
                binding!!.taxLay.visibility = View.VISIBLE
                binding!!.txtTax.text = plobalFunctions.getMoneyFormat(shippingEmpty)
            } else
                binding!!.taxLay.visibility = View.GONE

            try {
                if (sdkUtility!!.getDiscounfFromWeb() != null && webDiscount != null) {
                    val tax = sdkUtility!!.getTotalTax()
                    val taxDouble = tax.toFloat().toDouble()
                    if (taxDouble > 0) {
                        binding!!.taxLay.visibility = View.VISIBLE
                        binding!!.txtTax.text = plobalFunctions.getMoneyFormat("" + sdkUtility!!.getTotalTax())
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()

            }
        } else {
            if (sdkUtility!!.getTaxIncluded()) {
                if (sdkUtility!!.getTotalTax().toFloat() > 0) {
                    binding!!.taxLay.visibility = View.VISIBLE
                    binding!!.txtTax.text = plobalFunctions.getMoneyFormat("" + sdkUtility!!.getTotalTax())
                } else
                    binding!!.taxLay.visibility = View.GONE
            } else
                binding!!.taxLay.visibility = View.GONE
        }
        // The card number from the arguments takes precedence over the one stored on sdkUtility.
        // With neither, all payment-method and paid-amount rows are hidden.
        if (cardNo.isNotEmpty()) {
            if (cardNo == "1")
                cardNo = "111111111111111" + cardNo

            binding!!.txtCard.text = getString(R.string.txt_ending_with) + " " + plobalFunctions.cardStringStarts(cardNo)

            // When a web discount produced eSubTotal, it is shown as the paid amount. Otherwise
            // the checkout total is shown with a leading minus.
            if (eSubTotal.isNotEmpty()) {
                binding!!.txtTotalAmntDeduction.text = eSubTotal
            } else {
                binding!!.txtTotalAmntDeduction.text = "-" + plobalFunctions.getMoneyFormat(cObj.totalPrice.toString())
            }

        } else if (sdkUtility!!.getCardEnd() != null && sdkUtility!!.getCardEnd().length > 0) {
            cardNo = sdkUtility!!.getCardEnd()
            cardNo = if (cardNo == "1") "1111" else cardNo
            cardNo = "fdfdfdfdfdfd" + cardNo
            cardNo = plobalFunctions.cardStringStarts(cardNo)
            binding!!.txtCard.text = getString(R.string.txt_ending_with) + " " + cardNo

            if (eSubTotal.isNotEmpty()) {
                binding!!.txtTotalAmntDeduction.text = eSubTotal
            } else {
                binding!!.txtTotalAmntDeduction.text = "-" + plobalFunctions.getMoneyFormat("" + cObj.totalPrice)
            }

        } else {
            binding!!.txtPayMethod.visibility = View.GONE
            binding!!.txtCard.visibility = View.GONE
            binding!!.imgCard.visibility = View.GONE
            binding!!.txtTotalAmntDeduction.visibility = View.GONE
        }

        // Each applied gift card is matched by position to the shared giftCards list, so giftCards
        // must hold at least as many entries as appliedGiftCards. Each amount_used is subtracted
        // from the total. For example, a total of 80 with cards using 30 and 20 leaves 30. If
        // giftCards is empty, the total is shown unchanged.
        if (cObj.appliedGiftCards.size > 0) {
            var remainingTotal: BigDecimal = cObj.totalPrice
            if (giftCards.size > 0) {
                for (i in 0 until cObj.appliedGiftCards.size) {
                    val giftCardView = layoutInflater.inflate(R.layout.layout_gift_card, null)
                    binding!!.frameGift.addView(giftCardView)
                    val amountUsed = giftCards[i].amount_used
                    remainingTotal = remainingTotal.subtract(BigDecimal(amountUsed))
                    giftCardView.findViewById<TextView>(ViewIds.GiftCardLayout.amountText).text =
                            "-" + plobalFunctions.getMoneyFormat(giftCards[i].amount_used.toString())
                }
            }
            // This replaces the total and paid amount set above. The shipping block below can
            // still overwrite totalText.
            binding!!.txtTotal.text = plobalFunctions.getMoneyFormat(remainingTotal.toString())
            binding!!.txtTotalAmntDeduction.text = "-" + plobalFunctions.getMoneyFormat(remainingTotal.toString())
        }

        // Without a shippingLine on the checkout, the shipping cost and method come from the
        // values stored on sdkUtility. If no shipping rate is stored, the whole shipping block is
        // hidden.
        if (cObj.shippingLine == null) {
            if (sdkUtility!!.shippingRate != null && !sdkUtility!!.shippingRate.equals("")) {
                if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                    binding!!.relShipping.visibility = View.VISIBLE
                    // Only the first shipping discount allocation is subtracted from the shipping
                    // rate. For example, a rate of 10 with an allocation of 10 leaves 0, and the
                    // shipping cost shows the free text.
                    val amount = BigDecimal(sdkUtility!!.shippingRate)
                            .subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))
                    if (amount.toInt() > 0) {
                        binding!!.txtShipping.text = plobalFunctions.getMoneyFormat("" + amount)
                        if (webDiscount != null) {
                            val paydiff = subTotal + amount.toString().toDouble()
                            binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                        }
                    } else {
                        var shippingText = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0 && amount.toDouble() > 0) {
                            // Rounds to cents with roundToLong, so float noise from the sum is
                            // dropped. For example, (19.99 + 5.0) * 100 rounds to 2499, giving
                            // 24.99.
                            val paydiff = ((subTotal + amount.toDouble()) * 100.0).roundToLong() / 100.0
                            binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                            shippingText = plobalFunctions!!.getMoneyFormat("" + amount)
                        }
                        binding!!.txtShipping.text = shippingText
                    }
                } else if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null
                        && sdkUtility!!.shippingRate.toDouble() > 0) {
                    binding!!.txtShipping.text = plobalFunctions.getMoneyFormat(sdkUtility!!.shippingRate.toString())
                    if (webDiscount != null
                            || (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0)) {
                        // Unlike the free-shipping branches, this total is not rounded to cents.
                        val paydiff = subTotal + sdkUtility!!.shippingRate.toDouble()
                        binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                    }
                } else {
                    var shippingText = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null
                            && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val paydiff = ((subTotal + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0
                        binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                        shippingText = plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate)
                    }
                    binding!!.txtShipping.text = shippingText
                }
                if (sdkUtility!!.shippingMethod.toString().isNotEmpty()) {
                    binding!!.lblShippingMethod.visibility = View.VISIBLE
                    binding!!.txtShippingMethod.visibility = View.VISIBLE
                    binding!!.txtShippingMethod.text = sdkUtility!!.shippingMethod.toString()
                }
            } else {
                binding!!.relShipping.visibility = View.GONE
                binding!!.lblShippingMethod.visibility = View.GONE
                binding!!.txtShippingMethod.visibility = View.GONE
            }
        } else {
            binding!!.relShipping.visibility = View.VISIBLE
            if (cObj.shippingLine!!.title.isNotEmpty()) {
                binding!!.lblShippingMethod.visibility = View.VISIBLE
                binding!!.txtShippingMethod.visibility = View.VISIBLE
                binding!!.txtShippingMethod.text = cObj.shippingLine!!.title
            } else {
                binding!!.lblShippingMethod.visibility = View.GONE
                binding!!.txtShippingMethod.visibility = View.GONE
            }
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                // Same rule as when no shipping line exists: the line price minus the first
                // shipping discount allocation.
                val amount = cObj.shippingLine!!.price
                        .subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))
                if (amount.toInt() > 0) {
                    binding!!.txtShipping.text = plobalFunctions.getMoneyFormat("" + amount)
                    if (webDiscount != null) {
                        val paydiff = subTotal + amount.toString().toDouble()
                        binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                    }
                } else {
                    var shippingText = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && amount.toDouble() > 0) {
                        val paydiff = ((subTotal + amount.toDouble()) * 100.0).roundToLong() / 100.0
                        binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                        shippingText = plobalFunctions!!.getMoneyFormat("" + amount)
                    }
                    binding!!.txtShipping.text = shippingText
                }
            } else if (cObj.shippingLine!!.price.toInt() > 0) {
                val shippingPrice = cObj.shippingLine!!.price.toString()
                binding!!.txtShipping.text = plobalFunctions.getMoneyFormat("" + shippingPrice)
                if (webDiscount != null) {
                    val paydiff = subTotal + shippingPrice.toDouble()
                    binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                }
            } else {
                var shippingText = getString(R.string.txt_free)
                if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null
                        && sdkUtility!!.shippingRate.toDouble() > 0) {
                    val paydiff = ((subTotal + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0
                    binding!!.txtTotal.text = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                    shippingText = plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate)
                }
                binding!!.txtShipping.text = shippingText
            }
        }

        // The order number comes from the checkout's order, then sdkUtility.orderName, then the
        // name parsed from the task response. If none of these is set, the text is left as
        // inflated.
        if (cObj.order != null && cObj.order.name != null) {
            binding!!.txtOrder.text = getString(R.string.txt_order_number) + " " + cObj.order.name
        } else if (sdkUtility!!.orderName != null) {
            binding!!.txtOrder.text = getString(R.string.txt_order_number) + " " + sdkUtility!!.orderName
        } else if (!orderName.isNullOrEmpty()) {
            binding!!.txtOrder.text = getString(R.string.txt_order_number) + " " + orderName
        }

        // A guest email passed in the arguments hides the view-order button, because that button
        // fetches order details. Logged-in customers get their account email and a thank-you
        // message with their name.
        if (!TextUtils.isEmpty(guestEmail)) {
            binding!!.txtContactInfo.text = guestEmail
            binding!!.btnOrder.visibility = View.GONE
            showGuestDetails()
        } else if (priceUtil.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            binding!!.txtContactInfo.text = SDKUtility.getCustomer().email
            binding!!.txtThankYou.text = getString(R.string.title_thank_you) + " " +
                    getCustomerFirstName(cObj, true).trim() + " " + getCustomerLastName(cObj).trim() + "!"
        } else {
            showGuestDetails()
            // The stored guest email is cleared after it is shown, so it is shown only once.
            if (sdkUtility!!.guestEmail != null && sdkUtility!!.guestEmail != "") {
                binding!!.txtContactInfo.text = sdkUtility!!.guestEmail
                sdkUtility!!.guestEmail = ""
                binding!!.btnOrder.visibility = View.GONE
            }
        }
        // This runs after showGuestDetails, so its address text replaces the one set there.
        showShippingAddress(cObj)
        // The billing address passed in the arguments wins over the one stored on sdkUtility.
        // Missing fields become empty strings, which formatAddress then skips.
        if (billingAddress != null) {
            binding!!.txtBillingAddress.text = formatAddress(billingAddress?.first_name ?: "",
                    billingAddress?.last_name ?: "", billingAddress?.address1 ?: "",
                    billingAddress?.address2 ?: "", billingAddress?.city ?: "",
                    billingAddress?.state ?: "", billingAddress?.country ?: "",
                    billingAddress?.pincode ?: "", billingAddress?.mobile ?: "")
        } else if (sdkUtility?.billingAddress != null) {
            binding!!.txtBillingAddress.text = formatAddress(sdkUtility!!.billingAddress.firstName,
                    sdkUtility!!.billingAddress.lastName, sdkUtility!!.billingAddress.address1,
                    sdkUtility!!.billingAddress.address2 ?: "", sdkUtility!!.billingAddress.city,
                    sdkUtility!!.billingAddress.province, sdkUtility!!.billingAddress.country,
                    sdkUtility!!.billingAddress.zip, sdkUtility!!.billingAddress.phone ?: "")
        } else {
            binding!!.lblBillingAddress.visibility = View.GONE
            binding!!.txtBillingAddress.visibility = View.GONE
        }
    }

    /**
     * The thank-you name comes from the old checkout's shipping address, which requires
     * checkoutNew to be non-null. First and last names that are empty or the literal "null" are
     * left out.
     */
    private fun showGuestDetails() {
        if (sdkUtility!!.checkoutNew.shippingAddress != null) {
            binding!!.llCustomerDetails.visibility = View.VISIBLE
            val customerName = StringBuilder()
            if (sdkUtility!!.checkoutNew.shippingAddress.firstName != null
                    && sdkUtility!!.checkoutNew.shippingAddress.firstName.isNotEmpty()
                    && sdkUtility!!.checkoutNew.shippingAddress.firstName != "null")
                customerName.append(sdkUtility!!.checkoutNew.shippingAddress.firstName.trim())
            if (sdkUtility!!.checkoutNew.shippingAddress.lastName != null
                    && sdkUtility!!.checkoutNew.shippingAddress.lastName.isNotEmpty()
                    && sdkUtility!!.checkoutNew.shippingAddress.lastName != "null")
                customerName.append(" ").append(sdkUtility!!.checkoutNew.shippingAddress.lastName)
            binding!!.txtThankYou.text = getString(R.string.title_thank_you) + " " + customerName.trim() + "!"
        } else {
            binding!!.txtThankYou.text = getString(R.string.title_thank_you) + "!"
            binding!!.llCustomerDetails.visibility = View.GONE
        }
        // The address text is taken from sdkUtility's shipping address first, then from the new
        // checkout's address.
        if (sdkUtility!!.shippingAddress != null) {
            binding!!.llCustomerDetails.visibility = View.VISIBLE
            binding!!.txtShippingAddress.text = formatAddress(sdkUtility!!.shippingAddress.firstName,
                    sdkUtility!!.shippingAddress.lastName, sdkUtility!!.shippingAddress.address1,
                    sdkUtility!!.shippingAddress.address2 ?: "", sdkUtility!!.shippingAddress.city,
                    sdkUtility!!.shippingAddress.province ?: "", sdkUtility!!.shippingAddress.country,
                    sdkUtility!!.shippingAddress.zip, sdkUtility!!.shippingAddress.phone ?: "")
        } else if (sdkUtility!!.checkoutNew?.shippingAddress != null) {
            binding!!.txtShippingAddress.text = formatAddress(
                    sdkUtility!!.checkoutNew?.shippingAddress?.firstName ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.lastName,
                    sdkUtility!!.checkoutNew.shippingAddress?.address1 ?: "",
                    sdkUtility!!.checkoutNew?.shippingAddress?.address2 ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.city,
                    sdkUtility!!.checkoutNew?.shippingAddress?.province ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.country,
                    sdkUtility!!.checkoutNew.shippingAddress.zip,
                    sdkUtility!!.checkoutNew?.shippingAddress?.phone ?: "")
        }
    }

    /**
     * The shipping address comes from sdkUtility, then the checkout passed in, then the old
     * checkout. With none of them, the label and text are hidden.
     */
    private fun showShippingAddress(cObj: Checkout) {
        if (sdkUtility!!.shippingAddress != null) {
            binding!!.txtShippingAddress.text = formatAddress(sdkUtility!!.shippingAddress.firstName,
                    sdkUtility!!.shippingAddress.lastName, sdkUtility!!.shippingAddress.address1,
                    sdkUtility!!.shippingAddress.address2 ?: "", sdkUtility!!.shippingAddress.city,
                    sdkUtility!!.shippingAddress.province ?: "", sdkUtility!!.shippingAddress.country,
                    sdkUtility!!.shippingAddress.zip, sdkUtility!!.shippingAddress.phone ?: "")
        } else if (cObj.shippingAddress != null) {
            binding!!.txtShippingAddress.text = formatAddress(cObj.shippingAddress.firstName,
                    cObj.shippingAddress.lastName, cObj.shippingAddress.address1,
                    cObj.shippingAddress.address2 ?: "", cObj.shippingAddress.city,
                    cObj.shippingAddress.province ?: "", cObj.shippingAddress.country,
                    cObj.shippingAddress.zip, cObj.shippingAddress.phone ?: "")
        } else if (sdkUtility!!.checkoutNew != null && sdkUtility!!.checkoutNew.shippingAddress != null) {
            binding!!.txtShippingAddress.text = formatAddress(sdkUtility!!.checkoutNew.shippingAddress.firstName,
                    sdkUtility!!.checkoutNew.shippingAddress.lastName,
                    sdkUtility!!.checkoutNew.shippingAddress.address1,
                    sdkUtility!!.checkoutNew.shippingAddress?.address2 ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.city,
                    sdkUtility!!.checkoutNew.shippingAddress.province ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.country,
                    sdkUtility!!.checkoutNew.shippingAddress.zip,
                    sdkUtility!!.checkoutNew.shippingAddress.phone ?: "")
        } else {
            binding!!.lblShippingAddress.visibility = View.GONE
            binding!!.txtShippingAddress.visibility = View.GONE
        }
    }

    // Joins the non-empty address parts; the literal "null" counts as missing
    private fun formatAddress(firstName: String?, lastName: String?, address1: String?, address2: String?,
                              city: String?, state: String?, country: String?, zip: String?,
                              phone: String?): String {
        val shippingAddressText = StringBuilder()
        if (firstName != null && firstName.isNotEmpty() && firstName != "null")
            shippingAddressText.append("$firstName ")
        if (lastName != null && lastName.isNotEmpty() && lastName != "null")
            shippingAddressText.append(lastName)
        if (address1 != null && address1.isNotEmpty() && address1 != "null")
            shippingAddressText.append(AddressFormatter.formatLine(address1))
        if (address2 != null && address2.isNotEmpty() && address2 != "null")
            shippingAddressText.append(AddressFormatter.formatLine(address2))
        if (city != null && city.isNotEmpty() && city != "null")
            shippingAddressText.append(AddressFormatter.formatLine(city))
        if (state != null && state.isNotEmpty() && state != "null")
            shippingAddressText.append(AddressFormatter.formatLine(state))
        if (country != null && country.isNotEmpty() && country != "null")
            shippingAddressText.append(AddressFormatter.formatLine(country))
        if (zip != null && zip.isNotEmpty() && zip != "null")
            shippingAddressText.append(AddressFormatter.formatLine(zip))
        if (phone != null && phone.isNotEmpty() && phone != "null")
            shippingAddressText.append(AddressFormatter.formatLine(phone))
        return shippingAddressText.toString()
    }

    private fun setupClickListeners() {
        binding!!.btnContinueShopping.setOnClickListener { view -> onContinueShopping(view) }
        binding!!.txtContactUs.setOnClickListener { view -> onContactUs(view) }
        binding!!.lnrMain.setOnClickListener { view -> ignoreClick(view) }
        binding!!.btnOrder.setOnClickListener { view -> onRetryClick(view) }
    }

    /**
     * Resets the stored subtotal and shipping rate so the next checkout starts from zero. The
     * local cart is saved before the task is cleared by finishAffinity.
     */
    private fun onContinueShopping(view: View) {

        logEvent(view, 6)
        if (sdkUtility != null) {
            sdkUtility!!.setSubtotalprice("0")
            sdkUtility!!.setShippingRate(null)
        }

        CartUtils.saveCart(LocalCart.getInstance())
        mActivity.finishAffinity()
        var callIntent = Intent(mActivity as Context, MainMenuTypeThree::class.java)
        // Menu type "7", compared case-insensitively, opens MainMenuTypeSeven. Any other value
        // opens MainMenuTypeThree.
        if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails
                        .getMenu_type().equals("7", ignoreCase = true))
            callIntent = Intent(mActivity as Context, MainMenuTypeSeven::class.java)

        startActivity(callIntent)
        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

    }


    private fun onContactUs(view: View) {
        val intent = Intent(activity as Context, ContactUsActivity::class.java)
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    /**
     * Fetching order details needs the network. Offline, only a message is shown.
     */
    private fun onRetryClick(view: View) {
        if (networkUtils.isConnected()) {
            logEvent(view, 6)
            openOrderDetails()
        } else
            showMessage(getString(R.string.check_internet))

    }

    /**
     * When shortProductId is true and the checkout has no first name, the customer's first name is
     * used. A first name taken from the checkout keeps a trailing space, which the caller trims.
     */
    private fun getCustomerFirstName(checkout: Checkout, shortProductId: Boolean): String {
        if (shortProductId) {
            if (checkout.shippingAddress?.firstName.isNullOrEmpty())
                return SDKUtility.getCustomer().firstName
        }
        return if (checkout.shippingAddress?.firstName.isNullOrEmpty())
            sdkUtility!!.checkoutNew.shippingAddress?.firstName ?: ""
        else "${checkout.shippingAddress?.firstName} "
    }

    /**
     * Falls back to the old checkout's last name, or to an empty string.
     */
    private fun getCustomerLastName(checkout: Checkout): String {
        return if (checkout.shippingAddress?.lastName.isNullOrEmpty())
            sdkUtility!!.checkoutNew.shippingAddress?.lastName ?: ""
        else checkout.shippingAddress?.lastName ?: ""
    }

    /**
     * Reports success or failure to the host from the current value of paymentSuccess.
     */
    private fun sendPaymentResult() {
        var paymentResult = getString(R.string.action_payment_success)
        if (!paymentSuccess)
            paymentResult = getString(R.string.action_payment_fail)
        fragmentCallback!!.onFragmentEvent("checkout_complete_page", paymentResult)

    }

    /**
     * Builds one analytics bundle per line item of the new checkout, keyed by its index in order.
     * It returns null when there is no new checkout, when it has no items, or when any step
     * throws.
     */
    private fun buildAnalyticsBundles(): LinkedHashMap<Int, Bundle>? {
        try {
            val sdkUtility = SDKUtility.getInstance(mActivity.applicationContext)
            val lineItemBundles = linkedMapOf<Int, Bundle>()
            if (sdkUtility.getCheckoutNew() != null && sdkUtility.checkoutNew.lineItems.size > 0) {
                val lineItems = sdkUtility.checkoutNew.lineItems
                val size = lineItems.size
                for (i in 0 until size) {
                    val item = lineItems.get(i)
                    var lineItem = Bundle()

                    //Enter bundle values here from lineItem

                    var productId = item.productId
                    if (productId.contains("gid://shopify/Product/"))
                        productId = productId.replace("gid://shopify/Product/", "")
                    lineItem.putString(getString(R.string.tag_analytics_macro_product_id), productId)
                    lineItem.putString(getString(R.string.tag_analytics_macro_product_title), item.title)
                    lineItem.putFloat(getString(R.string.tag_analytics_macro_product_price),
                            item.price.toFloat())
                    var variantId = item.variantId
                    if (variantId.contains("gid://shopify/ProductVariant/"))
                        variantId = variantId.replace("gid://shopify/ProductVariant/", "")
                    lineItem.putString(getString(R.string.tag_analytics_macro_variant_id), variantId)
                    lineItem.putString(getString(R.string.tag_analytics_macro_variant_name), item.variantTitle)
                    // The quantity is sent as a string with ".0" appended. For example, 3 becomes
                    // "3.0".
                    lineItem.putString(getString(R.string.tag_analytics_macro_quantity),
                            item.quantity.toString() + ".0")

                    lineItemBundles[i] = lineItem
                }

                return lineItemBundles
            }

            return null
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Clears the checkout state on sdkUtility and the shared companion lists, so the next order
     * does not see this order's gift cards or discounts.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCheckoutData()
    }

    private fun clearCheckoutData() {
        sdkUtility?.clearCheckOut()
        sdkUtility?.clearWebCheckoutdata()
        try {
            giftCards.clear()
            discountAllocations.clear()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    private fun ignoreClick(view: View) { /*ignore click*/

    }

    fun clearViews() {
        views.clear()
    }

    /**
     * The views map is emptied together with the view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables?.dispose()
        clearViews()
    }

    class ConfigObserver : DisposableObserver<Any>() {
        override fun onComplete() {
        }

        override fun onNext(value: Any) {
            // Any value that is not a ConfigModel throws ClassCastException here.
            value as ConfigModel
            onConfigLoaded(value)
        }

        override fun onError(e: Throwable) {
        }

        fun onConfigLoaded(configModel: ConfigModel) {
        }
    }

    /**
     * Holds the fragment only to reach mActivity, which must be set before any value arrives.
     */
    class CartDiscountObserver(private val fragment: OrderConfirmationFragment) : DisposableObserver<Any>() {
        override fun onComplete() {
        }

        override fun onNext(value: Any) {
            // Any value that is not a ConfigModel throws ClassCastException here.
            value as ConfigModel
            clearEmptyCartDiscount(value)
        }

        override fun onError(e: Throwable) {
        }

        fun clearEmptyCartDiscount(configModel: ConfigModel) {
            val cartItems = fragment.mActivity.getLocalCartItems()
            // A null cart and an empty cart are handled alike. Both reset CartModel and drop the
            // local discount; a cart with items keeps both.
            if (cartItems == null || cartItems.size == 0) {
                CartModel.reset()
                SDKUtility.getInstance(fragment.mActivity).localDiscount = null
            }
        }

    }

    class CartDiscountRefreshObserver(private val fragment: OrderConfirmationFragment) : DisposableObserver<Any>() {
        override fun onComplete() {
        }

        override fun onNext(value: Any) {
            value as ConfigModel
            clearEmptyCartDiscount(value)
        }

        override fun onError(e: Throwable) {
        }

        fun clearEmptyCartDiscount(configModel: ConfigModel) {
            // Same rule as CartDiscountObserver: clearing happens only when no cart items remain.
            val cartItems = fragment.mActivity.getLocalCartItems()
            if (cartItems == null || cartItems.size == 0) {
                CartModel.reset()
                SDKUtility.getInstance(fragment.mActivity).localDiscount = null
            }
        }

    }
}
