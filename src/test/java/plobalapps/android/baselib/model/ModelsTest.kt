package plobalapps.android.baselib.model

import ecommerce.plobalapps.preview.StandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    /** The "app" of the stand-in's init reply for a preview code. */
    private fun initApp(code: String): JSONObject {
        val request = Request.Builder()
            .url(StandIn.server.baseUrl() + "init?code=" + code)
            .header("Api-Key", "preview-api-key")
            .header("App-Id", "preview-app")
            .build()
        OkHttpClient().newCall(request).execute().use { response ->
            return JSONObject(response.body!!.string()).getJSONObject("app")
        }
    }

    @Test
    fun appModelTakesTheInitRepliesApp() {
        val app = AppModel.fromJson(initApp("demo-store"))

        assertEquals("demo-store-app", app.app_id)
        assertEquals("Demo Store", app.name)
        assertEquals("3", app.menu_type)
        assertEquals("client-1", app.client_id)
        assertEquals("owner@demo-store.example", app.email)
        assertEquals("24", app.start_feature)
        assertEquals("optional", app.customer_account)
        assertEquals("USD", app.currency)
        assertTrue(app.logo_path.endsWith("/images/logo.png"))
        assertTrue(app.splash_path.endsWith("/images/splash.png"))
        assertTrue(app.is_preview_app())
        assertFalse(app.is_deep_linking_enable())
        assertFalse(app.is_free_trial_expired())
        assertEquals("shopify", app.platform)
        assertEquals(StandIn.server.shopDomain(), app.myshopify_domain)
        assertEquals("square", app.imageConfigModel.image_view_type)
        val menuTheme = app.menuThemeModel
        assertTrue(menuTheme.drawer)
        assertFalse(menuTheme.hide_tabbar)
        assertTrue(menuTheme.isShow_cart_on_header)
        assertTrue(menuTheme.isShow_search_on_top)
        assertEquals("#FFFFFF", menuTheme.bg_color)
        assertEquals(2, menuTheme.submenu_levels)
        assertNull(app.selectedCurrency)
    }
}
