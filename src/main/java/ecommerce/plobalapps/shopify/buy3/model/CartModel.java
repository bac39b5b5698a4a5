package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The store's cart as the cart API gives it (its checkout URL, its discount codes and the discount
 * state the cart screen shows), one per process, and the discount applied to it.
 */
public class CartModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private static CartModel instance;
    /** The discount applied to the cart; null when none is. */
    private static CheckoutDiscount discount;

    /** Whether lines wait to be sent to the store's cart. */
    public boolean cartPending;
    public boolean hasDiscount;
    public String discountCode = "";
    /** The discount's amount, as the store gives it. */
    public String discountAmount;
    /** Whether the discount is taken off each unit rather than the whole cart. */
    public boolean isUnitDiscount;
    public boolean isApplied;
    public String code = "";
    /** The store cart's id, its subtotal and total (what is due after discount and gift cards), and the last
     * characters of its gift cards. */
    public String id;
    public String subtotal;
    public String total;
    public String totalTaxAmount;
    public ArrayList<String> giftCards = new ArrayList<>();
    private String checkOutUrl;
    private ArrayList<CheckoutDiscount> discountCodes = new ArrayList<>();
    private ArrayList<LineItem> lineItems = new ArrayList<>();

    public CartModel() {
    }

    /** The current cart; null until one is loaded. */
    public static CartModel getInstance() {
        return instance;
    }

    public static void setInstance(CartModel cart) {
        instance = cart;
    }

    public static CheckoutDiscount getDiscount() {
        return discount;
    }

    public static void setDiscount(CheckoutDiscount checkoutDiscount) {
        discount = checkoutDiscount;
    }

    /** Drops the applied discount. */
    public static void clearDiscount() {
        discount = null;
    }

    /** Drops the current cart and its discount. */
    public static void reset() {
        instance = null;
        discount = null;
    }

    public String getCheckOutUrl() {
        return checkOutUrl;
    }

    public void setCheckOutUrl(String checkOutUrl) {
        this.checkOutUrl = checkOutUrl;
    }

    public ArrayList<LineItem> getLineItems() {
        return lineItems;
    }

    public ArrayList<CheckoutDiscount> getDiscountCodes() {
        return discountCodes;
    }
}
