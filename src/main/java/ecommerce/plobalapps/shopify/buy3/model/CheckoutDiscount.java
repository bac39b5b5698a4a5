package ecommerce.plobalapps.shopify.buy3.model;


import java.io.Serializable;

/** A discount code and whether it applies. */
public class CheckoutDiscount implements Serializable {
    public String amount;
    public boolean applicable;
    public String code;
    /** Whether the amount already includes tax (then the total adds no tax on top). */
    public boolean includesTax;

    public CheckoutDiscount(String amount, boolean applicable, String code) {
        this.amount = amount;
        this.applicable = applicable;
        this.code = code;
    }
}
