package ecommerce.plobalapps.preview.cart

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity
import ecommerce.plobalapps.preview.activities.SinglePageCheckoutActivity
import ecommerce.plobalapps.preview.fragments.CreditCardFragment
import ecommerce.plobalapps.preview.fragments.UserProfileDialogFragment
import ecommerce.plobalapps.preview.fragments.WebCheckoutFragment
import ecommerce.plobalapps.preview.view.SlidingTabLayout
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest
import ecommerce.plobalapps.shopify.common.SDKUtility
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.CartCounter

/** The cart's jobs from the start: the main menu of demo-store, its Cart tab, taps on the cart's views. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CartJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(app)

    @After
    fun emptyCart() {
        // the next test starts with a new device: no store cart kept, no store app chosen
        ecommerce.plobalapps.preview.MyApplication.getInstance().let {
            it.getSharedPreferences(it.packageName, android.content.Context.MODE_PRIVATE).edit().remove(it.getString(R.string.cart_id)).commit()
        }
        plobalapps.android.baselib.utils.AppConfig.appDetails = plobalapps.android.baselib.model.AppModel()
        // the screens this test started are never destroyed under Robolectric: their broadcast receivers go with them
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java, "mInstance", null)
        plobalapps.android.baselib.utils.AppConfig.appliedGiftCards.clear()
        LocalCart.getInstance().items.clear()
        LocalCart.getInstance().cartID = ""
        CartModel.reset()
        // the login and the checkout that the native checkout's tests leave in the app's singletons
        SDKUtility.setCustomer(null)
        ecommerce.plobalapps.shopify.common.Utility.getInstance(app).setKeyValuePair("ACCESS_TOKEN", "")
        SDKUtility.getInstance(app).setCheckoutNew(null)
    }

    /** Puts a variant in the device's cart as the product page's Add to cart does (the product as the page loads it). */
    private fun addFromProductPage(productId: String, variantTitle: String) {
        SDKUtility.getInstance(app)
        var product: ProductModel? = null
        ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), app, "pdp")
            .fetchById(productId, ConfigModel(), -1, object : ShopifyCallbacks.OrderCallback {
                override fun onResponse(response: Any?) { product = response as ProductModel }
                override fun onError(error: Throwable?) {}
            })
        StandIn.idleUntil { product != null }
        val item = ShoppingCartItem().apply {
            this.product = product
            quantity = 1
            variant_id = product!!.variantList.first { it.title == variantTitle }.variants_Id
            selling_plan_id = ""
            setAvailQuantity(-1)
            setAvailableForSale(true)
        }
        CartCounter.updateItem(LocalCart.getInstance(), item, false, null)
    }

    /** The main menu, then a tap on its Cart tab; the cart screen. */
    private fun openCartTab(menu: FragmentActivity = StandIn.startMenu(app) as FragmentActivity): ShoppingCartFragment {
        val strip = menu.findViewById<SlidingTabLayout>(R.id.sliding_tabs).tabStripView
        (0 until strip.childCount).map { strip.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.menu_pager_tab_title).text.toString() == "Cart" }.performClick()
        StandIn.idleUntil { menu.supportFragmentManager.fragments.any { it is ShoppingCartFragment && it.view != null } }
        return menu.supportFragmentManager.fragments.first { it is ShoppingCartFragment } as ShoppingCartFragment
    }

    @Test
    fun productsAddedOnTheirPagesShowAsTheCartTabsLinesWithTheirTotals() {
        addFromProductPage("gid://shopify/Product/1", "S")
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab().requireView()
        StandIn.idleUntil { StandIn.texts(cart).containsAll(listOf("Linen Shirt", "Total: USD 95.00")) }
        StandIn.screen(cart.context as Activity, "cart-lines")
        val shown = StandIn.texts(cart)
        assertTrue(shown.toString(), shown.containsAll(listOf("Oxford Shirt", "S", "USD 40.00", "Linen Shirt", "Blue", "USD 55.00",
            "Items: 2", "Total: USD 95.00", "Checkout")))
        cart.findViewById<View>(R.id.cart_nested_scroll_view).scrollBy(0, 2000)
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("Subtotal", "Total", "USD 95.00")))
        assertEquals(2, LocalCart.getInstance().items.size)
    }

    /** The cart line that shows this product's name. */
    private fun line(cart: View, name: String): View {
        val list = cart.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.layout_shopping_cart_items)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtview_product_name)?.text?.toString() == name }
    }

    /** The shown view of this id (the list may hold a recycled copy). */
    private fun shown(root: View, id: Int): View = if (root.id == id && root.isShown) root else
        (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { runCatching { shown(group.getChildAt(it), id) }.getOrNull() } }
            ?: throw NoSuchElementException("no shown view " + root.resources.getResourceEntryName(id))

    @Test
    fun plusAndMinusChangeALinesQuantityUpToItsStockWithAMessagePastIt() {
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab().requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Total: USD 55.00") }
        StandIn.tap(line(cart, "Linen Shirt").findViewById(R.id.product_item_addtocart_plus))
        StandIn.idleUntil { StandIn.texts(cart).contains("Total: USD 110.00") }
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("2", "Items: 2", "Total: USD 110.00")))

        StandIn.tap(line(cart, "Linen Shirt").findViewById(R.id.product_item_addtocart_plus))
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Only 2 left", ShadowToast.getTextOfLatestToast())
        assertEquals(2, LocalCart.getInstance().items.single().quantity)
    }

    @Test
    fun aGuestsMoveToFavoritesOnASoldOutLineOpensTheLoginThatTheWishlistAsksFor() {
        addFromProductPage("gid://shopify/Product/1", "L")
        LocalCart.getInstance().items.single().setAvailableForSale(false)
        val cart = openCartTab()
        StandIn.idleUntil { StandIn.texts(cart.requireView()).contains("Oxford Shirt") }
        StandIn.tap(shown(line(cart.requireView(), "Oxford Shirt"), R.id.shopping_cart_item_sold_out_fav_TextView))
        assertEquals(ecommerce.plobalapps.preview.activities.LoginActivity::class.java.name,
            shadowOf(cart.requireActivity()).nextStartedActivity.component!!.className)
        assertEquals(1, LocalCart.getInstance().items.size)
    }

    @Test
    fun anEmptiedCartShowsItsEmptyStateWithoutTotalsCheckoutOrBadge() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val cart = openCartTab().requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Checkout") }
        StandIn.tap(line(cart, "Oxford Shirt").findViewById(R.id.product_item_addtocart_minus))
        StandIn.idleUntil { StandIn.texts(cart).contains("Your cart is empty") }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        StandIn.screen(cart.context as Activity, "cart-empty")
        val shown = StandIn.texts(cart)
        assertTrue(shown.toString(), shown.containsAll(listOf("Your cart is empty", "Continue shopping")))
        assertTrue(shown.toString(), shown.none { it.startsWith("Items") || it.startsWith("Total") || it == "Checkout" })
        // the cart's badge follows the count
        assertTrue(StandIn.views((cart.context as Activity).window.decorView).none { it.id == R.id.txt_cart_count && it.isShown && (it as TextView).text.isNotEmpty() })
    }

    @Test
    fun aWebWidgetsMessageWithoutItsTypeLeavesTheCartAndItsNextTopMessageShows() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val fragment = openCartTab()
        val cart = fragment.requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Checkout") }
        // the bridge as the cart's web widgets get it; a page calls it on the web view's own thread
        val bridge = JavascriptBridge(app, HashMap(), "", "", fragment.requireActivity(), arrayListOf(), fragment, HashMap())
        val fromPage = { call: () -> Unit -> Thread(call).apply { start(); join() }; ShadowLooper.idleMainLooper() }
        fromPage { bridge.setMessage("""{"message": "Thanks for shopping"}""") }
        fromPage { bridge.setMessage("""{"type": "cart", "position": "top", "message": "Free shipping over USD 50"}""") }
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("Free shipping over USD 50", "Oxford Shirt", "Checkout")))
    }

    @Test
    fun aCouponFromTheCartsCouponRowLowersTheTotalAndItsRemoveControlTakesItOff() {
        addFromProductPage("gid://shopify/Product/1", "S")
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val fragment = openCartTab()
        val cart = fragment.requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Apply coupon") }
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("Subtotal", "USD 95.00", "Total: USD 95.00")))
        StandIn.tap(shown(cart, R.id.layout_coupon_code))
        ShadowLooper.idleMainLooper()
        val sheet = (fragment.childFragmentManager.findFragmentByTag("CarPg-") as CouponDialogFragment).requireView()
        sheet.findViewById<android.widget.EditText>(R.id.et_coupon_code).setText("WINTER10")
        StandIn.tap(sheet.findViewById(R.id.tv_proceed_button))
        StandIn.idleUntil { StandIn.texts(cart).contains("Total: USD 85.50") }
        StandIn.screen(cart.context as Activity, "cart-coupon")
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("WINTER10 applied", "Discount", "USD -9.50")))

        StandIn.tap(shown(cart, R.id.img_coupon_select))
        ShadowLooper.idleMainLooper()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil { StandIn.texts(cart).contains("Total: USD 95.00") }
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).contains("Apply coupon"))
    }

    @Test
    fun checkoutOpensTheStoreCartsWebCheckoutAndBackReturnsToTheCart() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val fragment = openCartTab()
        val cart = fragment.requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Checkout") && CartModel.getInstance()?.checkOutUrl != null }
        StandIn.tap(shown(cart, R.id.btn_place_order))
        var opened: android.content.Intent? = null
        StandIn.idleUntil { opened = shadowOf(fragment.requireActivity()).nextStartedActivity; opened != null }
        val checkout = Robolectric.buildActivity(MainActivityContainer::class.java, opened).setup().get()
        val web = checkout.supportFragmentManager.fragments.filterIsInstance<WebCheckoutFragment>().single()
        val webView = web.requireView().findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals(CartModel.getInstance().checkOutUrl, shadowOf(webView).lastLoadedUrl)

        checkout.onBackPressedDispatcher.onBackPressed()
        StandIn.idleUntil { checkout.isFinishing }
        assertTrue(checkout.isFinishing)
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("Oxford Shirt", "Items: 1")))
    }

    @Test
    fun aPhoneLinkOnTheWebCheckoutOpensTheDialerAndTheCheckoutStays() {
        val (checkout, web) = openWebCheckoutOfAShirt()
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:+15550002222"))
        assertEquals(android.content.Intent.ACTION_DIAL, shadowOf(checkout).nextStartedActivity.action)
    }

    @Test
    fun onlyTheShopsCheckoutPageEndsTheWebCheckoutWithItsOrderNotAnotherSitesPage() {
        val (checkout, web) = openWebCheckoutOfAShirt()
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge") as WebCheckoutFragment.WebCheckoutBridge
        // a link took the web view to another site, whose page names an order
        shadowOf(web).webViewClient.onPageStarted(web, "https://elsewhere.example/pay", null)
        bridge.success("{\"order_id\":\"1001\"}")
        StandIn.settle(1500)
        assertTrue(!checkout.isFinishing)
        // back on the shop's checkout page, its order ends the checkout
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        bridge.success("{\"order_id\":\"1001\"}")
        StandIn.idleUntil { checkout.isFinishing }
        assertEquals("1001", shadowOf(checkout).resultIntent.getStringExtra("orderId"))
    }

    /** A shirt added and Checkout tapped in the cart: the web checkout's screen and its web view, once its page loads. */
    private fun openWebCheckoutOfAShirt(): Pair<Activity, android.webkit.WebView> {
        addFromProductPage("gid://shopify/Product/1", "S")
        val fragment = openCartTab()
        StandIn.idleUntil { StandIn.texts(fragment.requireView()).contains("Checkout") && CartModel.getInstance()?.checkOutUrl != null }
        StandIn.tap(shown(fragment.requireView(), R.id.btn_place_order))
        val checkout = StandIn.opened(fragment.requireActivity())
        val web = checkout.findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { shadowOf(web).lastLoadedUrl != null }
        return checkout to web
    }

    /**
     * The shop's own checkout page (of the store cart that the page's URL names), done there by a guest: the cart's
     * lines become a checkout with her email, address and the standard rate, paid with the test card 1; the
     * thank-you URL the page goes to then.
     */
    private fun checkOutOnTheShopsPage(page: String): String {
        val shop = SDKUtility.graphClient()
        val lines = shop.send("query(\$id: ID!) { cart(id: \$id) { lines(first: 10) { edges { node { quantity merchandise { id } } } } } }",
            org.json.JSONObject().put("id", "gid://shopify/Cart/" + Regex("/cart/c/(\\w+)").find(page)!!.groupValues[1])).getJSONObject("cart").getJSONObject("lines").getJSONArray("edges")
        val items = org.json.JSONArray((0 until lines.length()).map { lines.getJSONObject(it).getJSONObject("node") }
            .map { org.json.JSONObject().put("variantId", it.getJSONObject("merchandise").getString("id")).put("quantity", it.getInt("quantity")) })
        val checkout = shop.send("mutation(\$input: CheckoutCreateInput!) { checkoutCreate(input: \$input) { checkout { id webUrl } } }",
            org.json.JSONObject().put("input", org.json.JSONObject().put("lineItems", items).put("email", "gina@example.com")))
            .getJSONObject("checkoutCreate").getJSONObject("checkout")
        val id = org.json.JSONObject().put("id", checkout.getString("id"))
        val address = org.json.JSONObject().put("firstName", "Gina").put("lastName", "Guest").put("address1", "3 Elm St")
            .put("city", "Springfield").put("country", "United States").put("zip", "62701")
        shop.send("mutation(\$id: ID!, \$a: MailingAddressInput!) { checkoutShippingAddressUpdateV2(checkoutId: \$id, shippingAddress: \$a) { checkout { id } } }",
            org.json.JSONObject(id.toString()).put("a", address))
        val due = shop.send("mutation(\$id: ID!) { checkoutShippingLineUpdate(checkoutId: \$id, shippingRateHandle: \"standard\") { checkout { paymentDue { amount currencyCode } } } }",
            id).getJSONObject("checkoutShippingLineUpdate").getJSONObject("checkout").getJSONObject("paymentDue")
        val card = org.json.JSONObject().put("credit_card", org.json.JSONObject().put("number", "1").put("first_name", "Gina").put("last_name", "Guest"))
        val vault = plobalapps.android.baselib.network.RequestClient.CLIENT.newCall(okhttp3.Request.Builder().url("https://${StandIn.server.shopDomain()}/sessions")
            .post(card.toString().toRequestBody("application/json".toMediaType())).build()).execute().body!!.string().let { org.json.JSONObject(it).getString("id") }
        shop.send("mutation(\$id: ID!, \$p: CreditCardPaymentInputV2!) { checkoutCompleteWithCreditCardV2(checkoutId: \$id, payment: \$p) { payment { ready } } }",
            org.json.JSONObject(id.toString()).put("p", org.json.JSONObject().put("paymentAmount", due).put("idempotencyKey", "gina-1")
                .put("billingAddress", address).put("vaultId", vault)))
        return checkout.getString("webUrl") + "/thank_you"
    }

    @Test
    fun aWebCheckoutDoneOnTheShopsPageShowsItsOrderConfirmationAndEmptiesTheCart() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val fragment = openCartTab()
        val menu = fragment.requireActivity()
        StandIn.idleUntil { StandIn.texts(fragment.requireView()).contains("Checkout") && CartModel.getInstance()?.checkOutUrl != null }
        StandIn.tap(shown(fragment.requireView(), R.id.btn_place_order))
        val checkout = StandIn.opened(menu)
        val web = checkout.findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { shadowOf(web).lastLoadedUrl != null }
        // the page is the shop's: it takes the order, then goes to its thank-you page
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, checkOutOnTheShopsPage(shadowOf(web).lastLoadedUrl))
        StandIn.handBack(checkout, menu)
        val confirmation = StandIn.opened(menu)
        val shown = { StandIn.texts(confirmation.window.decorView) }
        StandIn.idleUntil { shown().contains("Oxford Shirt") }
        StandIn.screen(confirmation, "web-checkout-confirmation")
        assertTrue(shown().toString(), shown().contains("Oxford Shirt") && shown().any { it.startsWith("Order #") })

        StandIn.tap(confirmation, "Continue shopping")
        val cart = openCartTab(StandIn.opened(confirmation) as FragmentActivity).requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Your cart is empty") }
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).contains("Your cart is empty") && !StandIn.texts(cart).contains("Oxford Shirt"))
        assertTrue(StandIn.views((cart.context as Activity).window.decorView).none { it.id == R.id.txt_cart_count && it.isShown && (it as TextView).text.isNotEmpty() })
    }

    @Test
    fun theCartFormsNoteReachesTheStoreCartAfterTheLoginThatCheckoutAsksFor() {
        addFromProductPage("gid://shopify/Product/1", "S")
        val fragment = openCartTab()
        val cart = fragment.requireView()
        StandIn.idleUntil { StandIn.texts(cart).contains("Gift wrap") && CartModel.getInstance()?.checkOutUrl != null }
        (shown(cart, R.id.ui_Material_midText_EditText) as android.widget.EditText).setText("Leave at the door")
        // the store app asks for an account at checkout
        org.robolectric.util.ReflectionHelpers.setField(plobalapps.android.baselib.utils.AppConfig.appDetails, "customer_account", "required")
        StandIn.tap(shown(cart, R.id.btn_place_order))
        val login = StandIn.opened(fragment.requireActivity())
        login.findViewById<android.widget.EditText>(R.id.login_activity_email).setText("jane@example.com")
        login.findViewById<android.widget.EditText>(R.id.login_activity_password).setText("secret123")
        StandIn.tap(login, "Log in")
        StandIn.handBack(login, fragment.requireActivity())
        val web = StandIn.opened(fragment.requireActivity()).findViewById<android.webkit.WebView>(R.id.webview_1_webview)
        StandIn.idleUntil { shadowOf(web).lastLoadedUrl != null }

        val store = SDKUtility.graphClient().send("query(\$id: ID!) { cart(id: \$id) { checkoutUrl note } }",
            org.json.JSONObject().put("id", LocalCart.getInstance().cartID)).getJSONObject("cart")
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith(store.getString("checkoutUrl")))
        assertEquals("Leave at the door", store.getString("note"))
    }

    @Test
    fun aGiftCardFromTheCartsInputPaysPartOfTheTotalAndAnUnknownCodeGetsItsMessage() {
        addFromProductPage("gid://shopify/Product/1", "S")
        addFromProductPage("gid://shopify/Product/2", "Blue")
        val cart = openCartTab().requireView()
        StandIn.idleUntil { runCatching { shown(cart, R.id.btn_offer) }.isSuccess && StandIn.texts(cart).contains("Total: USD 95.00") }
        val error = { (shown(cart, R.id.offer_TextInputLayout) as com.google.android.material.textfield.TextInputLayout).error?.toString() }
        (shown(cart, R.id.editTxt_offer) as android.widget.EditText).setText("NOSUCHCARD")
        StandIn.tap(shown(cart, R.id.btn_offer))
        StandIn.idleUntil { error() != null }
        assertEquals("This gift card code is not valid.", error())

        (shown(cart, R.id.editTxt_offer) as android.widget.EditText).setText("GIFT25ABCD")
        StandIn.tap(shown(cart, R.id.btn_offer))
        StandIn.idleUntil { StandIn.texts(cart).contains("Total: USD 70.00") }
        assertTrue(StandIn.texts(cart).toString(), StandIn.texts(cart).containsAll(listOf("Total: USD 70.00", "Gift card •••• ABCD")))
    }

    /**
     * The demo code's store app checks out natively: its Cart row (the drawer opened by the
     * toolbar's menu button), Checkout, the login as Jane, the single-page checkout of the cart's
     * line, Jane's address picked, the rates that come with it and the card the + of Payment takes. A customer of store.json other than Jane may log in
     * (one whose new order the other tests' view of Jane's orders doesn't meet).
     */
    private fun payNatively(cardNumber: String, email: String = "jane@example.com",
                            password: String = "secret123", street: String = "1 Main St"): Pair<FragmentActivity, SinglePageCheckoutActivity> {
        addFromProductPage("gid://shopify/Product/1", "S")
        val menu = StandIn.startDemoMenu(app)
        StandIn.drawerRow(menu, "Cart")
        val host = menu as FragmentActivity
        val shownCart = { host.supportFragmentManager.fragments.firstOrNull { it is ShoppingCartFragment && it.view?.isShown == true } }
        StandIn.idleUntil { shownCart()?.let { StandIn.texts(it.requireView()).contains("Checkout") } == true }
        StandIn.tap(shown(shownCart()!!.requireView(), R.id.btn_place_order))
        var login: android.content.Intent? = null
        StandIn.idleUntil { login = shadowOf(host).nextStartedActivity; login != null }
        val loginScreen = Robolectric.buildActivity(ecommerce.plobalapps.preview.activities.LoginActivity::class.java, login).setup().get()
        var checkout: android.content.Intent? = null
        loginScreen.findViewById<android.widget.EditText>(R.id.login_activity_email).setText(email)
        loginScreen.findViewById<android.widget.EditText>(R.id.login_activity_password).setText(password)
        StandIn.tap(loginScreen.findViewById(R.id.login_activity_button))
        StandIn.idleUntil { loginScreen.isFinishing }
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, shadowOf(loginScreen).resultIntent)
        StandIn.idleUntil { checkout = shadowOf(host).nextStartedActivity; checkout != null }
        val onePage = Robolectric.buildActivity(OnePageCheckoutActivity::class.java, checkout).setup().get()
        val single = Robolectric.buildActivity(SinglePageCheckoutActivity::class.java, shadowOf(onePage).nextStartedActivity).setup().get()
        val page = single.window.decorView
        StandIn.idleUntil { StandIn.texts(page).contains("Oxford Shirt") }
        assertTrue(StandIn.texts(page).toString(), StandIn.texts(page).containsAll(listOf("Oxford Shirt", "S", "USD 40.00")))
        assertTrue(StandIn.texts(page).contains("Signed in as $email"))

        StandIn.tap(single.findViewById(R.id.address_shipping_selected_address_add_imageView))
        ShadowLooper.idleMainLooper()
        val sheet = single.supportFragmentManager.fragments.filterIsInstance<UserProfileDialogFragment>().single().requireView()
        val addresses = { sheet.findViewById<ViewGroup>(R.id.user_profile_dialog_addresses).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } } }
        StandIn.idleUntil { addresses().isNotEmpty() }
        StandIn.tap(addresses().first { it.text.contains(street) })
        StandIn.idleUntil { StandIn.texts(page).contains("Standard") && single.findViewById<View>(R.id.address_shipping_selected_rate_edit_imageView).isShown }
        StandIn.screen(single, "single-page-checkout")
        assertTrue(StandIn.texts(page).toString(), StandIn.texts(page).containsAll(listOf("Shipping method", "Standard", "USD 5.00", "Total", "USD 49.00"))
            && StandIn.texts(page).any { it.startsWith(street) })
        assertEquals("USD 49.00", single.findViewById<TextView>(R.id.single_checkout_statusbar_total_textview).text.toString())

        StandIn.tap(single.findViewById(R.id.address_shipping_selected_rate_edit_imageView))
        ShadowLooper.idleMainLooper()
        val card = single.supportFragmentManager.fragments.filterIsInstance<CreditCardFragment>().single().requireView()
        mapOf(R.id.credit_card_number to cardNumber, R.id.credit_card_first_name to "Jane", R.id.credit_card_last_name to "Doe",
            R.id.credit_card_expire_month to "12", R.id.credit_card_expire_year to "2030", R.id.credit_card_verification_code to "123")
            .forEach { (id, text) -> card.findViewById<android.widget.EditText>(id).setText(text) }
        StandIn.tap(card.findViewById(R.id.credit_card_save))
        ShadowLooper.idleMainLooper()
        StandIn.tap(single.findViewById(R.id.checkout_confirm_button))
        return host to single
    }

    @Test
    fun aNativeCheckoutPaidWithAGoodCardShowsItsOrderConfirmationAndTheOrderInMyOrders() {
        val (menu, single) = payNatively("1", email = "eve@example.com", password = "evesecret", street = "2 Oak Ave")
        var next: android.content.Intent? = null
        StandIn.idleUntil { next = shadowOf(single).nextStartedActivity; next != null }
        val confirmation = Robolectric.buildActivity(OnePageCheckoutActivity::class.java, next).setup().get()
        val shown = { StandIn.texts(confirmation.window.decorView) }
        StandIn.idleUntil { shown().contains("Thank you Eve Moss!") }
        StandIn.screen(confirmation, "order-confirmation")
        assertTrue(shown().toString(), shown().containsAll(listOf("Thank you Eve Moss!", "Oxford Shirt", "USD 49.00")) && shown().any { it.startsWith("Order #") })

        // the Account tab's orders list it
        val number = shown().first { it.startsWith("Order #") }.removePrefix("Order #")
        StandIn.drawerRow(menu, "Account")
        StandIn.idleUntil { StandIn.texts(menu.window.decorView).contains("My orders") }
        // the tab's my_orders config (the order list's layout, which the row reads) comes beside the row, and before a user's tap
        val layout = app.getString(R.string.tag_source_screen_my_orders) + "layout_id"
        StandIn.idleUntil { app.getSharedPreferences(app.packageName, 0).contains(layout) }
        StandIn.tap(generateSequence(StandIn.views(menu.window.decorView).first { (it as? TextView)?.text?.toString() == "My orders" && it.isShown }) { it.parent as? View }.first { it.isClickable })
        var intent: android.content.Intent? = null
        StandIn.idleUntil { intent = shadowOf(menu).nextStartedActivity; intent != null }
        @Suppress("UNCHECKED_CAST")
        val orders = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
        StandIn.idleUntil { StandIn.texts(orders.window.decorView).contains("Order ID:$number") }
        assertTrue(StandIn.texts(orders.window.decorView).toString(), StandIn.texts(orders.window.decorView).contains("Order ID:$number"))
    }

    @Test
    fun aDeclinedCardShowsItsMessageOnTheSinglePageCheckout() {
        val (_, single) = payNatively("2")
        val message = { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        StandIn.idleUntil { message() == "Your card was declined" }
        assertEquals("Your card was declined", message())
        assertTrue(single.findViewById<View>(R.id.checkout_confirm_button).isShown)
    }

    @Test
    fun aCardThatAsksFor3DSecureOpensItsCheckPage() {
        val (_, single) = payNatively("3")
        var next: android.content.Intent? = null
        StandIn.idleUntil { next = shadowOf(single).nextStartedActivity; next != null }
        assertEquals(MainActivityContainer::class.java.name, next!!.component!!.className)
        val feature = org.json.JSONObject(next!!.getStringExtra("feature_details")!!)
        assertTrue(feature.toString(), feature.getJSONObject("elements_json").getString("webview_url").contains("/3ds/"))
    }
}
