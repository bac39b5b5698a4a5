package ecommerce.plobalapps.preview.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ecommerce.plobalapps.preview.MainMenuTypeSeven
import ecommerce.plobalapps.preview.MainMenuTypeThree
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.ContactUsActivity
import ecommerce.plobalapps.preview.activities.MyOrdersDetailsActivity
import ecommerce.plobalapps.preview.adapters.OrderItemsAdapter
import ecommerce.plobalapps.preview.databinding.OrderConfirmationBinding
import ecommerce.plobalapps.preview.cache.AddressFormatter
import ecommerce.plobalapps.preview.cache.CheckoutCompleteView
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks.OrderCallback
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.queries.OrderQuery
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility

import java.math.BigDecimal

import io.reactivex.disposables.CompositeDisposable

import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.network.CartLoadState
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartUtils
import plobalapps.android.baselib.utils.CurrencyFormatter

class OrderConfirmationSheet() : BottomSheetDialogFragment() {

    /** The checkout goes in the arguments, which the system gives back to the sheet it recreates. */
    constructor(checkout: Checkout) : this() {
        arguments = Bundle().apply { putSerializable("checkout", checkout) }
    }

    private val checkout by lazy { requireArguments().getSerializable("checkout") as Checkout }

    private var _binding: OrderConfirmationBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView. Only touch it while the view
     * exists.
     */
    private val binding get() = _binding!!

