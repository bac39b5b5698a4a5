package ecommerce.plobalapps.shopify.common

import android.content.Context
import io.reactivex.Observable
import org.json.JSONObject
import plobalapps.android.baselib.model.ConfigModel

/** The builder's configs that screens read as JSON objects. */
object GetConfigHandlerNew {
    /** The my-orders config (how an order is tracked: "tracking_type", "script"), as object1. */
    fun getMyOrderConfig(context: Context): Observable<ConfigModel> =
        GetConfigHandler(context, "my_orders", JSONObject()).sendRequest().map { reply ->
            ConfigModel().also { it.object1 = JSONObject(reply.object1 as String) }
        }
}
