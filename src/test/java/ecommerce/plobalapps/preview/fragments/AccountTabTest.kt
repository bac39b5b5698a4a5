package ecommerce.plobalapps.preview.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MyOrdersDetailsActivity
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartUtils
import org.json.JSONObject
import plobalapps.android.baselib.model.LocalCart
import java.io.File

/** The Account tab's jobs, each from the start (the launcher with the preview code) by taps on shown, labelled views. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTabTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The menus a test opened; their windows go with the test (a later test's layout pass met their pagers). */
    private val menus = mutableListOf<Activity>()

    @After
    fun closeMenusAndEmptyCart() {
        menus.forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
        LocalCart.getInstance().items.clear()
    }

    @Before
    fun loggedOut() {
        // the session lives in statics that outlive an earlier test's app
        SDKUtility.setCustomer(null)
        Utility.getInstance(app).setKeyValuePair("ACCESS_TOKEN", "")
        // menu type 7's screens of an earlier test's menu, which its onDestroy would clear
        AppConfig.fragmentStack.clear()
    }

    @Test
    fun theLoginScreensCreateAccountLinkRegistersANewCustomerWhomTheAccountTabShows() {
        val menu = accountTab()
        tap(menu, "Login")
        val login = next(menu)
        tap(login, "Create account")
        val register = next(login)
        val form = register.findViewById<ViewGroup>(R.id.layout_register_details)
        StandIn.idleUntil { editTexts(form).size == 5 }
        listOf("Ann", "Lee", "ann@example.com", "secret123", "secret123").zip(editTexts(form)) { text, field -> field.setText(text) }
        shot(register, "register")
        tap(register, "Register")
        StandIn.idleUntil { register.isFinishing }
        returnResult(register, login)
        assertTrue(login.isFinishing)
        returnResult(login, menu)
        StandIn.idleUntil { shown(menu, "Ann Lee") }
        shot(menu, "account-registered")
        assertTrue(shown(menu, "ann@example.com"))
    }

    @Test
    fun theAccountTabShowsTheLoggedInCustomersLatestOrder() {
        val menu = accountTab()
        logIn(menu, "jane@example.com", "secret123")
        StandIn.idleUntil { shown(menu, "Order #1001") }
        shot(menu, "account-latest-order")
        assertTrue(shown(menu, "Oxford Shirt"))
        assertTrue(shown(menu, "Items: 1"))
    }

    @Test
    fun anExpiredSessionAsksToLogInAgainInsteadOfFailingTheLatestOrder() {
        val menu = accountTab()
        logIn(menu, "ruth@example.com", "ruthsecret")
        StandIn.idleUntil { shown(menu, "Order #2012") }
        // the password is set again elsewhere, which ends this session at the shop
        SDKUtility.graphClient().send("mutation(\$t: String!, \$c: CustomerUpdateInput!) { customerUpdate(customerAccessToken: \$t, customer: \$c) { customer { id } } }",
            JSONObject().put("t", SDKUtility.getCustomer().accessToken).put("c", JSONObject().put("password", "ruthsecret")))
        // the user leaves the app and comes back: the page asks again for the customer and the orders
        @Suppress("UNCHECKED_CAST")
        val started = StandIn::class.java.getDeclaredField("started").apply { isAccessible = true }.get(StandIn) as List<ActivityController<*>>
        started.first { it.get() === menu }.pause().resume()
        val expired = app.getString(R.string.session_expire)
        StandIn.idleUntil { ShadowDialog.getLatestDialog()?.let { textViews(it.window!!.decorView).any { v -> v.text.toString() == expired } } == true }
        settle(1000)
        assertTrue(!shown(menu, app.getString(R.string.profile_retry)))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        StandIn.idleUntil { shown(menu, "Login") }
        assertTrue(shown(menu, "Login"))
    }

    @Test
    fun myOrdersListsTheOrdersWhoseDetailsTrackReorderAndCancel() {
        val menu = demoAccountTab()
        logIn(menu, "sam@example.com", "hunter22")
        tap(menu, "My orders")
        val orders = next(menu)
        StandIn.idleUntil { shown(orders, "Order ID:1003") }
        shot(orders, "my-orders")
        assertTrue(shown(orders, "Order ID:1002"))
        tap(orders, "Order ID:1003")
        val details = Robolectric.buildActivity(MyOrdersDetailsActivity::class.java, shadowOf(orders).nextStartedActivity).setup()
        val page = details.get()
        StandIn.idleUntil { shown(page, "Cancel order") }
        shot(page, "order-details")
        assertTrue(shown(page, "Flannel Shirt"))

        tap(page, "Track")
        val track = JSONObject(shadowOf(page).nextStartedActivity.getStringExtra("feature_details"))
        assertTrue(track.toString(), track.getJSONObject("elements_json").getString("webview_url").endsWith("/orders/1003/status"))

        tap(page, "Buy again")
        assertEquals("2", JSONObject(shadowOf(page).nextStartedActivity.getStringExtra("feature_details")).getString("container_id"))
        assertEquals(listOf("gid://shopify/ProductVariant/31"), LocalCart.getInstance().items.map { it.variant_id })

        tap(page, "Cancel order")
        // the shop's order once the cancel and refund calls are through, then the page as it comes back
        val status = { SDKUtility.graphClient().send("query(\$id: ID!) { node(id: \$id) { ... on Order { financialStatus } } }",
            JSONObject().put("id", "gid://shopify/Order/1003")).getJSONObject("node").getString("financialStatus") }
        StandIn.idleUntil { status() == "REFUNDED" }
        details.pause().resume()
        StandIn.idleUntil { textViews(page.window.decorView).any { it.text.contains("Refunded") } }
        shot(page, "order-cancelled")
        assertTrue(textViews(page.window.decorView).any { it.text.contains("Refunded") })
    }

    @Test
    fun myOrdersLoadsTheNextPageWhenScrolledToItsEndAndStopsAtTheLast() {
        val menu = demoAccountTab()
        logIn(menu, "ruth@example.com", "ruthsecret")
        tap(menu, "My orders")
        val orders = next(menu)
        StandIn.idleUntil { shown(orders, "Order ID:2012") }
        val list = orders.findViewById<RecyclerView>(R.id.recyclerview_track_order)
        assertEquals(10 + 1, list.adapter!!.itemCount) // a page and the footer
        // the user scrolls to the end: the next page comes, the last one
        list.scrollBy(0, 100_000)
        StandIn.idleUntil { list.adapter!!.itemCount == 12 + 1 }
        list.scrollBy(0, 100_000)
        settle(1000)
        StandIn.idleUntil { shown(orders, "Order ID:2001") }
        shot(orders, "my-orders-end")
        assertTrue(shown(orders, app.getString(R.string.no_more_order)))
        assertEquals(12 + 1, list.adapter!!.itemCount)
    }

    @Test
    fun editProfileChangesTheCustomersNameAtTheShop() {
        val menu = demoAccountTab()
        logIn(menu, "kim@example.com", "kimsecret")
        tap(menu, "Edit profile")
        val edit = next(menu)
        StandIn.idleUntil { editTexts(edit.window.decorView).any { it.text.toString() == "kim@example.com" } }
        edit.findViewById<EditText>(R.id.edit_profile_info_first_name).setText("Kimberly")
        tap(edit, "Save")
        StandIn.idleUntil { shown(edit, "Your profile is saved.") }
        shot(edit, "edit-profile")
        assertEquals("Kimberly", shopCustomer("firstName"))
    }

    @Test
    fun changePasswordLetsTheNewPasswordLogInAndNotTheOld() {
        val menu = demoAccountTab()
        logIn(menu, "max@example.com", "maxsecret")
        tap(menu, "Change password")
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.editText_password).setText("maxsecret2")
        sheet.findViewById<EditText>(R.id.editText_confirm_password).setText("maxsecret2")
        tap(sheet.window!!.decorView, "Save")
        StandIn.idleUntil { ShadowDialog.getLatestDialog() != sheet }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        StandIn.idleUntil { shown(menu, "Login") }
        assertEquals(null, accessToken("max@example.com", "maxsecret"))
        logIn(menu, "max@example.com", "maxsecret2")
        StandIn.idleUntil { shown(menu, "Max Chan") }
        assertTrue(shown(menu, "Max Chan"))
    }

    @Test
    fun deleteAccountSendsTheCustomersDeletionRequest() {
        val menu = demoAccountTab()
        logIn(menu, "kim@example.com", "kimsecret")
        tap(menu, "Delete account")
        val sheet = ShadowDialog.getLatestDialog()
        shot(menu, "delete-account")
        tap(sheet.window!!.decorView, app.getString(R.string.delete_account_confirm))
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Request received" }
        assertEquals("Request received", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSettingsRowsNotificationSwitchTurnsNotificationsOff() {
        val menu = demoAccountTab()
        tap(menu, "Settings")
        val settings = next(menu)
        settle()
        tap(settings, "Notifications")
        assertEquals(false, CartUtils.getInstance(app).notificationsEnabled(false, false))
    }

    @Test
    fun theUpdateBannerShowsWhenTheStoreAppHasANewerVersion() {
        val menu = demoAccountTab()
        StandIn.idleUntil { shown(menu, app.getString(R.string.update_available)) }
        shot(menu, "update-banner")
        assertTrue(shown(menu, app.getString(R.string.update)))
    }

    /** A field of the logged-in customer as the shop has it. */
    private fun shopCustomer(field: String) = SDKUtility.graphClient().send("query(\$t: String!) { customer(customerAccessToken: \$t) { $field } }",
        JSONObject().put("t", SDKUtility.getCustomer().accessToken)).getJSONObject("customer").getString(field)

    /** The shop's access token for the login, null when it refuses it. */
    private fun accessToken(email: String, password: String) = SDKUtility.graphClient().send(
        "mutation(\$input: CustomerAccessTokenCreateInput!) { customerAccessTokenCreate(input: \$input) { customerAccessToken { accessToken } } }",
        JSONObject().put("input", JSONObject().put("email", email).put("password", password)))
        .getJSONObject("customerAccessTokenCreate").optJSONObject("customerAccessToken")

    /** The demo code's store app (menu type 7) from the start, its drawer's Account row tapped. */
    private fun demoAccountTab(): Activity {
        val menu = StandIn.startDemoMenu(app).also { menus += it }
        allViews(menu.window.decorView).first { it.contentDescription == app.getString(R.string.drawer_open) }.performClick()
        settle(1000)
        shot(menu, "demo-drawer") // drawing runs the drawer's slide
        tap(menu, "Account")
        StandIn.idleUntil { shown(menu, "My orders") }
        return menu
    }

    private fun allViews(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    /** The main menu from the start, on its Account tab. */
    private fun accountTab(): Activity {
        val menu = StandIn.startMenu(app).also { menus += it }
        tap(menu, "Account")
        StandIn.idleUntil { shown(menu, "My orders") }
        return menu
    }

    private fun logIn(menu: Activity, email: String, password: String) {
        tap(menu, "Login")
        val login = next(menu)
        login.findViewById<EditText>(R.id.login_activity_email).setText(email)
        login.findViewById<EditText>(R.id.login_activity_password).setText(password)
        tap(login, "Log in")
        StandIn.idleUntil { login.isFinishing }
        returnResult(login, menu)
    }

    private fun settle(ms: Long = 2000) {
        val end = System.currentTimeMillis() + ms
        StandIn.idleUntil { System.currentTimeMillis() > end }
    }

    /** Taps the shown view that holds the text (or its nearest clickable parent). */
    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    private fun tap(root: View, text: String) {
        var view: View? = textViews(root).firstOrNull { it.text.toString() == text }
        assertTrue("no shown \"$text\"", view != null)
        while (!view!!.isClickable) view = view.parent as View
        view.performClick()
        settle(300)
    }

    private fun shown(activity: Activity, text: String) = textViews(activity.window.decorView).any { it.text.toString() == text }

    private fun textViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        view is TextView -> listOf(view)
        else -> emptyList()
    }

    private fun editTexts(view: View): List<EditText> = textViews(view).filterIsInstance<EditText>()

    /** The screen that the activity started last, created. */
    private fun next(from: Activity): Activity {
        var intent: Intent? = null
        StandIn.idleUntil { intent = shadowOf(from).peekNextStartedActivity(); intent != null }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private fun returnResult(finished: Activity, to: Activity) {
        val started = shadowOf(to).nextStartedActivityForResult
        assertEquals(finished.javaClass.name, started.intent.component!!.className)
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        settle(500)
    }

    /** Saves the screen as target/screens/<name>.png, drawn a few times so that a sliding drawer settles. */
    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        repeat(10) { root.draw(Canvas(bitmap)); settle(50) }
        File("target/screens/$name.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
