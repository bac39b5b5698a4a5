package ecommerce.plobalapps.preview.fragments

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CartUtils
import org.json.JSONObject
import plobalapps.android.baselib.model.LocalCart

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
        StandIn.tap(menu, "Login")
        val login = StandIn.opened(menu)
        StandIn.tap(login, "Create account")
        val register = StandIn.opened(login)
        val form = register.findViewById<ViewGroup>(R.id.layout_register_details)
        StandIn.idleUntil { editTexts(form).size == 5 }
        listOf("Ann", "Lee", "ann@example.com", "secret123", "secret123").zip(editTexts(form)) { text, field -> field.setText(text) }
        StandIn.screen(register, "register")
        StandIn.tap(register, "Register")
        StandIn.handBack(register, login)
        assertTrue(login.isFinishing)
        StandIn.handBack(login, menu)
        StandIn.idleUntil { shown(menu, "Ann Lee") }
        StandIn.screen(menu, "account-registered")
        assertTrue(shown(menu, "ann@example.com"))
    }

    @Test
    fun theAccountTabShowsTheLoggedInCustomersLatestOrder() {
        val menu = accountTab()
        StandIn.logInOnScreen(menu, "jane@example.com", "secret123")
        StandIn.idleUntil { shown(menu, "Order #1001") }
        StandIn.screen(menu, "account-latest-order")
        assertTrue(shown(menu, "Oxford Shirt"))
        assertTrue(shown(menu, "Items: 1"))
    }

    @Test
    fun anExpiredSessionAsksToLogInAgainInsteadOfFailingTheLatestOrder() {
        val menu = accountTab()
        StandIn.logInOnScreen(menu, "ruth@example.com", "ruthsecret")
        StandIn.idleUntil { shown(menu, "Order #2012") }
        // the password is set again elsewhere, which ends this session at the shop
        SDKUtility.graphClient().send("mutation(\$t: String!, \$c: CustomerUpdateInput!) { customerUpdate(customerAccessToken: \$t, customer: \$c) { customer { id } } }",
            JSONObject().put("t", SDKUtility.getCustomer().accessToken).put("c", JSONObject().put("password", "ruthsecret")))
        // the user leaves the app and comes back: the page asks again for the customer and the orders
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(menu); callActivityOnResume(menu) }
        val expired = app.getString(R.string.session_expire)
        StandIn.idleUntil { ShadowDialog.getLatestDialog()?.let { StandIn.find(it.window!!.decorView, expired).isNotEmpty() } == true }
        StandIn.settle(1000)
        assertTrue(!shown(menu, app.getString(R.string.profile_retry)))
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        StandIn.idleUntil { shown(menu, "Login") }
        assertTrue(shown(menu, "Login"))
    }

    /** The account's My orders, logged in on screen, once it lists order. */
    private fun myOrders(email: String, password: String, order: String): Activity {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        StandIn.logInOnScreen(menu, email, password)
        StandIn.tap(menu, "My orders")
        val orders = StandIn.opened(menu)
        StandIn.idleUntil { shown(orders, order) }
        return orders
    }

    /** The details page that a tap on the order's row opens. */
    private fun orderDetails(orders: Activity, order: String): ActivityController<MyOrdersDetailsActivity> {
        StandIn.tap(orders, order)
        return Robolectric.buildActivity(MyOrdersDetailsActivity::class.java, shadowOf(orders).nextStartedActivity).setup()
    }

    @Test
    fun myOrdersListsTheOrdersWhoseDetailsTrackReorderAndCancel() {
        val orders = myOrders("sam@example.com", "hunter22", "Order ID:1003")
        StandIn.screen(orders, "my-orders")
        assertTrue(shown(orders, "Order ID:1002"))
        val details = orderDetails(orders, "Order ID:1003")
        val page = details.get()
        StandIn.idleUntil { shown(page, "Cancel order") }
        StandIn.screen(page, "order-details")
        assertTrue(shown(page, "Flannel Shirt"))

        StandIn.tap(page, "Track")
        val track = JSONObject(shadowOf(page).nextStartedActivity.getStringExtra("feature_details"))
        assertTrue(track.toString(), track.getJSONObject("elements_json").getString("webview_url").endsWith("/orders/1003/status"))

        StandIn.tap(page, "Buy again")
        assertEquals("2", JSONObject(shadowOf(page).nextStartedActivity.getStringExtra("feature_details")).getString("container_id"))
        assertEquals(listOf("gid://shopify/ProductVariant/31"), LocalCart.getInstance().items.map { it.variant_id })

        StandIn.tap(page, "Cancel order")
        // the shop's order once the cancel and refund calls are through, then the page as it comes back
        val status = { SDKUtility.graphClient().send("query(\$id: ID!) { node(id: \$id) { ... on Order { financialStatus } } }",
            JSONObject().put("id", "gid://shopify/Order/1003")).getJSONObject("node").getString("financialStatus") }
        StandIn.idleUntil { status() == "REFUNDED" }
        details.pause().resume()
        StandIn.idleUntil { StandIn.texts(page.window.decorView).any { it.contains("Refunded") } }
        StandIn.screen(page, "order-cancelled")
        assertTrue(StandIn.texts(page.window.decorView).any { it.contains("Refunded") })
    }

    @Test
    fun aFulfilledOrdersDetailsListItsShippedLinesWhichBuyAgainPutsInTheCart() {
        val page = orderDetails(myOrders("jane@example.com", "secret123", "Order ID:1001"), "Order ID:1001").get()
        StandIn.idleUntil { shown(page, "Oxford Shirt") && shown(page, "Buy again") }
        StandIn.screen(page, "fulfilled-order-details")
        assertTrue(StandIn.texts(page.window.decorView).toString(), StandIn.texts(page.window.decorView).containsAll(listOf("Items: 1 ", "S   |   Qty: 2")))

        StandIn.tap(page, "Buy again")
        assertEquals(listOf("gid://shopify/ProductVariant/11" to 2), LocalCart.getInstance().items.map { it.variant_id to it.quantity })
    }

    @Test
    fun myOrdersLoadsTheNextPageWhenScrolledToItsEndAndStopsAtTheLast() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        StandIn.logInOnScreen(menu, "ruth@example.com", "ruthsecret")
        StandIn.tap(menu, "My orders")
        val orders = StandIn.opened(menu)
        StandIn.idleUntil { shown(orders, "Order ID:2012") }
        val list = orders.findViewById<RecyclerView>(R.id.recyclerview_track_order)
        assertEquals(10 + 1, list.adapter!!.itemCount) // a page and the footer
        // the user scrolls to the end: the next page comes, the last one
        list.scrollBy(0, 100_000)
        StandIn.idleUntil { list.adapter!!.itemCount == 12 + 1 }
        list.scrollBy(0, 100_000)
        StandIn.settle(1000)
        StandIn.idleUntil { shown(orders, "Order ID:2001") }
        StandIn.screen(orders, "my-orders-end")
        assertTrue(shown(orders, app.getString(R.string.no_more_order)))
        assertEquals(12 + 1, list.adapter!!.itemCount)
    }

    @Test
    fun editProfileChangesTheCustomersNameAtTheShop() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        StandIn.logInOnScreen(menu, "kim@example.com", "kimsecret")
        StandIn.tap(menu, "Edit profile")
        val edit = StandIn.opened(menu)
        StandIn.idleUntil { editTexts(edit.window.decorView).any { it.text.toString() == "kim@example.com" } }
        edit.findViewById<EditText>(R.id.edit_profile_info_first_name).setText("Kimberly")
        StandIn.tap(edit, "Save")
        StandIn.idleUntil { shown(edit, "Your profile is saved.") }
        StandIn.screen(edit, "edit-profile")
        assertEquals("Kimberly", shopCustomer("firstName"))
    }

    /** Logs in on the Account tab and saves a new password and its confirmation on the Change password sheet. */
    private fun changePassword(menu: Activity, email: String, password: String, newPassword: String, confirmation: String): android.app.Dialog {
        StandIn.logInOnScreen(menu, email, password)
        StandIn.tap(menu, "Change password")
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.editText_password).setText(newPassword)
        sheet.findViewById<EditText>(R.id.editText_confirm_password).setText(confirmation)
        StandIn.tap(sheet.window!!.decorView, "Save")
        return sheet
    }

    @Test
    fun changePasswordLetsTheNewPasswordLogInAndNotTheOld() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        val sheet = changePassword(menu, "max@example.com", "maxsecret", "maxsecret2", "maxsecret2")
        StandIn.idleUntil { ShadowDialog.getLatestDialog() != sheet }
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        StandIn.idleUntil { shown(menu, "Login") }
        assertEquals(null, accessToken("max@example.com", "maxsecret"))
        StandIn.logInOnScreen(menu, "max@example.com", "maxsecret2")
        StandIn.idleUntil { shown(menu, "Max Chan") }
        assertTrue(shown(menu, "Max Chan"))
    }

    @Test
    fun changePasswordRefusesAConfirmationThatDiffersByATrailingSpace() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        changePassword(menu, "kim@example.com", "kimsecret", "kimsecret2", "kimsecret2 ")
        StandIn.settle(2000)
        assertEquals("kimsecret", StandIn.server.data.customer("kim@example.com")["password"])
    }

    @Test
    fun deleteAccountSendsTheCustomersDeletionRequest() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        StandIn.logInOnScreen(menu, "kim@example.com", "kimsecret")
        StandIn.tap(menu, "Delete account")
        val sheet = ShadowDialog.getLatestDialog()
        StandIn.screen(menu, "delete-account")
        StandIn.tap(sheet.window!!.decorView, app.getString(R.string.delete_account_confirm))
        val deletion = { StandIn.server.data.userRequests().any { it["type"] == "delete_account" && it["email"] == "kim@example.com" } }
        StandIn.idleUntil(deletion)
        assertTrue(deletion())
    }

    @Test
    fun theSettingsRowsNotificationSwitchTurnsNotificationsOff() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        StandIn.tap(menu, "Settings")
        val settings = StandIn.opened(menu)
        StandIn.settle(2000)
        StandIn.tap(settings, "Notifications")
        assertEquals(false, CartUtils.getInstance(app).notificationsEnabled(false, false))
    }

    @Test
    fun theUpdateBannerShowsWhenTheStoreAppHasANewerVersion() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        StandIn.idleUntil { shown(menu, app.getString(R.string.update_available)) }
        StandIn.screen(menu, "update-banner")
        assertTrue(shown(menu, app.getString(R.string.update)))
    }

    @Test
    fun theLoyaltyPagesLinksPostTheCustomerOnlyToTheLoyaltyHost() {
        val menu = StandIn.startDemoAccount(app).also { menus += it }
        val page = menu.findViewById<ViewGroup>(R.id.profile_top_integrations).findViewById<WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { page.isShown }
        val bridge = shadowOf(page).getJavascriptInterface("AndroidBridge") as ProfileFragment.ProfileJsBridge
        // the page's script opens a link on another host, then one on its own
        bridge.openURLNew(JSONObject().put("url", StandIn.server.baseUrl().replace("localhost", "127.0.0.1") + "integrations/size_chart").toString())
        bridge.openURLNew(JSONObject().put("url", StandIn.server.baseUrl() + "integrations/loyalty").toString())
        val opened = { ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<WebView?>(R.id.webview_1_webview) }
            .mapNotNull { shadowOf(it).lastLoadData?.data } }
        StandIn.idleUntil { opened().isNotEmpty() }
        StandIn.settle(1000)
        assertEquals(1, opened().size)
        assertTrue(opened().single(), opened().single().contains("Loyalty points"))
    }

    /** A field of the logged-in customer as the shop has it. */
    private fun shopCustomer(field: String) = SDKUtility.graphClient().send("query(\$t: String!) { customer(customerAccessToken: \$t) { $field } }",
        JSONObject().put("t", SDKUtility.getCustomer().accessToken)).getJSONObject("customer").getString(field)

    /** The shop's access token for the login, null when it refuses it. */
    private fun accessToken(email: String, password: String) = SDKUtility.graphClient().send(
        "mutation(\$input: CustomerAccessTokenCreateInput!) { customerAccessTokenCreate(input: \$input) { customerAccessToken { accessToken } } }",
        JSONObject().put("input", JSONObject().put("email", email).put("password", password)))
        .getJSONObject("customerAccessTokenCreate").optJSONObject("customerAccessToken")

    /** The main menu from the start, on its Account tab. */
    private fun accountTab(): Activity {
        val menu = StandIn.startMenu(app).also { menus += it }
        StandIn.tap(menu, "Account")
        StandIn.idleUntil { shown(menu, "My orders") }
        return menu
    }

    private fun shown(activity: Activity, text: String) = StandIn.find(activity.window.decorView, text).isNotEmpty()

    private fun editTexts(view: View): List<EditText> = StandIn.views(view).filterIsInstance<EditText>().filter { it.isShown }

}
