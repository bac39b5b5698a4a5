package ecommerce.plobalapps.preview

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.services.ShopifyService
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.SDKUtility
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.utils.AppConfig
import storestub.StoreServer
import java.util.concurrent.TimeUnit

/** The store stand-in for the tests: one per test JVM, on free ports, trusted over TLS. */
object StandIn {
    val server: StoreServer by lazy { StoreServer(0, 0).also { it.trustInThisJvm() } }

    /** Lets the screens' bindService reach the real ShopifyService, as the device's system would. */
    fun bindShopifyService(app: Application) {
        val service = Robolectric.setupService(ShopifyService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ShopifyService::class.java),
            service.onBind(Intent(app, ShopifyService::class.java)))
    }

    /** Points the app's base_url setting and its host settings (the code's fixed hosts) at the stand-in. */
    fun pointAppAt(context: Context, baseUrl: String = server.baseUrl()) {
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putString("base_url", baseUrl).putString("live_stream_url", baseUrl)
            .putString("deeplink_script_url", baseUrl + "scripts/deeplink").putString("scripts_url", baseUrl).commit()
    }

    /**
     * Points the app at the stand-in and takes its store app (demo-store) as the current one: its
     * app id, and its shop's domain and token as the launcher takes them from the init reply; a new
     * process on a new device (no customer logged in, an empty cart).
     */
    fun useStore(context: Context) {
        newProcess()
        SDKUtility.setCustomer(null)
        plobalapps.android.baselib.model.LocalCart.getInstance().items.clear()
        pointAppAt(context)
        AppConfig.appDetails.app_id = "demo-store-app"
        AppDetailsProvider.getInstance().updateFromJson(context, JSONObject().put("platform", "shopify")
            .put("myshopify_domain", server.shopDomain()).put("access_token", "demo-storefront-token"))
    }

    /** Logs a customer of store.json in through the shop's customerAccessTokenCreate; the customer. */
    fun logIn(context: Context, email: String, password: String): Customer {
        SDKUtility.getInstance(context)
        val payload = SDKUtility.graphClient().send(
            "mutation(\$input: CustomerAccessTokenCreateInput!) { customerAccessTokenCreate(input: \$input) { " +
                "customerAccessToken { accessToken } customerUserErrors { message } } }",
            JSONObject().put("input", JSONObject().put("email", email).put("password", password)))
            .getJSONObject("customerAccessTokenCreate")
        val customer = Customer().apply {
            this.email = email
            accessToken = payload.getJSONObject("customerAccessToken").getString("accessToken")
        }
        SDKUtility.setCustomer(customer)
        return customer
    }

    /** Caches the stand-in's init reply for demo-store as the launcher does (the app helper reads it). */
    fun cacheInitReply(context: Context) {
        val reply = OkHttpClient().newCall(Request.Builder()
            .url(server.baseUrl() + "init?code=demo-store&device_token=t&mac_id=m")
            .header("Api-Key", context.getString(R.string.api_key)).header("App-Id", context.getString(R.string.app_id))
            .build()).execute().body!!.string()
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putString(context.getString(R.string.review_client_details), reply).commit()
    }

    /**
     * Starts as a user does: the launcher (PreviewMainActivity) with the real service bound, the
     * preview code typed and submitted; the main menu it opens, set up. Play services keeps in statics
     * the package manager of the first app that asked and the meta-data it read there; under
     * Robolectric they outlive that test's app, so they are reset for the launcher's availability check;
     * so is LocalBroadcastManager's, whose receivers (an earlier test's screens) would get this test's broadcasts.
     */
    fun startMenu(app: Application, code: String = "demo-store"): android.app.Activity = startMenuBy(app) { launcher ->
        launcher.findViewById<android.widget.EditText>(R.id.review_main_editText).setText(code)
        launcher.findViewById<android.view.View>(R.id.review_main_button).performClick()
    }

    /** Starts as startMenu does, by a tap on the launcher's "Try the demo app" (the demo code's store app). */
    fun startDemoMenu(app: Application): android.app.Activity = startMenuBy(app) { launcher ->
        val demo = launcher.findViewById<android.view.View>(R.id.button_demoapp)
        idleUntil { demo.visibility == android.view.View.VISIBLE }
        demo.performClick()
    }

    /** The screens of the last start, which the next one destroys (their receivers outlive a test). */
    val started = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Destroys the screens of the last start, as leaving the app does: a later test's replies and broadcasts would reach them. */
    fun stopScreens() {
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
    }

    /** Starts the screen of the intent as the system does (it stops with the start's screens). */
    fun open(intent: Intent): android.app.Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        return Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()
    }

    /** The screen that the last tap on activity started, as the system starts it, once it settled. */
    fun opened(activity: android.app.Activity): android.app.Activity {
        var intent: Intent? = null
        idleUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return open(intent!!).also { settle(2_000) }
    }

    /** Types the keywords into the search screen's field, as the keyboard does, and lets the search come. */
    fun type(activity: android.app.Activity, keywords: String) {
        activity.findViewById<android.widget.EditText>(ecommerce.plobalapps.preview.R.id.search_product_search_edittext).setText(keywords)
        settle(4_000, activity)
    }

    /** The first shown list under view that can scroll down further. */
    fun scrollable(view: android.view.View): android.view.View? = when {
        !view.isShown -> null
        view is androidx.recyclerview.widget.RecyclerView && view.canScrollVertically(1) -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { scrollable(view.getChildAt(it)) }
        else -> null
    }

    /** A tap on the screen's card titled title (the list swiped up until it shows); the product page it opens, once it loaded. */
    fun openProduct(menu: android.app.Activity, title: String): ecommerce.plobalapps.preview.activities.ProductDetailsActivity {
        idleUntil { find(menu.window.decorView, title).isNotEmpty().also { if (!it) scrollable(menu.window.decorView)?.scrollBy(0, 200) } }
        tap(find(menu.window.decorView, title).first())
        val page = opened(menu) as ecommerce.plobalapps.preview.activities.ProductDetailsActivity
        idleUntil { !page.findViewById<android.view.View>(ecommerce.plobalapps.preview.R.id.product_details_transparent_view).isShown }
        return page
    }

    /** Adds the product from its card on the screen: Add to cart, then in the sheet that asks for it the option value and Add to cart. */
    fun addFromCard(screen: android.app.Activity, title: String, option: String) {
        idleUntil { find(screen.window.decorView, title).isNotEmpty() }
        var card: android.view.View = find(screen.window.decorView, title).first()
        while (card.id != ecommerce.plobalapps.preview.R.id.product_grid_item_cardview) card = card.parent as android.view.View
        tap(card, "Add to cart")
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        tap(sheet, option)
        tap(sheet, "Add to cart")
        settle(2_000, screen)
    }

    /** Taps the button labelled label of the confirmation that the last tap showed. */
    fun confirm(label: String = "Confirm") {
        val button = { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            ?.let { dialog -> listOf(-1, -2, -3).mapNotNull { dialog.getButton(it) }.firstOrNull { it.text.toString() == label } } }
        idleUntil { button() != null }
        tap(button() ?: throw AssertionError("no confirmation with $label shows"))
    }

    /** Opens the menu's drawer by the toolbar's menu button, as a user does, drawing its slide. */
    fun openDrawer(menu: android.app.Activity) {
        idleUntil { described(menu.window.decorView, menu.getString(ecommerce.plobalapps.preview.R.string.drawer_open)) != null }
        tap(described(menu.window.decorView, menu.getString(ecommerce.plobalapps.preview.R.string.drawer_open))!!)
        val drawer = menu.findViewById<androidx.drawerlayout.widget.DrawerLayout?>(ecommerce.plobalapps.preview.R.id.main_menu_7_drawer_layout)
        if (drawer == null) settle(1_000, menu) else drawUntil(menu) { drawer.isDrawerOpen(androidx.core.view.GravityCompat.START) }
    }

    /** Taps the type 7 menu's drawer row that reads name, the drawer opened by the toolbar's menu button; once the drawer closed. */
    fun drawerRow(menu: android.app.Activity, name: String) {
        openDrawer(menu)
        val rows = menu.findViewById<android.view.View>(ecommerce.plobalapps.preview.R.id.menu_layout_7_ListView)
        drawUntil(menu) { find(rows, name).isNotEmpty() }
        tap(rows, name)
        val drawer = menu.findViewById<androidx.drawerlayout.widget.DrawerLayout>(ecommerce.plobalapps.preview.R.id.main_menu_7_drawer_layout)
        drawUntil(menu) { !drawer.isDrawerVisible(androidx.core.view.GravityCompat.START) }
    }

    /** The demo app's Account screen (menu type 7, with My orders and Delete account) from the start: its drawer's Account row tapped. */
    fun startDemoAccount(app: Application): android.app.Activity {
        val menu = startDemoMenu(app)
        openDrawer(menu)
        tap(menu, "Account")
        idleUntil { find(menu.window.decorView, "My orders").isNotEmpty() }
        return menu
    }

    /** Logs in through the screen's Login row and the login screen, as the user types it; the login screen hands its result back. */
    fun logInOnScreen(menu: android.app.Activity, email: String, password: String) {
        tap(menu, "Login")
        val login = opened(menu)
        login.findViewById<android.widget.EditText>(ecommerce.plobalapps.preview.R.id.login_activity_email).setText(email)
        login.findViewById<android.widget.EditText>(ecommerce.plobalapps.preview.R.id.login_activity_password).setText(password)
        tap(login, "Log in")
        idleUntil { login.isFinishing }
        val started = shadowOf(menu).nextStartedActivityForResult
        shadowOf(menu).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        settle(500)
    }

    /** Hands the finished screen's result to the screen that started it for one, as the system does. */
    fun handBack(finished: android.app.Activity, starter: android.app.Activity) {
        idleUntil { finished.isFinishing }
        shadowOf(starter).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        settle(4_000, starter)
    }

    /**
     * The app's statics start as in a new process: an earlier start's screens are destroyed (type
     * 7's menu empties its fragment stack then) and the store app's details are new.
     */
    private fun startMenuBy(app: Application, submit: (android.app.Activity) -> Unit): android.app.Activity {
        stopScreens()
        newProcess()
        AppConfig.appDetails = plobalapps.android.baselib.model.AppModel()
        org.robolectric.util.ReflectionHelpers.setStaticField(com.google.android.gms.common.wrappers.Wrappers::class.java,
            "zza", com.google.android.gms.common.wrappers.Wrappers())
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.common.internal.zzag"), "zzb", false)
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java,
            "mInstance", null)
        pointAppAt(app)
        bindShopifyService(app)
        val launcher = Robolectric.buildActivity(ecommerce.plobalapps.preview.activities.PreviewMainActivity::class.java).setup()
            .also { started.add(it) }.get()
        submit(launcher)
        var next: Intent? = null
        idleUntil { next = shadowOf(launcher).nextStartedActivity; next != null }
        @Suppress("UNCHECKED_CAST")
        val menuClass = Class.forName(next!!.component!!.className) as Class<android.app.Activity>
        val menu = Robolectric.buildActivity(menuClass, next).setup().also { started.add(it) }.get()
        ShadowLooper.idleMainLooper()
        return menu
    }

    /**
     * The app's singletons as a new process has them: each test has a new Application, and a
     * singleton kept from an earlier test holds that test's context, checkout and store cart; so do the
     * app state keeper's flags (categories loaded, pages ...). The logged-in customer and the device
     * cart's lines stay (a test logs in or adds products before it starts the menu).
     */
    private fun newProcess() {
        listOf(plobalapps.android.baselib.utils.AppConfigManager::class.java, SDKUtility::class.java, plobalapps.android.baselib.utils.CartUtils::class.java,
            ecommerce.plobalapps.shopify.sync.CartSync::class.java, plobalapps.android.baselib.network.CartLoadState::class.java,
            plobalapps.android.baselib.network.HttpConnectionHelper::class.java, plobalapps.android.baselib.utils.CurrencyFormatter::class.java,
            ecommerce.plobalapps.shopify.common.Utility::class.java, ecommerce.plobalapps.shopify.common.DynamicLayoutUtility::class.java,
            plobalapps.android.baselib.ImageLoaderFactory::class.java)
            .forEach { type -> type.declaredFields.filter { java.lang.reflect.Modifier.isStatic(it.modifiers) &&
                !java.lang.reflect.Modifier.isFinal(it.modifiers) && it.name != "customer" }
                .forEach { it.isAccessible = true; it.set(null, if (it.type == Boolean::class.javaPrimitiveType) false
                    else if (it.type == Int::class.javaPrimitiveType) 0 else null) } }
        ecommerce.plobalapps.shopify.buy3.model.CartModel.reset()
        plobalapps.android.baselib.model.LocalCart.getInstance().apply {
            syncedCartItems.clear(); notSyncedCartItems.clear(); cartID = ""
        }
        // the configs kept as fetched: the cart form's fields (their models) keep what an earlier test typed in them
        org.robolectric.util.ReflectionHelpers.getStaticField<MutableMap<*, *>>(ecommerce.plobalapps.shopify.common.GetConfigHandler::class.java, "fetched").clear()
    }

    /** Runs the main looper, its clock going on with real time, until done() holds (at most 20 s). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** A Messenger whose replies land in the list, and a wait for the first of them. */
    class Replies {
        val received = mutableListOf<Message>()
        val messenger = Messenger(Handler(Looper.getMainLooper()) { received.add(Message.obtain(it)); true })

        fun await(): Message {
            idleUntil { received.isNotEmpty() }
            return received.first()
        }
    }

    /** Saves the screen as target/screens/<name>.png (a test's screen, to look at). */
    fun screen(activity: android.app.Activity, name: String) = screen(activity.window.decorView, name)

    /** Saves a window's views (a dialog's, a sheet's) as target/screens/<name>.png. */
    fun screen(root: android.view.View, name: String) {
        val bitmap = android.graphics.Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = java.io.File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The view and all the views under it. */
    fun views(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Whether the view shows (with onScreen, within the screen's bounds: not scrolled out of them). */
    private fun shows(view: android.view.View, onScreen: Boolean) = view.isShown && (!onScreen || view.getGlobalVisibleRect(android.graphics.Rect()))

    /** The texts shown under view, in the order of the views (blank ones and typed fields left out). */
    fun texts(view: android.view.View, onScreen: Boolean = false): List<String> = when {
        !shows(view, onScreen) || view is android.widget.EditText -> emptyList()
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), onScreen) }
        view is android.widget.TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The shown text views under view whose text is text. */
    fun find(view: android.view.View, text: String, onScreen: Boolean = false): List<android.view.View> = when {
        !shows(view, onScreen) -> emptyList()
        view is android.widget.TextView && view.text.toString() == text -> listOf(view)
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), text, onScreen) }
        else -> emptyList()
    }

    /** The first shown view with that content description, such as an icon button's. */
    fun described(view: android.view.View, description: String): android.view.View? = if (view.contentDescription == description && view.isShown) view
        else (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { described(group.getChildAt(it), description) } }

    /** The view or its first container that takes taps. */
    fun tappable(view: android.view.View): android.view.View? =
        if (view.isClickable || view.hasOnClickListeners()) view else (view.parent as? android.view.View)?.let { tappable(it) }

    /** Taps the view, or the nearest of its containers that takes taps, as a finger on it does; then lets the screen settle. */
    fun tap(view: android.view.View) {
        val target = tappable(view) ?: throw AssertionError("nothing takes a tap on $view")
        // a finger lands on a view with a size (a dialog's window takes none here)
        if (!target.isShown || !target.isEnabled || target.rootView.width > 0 && (target.width == 0 || target.height == 0))
            throw AssertionError("$target is not shown, sized and enabled")
        // what other screens started before (the queue is the app's) is not this tap's
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        target.performClick()
        settle()
    }

    /** Taps the shown view with the text, once it shows (its first container that takes taps). */
    fun tap(activity: android.app.Activity, text: String) = tap(activity.window.decorView, text)

    fun tap(root: android.view.View, text: String, onScreen: Boolean = false) {
        idleUntil { find(root, text, onScreen).any { tappable(it) != null } }
        tap(find(root, text, onScreen).firstOrNull { tappable(it) != null } ?: throw AssertionError("\"$text\" not tappable in ${texts(root)}"))
    }

    /** Lets the main looper run a moment (a tap's answers, the next layout pass); with a screen, draws its frames too. */
    fun settle(millis: Long = 300, activity: android.app.Activity? = null) {
        val end = System.currentTimeMillis() + millis
        if (activity == null) idleUntil { System.currentTimeMillis() > end } else drawUntil(activity) { System.currentTimeMillis() > end }
    }

    /** Draws the screen's frames, as the display does (a drawer or a pager slides as it draws), until done() holds (at most 20 s). */
    fun drawUntil(activity: android.app.Activity, done: () -> Boolean) {
        val root = activity.window.decorView
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), android.graphics.Bitmap.Config.ARGB_8888))
        idleUntil { root.draw(frame); done() }
    }

    /** A new checkout of the shop holding quantity of the variant (an Oxford shirt), made as the cart's checkout start makes it; its id. */
    fun createCheckout(quantity: Int, variantId: String = "gid://shopify/ProductVariant/11"): String =
        SDKUtility.graphClient().send("mutation(\$input: CheckoutCreateInput!) { checkoutCreate(input: \$input) { checkout { id } } }",
            JSONObject().put("input", JSONObject().put("lineItems", org.json.JSONArray().put(JSONObject()
                .put("variantId", variantId).put("quantity", quantity)))))
            .getJSONObject("checkoutCreate").getJSONObject("checkout").getString("id")

    /** A task's callback that keeps what each call handed it: true and the response, or false and the failure. */
    class Outcomes : plobalapps.android.baselib.callbacks.TaskCallback {
        val outcome = mutableListOf<Pair<Boolean, Any?>>()
        override fun onTaskCompleted(response: Any?) { outcome.add(true to response) }
        override fun onTaskFailed(response: Any?) { outcome.add(false to response) }
    }

    /** For a suite of the store's requests: each test on demo-store's shop (a new device), no customer logged in after it. */
    class StoreRule : org.junit.rules.ExternalResource() {
        override fun before() = useStore(org.robolectric.RuntimeEnvironment.getApplication())
        override fun after() = SDKUtility.setCustomer(null)
    }
}
