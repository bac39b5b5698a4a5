/*
 * Turns the store's drawer_arrangement config into the drawer's models. GetConfigHandler fetches
 * the config as JSON text. DynamicLayoutUtility.getDrawerArrangementList returns the item list,
 * ThemeModel and CategoryConfigModel in object1 to object3. The test walks the five entries by
 * type and checks that a collection's sub-menu leaves out a hidden product. It also checks that a
 * collection's own configuration overrides the drawer defaults without changing the defaults
 * object.
 */
package ecommerce.plobalapps.shopify.common

import ecommerce.plobalapps.preview.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryConfigModel
import plobalapps.android.baselib.model.LayoutModel
import plobalapps.android.baselib.model.ThemeModel

@RunWith(RobolectricTestRunner::class)
class DynamicLayoutUtilityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun theStoresDrawerArrangementBecomesTheDrawersModels() {
        // For this key the handler's object1 is JSON text, so it is parsed again here.
        val arrangement = JSONObject(GetConfigHandler(context, "drawer_arrangement", JSONObject())
            .sendRequest().blockingFirst().object1 as String)
        assertEquals("2", arrangement.getString("layout_id"))
        assertTrue(arrangement.getBoolean("show_loginview"))

        val utility = DynamicLayoutUtility.getInstance()
        // blockingFirst waits for the Observable's first value, so the models are complete before
        // they are read.
        val drawer = utility.getDrawerArrangementList(context, arrangement).blockingFirst()

        val theme = drawer.object2 as ThemeModel
        assertEquals("#FFFFFF", theme.bg_color)
        assertEquals(2, theme.submenu_levels)
        val config = drawer.object3 as CategoryConfigModel
        assertTrue(config.isShow_title)
        assertEquals("circle", config.thumbnail_type)

        @Suppress("UNCHECKED_CAST")
        val items = (drawer.object1 as ArrayList<LayoutModel>).map { it.categoryModel }
        assertEquals(listOf("Shirts", "Shoes", "Running Shoe", "Size guide", "Wishlist"), items.map { it.category_name })
        assertEquals(listOf("category", "category", "product", "webview", "feature_link"), items.map { it.categoryType })

        // Destructuring takes the first five items by position, so it relies on the order asserted
        // just above.
        val (shirts, shoes, shoe, sizeGuide, wishlist) = items
        assertEquals("gid://shopify/Collection/1", shirts.category_id)
        assertEquals("shirts", shirts.handle)
        assertTrue(shirts.iconJsonObject.getBoolean("show"))
        // the hidden flannel shirt is left out of the sub-menu
        val shirtItems = shirts.subCategorieLayoutModels.map { it.categoryModel }
        assertEquals(listOf("oxford-shirt"), shirtItems.map { it.handle })
        // Sub-menu items point back at their collection through parent_id.
        assertEquals("gid://shopify/Collection/1", shirtItems[0].parent_id)

        assertEquals("shoes", shoes.handle)
        // A collection without sub-items has a null list here, not an empty one.
        assertNull(shoes.subCategorieLayoutModels)
        // The collection's own configuration is merged over the drawer config: thumbnail_type
        // becomes square, while show_title stays true from the defaults.
        val shoesConfig = utility.getCategoryThemeConfig(JSONObject(shoes.configurationJsonObject), config)
        assertEquals("square", shoesConfig.thumbnail_type)
        assertTrue(shoesConfig.isShow_title)
        // The drawer-wide config still says circle, so getCategoryThemeConfig leaves the object it
        // was given unchanged.
        assertEquals("circle", config.thumbnail_type)

        assertEquals("gid://shopify/Product/4", shoe.category_id)
        assertEquals("running-shoe", shoe.handle)
        // A webview entry keeps its page address in tags, built on the shop's domain.
        assertEquals("https://${StandIn.server.shopDomain()}/pages/size-guide", sizeGuide.tags)
        assertEquals("4", wishlist.category_id)
        // The feature link carries its own theme, distinct from the drawer's white background.
        assertEquals("#FFF3E0", wishlist.themeModel.bg_color)
        assertFalse(wishlist.themeModel.drawer)
    }
}
