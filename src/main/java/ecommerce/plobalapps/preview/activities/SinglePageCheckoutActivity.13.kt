package ecommerce.plobalapps.preview.activities

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.common.SDKUtility
import java.net.URLDecoder
import kotlin.math.roundToInt
import plobalapps.android.baselib.helpers.CurrencyFormatter
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseActivity(),
        ActivityCallbacks, FragmentCommunication {

    class CheckoutCartAdapter(private val mContext: Context, private val products: List<LineItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val VIEW_ITEM = 1
        private val functions: CurrencyFormatter
        private var halfScreenWidth: Int
        private var utility: SDKUtility? = null
        /**
         * Builds one line per discount allocation, as "Title (-amount)". Lines are joined with
         * newlines, so two allocations give two lines.
         */
        private fun buildDiscountLabel(item: LineItem): String {
            var s = ""
            if (item.discountLineItem.size > 0) {
                var s2 = ""
                for (i in 0 until item.discountLineItem.size) {
                    val discountAllocation = item.discountLineItem[i]
                    // Only allocations with at least one application add text. A separator is
                    // still added after every allocation except the last.
                    if (!discountAllocation.discountApplications.isNullOrEmpty()) {
                        // Titles are URL-decoded before display. The local discount title is
                        // passed as the second argument but is not read by getDiscountTitle.
                        s2 = s2 + URLDecoder.decode(getDiscountTitle(discountAllocation, utility?.getLocalDiscount()?.title ?: "")) + " (-" + this.functions.formatPriceByKey(discountAllocation.amount, "product.compare_at_price") + ")"
                    }
                    if (i < item.discountLineItem.size - 1) {
                        s2 = "$s2\n"
                    }
                    s = s2
                }

            }
            return s
        }

        /**
         * Always returns the first application's title. The caller must ensure
         * discountApplications is not empty.
         */
        private fun getDiscountTitle(discountAllocation: Checkout.DiscountAllocation, fullyQualifiedDiscountTitle: String?): String {
            return discountAllocation.discountApplications[0].title
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return CartItemViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false))
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // There is only one view type, so every position is bound as a cart item.
            if (getItemViewType(i) == VIEW_ITEM) {
                (viewHolder as CartItemViewHolder).bind(products[i], i, mContext)
            }
        }

        override fun getItemCount(): Int {
            // The count is never negative, and an empty list shows no rows.
            return if (products.size > 0) products.size else 0
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_ITEM
        }
        init {
            utility = SDKUtility.getInstance(mContext)
            this.functions = CurrencyFormatter.getInstance(mContext.applicationContext)
            this.halfScreenWidth = this.functions.getScreenWidth() / 2
        }
        inner class CartItemViewHolder(cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {

            private val rootView: View

            init {
                this.rootView = cartViewHolder
            }

            fun bind(cartItem: LineItem, position: Int, context: Context) {
                // Each item is sized to 70% of the screen width rather than the parent's width.
                this.rootView.layoutParams.width = (functions.getScreenWidth() * 0.7).roundToInt()
                val productImage = cartItem.image
                // With no image source nothing will load. The progress indicator is hidden and a
                // placeholder image is shown on a gray background.
                if (productImage == null || TextUtils.isEmpty(productImage.src)) {
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                    rootView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.imgView_product_image_pb).visibility = View.GONE
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                } else {
                    // A failure to load the image is only logged, and the view keeps whatever it
                    // already shows.
                    try {
                        AnalyticsTracker.loadImage(mContext, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image), productImage.src, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image_pb))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Titles may contain HTML and are rendered through Html.fromHtml. An empty title
                // clears the text so a recycled view does not keep the previous item's title.
                if (!TextUtils.isEmpty(cartItem.title)) {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_product_title).text = Html.fromHtml(cartItem.title)
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_product_title).text = ""
                }
                val individualPrice = cartItem.price.toFloat()
                // A price of zero or less skips all discount handling and shows the plain
                // formatted price.
                if (individualPrice > 0.0f) {
                    if (cartItem.discountLineItem == null || cartItem.discountLineItem.size <= 0) {
                        //no discount
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text = functions.formatPrice(individualPrice.toString())
                    } else {
                        //discount
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price_mrp).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).text = functions.formatPrice(individualPrice.toString())
                        // Adding strike to product.compare_at_price
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).paintFlags = rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price).visibility = View.VISIBLE
                        var discountAmount = 0f
                        for (discountAllocation in cartItem.discountLineItem) {
                            discountAmount += discountAllocation.amount.toFloat()
                        }
                        // Discount allocation amounts are summed over the whole line. They are
                        // spread back over the units to give a per-unit price. With quantity 3,
                        // price 10.00 and discounts of 6.00, the result is (30 - 6) / 3 = 8.00.
                        val priceAfterDiscount = if (cartItem.quantity > 1)
                            (cartItem.quantity * individualPrice - discountAmount) / (cartItem.quantity)
                        else
                            individualPrice - discountAmount

                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text = functions.formatPrice(priceAfterDiscount.toString())

                        // The label is shown only when the first allocation has a titled
                        // application and its type contains "Automatic" or "Script". All other
                        // discounts show only the struck price.
                        if (cartItem.discountLineItem[0].discountApplications != null && cartItem.discountLineItem[0].discountApplications.size > 0&&cartItem.discountLineItem[0].discountApplications[0].title != null) {
                            if (cartItem.discountLineItem[0].discountType.contains("Automatic") || cartItem.discountLineItem[0].discountType.contains("Script")) {
                                rootView.findViewById<View>(ViewIds.CommonViewIds.txt_discount).visibility = View.VISIBLE
                                val discountValue = buildDiscountLabel(cartItem)
                                rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_discount).text = discountValue
                            } else {
                                rootView.findViewById<View>(ViewIds.CommonViewIds.txt_discount).visibility = View.GONE
                            }
                        } else {
                            rootView.findViewById<View>(ViewIds.CommonViewIds.txt_discount).visibility = View.GONE
                        }
                    }
                    // When the formatted original price matches the discounted price, the
                    // struck-through value would add nothing, so it is hidden. This happens, for
                    // example, with a discount totalling 0.
                    if (rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).text.isNotEmpty() && rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price_mrp).text.toString().equals(rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text.toString(), ignoreCase = true)) {
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price_mrp).visibility = View.GONE
                    } else {
                        rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price_mrp).visibility = View.VISIBLE
                    }
                } else {
                    rootView.findViewById<View>(ViewIds.CommonViewIds.txt_price).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_price).text = functions.formatPrice(individualPrice.toString())
                }

                // The variant title is hidden when it is empty or equals the default title string.
                if (cartItem.variantTitle != null && cartItem.variantTitle.isNotEmpty() && !cartItem.variantTitle.equals(context.resources.getString(R.string.default_title_value))) {
                    rootView.findViewById<View>(ViewIds.CommonViewIds.txt_variant_title).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txt_variant_title).text = cartItem.variantTitle
                } else {
                    rootView.findViewById<View>(ViewIds.CommonViewIds.txt_variant_title).visibility = View.GONE
                }
            }
        }
    }



    private var paymentOption: PaymentOptionsModel? = null
    private var details: String? = null
    private var billingSameAsShipping: Boolean  = true
    private val localCart: LocalCart = LocalCart.getInstance()
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var countryMatched = false
    private var checkoutInProgress = false

    companion object {

    }
}
