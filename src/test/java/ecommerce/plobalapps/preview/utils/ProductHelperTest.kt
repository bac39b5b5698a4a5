/*
 * Runs ProductHelper against the test store in two ways. fetchProducts turns a product that has
 * only an id into a full product through a callback, so the test idles until the callback has
 * fired. checkConditions takes a button's conditions from the order config and decides from an
 * order's fulfillment status whether the button shows.
 */
package ecommerce.plobalapps.preview.utils

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class ProductHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun anOrderLineGetsItsProductFromTheShop() {
        StandIn.useStore(context)
        val helper = ProductHelper().apply { initialize(context, null) }
        val loaded = mutableListOf<ProductModel?>()

        // The lambda collects each loaded product. The test then idles the looper until at least
        // one has arrived.
        helper.fetchProducts(context, arrayListOf(ProductModel().apply { product_id = "gid://shopify/Product/1" }),
            CompositeDisposable(), false, true, null) { loaded.add(it) }
        StandIn.idleUntil { loaded.isNotEmpty() }

        // single() also asserts that one id gave back exactly one product, with its title and
        // first option values filled in.
        assertEquals("Oxford Shirt", loaded.single()!!.title)
        assertEquals("S", loaded.single()!!.optionList[0].values[0])
    }

    @Test
    fun theCancelButtonShowsForAnUnfulfilledOrderOnly() {
        StandIn.useStore(context)
        // getMyOrderConfig emits the config, and blockingFirst waits for it. object4 holds the
        // buttons as a JSONArray, and the test takes the one at index 1.
        val button = (GetConfigHandlerNew.getMyOrderConfig(context).blockingFirst().object4 as JSONArray).getJSONObject(1)
        // Wraps an order with the given fulfillment status as object3 of a ConfigModel, the shape
        // checkConditions reads. It returns whether the button's conditions pass for that order.
        fun shown(status: String) = ProductHelper().checkConditions(button.getJSONArray("conditions"),
            ConfigModel().apply { object3 = Customer.Order().apply { fulfillmentStatus = status } })

        assertTrue(shown("UNFULFILLED"))
        assertFalse(shown("FULFILLED"))
    }
}
