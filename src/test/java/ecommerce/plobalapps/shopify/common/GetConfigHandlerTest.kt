/*
 * Checks how GetConfigHandler and GetConfigHandlerNew split each feature's config into the object1
 * to object4 slots of the model they emit. The features covered are the product page, cart,
 * account, more page, orders, registration and web checkout. A slot's type changes by feature
 * (JSONObject settings, IntegrationsModel lists, a JSONArray or raw JSON text), so callers cast by
 * position. Side effects are checked too: the product page request writes two entries to shared
 * preferences, the cart config is kept for getConfig, an unknown feature name is emitted as an
 * error, and ConfigLoader's flag picks which config it loads.
 */
package ecommerce.plobalapps.shopify.common

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.config.ConfigLoader
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.IntegrationsModel

@RunWith(RobolectricTestRunner::class)
class GetConfigHandlerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun theProductPageConfigComesAsSettingsAndIntegrations() {
        // blockingFirst waits for the request's first value, so the checks run on the finished
        // config.
        val config = GetConfigHandler(context, "pdp", JSONObject()).sendRequest().blockingFirst()

        assertTrue((config.object1 as JSONObject).getBoolean("show_buy_now"))
        // For the product page, object2 holds the integrations in the config's order and object3
        // holds a single webview entry.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("reviews", "shopify_recommendation", "Related", "RecentViews", "nosto"),
            (config.object2 as ArrayList<IntegrationsModel>).map { it.type })
        @Suppress("UNCHECKED_CAST")
        assertEquals("webview", (config.object3 as ArrayList<IntegrationsModel>).single().type)
        // its reviews and subscription entries, where the product page reads them
        val preferences = context.getSharedPreferences(context.packageName, android.content.Context.MODE_PRIVATE)
        // Both entries are stored as JSON text. If a key is missing, the parse fails before the
        // assertion.
        assertTrue(JSONObject(preferences.getString("PDPreviews", "")!!).getJSONObject("ratings").getBoolean("show"))
        assertTrue(JSONObject(preferences.getString("pdpsubscription", "")!!).getBoolean("show"))
    }

    @Test
    fun theCartConfigComesAsFooterFormSettingsAndRelatedRows() {
        val config = GetConfigHandler(context, "cart", JSONObject()).sendRequest().blockingFirst()

        @Suppress("UNCHECKED_CAST")
        assertEquals("Upsell", (config.object1 as ArrayList<IntegrationsModel>).single().type)
        @Suppress("UNCHECKED_CAST")
        val form = config.object2 as ArrayList<IntegrationsModel>
        assertEquals(listOf("note", "checkbox", "local_delivery"), form.map { it.type })
        // the delivery field's choice (date, time slot) is its details object
        assertTrue(form.last().detailsObject is plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel)
        assertTrue((config.object3 as JSONObject).getBoolean("has_discount_coupon"))
        @Suppress("UNCHECKED_CAST")
        assertEquals("Related", (config.object4 as ArrayList<IntegrationsModel>).single().type)
        // A new handler's getConfig returns the very instance the earlier request emitted, so the
        // cart config is kept beyond the handler that loaded it.
        assertSame(config, GetConfigHandler(context, "cart", JSONObject()).getConfig())
    }

    @Test
    fun theAccountConfigComesInItsParts() {
        val config = GetConfigHandler(context, "account", JSONObject()).sendRequest().blockingFirst()

        @Suppress("UNCHECKED_CAST")
        val integration = (config.object1 as ArrayList<IntegrationsModel>).single()
        assertEquals("webview", integration.type)
        assertEquals("below_profile", integration.position)
        // The integration's address is the backend base URL followed by its path.
        assertEquals(StandIn.server.baseUrl() + "integrations/loyalty", integration.value)
        assertTrue((config.object2 as JSONObject).getBoolean("addtocart"))
        // object3 for the account is a JSONArray, here holding two entries.
        assertEquals(2, (config.object3 as JSONArray).length())

        // Like drawer_arrangement, more_page_configuration arrives as JSON text in object1.
        val more = JSONObject(GetConfigHandler(context, "more_page_configuration", JSONObject())
            .sendRequest().blockingFirst().object1 as String)
        assertTrue(more.getBoolean("show"))
        assertEquals("Wishlist", more.getJSONArray("arrangement").getJSONObject(0).getString("title"))

        // The orders config's tracking_type is customUrl for this store.
        val orders = GetConfigHandlerNew.getMyOrderConfig(context).blockingFirst().object1 as JSONObject
        assertEquals("customUrl", orders.getString("tracking_type"))

        // The registration config gives two true flags and an empty list.
        val register = GetConfigHandlerNew.getRegisterConfig(context).blockingFirst()
        assertEquals(true, register.object1)
        assertEquals(true, register.object2)
        assertEquals(0, (register.object3 as ArrayList<*>).size)
    }

    @Test
    fun aFeatureWithoutConfigIsAnError() {
        // materialize turns the error into a notification, so blockingFirst returns it instead of
        // throwing.
        val error = GetConfigHandler(context, "no_such_feature", JSONObject()).sendRequest()
            .materialize().blockingFirst().error

        assertEquals("No configuration named no_such_feature", error!!.message)
    }

    @Test
    fun theWebCheckoutConfigComesAsIntegrationsAndSettings() {
        val config = GetConfigHandlerNew.getCheckoutConfig(context).blockingFirst()

        @Suppress("UNCHECKED_CAST")
        val integrations = config.object1 as ArrayList<IntegrationsModel>
        // The first checkout integration has exactly one observer, which fires on
        // on_web_page_load.
        assertEquals("on_web_page_load", integrations[0].observerModelArrayList.single().on)
        assertEquals(80, (config.object2 as JSONObject).getInt("estimated_progress"))
    }

    @Test
    fun aPaidCheckoutReloadsTheConfigOfTheScreenItStartedFrom() {
        // With true, ConfigLoader loads the product page config. With false, it loads the cart
        // config, which getConfig then returns.
        assertTrue((ConfigLoader(context, true).load().blockingFirst().object1 as JSONObject).getBoolean("show_buy_now"))
        ConfigLoader(context, false).load().blockingFirst()
        @Suppress("UNCHECKED_CAST")
        assertEquals("Upsell", (GetConfigHandler(context, "cart", JSONObject()).getConfig().object1 as ArrayList<IntegrationsModel>).single().type)
    }
}
