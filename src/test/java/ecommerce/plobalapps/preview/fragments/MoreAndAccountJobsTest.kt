/*
 * Walks whole user tasks through the store app. Each starts from StandIn.startMenu or
 * startDemoAccount and moves on only by tapping text shown on screen. The test then checks what
 * appears and, where it matters, what the shop received. Waits go through idleUntil on visible
 * text, and screen is given each reached state under a name, with native graphics turned on. Every
 * test starts logged out, with the stored ACCESS_TOKEN blanked. Afterwards, stopScreens and
 * clearing the customer keep screens and logins from carrying into the next test.
 */
package ecommerce.plobalapps.preview.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.StandIn.find
import ecommerce.plobalapps.preview.StandIn.idleUntil
import ecommerce.plobalapps.preview.StandIn.screen
import ecommerce.plobalapps.preview.StandIn.settle
import ecommerce.plobalapps.preview.StandIn.tap
import ecommerce.plobalapps.preview.StandIn.texts
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The More and Account tabs' jobs, each from the start (demo-store's menu) by taps on shown, labelled views. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoreAndAccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() {
        SDKUtility.setCustomer(null)
        // Both the customer held by SDKUtility and the ACCESS_TOKEN value kept through Utility are
        // reset, so a test starts with neither.
        Utility.getInstance(app).setKeyValuePair("ACCESS_TOKEN", "")
    }

    @After
    fun leave() {
        StandIn.stopScreens()
        SDKUtility.setCustomer(null)
    }

    @Test
    fun aPickedCurrencyPricesTheProductsInItAlsoAfterANewStart() {
        val menu = tab("More", "Currency")
        tap(menu, "Currency")
        // The currency picker is an android.app.AlertDialog, and clickOnItem(1) chooses its second
        // entry, which the next wait expects to be Euro.
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(1)
        idleUntil { shows(menu, "Euro") }
        screen(menu, "more-euro")
        tap(menu, "Home")
        idleUntil { shows(menu, "€50.60") }
        // Scrolls the first scrollable view by 250 pixels to bring the second product row into
        // view; the safe call skips the scroll when no scrollable view is found.
        StandIn.scrollable(menu.window.decorView)?.scrollBy(0, 250)
        screen(menu, "home-euro-shown")
        assertTrue(shows(menu, "€36.80"))
        tap(menu, "Oxford Shirt")
        val page = StandIn.opened(menu)
        idleUntil { shows(page, "€36.80") }
        screen(page, "product-euro")
        assertTrue(shows(page, "€36.80"))
        // A fresh start of the menu must still price in euros, so the choice is stored beyond the
        // running screens.
        val again = StandIn.startMenu(app)
        idleUntil { shows(again, "€50.60") }
        screen(again, "home-euro")
        // Takes the texts in screen order from the first "Oxford Shirt" on, drops the "Add to
        // cart" labels and keeps five. For example: name, price €36.80, price €46.00, then the
        // next product "Linen Shirt" and its €50.60.
        assertEquals(listOf("Oxford Shirt", "€36.80", "€46.00", "Linen Shirt", "€50.60"),
            texts(again.window.decorView).dropWhile { it != "Oxford Shirt" }.filter { it != "Add to cart" }.take(5))
    }

    @Test
    fun aPickedLanguageLoadsTheStoreAppAgainInItAndItsProductPagesReadIt() {
        val menu = tab("More", "Language")
        tap(menu, "Language")
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(1)
        // Picking a language starts a new launcher, and that launcher then starts another screen
        // of its own. The loop below polls until it has done so.
        val launcher = StandIn.open(shadowOf(menu).nextStartedActivity)
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is stored in next inside the
        // condition rather than read a second time.
        idleUntil { next = shadowOf(launcher).nextStartedActivity; next != null }
        val again = StandIn.open(next!!)
        tap(again, "More")
        idleUntil { shows(again, "Français") }
        // settle gives work still pending after the text appeared time to finish before the screen
        // is recorded.
        settle()
        screen(again, "more-francais")
        assertTrue(shows(again, "Français"))
        tap(again, "Home")
        val page = StandIn.openProduct(again, "Oxford Shirt")
        idleUntil { shows(page, "Chemise Oxford") }
        screen(page, "product-francais")
        assertTrue(shows(page, "Chemise Oxford"))
    }

    @Test
    fun theExitPreviewRowKeepsItsLabelAfterALogout() {
        val menu = tab("More", "Exit preview")
        tap(menu, "Account")
        // Logs Sam in first so that the Logout row exists and the logout has a session to end.
        StandIn.logInOnScreen(menu, "sam@example.com", "hunter22")
        tap(menu, "Logout")
        // Answers the logout confirmation, without which the customer would stay set and the wait
        // below would not end.
        StandIn.confirm("OK")
        idleUntil { SDKUtility.getCustomer() == null }
        settle(2_000, menu)
        // the logout happened: no customer, and the account page offers the login again
        assertTrue(texts(menu.window.decorView, true).toString(), SDKUtility.getCustomer() == null && texts(menu.window.decorView, true).contains("Login"))
        tap(menu, "More")
        StandIn.settle(1_000, menu)
        // Only the logout row is passed to screen, not the whole window.
        screen(menu.findViewById<View>(R.id.layout_logout), "more-preview-logged-out")
        // After the logout the row's label must still read "Exit preview".
        assertEquals("Exit preview", menu.findViewById<android.widget.TextView>(R.id.txtview_logout).text.toString())
    }

    @Test
    fun contactUsShowsTheShopsContactPageUnderItsTitle() {
        val menu = tab("More", "Contact us")
        tap(menu, "Contact us")
        val page = StandIn.opened(menu)
        settle()
        screen(page, "contact-us")
        assertTrue(shows(page, "Contact us"))
        // single requires exactly one WebView on the page and throws on none or several.
        val url = shadowOf(StandIn.views(page.window.decorView).filterIsInstance<WebView>().single()).lastLoadedUrl
        assertEquals("/pages/contact", Uri.parse(url).path)
        // what the page's web view gets from the shop (a reply other than 2xx would throw)
        val html = plobalapps.android.baselib.network.RequestClient.fetch(Request.Builder().url(url).build())
        // The shop's contact page must carry the shop's help address.
        assertTrue(html, html.contains("help@demo-store.example"))
    }

    @Test
    fun aCollectionNotificationListsItsProductsAndAFeatureOneOpensItsScreen() {
        val menu = tab("More", "Notifications")
        tap(menu, "Notifications")
        val list = StandIn.opened(menu)
        // Both notifications are tapped on the list screen, so the second opens from the list
        // rather than from the products screen shown by the first.
        tap(list, "News 12")
        val products = StandIn.opened(list)
        idleUntil { shows(products, "Linen Shirt") }
        screen(products, "notification-collection")
        assertTrue(shows(products, "Oxford Shirt"))
        tap(list, "News 11")
        val feature = StandIn.opened(list)
        idleUntil { shows(feature, "Contact us") }
        screen(feature, "notification-feature")
        assertTrue(shows(feature, "Contact us"))
    }

    @Test
    fun theDeleteAccountSheetSaysWhatItDoesAndBackingOutKeepsTheAccount() {
        // Starts from the demo account screen rather than from the menu's tabs.
        val menu = StandIn.startDemoAccount(app)
        StandIn.logInOnScreen(menu, "eve@example.com", "evesecret")
        idleUntil { shows(menu, "Eve Moss") }
        tap(menu, "Delete account")
        // The dialog shown last is the one the Delete account tap just opened.
        val sheet = ShadowDialog.getLatestDialog()
        settle()
        screen(sheet.window!!.decorView, "delete-account-sheet")
        assertTrue(shows(sheet.window!!.decorView, app.getString(R.string.delete_account_message)))
        assertTrue(shows(sheet.window!!.decorView, app.getString(R.string.delete_account_confirm)))
        // the user backs out of the sheet
        sheet.onBackPressed()
        settle(2000)
        assertFalse(sheet.isShowing)
        // The shop must have recorded no delete_account request for Eve.
        assertTrue(StandIn.server.data.userRequests().none { it["type"] == "delete_account" && it["email"] == "eve@example.com" })
        assertTrue(shows(menu, "Eve Moss"))
    }

    @Test
    fun myOrdersRowsShowTheirLinesPictures() {
        val menu = StandIn.startDemoAccount(app)
        StandIn.logInOnScreen(menu, "sam@example.com", "hunter22")
        // the app's picture loader, recording what the screens ask it for
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        // The transformer records each requested URI and returns the request unchanged, so
        // pictures still load as usual.
        val loader = com.squareup.picasso.Picasso.Builder(app).requestTransformer { asked += it.uri.toString(); it }.build()
        // Reflection puts the recording loader into ImageLoaderFactory's picasso field; set(null)
        // works only because the field is static.
        plobalapps.android.baselib.ImageLoaderFactory::class.java.getDeclaredField("picasso").apply { isAccessible = true }.set(null, loader)
        tap(menu, "My orders")
        val orders = StandIn.opened(menu)
        idleUntil { shows(orders, "Order ID:1003") }
        screen(orders, "my-orders-pictures")
        // Only visible order-line pictures count, which excludes rows out of view and other
        // ImageViews.
        val pictures = StandIn.views(orders.window.decorView).filterIsInstance<ImageView>().filter { it.id == R.id.my_order_next_item_imageView && it.isShown }
        assertEquals(2, pictures.size)
        // At least one picture asked for must be the flannel image; the asked list is printed if
        // none is.
        assertTrue(asked.toString(), asked.any { it.endsWith("/images/flannel.png") })
    }

    @Test
    fun aWrongPasswordSaysTheShopDoesNotKnowTheLogin() {
        val menu = tab("Account", "My orders")
        tap(menu, "Login")
        val login = StandIn.opened(menu)
        login.findViewById<EditText>(R.id.login_activity_email).setText("sam@example.com")
        login.findViewById<EditText>(R.id.login_activity_password).setText("wrong-one")
        tap(login, "Log in")
        idleUntil { shows(login, "Unidentified customer") }
        screen(login, "login-wrong-password")
        assertTrue(shows(login, "Unidentified customer"))
        // A wrong password must show only the shop's message, never a session-expired dialog.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && shows(it.window!!.decorView, app.getString(R.string.session_expire)) })
    }

    /** The main menu from the start, its tab tapped, once the text shows there. */
    private fun tab(name: String, text: String): Activity {
        val menu = StandIn.startMenu(app)
        tap(menu, name)
        idleUntil { shows(menu, text) }
        return menu
    }

    private fun shows(activity: Activity, text: String) = shows(activity.window.decorView, text)

    /**
     * Any view whose text matches counts as shown.
     */
    private fun shows(root: View, text: String) = find(root, text).isNotEmpty()

}
