package ecommerce.plobalapps.shopify.loaders

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ProductOptions
import plobalapps.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class ProductPageExtrasTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun aVariantGetsTheImagesWhoseAltTextNamesItsOptionValue() {
        fun variant(id: String, value: String) = Variant().apply {
            variants_Id = id
            optionList = arrayListOf(ProductOptions().apply { name = value })
        }
        val product = ProductModel().apply {
            product_id = "gid://shopify/Product/2"
            variantList = arrayListOf(variant("gid://shopify/ProductVariant/21", "White"), variant("gid://shopify/ProductVariant/22", "Blue"))
        }
        val images = ShopTheLookFetcher(context, product, JSONObject()).fetch().blockingFirst()

        assertEquals(setOf("gid://shopify/ProductVariant/22"), images.keys)
        assertTrue(images.getValue("gid://shopify/ProductVariant/22").single().src.endsWith("/images/linen-blue.png"))
    }

    @Test
    fun aNostoSlotGivesItsProductsAndAnUnknownSlotIsAnError() {
        val related = ProductsRequest(context, android.os.Bundle(), "", "gid://shopify/Product/1", "productpage-nosto-1", "5")
            .execute().blockingFirst()
        assertEquals(listOf("linen-shirt", "flannel-shirt"), related.map { it.productHandle })
        val bestSellers = ProductsRequest(context, android.os.Bundle(), "", "", "frontpage-nosto-1", "2").execute().blockingFirst()
        assertEquals(2, bestSellers.size)

        val error = runCatching { ProductsRequest(context, android.os.Bundle(), "", "", "unknown-slot", "2").execute().blockingFirst() }
        assertTrue(error.exceptionOrNull()!!.message!!.contains("Unknown slot"))
    }
}
