package plobalapps.android.baselib.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The cart kept on the device, one per process: its lines, and for the store's cart API its id, the
 * lines already synced to it and those not yet synced (each by variant id), its total and the buyer's
 * country.
 */
public class LocalCart {
    private static final LocalCart INSTANCE = new LocalCart();
    private final ArrayList<ShoppingCartItem> items = new ArrayList<>();
    /** The store cart's id; empty until a cart exists. */
    private String cartID = "";
    private LinkedHashMap<String, ArrayList<ShoppingCartItem>> syncedCartItems = new LinkedHashMap<>();
    private LinkedHashMap<String, ArrayList<ShoppingCartItem>> notSyncedCartItems = new LinkedHashMap<>();
    /** The store cart's total, as the store gives it. */
    private String cartTotal;
    private String buyerIdentityCountryCode;

    private LocalCart() {
    }

    public static LocalCart getInstance() {
        return INSTANCE;
    }

    /** The cart's lines. */
    public ArrayList<ShoppingCartItem> getItems() {
        return items;
    }

    public String getCartID() {
        return cartID;
    }

    public void setCartID(String cartID) {
        this.cartID = cartID;
    }

    public LinkedHashMap<String, ArrayList<ShoppingCartItem>> getSyncedCartItems() {
        return syncedCartItems;
    }

    public LinkedHashMap<String, ArrayList<ShoppingCartItem>> getNotSyncedCartItems() {
        return notSyncedCartItems;
    }

    public String getCartTotal() {
        return cartTotal;
    }

    public void setCartTotal(String cartTotal) {
        this.cartTotal = cartTotal;
    }

    public String getBuyerIdentityCountryCode() {
        return buyerIdentityCountryCode;
    }
}
