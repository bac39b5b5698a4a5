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
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.shopify.common.SDKUtility
import plobalapps.android.baselib.ImageLoaderFactory
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.CartUtils

/**
 * The cart screen's lines (layout shopping_cart_item_36): the product's image, name, variant, price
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
) : RecyclerView.Adapter<CartItemListAdapter.LineHolder>() {

    fun getContext(): Context = context

    fun getPicasso(): Picasso = ImageLoaderFactory.getImageLoader(context)

    /** False while a required cart form field (note, checkbox ...) has no value. */
    fun isIntegrationInputValid(): Boolean =
        integrations.orEmpty().none { it.isRequired && TextUtils.isEmpty(it.value) }

    override fun getItemCount(): Int = cartItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LineHolder(LayoutInflater.from(context).inflate(R.layout.shopping_cart_item_36, parent, false))

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val item = cartItems[position]
        val product = item.product
        val variant: Variant? = product?.variantList?.firstOrNull { it.variants_Id == item.variant_id }
        holder.name.text = product?.title ?: ""
        holder.option.text = variant?.title ?: ""
        holder.quantity.text = item.quantity.toString()
        holder.quantityInput.setText(item.quantity.toString())
        // A line whose variant is not loaded yet shows no price.
        holder.price.text = if (variant == null) ""
        else CartUtils.getInstance(context).formatPrice((variant.price * item.quantity).toString(), "cart.line_price")
        val soldOut = product != null && !item.isAvailableForSale
        holder.soldOut.visibility = if (soldOut) View.VISIBLE else View.GONE
        holder.quantityControls.visibility = if (isCartEditable && !soldOut) View.VISIBLE else View.GONE
        holder.plus.setOnClickListener { listener.onItemUpdated(item, item.quantity + 1, "FROM_USER", false) }
        holder.minus.setOnClickListener {
            if (item.quantity > 1) listener.onItemUpdated(item, item.quantity - 1, "FROM_USER", false)
            else listener.onItemRemoved(item)
        }
        holder.remove.setOnClickListener { listener.onItemRemoved(item) }
        holder.favourite.setOnClickListener { listener.addToFavorites(item) }
        val url = variant?.imageInfoArrayList?.firstOrNull()?.src ?: product?.imageInfo?.src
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

    class LineHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgView_product_image)
        val progress: DotProgressBar = view.findViewById(R.id.imgView_product_image_pb)
        val name: TextView = view.findViewById(R.id.txtview_product_name)
        val option: TextView = view.findViewById(R.id.shopping_cart_item_variant_option_1)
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
