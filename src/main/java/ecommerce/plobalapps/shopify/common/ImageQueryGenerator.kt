package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.net.Uri
import android.text.TextUtils

/** Image addresses of the shop's image service at the size a screen shows them. */
object ImageQueryGenerator {
    /** The image at url, asked for at width pixels (the shop's CDN resizes by its width parameter); url itself without a size. */
    fun getCustomImageURL(context: Context, url: String?, width: Int): String {
        if (TextUtils.isEmpty(url) || width <= 0) {
            return url ?: ""
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("width", width.toString()).build().toString()
    }
}
