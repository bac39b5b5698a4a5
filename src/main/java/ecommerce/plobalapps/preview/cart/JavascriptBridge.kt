/*
 * Receives JSON strings from a web page through methods marked @JavascriptInterface, which the
 * WebView calls off the main thread. Each method parses its argument with JSONObject and picks out
 * its fields. Most calls then reach the ShoppingCartListener on the UI thread through
 * activity.runOnUiThread. validationMessages and orderAttributes are maps shared with the caller:
 * the bridge writes into them and the cart reads them. Lines are found in cartItems by
 * line_item_unique_id, or by variant_id when removing. Parse failures are caught and printed, so a
 * malformed call does nothing.
 */
package ecommerce.plobalapps.preview.cart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabsIntent
import ecommerce.plobalapps.preview.cache.BaseListItem
import org.json.JSONObject
import plobalapps.android.baselib.model.ShoppingCartItem

/**
 * The "AndroidBridge" of the cart screen's web-view widgets: a page validates its fields (an
 * invalid one leaves its message in [validationMessages] under its id, which blocks checkout),
 * sets messages on a line or the cart, changes a line's quantity, adds or removes a line or an
 * order attribute, and opens links. What the cart does with each goes through [listener].
 */
class JavascriptBridge(
    context: Context,
    private val validationMessages: HashMap<String, String>,
    private val bottomMessage: String?,
    private val bottomColor: String?,
    private val activity: Activity,
    private val cartItems: ArrayList<ShoppingCartItem>,
    private val listener: ShoppingCartListener,
    private val orderAttributes: HashMap<String, String>,
    private val dialog: Dialog? = null
) : BaseListItem(context) {

    /**
     * A field reports {"id","valid","message"}. With valid true, its id's message is dropped. With
     * valid false and a message, the message is stored under the id. Without "valid", nothing
     * changes. For example, {"id":"note","valid":false,"message":"Required"} stores note →
     * Required, and a later {"id":"note","valid":true} removes it.
     */
    @JavascriptInterface
    fun validateData(jsonData: String) {
        try {
            val json = JSONObject(jsonData)
            if (json.has("valid")) {
                val id = json.getString("id")
                if (json.getBoolean("valid")) {
                    validationMessages.remove(id)
                } else if (json.has("message")) {
                    validationMessages[id] = json.getString("message")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** {"type": "line_item" | "cart", "message", "color", "line_item_id" | "position"} */
    @JavascriptInterface
    fun setMessage(jsonMessageData: String) {
        try {
            val json = JSONObject(jsonMessageData)
            val message = json.optString("message", "")
            // A message that is absent defaults to an empty string, but type is required: a call
            // without it throws here and is dropped in the catch.
            val type = json.getString("type")
            // The whole JSON object is passed on, so the listener reads line_item_id or position
            // from it itself.
            activity.runOnUiThread { listener.sendRequest(type, json, message) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun setQuantity(jsonQuantityData: String) {
        try {
            val json = JSONObject(jsonQuantityData)
            val quantity = json.optString("quantity")
            val lineItemId = json.optString("line_item_id")
            // Quantity arrives as a string. Both it and line_item_id must be non-empty, or the
            // call is ignored. An id that matches no line also ends the call.
            if (TextUtils.isEmpty(quantity) || TextUtils.isEmpty(lineItemId)) return
            val item = findLine(lineItemId) ?: return
            activity.runOnUiThread { listener.onItemUpdated(item, quantity.toInt(), "FROM_CODE", false) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun addOrderAttributeProperty(jsonData: String) {
        try {
            val json = JSONObject(jsonData)
            // The keys are copied and cart_update is sent together on the UI thread. Every key of
            // the object is written before the cart refreshes once.
            activity.runOnUiThread {
                for (key in json.keys()) {
                    orderAttributes[key] = json.getString(key)
                }
                listener.onResponse("cart_update", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun removeOrderAttributeProperty(key: String) {
        activity.runOnUiThread {
            // Only a key that was present triggers cart_update, so removing an unknown key causes
            // no refresh.
            if (orderAttributes.remove(key) != null) listener.onResponse("cart_update", null)
        }
    }

    /** {"type": "browser" | "in_app" | "dialog", "url", "title"} */
    @JavascriptInterface
    fun openURLNew(urlInfo: String) {
        try {
            val json = JSONObject(urlInfo)
            val url = json.optString("url")
            if (TextUtils.isEmpty(url)) return
            // An unknown or missing type does nothing. The browser type opens a Custom Tab
            // directly. The in_app type wraps the url as webview_url, and the title as
            // feature_name, in a feature object for the listener. The dialog type shows the url
            // text through showError.
            when (json.optString("type")) {
                "browser" -> CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(activity, Uri.parse(url))
                "in_app" -> {
                    val feature = JSONObject()
                    feature.put("feature_name", json.optString("title", ""))
                    feature.put("container_id", "4")
                    feature.put("elements_json", JSONObject().put("webview_url", url))
                    activity.runOnUiThread { listener.onJsonResponse(feature) }
                }
                "dialog" -> activity.runOnUiThread { listener.showError(url) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** {"app_feature_id": "previousmenu"} closes the dialog the page is in, or else the screen. */
    @JavascriptInterface
    fun redirectTo(data: String) {
        try {
            if (JSONObject(data).optString("app_feature_id") == "previousmenu") {
                activity.runOnUiThread { if (dialog != null) dialog.dismiss() else activity.finish() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** {"variant_id", "quantity", "product_type", "attributes": {...}} */
    @JavascriptInterface
    fun addToCart(cartInfo: String) {
        try {
            val json = JSONObject(cartInfo)
            // isNull is true both for a missing variant_id and for an explicit null, so either one
            // ends the call.
            if (json.isNull("variant_id")) return
            val attributes = LinkedHashMap<String, String>()
            json.optJSONObject("attributes")?.let { attrs -> for (key in attrs.keys()) attributes[key] = attrs.getString(key) }
            val variantId = json.getString("variant_id")
            // Quantity defaults to 1. The attributes keep the page's key order in the
            // LinkedHashMap.
            val quantity = json.optInt("quantity", 1)
            val productType = json.optString("product_type", "")
            activity.runOnUiThread { listener.onVariantSelected(variantId, attributes, quantity, productType, false) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** {"variant_id"} or {"line_item_id"} */
    @JavascriptInterface
    fun removeFromCart(cartInfo: String) {
        try {
            val json = JSONObject(cartInfo)
            // The line id is tried first. When it is empty or matches nothing, the first line with
            // the given variant_id is taken. When neither matches, the call ends.
            val item = findLine(json.optString("line_item_id"))
                ?: cartItems.firstOrNull { it.variant_id == json.optString("variant_id") } ?: return
            activity.runOnUiThread { listener.onItemRemoved(item) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty id returns null rather than matching a line whose unique id is also empty.
     */
    private fun findLine(lineItemId: String): ShoppingCartItem? =
        if (TextUtils.isEmpty(lineItemId)) null else cartItems.firstOrNull { it.line_item_unique_id == lineItemId }
}
