package ecommerce.plobalapps.preview.cart

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.CartCounter

/** The cart's jobs from the start: the main menu of demo-store, its Cart tab, taps on the cart's views. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CartJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun emptyCart() {
        LocalCart.getInstance().items.clear()
        LocalCart.getInstance().cartID = ""
        CartModel.reset()
    }

    /** Puts a variant in the device's cart as the product page's Add to cart does (the product as the page loads it). */
    private fun addFromProductPage(productId: String, variantTitle: String) {
        StandIn.useStore(app)
        SDKUtility.getInstance(app)
        var product: ProductModel? = null
        ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), app, "pdp")
            .fetchById(productId, ConfigModel(), -1, object : ShopifyCallbacks.OrderCallback {
                override fun onResponse(response: Any?) { product = response as ProductModel }
                override fun onError(error: Throwable?) {}
            })
        StandIn.idleUntil { product != null }
        val item = ShoppingCartItem().apply {
            this.product = product
            quantity = 1
            variant_id = product!!.variantList.first { it.title == variantTitle }.variants_Id
            selling_plan_id = ""
            setAvailQuantity(-1)
            setAvailableForSale(true)
        }
        CartCounter.updateItem(LocalCart.getInstance(), item, false, null)
    }

    /** The main menu, then a tap on its Cart tab; the cart screen's root view. */
    private fun openCartTab(): View {
        val menu = StandIn.startMenu(app) as FragmentActivity
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        (0 until strip.childCount).map { strip.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.menu_pager_tab_title).text.toString() == "Cart" }.performClick()
        StandIn.idleUntil { menu.supportFragmentManager.fragments.any { it is ShoppingCartFragment && it.view != null } }
        return menu.supportFragmentManager.fragments.first { it is ShoppingCartFragment }.requireView()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(view: View, name: String) {
        val activity = view.context as Activity
        val root = activity.window.decorView
        val bitmap = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        java.io.File("target/screens").mkdirs()
        java.io.FileOutputStream("target/screens/$name.png").use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun productsAddedOnTheirPagesShowAsTheCartTabsLines() {
        addFromProductPage("gid://shopify/Product/1", "S")
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab()
        StandIn.idleUntil { texts(cart).contains("Linen Shirt") }
        save(cart, "cart-lines")
        val shown = texts(cart)
        assertTrue(shown.toString(), shown.containsAll(listOf("Oxford Shirt", "S", "Linen Shirt", "Blue", "Items: 2")))
        assertEquals(2, LocalCart.getInstance().items.size)
    }

    /** The cart line that shows this product's name. */
    private fun line(cart: View, name: String): View {
        val list = cart.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.layout_shopping_cart_items)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtview_product_name)?.text?.toString() == name }
    }

    private fun tap(view: View) {
        assertTrue(view.isShown)
        view.performClick()
    }

    @Test
    fun plusAndMinusChangeALinesQuantityUpToItsStockWithAMessagePastIt() {
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab()
        StandIn.idleUntil { texts(cart).contains("Total: USD 55.00") }
        tap(line(cart, "Linen Shirt").findViewById(R.id.product_item_addtocart_plus))
        StandIn.idleUntil { texts(cart).contains("Total: USD 110.00") }
        assertTrue(texts(cart).toString(), texts(cart).containsAll(listOf("2", "Items: 2", "Total: USD 110.00")))

        tap(line(cart, "Linen Shirt").findViewById(R.id.product_item_addtocart_plus))
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Only 2 left", ShadowToast.getTextOfLatestToast())
        assertEquals(2, LocalCart.getInstance().items.single().quantity)
    }

    @Test
    fun anEmptiedCartShowsItsEmptyStateWithoutTotalsOrCheckout() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val cart = openCartTab()
        StandIn.idleUntil { texts(cart).contains("Checkout") }
        tap(line(cart, "Oxford Shirt").findViewById(R.id.product_item_addtocart_minus))
        StandIn.idleUntil { texts(cart).contains("Your cart is empty") }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        save(cart, "cart-empty")
        val shown = texts(cart)
        assertTrue(shown.toString(), shown.containsAll(listOf("Your cart is empty", "Continue shopping")))
        assertTrue(shown.toString(), shown.none { it.startsWith("Items") || it.startsWith("Total") || it == "Checkout" })
    }
}
