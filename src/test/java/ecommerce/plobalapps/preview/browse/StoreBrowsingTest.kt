package ecommerce.plobalapps.preview.browse

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.ProductActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import plobalapps.android.baselib.utils.AppConfigManager

/** Home, categories, product lists, search and the wishlist, from the main menu by taps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class StoreBrowsingTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A fresh install's wishlist: the device wishlist's keeper outlives an earlier test's app. */
    @Before
    fun emptyWishlist() = AppConfigManager.getInstance(app).clearWishList()

    /** Leaves the app: its screens, which the next tests' replies and broadcasts would reach, are destroyed. */
    @After
    fun leave() {
        StandIn.stopScreens()
        ecommerce.plobalapps.shopify.common.SDKUtility.setCustomer(null)
    }

    @Test
    fun aCollectionOfTheShopTabListsItsProducts() {
        val menu = menu()
        tap(menu, "Shop")
        tap(menu, "Shirts")
        val list = StandIn.opened(menu)
        assertEquals(ProductActivity::class.java, list.javaClass)
        assertEquals(listOf("Shirts", "20% off", "Oxford Shirt", "USD 40.00", "USD 50.00", "Add to cart", "Linen Shirt", "USD 55.00",
            "Add to cart", "22% off", "Flannel Shirt", "USD 35.00", "USD 45.00", "Add to cart"),
            StandIn.texts(list.window.decorView, onScreen = true))
    }

    @Test
    fun aBannerAndARowsViewMoreOpenTheirCollectionsProducts() {
        val menu = menu()
        var banner: View = menu.findViewById(R.id.pager)
        while (banner is ViewGroup) banner = banner.getChildAt(0)
        banner.performClick()
        assertEquals(listOf("Winter sale", "Running Shoe", "Leather Boot"), titles(StandIn.opened(menu)))
        tap(menu, "View more")
        assertEquals(listOf("Shirts", "Oxford Shirt", "Linen Shirt", "Flannel Shirt"), titles(StandIn.opened(menu)))
    }

    @Test
    fun homeRowsShowTheProductsThatCame() {
        val menu = menu()
        val shown = StandIn.texts(menu.window.decorView, onScreen = true)
        assertEquals(listOf("Shirts", "20% off", "Oxford Shirt", "USD 40.00", "USD 50.00", "Linen Shirt", "USD 55.00", "View more",
            "Our picks", "Running Shoe", "USD 90.00", "Out of stock", "Leather Boot", "USD 150.00", "20% off", "Oxford Shirt", "USD 40.00", "USD 50.00"),
            shown.subList(shown.indexOf("Shirts"), shown.size).filter { it != "Add to cart" && it != "Search" })
    }

    @Test
    fun cardsAddToTheCartThroughTheVariantSheet() {
        val menu = menu()
        StandIn.addFromCard(menu, "Oxford Shirt", "M")
        StandIn.addFromCard(menu, "Linen Shirt", "Blue")
        tap(menu, "Cart")
        val cart = StandIn.texts(menu.window.decorView, onScreen = true)
        assertEquals(listOf("Oxford Shirt", "M", "USD 40.00", "Linen Shirt", "Blue", "USD 55.00"),
            cart.subList(cart.indexOf("Oxford Shirt"), cart.indexOf("Oxford Shirt") + 7).filter { it != "1" })
    }

    @Test
    fun theHomeSearchBarOpensSearchWhichListsMatchesAndSaysWhenNoneMatch() {
        val menu = menu()
        tap(menu, "Search")
        val search = StandIn.opened(menu)
        assertEquals(listOf("Shirts", "Shoes", "Socks"), StandIn.texts(search.window.decorView, onScreen = true).filter { it.startsWith("S") && it != "Search" })
        StandIn.type(search, "shirt")
        assertEquals(listOf("Oxford Shirt", "Linen Shirt", "Flannel Shirt"),
            titles(search).filter { it in listOf("Oxford Shirt", "Linen Shirt", "Flannel Shirt", "Sock 01", "Running Shoe") })
        // the search config's list layout, with the integration's keyword suggestions, from the first opening
        assertEquals(listOf("oxford shirt", "linen shirt", "flannel shirt"), StandIn.texts(search.window.decorView, onScreen = true).filter { it.endsWith(" shirt") })
        StandIn.type(search, "umbrella")
        assertEquals(listOf("No results for \"umbrella\""), StandIn.texts(search.window.decorView, onScreen = true).filter { it.startsWith("No results") })
    }

    @Test
    fun theDemoAppsSearchRowsAddToCartSaysTheProductWasAdded() {
        val menu = StandIn.startDemoMenu(app).also { settle(millis = 4_000) }
        StandIn.openDrawer(menu)
        tap(menu.findViewById(R.id.main_menu_7_drawer_relativeLayout), "Search", menu)
        StandIn.type(menu, "Sock 01")
        var row: View = StandIn.find(menu.window.decorView, "Sock 01", onScreen = true).last()
        while (row.id != R.id.product_grid_item_cardview) row = row.parent as View
        tap(row, "Add to cart", menu)
        assertEquals("Added to your cart", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchResultsSortedByPriceLowToHighComeReordered() {
        val menu = menu()
        tap(menu, "Search")
        val search = StandIn.opened(menu)
        StandIn.type(search, "shirt")
        val shirts = listOf("Oxford Shirt", "Linen Shirt", "Flannel Shirt")
        assertEquals(shirts, titles(search).filter { it in shirts })
        search.findViewById<View>(R.id.textView_sort).performClick()
        val sorting = StandIn.opened(search)
        tap(sorting, "Price, low to high")
        StandIn.handBack(sorting, search)
        assertEquals(listOf("Flannel Shirt", "Oxford Shirt", "Linen Shirt"), titles(search).filter { it in shirts })
    }

    @Test
    fun theDemoAppsSearchResultsNarrowToTheFilterValueTickedInTheSheet() {
        val menu = StandIn.startDemoMenu(app).also { settle(millis = 4_000) }
        val drawer = menu.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.main_menu_7_drawer_layout)
        StandIn.openDrawer(menu)
        tap(menu.findViewById(R.id.main_menu_7_drawer_relativeLayout), "Search", menu)
        assertEquals(false, drawer.isDrawerVisible(androidx.core.view.GravityCompat.START))
        StandIn.type(menu, "winter")
        val winter = listOf("Flannel Shirt", "Leather Boot")
        assertEquals(winter, titles(menu).filter { it in winter })
        menu.findViewById<View>(R.id.textView_sort).performClick()
        val sorting = StandIn.opened(menu)
        tap(sorting, "Filter")
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        tap(sheet, "Shoe", sorting)
        tap(sheet, "Apply", sorting)
        StandIn.handBack(sorting, menu)
        assertEquals(listOf("Leather Boot"), titles(menu).filter { it in winter })
    }

    @Test
    fun aCollectionLongerThanAPageLoadsTheNextPageAtItsEndAndStopsAtTheLast() {
        val list = socks()
        val products = list.findViewById<RecyclerView>(R.id.product_recyclerview)
        val firstPage = products.adapter!!.itemCount
        assertEquals(listOf("Sock 01", "Sock 02"), titles(list).filter { it.startsWith("Sock ") }.take(2))
        scrollToEnd(list, products)
        assertEquals(firstPage + 2, products.adapter!!.itemCount)
        scrollToEnd(list, products)
        assertEquals(firstPage + 2, products.adapter!!.itemCount)
        assertEquals("Sock 22", titles(list).last())
    }

    @Test
    fun choosingASortOptionReordersTheList() {
        val list = socks()
        tap(list, "Sort")
        tap(org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView, "Price, low to high", list)
        assertEquals(listOf("Sock 10", "Sock 20", "Sock 07", "Sock 17"), titles(list).filter { it.startsWith("Sock ") }.take(4))
    }

    @Test
    fun theWishlistTabShowsTheSavedProductsRemovesOneAndAddsOneToTheCart() {
        // the store's wishlist asks for a login: the tab of a customer who is logged out asks for one
        StandIn.useStore(app)
        val customer = StandIn.logIn(app, "sam@example.com", "hunter22")
        ecommerce.plobalapps.shopify.common.Utility.getInstance(app).setKeyValuePair("ACCESS_TOKEN", customer.accessToken)
        val menu = menu()
        for (title in listOf("Linen Shirt", "Running Shoe")) {
            StandIn.tap(card(menu, title).findViewById(R.id.product_action_item_imgView))
            settle(menu)
        }
        tap(menu, "Wishlist")
        val saved = listOf("Linen Shirt", "Running Shoe")
        assertEquals(saved, StandIn.texts(menu.window.decorView, onScreen = true).filter { it in saved })
        row(menu, "Linen Shirt").findViewById<View>(R.id.imgView_remove_product).performClick()
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "Yes", menu)
        assertEquals(listOf("Running Shoe"), StandIn.texts(menu.window.decorView, onScreen = true).filter { it in saved })
        tap(row(menu, "Running Shoe"), "Add to cart", menu)
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        tap(sheet, "42")
        tap(sheet, "Add to cart")
        tap(menu, "Cart")
        assertEquals(listOf("Running Shoe", "42"), StandIn.texts(menu.window.decorView, onScreen = true).dropWhile { it != "Running Shoe" }.take(2))
    }

    /** The wishlist row of the product with that title on the screen. */
    private fun row(activity: Activity, title: String): View {
        var view: View = StandIn.find(activity.window.decorView, title, onScreen = true).first()
        while (view.id != R.id.layout_favorite_item) view = view.parent as View
        return view
    }

    /** The Shop tab's Socks collection, more products than a page, opened. */
    private fun socks(): Activity {
        val menu = menu()
        tap(menu, "Shop")
        tap(menu, "Socks")
        return StandIn.opened(menu)
    }

    /** Scrolls the list to its last row, as a finger flings it there. */
    private fun scrollToEnd(activity: Activity, list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle(activity, 4_000)
    }

    /** The card of the product with that title on the screen. */
    private fun card(activity: Activity, title: String): View {
        var view: View = StandIn.find(activity.window.decorView, title, onScreen = true).first()
        while (view.id != R.id.product_grid_item_cardview) view = view.parent as View
        return view
    }

    /** The main menu, once the launcher's second init reply has set its tabs up again. */
    private fun menu() = StandIn.startMenu(app).also { settle(millis = 4_000) }

    private fun settle(activity: Activity? = null, millis: Long = 2_000) = StandIn.settle(millis, activity)

    /** The screen's title and its product titles. */
    private fun titles(activity: Activity) = StandIn.texts(activity.window.decorView, onScreen = true).filter { !it.startsWith("USD") && !it.endsWith("% off") && it !in listOf("Sort", "Filter", "Out of stock", "Add to cart") }

    /** Taps the shown view with the text, as a finger lands on it: its first clickable container takes it. */
    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text, activity)

    private fun tap(root: View, text: String, activity: Activity? = null) {
        settle()
        StandIn.tap(root, text, onScreen = true)
        settle(activity)
    }
}
