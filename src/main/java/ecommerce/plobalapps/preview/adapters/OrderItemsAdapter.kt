/*
 * Shows an order's line items as fixed-width cards in a RecyclerView. RecyclerView calls
 * onCreateViewHolder, which hands off to createItemViewHolder to store the contexts, fetch the
 * CurrencyFormatter and inflate the data-bound card layout. onBindViewHolder then hands off to
 * bindItem, which fills the title, variant and quantity line, properties and formatted price.
 * bindItem then starts a Glide image load whose listener hides the loading spinner. bindItem reads
 * plobalFunctions, which is only set in createItemViewHolder, so a holder must be created before
 * any bind.
 */
package ecommerce.plobalapps.preview.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.OrderConfirmItemBinding
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import plobalapps.android.baselib.utils.CurrencyFormatter
import kotlin.math.roundToInt

class OrderItemsAdapter(
    private val orderItemList: ArrayList<LineItem>,
    private val activity: Context,
    private var currency:String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedPosition: Int = -1
    /**
     * Set in createItemViewHolder, not in the constructor, so these lateinit fields stay
     * unassigned until the first holder is created.
     */
    private lateinit var context: Context
    private lateinit var hostContext: Context
    /**
     * Formats prices and gives the screen width in bindItem; reading it before any holder has been
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var plobalFunctions: CurrencyFormatter

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The adapter has only one view type, so every holder it receives was built by
        // createItemViewHolder and the cast holds.
        holder as OrderItemViewHolder
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * The view type argument is ignored because every row uses the same layout.
     */
    fun  createItemViewHolder(p0: ViewGroup, i: Int): OrderItemViewHolder {
        context = activity
        hostContext = context
        // Fetched again on every holder creation; bindItem relies on this assignment having
        // happened.
        plobalFunctions = CurrencyFormatter.getInstance(context.applicationContext)
        var bindingItem = DataBindingUtil.inflate<OrderConfirmItemBinding>(
            LayoutInflater.from(p0.context),
            R.layout.order_confirm_item, p0, false
        )

        return OrderItemViewHolder(bindingItem)
    }

    fun bindItem(holder: OrderItemViewHolder, position: Int) {
        // Each item takes 70% of the device width
        val itemWidth: Int = (plobalFunctions.getScreenWidth()*(0.7)).roundToInt()
        // Changes the width on the layout params the card got from being inflated against the
        // parent, so the card's own width setting is replaced.
        holder.binding.itemContainer.layoutParams.width = itemWidth

        val orderItem = orderItemList.get(position)
        holder.binding.tvProductTitle.setText(orderItem.title)
        // Builds text such as "Large  |  Qty:2" from the variant title and quantity.
        holder.binding.tvVariantQuantity.setText(orderItem.variantTitle + "  |  " +
                "Qty:" + orderItem.quantity)
        // The properties collection's own toString output is shown as is, and the view is hidden
        // when the collection is empty.
        if (orderItem.properties.size > 0) {
            holder.binding.tvProperties.setVisibility(View.VISIBLE)
            holder.binding.tvProperties.setText(orderItem.properties.toString())
        }else{
            holder.binding.tvProperties.setVisibility(View.GONE)
        }

        // A null price sets empty text, so a recycled holder does not keep the previous item's
        // price.
        if(orderItem.price != null){
            holder.binding.tvPrice.setText(plobalFunctions.getMoneyFormat(
                orderItem.price.toString()))
        }else{
            holder.binding.tvPrice.setText("")
        }

        if(orderItem.quantity>1){
            holder.binding.tvQuantity.setVisibility(View.GONE)
            holder.binding.tvQuantity.setText(orderItem.quantity.toString())
        }else{
            holder.binding.tvQuantity.setVisibility(View.GONE)
        }

        // When a source is present, the listener hides the spinner whether the load succeeds or
        // fails.
        if(orderItem.imageInfo?.src != null) {
            Glide.with(activity)
                .load(orderItem.imageInfo.src)
                .listener(OrderItemImageListener(holder))
                .into(holder.binding.ivProduct)

        }
        else{
            // Cancels any request still running for a recycled holder, so an earlier item's image
            // cannot arrive later and replace the blank view.
            Glide.with(activity).clear(holder.binding.ivProduct)
            holder.binding.ivProduct.setImageDrawable(null)
            holder.binding.pbImageLoading.setVisibility(View.GONE)
        }
    }

    /**
     * Both callbacks return false, so Glide still does its own handling of the result. On success
     * this means putting the drawable into the ImageView.
     */
    class OrderItemImageListener(private val holder: OrderItemViewHolder) :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            p0: GlideException?, model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ):
                Boolean {
            holder.binding.pbImageLoading.setVisibility(View.GONE)
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.pbImageLoading.setVisibility(View.GONE)
            return false
        }


    }

    override fun getItemCount(): Int {
        return orderItemList.size
    }

    /**
     * Holds the generated binding so bindItem can reach the card's views without looking them up.
     */
    class OrderItemViewHolder(val binding: OrderConfirmItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }
}
