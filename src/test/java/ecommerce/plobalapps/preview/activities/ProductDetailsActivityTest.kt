package ecommerce.plobalapps.preview.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import plobalapps.android.baselib.model.LocalCart

/** The product page's jobs, each from the start: the main menu, a Home card's tap, then taps on the page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductDetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun emptyCart() {
        LocalCart.getInstance().items.clear()
        LocalCart.getInstance().cartID = ""
        ecommerce.plobalapps.shopify.buy3.model.CartModel.reset()
    }

    /** From the start: the main menu, then a tap on the Home tab's card titled title; the product page it opens, loaded. */
    private fun openProduct(title: String, menu: Activity = StandIn.startMenu(app)): ProductDetailsActivity {
        var card: View? = null
        StandIn.idleUntil {
            card = shown(menu.window.decorView, title)
            // not on the screen yet: the user swipes the Home list up
            if (card == null) scrollable(menu.window.decorView)?.scrollBy(0, 200)
            card != null
        }
        tap(card!!)
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        StandIn.idleUntil { !page.findViewById<View>(R.id.product_details_transparent_view).isShown && shown(page, "reviews") != null }
        return page
    }

    private fun scrollable(view: View): View? = when {
        !view.isShown -> null
        view is androidx.recyclerview.widget.RecyclerView && view.canScrollVertically(1) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { scrollable(view.getChildAt(it)) }
        else -> null
    }

    /** The first shown text view whose text is text (or, for "reviews", ends so). */
    private fun shown(activity: Activity, text: String) = shown(activity.window.decorView, text)

    private fun shown(view: View, text: String): View? = when {
        !view.isShown -> null
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
        view is TextView && (view.text.toString() == text || text == "reviews" && view.text.endsWith(" reviews")) -> view
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Taps the view, or the nearest of its parents that takes taps, as a finger on it does. */
    private fun tap(view: View) {
        var target = view
        while (!target.hasOnClickListeners() && !target.isClickable) target = target.parent as View
        assertTrue(target.isShown && target.width > 0 && target.height > 0)
        // what other screens started before (the queue is the app's) is not this tap's
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        target.performClick()
        StandIn.idleUntil { true }
    }

    /** Taps the shown dialog's button labelled label (the add-to-cart confirmation ...). */
    private fun confirm(label: String) {
        StandIn.idleUntil { true }
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        val button = listOf(-1, -2, -3).map { dialog.getButton(it) }.first { it != null && it.text.toString() == label }
        assertTrue(dialog.isShowing && button.isShown)
        button.performClick()
        StandIn.idleUntil { true }
    }

    private fun tap(activity: Activity, text: String) = tap(shown(activity, text) ?: throw AssertionError("no shown \"$text\""))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }

    /** Saves the screen, and the whole scrolling page, as target/screens/<name>.png and -page.png. */
    private fun save(activity: Activity, name: String) {
        for ((view, file) in listOf(activity.window.decorView to name,
                (activity.findViewById<ViewGroup>(R.id.scrollview_product_details)).getChildAt(0) to "$name-page")) {
            val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screens/$file.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun aHomeCardOpensTheProductPageWithItsProductAndButtons() {
        val page = openProduct("Oxford Shirt")
        save(page, "product-page")

        assertEquals("Oxford Shirt", text(page, R.id.txt_product_title))
        assertEquals("USD 40.00", text(page, R.id.txt_price_discounted))
        assertEquals("USD 50.00", text(page, R.id.txt_price_mrp))
        assertEquals("20% off", text(page, R.id.txt_discount_percent))
        assertEquals("Sold by Demo", text(page, R.id.txt_product_sold_by))
        assertEquals("Select Size", text(page, R.id.action_product_details_option_1_TextView))
        for (label in listOf("S", "M", "L", "Add to cart", "Buy now", "Write a review", "2 reviews")) {
            assertTrue(label, shown(page, label)!!.height > 0)
        }
    }

    /** The page that a tap on the shown text opens from page. */
    private fun openFrom(page: Activity, text: String): ProductDetailsActivity {
        tap(page, text)
        val next = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        StandIn.idleUntil { !next.findViewById<View>(R.id.product_details_transparent_view).isShown }
        return next
    }

    /** The toolbar's cart badge. */
    private fun badge(page: Activity): String {
        val cart = page.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_cart)
        return cart.actionView!!.findViewById<TextView>(R.id.cart_custom_menu_textView).let { if (it.isShown) it.text.toString() else "" }
    }

    @Test
    fun addToCartPutsTwoProductsInTheCartWhichTheBadgeAndTheCartTabShow() {
        val menu = StandIn.startMenu(app)
        val page = openProduct("Oxford Shirt", menu)
        tap(page, "Add to cart")
        confirm("Confirm")
        StandIn.idleUntil { badge(page) == "1" }
        assertEquals("1", badge(page))

        val linen = openFrom(page, "Linen Shirt")
        tap(linen, "Add to cart")
        confirm("Confirm")
        StandIn.idleUntil { badge(linen) == "2" }
        assertEquals("2", badge(linen))
        assertEquals(listOf("Oxford Shirt", "Linen Shirt"), LocalCart.getInstance().items.map { it.product.title })

        // back on the main menu (the pages closed as the back key closes them), its Cart tab
        linen.finish()
        page.finish()
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        tap((0 until strip.childCount).map { strip.getChildAt(it) }.first { shown(it, "Cart") != null })
        StandIn.idleUntil { shown(menu, "Items: 2") != null }
        for (text in listOf("Oxford Shirt", "S", "Linen Shirt", "White", "Items: 2")) assertTrue(text + " in " + texts(menu.window.decorView), shown(menu, text) != null)
    }

    @Test
    fun buyNowGoesOnToTheWebCheckoutOfTheProductAsTheStoresConfigSays() {
        val page = openProduct("Oxford Shirt")
        tap(page, "M")
        tap(page, "Buy now")
        confirm("Confirm")
        var next: android.content.Intent? = null
        StandIn.idleUntil { next = shadowOf(page).nextStartedActivity; next != null }

        assertEquals(MainActivityContainer::class.java.name, next!!.component!!.className)
        assertEquals("1", org.json.JSONObject(next!!.getStringExtra("feature_details")!!).getString("container_id"))
        assertEquals(40f, next!!.getFloatExtra("payment_amount", 0f))
        assertTrue(next!!.getBooleanExtra(app.getString(R.string.tag_is_from_buy_now), false))
    }

    @Test
    fun shareSendsTheProductAndTheHeartAddsItToTheWishlistOnceLoggedIn() {
        val page = openProduct("Oxford Shirt")
        tap(page.findViewById(R.id.pdp_share_like_share_iv))
        val chooser = shadowOf(page).nextStartedActivity
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT) ?: chooser
        assertEquals(android.content.Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!, send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("Oxford Shirt"))

        // logged out, the heart asks for the login first
        val heart = page.findViewById<View>(R.id.imageview_wish_icon)
        tap(heart)
        val loginIntent = shadowOf(page).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        login.findViewById<android.widget.EditText>(R.id.login_activity_email).setText("jane@example.com")
        login.findViewById<android.widget.EditText>(R.id.login_activity_password).setText("secret123")
        tap(login.findViewById(R.id.login_activity_button))
        StandIn.idleUntil { login.isFinishing }

        tap(heart)
        val wishlist = plobalapps.android.baselib.utils.AppConfigManager.getInstance(app)
        val oxford = plobalapps.android.baselib.model.ProductModel().apply { product_id = "gid://shopify/Product/1" }
        StandIn.idleUntil { wishlist.getWishlistPosition(oxford) != -1 }
        assertTrue(wishlist.getWishlistPosition(oxford) != -1)
        assertEquals("like", heart.tag)
    }

    @Test
    fun aSellingPlanPickedOnThePageGoesWithTheProductIntoTheCart() {
        val page = openProduct("Running Shoe")
        assertTrue(shown(page, "One Time purchase: USD 90.00") != null)
        tap(page, "Delivered every month(10% Off): USD 81.00")
        val plans = page.findViewById<android.widget.Spinner>(R.id.spinnerFrequencies)
        assertTrue(plans.isShown)
        plans.setSelection(1)
        StandIn.idleUntil { true }
        tap(page, "Add to cart")
        confirm("Confirm")
        StandIn.idleUntil { LocalCart.getInstance().items.isNotEmpty() }

        val line = LocalCart.getInstance().items.single()
        assertEquals("gid://shopify/ProductVariant/41", line.variant_id)
        assertEquals("2", line.selling_plan_id)
        assertEquals("3 months", line.selling_plan_name)
    }
}
