/*
 * Runs ShopifyProductSearch with the Storefront client against StandIn's store. titles searches
 * with false as the third constructor argument and returns the titles in object1. Adding
 * available_for_sale:true to the query drops the sold-out Leather Boot.
 */
package ecommerce.plobalapps.shopify.providers.shopify

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class ShopifyProductSearchTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Suppress("UNCHECKED_CAST")
    private fun titles(query: String) = (ShopifyProductSearch(SDKUtility.graphClient(), context, false)
        .search(query, null, "").execute().blockingFirst().object1 as ArrayList<ProductModel>).map { it.title }

    @Test
    fun theStorefrontSearchFindsProductsAndLeavesOutTheSoldOutOnesWhenAsked() {
        assertEquals(listOf("Running Shoe", "Leather Boot"), titles("shoe"))
        assertEquals(listOf("Running Shoe"), titles("shoe AND available_for_sale:true"))

        // With true as the third argument, Oxford Shirt comes back with one variant, and that
        // variant is selected; object2 is a Boolean, false for this page.
        val page = ShopifyProductSearch(SDKUtility.graphClient(), context, true).search("shirt", null, "")
            .execute().blockingFirst()
        @Suppress("UNCHECKED_CAST")
        val oxford = (page.object1 as ArrayList<ProductModel>).first { it.title == "Oxford Shirt" }
        assertEquals(1, oxford.variantList.size)
        assertEquals("gid://shopify/ProductVariant/11", oxford.selectedVariantId)
        assertFalse(page.object2 as Boolean)
    }
}
