/*
 * Checks several calls on AppDetailsProvider's single instance: which screen a feature config
 * opens, the customer details it builds, deep links resolved through a script on StandIn's server,
 * and whole products fetched by id. The asynchronous calls report through a TaskCallback. The
 * tests pump the main looper until the callback has run, either with StandIn.idleUntil or with
 * resolve's own loop.
 */
package ecommerce.plobalapps.preview.cache

import android.app.Activity
import android.content.Context
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.fragments.SettingsFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class AppDetailsProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * createFragment picks the screen from container_id and passes app_feature_id on as an
     * argument. fragmentClassName picks by feature_id and layout_id. An unknown container gives
     * null.
     */
    @Test
    fun aFeaturesContainerPicksItsScreen() {
        val settings = JSONObject().put("container_id", "CONTAINER_SETTINGS").put("app_feature_id", "s1")
        val fragment = AppDetailsProvider.getInstance().createFragment(context, settings)
        assertTrue(fragment is SettingsFragment)
        assertEquals("s1", fragment!!.requireArguments().getString("app_feature_id"))

        val profile35 = JSONObject().put("feature_id", "shop_profile").put("layout_id", "35")
        assertEquals("ecommerce.plobalapps.preview.fragments.ProfileFragment",
            AppDetailsProvider.fragmentClassName(context, profile35))
        val home = JSONObject().put("feature_id", "shop_home").put("layout_id", "home_2")
        assertEquals("ecommerce.plobalapps.preview.fragments.HomeLayoutFragment", AppDetailsProvider.fragmentClassName(context, home))
        assertNull(AppDetailsProvider.getInstance().createFragment(context, JSONObject().put("container_id", "no-such")))
    }

    @Test
    fun customerDetailsCarryTheLoggedInCustomer() {
        // With no customer set, the details carry no customer_details.
        assertTrue(!AppDetailsProvider.getInstance().getCustomerDetails(context, null).has("customer_details"))
        val customer = ecommerce.plobalapps.shopify.buy3.model.Customer()
        customer.id = "c1"; customer.email = "ann@example.com"; customer.firstName = "Ann"
        ecommerce.plobalapps.shopify.common.SDKUtility.setCustomer(customer)
        try {
            val details = AppDetailsProvider.getInstance().getCustomerDetails(context, null)
            assertEquals("ann@example.com", details.getJSONObject("customer_details").getString("email"))
            assertEquals(AppDetailsProvider.getInstance().getAppId(), details.getString("app_id"))
        } finally {
            // Clears the customer even when an assertion fails, so later tests start logged out.
            ecommerce.plobalapps.shopify.common.SDKUtility.setCustomer(null)
        }
    }

    @Test
    fun theDeepLinkScriptNamesTheAppFeatureOfALink() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The script URL goes into the preferences named after the package, and the shop domain
        // into AppConfig, before any link is resolved.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putString("deeplink_script_url", StandIn.server.baseUrl() + "scripts/deeplink").commit()
        AppConfig.appDetails.setMyshopify_domain(StandIn.server.shopDomain())

        // A known product path resolves to its product's global id. An unknown path fails with a
        // message that names the path.
        assertEquals("ok" to "gid://shopify/Product/1", resolve(activity, "/products/oxford-shirt"))
        val unknown = resolve(activity, "/pages/no-such-page")
        assertEquals("failed", unknown.first)
        assertTrue(unknown.second.toString().contains("No link for /pages/no-such-page"))
    }

    @Test
    fun aListsProductIsFetchedWholeByItsId() {
        StandIn.useStore(context)
        val fetched = mutableListOf<Any?>()
        val callback = object : TaskCallback {
            override fun onTaskCompleted(response: Any?) { fetched.add(response) }
            override fun onTaskFailed(response: Any?) { fetched.add("failed: $response") }
        }
        // Both fetches start at once. Waiting for two callbacks covers the success and the failure
        // in whichever order they arrive.
        AppDetailsProvider.getInstance().fetchProductDetails(context,
            ProductModel().apply { product_id = "gid://shopify/Product/1" }, ConfigModel(), "plp", callback)
        AppDetailsProvider.getInstance().fetchProductDetails(context,
            ProductModel().apply { product_id = "gid://shopify/Product/404" }, ConfigModel(), "plp", callback)
        StandIn.idleUntil { fetched.size == 2 }

        // single fails unless exactly one fetch returned a ProductModel.
        val product = fetched.filterIsInstance<ProductModel>().single()
        assertEquals("oxford-shirt", product.productHandle)
        assertTrue(product.variantList.size > 1 && product.optionList.isNotEmpty())
        assertTrue(fetched.any { it.toString().startsWith("failed: ") })
    }

    /**
     * Starts the resolution, then idles the main looper every 20 ms for up to 20 seconds; result!!
     * throws if neither callback ran by then.
     */
    private fun resolve(activity: Activity, path: String): Pair<String, Any?> {
        var result: Pair<String, Any?>? = null
        AppDetailsProvider.getInstance().resolveDeepLink(activity, path, JSONObject(), "", object : TaskCallback {
            override fun onTaskCompleted(response: Any?) {
                result = "ok" to response
            }

            override fun onTaskFailed(response: Any?) {
                result = "failed" to response
            }
        })
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return result!!
    }
}
