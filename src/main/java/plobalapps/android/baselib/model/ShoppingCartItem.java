package plobalapps.android.baselib.model;

/** One line of the cart. */
public class ShoppingCartItem {
}
