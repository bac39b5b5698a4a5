package ecommerce.plobalapps.shopify.buy3.requests

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.fetch.RelatedOptionsFetcher
import ecommerce.plobalapps.shopify.data.fetch.RelatedProductsFetcher
import ecommerce.plobalapps.shopify.data.product.ProductImageLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class ProductRequestsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() {
        StandIn.useStore(context)
        SDKUtility.getInstance(context)
    }

    private class Answer : ShopifyCallbacks.OrderCallback {
        var response: Any? = null
        var error: Throwable? = null
        override fun onResponse(response: Any?) { this.response = response }
        override fun onError(error: Throwable?) { this.error = error }
    }

    @Test
    fun aProductByIdComesWithItsOptionsVariantsStockAndTheConfiguredMetafields() {
        val answer = Answer()
        val config = ConfigModel().apply {
            object1 = AnalyticsTracker.getMetafieldIdentifiers(arrayListOf(JSONObject("{namespace: custom, keys: [{key: material}]}")))
        }
        ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "pdp")
            .fetchById("gid://shopify/Product/1", config, -1, answer)
        StandIn.idleUntil { answer.response != null || answer.error != null }

        val product = answer.response as ProductModel
        assertEquals("oxford-shirt", product.productHandle)
        assertEquals(listOf("S", "M", "L"), product.optionList.single().values)
        assertEquals("cotton,new", product.tags)
        val (small, _, large) = product.variantList
        assertEquals(40f, small.price)
        assertEquals(50f, small.original_price)
        assertEquals("S", small.optionList.single().name)
        assertTrue(small.isQuantityCheck && small.quantity == 5)
        assertEquals(0, large.quantity)
        assertTrue(product.imageInfo.src.endsWith("/images/oxford.png"))
        assertEquals("Cotton", product.metaFieldModelArrayList.single { it.key == "material" }.value)
    }

    @Test
    fun anUnknownProductIdIsAnError() {
        val answer = Answer()
        ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "pdp")
            .fetchById("gid://shopify/Product/99", ConfigModel(), -1, answer)
        StandIn.idleUntil { answer.error != null }

        assertEquals("No product with the id gid://shopify/Product/99", answer.error!!.message)
    }

    @Test
    fun aProductByHandleWithItsVariantsSellingPlans() {
        val answer = Answer()
        ShopifyBuyHelper(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "pdp")
            .fetchProductByHandle("running-shoe", ConfigModel(), -1, answer)
        StandIn.idleUntil { answer.response != null || answer.error != null }

        val product = answer.response as ProductModel
        assertEquals("gid://shopify/Product/4", product.product_id)
        assertTrue(product.isSubscriptionEnabled)
        val (monthly, quarterly) = product.variantList[0].variantSubscriptionPlanModel
        assertEquals("1 month", monthly.value)
        assertEquals("percentage" to "10", monthly.priceAdjustment.discountType to monthly.priceAdjustment.discountValue)
        assertEquals(listOf("fixedAmount", "5.00", "USD"),
            quarterly.priceAdjustment.let { listOf(it.discountType, it.discountValue, it.currency) })
        assertEquals(1, product.variantList[1].variantSubscriptionPlanModel.size)
    }

    @Test
    fun aVariantsSellingPlansKeepTheirDeliveryOptionsThroughAParcel() {
        val answer = Answer()
        ShopifyBuyHelper(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, "pdp")
            .fetchProductByHandle("running-shoe", ConfigModel(), -1, answer)
        StandIn.idleUntil { answer.response != null || answer.error != null }

        // as a screen hands the product on, or keeps it in its saved state
        val parcel = android.os.Parcel.obtain().apply { writeParcelable(answer.response as ProductModel, 0); setDataPosition(0) }
        val plan = parcel.readParcelable<ProductModel>(ProductModel::class.java.classLoader)!!.variantList[0].variantSubscriptionPlanModel[0]
        assertEquals("Delivered every month", plan.frequencies.name)
        assertEquals("Delivery every", (plan.frequencies.options.single() as com.shopify.buy3.Storefront.SellingPlanOption).name)
    }

    @Test
    fun aVariantComesAsItsProductWithThatVariantAlone() {
        val products = VariantQuery(SDKUtility.graphClient(), context).forVariant("gid://shopify/ProductVariant/12")
            .execute().blockingFirst()

        val product = products.single()
        assertEquals("oxford-shirt", product.productHandle)
        assertEquals("gid://shopify/ProductVariant/12", product.variantList.single().variants_Id)

        assertFalse(VariantQuery(SDKUtility.graphClient(), context).forVariant("gid://shopify/ProductVariant/99")
            .execute().materialize().blockingFirst().isOnNext)
    }

    @Test
    fun productsTitledLikeAProduct() {
        val products = RelatedProductsFetcher(SDKUtility.graphClient(), context).fetchByTitle("Linen").execute().blockingFirst()

        assertEquals(listOf("linen-shirt"), products.map { it.productHandle })
    }

    @Test
    fun aCollectionsProductsUpToTheLimit() {
        val answer = Answer()
        RelatedOptionsFetcher(SDKUtility.graphClient(), context, ShopifyClient.getInstance(), "pdp", false, 2)
            .fetch("shirts", "", answer)
        StandIn.idleUntil { answer.response != null || answer.error != null }

        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("oxford-shirt", "linen-shirt"), (answer.response as ArrayList<ProductModel>).map { it.productHandle })
    }

    @Test
    fun aSwatchsImagesUnlessItsProductIsSoldOutAndHidden() {
        val loader = ProductImageLoader(SDKUtility.graphClient(), context)

        assertTrue(loader.loadProductImages("oxford-shirt", false, "").execute().blockingFirst().single().src.endsWith("/images/oxford.png"))
        assertFalse(loader.loadProductImages("leather-boot", false, "").execute().materialize().blockingFirst().isOnNext)
        assertTrue(loader.loadProductImages("leather-boot", true, "").execute().materialize().blockingFirst().isOnNext)
    }
}
