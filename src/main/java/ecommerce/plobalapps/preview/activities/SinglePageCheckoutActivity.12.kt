package ecommerce.plobalapps.preview.activities

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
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
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.core.ImageHelper
import ecommerce.plobalapps.preview.databinding.CheckoutBinding
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import java.net.URLDecoder
import org.json.JSONObject
import kotlin.math.roundToInt
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CurrencyFormatter
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.callbacks.ActivityCallbacks
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant

class SinglePageCheckoutActivity : BaseActivity(), FragmentCommunication, ActivityCallbacks {

    private var sdkUtility: SDKUtility? = null
    private lateinit var checkoutListener: FragmentCommunication
    private var billingAddress: AddressModel? = null
    private var shippingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var checkoutJson: JSONObject? = null
    private var checkoutTask: AppDetailsProvider? = null
    private var countryMatched: Boolean = false
    override fun onCheckoutEvent(id: String, bundle: Bundle) {
    }

    private var checkoutInProgress: Boolean = false
    private var binding: CheckoutBinding? = null
    private val localCart: LocalCart = LocalCart.getInstance()
    private var billingSameAsShipping: Boolean = true


    /**
     * Any exception from tracking or utility setup is swallowed, so a failed analytics call never
     * reaches the caller.
     */
    fun trackGuestLogin(id: String) {
        try {
            val properties: MutableMap<String, Any> = LinkedHashMap()
            properties["email"] = id
            properties["Source"] = "Addresses"
            analyticsTracker.trackEvent("Guest User Login", properties)
            initUtility(id, "Addresses")
        } catch (e: Exception) {

        }

    }

    private fun initUtility(email: String, source: String) {

        // Failures here are reported through ErrorReportTask and not rethrown.
        try {
            Utility.getInstance(this)
        } catch (e: Exception) {
            ErrorReportTask(this, e, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_LOCATION,
                    javaClass.simpleName).execute()
        }

    }

