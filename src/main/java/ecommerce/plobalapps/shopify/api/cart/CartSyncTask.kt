/*
 * Merges the items of a saved cart into the shared device cart, then writes the merged list back
 * to the shop as a JSON metafield through a GraphQL mutation. syncCart does the work on a new
 * thread and posts the outcome to the main looper. save merges under the cart list's lock, builds
 * the stored text, sends it, and throws on a user error. The two-argument form runs without a
 * callback.
 */
package ecommerce.plobalapps.shopify.api.cart

import android.content.Context
import android.os.Handler
import android.os.Looper
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem

/**
 * Keeps the logged-in customer's cart on the shop: the items of a saved cart join this device's
 * cart, then the device's cart is saved as the customer's metafield plobal_app.cart (the text
 * CartFetchRequest reads back).
 */
object CartSyncTask {
    private const val MUTATION = "mutation SaveCart(\$metafields: [MetafieldsSetInput!]!) { " +
        "metafieldsSet(metafields: \$metafields) { metafields { value } userErrors { field message } } }"

    fun syncCart(context: Context, savedCart: JSONObject?) = syncCart(context, savedCart, null)

    /** Runs off the main thread; callback hears on the main thread (the saved text, or the error). */
    fun syncCart(context: Context, savedCart: JSONObject?, callback: TaskCallback?) {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread calls syncCart.
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val saved = save(savedCart)
                main.post { callback?.onTaskCompleted(saved) }
            } catch (e: Exception) {
                // Every failure, including having no customer or a shop user error, reaches
                // onTaskFailed as its message.
                main.post { callback?.onTaskFailed(e.message) }
            }
        }.start()
    }

    private fun save(savedCart: JSONObject?): String {
        val customer = SDKUtility.getCustomer() ?: throw IllegalStateException("No customer is logged in")
        val cart = LocalCart.getInstance().items
        val savedItems = savedCart?.optJSONArray("items") ?: JSONArray()
        // The merge and the copy each hold the list's monitor, so code that locks the same list
        // never sees a half-merged cart.
        synchronized(cart) {
            for (i in 0 until savedItems.length()) {
                val item = savedItems.getJSONObject(i)
                val variantId = item.getString("variant_id")
                val line = cart.firstOrNull { it.variant_id == variantId }
                    ?: ShoppingCartItem().also { it.setVariant_id(variantId); cart.add(it) }
                // An existing line keeps the larger quantity rather than the sum, and a missing
                // quantity counts as 1. For example, 2 on the device and 3 saved give 3.
                line.setQuantity(maxOf(line.quantity, item.optInt("quantity", 1)))
            }
        }
        val items = JSONArray()
        synchronized(cart) {
            cart.forEach { items.put(JSONObject().put("variant_id", it.variant_id).put("quantity", it.quantity)) }
        }
        // The version comes from the saved cart, and is 0 when there is none.
        val text = JSONObject().put("TYPE", "remote").put("version", savedCart?.optInt("version", 0) ?: 0)
            .put("items", items).toString()
        val field = JSONObject().put("ownerId", customer.id).put("namespace", CartFetchRequest.NAMESPACE)
            .put("key", CartFetchRequest.KEY).put("type", "json").put("value", text)
        val payload = SDKUtility.graphClient().send(MUTATION, JSONObject().put("metafields", JSONArray().put(field)))
            .getJSONObject("metafieldsSet")
        // Only the first user error's message is thrown; on success the text that was sent is
        // returned.
        val errors = payload.getJSONArray("userErrors")
        if (errors.length() > 0) {
            throw IllegalStateException(errors.getJSONObject(0).getString("message"))
        }
        return text
    }
}
