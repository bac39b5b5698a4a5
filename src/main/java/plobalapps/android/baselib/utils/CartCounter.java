package plobalapps.android.baselib.utils;

import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ShoppingCartItem;

/** The number of items in a cart, as its badge shows it. */
public class CartCounter {
    /** The quantities of the cart's lines, added up. */
    public static int getItemCount(LocalCart cart) {
        int count = 0;
        if (cart != null) {
            for (ShoppingCartItem item : cart.getItems()) {
                count += item.getQuantity();
            }
        }
        return count;
    }
}
