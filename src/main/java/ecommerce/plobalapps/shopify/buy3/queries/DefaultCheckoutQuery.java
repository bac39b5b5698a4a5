package ecommerce.plobalapps.shopify.buy3.queries;

/** All the checkout's fields the screens show, its shipping line and available rates included. */
public class DefaultCheckoutQuery extends BasicCheckoutQuery {
    @Override
    public String fields() {
        return super.fields() + " shippingLine { handle title price { amount } } "
                + "availableShippingRates { ready shippingRates { handle title price { amount } } }";
    }
}
