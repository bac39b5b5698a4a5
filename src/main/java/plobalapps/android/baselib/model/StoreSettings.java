package plobalapps.android.baselib.model;

import plobalapps.android.baselib.utils.AppConfig;

/**
 * The store's currency, and the currency of the country a checkout ships to: the checkout takes
 * the shipping country's entry of the store's currency list (its symbol, code and decimals), or
 * the store's own currency when the list has no entry for that country.
 */
public class StoreSettings {
    private String shippingCurrency;
    public String shippingCountryCode;
    public String shippingCurrencyCode;
    public String shippingCurrencyDecimal;

    /** The store's currency code. */
    public String getCurrency() {
        return AppConfig.appDetails.getCurrency();
    }

    /** How the store shows its currency: amounts are shown after its code. */
    public String getCurrency_format() {
        return getCurrency();
    }

    public void setShippingCurrency(String shippingCurrency) {
        this.shippingCurrency = shippingCurrency;
    }
}
