package ecommerce.plobalapps.preview

import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.fragments.CategoriesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainMenuTypeSevenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tryTheDemoAppOpensTheDemoCodesStoreInMenuTypeSevenWithItsDrawerRows() {
        val menu = StandIn.startDemoMenu(app)

        assertEquals(MainMenuTypeSeven::class.java, menu.javaClass)
        StandIn.openDrawer(menu)
        val rows = menu.findViewById<RecyclerView>(R.id.menu_layout_7_ListView)
        StandIn.screen(menu, "demo-menu")
        assertEquals(listOf("Home", "Shop", "Search", "Cart", "Account", "Notifications", "More", "Login / Logout"),
            (0 until rows.childCount).map { StandIn.texts(rows.getChildAt(it)).first() })
    }

    @Test
    fun aStoreLinkThatOnlyTheStoresScriptKnowsOpensItsScreenThroughTheScriptHostSetting() {
        val menu = StandIn.startDemoMenu(app)

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://" + StandIn.server.shopDomain() + "/invite")))
        val started = mutableListOf<String>()
        StandIn.idleUntil {
            shadowOf(menu).nextStartedActivity?.let { started.add(it.component!!.className) }
            LoginRegisterActivity::class.java.name in started
        }
        assertTrue(started.toString(), LoginRegisterActivity::class.java.name in started)
    }

    @Test
    fun aStoreAppWithoutCurrencyOrAccountSettingGetsTheShopsAndItsPricesShowTheCurrency() {
        val menu = StandIn.startDemoMenu(app)

        StandIn.idleUntil { StandIn.texts(menu.window.decorView).any { it.startsWith("USD ") } }
        assertTrue(StandIn.texts(menu.window.decorView).any { it.startsWith("USD ") })
        assertEquals("USD", AppConfig.appDetails.currency)
        assertEquals("optional", AppConfig.appDetails.customer_account)
    }

    @Test
    fun aDrawerRowPutsItsScreenOnTheStackAndTheRightDrawerHoldsTheCart() {
        val menu = StandIn.startDemoMenu(app) as MainMenuTypeSeven
        val drawer = menu.findViewById<DrawerLayout>(R.id.main_menu_7_drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        val rows = menu.findViewById<RecyclerView>(R.id.menu_layout_7_ListView)
        rows.getChildAt(1).performClick()
        StandIn.idleUntil { AppConfig.fragmentStack.lastOrNull() is CategoriesFragment }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("HomeLayoutFragment", "CategoriesFragment"), AppConfig.fragmentStack.map { it.javaClass.simpleName })
        assertTrue(AppConfig.fragmentStack.first().isHidden)
        assertTrue(AppConfig.fragmentStack.last().isVisible)

        drawer.openDrawer(GravityCompat.END, false) // the user's swipe from the right edge
        ShadowLooper.idleMainLooper()
        val cart = menu.findViewById<android.view.View>(R.id.main_menu_7_right_frame_container)
        assertTrue(StandIn.texts(cart).contains("Your cart is empty"))
        StandIn.screen(menu, "demo-cart-drawer")
    }

}
