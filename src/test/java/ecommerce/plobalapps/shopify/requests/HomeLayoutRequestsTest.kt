package ecommerce.plobalapps.shopify.requests

import android.os.Bundle
import android.os.Message
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.LayoutModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppConfigManager

@RunWith(RobolectricTestRunner::class)
class HomeLayoutRequestsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Suppress("UNCHECKED_CAST")
    private fun homeRows() = GetConfigHandler(context, "home_page", JSONObject()).sendRequest()
        .blockingFirst().object1 as ArrayList<LayoutModel>

    private fun request(code: Int, row: LayoutModel): Bundle {
        val replies = StandIn.Replies()
        val msg = Message.obtain(null, code).apply {
            data = Bundle().apply { putParcelable("layout_model", row) }
            replyTo = replies.messenger
        }
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, msg))
        val reply = replies.await()
        assertEquals(code, reply.what)
        return reply.data.apply { classLoader = LayoutModel::class.java.classLoader }
    }

    @Test
    fun theHomeRowsComeFromTheHomeConfigAndTheirProductsFromTheShop() {
        val rows = homeRows()
        assertEquals(listOf("banner", "productcollection", "products"), rows.map { it.type }.take(3))
        assertEquals("Winter sale", rows[0].list.single().banner_name)
        assertEquals(2, rows[2].position)

        val collection = request(55, rows[1]).getParcelable<LayoutModel>("layout_model")!!
        assertEquals(listOf("Oxford Shirt", "Linen Shirt"), collection.productModel.map { it.title })

        val picks = request(56, rows[2])
        assertTrue(picks.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("Running Shoe", "Leather Boot", "Oxford Shirt"),
            picks.getParcelable<LayoutModel>("layout_model")!!.productModel.map { it.title })
    }

    @Test
    fun aCollectionTheShopLacksFailsItsRow() {
        val row = homeRows()[1].apply { id = "gid://shopify/Collection/99" }

        val reply = request(55, row)

        assertFalse(reply.getBoolean("REQUEST_STATUS"))
        assertEquals(1, reply.getParcelable<LayoutModel>("layout_model")!!.position)
    }

    @Test
    fun aDataSourceRowGetsItsLayoutFromTheBackend() {
        val layout = JSONObject(GetLayoutRequest().fetch("new-arrivals").blockingFirst())
        assertEquals("New arrivals", layout.getString("name"))
        assertEquals("gid://shopify/Product/3", layout.getJSONObject("extra_details").getJSONArray("product_ids").getString(0))

        val error = GetLayoutRequest().fetch("no-such-layout").materialize().blockingFirst().error
        assertTrue(error!!.message!!.contains("No layout no-such-layout"))
    }

    private fun limespotRow(token: String): Bundle {
        AppConfig.limespot.limespotKey = token
        val row = LayoutModel().apply { id = "ls"; type = "limespot"; limit = 2; position = 4 }
        val replies = StandIn.Replies()
        AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 59).apply {
            data = Bundle().apply {
                putString("TAG", "LIMESPOT")
                putString(context.getString(R.string.type), "NewArrival")
                putParcelable("layout_model", row)
            }
            replyTo = replies.messenger
        })
        return replies.await().data.apply { classLoader = LayoutModel::class.java.classLoader }
    }

    @Test
    fun aLimespotRowGetsItsRecommendationsWithTheSessionsToken() {
        val token = LimespotApiTask(context).observable.blockingFirst().getString("token")!!

        val reply = limespotRow(token)
        assertEquals("NewArrival", reply.getString(context.getString(R.string.type)))
        assertEquals(listOf("Flannel Shirt", "Oxford Shirt"),
            reply.getParcelable<LayoutModel>("layout_model")!!.productModel.map { it.title })

        assertFalse(limespotRow("ls-unknown").getBoolean("REQUEST_STATUS"))
    }

    private fun productsPage(tag: String): Bundle {
        val replies = StandIn.Replies()
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 18).apply {
            data = Bundle().apply { putString("TAG", tag); putInt("SIZE", 0) }
            replyTo = replies.messenger
        }))
        return replies.await().data.apply { classLoader = ProductModel::class.java.classLoader }
    }

    @Test
    fun theOlderHomeScreenPagesThroughTheShopsProducts() {
        val first = productsPage("")
        assertTrue(first.getBoolean("REQUEST_STATUS"))
        assertEquals(listOf("Oxford Shirt", "Linen Shirt", "Flannel Shirt", "Running Shoe", "Leather Boot") + (1..15).map { "Sock %02d".format(it) },
            first.getParcelableArrayList<ProductModel>("product_list")!!.map { it.title })
        assertFalse(first.getBoolean("products_end"))

        val after = productsPage(first.getString("TAG")!!)
        assertEquals((16..22).map { "Sock %02d".format(it) }, after.getParcelableArrayList<ProductModel>("product_list")!!.map { it.title })
        assertTrue(after.getBoolean("products_end"))
    }

    @Test
    fun theOlderHomeScreensBannersAreKeptThenToldOfAsSmartAndCustom() {
        val replies = StandIn.Replies()
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 2).apply {
            replyTo = replies.messenger
        }))
        StandIn.idleUntil { replies.received.size == 2 }
        assertEquals(listOf(2, 3), replies.received.map { it.what })
        assertTrue(replies.received.all { it.data.getBoolean("REQUEST_STATUS") })

        val cache = AppConfigManager.getInstance(context)
        assertEquals(listOf("Shirts"), cache.smartBanners.map { it.banner_name })
        assertEquals(listOf("Shoes", "Running Shoe"), cache.customBanners.map { it.banner_name })
        assertTrue(cache.customBanners[1].imageInfo.src.endsWith("/images/running-shoe.png"))
    }

    private fun myAccount(): Bundle {
        val replies = StandIn.Replies()
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, Message.obtain(null, 15).apply {
            replyTo = replies.messenger
        }))
        return replies.await().data
    }

    @Test
    fun theMyAccountTabOpensTheAccountPageOfTheStoreApp() {
        Utility.getInstance(context).setKeyValuePair("ACCESS_TOKEN", "")
        val reply = myAccount()
        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        assertTrue(reply.getBoolean(context.getString(R.string.tag_my_account_show)))
        assertTrue(reply.getString("TAG")!!.endsWith("/account"))
    }
}
