/*
 * Acts as a function over product-list load results, refreshing the adapter on success and
 * ignoring every other status.
 */
package ecommerce.plobalapps.preview.cart

import ecommerce.plobalapps.preview.adapters.ProductListAdapter
import java.util.ArrayList
import plobalapps.android.baselib.model.ProductModel

/**
 * Refreshes [ProductListAdapter] when the product list loads successfully.
 */
internal class ProductListUpdater(
    private val fragment: ShoppingCartFragment,
    private val pa: ProductListAdapter,
) : (Resource<ArrayList<ProductModel>>) -> Unit {

    /**
     * Lets an instance be passed wherever a function taking a Resource of products is expected.
     */
    override fun invoke(bmp: Resource<ArrayList<ProductModel>>) = applyResult(bmp)

    fun applyResult(bmp: Resource<ArrayList<ProductModel>>) {
        when (bmp.status) {
            // Only SUCCESS triggers a full adapter refresh.
            LoadStatus.SUCCESS ->
                pa.notifyDataSetChanged()
            else -> {}
        }
    }
}
