package ecommerce.plobalapps.shopify.common

import android.content.Context
import ecommerce.plobalapps.preview.R
import io.reactivex.Observable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ConfigModel

/** The builder's configs that screens read as JSON objects. */
object GetConfigHandlerNew {
    /**
     * The my-orders config: how an order is tracked ("tracking_type", "script") as object1, the
     * order page's settings ("reorder", "fulfillment_actions") as object2 and its buttons (each
     * with its label, type and conditions) as object4. Its order list's layout ("layout_id", and
     * "fallback_layout_id") is kept in the app's preferences as my_orderslayout_id and
     * my_ordersfallback_layout_id, which the profile's My orders row and the store's order links read.
     */
    fun getMyOrderConfig(context: Context): Observable<ConfigModel> =
        GetConfigHandler(context, "my_orders", JSONObject()).sendRequest().map { reply ->
            val config = JSONObject(reply.object1 as String)
            val screen = context.getString(R.string.tag_source_screen_my_orders)
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString(screen + "layout_id", config.optString("layout_id", "0"))
                .putString(screen + "fallback_layout_id", config.optString("fallback_layout_id", "0")).apply()
            ConfigModel().also {
                it.object1 = config
                it.object2 = config.optJSONObject("settings")
                it.object4 = config.optJSONArray("buttons")
            }
        }

    /**
     * The web checkout's config: its integrations (object1, ArrayList of IntegrationsModel, each
     * with the page events it observes) and settings (object2, JSONObject: hide_loader_on_webview,
     * estimated_progress).
     */
    fun getCheckoutConfig(context: Context): Observable<ConfigModel> =
        GetConfigHandler(context, "checkout", JSONObject()).sendRequest().map { reply ->
            val config = JSONObject(reply.object1 as String)
            val integrations: ArrayList<IntegrationsModel> = Gson().fromJson(
                (config.optJSONArray("integrations") ?: JSONArray()).toString(),
                object : TypeToken<ArrayList<IntegrationsModel>>() {}.type)
            ConfigModel().also {
                it.object1 = integrations
                it.object2 = config.optJSONObject("settings") ?: JSONObject()
            }
        }

    /**
     * The register screen's config: whether it shows the app's name (object1) and the native form
     * (object2), and its integrations (object3).
     */
    fun getRegisterConfig(context: Context): Observable<ConfigModel> =
        GetConfigHandler(context, "register", JSONObject()).sendRequest().map { reply ->
            val config = JSONObject(reply.object1 as String)
            val integrations: ArrayList<IntegrationsModel> = Gson().fromJson(
                (config.optJSONArray("integrations") ?: JSONArray()).toString(),
                object : TypeToken<ArrayList<IntegrationsModel>>() {}.type)
            ConfigModel().also {
                it.object1 = config.optBoolean("show_app_name", true)
                it.object2 = config.optBoolean("show_native_form", true)
                it.object3 = integrations
            }
        }

    /**
     * The product list's integrations (its "product" config): the one that filters and sorts
     * (position "filter") as object1 and the one that lists a collection's products without
     * filters (position "fallback") as object2; null where the config has none.
     */
    fun getPLPConfig(context: Context): Observable<ConfigModel> =
        GetConfigHandler(context, "product", JSONObject()).sendRequest().map { reply ->
            val integrations: ArrayList<IntegrationsModel> = Gson().fromJson(
                ((reply.object1 as JSONObject).optJSONArray("integrations") ?: JSONArray()).toString(),
                object : TypeToken<ArrayList<IntegrationsModel>>() {}.type)
            ConfigModel().also { model ->
                model.object1 = integrations.firstOrNull { it.position == "filter" }
                model.object2 = integrations.firstOrNull { it.position == "fallback" }
            }
        }
}
