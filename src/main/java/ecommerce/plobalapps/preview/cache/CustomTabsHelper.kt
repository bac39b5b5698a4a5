package ecommerce.plobalapps.preview.cache

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a link in the device's browser, outside the app (banners of the "browser" kind). */
object CustomTabsHelper {
    fun openUrl(context: Context?, url: String?) {
        if (context == null || url == null) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no browser on the device
        }
    }
}
