package ecommerce.plobalapps.preview.cache

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.app.AlertDialog
import plobalapps.android.baselib.utils.AppConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import androidx.core.content.ContextCompat
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.common.SDKUtility
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.ProductModel
import android.text.TextUtils
import android.widget.ImageView
import android.view.Gravity
import com.clevertap.android.sdk.CleverTapAPI
import org.json.JSONException
import org.json.JSONObject
import com.shopify.buy3.Storefront
import plobalapps.android.baselib.ImageLoaderFactory
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.utils.CartUtils
import plobalapps.android.baselib.utils.Logger

/**
 * Screen-side helpers that many screens share: the notification inbox, the my-orders layout, the
 * login redirect event, icon images, and the saved cart that a login brings back.
 */
object AnalyticsTracker {
    private const val TAG = "AnalyticsTracker"

    /** The my-orders layouts this app has. */
    private val ORDER_LAYOUTS = setOf("1", "2")

    /** Opens CleverTap's app inbox (the store's notifications), titled with the feature's name. */
    @JvmStatic
    fun openNotificationInbox(context: Context, featureName: String?) {
        CartUtils.getInstance(context).trackEvent("notification_inbox_opened", featureName)
        val cleverTap = CleverTapAPI.getDefaultInstance(context)
        if (cleverTap == null) {
            Logger.log(TAG, "no CleverTap account: no inbox")
            return
        }
        cleverTap.initializeInbox()
        cleverTap.showAppInbox()
    }

    /**
     * The my-orders layout to open: layoutId when this app has it, else fallbackLayoutId when it
     * has that one, else "0" (the order tracking page).
     */
    @JvmStatic
    fun getValidLayoutId(layoutId: String?, fallbackLayoutId: String?): String = when {
        layoutId in ORDER_LAYOUTS -> layoutId!!
        fallbackLayoutId in ORDER_LAYOUTS -> fallbackLayoutId!!
        else -> "0"
    }

    /** Whether the logged-in customer's profile holds a phone number (the profile asks for one if not). */
    @JvmStatic
    fun hasPhoneNumber(activity: Activity): Boolean = !SDKUtility.getCustomer()?.phone.isNullOrEmpty()

    /** The event of a screen that sends the user to log in first. */
    @JvmStatic
    fun trackLoginRedirect(activity: Activity) {
        CartUtils.getInstance(activity).trackEvent("login_redirect", activity.javaClass.simpleName)
    }

    /** Shares the product's page on the shop's site through the system's share sheet, with the screen's event. */
    @JvmStatic
    fun shareProduct(activity: Activity, product: ProductModel, sourcePage: String?) {
        val url = product.productURL.takeUnless { it.isNullOrEmpty() }
            ?: "https://${AppConfig.appDetails.myshopify_domain}/products/${product.productHandle}"
        CartUtils.getInstance(activity).trackEvent("product_shared", sourcePage)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${product.title}\n$url")
        activity.startActivity(Intent.createChooser(send, null))
    }

    /** A "please wait" dialog (a spinner and the message) that the screen shows and dismisses itself. */
    @JvmStatic
    fun createLoadingDialog(context: Context, message: String?, inflater: LayoutInflater?): AlertDialog {
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply { setPadding(padding, padding, padding, padding) }
        content.addView(ProgressBar(context))
        content.addView(TextView(context).apply { text = message; setPadding(padding, 0, 0, 0) })
        return AlertDialog.Builder(context).setView(content).setCancelable(false).create()
    }

    /** Opens the product's page, telling it (and the events) which screen it came from. */
    @JvmStatic
    fun openProductWithTracking(activity: Activity, product: ProductModel?, sourcePage: String?) {
        CartUtils.getInstance(activity).trackEvent("product_opened", sourcePage)
        val intent = Intent().setClassName(activity, "ecommerce.plobalapps.preview.activities.ProductDetailsActivity")
        intent.putExtra("TAG", product)
        intent.putExtra("SOURCE PAGE", sourcePage)
        activity.startActivity(intent)
    }

    /** Readies a product image: the light-grey background while its image loads, the progress shown. */
    @JvmStatic
    fun prepareImageView(context: Context, imageView: ImageView?, progress: DotProgressBar?) {
        imageView?.setBackgroundColor(ContextCompat.getColor(context, R.color.image_background_gray))
        progress?.visibility = View.VISIBLE
    }

