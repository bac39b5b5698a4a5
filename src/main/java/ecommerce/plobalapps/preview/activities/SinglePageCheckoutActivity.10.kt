package ecommerce.plobalapps.preview.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.View
import com.google.gson.Gson
import com.shopify.buy3.d_2
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.Payment
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.d.CheckoutPaymentTask
import org.json.JSONObject
import plobalapps.android.baselib.b.AppConfigManager
import plobalapps.android.baselib.c.ActivityCallbacks
import plobalapps.android.baselib.c.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication, ActivityCallbacks {

    companion object

    //this will be the flag whether buy now option is called. if this is true means,
    // buy now option is called without any other item is in cart...
    private var isFromBuyNow: Boolean = false
    private var buyNowItemHolder: AppConfigManager? = null


    private var billingAddress: AddressModel? = null
    private var selectedAddressModel: AddressModel? = null

    private var checkoutJson: JSONObject? = null
    private var addressType: String? = null

    private var isPaymentInProgress = false
    private var creditCard: d_2? = null

    private var selectedPaymentMethod: String? = null

    private var openPaySheet = false


    private var binding: CheckoutBinding? = null

    private var paymentAmount: Float = 0.toFloat()

    private lateinit var sdkUtility: SDKUtility

    private val localCart = LocalCart.getInstance()

    private var guestEmail: String = ""

    private var billingSameAsShipping = true

    private val addressRequestCode = 0

    private val paymentRequestCode = 0

    override fun onCheckoutEvent(type: String, data: Any) {
        try {
            if ("selected_shipping_rate" == type) {
                val shippingRate = data as Checkout.ShippingRate
                binding!!.placeOrderProgress.visibility
                applyCartTotals(shippingRate)
            } else if ("shipping_address" == type) {
                selectedAddressModel = data as AddressModel
                // An address without an id clears both the shipping and billing selection instead
                // of storing a half-made address.
                if (selectedAddressModel!!.id != null ) {
                    billingAddress = selectedAddressModel
                    if (selectedAddressModel!!.email != null)
                    {
                        guestEmail = selectedAddressModel!!.email
                        // Guest login is tracked only for a non-empty email, so a blank string is
                        // never reported.
                        if(!TextUtils.isEmpty(guestEmail))
                            trackGuestLogin(guestEmail)
                    }
                } else {
                    selectedAddressModel = null
                    billingAddress = null
                }
                updateShippingAddress()
            } else if ("billing_address" == type) {
                billingAddress = data as AddressModel?
                if (billingAddress != null) {
                    // Each billing event flips the same-as-shipping flag and its checkbox image.
                    // The id check below can then override it.
                    if (!billingSameAsShipping) {
                        billingSameAsShipping = true
                        binding!!.sameAsShippingCheck.setImageResource(R.drawable.selected)
                    } else {
                        billingSameAsShipping = false
                        binding!!.sameAsShippingCheck
                            .setImageResource(R.drawable.select_box)
                    }
                    // This needs a shipping address to be selected. Without one, the non-null
                    // assertion throws and the outer catch ends handling with no view change.
                    if (!billingAddress!!.id
                            .equals(selectedAddressModel!!.id)
                    ) {
                        //address is not same update the view
                        binding!!.billingAddressLayout.setVisibility(View.VISIBLE)
                        binding!!.sameAsShippingCheck
                            .setImageResource(R.drawable.select_box)
                        showShippingAddress(billingAddress!!)
                    } else {
                        //address is same hide the view
                        billingSameAsShipping = true
                        binding!!.billingAddressLayout.setVisibility(View.GONE)
                        binding!!.sameAsShippingCheck
                            .setImageResource(R.drawable.selected)
                    }
                } else {
                    billingAddress = null
                }
            }
        } catch (e: Exception) {
            e.localizedMessage
        }

    }

    override fun onResume() {
        super.onResume()
        // sdkUtility is lateinit and assigned only here, so reading it before the first resume
        // throws.
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The grid/list and search actions are hidden only when both exist in this menu; returning
        // true keeps the rest shown.
        if (menu?.findItem(R.id.action_product_grid_list_view) != null
            && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false)
            menu.findItem(R.id.action_search).setVisible(false)
            invalidateOptionsMenu()
        }

        return true
    }

    fun refreshData() {
        try {
            val instance = SDKUtility.getInstance(applicationContext)
            val itemLimit: Int
            if (instance.checkoutNew != null) {
                val checkoutNew = instance.checkoutNew
                // A buy-now checkout always shows one item; otherwise the count is the number
                // returned for the local cart.
                itemLimit = if (isFromBuyNow)
                    1
                else {
                    collectCartItems(ArrayList())
                }

                // Only a live checkout sets the total here. In the other branches paymentAmount
                // keeps whatever value it last held.
                paymentAmount = checkoutNew.paymentDue.toFloat()
            } else if (isFromBuyNow) {
                buyNowItemHolder!!.getBuyNowItem()
                itemLimit = 1
            } else {
                itemLimit = collectCartItems(ArrayList())
            }
            val cartItemCount = itemLimit
            val formattedItemText =
                if (cartItemCount > 1)
                    String.format(
                        getString(R.string.msg_items_count_normal),
                        cartItemCount.toString()
                    )
                else
                    String.format(
                        getString(R.string.msg_item_count_normal),
                        cartItemCount.toString()
                    )

            binding!!.itemCountText.text = formattedItemText
            val pricewithCurrencyCode = ConfigHelper.formatPrice(
                paymentAmount.toString())
            binding!!.totalAmountText.text = pricewithCurrencyCode
        } catch (e: Exception) {
        }

    }

    private fun calculateCartTotal() {
        try {
            val mShoppingCartItems = ArrayList<ShoppingCartItem>()
            // In buy-now mode the single held item is the whole order and the cart is not read, so
            // buyNowItemHolder must be set whenever isFromBuyNow is true.
            if (isFromBuyNow) {
                mShoppingCartItems.add(buyNowItemHolder!!.getBuyNowItem())
            } else {
                collectCartItems(mShoppingCartItems)
            }
            val utility = Utility.getInstance(applicationContext)
            val cartItemCount = mShoppingCartItems.size
            paymentAmount = 0.toFloat()
            var totalOriginalPrice = 0.toFloat()
            var totalDiscountedAmount = 0.toFloat()
            var totalPrice = 0.toFloat()
            // Line values are overwritten on each pass, not summed, and then added into
            // paymentAmount once per item. Example: quantity 2, price 10, compare price 15,
            // discounted amount 3 gives an original of 30, a discount of 6, and adds 24.
            for (i in 0 until cartItemCount) {
                val item = mShoppingCartItems[i]
                val product = item.product
                if (product.product_type == null) {
                    val variant = utility.getVariantByVariantId(
                        mShoppingCartItems[i].variant_id,
                        mShoppingCartItems[i].product.variantList
                    )
                    val price = variant.price
                    totalPrice = mShoppingCartItems[i].quantity * price
                    val comparePrice = variant.original_price
                    // The compare price counts only when it is positive and above the sale price;
                    // otherwise the original total is just price times quantity.
                    if (comparePrice > 0 && comparePrice > price)
                        totalOriginalPrice = comparePrice * item.quantity
                    else
                        totalOriginalPrice = price * item.quantity

                    val customAttributes = item.customAttributes
                    if (customAttributes != null) {
                        try {
                            // A bad number in this attribute throws into the inner catch, so that
                            // line keeps the discount left from earlier.
                            if (customAttributes.containsKey("line_item_discounted_amount")) {
                                val discountedPrice = customAttributes["line_item_discounted_amount"]
                                if (!TextUtils.isEmpty(discountedPrice)) {
                                    totalDiscountedAmount = item.quantity * discountedPrice!!.toFloat()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else if (product.hiddenProductPrice != null && item.quantity > 0) {
                    val price = product.hiddenProductPrice
                    if (!TextUtils.isEmpty(price) && item.quantity > 0) {
                        totalOriginalPrice += price.toFloat() * item.quantity
                    }
                }

                // a discounted line is charged at its original price minus the discount
                if (totalDiscountedAmount > 0)
                    paymentAmount += (totalOriginalPrice - totalDiscountedAmount)
                else
                    paymentAmount += totalPrice
            }
            val formattedItemText =
                if (cartItemCount > 1)
                    String.format(
                        getString(R.string.msg_items_count_normal),
                        cartItemCount.toString()
                    )
                else
                    String.format(
                        getString(R.string.msg_item_count_normal),
                        cartItemCount.toString()
                    )

            binding!!.itemCountText.text = formattedItemText
        } catch (e: Exception) {
        }
    }

    fun refreshCheckout() {
        try {
            val instance = SDKUtility.getInstance(applicationContext)
            val itemLimit: Int
            if (instance.checkoutNew != null) {
                val checkoutNew = instance.checkoutNew
                itemLimit = if (isFromBuyNow)
                    1
                else {
                    collectCartItems(ArrayList())
                }

                paymentAmount = checkoutNew.paymentDue.toFloat()
            } else if (isFromBuyNow) {
                buyNowItemHolder!!.getBuyNowItem()
                itemLimit = 1
            } else {
                itemLimit = collectCartItems(ArrayList())
            }

            val cartItemCount = itemLimit
            val formattedItemText =
                if (cartItemCount > 1)
                    String.format(
                        getString(R.string.msg_items_count_normal),
                        cartItemCount.toString()
                    )
                else
                    String.format(
                        getString(R.string.msg_item_count_normal),
                        cartItemCount.toString()
                    )

            binding!!.itemCountText.text = formattedItemText

            val pricewithCurrencyCode =
                ConfigHelper.formatPrice(paymentAmount.toString())
            binding!!.totalAmountText.text = pricewithCurrencyCode
        } catch (e: Exception) {
        }

    }


    fun updateSignInSection() {
        try {
            // The signed-in label needs both a logged-in flag and a loaded customer, since the
            // customer's email is read directly.
            if (Utility.getInstance(applicationContext).IsUserLoggedIn()
                && SDKUtility.getCustomer() != null
            ) {
                binding!!.signInLayout.visibility = View.GONE
                binding!!.signInText.text =
                    getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().email

                binding!!.signInText.visibility = View.VISIBLE

            } else {
                // addressType is matched against localized resource strings, so the match follows
                // the app's current language.
                if (!TextUtils.isEmpty(addressType) && addressType!!.contains(getString(R.string.optional))) {
                    binding!!.signInLayout.visibility = View.VISIBLE
                    binding!!.signInText.text = getString(R.string.or) + " "+getString(R.string.title_checkout_as_guest)
                } else if (!TextUtils.isEmpty(addressType) && addressType!!.contains(getString(R.string.disabled))) {
                    binding!!.signInText.text = getString(R.string.title_checkout_as_guest)
                }
                binding!!.signInText.setOnClickListener { v -> onViewClicked(v) }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    fun buildShopifyAddress(addressModel: AddressModel?): Checkout.ShippingAddress? {
        // A null model maps to a null address, so callers can pass an unselected billing address
        // straight through.
        if (addressModel != null) {
            return Checkout.ShippingAddress(
                addressModel.id,
                addressModel.address1,
                addressModel.address2,
                addressModel.mobile,
                addressModel.company,
                addressModel.first_name,
                addressModel.last_name,
                addressModel.pincode,
                addressModel.country,
                addressModel.city,
                addressModel.state
            )
        } else {
            return  null
        }
    }

    fun submitPayment() {
        // The button is swapped for a progress view before the card is read, so the order cannot
        // be placed twice while this runs.
        binding!!.placeOrderButton.visibility = View.INVISIBLE
        binding!!.placeOrderProgress.visibility = View.VISIBLE
        binding!!.progressOverlay.visibility = View.VISIBLE

        var modelJson: String? = null
        var number: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var expireMonth: String? = null
        var expireYear: String? = null
        var verificationCode: String? = null

        try {
            number = if (checkoutJson!!.has("number")) checkoutJson!!.getString("number") else null
            firstName =
                if (checkoutJson!!.has("firstName")) checkoutJson!!.getString("firstName") else null
            lastName = if (checkoutJson!!.has("lastName")) checkoutJson!!.getString("lastName") else null
            // Expiry month and year are read only as a pair; if either key is missing, both stay
            // null.
            if (checkoutJson!!.has("expireMonth") && checkoutJson!!.has("expireYear")) {
                expireMonth = checkoutJson!!.getString("expireMonth")
                expireYear = checkoutJson!!.getString("expireYear")
            }
            verificationCode =
                if (checkoutJson!!.has("verificationCode")) checkoutJson!!.getString("verificationCode") else null
            // Every card field is asserted non-null. One missing key throws into the catch,
            // leaving modelJson null, and the task below still runs with that null model.
            creditCard = d_2(
                number!!,
                firstName!!,
                lastName!!,
                expireMonth!!,
                expireYear!!,
                verificationCode!!
            )
            modelJson = Gson().toJson(creditCard)
        } catch (e: Exception) {
        }

        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), modelJson)

        // The in-progress flag is raised before the task starts and is not cleared in either
        // callback shown here.
        isPaymentInProgress = true

        // a separate billing address is sent in place of the checkout's shipping address
        var paymentShipping: Checkout.ShippingAddress? = SDKUtility.getInstance(applicationContext).checkoutNew.shippingAddress
        if (!billingSameAsShipping && billingAddress != null)
            paymentShipping = buildShopifyAddress(billingAddress)

        val handler = object : TaskCallback {
            override fun onTaskCompleted(response: Any) {

                try {
                    // On success the overlay, button and progress views go back to their idle
                    // states before the order summary is refreshed; a failure there still clears
                    // the placing state.
                    setPlacingOrder(false)
                    getBinding()!!.progressOverlay.visibility = View.GONE
                    getBinding()!!.placeOrderButton.visibility = View.VISIBLE
                    getBinding()!!.placeOrderProgress.visibility = View.INVISIBLE
                    refreshOrderSummary()
                } catch (e: Exception) {
                    setPlacingOrder(false)
                }
            }

            override fun onTaskFailed(response: Any) {

                // On failure only the overlay is hidden. A Payment result goes to handleResult,
                // and any other response goes to handleResponse.
                getBinding()!!.progressOverlay.visibility = View.GONE
                if (response is Payment)
                    handleResult(response)
                else
                    handleResponse(response)

            }
        }

        val task =
            CheckoutPaymentTask(paymentRequestCode, null, applicationContext, bundle, paymentShipping, handler)
        task.startTask()
    }

}
