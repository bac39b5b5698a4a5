/*
 * Picasso callback for a CartItemBinding row's image. ProductImageCallback uses it for its retry
 * load, so a second failure ends here with no further attempt.
 */
package ecommerce.plobalapps.preview.cart

import androidx.core.content.ContextCompat
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.databinding.CartItemBinding
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback

class PlaceholderImageCallback(
    private val binding: CartItemBinding,
    private val adapter: CartItemListAdapter,
    dotProgressBar: DotProgressBar?,
) : PicassoImageLoadedCallback(dotProgressBar) {

    override fun onSuccess() {
        // DO NOTHING
    }

    /**
     * Paints the gray background and the no-image icon, with the color resolved through the
     * adapter's context.
     */
    override fun onError() {
        binding.ivProductImage.setBackgroundColor(
            ContextCompat.getColor(adapter.getContext(), R.color.image_background_gray)
        )
        binding.ivProductImage.setImageResource(R.drawable.icon_product_no_image)
    }
}
