package ecommerce.plobalapps.preview

import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import ecommerce.plobalapps.preview.activities.LoginActivity
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.fragments.CategoriesFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

    /** The screen that a link handed to the open menu starts, once one of this class starts. */
    private fun openLink(menu: android.app.Activity, path: String, screen: Class<*>): Intent? {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://" + StandIn.server.shopDomain() + path)))
        var found: Intent? = null
        StandIn.idleUntil {
            shadowOf(menu).nextStartedActivity?.let { if (it.component?.className == screen.name) found = it }
            found != null
        }
        return found
    }

    @Test
    fun aSearchLinkSearchesItsKeywordAlone() {
        val search = openLink(StandIn.startDemoMenu(app), "/search?q=shirt&type=product", MainActivityContainer::class.java)
        assertEquals("shirt", JSONObject(search!!.getStringExtra("feature_details")!!).getString("search_key"))
    }

    @Test
    fun anOrderLinkAsksAGuestToLogIn() {
        assertNotNull(openLink(StandIn.startDemoMenu(app), "/account/orders/1001", LoginActivity::class.java))
    }

    @Test
    fun theScreenShownOpenedAgainStaysOnTheStack() {
        val menu = StandIn.startDemoMenu(app)
        val home = AppConfig.fragmentStack.single()
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu,
            Intent().putExtra("feature_json", home.requireArguments().getString("feature_details")))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("HomeLayoutFragment"), AppConfig.fragmentStack.map { it.javaClass.simpleName })
        assertTrue(AppConfig.fragmentStack.single().isVisible)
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

    @Test
    fun theCartDrawersContinueShoppingOpensHome() {
        val menu = StandIn.startDemoMenu(app) as MainMenuTypeSeven
        val drawer = menu.findViewById<DrawerLayout>(R.id.main_menu_7_drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        menu.findViewById<RecyclerView>(R.id.menu_layout_7_ListView).getChildAt(1).performClick()
        StandIn.idleUntil { AppConfig.fragmentStack.lastOrNull() is CategoriesFragment }
        drawer.openDrawer(GravityCompat.END, false)
        ShadowLooper.idleMainLooper()
        StandIn.tap(menu.findViewById(R.id.main_menu_7_right_frame_container), "Continue shopping")
        StandIn.idleUntil { AppConfig.fragmentStack.lastOrNull() !is CategoriesFragment }
        assertEquals(listOf("CategoriesFragment", "HomeLayoutFragment"), AppConfig.fragmentStack.map { it.javaClass.simpleName })
    }

}
