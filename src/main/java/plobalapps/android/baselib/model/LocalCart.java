package plobalapps.android.baselib.model;

import java.util.ArrayList;

/** The cart kept on the device, one per process. */
public class LocalCart {
    private static final LocalCart INSTANCE = new LocalCart();
    private final ArrayList<ShoppingCartItem> items = new ArrayList<>();

    private LocalCart() {
    }

    public static LocalCart getInstance() {
        return INSTANCE;
    }

    /** The cart's lines. */
    public ArrayList<ShoppingCartItem> getItems() {
        return items;
    }
}
