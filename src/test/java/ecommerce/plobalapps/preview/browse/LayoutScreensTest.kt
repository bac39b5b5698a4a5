/*
 * Opens the demo app's menu, takes a drawer row for each of the other home and category layouts,
 * and checks the texts the chosen screen shows. From each screen it taps a product, which must
 * open ProductDetailsActivity. It then taps a category or banner, which must open ProductActivity,
 * titled with that collection's name. The drawerRow helper waits 4 seconds for the menu and 2
 * seconds after the row is chosen. collection() checks the opened activity's class before reading
 * the first text of its toolbar.
 */
package ecommerce.plobalapps.preview.browse

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ecommerce.plobalapps.preview.activities.ProductActivity
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity
import org.junit.Assert.assertEquals

/** The demo app's screens of the other home and category layouts, from its drawer by taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
class LayoutScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun leave() {
        StandIn.stopScreens()
    }

    @Test
    fun theNewInRowShowsTheOlderHomeWhoseProductAndBannerOpenTheirPages() {
        val menu = drawerRow("New in")
        val shown = StandIn.texts(menu.window.decorView)
        // Takes the four texts starting at "New arrivals": the heading, the product's discount,
        // its title and its price.
        assertEquals(listOf("New arrivals", "20% off", "Oxford Shirt", "USD 40.00"), shown.subList(shown.indexOf("New arrivals"), shown.indexOf("New arrivals") + 4))
        StandIn.screen(menu, "demo-new-in")
        StandIn.tap(menu, "Oxford Shirt")
        assertEquals(ProductDetailsActivity::class.java, StandIn.opened(menu).javaClass)
        // Follows first children down to the pager's innermost first view, which is the first
        // banner, and taps that.
        var banner: View = menu.findViewById(R.id.pager)
        while (banner is ViewGroup) banner = banner.getChildAt(0)
        StandIn.tap(banner)
        assertEquals("Shoes", collection(StandIn.opened(menu)))
    }

    @Test
    fun theDepartmentsRowListsItsCategoriesWithTheirProductsUnderThemEachOpeningItsPage() {
        val menu = drawerRow("Departments")
        // The whole screen's texts are exactly these four, in this order: the heading, a category,
        // its product and the next category.
        assertEquals(listOf("Departments", "Shirts", "Flannel Shirt", "Shoes"), StandIn.texts(menu.window.decorView))
        StandIn.screen(menu, "demo-departments")
        StandIn.tap(menu, "Flannel Shirt")
        assertEquals(ProductDetailsActivity::class.java, StandIn.opened(menu).javaClass)
        StandIn.tap(menu, "Shoes")
        assertEquals("Shoes", collection(StandIn.opened(menu)))
    }

    @Test
    fun theCollectionsRowShowsItsCategoriesAsAGridEachOpeningItsPage() {
        val menu = drawerRow("Collections")
        assertEquals(listOf("Collections", "Shoes", "Socks", "Leather Boot"), StandIn.texts(menu.window.decorView))
        StandIn.screen(menu, "demo-collections")
        StandIn.tap(menu, "Leather Boot")
        assertEquals(ProductDetailsActivity::class.java, StandIn.opened(menu).javaClass)
        StandIn.tap(menu, "Socks")
        assertEquals("Socks", collection(StandIn.opened(menu)))
    }

    @Test
    fun theDemoAppsSearchListsItsCategoriesBeforeAKeywordEachOpeningItsPage() {
        val menu = drawerRow("Search")
        // Only the category fragment's texts are read, before any keyword is typed.
        assertEquals(listOf("Shirts", "Running Shoe"), StandIn.texts(menu.findViewById(R.id.load_category_fragment)))
        StandIn.screen(menu, "demo-search-categories")
        StandIn.tap(menu, "Running Shoe")
        assertEquals(ProductDetailsActivity::class.java, StandIn.opened(menu).javaClass)
        StandIn.tap(menu, "Shirts")
        assertEquals("Shirts", collection(StandIn.opened(menu)))
    }

    /** The demo app's menu, its drawer opened by the toolbar's menu button and its row with that title tapped. */
    private fun drawerRow(title: String): Activity = StandIn.startDemoMenu(app).also {
        StandIn.settle(4_000)
        StandIn.drawerRow(it, title)
        StandIn.settle(2_000, it)
    }

    /** The title of an opened collection's product list (its products come by the store app's product config). */
    private fun collection(list: Activity): String {
        // A category tap must open ProductActivity; its toolbar's first text is the collection's
        // title.
        assertEquals(ProductActivity::class.java, list.javaClass)
        return StandIn.texts(list.findViewById(R.id.toolbar)).first()
    }
}