    /** Loads the image at url into imageView; nothing for an empty url. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String?) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderFactory.getImageLoader(context).load(url).noFade().into(imageView)
        }
    }

    /** Lines up a layout's content by a config's position: "left", "center" or "right" ("top"/"bottom" for a column); other values leave it. */
    @JvmStatic
    fun applyGravity(layout: LinearLayout, position: String?) {
        when (position?.lowercase()) {
            "left", "start" -> layout.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            "center" -> layout.gravity = Gravity.CENTER
            "right", "end" -> layout.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            "top" -> layout.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "bottom" -> layout.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * Puts a sticker's layout at a corner of the product image by a config's position ("top-left",
     * "top-right", "bottom-left", "bottom-right", "center"): the layout takes at least the image's
     * height and lines its content up at that corner; other values leave it.
     */
    @JvmStatic
    fun applyPosition(layout: LinearLayout, position: String?, image: ImageView) {
        var gravity = 0
        for (part in position?.lowercase()?.split("-").orEmpty()) {
            gravity = gravity or when (part) {
                "top" -> Gravity.TOP
                "bottom" -> Gravity.BOTTOM
                "left", "start" -> Gravity.START
                "right", "end" -> Gravity.END
                "center" -> Gravity.CENTER
                else -> 0
            }
        }
        if (gravity == 0) {
            return
        }
        layout.gravity = gravity
        val height = image.layoutParams?.height ?: 0
        if (height > 0) {
            layout.minimumHeight = height
        }
    }

    /** An animated GIF at url into imageView, at width x height; the progress dots go once it shows or fails. */
    fun loadGif(activity: Activity, imageView: ImageView, url: String?, progress: DotProgressBar?, width: Int, height: Int) {
        Glide.with(activity).asGif().load(url).override(width, height).error(R.drawable.icon_product_no_image)
            .listener(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                    progress?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progress?.visibility = View.GONE
                    return false
                }
            }).into(imageView)
    }

    /**
     * The chosen filter values as a search integration's filter query (Algolia's syntax, which
     * InstantSearch+ and SearchTap take too): the values of one filter joined by OR, the filters
     * by AND, as (color:"Red" OR color:"Blue") AND (size:"M").
     */
    fun buildFilterQuery(filters: ArrayList<FilterModel>): String =
        filters.filter { it.selectedValues.isNotEmpty() }.joinToString(" AND ") { filter ->
            val field = filter.name.ifEmpty { filter.id }
            filter.selectedValues.joinToString(" OR ", "(", ")") { "$field:\"${it.value.ifEmpty { it.label }}\"" }
        }

    /**
     * The metafields a screen's configs name ({namespace, keys: [{key}]}, as the reviews and promo
     * configs give them) as identifiers to fetch with the products.
     */
    @JvmStatic
    fun getMetafieldIdentifiers(configs: List<*>): ArrayList<Storefront.HasMetafieldsIdentifier> {
        val identifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
        for (config in configs.filterIsInstance<JSONObject>()) {
            val keys = config.optJSONArray("keys") ?: continue
            for (i in 0 until keys.length()) {
                val key = keys.optJSONObject(i)?.optString("key") ?: keys.optString(i)
                identifiers.add(Storefront.HasMetafieldsIdentifier(config.optString("namespace"), key))
            }
        }
        return identifiers
    }

    /** The identifiers, each namespace and key once, in their first order. */
    fun distinctIdentifiers(identifiers: ArrayList<Storefront.HasMetafieldsIdentifier>): ArrayList<Storefront.HasMetafieldsIdentifier> =
        ArrayList(identifiers.distinctBy { it.namespace + "\u0000" + it.key })

    /**
     * The cart kept for the customer on the backend, as the cart request answered it (JSON with
     * "TYPE" and the saved "cart" items): completes with the reply when the saved cart has items to
     * merge into this device's cart, fails (with the reply) when there is nothing to merge.
     */
    @JvmStatic
    fun handleCartResponse(activity: Activity, responseText: String?, callback: TaskCallback) {
        val reply = try {
            JSONObject(responseText ?: "")
        } catch (e: JSONException) {
            callback.onTaskFailed(responseText)
            return
        }
        val items = reply.optJSONArray("cart") ?: reply.optJSONObject("cart")?.optJSONArray("items")
        if (items != null && items.length() > 0) {
            callback.onTaskCompleted(reply)
        } else {
            callback.onTaskFailed(reply)
        }
    }
}
