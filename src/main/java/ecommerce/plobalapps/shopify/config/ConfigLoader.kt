package ecommerce.plobalapps.shopify.config

import android.content.Context
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.ConfigModel

/**
 * Fetches again the config of the screen a checkout started from: the product page's ("pdp") after
 * a buy-now, else the cart's ("cart"), which the cart screen then reads from GetConfigHandler
 * without a request.
 */
class ConfigLoader(private val context: Context, private val fromBuyNow: Boolean) {
    fun load(): Observable<ConfigModel> =
        GetConfigHandler(context, if (fromBuyNow) "pdp" else "cart", JSONObject()).sendRequest()
}
