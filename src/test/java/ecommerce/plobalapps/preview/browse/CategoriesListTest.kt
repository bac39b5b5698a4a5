/*
 * Opens the demo app's Shop from its drawer and checks the expandable list of collections,
 * "Shirts", "Shoes" and "Socks". A collection is opened by an item click on its row. That click
 * only records an intent, so the test builds ProductActivity from that intent itself and keeps its
 * controller in list, to be torn down in leave. The other tests walk back from a collection's
 * products, and open the Shop a second time after switching to Home.
 */
package ecommerce.plobalapps.preview.browse

import android.widget.ExpandableListView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.ProductActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The demo app's Shop: the shop's collections, custom then smart pages, as the expandable list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
class CategoriesListTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This holds the product screen's controller, so that leave or the back test can pause, stop
     * and destroy it.
     */
    private var list: org.robolectric.android.controller.ActivityController<*>? = null

    @After
    fun leave() {
        // runCatching absorbs the failure when the back test has already destroyed this screen.
        runCatching { list?.pause()?.stop()?.destroy() }
        StandIn.stopScreens()
    }

    @Test
    fun theDemoAppsShopListsTheShopsCollectionsPageByPageAndACollectionOpensItsProducts() {
        val menu = StandIn.startDemoMenu(app).also { StandIn.settle(4_000) }
        StandIn.drawerRow(menu, "Shop")
        StandIn.settle(2_000, menu)
        val groups = menu.findViewById<ExpandableListView>(R.id.explist_itemCategories)
        assertEquals(listOf("Shirts", "Shoes", "Socks"), StandIn.texts(groups))
        StandIn.screen(menu, "demo-shop-collections")

        // a finger on the row: the list takes the tap for its row
        val row = StandIn.find(groups, "Shoes").single()
        // The item click goes to the list itself, with the position the list gives for that row's
        // view.
        groups.performItemClick(row, groups.getPositionForView(row), 0)
        var next: android.content.Intent? = null
        // Idles until the click's started intent is recorded. The lambda saves it in next as it
        // checks.
        StandIn.idleUntil { next = shadowOf(menu).nextStartedActivity; next != null }
        // Started intents are only recorded, so the product screen is built and set up from that
        // intent here.
        val products = Robolectric.buildActivity(ProductActivity::class.java, next).setup().also { list = it }.get()
        StandIn.settle(2_000)
        assertEquals("Shoes", StandIn.texts(products.findViewById(R.id.toolbar)).first())
        // Each check settles the product screen a further 100 ms, until the last product's title
        // shows.
        StandIn.idleUntil { StandIn.settle(100, products); "Leather Boot" in StandIn.texts(products.window.decorView) }
        StandIn.screen(products, "demo-shop-collection-products")
        assertEquals(listOf("Shoes", "Running Shoe", "Leather Boot"), StandIn.texts(products.window.decorView, onScreen = true)
            .filter { it == "Shoes" || it.endsWith("Shoe") || it.endsWith("Boot") })
    }

    @Test
    fun backFromACollectionsProductsTheShopListsItsCollectionsAgainAndOpensAnother() {
        val menu = StandIn.startDemoMenu(app).also { StandIn.settle(4_000) }
        StandIn.drawerRow(menu, "Shop")
        val groups = menu.findViewById<ExpandableListView>(R.id.explist_itemCategories)
        // Waits until all three collections are listed before opening one.
        StandIn.idleUntil { StandIn.texts(groups).size == 3 }
        open(menu, groups, "Socks")
        // the system's back: the products' screen goes and the menu comes back, drawing its frames
        val shown = StandIn.started.single { it.get() === menu }
        // Back is done by hand: pause the menu, tear down the product screen, then resume the
        // menu.
        shown.pause()
        list!!.pause().stop().destroy()
        shown.resume()
        StandIn.settle(1_000, menu)
        StandIn.screen(menu, "demo-shop-after-back")
        assertEquals(listOf("Shirts", "Shoes", "Socks"), StandIn.texts(groups))
        // After coming back, another collection still opens its own products.
        assertEquals("Shoes", StandIn.texts(open(menu, groups, "Shoes").findViewById(R.id.toolbar)).first())
    }

    @Test
    fun theShopOpenedASecondTimeListsItsCollections() {
        val menu = StandIn.startDemoMenu(app).also { StandIn.settle(4_000) }
        StandIn.drawerRow(menu, "Shop")
        StandIn.drawerRow(menu, "Home")
        StandIn.drawerRow(menu, "Shop")
        StandIn.settle(1_000, menu)
        StandIn.screen(menu, "demo-shop-second-time")
        // The Shop's fragment is the last one on AppConfig.fragmentStack, and its view lists the
        // collections.
        assertEquals(listOf("Shirts", "Shoes", "Socks"), StandIn.texts(plobalapps.android.baselib.utils.AppConfig.fragmentStack.last().requireView()))
    }

    /** A finger on the list's row with the name: the products' screen it starts, set up. */
    private fun open(menu: android.app.Activity, groups: ExpandableListView, name: String): android.app.Activity {
        val row = StandIn.find(groups, name).single()
        groups.performItemClick(row, groups.getPositionForView(row), 0)
        var next: android.content.Intent? = null
        StandIn.idleUntil { next = shadowOf(menu).nextStartedActivity; next != null }
        // The controller is stored in list so that the back test and leave can reach it.
        return Robolectric.buildActivity(ProductActivity::class.java, next).setup().also { list = it }.get().also { StandIn.settle(2_000) }
    }
}
