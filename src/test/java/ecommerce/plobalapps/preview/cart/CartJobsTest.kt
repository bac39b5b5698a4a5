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
}