    private var functions: CurrencyFormatter? = null
    private var sdkUtility: SDKUtility? = null
    private var cardNumber: String? = null
    private var guestEmail: String? = null
    private var billingAddressModel: AddressModel? = null
    private var checkoutId: String? = null
    private var orderPlaced: Boolean = false
    private var orderId: String? = null
    private var eventLogger: PAEventLogger? = null
    private var paymentAmount: Float = 0f
    private var paymentOption: PaymentOptionsModel? = null
    lateinit var orderItem: Customer.Order
    private var disposables: CompositeDisposable? = null
    private var preferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        functions = CurrencyFormatter.getInstance(requireActivity().applicationContext)
        sdkUtility = SDKUtility.getInstance(requireActivity())
        eventLogger = PAEventLogger.getInstance(requireActivity().applicationContext)
        // Created in onCreate and handed to CheckoutCompleteView in loadRecommendations, so it
        // must exist before bindCheckout.
        disposables = CompositeDisposable()
        // The preferences file is named after the app's package name.
        preferences = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = OrderConfirmationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs each time the dialog is shown and opens the sheet fully expanded. The `!!` throws
        // if the Material container id is absent.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(
                    R.id.design_bottom_sheet
                )
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        bindCheckout(checkout)
        setupHistoryToggle()

        binding.btnContinueShopping.setOnClickListener {
            sdkUtility?.apply {
                // These shared values are read by bindCheckout on a later sheet. Resetting
                // subtotalprice to "0" makes the subtotalprice != "0" check skip there.
                setSubtotalprice("0")
                setShippingRate(null)
            }
            dismiss()

            Intent(requireActivity(), MainMenuTypeThree::class.java)
                .let {
                    // Menu type "7", in any case, opens MainMenuTypeSeven. Any other value keeps
                    // the MainMenuTypeThree intent built above.
                    if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) &&
                        AppConfig.appDetails.getMenu_type().equals("7", ignoreCase = true)
                    ) {
                        Intent(requireActivity(), MainMenuTypeSeven::class.java)
                    } else {
                        it
                    }
                }.also { startActivity(it) }
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }

        binding.txtContactUs.setOnClickListener {
            startActivity(Intent(activity, ContactUsActivity::class.java))
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }

        // Swallows clicks on this view
        binding.lnrMain.setOnClickListener { }

        binding.btnOrder.setOnClickListener {
            val networkChecker = CartLoadState.getInstanceCheckNetworkStatus(requireActivity().applicationContext)
            if (networkChecker.isConnected()) {
                // This must be set before fetchOrder, which reads it with `!!`.
                checkoutId = checkout.order.id.toString()
                fetchOrder()
            } else {
                showToast(getString(R.string.check_internet))
            }
        }
    }

    private fun bindCheckout(checkout: Checkout) {
        binding.lnrMain.visibility = View.VISIBLE
        val utility = Utility.getInstance(context)

        binding.subTotal.text = functions!!.getMoneyFormat(checkout.subtotalPrice.toString())

        val sdkUtil = sdkUtility!!
        when {
            // localDiscount takes precedence over discounfFromWeb. The discount row is hidden only
            // when neither has a non-empty amount.
            sdkUtil.localDiscount != null && sdkUtil.localDiscount.amount != null && sdkUtil.localDiscount.amount.isNotEmpty() -> {
                binding.discount.text = "- " + functions!!.getMoneyFormat("" + sdkUtil.localDiscount.amount)
            }
            sdkUtil.discounfFromWeb != null && sdkUtil.discounfFromWeb.amount != null && sdkUtil.discounfFromWeb.amount.isNotEmpty() -> {
                binding.discount.text = "- " + functions!!.getMoneyFormat("" + sdkUtil.discounfFromWeb.amount)
            }
            else -> {
                binding.relDisc.visibility = View.GONE
            }
        }

        binding.headerSubtotal.text = functions!!.getMoneyFormat(checkout.subtotalPrice.toString())
        binding.headerSubtotal1.text = functions!!.getMoneyFormat(checkout.subtotalPrice.toString())

        if (!checkout.taxesIncluded) {
            // Any tax above zero, such as 0.50, shows the tax row.
            if (checkout.totalTax.signum() > 0) {
                binding.txtTax.text = functions!!.getMoneyFormat("" + checkout.totalTax)
            } else {
                binding.taxLay.visibility = View.GONE
            }
            try {
                // When a web discount exists and txtTaxAmount can be found, sdkUtil.totalTax
                // replaces the checkout tax and can re-show the row. Parse errors are printed and
                // ignored.
                if (sdkUtil.discounfFromWeb != null && findCachedView(R.id.txtTaxAmount) as TextView? != null) {
                    if (sdkUtil.totalTax.toFloat() > 0) {
                        binding.taxLay.visibility = View.VISIBLE
                        binding.txtTax.text = functions!!.getMoneyFormat("" + sdkUtil.totalTax)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            binding.taxLay.visibility = View.GONE
        }

        // txtTotal is written several times below: the web-discount subtotal, then gift cards,
        // then the shipping branches. Whichever write runs last is what the user sees.
        binding.txtTotal.text = functions!!.getMoneyFormat(checkout.totalPrice.toString())

        var subTotal = sdkUtil.subtotalprice.toDouble()
        var webDiscount: CheckoutDiscount? = null

        if (sdkUtil.discounfFromWeb != null) {
            try {
                webDiscount = sdkUtil.discounfFromWeb
                if (webDiscount != null) {
                    // Tax is added to the subtotal only when the discount excludes tax and the
                    // prices exclude tax. For example, a subtotal of "40.00" with a totalTax of
                    // "3.20" gives 43.2.
                    val subtotal1 = if (!webDiscount.includesTax) {
                        if (!sdkUtil.taxIncluded) {
                            sdkUtil.totalTax.toDouble() + sdkUtil.subtotalprice.toDouble()
                        } else {
                            sdkUtil.subtotalprice.toDouble()
                        }
                    } else {
                        sdkUtil.subtotalprice.toDouble()
                    }
                    subTotal = subtotal1
                    binding.txtTotal.text = functions!!.getMoneyFormat(subtotal1.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (sdkUtil.subtotalprice != "0") {
            subTotal = if (!sdkUtil.taxIncluded) {
                sdkUtil.totalTax.toDouble() + sdkUtil.subtotalprice.toDouble()
            } else {
                sdkUtil.subtotalprice.toDouble()
            }
        }

        // Priority is cardNumber, then sdkUtil.cardEnd. With neither, the whole payment row is
        // hidden.
        if (!cardNumber.isNullOrEmpty() && cardNumber!!.isNotEmpty()) {
            if (cardNumber == "1") {
                // A cardNumber of exactly "1" is padded to 16 characters before getCardEnding is
                // called.
                cardNumber = "111111111111111$cardNumber"
            }
            binding.txtCard.text = "ending with " + functions!!.cardStringStarts(cardNumber)
            binding.txtTotalAmntDeduction.text = "-" + functions!!.getMoneyFormat(checkout.totalPrice.toString())
        } else if (sdkUtil.cardEnd != null && sdkUtil.cardEnd.isNotEmpty()) {
            // The prefix is added to cardEnd before calling getCardEnding, and the result is
            // stored back into cardNumber.
            cardNumber = "fdfdfdfdfdfd" + sdkUtil.cardEnd
            cardNumber = functions!!.cardStringStarts(cardNumber)
            binding.txtCard.text = "ending with " + functions!!.cardStringStarts(cardNumber)
            binding.txtTotalAmntDeduction.text = "-" + functions!!.getMoneyFormat("" + checkout.totalPrice)
        } else {
            binding.imgCard.visibility = View.GONE
            binding.txtCard.visibility = View.GONE
            binding.txtPayMethod.visibility = View.GONE
            binding.txtTotalAmntDeduction.visibility = View.GONE
        }

        // Cards whose amount prints as "0.0" are skipped. Each other card is subtracted from the
        // total. For example, a total of 50.00 with a 20 card shows 30.00, both as the total and
        // as the card amount.
        if (checkout.appliedGiftCards.size > 0) {
            var totalPrice = checkout.totalPrice

            for (i: Int in 0 until checkout.appliedGiftCards.size) {
                val giftCard = layoutInflater.inflate(R.layout.layout_gift_card, null)

                if (checkout.appliedGiftCards[i].amountUsed.toString() != "0.0") {
                    binding.frameGift.addView(giftCard)
                    totalPrice = totalPrice.subtract(BigDecimal(checkout.appliedGiftCards[i].amountUsed.toString()))
                    giftCard.findViewById<TextView>(R.id.txtGiftCardNumber).text = "-" + functions!!.getMoneyFormat(checkout.appliedGiftCards[i].amountUsed.toString())
                }
            }
            binding.txtTotal.text = functions!!.getMoneyFormat(totalPrice.toString())
            binding.txtTotalAmntDeduction.text = "-" + functions!!.getMoneyFormat(totalPrice.toString())
        }

        if (checkout.shippingLine != null) {
            binding.relShipping.visibility = View.VISIBLE
            if (checkout.shippingLine!!.title.isNotEmpty()) {
                binding.lblShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.text = checkout.shippingLine!!.title
            } else {
                binding.lblShippingMethod.visibility = View.GONE
                binding.txtShippingMethod.visibility = View.GONE
            }

            // Only the first shipping allocation is subtracted. For example, 10.00 minus 9.50
            // leaves 0.50, which truncates to 0 and takes the second branch; 10.00 minus 10.00
            // shows the free label.
            if (checkout.discountAllocationShipping != null && checkout.discountAllocationShipping.size > 0) {
                val shippingPrice = checkout.shippingLine!!.price
                val discppuntPrice = checkout.discountAllocationShipping[0].amount
                val finalShippingRate = shippingPrice.subtract(BigDecimal(discppuntPrice))

                if (finalShippingRate.toInt() > 0) {
                    binding.txtShipping.text = functions!!.getMoneyFormat("" + finalShippingRate)
                    // subTotal includes the web-discount adjustment only when webDiscount is set.
                    // That is why the total is rebuilt from it only in that case.
                    if (webDiscount != null) binding.txtTotal.text = functions!!.getMoneyFormat((subTotal + finalShippingRate.toString().toDouble()).toString())
                } else {
                    var shippingRate = getString(R.string.txt_free)
                    if (sdkUtil.subtotalprice.toFloat() > 0) {
                        if (finalShippingRate.toDouble() > 0) {
                            var subtotalval = (subTotal + finalShippingRate.toDouble())
                            // This rounds to two decimals. For example, 43.2 plus 5.0 gives 48.2,
                            // and 19.999 gives 20.0.
                            subtotalval = Math.round(subtotalval * 100.0) / 100.0
                            binding.txtTotal.text = functions!!.getMoneyFormat(subtotalval.toString())
                            shippingRate = functions!!.getMoneyFormat("" + finalShippingRate)
                        }
                    }
                    binding.txtShipping.text = shippingRate
                }
            } else {
                if (checkout.shippingLine!!.price.signum() > 0) {
                    val rate = checkout.shippingLine!!.price.toString()
                    binding.txtShipping.text = functions!!.getMoneyFormat("" + rate)
                    if (webDiscount != null) {
                        binding.txtTotal.text = functions!!.getMoneyFormat((subTotal + rate.toDouble()).toString())
                    }
                } else {
                    var shippingRate = getString(R.string.txt_free)
                    if (sdkUtil.subtotalprice.toFloat() > 0) {
                        if (sdkUtil.shippingRate != null && sdkUtil.shippingRate.toDouble() > 0) {
                            var subtotalval = (subTotal + sdkUtil.shippingRate.toDouble())
                            subtotalval = Math.round(subtotalval * 100.0) / 100.0
                            binding.txtTotal.text = functions!!.getMoneyFormat(subtotalval.toString())
                            shippingRate = functions!!.getMoneyFormat(sdkUtil.shippingRate)
                        }
                    }
                    binding.txtShipping.text = shippingRate
                }
            }
        } else if (sdkUtil.shippingRate != null && sdkUtil.shippingRate != "") {
            if (checkout.discountAllocationShipping != null && checkout.discountAllocationShipping.size > 0) {
                val shippingPrice = BigDecimal(sdkUtil.shippingRate)
                val discppuntPrice = checkout.discountAllocationShipping[0].amount
                val finalShippingRate = shippingPrice.subtract(BigDecimal(discppuntPrice))

                if (finalShippingRate.toInt() > 0) {
                    binding.txtShipping.text = functions!!.getMoneyFormat("" + finalShippingRate)
                    if (webDiscount != null) {
                        subTotal += finalShippingRate.toString().toDouble()
                        binding.txtTotal.text = functions!!.getMoneyFormat(subTotal.toString())
                    }
                } else {
                    var shippingRate = getString(R.string.txt_free)
                    if (sdkUtil.subtotalprice.toFloat() > 0) {
                        if (finalShippingRate.toDouble() > 0) {
                            var subtotalval = (subTotal + finalShippingRate.toDouble())
                            subtotalval = Math.round(subtotalval * 100.0) / 100.0
                            binding.txtTotal.text = functions!!.getMoneyFormat(subtotalval.toString())
                            shippingRate = functions!!.getMoneyFormat("" + finalShippingRate)
                        }
                    }
                    binding.txtShipping.text = shippingRate
                }
            } else {
                if (sdkUtil.subtotalprice.toFloat() > 0) {
                    if (sdkUtil.shippingRate != null && sdkUtil.shippingRate.toDouble() > 0) {
                        binding.txtShipping.text = functions!!.getMoneyFormat(sdkUtil.shippingRate.toString())
                        if (webDiscount != null || (sdkUtil.shippingRate != null && sdkUtil.shippingRate.toDouble() > 0)) {
                            subTotal += sdkUtil.shippingRate.toDouble()
                            binding.txtTotal.text = functions!!.getMoneyFormat(subTotal.toString())
                        }
                    } else {
                        var shippingRate = getString(R.string.txt_free)
                        if (sdkUtil.subtotalprice.toFloat() > 0) {
                            if (sdkUtil.shippingRate != null && sdkUtil.shippingRate.toDouble() > 0) {
                                var subtotalval = (subTotal + sdkUtil.shippingRate.toDouble())
                                subtotalval = Math.round(subtotalval * 100.0) / 100.0
                                binding.txtTotal.text = functions!!.getMoneyFormat(subtotalval.toString())
                                shippingRate = functions!!.getMoneyFormat(sdkUtil.shippingRate)
                            }
                        }
                        binding.txtShipping.text = shippingRate
                    }
                } else {
                    var shippingRate = getString(R.string.txt_free)
                    if (sdkUtil.subtotalprice.toFloat() > 0) {
                        if (sdkUtil.shippingRate != null && sdkUtil.shippingRate.toDouble() > 0) {
                            var subtotalval = (subTotal + sdkUtil.shippingRate.toDouble())
                            subtotalval = Math.round(subtotalval * 100.0) / 100.0
                            binding.txtTotal.text = functions!!.getMoneyFormat(subtotalval.toString())
                            shippingRate = functions!!.getMoneyFormat(sdkUtil.shippingRate)
                        }
                    }
                    binding.txtShipping.text = shippingRate
                }
            }

            if (sdkUtil.shippingMethod.toString().isNotEmpty()) {
                binding.lblShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.text = sdkUtil.shippingMethod.toString()
            }
        } else {
            binding.relShipping.visibility = View.GONE
            binding.lblShippingMethod.visibility = View.GONE
            binding.txtShippingMethod.visibility = View.GONE
        }

        Log.e("BTNORDER-GEMAIL::", "" + guestEmail)
        // A non-empty guestEmail hides the order button and uses the thank-you text built from
        // checkoutNew.
        if (!TextUtils.isEmpty(guestEmail)) {
            binding.txtContactInfo.text = guestEmail
            binding.btnOrder.visibility = View.GONE
            setupThankYouLabel()
        } else {
            Log.e("BTNORDER-LOGIN::", "" + utility.IsUserLoggedIn())
            Log.e("BTNORDER-CUSTOMER::", "" + SDKUtility.getCustomer())
            // A logged-in user greets by name. Here getCustomer is non-null, which
            // resolveFirstName relies on when fromSp is true.
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                binding.txtContactInfo.text = SDKUtility.getCustomer().email
                binding.txtThankYou.text = getString(R.string.title_thank_you) + " " + resolveFirstName(checkout, true) + " " + resolveLastName(checkout) + "!"
            } else {
                setupThankYouLabel()
                if (sdkUtil.guestEmail != null && sdkUtil.guestEmail != "") {
                    binding.txtContactInfo.text = sdkUtil.guestEmail
                    // The guest email is shown once and then cleared, so a later sheet does not
                    // reuse it.
                    sdkUtil.guestEmail = ""
                }
                binding.btnOrder.visibility = View.GONE
            }
        }

        // The stored shipping address is preferred and includes the name and phone. The checkout
        // fallback passes an empty first name and phone.
        if (sdkUtil.shippingAddress != null) {
            val address = sdkUtil.shippingAddress
            binding.txtShippingAddress.text = formatAddress(
                address.firstName,
                address.lastName,
                address.address1,
                "",
                address.city,
                address.province,
                address.country,
                address.zip,
                address.phone
            )
        } else if (checkout.shippingAddress != null) {
            val address = checkout.shippingAddress!!
            binding.txtShippingAddress.text = formatAddress(
                "",
                address.lastName,
                address.address1,
                "",
                address.city,
                address.province,
                address.country,
                address.zip,
                ""
            )
        }

        binding.txtOrder.text = getString(R.string.txt_order_number) + " " + checkout.order.orderNumber

        // billingAddressModel wins over sdkUtil.billingAddress. A billing address with an empty
        // address1 hides both the label and the text.
        if (billingAddressModel != null) {
            if (billingAddressModel!!.address1.isEmpty()) {
                binding.lblBillingAddress.visibility = View.GONE
                binding.txtBillingAddress.visibility = View.GONE
            } else {
                binding.lblBillingAddress.visibility = View.VISIBLE
                binding.txtBillingAddress.visibility = View.VISIBLE
                val billingAddressText =
                    formatAddress(
                        billingAddressModel!!.first_name,
                        billingAddressModel!!.last_name,
                        billingAddressModel!!.address1,
                        "",
                        billingAddressModel!!.city,
                        billingAddressModel!!.state,
                        billingAddressModel!!.country,
                        billingAddressModel!!.pincode,
                        billingAddressModel!!.mobile
                    )
                binding.txtBillingAddress.text = billingAddressText
            }
        } else if (sdkUtil.billingAddress != null) {
            if (sdkUtil.billingAddress.address1.isEmpty()) {
                binding.lblBillingAddress.visibility = View.GONE
                binding.txtBillingAddress.visibility = View.GONE
            } else {
                binding.lblBillingAddress.visibility = View.VISIBLE
                binding.txtBillingAddress.visibility = View.VISIBLE
                val billingAddress = sdkUtil.billingAddress

                val billingAddressText =
                    formatAddress(
                        billingAddress.firstName,
                        billingAddress.lastName,
                        billingAddress.address1,
                        "",
                        billingAddress.city,
                        billingAddress.province,
                        billingAddress.country,
                        billingAddress.zip,
                        billingAddress.phone
                    )
                binding.txtBillingAddress.text = billingAddressText
            }
        } else {
            binding.lblBillingAddress.visibility = View.GONE
            binding.txtBillingAddress.visibility = View.GONE
        }

        val lineItems = checkout.lineItems
        // The cast needs lineItems to be an ArrayList at runtime, or a ClassCastException is
        // thrown.
        showLineItems(lineItems as ArrayList<LineItem>, checkout.currency)

        // This runs after the formatted subtotal set earlier and replaces it with the currency
        // followed by the raw total.
        binding.headerSubtotal.text = checkout.currency + checkout.totalPrice

        loadRecommendations(checkout)
    }

    private fun formatAddress(
        firstName: String?,
        lastName: String?,
        address1: String?,
        address2: String?,
        city: String?,
        state: String?,
        country: String?,
        pincode: String?,
        mobile: String?
    ): String {
        val builder = StringBuilder()

        // Null values, empty values and the literal text "null" are all skipped. First and last
        // name are joined by a space, and the other parts go through AddressFormatter.formatLine.
        if (!firstName.isNullOrEmpty() && firstName != "null") {
            builder.append(firstName).append(" ")
        }
        if (!lastName.isNullOrEmpty() && lastName != "null") {
            builder.append(lastName)
        }
        if (!address1.isNullOrEmpty() && address1 != "null") {
            builder.append(AddressFormatter.formatLine(address1))
        }
        if (!address2.isNullOrEmpty() && address2 != "null") {
            builder.append(AddressFormatter.formatLine(address2))
        }
        if (!city.isNullOrEmpty() && city != "null") {
            builder.append(AddressFormatter.formatLine(city))
        }
        if (!state.isNullOrEmpty() && state != "null") {
            builder.append(AddressFormatter.formatLine(state))
        }
        if (!country.isNullOrEmpty() && country != "null") {
            builder.append(AddressFormatter.formatLine(country))
        }
        if (!pincode.isNullOrEmpty() && pincode != "null") {
            builder.append(AddressFormatter.formatLine(pincode))
        }
        if (!mobile.isNullOrEmpty() && mobile != "null") {
            builder.append(AddressFormatter.formatLine(mobile))
        }

        return builder.toString()
    }

    private fun resolveFirstName(checkout: Checkout, fromSp: Boolean): String {
        // When fromSp is true and the shipping first name is empty, the customer's first name is
        // used, so getCustomer must be non-null. Otherwise checkoutNew is the fallback.
        if (fromSp && (checkout.shippingAddress?.firstName.isNullOrEmpty())) {
            return SDKUtility.getCustomer().firstName
        }
        val firstName = if (checkout.shippingAddress?.firstName.isNullOrEmpty()) {
            sdkUtility!!.checkoutNew.shippingAddress?.firstName ?: ""
        } else {
            "${checkout.shippingAddress?.firstName} "
        }
        return firstName
    }

    private fun resolveLastName(checkout: Checkout): String {
        // Falls back to the last name on checkoutNew, or to "" when that is null.
        val lastName = if (checkout.shippingAddress?.lastName.isNullOrEmpty()) {
            sdkUtility!!.checkoutNew.shippingAddress?.lastName ?: ""
        } else {
            checkout.shippingAddress?.lastName ?: ""
        }
        return lastName
    }

    private fun loadRecommendations(checkout: Checkout) {
        var productId = checkout.lineItems[0].productId
        if (productId.contains("gid://shopify/Product/")) {
            productId = productId.replace("gid://shopify/Product/", "")
        }
        CheckoutCompleteView(
            requireContext(), "checkout_complete_page",
            CartUtils.getInstance(requireContext()), binding.lnrRecommendation, layoutInflater, productId, disposables!!
        ).load()
    }

    /**
     * Builds the title, then first name, then last name and "!", skipping null, empty and "null"
     * parts. The shipping info block is shown only when checkoutNew has a shipping address.
     */
    private fun setupThankYouLabel() {
        val thankYouNote = StringBuilder("")

        if (sdkUtility!!.checkoutNew != null) {
            if (sdkUtility!!.checkoutNew.shippingAddress != null) {
                binding.llCustomerDetails.visibility = View.VISIBLE
                if (sdkUtility!!.checkoutNew.shippingAddress.firstName != null && sdkUtility!!.checkoutNew.shippingAddress.firstName.isNotEmpty()) {
                    if (sdkUtility!!.checkoutNew.shippingAddress.firstName != "null") {
                        thankYouNote.append(sdkUtility!!.checkoutNew.shippingAddress.firstName.trim() + " ")
                    }
                }
                if (sdkUtility!!.checkoutNew.shippingAddress.lastName != null && sdkUtility!!.checkoutNew.shippingAddress.lastName.isNotEmpty()) {
                    if (sdkUtility!!.checkoutNew.shippingAddress.lastName != "null") {
                        thankYouNote.append(sdkUtility!!.checkoutNew.shippingAddress.lastName)
                    }
                }
                binding.txtThankYou.text = getString(R.string.title_thank_you) + " " + thankYouNote + "!"
            } else {
                binding.txtThankYou.text = getString(R.string.title_thank_you) + "!"
                binding.llCustomerDetails.visibility = View.GONE
            }
        } else {
            binding.txtThankYou.text = getString(R.string.title_thank_you) + "!"
            binding.llCustomerDetails.visibility = View.GONE
        }
    }

    private fun setupHistoryToggle() {
        // Each tap toggles the order history visibility, the label text and the arrow icon
        // together.
        binding.expandArrow.setOnClickListener {
            if (binding.lnrOrderhistory.visibility == View.VISIBLE) {
                binding.lnrOrderhistory.visibility = View.GONE
                binding.txtHideShow.text = requireContext().getString(R.string.show_oder_history)
                binding.expandArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                binding.txtHideShow.text = requireContext().getString(R.string.hide_oder_history)
                binding.expandArrow.setImageResource(R.drawable.ic_patharr_up)
                binding.lnrOrderhistory.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the message in the custom toast_layout rather than the default toast view.
     */
    private fun showToast(message: String) {
        val toast = Toast(requireActivity())
        val layout = LayoutInflater.from(requireActivity()).inflate(R.layout.toast_layout, null)
        val tvMessage = layout.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = message
        toast.view = layout
        toast.show()
    }

    fun showLineItems(orderItemList: ArrayList<LineItem>, currencyCode: String) {
        // The order items are laid out horizontally, one adapter per call.
        binding.recyOrderItem.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val myCartItems = OrderItemsAdapter(orderItemList, requireContext(), currencyCode)
        binding.recyOrderItem.adapter = myCartItems
    }

    /**
     * Looks up the order for checkoutId and opens its details on success. A failure only sends
     * payment-fail analytics with paymentAmount and paymentOption.
     */
    private fun fetchOrder() {
        val orderQueryTask = OrderQuery(
            ShopifyClient.getInstance(),
            SDKUtility.graphClient(),
            requireActivity(),
            getString(R.string.tag_analytics_checkout)
        )

        orderQueryTask.execute(
            ID(checkoutId!!),
            object : OrderCallback {
                override fun onResponse(response: Any?) {
                    val order = response as Customer.Order
                    // A response that arrives after the fragment has detached makes
                    // requireActivity throw. The try catches that.
                    try {
                        orderPlaced = true
                        this@OrderConfirmationSheet.orderItem = order
                        orderId = order.id
                        Intent(requireActivity(), MyOrdersDetailsActivity::class.java)
                            .apply {
                                putExtra("extra_details", this@OrderConfirmationSheet.orderItem as Parcelable)
                                putExtra(
                                    "source_screen",
                                    requireContext().getString(R.string.order_confirmation_screen)
                                )
                            }.also { startActivity(it) }
                        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(error: Throwable) {
                    try {
                        eventLogger!!.sendPaymentFailAnalytics(
                            requireActivity().applicationContext,
                            paymentAmount.toString(),
                            paymentOption
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the binding and clearing viewCache together means nothing from the destroyed
        // view hierarchy is reused if a new view is created.
        _binding = null
        disposables?.clear()
        clearViews()
    }

    // Views already looked up by id from the fragment's root view
    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedView(viewId: Int): View? {
        // Only successful lookups are cached. An id that is not found is searched again on every
        // call.
        return viewCache[viewId]
            ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    fun clearViews() {
        viewCache.clear()
    }
}
