/*
 * Builds live-stream API URLs under a configurable base and logs each one. BASE_URL is a getter,
 * so the "live_stream_url" setting is re-read on every call. The setting must end with a slash for
 * the appended path to join correctly. Query values are inserted verbatim, not URL-encoded.
 */
package ecommerce.plobalapps.shopify.livestream

import ecommerce.plobalapps.preview.MyApplication
import ecommerce.plobalapps.preview.R
import plobalapps.android.baselib.utils.CurrencyFormatter
import plobalapps.android.baselib.utils.Logger

object LiveStreamUrls {
    private val TAG = LiveStreamUrls::class.java.simpleName

    private val BASE_URL get() = CurrencyFormatter.getInstance(MyApplication.getInstance())
        .getSetting("live_stream_url", R.string.live_stream_url) + "api/previewapp/v2/"

    fun createTokenUrl(shop: String, user: String) : String {
        val url = BASE_URL + "liveStreaming/createToken?shop=$shop&user=$user"
        Logger.log(TAG, "api url >> $url")
        return url
    }

    fun getChatUrl(app_key: String, streamId: String) : String {
        // The stream id is sent under the event_id parameter.
        val url = BASE_URL + "liveStreaming/getChat?app_key=$app_key&event_id=$streamId"
        Logger.log(TAG, "api url >> $url")
        return url
    }

    fun saveChatUrl() : String {
        val url = BASE_URL + "liveStreaming/saveChat"
        Logger.log(TAG, "api url >> $url")
        return url
    }

}
