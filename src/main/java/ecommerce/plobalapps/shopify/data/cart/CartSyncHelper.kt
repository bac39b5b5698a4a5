package ecommerce.plobalapps.shopify.data.cart

import android.content.Context
import android.os.Handler
import android.os.Looper
import ecommerce.plobalapps.shopify.api.cart.CartFetchRequest
import ecommerce.plobalapps.shopify.api.cart.CartSyncTask
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.TaskCallback

/**
 * Cart sync for a logged-in customer: the cart the customer saved on the shop (CartFetchRequest)
 * joins this device's cart, and the joined cart is saved back (CartSyncTask). The callback hears
 * on the main thread: the saved text, or the error's message (also without a logged-in customer).
 */
object CartSyncHelper {
    @JvmStatic
    fun syncCart(context: Context, callback: TaskCallback?) {
        val main = Handler(Looper.getMainLooper())
        CartFetchRequest(context, "cart_sync").observable.subscribeOn(Schedulers.io()).subscribe(
            { saved -> main.post { CartSyncTask.syncCart(context, if (saved.isEmpty()) null else JSONObject(saved), callback) } },
            { error -> main.post { callback?.onTaskFailed(error.message ?: "") } })
    }
}
