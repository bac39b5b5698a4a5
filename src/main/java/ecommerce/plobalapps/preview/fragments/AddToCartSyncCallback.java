/*
 * Task callback that, when a task delivers a ShoppingCartItem, packs it into a bundle with the add
 * tag and the favorites analytics feature name. It then posts that bundle to the favorites
 * fragment as request 9, and the fragment routes the reply to its add-to-cart handling; failures
 * are ignored.
 */
package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ShoppingCartItem;

class AddToCartSyncCallback  implements TaskCallback
{
    final FavoritesFragment favoritesFragment;

    AddToCartSyncCallback(FavoritesFragment favoritesFragment)
    {
        this.favoritesFragment = favoritesFragment;
    }

    @Override
    public void onTaskCompleted(Object result) {
        // A null result or one of any other type sends nothing.
        if (result != null && result instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) result;

            Bundle bundle = new Bundle();

            bundle.putString("TAG",
                    favoritesFragment.getString(R.string.add));
            bundle.putString(favoritesFragment.getString(R.string.tag_analytics_feature_name),
                    favoritesFragment.getString(R.string.tag_analytics_favorite));
            bundle.putParcelable(favoritesFragment.getString(R.string.cart_item), cartItem);
            favoritesFragment.sendRequest(9, bundle);
        }
    }

    @Override
    public void onTaskFailed(Object error) {

    }
}
