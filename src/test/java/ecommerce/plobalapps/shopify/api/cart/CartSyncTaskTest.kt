package ecommerce.plobalapps.shopify.api.cart

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem

@RunWith(RobolectricTestRunner::class)
class CartSyncTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each callback call is appended as a (success, response) pair to the list that outcome reads.
     */
    private val callback = StandIn.Outcomes()
    private val outcome = callback.outcome

    @Before
    fun useStore() = StandIn.useStore(context)

    /**
     * Stays null when a test fetches no saved cart, so restore then writes nothing back.
     */
    private var original: String? = null

    /** The stand-in lives as long as the test JVM: Jane's saved cart goes back as it was. */
    @After
    fun restore() {
        original?.let {
            SDKUtility.graphClient().send("mutation(\$m: [MetafieldsSetInput!]!) { metafieldsSet(metafields: \$m) { userErrors { message } } }",
                JSONObject().put("m", org.json.JSONArray().put(JSONObject().put("ownerId", "gid://shopify/Customer/1")
                    .put("namespace", "plobal_app").put("key", "cart").put("type", "json").put("value", it))))
        }
        SDKUtility.setCustomer(null)
        LocalCart.getInstance().items.clear()
    }

    @Test
    fun theSavedCartJoinsTheDevicesCartAndBothAreSaved() {
        // logIn sets only the email and the token; the id set here matches the ownerId that
        // restore writes to.
        StandIn.logIn(context, "jane@example.com", "secret123").id = "gid://shopify/Customer/1"
        LocalCart.getInstance().items.add(ShoppingCartItem().apply { setVariant_id("gid://shopify/ProductVariant/21"); setQuantity(1) })
        original = CartFetchRequest(context, "login").observable.blockingFirst()
        val saved = JSONObject(original!!)

        CartSyncTask.syncCart(context, saved, callback)
        // Waits at most 20 s; if no callback comes, single() below fails.
        StandIn.idleUntil { outcome.isNotEmpty() }

        assertEquals(true, outcome.single().first)
        assertEquals(listOf("gid://shopify/ProductVariant/21" to 1, "gid://shopify/ProductVariant/11" to 2),
            LocalCart.getInstance().items.map { it.variant_id to it.quantity })
        val items = JSONObject(CartFetchRequest(context, "login").observable.blockingFirst()).getJSONArray("items")
        assertEquals(2, items.length())
    }

    @Test
    fun withoutACustomerNothingIsSaved() {
        // useStore has already cleared the customer, so the task reports failure without sending
        // any request.
        CartSyncTask.syncCart(context, null, callback)
        StandIn.idleUntil { outcome.isNotEmpty() }

        assertEquals(false to "No customer is logged in", outcome.single())
    }
}
