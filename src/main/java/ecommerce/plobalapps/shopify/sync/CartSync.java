package ecommerce.plobalapps.shopify.sync;

import android.content.Context;

import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The device cart's link to the store's cart: the store cart's id and the lines synced to it or
 * waiting for it. Clearing it (when the customer's account is gone) keeps the device's own lines.
 */
public class CartSync {
    private static CartSync instance;

    public static synchronized CartSync getInstance(Context context) {
        if (instance == null) {
            instance = new CartSync();
        }
        return instance;
    }

    public void clear() {
        LocalCart cart = LocalCart.getInstance();
        cart.setCartID("");
        cart.getSyncedCartItems().clear();
        cart.getNotSyncedCartItems().clear();
        AppConfig.AppFlags.cartSyncPending = false;
    }
}
