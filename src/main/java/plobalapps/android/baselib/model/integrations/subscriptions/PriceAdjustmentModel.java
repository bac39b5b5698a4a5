/*
 * Describes a selling plan's price change entirely as text. It is Serializable so that
 * SellingPlanOptionModel can write it into a Parcel with writeSerializable.
 */
package plobalapps.android.baselib.model.integrations.subscriptions;

import java.io.Serializable;

/** How a selling plan changes the price: a percentage, a fixed amount off or a fixed price. */
public class PriceAdjustmentModel implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /** "percentage", "fixedAmount" or "fixedPrice". */
    private String discountType;
    /**
     * Its meaning depends on discountType: a percent for "percentage", or an amount for the other
     * types.
     */
    private String discountValue;
    /**
     * The price and its currency are kept as received, with no parsing or rounding done here.
     */
    private String price;
    private String currency;

    public PriceAdjustmentModel() {
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

}
