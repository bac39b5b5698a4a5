package ecommerce.plobalapps.preview.activities

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import plobalapps.android.baselib.model.LocalCart

/** The product page's jobs, each from the start: the main menu, a Home card's tap, then taps on the page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductDetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun cleanUp() {
        LocalCart.getInstance().items.clear()
        LocalCart.getInstance().cartID = ""
        ecommerce.plobalapps.shopify.buy3.model.CartModel.reset()
        // the wishlist and the login kept in the app's singletons, which outlive the test's app
        plobalapps.android.baselib.utils.AppConfigManager.getInstance(app).clearWishList()
        ecommerce.plobalapps.shopify.common.SDKUtility.setCustomer(null)
        ecommerce.plobalapps.shopify.common.Utility.getInstance(app).setKeyValuePair("ACCESS_TOKEN", "")
    }

    /** From the start: the main menu, then a tap on the Home tab's card titled title; the product page it opens, once its reviews came. */
    private fun openProduct(title: String, menu: Activity = StandIn.startMenu(app)): ProductDetailsActivity = StandIn.openProduct(menu, title)
        .also { page -> StandIn.idleUntil { StandIn.texts(page.window.decorView).any { it.endsWith(" reviews") } } }

    /** The first shown text view whose text is text. */
    private fun shown(activity: Activity, text: String) = shown(activity.window.decorView, text)

    private fun shown(view: View, text: String): View? = StandIn.find(view, text).firstOrNull()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }

    /** Saves the screen, and the whole scrolling page, as target/screens/<name>.png and -page.png. */
    private fun save(activity: Activity, name: String) {
        StandIn.screen(activity, name)
        StandIn.screen((activity.findViewById<ViewGroup>(R.id.scrollview_product_details)).getChildAt(0), "$name-page")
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

    @Test
    fun pickingASizeShowsItsPriceAndASoldOutOneCannotBeAdded() {
        val page = openProduct("Oxford Shirt")
        StandIn.tap(page, "L")
        assertEquals("USD 42.00", text(page, R.id.txt_price_discounted))
        assertEquals("", text(page, R.id.txt_price_mrp))
        assertTrue(shown(page, "Out of stock") != null && shown(page, "Add to cart") == null)
        assertTrue(!page.findViewById<View>(R.id.rl_bottom_add_to_cart).isEnabled)

        StandIn.tap(page, "M")
        assertEquals("USD 40.00", text(page, R.id.txt_price_discounted))
        assertEquals("USD 50.00", text(page, R.id.txt_price_mrp))
        assertTrue(shown(page, "Add to cart") != null)
    }

    /** The page that a tap on the shown text opens from page. */
    private fun openFrom(page: Activity, text: String): ProductDetailsActivity {
        StandIn.tap(page, text)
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
        StandIn.tap(page, "Add to cart")
        StandIn.confirm("Confirm")
        StandIn.idleUntil { badge(page) == "1" }
        assertEquals("1", badge(page))

        val linen = openFrom(page, "Linen Shirt")
        StandIn.tap(linen, "Add to cart")
        StandIn.confirm("Confirm")
        StandIn.idleUntil { badge(linen) == "2" }
        assertEquals("2", badge(linen))
        assertEquals(listOf("Oxford Shirt", "Linen Shirt"), LocalCart.getInstance().items.map { it.product.title })

        // back on the main menu (the pages closed as the back key closes them), its Cart tab
        linen.finish()
        page.finish()
        cartTab(menu)
        StandIn.idleUntil { shown(menu, "Items: 2") != null }
        for (text in listOf("Oxford Shirt", "S", "Linen Shirt", "White", "Items: 2")) assertTrue(text + " in " + StandIn.texts(menu.window.decorView), shown(menu, text) != null)
    }

    @Test
    fun buyNowGoesOnToTheWebCheckoutOfTheProductAsTheStoresConfigSays() {
        val page = openProduct("Oxford Shirt")
        StandIn.tap(page, "M")
        StandIn.tap(page, "Buy now")
        StandIn.confirm("Confirm")
        var next: android.content.Intent? = null
        StandIn.idleUntil { next = shadowOf(page).nextStartedActivity; next != null }

        assertEquals(MainActivityContainer::class.java.name, next!!.component!!.className)
        assertEquals("1", org.json.JSONObject(next!!.getStringExtra("feature_details")!!).getString("container_id"))
        assertEquals(40f, next!!.getFloatExtra("payment_amount", 0f))
    }

    /** The store's product page integrations (store.json's pdp config), which a test adds to and takes back from. */
    @Suppress("UNCHECKED_CAST")
    private fun pdpIntegrations(): MutableList<Any> {
        val entry = org.robolectric.util.ReflectionHelpers.callInstanceMethod<Map<String, Any>>(StandIn.server.data, "appByShop",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(String::class.java, StandIn.server.shopDomain()))
        return ((entry["configs"] as Map<String, Any>)["pdp"] as Map<String, Any>)["integrations"] as MutableList<Any>
    }

    /** The page's web view that shows an integration page holding text. */
    private fun webViewShowing(page: Activity, text: String) = StandIn.views(page.window.decorView).filterIsInstance<android.webkit.WebView>()
        .firstOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains(text) == true }

    @Test
    fun aWebViewIntegrationThatPostsShowsThePageOfItsUrl() {
        val widget = mapOf("id" to "widget", "type" to "webview", "position" to "bottom", "value" to StandIn.server.baseUrl() + "integrations/related")
        pdpIntegrations().add(widget)
        try {
            val page = openProduct("Oxford Shirt")
            StandIn.idleUntil { webViewShowing(page, "Complete the look") != null }
            assertEquals(StandIn.server.baseUrl() + "integrations/related", webViewShowing(page, "Complete the look")?.let { shadowOf(it).lastLoadDataWithBaseURL.baseUrl })
        } finally {
            pdpIntegrations().remove(widget)
        }
    }

    @Test
    fun buyNowGoesOnWhenTheIntegrationsCheckAnswersWithoutAProceedKey() {
        val widget = mapOf("id" to "widget", "type" to "webview", "position" to "bottom", "value" to StandIn.server.baseUrl() + "integrations/related",
            "observerModelArrayList" to listOf(mapOf("on" to "cta_click", "action" to "javascript:check(action_type)", "enabled" to true)))
        pdpIntegrations().add(widget)
        try {
            val page = openProduct("Oxford Shirt")
            StandIn.idleUntil { webViewShowing(page, "Complete the look") != null }
            val web = webViewShowing(page, "Complete the look")!!
            StandIn.tap(page, "M")
            StandIn.tap(page, "Buy now")
            StandIn.idleUntil { shadowOf(web).lastEvaluatedJavascript != null }
            // the integration's script checks the click and answers with an empty object
            shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("{}")
            StandIn.confirm("Confirm")
            var next: android.content.Intent? = null
            StandIn.idleUntil { next = shadowOf(page).nextStartedActivity; next != null }
            assertEquals(MainActivityContainer::class.java.name, next!!.component!!.className)
        } finally {
            pdpIntegrations().remove(widget)
        }
    }

    @Test
    fun shareSendsTheProductAndTheHeartAddsItToTheWishlistOnceLoggedIn() {
        val page = openProduct("Oxford Shirt")
        StandIn.tap(page.findViewById(R.id.pdp_share_like_share_iv))
        val chooser = shadowOf(page).nextStartedActivity
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT) ?: chooser
        assertEquals(android.content.Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!, send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("Oxford Shirt"))

        // logged out, the heart asks for the login first
        val heart = page.findViewById<View>(R.id.imageview_wish_icon)
        StandIn.tap(heart)
        val loginIntent = shadowOf(page).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        login.findViewById<android.widget.EditText>(R.id.login_activity_email).setText("jane@example.com")
        login.findViewById<android.widget.EditText>(R.id.login_activity_password).setText("secret123")
        StandIn.tap(login.findViewById(R.id.login_activity_button))
        StandIn.idleUntil { login.isFinishing }

        StandIn.tap(heart)
        val wishlist = plobalapps.android.baselib.utils.AppConfigManager.getInstance(app)
        val oxford = plobalapps.android.baselib.model.ProductModel().apply { product_id = "gid://shopify/Product/1" }
        StandIn.idleUntil { wishlist.getWishlistPosition(oxford) != -1 }
        assertTrue(wishlist.getWishlistPosition(oxford) != -1)
        assertEquals("like", heart.tag)
    }

    /** The main menu's Cart tab, tapped (the pages over it closed as the back key closes them); the cart screen's view. */
    private fun cartTab(menu: Activity): View {
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        StandIn.tap((0 until strip.childCount).map { strip.getChildAt(it) }.first { shown(it, "Cart") != null })
        return (menu as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .first { it is ecommerce.plobalapps.preview.cart.ShoppingCartFragment }.requireView()
    }

    @Test
    fun aSellingPlanPickedOnThePageGoesWithTheProductIntoTheCartAndItsCheckout() {
        val menu = StandIn.startMenu(app)
        val page = openProduct("Running Shoe", menu)
        assertTrue(shown(page, "One Time purchase: USD 90.00") != null)
        StandIn.tap(page, "Delivered every month(10% Off): USD 81.00")
        val plans = page.findViewById<android.widget.Spinner>(R.id.spinnerFrequencies)
        assertTrue(plans.isShown)
        plans.setSelection(1)
        StandIn.idleUntil { page.findViewById<TextView>(R.id.rbSellingPlan).text.startsWith("Delivered every 3 months") }
        StandIn.tap(page, "Add to cart")
        StandIn.confirm("Confirm")
        StandIn.idleUntil { LocalCart.getInstance().items.isNotEmpty() }

        val line = LocalCart.getInstance().items.single()
        assertEquals("gid://shopify/ProductVariant/41", line.variant_id)
        assertEquals("2", line.selling_plan_id)
        assertEquals("3 months", line.selling_plan_name)

        // the Cart tab's line names the plan; the store cart charges the plan's price
        page.finish()
        val cart = cartTab(menu)
        StandIn.idleUntil { shown(cart, "Total: USD 85.00") != null }
        for (text in listOf("Running Shoe", "Subscription : 3 months", "Items: 1", "Total: USD 85.00")) assertTrue(text + " in " + StandIn.texts(cart), shown(cart, text) != null)
        assertEquals("USD 85.00", cart.findViewById<TextView>(R.id.txt_price_discounted).text.toString())

        // its checkout opens the store cart's web checkout, whose cart holds the plan
        StandIn.tap(cart.findViewById(R.id.btn_place_order))
        var opened: android.content.Intent? = null
        StandIn.idleUntil { opened = shadowOf(menu).nextStartedActivity; opened != null }
        val checkout = Robolectric.buildActivity(MainActivityContainer::class.java, opened).setup().get()
        val web = checkout.findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { shadowOf(web).lastLoadedUrl != null }
        // the store cart whose checkout page it loaded (https://<shop>/cart/c/<its token>)
        val loaded = shadowOf(web).lastLoadedUrl
        val store = ecommerce.plobalapps.shopify.common.SDKUtility.graphClient().send("query(\$id: ID!) { cart(id: \$id) { checkoutUrl "
                + "lines(first: 5) { edges { node { merchandise { id } sellingPlanAllocation { sellingPlan { name } } } } } } }",
            org.json.JSONObject().put("id", "gid://shopify/Cart/" + loaded.substringAfterLast("/"))).getJSONObject("cart")
        assertEquals(store.getString("checkoutUrl"), loaded)
        val storeLine = store.getJSONObject("lines").getJSONArray("edges").getJSONObject(0).getJSONObject("node")
        assertEquals("gid://shopify/ProductVariant/41", storeLine.getJSONObject("merchandise").getString("id"))
        assertEquals("Delivered every 3 months", storeLine.getJSONObject("sellingPlanAllocation").getJSONObject("sellingPlan").getString("name"))
    }

    @Test
    fun theReviewsShowAndAWrittenReviewIsAddedOnceItsFieldsAreFilled() {
        val page = openProduct("Oxford Shirt")
        for (text in listOf("2 reviews", "Thin", "A bit thin.", "Good fit", "Fits as expected.")) assertTrue(text, shown(page, text) != null)

        StandIn.tap(page, "Write a review")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val form = dialog.window!!.decorView
        val submit = shown(form, "Submit review")!!
        StandIn.tap(submit)
        assertEquals("Please enter a valid first name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        form.findViewById<android.widget.EditText>(R.id.editText_display_name).setText("Dee")
        form.findViewById<android.widget.EditText>(R.id.product_editText_email).setText("dee@example.com")
        form.findViewById<android.widget.RatingBar>(R.id.dialog_ratingbar).rating = 4f
        StandIn.tap(submit)
        assertEquals("Please enter a title", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        form.findViewById<android.widget.EditText>(R.id.editText_title).setText("Crisp")
        form.findViewById<android.widget.EditText>(R.id.editText_review).setText("Crisp collar.")
        StandIn.tap(submit)

        StandIn.idleUntil { shown(page, "3 reviews") != null }
        assertEquals("Thank you for your review!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)
        for (text in listOf("3 reviews", "Crisp", "Crisp collar.", "Dee")) assertTrue(text, shown(page, text) != null)
    }

    /** The products of the page's related row titled title, as its cards name them. */
    private fun row(page: Activity, title: String): List<String> {
        var header: View = shown(page, title) ?: return emptyList()
        while (header.parent !is LinearLayout || (header.parent as View).id != R.id.activity_product_details_integrations) header = header.parent as View
        val list = header.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.horizontal_scroll_products_recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.related_product_title).text.toString() }
    }

    @Test
    fun theRelatedRowsShowTheirProductsAndTheRecentlyViewedOnes() {
        val page = openProduct("Oxford Shirt")
        val titles = listOf("You may also like", "Related products", "Customers also bought")
        StandIn.idleUntil { titles.all { row(page, it).isNotEmpty() } }
        save(page, "related-rows")
        for (title in titles) assertEquals(title, listOf("Linen Shirt", "Flannel Shirt"), row(page, title))

        // the first product viewed has no recently viewed products: its row goes
        StandIn.idleUntil { shown(page, "Recently viewed") == null }
        assertTrue(shown(page, "Recently viewed") == null)

        // the cross-sell entry's web view loads its page from the store's integration host
        val web = page.findViewById<ViewGroup>(R.id.activity_product_details_integrations).findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.contains("/integrations/related?store="))
        val html = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        assertTrue(html, html.contains("Complete the look"))
        // the web view's engine (the system's part) finishes the page: the row shows it
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertTrue(web.isShown)

        val linen = openFrom(page, "Linen Shirt")
        StandIn.idleUntil { row(linen, "Recently viewed").contains("Oxford Shirt") }
        assertTrue(row(linen, "Recently viewed").toString(), row(linen, "Recently viewed").contains("Oxford Shirt"))
    }
}
