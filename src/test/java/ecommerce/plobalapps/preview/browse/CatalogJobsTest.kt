/*
 * Drives the app from its main menu by taps, through StandIn, and saves screenshots along the way.
 * It covers product-list filtering, search suggestions and filtering, the sort icon, the barcode
 * scanner and the wishlist heart. Each screen is reached by opening one activity from another:
 * StandIn.opened gives the activity started by the last tap, and StandIn.handBack returns a child
 * screen's result to the screen that opened it. The wishlist is emptied before each test, and the
 * screens and the customer are cleared after each one. Without that, a login or a saved heart from
 * one test would change what the next one shows.
 */
package ecommerce.plobalapps.preview.browse

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.StandIn.find
import ecommerce.plobalapps.preview.StandIn.settle
import ecommerce.plobalapps.preview.StandIn.tap
import ecommerce.plobalapps.preview.StandIn.tappable
import ecommerce.plobalapps.preview.StandIn.texts
import ecommerce.plobalapps.preview.activities.ProductActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import plobalapps.android.baselib.utils.AppConfigManager

/** A product list's filter, search's suggestions and sort icon, the barcode scanner and the card's heart, from the main menu by taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class CatalogJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The heart test expects the gray, unsaved heart at first, which needs an empty wishlist.
     */
    @Before
    fun emptyWishlist() = AppConfigManager.getInstance(app).clearWishList()

    @After
    fun leave() {
        StandIn.stopScreens()
        // The heart test logs a customer in; clearing it keeps later tests seeing a guest.
        ecommerce.plobalapps.shopify.common.SDKUtility.setCustomer(null)
    }

    /** Shop → Socks (the list that seen checks first), then its Filter sheet with the values ticked and Apply; the list, filtered. */
    private fun socksFilteredBy(vararg ticks: String, seen: (Activity) -> Unit = {}): Activity {
        val menu = menu()
        tap(menu, "Shop")
        tap(menu, "Socks")
        val list = StandIn.opened(menu)
        seen(list)
        // The first "Filter" is on the list and opens the filtering screen; the second, on that
        // screen, opens the sheet as a dialog.
        tap(list, "Filter")
        val filtering = StandIn.opened(list)
        tap(filtering, "Filter")
        // The sheet is the most recent dialog, so its window's decor view is where the ticks are
        // tapped.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        ticks.forEach { tap(sheet, it) }
        StandIn.screen(sheet, "catalog-filter-sheet")
        tap(sheet, "Apply")
        // Apply ends the filtering screen, and handBack brings its result back to the list, which
        // then applies the filter.
        StandIn.handBack(filtering, list)
        return list
    }

    @Test
    fun theFilterSheetsProductTypeAndInStockNarrowTheSocksList() {
        val socks = arrayOf("Sock 01", "Sock 02", "Sock 03")
        // Before filtering, all three socks show. Only Sock 03 is both a Wool Sock and in stock.
        val list = socksFilteredBy("Wool Sock", "In stock") { assertEquals(socks.toList(), shown(it, *socks)) }
        StandIn.screen(list, "catalog-filtered-list")
        assertEquals(listOf("Sock 03"), shown(list, *socks))
    }

    @Test
    fun aFilterThatMatchesNoSockSaysSoAndHidesTheLoadingDots() {
        // Ticking the vendor together with the type "Sock" leaves no product.
        val list = socksFilteredBy("Knit Co", "Sock") // Knit Co makes Wool Socks only
        StandIn.screen(list, "catalog-filter-matches-nothing")
        assertTrue(texts(list.window.decorView).contains("No products match these filters."))
        // On an empty result the loading dots are hidden, not left spinning.
        assertEquals(View.GONE, list.findViewById<View>(R.id.product_image_progressBar).visibility)
    }

    @Test
    fun aSearchsFilterSheetListsTheVendorsAndTypesOfItsResultsAndAVendorTickedNarrowsThem() {
        val search = search()
        StandIn.type(search, "sock")
        // The search screen's sort icon opens the same filtering screen that holds the Filter
        // button.
        tap(search.findViewById<View>(R.id.textView_sort))
        val filtering = StandIn.opened(search)
        tap(filtering, "Filter")
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        StandIn.screen(sheet, "catalog-search-filter-sheet")
        // dropWhile skips everything before the "vendor" heading, and the next six texts are the
        // two headings with their values.
        assertEquals(listOf("vendor", "Demo", "Knit Co", "type", "Sock", "Wool Sock"), texts(sheet).dropWhile { it != "vendor" }.take(6))
        tap(sheet, "Knit Co")
        tap(sheet, "Apply")
        StandIn.handBack(filtering, search)
        StandIn.screen(search, "catalog-search-filtered")
        // Knit Co's socks in stock: Sock 03 alone, as keyword and as product (Sock 02 is out of stock)
        assertEquals(listOf("sock 03", "Sock 03"), texts(search.window.decorView).filter { it.startsWith("sock ", ignoreCase = true) })
    }

    @Test
    fun searchSuggestionsShowUnderTheirTitlesAcrossTheScreenAndACategoryOpensItsProducts() {
        val search = search()
        StandIn.type(search, "shirt")
        StandIn.screen(search, "catalog-search-suggestions")
        val shown = texts(search.window.decorView)
        // Only the section headings and the suggestions ending in " shirt" are kept, in screen
        // order.
        assertEquals(listOf("Keywords", "oxford shirt", "linen shirt", "flannel shirt", "Categories", "Shirts"),
            shown.filter { it in listOf("Keywords", "Categories", "Shirts") || it.endsWith(" shirt") })
        val list = search.findViewById<View>(R.id.search_product_productlist_listview)
        // The tappable ancestor of the "Shirts" text is the suggestion's row.
        val row = tappable(find(search.window.decorView, "Shirts").first())!!
        // The row's container is as wide as the product list, so the suggestions span the screen.
        assertEquals(list.width, (row.parent as View).width)
        tap(row)
        assertEquals(ProductActivity::class.java, StandIn.opened(search).javaClass)
    }

    @Test
    fun theSortIconShowsAgainstTheHeaderAfterASort() {
        val search = search()
        StandIn.type(search, "shirt")
        val icon = search.findViewById<View>(R.id.textView_sort)
        tap(icon)
        val sorting = StandIn.opened(search)
        tap(sorting, "Price, low to high")
        StandIn.handBack(sorting, search)
        StandIn.screen(search, "catalog-search-sorted")
        val header = search.findViewById<View>(R.id.search_product_header)
        // The header is drawn into its own bitmap. Pixel (1, 1) is taken as the header's
        // background, and the icon's bounds are read as coordinates in that bitmap.
        val drawn = Bitmap.createBitmap(header.width, header.height, Bitmap.Config.ARGB_8888).also { header.draw(Canvas(it)) }
        val background = drawn.getPixel(1, 1)
        val iconPixels = (icon.left until icon.right).flatMap { x -> (icon.top until icon.bottom).map { y -> drawn.getPixel(x, y) } }
        // More than 20 pixels inside the icon's area that differ from the background show that the
        // icon is drawn and visible.
        assertTrue("the icon is drawn in the header's own colour", iconPixels.count { it != background } > 20)
    }

    @Test
    fun aBarcodeReadByTheScannerListsTheProductWhoseVariantHasIt() {
        val menu = StandIn.startDemoMenu(app).also { settle(4_000) }
        tap(menu, "Search")
        val scanner = StandIn.opened(menu)
        StandIn.screen(scanner, "catalog-barcode-scanner")
        // The scanner's code field is the EditText whose hint is "Barcode".
        val field = StandIn.views(scanner.window.decorView).filterIsInstance<EditText>().first { it.hint == "Barcode" }
        field.setText("4006381333931")
        tap(scanner, "Read barcode")
        val results = StandIn.opened(scanner)
        settle(4_000)
        StandIn.screen(results, "catalog-barcode-results")
        // Of the five titles, only the product whose variant carries the typed code is listed.
        assertEquals(listOf("Linen Shirt"), shown(results, "Oxford Shirt", "Linen Shirt", "Flannel Shirt", "Running Shoe", "Leather Boot"))
    }

    @Test
    fun theCardsHeartAsksAGuestToLogInThenSavesTheProductRedAndTheWishlistTabListsIt() {
        val menu = menu()
        // With an empty wishlist, the heart is drawn in the divider gray.
        assertEquals(app.getColor(R.color.divider_gray_color), heart(menu))
        // A guest's tap on the heart opens the login screen rather than saving.
        tap(card(menu).findViewById<View>(R.id.product_action_item_imgView))
        val login = StandIn.opened(menu)
        login.findViewById<EditText>(R.id.login_activity_email).setText("sam@example.com")
        login.findViewById<EditText>(R.id.login_activity_password).setText("hunter22")
        tap(login, "Log in")
        // Once the login result is back on the menu, a second tap on the heart saves the product.
        StandIn.handBack(login, menu)
        tap(card(menu).findViewById<View>(R.id.product_action_item_imgView))
        StandIn.screen(menu, "catalog-heart-saved")
        assertEquals(app.getColor(R.color.red_circle), heart(menu))
        tap(menu, "Wishlist")
        StandIn.screen(menu, "catalog-wishlist-tab")
        // onScreen keeps only texts that are visible, so Linen Shirt must show exactly once in the
        // Wishlist tab.
        assertEquals(listOf("Linen Shirt"), texts(menu.window.decorView, onScreen = true).filter { it == "Linen Shirt" })
    }

    @Test
    fun aGuestsWishlistTabKeepsItsLoginButtonWhichOpensTheLoginScreen() {
        val menu = menu()
        tap(menu, "Wishlist")
        settle(2_000)
        StandIn.screen(menu, "catalog-wishlist-guest")
        // A guest sees the prompt and its button, and not the empty-wishlist message, which the
        // filter would otherwise keep.
        assertEquals(listOf("Log in to see your favorites", "login"), texts(menu.window.decorView, onScreen = true)
            .filter { it == "Log in to see your favorites" || it == "login" || it == "You have no favorites yet." })
        tap(menu, "login")
        assertTrue(StandIn.opened(menu) is ecommerce.plobalapps.preview.activities.LoginActivity)
    }

    /** Linen Shirt's card on the home screen. */
    private fun card(menu: Activity): View {
        var view = find(menu.window.decorView, "Linen Shirt").first()
        // Climbs from the title's text view up the parents until it reaches the card's root view.
        while (view.id != R.id.product_grid_item_cardview) view = view.parent as View
        return view
    }

    /** The colour at the middle of the heart's picture on Linen Shirt's card. */
    private fun heart(menu: Activity): Int = (card(menu).findViewById<ImageView>(R.id.product_action_item_imgView).drawable as BitmapDrawable)
        .bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    /** Which of the titles the screen shows, in its order. */
    private fun shown(activity: Activity, vararg titles: String) = texts(activity.window.decorView).filter { it in titles }

    /**
     * Waits 4 seconds of app time so that the home screen's content has loaded.
     */
    private fun menu() = StandIn.startMenu(app).also { settle(4_000) }

    /** demo-store's search, opened by the home's search bar. */
    private fun search(): Activity {
        val menu = menu()
        tap(menu, "Search")
        return StandIn.opened(menu)
    }

}
