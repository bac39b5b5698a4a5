package ecommerce.plobalapps.preview.cart

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.fragments.WebCheckoutFragment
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        plobalapps.android.baselib.utils.AppConfig.appliedGiftCards.clear()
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

    /** The main menu, then a tap on its Cart tab; the cart screen. */
    private fun openCartTab(): ShoppingCartFragment {
        val menu = StandIn.startMenu(app) as FragmentActivity
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        (0 until strip.childCount).map { strip.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.menu_pager_tab_title).text.toString() == "Cart" }.performClick()
        StandIn.idleUntil { menu.supportFragmentManager.fragments.any { it is ShoppingCartFragment && it.view != null } }
        return menu.supportFragmentManager.fragments.first { it is ShoppingCartFragment } as ShoppingCartFragment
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
        val cart = openCartTab().requireView()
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

    /** The shown view of this id (the list may hold a recycled copy). */
    private fun shown(root: View, id: Int): View = if (root.id == id && root.isShown) root else
        (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { runCatching { shown(group.getChildAt(it), id) }.getOrNull() } }
            ?: throw NoSuchElementException("no shown view " + root.resources.getResourceEntryName(id))

    private fun tap(view: View) {
        assertTrue(view.isShown && view.isEnabled)
        view.performClick()
    }

    @Test
    fun plusAndMinusChangeALinesQuantityUpToItsStockWithAMessagePastIt() {
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab().requireView()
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
        val cart = openCartTab().requireView()
        StandIn.idleUntil { texts(cart).contains("Checkout") }
        tap(line(cart, "Oxford Shirt").findViewById(R.id.product_item_addtocart_minus))
        StandIn.idleUntil { texts(cart).contains("Your cart is empty") }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        save(cart, "cart-empty")
        val shown = texts(cart)
        assertTrue(shown.toString(), shown.containsAll(listOf("Your cart is empty", "Continue shopping")))
        assertTrue(shown.toString(), shown.none { it.startsWith("Items") || it.startsWith("Total") || it == "Checkout" })
    }

    @Test
    fun aCouponFromTheCartsCouponRowLowersTheTotalAndItsRemoveControlTakesItOff() {
        addFromProductPage("gid://shopify/Product/1", "S")
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val fragment = openCartTab()
        val cart = fragment.requireView()
        StandIn.idleUntil { texts(cart).contains("Apply coupon") }
        assertTrue(texts(cart).toString(), texts(cart).containsAll(listOf("Subtotal", "USD 95.00", "Total: USD 95.00")))
        tap(shown(cart, R.id.layout_coupon_code))
        ShadowLooper.idleMainLooper()
        val sheet = (fragment.childFragmentManager.findFragmentByTag("CarPg-") as CouponDialogFragment).requireView()
        sheet.findViewById<android.widget.EditText>(R.id.et_coupon_code).setText("WINTER10")
        tap(sheet.findViewById(R.id.tv_proceed_button))
        StandIn.idleUntil { texts(cart).contains("Total: USD 85.50") }
        save(cart, "cart-coupon")
        assertTrue(texts(cart).toString(), texts(cart).containsAll(listOf("WINTER10 applied", "Discount", "USD -9.50")))

        tap(shown(cart, R.id.img_coupon_select))
        ShadowLooper.idleMainLooper()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil { texts(cart).contains("Total: USD 95.00") }
        assertTrue(texts(cart).toString(), texts(cart).contains("Apply coupon"))
    }

    @Test
    fun checkoutOpensTheStoreCartsWebCheckoutAndBackReturnsToTheCart() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val fragment = openCartTab()
        val cart = fragment.requireView()
        StandIn.idleUntil { texts(cart).contains("Checkout") && CartModel.getInstance()?.checkOutUrl != null }
        tap(shown(cart, R.id.btn_place_order))
        var opened: android.content.Intent? = null
        StandIn.idleUntil { opened = shadowOf(fragment.requireActivity()).nextStartedActivity; opened != null }
        val checkout = Robolectric.buildActivity(MainActivityContainer::class.java, opened).setup().get()
        val web = checkout.supportFragmentManager.fragments.filterIsInstance<WebCheckoutFragment>().single()
        val webView = web.requireView().findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals(CartModel.getInstance().checkOutUrl, shadowOf(webView).lastLoadedUrl)

        checkout.onBackPressedDispatcher.onBackPressed()
        StandIn.idleUntil { checkout.isFinishing }
        assertTrue(checkout.isFinishing)
        assertTrue(texts(cart).toString(), texts(cart).containsAll(listOf("Oxford Shirt", "Items: 1")))
    }

    @Test
    fun theCartFormTakesANoteGiftWrapAndADeliveryDateWithItsTimeSlot() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val cart = openCartTab().requireView()
        StandIn.idleUntil { texts(cart).contains("Gift wrap") }
        (shown(cart, R.id.ui_Material_midText_EditText) as android.widget.EditText).setText("Leave at the door")
        tap(shown(cart, R.id.ui_checkbox_textView))
        assertTrue((shown(cart, R.id.ui_checkbox) as android.widget.CheckBox).isChecked)

        tap(shown(cart, R.id.ui_datepicker_btn))
        val monday = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_MONTH, 7)
            set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY)
        }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply {
            updateDate(monday[java.util.Calendar.YEAR], monday[java.util.Calendar.MONTH], monday[java.util.Calendar.DAY_OF_MONTH])
            getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val date = "${monday[java.util.Calendar.YEAR]}/${monday[java.util.Calendar.MONTH] + 1}/${monday[java.util.Calendar.DAY_OF_MONTH]}"
        StandIn.idleUntil { shown(cart, R.id.ui_timepicker_btn).isEnabled }
        assertEquals(date, (shown(cart, R.id.ui_datepicker_btn) as TextView).text.toString())
        tap(shown(cart, R.id.ui_timepicker_btn))
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        ShadowLooper.idleMainLooper()
        cart.findViewById<View>(R.id.cart_nested_scroll_view).scrollBy(0, 2000)
        save(cart, "cart-form")
        assertEquals("09:00 - 12:00", (shown(cart, R.id.ui_timepicker_btn) as TextView).text.toString())
        assertEquals("Leave at the door", (shown(cart, R.id.ui_Material_midText_EditText) as TextView).text.toString())
    }

    @Test
    fun aGiftCardFromTheCartsInputPaysPartOfTheTotalAndAnUnknownCodeGetsItsMessage() {
        addFromProductPage("gid://shopify/Product/1", "S")
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab().requireView()
        StandIn.idleUntil { runCatching { shown(cart, R.id.btn_offer) }.isSuccess && texts(cart).contains("Total: USD 95.00") }
        val error = { (shown(cart, R.id.offer_TextInputLayout) as com.google.android.material.textfield.TextInputLayout).error?.toString() }
        (shown(cart, R.id.editTxt_offer) as android.widget.EditText).setText("NOSUCHCARD")
        tap(shown(cart, R.id.btn_offer))
        StandIn.idleUntil { error() != null }
        assertEquals("This gift card code is not valid.", error())

        (shown(cart, R.id.editTxt_offer) as android.widget.EditText).setText("GIFT25ABCD")
        tap(shown(cart, R.id.btn_offer))
        StandIn.idleUntil { texts(cart).contains("Total: USD 70.00") }
        assertTrue(texts(cart).toString(), texts(cart).containsAll(listOf("Total: USD 70.00", "Gift card •••• ABCD")))
    }
}
