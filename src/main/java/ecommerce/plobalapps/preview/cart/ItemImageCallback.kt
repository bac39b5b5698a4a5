/*
 * Picasso callback for the image in a CartItemImageBinding row; the dot progress bar is passed to
 * the base class unchanged.
 */
package ecommerce.plobalapps.preview.cart

import androidx.core.content.ContextCompat
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CartItemImageBinding
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback

class ItemImageCallback(
    private val binding: CartItemImageBinding,
    private val adapter: CartItemListAdapter,
    dotProgressBar: DotProgressBar?,
) : PicassoImageLoadedCallback(dotProgressBar) {

    override fun onSuccess() {
        // DO NOTHING
    }

    /**
     * On a failed load, the image view gets a gray background and the no-image icon in place of
     * the picture, with the color resolved through the adapter's context.
     */
    override fun onError() {
        binding.ivProductImage.setBackgroundColor(
            ContextCompat.getColor(adapter.getContext(), R.color.image_background_gray)
        )
        binding.ivProductImage.setImageResource(R.drawable.icon_product_no_image)
    }
}
