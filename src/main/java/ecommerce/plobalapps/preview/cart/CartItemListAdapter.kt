/*
 * Adapter for the cart screen's list: one row per cart line, then a single footer row. The footer
 * reuses two bindings handed in by the screen, the form and totals view and the cart footer, and
 * moves them into whichever footer holder is created. Binding reads shared state:
 * AppConfig.couponCode for the coupon row, AppConfig.appliedGiftCards for gift cards, and
 * CartModel.getInstance() for the order totals. Every change a user makes goes to the listener,
 * which also has to implement CouponHost. The listener updates or refreshes the cart and asks the
 * list to bind again.
 */
package ecommerce.plobalapps.preview.cart

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.service.GiftCardValidator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import plobalapps.android.baselib.ImageLoaderFactory
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartUtils

/**
 * The cart screen's lines (layout shopping_cart_item_36): the product's image, name, variant, selling plan, price
 * and quantity, with plus and minus (quantity 0 removes the line) when the cart is editable, and a
 * sold-out line's remove and move-to-favourites actions. The listener (the cart screen) does the
 * changes. isIntegrationInputValid tells whether the cart form's required fields are filled.
 */
class CartItemListAdapter(
    private val cartItems: ArrayList<ShoppingCartItem>,
    private val bottomMessage: String?,
    private val bottomColor: String?,
    private val listener: ShoppingCartListener,
    private val cartParams: HashMap<String, String>?,
    private val isCartEditable: Boolean,
    private val isBottomVisible: Boolean,
    private val discountCouponPresent: Boolean,
    private val context: Context,
    private val sdkUtility: SDKUtility,
    private val cartIntegrations: ArrayList<IntegrationsModel>?,
    private val footerIntegrations: ArrayList<IntegrationsModel>?,
    private val integrations: ArrayList<IntegrationsModel>?,
    private val cartTitle: String,
    private val cartFooterBinding: CartFooterBinding,
    private val cartTotalsAdapter: CartTotalsAdapter,
    private val layoutId: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Gives the context the adapter was built with, so callers draw with the same one.
     */
    fun getContext(): Context = context

    /**
     * Fetches the image loader from ImageLoaderFactory on every call.
     */
    fun getPicasso(): Picasso = ImageLoaderFactory.getImageLoader(context)

    /** False while a required cart form field (note, checkbox ...) has no value. */
    fun isIntegrationInputValid(): Boolean =
        integrations.orEmpty().none { it.isRequired && TextUtils.isEmpty(it.value) }

    /** The lines, then (while there are lines) the footer: form fields, coupon, order details, the cart footer. */
    override fun getItemCount(): Int = if (cartItems.isEmpty()) 0 else cartItems.size + 1

    /**
     * Positions below the line count are lines (type 0), and the one after them is the footer
     * (type 1). With 3 lines, positions 0 to 2 are lines and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int = if (position < cartItems.size) 0 else 1

    /**
     * A View can have only one parent, and adding one that already has a parent throws. So both
     * shared bindings are first removed from any earlier footer, then added to this one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) LineHolder(LayoutInflater.from(context).inflate(R.layout.shopping_cart_item_36, parent, false))
        else FooterHolder(LayoutInflater.from(context).inflate(R.layout.shopping_cart_footer_36, parent, false)).also {
            (cartTotalsAdapter.root.parent as ViewGroup?)?.removeView(cartTotalsAdapter.root)
            (cartFooterBinding.root.parent as ViewGroup?)?.removeView(cartFooterBinding.root)
            it.formFields.addView(cartTotalsAdapter.root)
            it.cartFooter.addView(cartFooterBinding.root)
        }

    /**
     * Only the footer position gets a FooterHolder, so any other holder is a line.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FooterHolder) bindFooter(holder) else bindLine(holder as LineHolder, position)
    }

    /**
     * The cart form's fields (drawn once by the screen), the coupon row (apply, or the applied code with
     * its remove control) when the cart config has coupons, the store cart's order details and its total.
     */
    private fun bindFooter(holder: FooterHolder) {
        // The form fields are drawn only while the form layout is empty, so binding the footer
        // again does not add them twice.
        if (cartTotalsAdapter.integrationsLayout.childCount == 0) listener.onOptionSelected(cartTotalsAdapter)
        // Throws ClassCastException if the listener is not also a CouponHost.
        val couponHost = listener as CouponHost
        val applied = AppConfig.couponCode
        holder.coupon.visibility = if (discountCouponPresent) View.VISIBLE else View.GONE
        // With no coupon applied, the "enter code" label shows. With one applied, the applied code
        // and its remove control show instead.
        holder.couponLabel.visibility = if (applied.isEmpty()) View.VISIBLE else View.GONE
        holder.appliedCoupon.visibility = if (applied.isEmpty()) View.GONE else View.VISIBLE
        holder.removeCoupon.visibility = holder.appliedCoupon.visibility
        holder.appliedCouponText.text = "$applied ${context.getString(R.string.msg_discount_applied)}"
        // The click checks the coupon code at click time, not at bind time. It opens the dialog
        // only while no code is applied.
        holder.coupon.setOnClickListener { if (AppConfig.couponCode.isEmpty()) couponHost.openCouponDialog() }
        holder.removeCoupon.setOnClickListener { couponHost.showRemoveCouponWarningPopup(context.getString(R.string.msg_are_you_sure_coupon)) }
        // Rows are cleared before the cart is read, so a missing cart leaves no old order details.
        holder.orderDetails.removeAllViews()
        // With no store cart, the footer stops here: no order details, total or gift cards are
        // bound.
        val cart = CartModel.getInstance() ?: return
        // The discount is shown as a negative amount: "5.00" becomes "-5.00".
        val rows = arrayListOf(R.string.sub_total_text to cart.subtotal, R.string.discount to cart.discountAmount?.let { "-$it" },
            R.string.tax_title to cart.totalTaxAmount, R.string.total_price_cart_item to cart.total)
        for ((label, amount) in rows) {
            // Rows with no amount are skipped. Discount and tax rows are also skipped when they
            // are zero: "-0.00" loses its minus and parses to 0. Subtotal and total show even at
            // zero.
            if (amount == null || (label != R.string.sub_total_text && label != R.string.total_price_cart_item && amount.trimStart('-').toFloat() == 0f)) continue
            val row = LayoutInflater.from(context).inflate(R.layout.order_details_item, holder.orderDetails, false)
            row.findViewById<TextView>(R.id.order_details_item_name_textview).text = context.getString(label)
            row.findViewById<TextView>(R.id.order_details_item_value_textview).text = CartUtils.getInstance(context).formatPrice(amount, "cart.total")
            holder.orderDetails.addView(row)
        }
        // A missing total is passed as 0.
        listener.updateTotalWithItem(cart.total?.toFloat() ?: 0f, cartFooterBinding)
        bindGiftCard(cart)
    }

    /**
     * The footer's gift-card input: the store cart takes a code (GiftCardValidator) with those applied
     * before, and the cart shows again with what is left to pay; an empty, repeated or refused code
     * gets its message.
     */
    private fun bindGiftCard(cart: CartModel) {
        val layout = cartFooterBinding.giftCardLayout
        val input = layout.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        val code = layout.findViewById<EditText>(R.id.editTxt_offer)
        // Lists each of the store cart's gift cards on its own line, masked as the gift title
        // followed by "••••" and the card value.
        layout.findViewById<TextView>(R.id.offers_new_title_textView).text =
            cart.giftCards.joinToString("\n") { "${context.getString(R.string.msg_offer_title_gift)} •••• $it" }
        layout.findViewById<View>(R.id.btn_offer).setOnClickListener {
            val text = code.text.toString().trim()
            // A code is refused locally when it is empty after trimming or already in
            // AppConfig.appliedGiftCards. Only a code with no error goes on to the store.
            input.error = when {
                text.isEmpty() -> context.getString(R.string.offer_empty_gift)
                AppConfig.appliedGiftCards.contains(text) -> context.getString(R.string.gift_card_already_applied)
                else -> null
            }
            if (input.error != null) return@setOnClickListener
            // Validation runs on the io scheduler, and the result is handled on the main thread.
            // On success, the returned card is recorded, the input is cleared and the listener
            // refreshes the cart. On failure, the input shows the invalid-card message.
            GiftCardValidator(context).validate(text).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AppConfig.appliedGiftCards.add(it)
                    code.setText("")
                    listener.onCartRefresh()
                }, { input.error = context.getString(R.string.offer_invalid_gift) })
        }
    }

    private fun bindLine(holder: LineHolder, position: Int) {
        val item = cartItems[position]
        val product = item.product
        // The line's variant is the one in the product's variant list whose id matches the line's
        // variant_id. It is null when the product, its list or a match is missing.
        val variant: Variant? = product?.variantList?.firstOrNull { it.variants_Id == item.variant_id }
        holder.name.text = product?.title ?: ""
        holder.option.text = variant?.title ?: ""
        // a line with a selling plan names it, as the product page's confirmation did
        holder.subscription.text = context.getString(R.string.txt_subscription) + " : " + item.selling_plan_name
        // The selling plan text is always set, but it shows only when the line has a selling plan
        // id.
        holder.subscription.visibility = if (TextUtils.isEmpty(item.selling_plan_id)) View.GONE else View.VISIBLE
        holder.quantity.text = item.quantity.toString()
        holder.quantityInput.setText(item.quantity.toString())
        // A line whose variant is not loaded yet shows no price; one the store cart holds costs its price there (a plan's included).
        holder.price.text = if (variant == null) ""
        else CartUtils.getInstance(context).formatPrice(((item.unit_price?.toFloat() ?: variant.price) * item.quantity).toString(), "cart.line_price")
        // A line whose product is not loaded is never marked sold out.
        val soldOut = product != null && !item.isAvailableForSale
        holder.soldOut.visibility = if (soldOut) View.VISIBLE else View.GONE
        holder.quantityControls.visibility = if (isCartEditable && !soldOut) View.VISIBLE else View.GONE
        // The listener gets the new quantity, worked out from the line's quantity when the user
        // clicks.
        holder.plus.setOnClickListener { listener.onItemUpdated(item, item.quantity + 1, "FROM_USER", false) }
        holder.minus.setOnClickListener {
            // At quantity 1, minus removes the line instead of sending quantity 0.
            if (item.quantity > 1) listener.onItemUpdated(item, item.quantity - 1, "FROM_USER", false)
            else listener.onItemRemoved(item)
        }
        holder.remove.setOnClickListener { listener.onItemRemoved(item) }
        holder.favourite.setOnClickListener { listener.addToFavorites(item) }
        // The line's image is the variant's first image, else the product's image.
        val url = variant?.imageInfoArrayList?.firstOrNull()?.src ?: product?.imageInfo?.src
        // The progress dots show until the image loads or fails. An empty url skips loading and
        // shows the no-image drawable at once.
        holder.progress.visibility = View.VISIBLE
        if (TextUtils.isEmpty(url)) {
            holder.progress.visibility = View.GONE
            holder.image.setImageResource(R.drawable.icon_product_no_image)
        } else {
            getPicasso().load(url).into(holder.image, object : Callback {
                override fun onSuccess() {
                    holder.progress.visibility = View.GONE
                }

                override fun onError(e: Exception?) {
                    holder.progress.visibility = View.GONE
                    holder.image.setImageResource(R.drawable.icon_product_no_image)
                }
            })
        }
    }

    /**
     * Looks up the footer's views once per holder, so binding does not search the layout again.
     */
    class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val formFields: ViewGroup = view.findViewById(R.id.shopping_cart_middle_integration_linearlayout)
        val coupon: View = view.findViewById(R.id.layout_coupon_code)
        val couponLabel: TextView = view.findViewById(R.id.txtview_couponcode)
        val appliedCoupon: View = view.findViewById(R.id.shopping_cart_applied_coupon_view)
        val appliedCouponText: TextView = view.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv)
        val removeCoupon: ImageView = view.findViewById(R.id.img_coupon_select)
        val orderDetails: ViewGroup = view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout)
        val cartFooter: ViewGroup = view.findViewById(R.id.shopping_cart_footer_integration_linearlayout)
    }

    /**
     * Looks up a line row's views once per holder; the ids come from shopping_cart_item_36.
     */
    class LineHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgView_product_image)
        val progress: DotProgressBar = view.findViewById(R.id.imgView_product_image_pb)
        val name: TextView = view.findViewById(R.id.txtview_product_name)
        val option: TextView = view.findViewById(R.id.shopping_cart_item_variant_option_1)
        val subscription: TextView = view.findViewById(R.id.tvSubscriptionString)
        val price: TextView = view.findViewById(R.id.txt_price_discounted)
        val quantity: TextView = view.findViewById(R.id.txt_item_qty_value)
        val quantityInput: EditText = view.findViewById(R.id.product_item_addtocart_total_quantity)
        val quantityControls: View = view.findViewById(R.id.product_item_addtocart_RelativeLayout)
        val plus: ImageView = view.findViewById(R.id.product_item_addtocart_plus)
        val minus: ImageView = view.findViewById(R.id.product_item_addtocart_minus)
        val soldOut: View = view.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout)
        val remove: TextView = view.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView)
        val favourite: TextView = view.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView)
    }
}
