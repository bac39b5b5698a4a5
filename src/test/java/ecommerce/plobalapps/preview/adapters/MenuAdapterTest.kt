/*
 * Checks that MenuAdapter shows each feature's name in the drawer and colours only the selected
 * row. The selected row is the fourth constructor argument and can be moved later with
 * setSelectedPosition.
 */
package ecommerce.plobalapps.preview.adapters

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MenuAdapterTest {
    @Test
    fun theDrawerShowsTheFeaturesAndMarksTheSelectedOne() {
        val items = JSONArray().put(JSONObject().put("feature_name", "Home")).put(JSONObject().put("feature_name", "Cart"))
        val clicked = mutableListOf<Int>()
        // Row 1 starts as the selected row, and Color.BLUE is the colour given to it. The click
        // lambda only records positions.
        val adapter = MenuAdapter(RuntimeEnvironment.getApplication(), items, Color.BLUE, 1) { _, position -> clicked.add(position) }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        // A holder made once and bound to position 1 shows "Cart", the selected row, in the given
        // colour.
        val cart = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 1) }
        val title = cart.itemView.findViewById<TextView>(R.id.menu_adapter_title)
        assertEquals("Cart", title.text.toString())
        assertEquals(Color.BLUE, title.currentTextColor)

        // The selection is read when a row is bound, so row 1 must be bound again before its
        // colour changes to Color.DKGRAY.
        adapter.setSelectedPosition(0)
        adapter.onBindViewHolder(cart, 1)
        assertEquals(Color.DKGRAY, title.currentTextColor)
        assertEquals(2, adapter.itemCount)
    }
}
