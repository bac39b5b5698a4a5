/*
 * Walks the home page's RecyclerView from position 3 to 20, scrolling each row into view. For each
 * row it checks the images, texts or web page it shows, and taps an item in it to see what it
 * opens. row(position) scrolls, settles, waits until the row has a view and saves a screenshot.
 * tapped() taps a view and turns the next started intent into "list" or "product" followed by its
 * id. For this to read the tap's own intent, the intents started while the menu was loading are
 * drained first.
 */
package ecommerce.plobalapps.preview.browse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.ProductActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import plobalapps.android.baselib.model.ProductModel

/** The rows of demo-store's home page after its banner, "Shirts" and "Our picks", one of each type, walked by scrolling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeRowsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun leave() = StandIn.stopScreens()

    @Test
    fun eachHomeRowShowsItsContentAndATapOnOneOfItsItemsOpensWhatItLinksTo() {
        val menu = StandIn.startMenu(app).also { StandIn.settle(4_000) }
        val list = menu.findViewById<RecyclerView>(R.id.home_screen_collections_popular_product_gridview)
        // Empties the queue of intents started during startup, so that each tapped() reads only
        // the intent of its own tap.
        while (shadowOf(menu).nextStartedActivity != null) continue
        // A row's view can be recycled or rebound after scrolling, so each check asks for the view
        // again through row().
        fun row(position: Int): View {
            list.scrollToPosition(position)
            StandIn.settle(1_500)
            StandIn.idleUntil { list.layoutManager!!.findViewByPosition(position) != null }
            StandIn.screen(menu, "home-row-$position")
            return list.layoutManager!!.findViewByPosition(position)!!
        }
        /** A products row's title and products' titles, once its products came. */
        fun titlesOf(position: Int): List<String> {
            row(position)
            StandIn.idleUntil { list.layoutManager!!.findViewByPosition(position)?.let { titles(it).count { text -> text != "View more" } > 1 } ?: false }
            return titles(row(position))
        }

        // promo (1 and square), animated promo, banner shelf, shelf: their banners' images
        assertEquals(1, images(row(3)).size)
        assertEquals("list gid://shopify/Collection/3", tapped(menu, images(row(3))[0]))
        assertEquals("product gid://shopify/Product/4", tapped(menu, images(row(4))[0]))
        assertEquals(2, images(row(5)).size)
        assertEquals("list gid://shopify/Collection/2", tapped(menu, images(row(5))[1]))
        assertEquals("list gid://shopify/Collection/3", tapped(menu, images(row(6))[0]))
        assertEquals(2, images(row(7)).size)
        assertEquals("product gid://shopify/Product/1", tapped(menu, images(row(7))[1]))
        // announcement: the banner with its countdown
        assertEquals("Sale ends in", StandIn.texts(row(8)).first())
        // The two day digits of the countdown, joined in order, read "02".
        assertEquals("02", listOf(R.id.home_page_announcement_inner_day_1_textView, R.id.home_page_announcement_inner_day_2_textView)
            .joinToString("") { row(8).findViewById<android.widget.TextView>(it).text })
        assertEquals("list gid://shopify/Collection/1", tapped(menu, images(row(8))[0]))
        // banner grid, with the banners' names; cards
        assertEquals(listOf("Shoes", "Socks"), StandIn.texts(row(9)))
        assertEquals("list gid://shopify/Collection/3", tapped(menu, StandIn.find(row(9), "Socks").single()))
        assertEquals(3, images(row(10)).size)
        assertEquals("product gid://shopify/Product/2", tapped(menu, images(row(10))[0]))
        // tab banner: a tab shows its banners
        assertEquals(listOf("Shop the season", "Winter", "Summer", "Winter boots"), StandIn.texts(row(11)))
        // Tapping the "Summer" tab swaps the row's banners, so its last text becomes the Summer
        // banner's title.
        StandIn.tap(row(11), "Summer")
        assertEquals("Summer shirts", StandIn.texts(row(11)).last())
        // The first image that is not the tab banner's start image is the tapped banner.
        assertEquals("list gid://shopify/Collection/1", tapped(menu, images(row(11)).first { it.id != R.id.tab_banner_item_start_imageView }))
        // staggered
        assertEquals(4, images(row(12)).size)
        assertEquals("product gid://shopify/Product/3", tapped(menu, images(row(12))[1]))
        // product rows: the data source's layout, Nosto's, Limespot's
        assertEquals(listOf("New arrivals", "Flannel Shirt", "Linen Shirt"), titlesOf(13))
        assertEquals("product gid://shopify/Product/2", tapped(menu, StandIn.find(row(13), "Linen Shirt").single()))
        assertEquals(listOf("Best sellers", "Linen Shirt", "Oxford Shirt"), titlesOf(14))
        assertEquals("product gid://shopify/Product/2", tapped(menu, StandIn.find(row(14), "Linen Shirt").single()))
        assertEquals(listOf("Popular now", "Linen Shirt", "Oxford Shirt", "View more"), titlesOf(15))
        assertEquals("product gid://shopify/Product/1", tapped(menu, StandIn.find(row(15), "Oxford Shirt").single()))
        // web view: the integration's page
        val web = shadowOf(row(16).findViewById<android.webkit.WebView>(R.id.webview_1_webview))
        StandIn.idleUntil { web.lastLoadDataWithBaseURL != null }
        val page = web.lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("Made by hand in Porto since 1998."))
        // products scrolling sideways, in a sideways grid, in a carousel
        assertEquals(listOf("Just in", "Linen Shirt", "Flannel Shirt", "Leather Boot"), titlesOf(17))
        assertEquals("product gid://shopify/Product/3", tapped(menu, StandIn.find(row(17), "Flannel Shirt").single()))
        assertEquals(listOf("Weekend edit", "Flannel Shirt", "Oxford Shirt"), titlesOf(18))
        assertEquals("product gid://shopify/Product/1", tapped(menu, StandIn.find(row(18), "Oxford Shirt").single()))
        assertEquals(listOf("Staff favourites", "Leather Boot", "Linen Shirt"), titlesOf(19))
        assertEquals("product gid://shopify/Product/5", tapped(menu, StandIn.find(row(19), "Leather Boot").single()))
        // circle promo: its banners' images with their names
        assertEquals(listOf("Shirts", "Shoes"), StandIn.texts(row(20)))
        assertEquals(2, images(row(20)).size)
        assertEquals("list gid://shopify/Collection/2", tapped(menu, images(row(20))[1]))
    }

    /** The row's images that show, with a size. */
    private fun images(view: View): List<View> = when {
        // A view that isn't shown contributes nothing, nor does anything under it.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        // An image of width or height zero is left out, so only laid-out images count.
        view is ImageView && view.width > 0 && view.height > 0 -> listOf(view)
        else -> emptyList()
    }

    /** The row's title and its products' titles. */
    private fun titles(view: View) = StandIn.texts(view).filter { !it.startsWith("USD") && !it.endsWith("% off") && it !in listOf("Add to cart", "Out of stock") }

    /** Taps the view; what the screen it starts shows: a product list's collection or a product page's product. */
    private fun tapped(menu: Activity, view: View): String {
        StandIn.tap(view)
        var intent: Intent? = null
        StandIn.idleUntil { intent = shadowOf(menu).nextStartedActivity; intent != null }
        // A ProductActivity intent is a collection's list, named by its "ID" extra. Any other
        // intent is a product page, whose product comes as the "TAG" parcelable. For example, a
        // banner linking to a collection gives "list " followed by the collection's id.
        return if (intent!!.component!!.className == ProductActivity::class.java.name) "list " + intent!!.getStringExtra("ID")
            else "product " + intent!!.getParcelableExtra<ProductModel>("TAG")!!.product_id
    }
}
