package plobalapps.android.baselib.utils

import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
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
        StandIn.cacheInitReply(context)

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
