/*
 * Parses one product from JSON shaped like a GraphQL product and binds it as the only row of a
 * ProductListAdapter. The test then reads the title and price views and taps the row to see which
 * activity is started, and with what extra.
 */
package ecommerce.plobalapps.preview.adapters

import android.widget.FrameLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.parser.ProductListParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.model.ProductModel

/** A row of related products: each one's title and price, a tap opens its product page. */
@RunWith(RobolectricTestRunner::class)
class ProductListAdapterTest {
    /**
     * The theme is set before any row is inflated, so the layout's theme attributes resolve.
     */
    private val context = RuntimeEnvironment.getApplication().also { it.setTheme(R.style.AppTheme) }

    @Test
    fun aProductShowsItsTitleAndPriceAndOpensItsPage() {
        // The price is nested under variants, edges, node; the parser reads the first variant's
        // amount from there.
        val product = ProductListParser(context).parseProduct(JSONObject("""{"id":"p1","title":"Linen Shirt",
            "variants":{"edges":[{"node":{"id":"v1","price":{"amount":"55.00"}}}]}}"""), "", false)
        val adapter = ProductListAdapter(context, arrayListOf(product), "Related", "pdp", null, false)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)

        assertEquals("Linen Shirt", holder.itemView.findViewById<TextView>(R.id.related_product_title).text.toString())
        // Only the end of the text is checked, because the price is shown with a prefix in front
        // of "55.00".
        assertTrue(holder.itemView.findViewById<TextView>(R.id.related_product_price).text.endsWith("55.00"))
        holder.itemView.performClick()
        // The adapter was built with the application context, so the started intent is recorded on
        // the application's shadow.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("ecommerce.plobalapps.preview.activities.ProductDetailsActivity", opened.component!!.className)
        // The tapped product travels to the details screen as a parcelable under the key "TAG".
        assertEquals("p1", opened.getParcelableExtra<ProductModel>("TAG")!!.product_id)
    }
}
