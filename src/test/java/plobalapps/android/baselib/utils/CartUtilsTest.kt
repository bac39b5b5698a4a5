package plobalapps.android.baselib.utils

import android.content.Context
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CartUtilsTest {
    /** The app's config, as the launcher caches the stand-in's init reply and the helper reads it. */
    @Test
    fun theCachedInitReplyGivesTheAppsConfig() {
        val context = RuntimeEnvironment.getApplication()
        val reply = OkHttpClient().newCall(Request.Builder()
            .url(StandIn.server.baseUrl() + "init?code=demo-store&device_token=t&mac_id=m")
            .header("Api-Key", context.getString(R.string.api_key)).header("App-Id", context.getString(R.string.app_id))
            .build()).execute().body!!.string()
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putString(context.getString(R.string.review_client_details), reply).commit()

        val utils = CartUtils.getInstance(context)
        utils.refreshConfig()

        assertEquals("3", AppConfig.appDetails.menu_type)
        assertEquals(StandIn.server.shopDomain(), AppConfig.appDetails.myshopify_domain)
        val menu = utils.menuItems
        assertEquals(listOf("Home", "Shop", "Cart", "Wishlist", "Account", "More"),
            (0 until menu.length()).map { menu.getJSONObject(it).getString("feature_name") })
        assertEquals("2", utils.getFeatureByName("shop_cart").getString("container_id"))
        assertEquals("Cart", utils.getFeatureName("shop_cart"))
        assertTrue(utils.isShopDomain(context, "localhost"))
        assertFalse(utils.isShopDomain(context, "elsewhere.example"))
        assertEquals("shirts", utils.getUrlPathValue("https://localhost/collections/shirts?title=Shirts", "collections"))
        assertEquals("", utils.getUrlPathValue("https://localhost/collections", "collections"))
    }
}
