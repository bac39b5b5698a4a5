/*
 * Robolectric tests that work the demo store like a user: they tap views, wait for texts and
 * screens, and check the cart and its toolbar count, guest checkout, drawers, the login header, a
 * launcher link and the shop request sent at start. All but one test begin with
 * StandIn.startDemoMenu and follow the screens that each tap opens. The helpers shows and fragment
 * wait before they read, type fills form fields, payAsGuest runs the single-page checkout to its
 * confirmation, and finger touches a view's drawn center. The customer, access token and local
 * cart outlive a test, so leave resets them afterwards.
 */
package ecommerce.plobalapps.preview

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import ecommerce.plobalapps.preview.StandIn.tap
import ecommerce.plobalapps.preview.StandIn.texts
import ecommerce.plobalapps.preview.activities.LauncherActivity
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The demo app's ("Try the demo app", menu type 7) own jobs, a link through the launcher and the start's shop request. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
class DemoAppJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun leave() {
        StandIn.stopScreens()
        ecommerce.plobalapps.shopify.common.SDKUtility.setCustomer(null)
        ecommerce.plobalapps.shopify.common.Utility.getInstance(app).setKeyValuePair("ACCESS_TOKEN", "")
        plobalapps.android.baselib.model.LocalCart.getInstance().items.clear()
    }

    private fun shows(activity: Activity, vararg shown: String) {
        // The assertion repeats the wait's check so that a failure prints every text on the
        // screen.
        StandIn.idleUntil { texts(activity.window.decorView).containsAll(shown.toList()) }
        assertTrue(texts(activity.window.decorView).toString(), texts(activity.window.decorView).containsAll(shown.toList()))
    }

    /** The view of the screen's shown sheet or page of that kind. */
    private inline fun <reified T : androidx.fragment.app.Fragment> fragment(activity: Activity): View {
        // Waits until some fragment of type T has a view; single then fails the test if more than
        // one such fragment is attached.
        StandIn.idleUntil { (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.any { it is T && it.view != null } }
        return (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()
    }

    /**
     * Each pair is an EditText id and its text; an id missing from root gives a null view, and
     * setText then fails.
     */
    private fun type(root: View, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> root.findViewById<EditText>(id).setText(text) }

    /** A guest's payment on the single-page checkout: Jane's address typed, its rate, card 1 and Place order; the confirmation it opens. */
    private fun payAsGuest(single: Activity): Activity {
        // The add icon opens the profile sheet, and that sheet's add button opens the address
        // form.
        tap(single.findViewById<View>(R.id.address_shipping_selected_address_add_imageView))
        tap(fragment<ecommerce.plobalapps.preview.fragments.UserProfileDialogFragment>(single).findViewById(R.id.user_profile_dialog_add))
        val form = fragment<ecommerce.plobalapps.preview.fragments.AddAddressFragment>(single)
        type(form, R.id.add_address_first_name to "Jane", R.id.add_address_last_name to "Doe", R.id.add_address_address1 to "1 Main St",
            R.id.add_address_city to "Springfield", R.id.add_address_province to "IL", R.id.add_address_country to "United States",
            R.id.add_address_zip to "62701")
        tap(form.findViewById<View>(R.id.add_address_save))
        // Waiting for the Standard rate lets the address save finish before the rate's edit icon
        // is tapped.
        shows(single, "Standard")
        tap(single.findViewById<View>(R.id.address_shipping_selected_rate_edit_imageView))
        val card = fragment<ecommerce.plobalapps.preview.fragments.CreditCardFragment>(single)
        type(card, R.id.credit_card_number to "1", R.id.credit_card_first_name to "Jane", R.id.credit_card_last_name to "Doe",
            R.id.credit_card_expire_month to "12", R.id.credit_card_expire_year to "2030", R.id.credit_card_verification_code to "123")
        tap(card.findViewById<View>(R.id.credit_card_save))
        tap(single.findViewById<View>(R.id.checkout_confirm_button))
        // Returns the screen that Place order starts, which callers check as the confirmation.
        return StandIn.opened(single)
    }

    @Test
    fun aProductPageAddsToTheCartInTheRightDrawerWhoseCheckoutPlacesTheOrder() {
        val menu = StandIn.startDemoMenu(app)
        tap(menu, "Oxford Shirt")
        val product = StandIn.opened(menu)
        shows(product, "Oxford Shirt", "USD 40.00", "S", "Add to cart")
        StandIn.screen(product, "demo-product")
        tap(product, "Add to cart")
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Confirm") // "You selected Size : S"
        // Waits for the line to reach the local cart before the product page is finished.
        StandIn.idleUntil { plobalapps.android.baselib.model.LocalCart.getInstance().items.isNotEmpty() }
        product.finish()
        StandIn.started.first { it.get() === menu }.pause().stop().restart().resume() // back on the menu, as the system brings it back
        StandIn.settle(500, menu)
        // the toolbar's count reads "1" at its icon's top right corner, not over the icon
        val (count, icon) = listOf(R.id.txt_cart_count, R.id.cart_icon).map { id -> android.graphics.Rect().also { menu.findViewById<View>(id).getGlobalVisibleRect(it) } }
        StandIn.screen(menu, "demo-toolbar-count")
        assertEquals("1", menu.findViewById<android.widget.TextView>(R.id.txt_cart_count).text.toString())
        // For an icon spanning x 100 to 148 (center 124) with top 10, the count must start right
        // of 124, end right of 148 and have its top at 10 or above.
        assertTrue("$count beside $icon", count.left > icon.centerX() && count.right > icon.right && count.top <= icon.top)

        val drawer = menu.findViewById<DrawerLayout>(R.id.main_menu_7_drawer_layout)
        StandIn.tap(menu.findViewById(R.id.cart_action)) // the toolbar's cart icon
        StandIn.drawUntil(menu) { drawer.isDrawerOpen(GravityCompat.END) }
        val cart = menu.findViewById<View>(R.id.main_menu_7_right_frame_container)
        StandIn.idleUntil { texts(cart).containsAll(listOf("Oxford Shirt", "Checkout")) }
        StandIn.screen(menu, "demo-cart-line")
        // Written as a lambda so the later check rereads the saved store cart id; it yields an
        // empty string when none is saved.
        val cartId = { app.getSharedPreferences(app.packageName, 0).getString(app.getString(R.string.cart_id), "") }
        val ordered = cartId()
        // Once the cart drawer shows the line, a store cart id has been saved.
        assertTrue(ordered!!.isNotEmpty())
        assertTrue(texts(cart).toString(), texts(cart).containsAll(listOf("Oxford Shirt", "S", "USD 40.00")))
        tap(cart, "Checkout")
        val login = StandIn.opened(menu)
        tap(login, app.getString(R.string.title_checkout_as_guest))
        // Checkout as guest opens one screen, and that screen opens the single-page checkout.
        val single = StandIn.opened(StandIn.opened(login))
        shows(single, "Oxford Shirt")
        // the header's total before an address: the lines'
        assertEquals("USD 40.00", single.findViewById<android.widget.TextView>(R.id.single_checkout_statusbar_total_textview).text.toString())
        val confirmation = payAsGuest(single)
        // The confirmed USD 49.00 is higher than the 40.00 header total shown before an address,
        // so the charges added after the address are now included.
        shows(confirmation, "Thank you Jane Doe!", "Your order is confirmed", "Oxford Shirt", "USD 49.00")
        StandIn.screen(confirmation, "demo-order-placed")
        // The order number is not fixed, so only its prefix is checked.
        assertTrue(texts(confirmation.window.decorView).any { it.startsWith("Order #") })

        // the ordered lines leave the cart: Continue shopping's menu shows no count and an empty cart
        tap(confirmation, "Continue shopping")
        val next = StandIn.opened(confirmation)
        // The badge is read only after the new menu's cart icon has a width, that is, after
        // layout.
        StandIn.drawUntil(next) { next.findViewById<View>(R.id.cart_action).width > 0 }
        val badge = next.findViewById<android.widget.TextView>(R.id.txt_cart_count)
        // Passes when the badge is hidden or shows no text.
        assertTrue(badge.text.toString(), !badge.isShown || badge.text.isEmpty())
        assertNotEquals(ordered, cartId()) // the ordered store cart is let go
        tap(next.findViewById<View>(R.id.cart_action))
        StandIn.drawUntil(next) { next.findViewById<DrawerLayout>(R.id.main_menu_7_drawer_layout).isDrawerOpen(GravityCompat.END) }
        shows(next, "Your cart is empty")
        StandIn.screen(next, "demo-cart-after-order")
    }

    @Test
    fun buyNowChecksOutItsItemAloneAndTheCartKeepsItsLines() {
        val menu = StandIn.startDemoMenu(app)
        tap(menu, "Oxford Shirt")
        val oxford = StandIn.opened(menu)
        shows(oxford, "Add to cart")
        tap(oxford, "Add to cart")
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Confirm")
        StandIn.idleUntil { plobalapps.android.baselib.model.LocalCart.getInstance().items.isNotEmpty() }
        oxford.finish()
        // A second product is opened from the menu while the cart already holds the Oxford Shirt.
        val linen = StandIn.openProduct(menu, "Linen Shirt")
        tap(linen, "Buy now")
        StandIn.confirm() // "You selected Color : White"
        val login = StandIn.opened(linen)
        tap(login, app.getString(R.string.title_checkout_as_guest))
        val single = StandIn.opened(StandIn.opened(login))
        shows(single, "Linen Shirt", "White")
        StandIn.screen(single, "demo-buy-now-checkout")
        val confirmation = payAsGuest(single)
        shows(confirmation, "Thank you Jane Doe!", "Linen Shirt", "USD 65.50") // its 55.00 with shipping and tax, no Oxford Shirt's 40.00
        // The local cart still holds exactly one line, the Oxford Shirt added first: Buy now
        // neither adds its item nor clears the cart.
        assertEquals(listOf("gid://shopify/ProductVariant/11"), plobalapps.android.baselib.model.LocalCart.getInstance().items.map { it.variant_id })
    }

    @Test
    fun theToolbarsMenuButtonOpensTheMenuDrawerAndItsCartIconTheCartDrawer() {
        val menu = StandIn.startDemoMenu(app)
        val drawer = menu.findViewById<DrawerLayout>(R.id.main_menu_7_drawer_layout)
        // The drawer_open content description finds the toolbar's menu button. finger touches its
        // center instead of calling performClick, so a view drawn over the button would take the
        // touch.
        finger(menu, StandIn.described(menu.window.decorView, app.getString(R.string.drawer_open))!!)
        StandIn.drawUntil(menu) { drawer.isDrawerOpen(GravityCompat.START) }
        // isDrawerVisible is false only when the cart drawer is not shown even partly.
        assertTrue("the menu drawer opens, not the cart's", drawer.isDrawerOpen(GravityCompat.START) && !drawer.isDrawerVisible(GravityCompat.END))
        menu.onBackPressed() // the system's back closes it
        StandIn.settle(1_000, menu)
        finger(menu, StandIn.described(menu.window.decorView, app.getString(R.string.cart))!!)
        StandIn.drawUntil(menu) { drawer.isDrawerOpen(GravityCompat.END) }
        StandIn.screen(menu, "demo-cart-drawer")
        assertTrue("the cart drawer opens", drawer.isDrawerOpen(GravityCompat.END) && !drawer.isDrawerVisible(GravityCompat.START))
    }

    /** A finger down and up at the middle of the view's drawn place on the screen: whatever lies on top there takes it. */
    private fun finger(activity: Activity, view: View) {
        // For a 48 by 48 view at window position (20, 40), the touch lands at (44.0, 64.0).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = android.os.SystemClock.uptimeMillis()
        // Down and up share one time and one position; sent to the decor view, they are routed the
        // way a real tap would be.
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            activity.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0))
        StandIn.settle(300, activity)
    }

    @Test
    fun theMoreAndAccountPagesLinkTheNotifications() {
        val menu = StandIn.startDemoMenu(app)
        // Reads the top of the fragment stack on each call, because each drawer row puts a new
        // page there.
        val screen = { plobalapps.android.baselib.utils.AppConfig.fragmentStack.last().requireView() }
        StandIn.drawerRow(menu, "Account")
        StandIn.idleUntil { texts(screen()).containsAll(listOf("My orders", "Notifications")) }
        StandIn.screen(menu, "demo-account")
        assertTrue(texts(screen()).toString(), texts(screen()).containsAll(listOf("My orders", "Notifications")))
        StandIn.drawerRow(menu, "More")
        // Notifications on the More page starts its own screen rather than a page on the stack.
        tap(screen(), "Notifications")
        val notifications = StandIn.opened(menu)
        shows(notifications, "New shirts", "Linen shirts are in")
        StandIn.screen(notifications, "demo-notifications")
    }

    @Test
    fun loggingOutFromTheDrawerDropsTheCustomersNameFromItsHeader() {
        val menu = StandIn.startDemoMenu(app)
        val header = menu.findViewById<android.widget.TextView>(R.id.drawer_7_header_title_textView)
        StandIn.drawerRow(menu, "Login / Logout")
        val login = StandIn.opened(menu)
        type(login.window.decorView, R.id.login_activity_email to "sam@example.com", R.id.login_activity_password to "hunter22")
        tap(login, app.getString(R.string.login_activity_button))
        // The login screen finishes itself once the login succeeds.
        StandIn.idleUntil { login.isFinishing }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu) // the menu comes back
        // The drawer header now shows the logged-in customer's full name.
        assertEquals("Sam Roe", header.text.toString())

        StandIn.drawerRow(menu, "Login / Logout")
        // When logged in, the same row asks for confirmation in an AlertDialog; the cast fails if
        // some other kind of dialog is shown.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        tap(dialog.window!!.decorView, "Yes")
        StandIn.idleUntil { header.text.toString() != "Sam Roe" }
        StandIn.screen(menu, "demo-logged-out")
        // After Yes, the header falls back to the guest title string.
        assertEquals(app.getString(R.string.guest_title), header.text.toString())
    }

    @Test
    fun aProductLinkHandedToTheLauncherOpensItsProductPage() {
        StandIn.startMenu(app) // the code typed once: the launcher opens the menu by itself from then on
        // The target_url extra holds a product path on the shop's own domain.
        val link = Intent(app, LauncherActivity::class.java)
            .putExtra("target_url", "https://" + StandIn.server.shopDomain() + "/products/linen-shirt")
        // The link passes through the launcher, then the preview screen, then the menu, which
        // opens the product.
        val launcher = StandIn.open(link)
        val preview = StandIn.opened(launcher)
        val menu = StandIn.opened(preview)
        val product = StandIn.opened(menu)
        assertEquals(ProductDetailsActivity::class.java, product.javaClass)
        shows(product, "Linen Shirt", "USD 55.00")
        StandIn.screen(product, "linked-product")
    }

    @Test
    fun theStartSendsItsCountriesQueryToTheShopOnceItsDomainCame() {
        val sent = StandIn.server.shopRequests
        val before = sent.size
        StandIn.startDemoMenu(app)
        // Dropping the first before entries skips requests logged before this start.
        StandIn.idleUntil { sent.drop(before).any { it.contains("availableCountries") } }
        val countries = sent.drop(before).filter { it.contains("availableCountries") }
        // Each logged request starts with the domain it went to, followed by a space; exactly one
        // countries query must go out, and it must go to the shop's domain.
        assertEquals(listOf(StandIn.server.shopDomain()), countries.map { it.substringBefore(' ') })
    }
}
