/*
 * Exercises the list screens' quick add with a product parsed from JSON that has two variants: v1
 * with 3 in stock, and v2 whose quantityAvailable is null. quickAdd first updates the shared
 * LocalCart through CartCounter, then asks CartService about the line. Any message other than the
 * localized added text is treated as a refusal and undone with revertItem. LocalCart is a
 * singleton that outlives a test, so its items are cleared after each one.
 */
package ecommerce.plobalapps.shopify.common

import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.parser.ProductListParser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartCounter

/** The quick add of the list screens: the line goes into the cart, CartService checks it, a refusal is taken back. */
@RunWith(RobolectricTestRunner::class)
class CartServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cart = LocalCart.getInstance()
    /**
     * The last two parseProduct arguments are passed as an empty string and false.
     */
    private val product = ProductListParser(context).parseProduct(JSONObject("""{"id":"p1","title":"Oxford Shirt",
        "variants":{"edges":[{"node":{"id":"v1","title":"S","price":{"amount":"40.00"},"availableForSale":true,"quantityAvailable":3}},
        {"node":{"id":"v2","title":"M","price":{"amount":"40.00"},"availableForSale":true,"quantityAvailable":null}}]}}"""), "", false)

    @After
    fun emptyCart() = cart.items.clear()

    private fun quickAdd(variantId: String, quantity: Int, attributes: Map<String, String> = emptyMap()): String {
        val item = ShoppingCartItem().apply {
            this.product = this@CartServiceTest.product
            variant_id = variantId
            this.quantity = quantity
            isAvailableForSale = true
            customAttributes = LinkedHashMap(attributes)
        }
        // The line enters the cart before CartService is asked. A refusal therefore has to be
        // reverted, or the cart keeps a quantity the stock does not allow.
        CartCounter.updateItem(cart, item, false, "[\"_source\"]")
        val message = CartService(context).performDBOperation(item, R.string.add, quantity)
        // The message is compared with the localized string, so any other text, such as a stock
        // message, counts as a refusal.
        if (message != context.getString(R.string.added_to_your_bag)) {
            CartCounter.revertItem(cart, item, "")
        }
        return message
    }

    @Test
    fun addsWithinStockOntoOneLineAndTakesBackWhatTheStockRefuses() {
        assertEquals(context.getString(R.string.added_to_your_bag), quickAdd("v1", 1, mapOf("_source" to "plp")))
        // A second add of v1 that differs only in _source still lands on the same line: one item
        // with quantity 2, and a cart count of 2.
        assertEquals(context.getString(R.string.added_to_your_bag), quickAdd("v1", 1, mapOf("_source" to "home")))
        assertEquals(1, cart.items.size)
        assertEquals(2, AppConfig.cartCount)

        // Adding 5 to the 2 already held exceeds the 3 in stock. The stock message is returned and
        // revertItem puts the line back to 2.
        assertEquals("Only 3 left", quickAdd("v1", 5))
        assertEquals(listOf(2), cart.items.map { it.quantity })

        // v2's null quantityAvailable does not cap the add, so all 9 go in.
        assertEquals(context.getString(R.string.added_to_your_bag), quickAdd("v2", 9))
        // 2 of v1 plus 9 of v2 give 11 for the product.
        assertEquals(11, CartCounter.getProductQuantity(cart, product, 0))
        // The cart's summary: 2 x 40.00 + 9 x 40.00.
        assertEquals(440f, CartService(context).handleOrderDetailRequest(cart.items).single().amount)
    }
}
