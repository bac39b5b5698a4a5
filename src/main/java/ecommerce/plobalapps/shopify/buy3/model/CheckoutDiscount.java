package ecommerce.plobalapps.shopify.buy3.model;

/** A discount code and whether it applies. */
public class CheckoutDiscount {
    public String amount;
    public boolean applicable;
    public String code;

    public CheckoutDiscount(String amount, boolean applicable, String code) {
        this.amount = amount;
        this.applicable = applicable;
        this.code = code;
    }
}
