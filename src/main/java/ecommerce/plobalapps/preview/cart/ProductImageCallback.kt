/*
 * Handles the first load of a cart row's product image. Success hides the progress bar. Failure
 * hides it too, then reloads once through the adapter's Picasso, resized to width by height, with
 * PlaceholderImageCallback so a second failure shows the no-image icon.
 */
package ecommerce.plobalapps.preview.cart

import android.view.View
import ecommerce.plobalapps.preview.databinding.CartItemBinding
import kotlin.jvm.internal.Ref
import plobalapps.android.baselib.ResizeTransformation
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback
import plobalapps.android.baselib.model.ProductModel

class ProductImageCallback(
    private val product: ProductModel,
    private val imageUrl: Ref.ObjectRef<String>,
    private val adapter: CartItemListAdapter,
    private val width: Int,
    private val height: Int,
    private val binding: CartItemBinding,
    dotProgressBar: DotProgressBar?
    ) : PicassoImageLoadedCallback(dotProgressBar) {

    override fun onSuccess() {
        if (progressBar != null) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onError() {
        if (progressBar != null) {
            progressBar.visibility = View.GONE
        }
        if (product.imageInfo != null) {
            // Written into the shared ObjectRef, so every holder of that reference sees the new
            // URL; without imageInfo the retry loads the same URL.
            imageUrl.element = product.imageInfo.src
        }
        adapter.getPicasso().load(imageUrl.element)
            .transform(ResizeTransformation(adapter.getContext(), width, height))
            .into(binding.ivProductImage, PlaceholderImageCallback(binding, adapter, binding.dotProgressBar))
    }
}
