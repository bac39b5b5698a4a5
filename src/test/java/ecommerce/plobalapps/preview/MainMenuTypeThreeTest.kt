/*
 * Drives the main menu through Robolectric after StandIn.startMenu has typed the demo-store code
 * into the launcher, submitted it and built the screen the launcher started. It then checks three
 * paths: the start alone, a drawer row tap, and a collection link delivered as a new intent. Each
 * wait goes through StandIn.idleUntil, which returns after 20 s without failing, so the assertion
 * after a wait is what reports a timeout.
 */
package ecommerce.plobalapps.preview

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import ecommerce.plobalapps.preview.activities.ProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainMenuTypeThreeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theStartOpensTheMenuOnItsStartFeatureWithNoSecondScreen() {
        val menu = StandIn.startMenu(app)
        // One second of real time lets any delayed start the menu queues come due before the check
        // below.
        val end = System.currentTimeMillis() + 1_000
        StandIn.idleUntil { System.currentTimeMillis() > end }

        // A null next started activity means the menu started no further screen of its own.
        assertNull(shadowOf(menu).nextStartedActivity)
        assertEquals(0, menu.findViewById<ViewPager>(R.id.mainViewpager).currentItem)
    }

    @Test
    fun theDrawerShowsTheStoresRowsAndARowsTapOpensItsTarget() {
        val menu = StandIn.startMenu(app)
        // Opening with animate false leaves the drawer open at once, but its rows are filled
        // later, hence the wait on childCount.
        menu.findViewById<DrawerLayout>(R.id.main_menu_drawer_layout).openDrawer(menu.findViewById(R.id.main_menu_drawer_relativeLayout), false)
        val rows = menu.findViewById<RecyclerView>(R.id.menu_layout_drawer_ListView)
        StandIn.idleUntil { rows.childCount > 0 }
        // RecyclerView children are only the attached rows, so this reads every row only while all
        // five fit on screen.
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.drawer_title_textView).text.toString() }
        assertEquals(listOf("Shirts", "Shoes", "Running Shoe", "Size guide", "Wishlist"), titles)

        // The Wishlist row switches the pager to item 3 instead of starting a screen.
        rows.getChildAt(titles.indexOf("Wishlist")).performClick()
        val tabs = menu.findViewById<ViewPager>(R.id.mainViewpager)
        StandIn.idleUntil { tabs.currentItem == 3 }
        assertEquals("the Wishlist tab", 3, tabs.currentItem)

        // Advancing the looper clock by 2 s runs what the first tap posted with a delay before the
        // second tap.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        rows.getChildAt(titles.indexOf("Shoes")).performClick()
        var opened: Intent? = null
        // The lambda assigns opened, so the intent found by the last poll is kept for the asserts.
        StandIn.idleUntil { opened = shadowOf(menu).nextStartedActivity; opened != null }
        assertEquals(ProductActivity::class.java.name, opened!!.component!!.className)
        // The row's text travels to ProductActivity as its "title" extra.
        assertEquals("Shoes", opened!!.getStringExtra("title"))
    }

    /**
     * The 1600dp-tall screen gives the product list room for both products to be shown views,
     * which StandIn.texts reads.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun aCollectionLinkOpensItsProductList() {
        val menu = StandIn.startMenu(app)

        // A link to the shop's domain is delivered as a new intent to the running menu.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://" + StandIn.server.shopDomain() + "/collections/shoes")))
        var opened: Intent? = null
        StandIn.idleUntil { opened = shadowOf(menu).nextStartedActivity; opened != null }
        assertEquals(ProductActivity::class.java.name, opened!!.component!!.className)
        // Robolectric does not start screens itself, so the started intent is built into a
        // ProductActivity here.
        val list = Robolectric.buildActivity(ProductActivity::class.java, opened).setup().get()
        StandIn.idleUntil { StandIn.texts(list.window.decorView).contains("Running Shoe") }
        assertTrue(StandIn.texts(list.window.decorView).containsAll(listOf("Running Shoe", "Leather Boot")))
    }
}
