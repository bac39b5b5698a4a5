package ecommerce.plobalapps.preview.cart

import android.view.View
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.shopify.model.ShopifyProduct
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ShoppingCartItem

/**
 * <p>Through this interface you can get any callbacks from UI or Network</p>
 */
interface ShoppingCartListener{

    fun onCartRefresh()

    /**
     * <p>update/refresh the subtotal value in your Application via Cart widget</p>
     *
     * @param subtotal Float variable holds the present subtotal in cart
     */
    fun updateTotal(subtotal: Float)

    /**
     * Receives the subtotal together with a CartFooterBinding, unlike updateTotal, which takes the
     * subtotal alone.
     */
    fun updateTotalWithItem(subtotal: Float,binding: CartFooterBinding)

    /**
     * Callback to perform haptic feedback on a view.
     *
     * @param view The view on which the haptic feedback should be performed.
     * @param isError Whether the feedback is for an error (default is false).
     */
    fun performHapticFeedbackOnView(view: View, isError: Boolean = false)


    fun onOptionSelected(option: CartTotalsAdapter)

    fun onVariantSelected(product: ShopifyProduct, showVariant: Boolean)
    /**
     * <p> To get internet not available message on Cart level from API</p>
     *
     * @param message it is a string variable. basically it needs to show in a toast
     * <p><code>Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();</code></p>
     */
    fun showMessage(message: String)

    /**
     * <p>This method sends error to the other app which is caused when the add, remove or checkout is not success</p>
     *
     * @param message String variable contains the error message for showing to the user
     */
    fun showError(message: String)

    /**
     * <p>Based on error we will get 3 types of no internet cases: when we clicking on add,delete,and  checkout (if variant is outofstock/deleted/not available,
     * we will change to out of stock after calling delete())</p>
     *
     * @param type FROM_CHECKOUT_CLICK, FROM_ADD_CLICK, FROM_DELETE_CLICK
     * @param msg  the toast message for user notification
     * @param needToDeleteLineItem send true if you want to remove/delete the cell in this case.
     */
    fun showNoInternetPopup(
        type: String,
        msg: String,
        item: ShoppingCartItem,
        position: Int = -1,
        source: String = "FROM_USER_ACTION",
        needToDeleteLineItem: Boolean = true
    )

    /**
     * <p> The app sends name of event to other app through this callback</p>
     *
     * @param event : [String] name of the event tracking
     * @param properties : [LinkedHashMap] consists of list of data and each data represents a key and a value.
     * For example in this case the data is the key size and its value is S eg: {"size","S"}
     */
    fun trackEvent(
        event: String,
        properties: LinkedHashMap<String, String>?,
        priority: Int,
        type: String,
        isService: Boolean
    )

    /**
     * Method will be used by the library to make an API call to service side to fetch cart information
     *
     * @param tag [String] It holds TAGs for the API call method to POST and PUT
     * @param displayUrl [String] It holds a specific endpoint of a resource.
     * It consists of the variable base URL and path of the address.
     */
    fun sendRequest(tag: String, jobj: JSONObject?, displayUrl: String?)


    /**
     * It is a call back method for knowing what is happened after the response
     *
     * @param response [String] It holds the response values
     * @param taskCallback [TaskCallback] interface sends a boolean true to confirm that operation is success and vice versa
     */
    fun onResponse(response: String?, taskCallback: TaskCallback)

    /**
     * <p>This method is pass the JSON object from other app</p>
     *
     * @param obj json object. It holds shopping cart/gift card and checkout url
     */
    fun onJsonResponse(obj: JSONObject?)

    /**
     * <p>When there is a addition to the existing item in a cart than the item need to pass to other app </p>
     * <p>It basically send a cart item</p>
     *
     * @param cartItem ShoppingCartItem item. It holds all the data for a particular item.
     * */
    fun onItemAdded(cartItem: ShoppingCartItem?)

    /**
     * <p>When there is a update(add/delete/update quantity) to the existing item in a cart than the item need to pass to other app</p>
     * <p>Basically it will pass the shoppingcartItem item,quantity and source for eg addtocart delete like this</p>
     *
     * @param quantity     int variable noting the actual quantity of a particular item.
     * @param cartItem     ShoppingCartItem item. It holds all the data for a particular item.
     * @param source       source for eg addtocart,delete
     * @param needToDelete where  need to delete from db
     */
    fun onItemUpdated(
        cartItem: ShoppingCartItem,
        quantity: Int,
        source: String,
        needToDelete: Boolean
    )

    /**
     * <p>When the item is removed from the cart notify the item to other apps</p>
     *
     * @param cartItem ShoppingCartItem item. It holds all the data for a particular item.
     */
    fun onItemRemoved(cartItem: ShoppingCartItem?)

    /** A sold-out line moved to the wishlist. */
    fun addToFavorites(cartItem: ShoppingCartItem)

    /**
     * <p>Callback for showing a progress arc pop-up</p>
     *
     * @param notShow true for hiding a progress arc pop-up and vice versa
     */
    fun setLoading(notShow: Boolean)

    /**
     * <p>To notify other app that the cart is not having any items</p>
     */
    fun onCartEmpty()

    /**
     * <p>To pass the coupon code from the library to other apps</p>
     *
     * @param couponCode variable is string and hold the coupon code for pass to API call for verification
     */
    fun applyCoupon(couponCode: String)

    /**
     * <p>To notify other app that the coupon code is removed</p>
     *
     * @param couponCode variable is string and hold the coupon code for which is removed from the Cart
     */
    fun clearCoupon(couponCode: String)
}