    fun showProducts(productModels: ArrayList<ProductModel>) {
        // checkoutTask and sdkUtility must both be set before this is called, or the !! operators
        // throw.
        checkoutTask!!.loadProducts(this, productModels, productContainer, false, true, null, CheckoutTaskCallback(sdkUtility!!.checkoutNew.lineItems, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The broadcast goes out every time this activity is destroyed, including configuration
        // changes.
        sendBroadcast(Intent("payment_polling_broadcast"))

    }

    override fun onBackPressed() {
        // Back presses are ignored while the loading overlay is visible, so the screen cannot be
        // left mid-checkout. binding must be set before this runs.
        if (binding!!.loadingOverlay.visibility == View.GONE || binding!!.loadingOverlay.visibility == View.INVISIBLE)
            super.onBackPressed()
    }

    override fun onFeatureAction(app_feature_id: String, message: String, configModel: ConfigModel) {
    }

    override fun onTaskStarted() {
    }

    override fun onTaskFinished() {
    }


    class CartAdapter(mContext: Context, mShoppingCartItems: ArrayList<ShoppingCartItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val context: Context = mContext
        private var halfScreenWidth: Int = 0
        private val cartItems: ArrayList<ShoppingCartItem> = mShoppingCartItems
        private val CART = 1
        private val plobalUtility: CurrencyFormatter = CurrencyFormatter.getInstance(mContext.applicationContext)

        init {
            halfScreenWidth = plobalUtility.getScreenWidth() / 2

        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout
                    .shopping_cart_item_checkout_new, viewGroup, false)
            return CartItemViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // Every position has the CART type, so every holder is a CartItemViewHolder and the
            // cast cannot fail.
            if (getItemViewType(position) == CART) {
                val cartViewHolder = viewHolder as CartItemViewHolder
                val cartItem = cartItems[position]
                cartViewHolder.bindCartItem(cartItem, position, context)
            }
        }

        override fun getItemCount(): Int {
            return cartItems.size
        }

        override fun getItemViewType(position: Int): Int {
            return CART
        }
        /**
         * Builds one line per discount, joined by "\n" with no trailing newline. Two entries give
         * "Title A (-amount)\nTitle B (-amount)".
         */
        private fun buildDiscountText(cartItem: ShoppingCartItem): String {
            var discountTileFinal = ""
            for ((j, item) in cartItem.cartLineDetailsModel.withIndex()) {
                // Titles are URL-decoded before display, so "%20" and "+" both become spaces.
                val discountTile: String = URLDecoder.decode(cartItem.cartLineDetailsModel[j].discountTile)
                discountTileFinal += "$discountTile (-${plobalUtility.formatCurrency(item.discountedAmount.toString(), "product.compare_at_price")})"

                if (j < cartItem.cartLineDetailsModel.size - 1) {
                    discountTileFinal += "\n"
                }
            }
            return discountTileFinal
        }
        inner class CartItemViewHolder// Constructor
        (private val rootView: View) : RecyclerView.ViewHolder(rootView) {

            fun bindCartItem(cartItem: ShoppingCartItem, position: Int, context: Context) {

                val lp = rootView.layoutParams
                // Each cart card is sized to 70% of the screen width. For example, a 1080-pixel
                // screen gives 756.
                lp.width = (plobalUtility.getScreenWidth() * 0.7).roundToInt()

                val variantIdFromCart: String? = cartItem.variant_id

                val product = cartItem.product

                var selectedVariantImage: ImageInfo? = null

                if (product.imageInfoList != null && product.imageInfoList.size > 0) {
                    var variantImageId: String? = ""
                    if (product.variantList != null && product.variantList.size > 0) {
                        // As in the variant lookup further down, the last matching variant decides
                        // which image is used. Only the first image of that variant is taken.
                        for (i in 0 until product.variantList.size) {
                            val variant = product.variantList[i]
                            val variantImagelist = variant.imageInfoArrayList
                            if (!TextUtils.isEmpty(variant.variants_Id) && !TextUtils.isEmpty(variantIdFromCart)) {
                                if (variantIdFromCart.equals(variant.variants_Id, ignoreCase = true)) {
                                    if (variantImagelist != null && variantImagelist.size > 0) {
                                        if (variantImagelist.size > 0 && variantImagelist.size > 0) {
                                            val variantImage = variantImagelist[0].imageId
                                            if (variantImage != null) {
                                                variantImageId = variantImage
                                            }
                                            selectedVariantImage = variantImagelist[0]
                                        }
                                    }
                                }
                            }
                        }
                    }

                    var selectedImage: ImageInfo? = null
                    // With no variant image id, the product's first image is used. With an id that
                    // matches no product image, selectedImage stays null and the file-name
                    // fallback below runs.
                    if (!TextUtils.isEmpty(variantImageId)) {
                        for (i in product.imageInfoList.indices) {
                            val imageIdFromAllImages = product.imageInfoList[i].imageId
                            if (!TextUtils.isEmpty(imageIdFromAllImages)) {
                                if (imageIdFromAllImages.equals(variantImageId, ignoreCase = true)) {
                                    selectedImage = product.imageInfoList[i]
                                    break
                                }
                            }
                        }
                    } else {
                        selectedImage = product.imageInfoList[0]
                    }

                    // Fall back to matching the variant image by its file name
                    if (selectedImage == null && selectedVariantImage != null) {
                        try {
                            val variantImagePath = selectedVariantImage.src
                            val imageModels = product.imageInfoList
                            // Uri keeps the query apart from the path, so a src ending in
                            // /files/shirt.jpg?v=2 yields shirt.jpg. Only product images whose
                            // type is null are compared, and the comparison ignores case.
                            val mImageName = Uri.parse(variantImagePath).lastPathSegment
                            if (!TextUtils.isEmpty(mImageName)) {
                                var i = 0
                                val size = imageModels.size
                                while (i < size) {
                                    if (imageModels[i].type == null) {
                                        val variantImageSRC = imageModels[i].src
                                        val variantImageFileNamePart = Uri.parse(variantImageSRC).lastPathSegment
                                        if (mImageName.equals(variantImageFileNamePart, ignoreCase = true)) {
                                            selectedImage = imageModels[i]
                                            break
                                        }
                                    }
                                    i++
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }

                    // A null or empty src falls through to the grey placeholder below, as does a
                    // product with no images at all.
                    if (selectedImage != null && !TextUtils.isEmpty(selectedImage.src)) {
                        try {
                            // A loading failure is only printed, and the bind continues with the
                            // price and title fields.
                            ImageHelper.loadImage(this@CartAdapter.context, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image), selectedImage.src, itemView.findViewById(ViewIds.CommonViewIds.imgView_product_image_pb))
                        } catch (imageException: Exception) {
                            try {
                                imageException.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                    } else {
                        rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setBackgroundColor(this@CartAdapter.context.resources.getColor(R.color.image_background_gray))
                        rootView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.imgView_product_image_pb).visibility = View.GONE
                        rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)

                    }
                } else {
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setBackgroundColor(this@CartAdapter.context.resources.getColor(R.color.image_background_gray))
                    rootView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.imgView_product_image_pb).visibility = View.GONE
                    rootView.findViewById<ImageView>(ViewIds.CommonViewIds.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)

                }
                // There is no break here, so if several variants match the cart's variant_id
                // (compared case-insensitively), the last match wins. With no match, variant stays
                // null and every price below falls back to 0.
                var variant: Variant? = null
                if (product.variantList != null && product.variantList.size > 0) {
                    for (i in 0 until product.variantList.size) {
                        if (!TextUtils.isEmpty(product.variantList[i].variants_Id) && !TextUtils.isEmpty(variantIdFromCart)) {
                            if (variantIdFromCart.equals(product.variantList[i].variants_Id, ignoreCase = true)) {
                                variant = product.variantList[i]
                            }
                        }
                    }
                }

                // With no matching variant, both prices are 0, so the compare-at price and the
                // percentage badge stay hidden.
                var compare_at_price: Float = if (variant != null) {
                    variant.original_price
                } else {
                    0.0f
                }
                var price: Float = if (variant != null) {
                    variant.price
                } else {
                    0.0f
                }

                // The discount text view is shown only when the item has at least one cart line
                // detail.
                if (cartItem.cartLineDetailsModel != null && cartItem.cartLineDetailsModel.size > 0) {
                    val finalDiscountText = buildDiscountText(cartItem)
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_discount_details).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_discount_details).text = finalDiscountText
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_discount_details).visibility = View.GONE
                }
                if (cartItem.quantity > 1) {
                    // The compare-at price is scaled by quantity to show a line total. For
                    // example, an original_price of 20.0 with quantity 3 shows 60.0 struck
                    // through.
                    compare_at_price *= cartItem.quantity.toFloat()
                }
                var showPercentageDiscountSetting = false
                // The percentage-off badge is shown only when the settings object has a non-null
                // "show" entry. A value that getBoolean cannot read counts as false.
                if (AppConfig.settings != null && AppConfig.settings.percentageConfigJsonObject != null && !AppConfig.settings.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentageDiscountSetting = AppConfig.settings.percentageConfigJsonObject.getBoolean("show")
                    } catch (e: Exception) {
                        showPercentageDiscountSetting = false
                    }

                }
                val productPriceSymbol = plobalUtility.formatPrice(price.toString())
                rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_price).visibility = View.VISIBLE
                rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_price).text = productPriceSymbol
                val percent = if (variant != null) {
                    variant.total_discount
                } else {
                    0.0f
                }

                if (compare_at_price > 0) {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).paintFlags = rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).text = plobalUtility.formatCurrency(compare_at_price.toString(), "product.compare_at_price")
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).visibility = View.GONE
                }
                // When percent is above zero but the setting is off, the badge's visibility is
                // left as it was.
                if (percent > 0) {
                    if (showPercentageDiscountSetting) {
                        val percent_formatted = plobalUtility.formatDiscount(percent.toString())
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_percentage_off).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_percentage_off).text = String.format(context.resources.getString(R.string.msg_percentage_off), percent_formatted)
                    }
                } else {
                    // This must run after the compare-at block above. It hides the struck-through
                    // price again, so that price appears only when both compare_at_price and the
                    // variant's total_discount are above zero.
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_compare_at_price).visibility = View.GONE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_percentage_off).visibility = View.GONE
                }

                // Titles are rendered as HTML, so entities such as &amp; display as their
                // characters.
                if (!TextUtils.isEmpty(product.title))
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_title).text = Html.fromHtml(product.title)
                else
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_product_title).text = ""

                val productVariantName = variant?.title ?: ""
                // A variant title equal to default_title_value is hidden. That comparison is
                // case-sensitive, unlike the id matching above.
                if (productVariantName.length > 0 && !productVariantName.equals(context.resources.getString(R.string.default_title_value), ignoreCase = false)) {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_variant_title).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_variant_title).text = productVariantName
                } else {
                    rootView.findViewById<TextView>(ViewIds.CommonViewIds.txtView_variant_title).visibility = View.GONE
                }

            }

        }//view holder Class ends
    }//Adapter Ends


    companion object {

    }


}
