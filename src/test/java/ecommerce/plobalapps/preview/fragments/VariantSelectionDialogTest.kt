/*
 * Checks that VariantSelectionDialog lists only the in-stock variants of a product and hands the
 * picked one to its TaskCallback as a ShoppingCartItem. The test finds the shown dialog through
 * ShadowAlertDialog, clicks a row of its list view and idles the main looper so the callback has
 * run before the asserts read `picked`.
 */
package ecommerce.plobalapps.preview.fragments

import android.app.Activity
import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class VariantSelectionDialogTest {
    @Test
    fun thePickedInStockVariantGoesToTheCartAsOneItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val product = ProductModel().apply {
            title = "Oxford Shirt"
            // Both variants have isQuantityCheck on, but S has quantity 0 and M has 3. The test
            // expects a single row, "M", so a checked variant with zero stock is left out of the
            // list.
            variantList = arrayListOf(
                Variant().apply { variants_Id = "v1"; title = "S"; isQuantityCheck = true; quantity = 0 },
                Variant().apply { variants_Id = "v2"; title = "M"; isQuantityCheck = true; quantity = 3 })
        }
        var picked: ShoppingCartItem? = null
        VariantSelectionDialog(activity, "home", false, product, 0, 1, object : TaskCallback {
            override fun onTaskCompleted(data: Any?) { picked = data as ShoppingCartItem }
            override fun onTaskFailed(data: Any?) {}
        }).show()

        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(1, dialog.listView.adapter.count)
        assertEquals("M", dialog.listView.adapter.getItem(0))
        // Row 0 of the filtered list is M, yet the item's variantIndex is expected to be 1. The
        // index points into the full variantList, not into the rows shown.
        dialog.listView.performItemClick(null, 0, 0)
        // The click's result is delivered through posted work. Without idling, `picked` can still
        // be null and `picked!!` would throw.
        ShadowLooper.idleMainLooper()

        assertEquals("v2", picked!!.variant_id)
        assertEquals(1, picked!!.variantIndex)
        // One unit goes to the cart for a single pick.
        assertEquals(1, picked!!.quantity)
    }
}
