/*
 * Binds a single cart line in CartItemListAdapter. It checks that the line's plus and minus
 * buttons report to the ShoppingCartListener, and that a required note blocks the input check
 * until it is filled. The listener is a java.lang.reflect.Proxy that records onItemUpdated, with
 * its second argument, and onItemRemoved in calls, in order.
 */
package ecommerce.plobalapps.preview.cart

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CartItemListAdapterTest {
    private val calls = mutableListOf<String>()

    /** The cart screen's side: records the changes the lines ask for. */
    private val listener = Proxy.newProxyInstance(
        ShoppingCartListener::class.java.classLoader, arrayOf(ShoppingCartListener::class.java)
    ) { _, method, args ->
        when (method.name) {
            "onItemUpdated" -> calls.add("update ${args[1]}")
            "onItemRemoved" -> calls.add("remove")
        }
        // Every proxied call returns null, whatever the method.
        null
    } as ShoppingCartListener

    @Test
    fun plusAndMinusChangeALinesQuantityAndMinusAtOneRemovesIt() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val line = ShoppingCartItem().apply { setVariant_id("v1"); setQuantity(1); product = ProductModel() }
        line.setAvailableForSale(true)
        val note = com.google.gson.Gson().fromJson("{\"required\": true}", IntegrationsModel::class.java)
        val adapter = CartItemListAdapter(arrayListOf(line), "", "", listener, null, true, true, false, activity,
            SDKUtility.getInstance(activity), null, null, arrayListOf(note), "", CartFooterBinding.inflate(inflater),
            CartTotalsAdapter.inflate(inflater), "36")
        // Creates and binds the holder for position 0 directly, with no RecyclerView around it.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0) as CartItemListAdapter.LineHolder
        adapter.onBindViewHolder(holder, 0)

        assertEquals("1", holder.itemView.findViewById<TextView>(R.id.txt_item_qty_value).text.toString())
        holder.plus.performClick()
        holder.minus.performClick()
        // Plus from 1 reports an update to 2, and the minus that follows reports a removal.
        assertEquals(listOf("update 2", "remove"), calls)
        // The note integration is required and has no value, so the input stays invalid until a
        // value is set.
        assertFalse(adapter.isIntegrationInputValid())
        note.value = "Leave at the door"
        assertTrue(adapter.isIntegrationInputValid())
    }
}
