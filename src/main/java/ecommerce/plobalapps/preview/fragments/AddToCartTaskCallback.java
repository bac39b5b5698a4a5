package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ShoppingCartItem;

/**
 * Callback for an add-to-cart task tied to one FavoritesFragment. It adds a returned
 * ShoppingCartItem to the cart through the fragment, with its add bundle, and dismisses the
 * fragment's loading dialog on failure.
 */
class AddToCartTaskCallback  implements TaskCallback
{

    final  FavoritesFragment favoritesFragment;
    AddToCartTaskCallback(FavoritesFragment favoritesFragment)
    {
        this.favoritesFragment = favoritesFragment;
    }


    @Override
    public void onTaskCompleted(Object result) {
        // Results other than a ShoppingCartItem, including null, are ignored.
        if (result != null && result instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) result;

            // Same defaults as a direct add from the fragment; the selling plan id is never left
            // null.
            cartItem.setAvailQuantity(-1);
            cartItem.setAvailableForSale(true);
            if (cartItem.getSelling_plan_id() == null)
                cartItem.setSelling_plan_id("");
            Bundle bundle = new Bundle();
            bundle.putString("TAG",favoritesFragment.getString(R.string.add));
            bundle.putString(favoritesFragment.getString(R.string.tag_analytics_feature_name),
                    favoritesFragment.getString(R.string.tag_analytics_favorite));
            bundle.putParcelable(favoritesFragment.getString(R.string.cart_item), cartItem);
            favoritesFragment.addItemToCart(cartItem, bundle);

        }
    }

    @Override
    public void onTaskFailed(Object error) {
        if (favoritesFragment.loadingDialog != null &&
                favoritesFragment.loadingDialog.isShowing()) {
            favoritesFragment.loadingDialog.dismiss();
        }

    }
}
