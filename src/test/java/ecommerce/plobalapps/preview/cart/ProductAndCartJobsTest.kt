/*
 * Walks the shopper's product and cart jobs on real screens under Robolectric. Each test starts
 * the main menu with StandIn.startMenu, taps views by their shown text, waits for asynchronous
 * loads with StandIn.idleUntil and saves screenshots with StandIn.screen. Where a screen only
 * hands data on, the test then asks the shop itself, through storeCart and
 * SDKUtility.graphClient(), what the cart the app built holds, so both the view and the stored
 * result are checked. Cart and login state lives in singletons and shared preferences that outlive
 * a test, which is why leave() clears them after every test.
 */
package ecommerce.plobalapps.preview.cart

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import plobalapps.android.baselib.model.LocalCart

/** The product page's buy now, size chart and videos, the quick-add sheet and the cart's tax and form values, from the main menu by taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProductAndCartJobsTest {
    /**
     * The Robolectric application: its package name names the shared preferences file that leave()
     * edits, and it resolves the string resources used as keys.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Leaves the app as a new device finds it: no screens, no cart, no login. */
    @After
    fun leave() {
        // Each step clears a different holder of screen, cart or login state: the screens, the
        // saved cart id, the LocalCart items and id, the CartModel singleton and the logged-in
        // customer.
        StandIn.stopScreens()
        // commit() writes before returning, unlike apply(), so the cart id is already gone when
        // the next test reads the preferences.
        app.getSharedPreferences(app.packageName, android.content.Context.MODE_PRIVATE).edit().remove(app.getString(R.string.cart_id)).commit()
        LocalCart.getInstance().items.clear()
        LocalCart.getInstance().cartID = ""
        CartModel.reset()
        SDKUtility.setCustomer(null)
    }

    /** The store cart of this id, its fields, as the shop holds it. */
    private fun storeCart(id: String, fields: String): JSONObject =
        SDKUtility.graphClient().send("query(\$id: ID!) { cart(id: \$id) { $fields } }", JSONObject().put("id", id)).getJSONObject("cart")

    /**
     * The tapped label picks the monthly plan. Its USD 81.00 is the one-time USD 90.00 that the
     * quick-add test shows for the same shoe, less the 10% the label names (90.00 × 0.9 = 81.00),
     * and the assertions check that both the payment amount and the store cart carry that plan.
     */
    @Test
    fun buyNowChecksOutTheChosenVariantWithItsPlanAtThePlansPrice() {
        val page = StandIn.openProduct(StandIn.startMenu(app), "Running Shoe")
        StandIn.tap(page, "Delivered every month(10% Off): USD 81.00")
        StandIn.tap(page, "Buy now")
        StandIn.confirm()
        val checkout = (StandIn.opened(page) as MainActivityContainer)
        val web = checkout.findViewById<WebView>(R.id.webview_1_webview)
        // The checkout URL can only be read once the shadow WebView has recorded a load, so the
        // test waits for that first.
        StandIn.idleUntil { shadowOf(web).lastLoadedUrl != null }
        StandIn.screen(checkout, "buy-now-checkout")

        // 0f is only the fallback for a missing extra, which would then fail against 81.
        assertEquals(81f, checkout.intent.getFloatExtra("payment_amount", 0f))
        val url = shadowOf(web).lastLoadedUrl
        val cart = storeCart("gid://shopify/Cart/" + url.substringAfterLast("/"),
            "checkoutUrl lines(first: 5) { edges { node { quantity merchandise { id } sellingPlanAllocation { sellingPlan { name } } } } }")
        // Equal URLs show that the WebView opened this very cart's checkout.
        assertEquals(url, cart.getString("checkoutUrl"))
        val lines = cart.getJSONObject("lines").getJSONArray("edges")
        // Exactly one line, variant 41, whose plan name is the label's text before "(10% Off)".
        assertEquals(1, lines.length())
        val line = lines.getJSONObject(0).getJSONObject("node")
        assertEquals("gid://shopify/ProductVariant/41", line.getJSONObject("merchandise").getString("id"))
        assertEquals("Delivered every month", line.getJSONObject("sellingPlanAllocation").getJSONObject("sellingPlan").getString("name"))
    }

    /**
     * The Size chart row is awaited before anything is read. The screenshot takes the scroll
     * view's first child, so the whole page is captured rather than only its visible part. Tapping
     * the row opens WebViewTitleActivity, and single() fails unless that screen holds exactly one
     * WebView.
     */
    @Test
    fun theSizeChartRowOpensTheProductsSizeChart() {
        val page = StandIn.openProduct(StandIn.startMenu(app), "Oxford Shirt")
        StandIn.idleUntil { StandIn.find(page.window.decorView, "Size chart").isNotEmpty() }
        val whole = page.findViewById<ViewGroup>(R.id.scrollview_product_details).getChildAt(0)
        StandIn.screen(whole, "size-chart-row")
        StandIn.tap(page, "Size chart")
        val chart = (StandIn.opened(page) as ecommerce.plobalapps.preview.activities.WebViewTitleActivity)
        val web = StandIn.views(chart.window.decorView).filterIsInstance<WebView>().single()
        StandIn.screen(chart, "size-chart")
        assertTrue(StandIn.find(chart.window.decorView, "Oxford Shirt").isNotEmpty())
        val url = shadowOf(web).lastLoadedUrl
        assertEquals(StandIn.server.baseUrl() + "integrations/size_chart?store=" + StandIn.server.shopDomain(), url)
        // The shadow WebView records the URL without fetching it, so the chart's HTML is fetched
        // here with OkHttp and checked for the M size's line; the HTML doubles as the failure
        // message.
        val html = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().body!!.string()
        assertTrue(html, html.contains("M: chest 100 cm"))
    }

    @Test
    fun aProductsVideoYouTubeAndVimeoMediaPlayInItsGallery() {
        // Set before the menu starts, to the server's base URL.
        System.setProperty("vimeo_player_url", StandIn.server.baseUrl())
        val menu = StandIn.startMenu(app)
        StandIn.tap(menu, "Shop")
        StandIn.tap(menu, "Shirts")
        val shirts = (StandIn.opened(menu) as Activity)
        StandIn.tap(shirts, "Flannel Shirt")
        val page = (StandIn.opened(shirts) as ProductDetailsActivity)
        // The page is read only once its transparent overlay view is no longer shown.
        StandIn.idleUntil { !page.findViewById<View>(R.id.product_details_transparent_view).isShown }
        val pager = page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager_product_images)
        // Four gallery pages; the loop visits positions 1 to 3 and leaves position 0 aside.
        assertEquals(4, pager.adapter!!.count)
        val sources = mutableSetOf<String>()
        var youTube = false
        // At each position the whole tree under the pager is walked, including the neighbouring
        // pages the pager keeps. VideoView URIs go into a set, and any YouTubePlayerView sets
        // youTube. The wait ends at once for positions 1 and 2, since position < 3 is true there,
        // and only at 3 holds until the set has two URIs. Because it is a set, a video seen twice
        // counts once.
        for (position in 1..3) {
            pager.currentItem = position
            StandIn.idleUntil {
                fun walk(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { walk(view.getChildAt(it)) } else emptyList()
                walk(pager).forEach { view ->
                    if (view is android.widget.VideoView) shadowOf(view).videoURIString?.let { sources.add(it) }
                    if (view is com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView) youTube = true
                }
                position < 3 || sources.size == 2
            }
            StandIn.screen(page, "product-gallery-$position")
        }

        assertTrue(youTube)
        // The two videos are the shop domain's flannel.mp4 and flannel-540.mp4; which positions
        // showed them is not checked.
        assertEquals(setOf("https://${StandIn.server.shopDomain()}/videos/flannel.mp4", "https://${StandIn.server.shopDomain()}/videos/flannel-540.mp4"), sources)
    }

    /** The quick-add sheet of the home card titled title, opened by its Add to cart, saved as target/screens/<name>.png. */
    private fun quickAdd(title: String, name: String): View {
        val menu = StandIn.startMenu(app)
        // The fixed 4-second settle gives the home page's cards time to appear before the title is
        // looked up.
        StandIn.settle(4_000)
        var card: View = StandIn.find(menu.window.decorView, title).first()
        // Climbs from the title's text view to its enclosing card, so the Add to cart tap hits
        // that card's button and not another card's.
        while (card.id != R.id.product_grid_item_cardview) card = card.parent as View
        StandIn.tap(card, "Add to cart")
        // The newest dialog is the sheet; it counts as ready once a price text starting with USD
        // shows.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        StandIn.idleUntil { StandIn.texts(sheet).any { it.startsWith("USD") } }
        // a dialog's window takes no size here: its content is drawn at the screen's width
        val content = sheet.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The width is exactly the menu window's and the height at most 2000 px, so the sheet
        // takes its own height; the layout that follows gives it those bounds for the screenshot.
        content.measure(View.MeasureSpec.makeMeasureSpec(menu.window.decorView.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        StandIn.screen(content, name)
        // The dialog window's decor view is returned, not the measured content, so callers search
        // everything in the dialog.
        return sheet
    }

    @Test
    fun theQuickAddSheetOfAProductWithoutAPlanShowsNoPurchaseOptions() {
        val sheet = quickAdd("Oxford Shirt", "quick-add-sheet")
        assertTrue(StandIn.texts(sheet).toString(), StandIn.texts(sheet).containsAll(listOf("S", "M", "L", "Add to cart")))
        // For a product without a plan, neither the one-time radio button nor the frequency
        // spinner may be shown; isShown is false when the view or any ancestor is not visible.
        assertTrue(!sheet.findViewById<View>(R.id.rbOneTime).isShown && !sheet.findViewById<View>(R.id.spinnerFrequencies).isShown)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h1600dp")
    fun theQuickAddSheetOfAProductWithPlansLabelsItsOneTimePurchase() {
        val sheet = quickAdd("Running Shoe", "quick-add-plans")
        // Comparing the filtered list checks the order of the two texts too, and that no other
        // such text shows.
        assertEquals(listOf("One Time purchase: USD 90.00", "Subscribe"), StandIn.texts(sheet).filter { it.startsWith("One Time") || it == "Subscribe" })
    }

    @Test
    fun aTaxableProductsCartShowsItsTaxRowInTheTotal() {
        // Sock 01 is added from its card in the Socks list; then that list is finished and the
        // menu's Cart tab is opened.
        val menu = StandIn.startMenu(app)
        StandIn.tap(menu, "Shop")
        StandIn.tap(menu, "Socks")
        val socks = (StandIn.opened(menu) as Activity)
        var card: View = StandIn.find(socks.window.decorView, "Sock 01").first()
        while (card.id != R.id.product_grid_item_cardview) card = card.parent as View
        StandIn.tap(card, "Add to cart")
        // a product of one variant goes straight into the cart; a sheet asks for the others' options
        val sheet = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.takeIf { StandIn.find(it, "Add to cart").isNotEmpty() } }
        StandIn.idleUntil { LocalCart.getInstance().items.isNotEmpty() || sheet() != null }
        sheet()?.let { StandIn.tap(it, "Add to cart") }
        socks.finish()
        StandIn.tap(menu, "Cart")
        val cart = menu.window.decorView
        // Subtotal 12.00 plus tax 1.20 gives the total of 13.20.
        StandIn.idleUntil { StandIn.texts(cart).contains("Total: USD 13.20") && StandIn.find(cart, "Tax").isNotEmpty() }
        // the list swiped up to its order details
        val scroll = menu.findViewById<View>(R.id.cart_nested_scroll_view)
        // row is the Tax row's y in the window. Scrolling by row minus the scroll view's own y
        // minus 150 leaves the row 150 px below the view's top: a row at 1800 with the view at 200
        // scrolls by 1450, which puts the row at 350.
        val row = IntArray(2).also { StandIn.find(cart, "Tax").first().getLocationInWindow(it) }[1]
        scroll.scrollBy(0, row - IntArray(2).also { scroll.getLocationInWindow(it) }[1] - 150)
        StandIn.settle()
        StandIn.screen(menu, "cart-tax")

        val shown = StandIn.texts(cart)
        // No Discount row may show, since no code is applied.
        assertTrue(shown.toString(), shown.containsAll(listOf("Subtotal", "USD 12.00", "Tax", "USD 1.20", "Total", "USD 13.20", "Total: USD 13.20"))
            && "Discount" !in shown)
    }

    @Test
    fun theCartFormsNoteGiftWrapAndDeliverySlotReachTheStoreCartAtCheckout() {
        val menu = StandIn.startMenu(app)
        StandIn.settle(4_000)
        StandIn.addFromCard(menu, "Oxford Shirt", "S")
        StandIn.tap(menu, "Cart")
        val cart = menu.window.decorView
        // The form is filled only once the Gift wrap row shows and CartModel holds a checkout URL.
        StandIn.idleUntil { StandIn.texts(cart).contains("Gift wrap") && CartModel.getInstance()?.checkOutUrl != null }
        val note = cart.findViewById<EditText>(R.id.ui_Material_midText_EditText)
        note.setText("Leave at the door")
        StandIn.tap(cart, "Gift wrap")
        StandIn.tap(cart.findViewById<View>(R.id.ui_datepicker_btn))
        // Today plus seven days, moved to the Monday of that week, lies one to eight days ahead
        // and is never today: from a Wednesday it lands five days on.
        val monday = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_MONTH, 7)
            set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY)
        }
        (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply {
            updateDate(monday[java.util.Calendar.YEAR], monday[java.util.Calendar.MONTH], monday[java.util.Calendar.DAY_OF_MONTH])
            getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The time picker's button is used only once it is enabled after the date is confirmed;
        // its first slot is then chosen, the one the Delivery attribute expects, 09:00 - 12:00.
        StandIn.idleUntil { cart.findViewById<View>(R.id.ui_timepicker_btn).isEnabled }
        StandIn.tap(cart.findViewById<View>(R.id.ui_timepicker_btn))
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        StandIn.settle()
        StandIn.tap(cart, "Checkout")
        val checkout = (StandIn.opened(menu) as MainActivityContainer)
        StandIn.idleUntil { shadowOf(checkout.findViewById<WebView>(R.id.webview_1_webview)).lastLoadedUrl != null }

        // The cart is read at the shop by the id LocalCart holds, and its checkout URL must be the
        // one the WebView loaded.
        val store = storeCart(LocalCart.getInstance().cartID, "checkoutUrl note attributes { key value }")
        assertEquals(store.getString("checkoutUrl"), shadowOf(checkout.findViewById<WebView>(R.id.webview_1_webview)).lastLoadedUrl)
        assertEquals("Leave at the door", store.getString("note"))
        // Turns the attribute list into a key-to-value map; if a key repeats, the later value
        // wins.
        val attributes = store.getJSONArray("attributes").let { list -> (0 until list.length()).associate { list.getJSONObject(it).let { a -> a.getString("key") to a.getString("value") } } }
        // The regex takes the day of month and the year from monday without padding, so the value
        // must name the Monday chosen in the picker, then one or more spaces, then the slot.
        assertTrue(attributes.toString(), attributes["Delivery"]!!.matches(Regex("Mon \\w+ ${monday[java.util.Calendar.DAY_OF_MONTH]} ${monday[java.util.Calendar.YEAR]} +between 09:00 - 12:00")))
        assertEquals("Yes", attributes["gift_wrap"])
    }

    @Test
    fun theCartTabsRecommendationsShowTheirProducts() {
        val menu = StandIn.startMenu(app)
        StandIn.settle(4_000)
        StandIn.addFromCard(menu, "Oxford Shirt", "S")
        StandIn.tap(menu, "Cart")
        val cart = menu.window.decorView
        StandIn.idleUntil { StandIn.texts(cart).contains("You may also like") }
        // dropWhile keeps the heading and everything after it, so a size above 1 means a row has
        // come under it.
        StandIn.idleUntil { StandIn.texts(cart).dropWhile { it != "You may also like" }.size > 1 }
        // Scrolled far down so that the footer is on screen for the screenshot.
        menu.findViewById<View>(R.id.cart_nested_scroll_view).scrollBy(0, 3000)
        StandIn.settle()
        StandIn.screen(menu, "cart-recommendations")

        val footer = StandIn.texts(cart).dropWhile { it != "You may also like" }
        // Linen Shirt and its USD 55.00 must come after the heading.
        assertTrue(footer.toString(), footer.containsAll(listOf("Linen Shirt", "USD 55.00")))
    }
}
