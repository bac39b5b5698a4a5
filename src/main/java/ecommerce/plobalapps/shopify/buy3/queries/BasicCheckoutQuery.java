/*
 * Supplies the checkout selection as one GraphQL field string; DefaultCheckoutQuery appends its
 * shipping fields after this string.
 */
package ecommerce.plobalapps.shopify.buy3.queries;

import com.shopify.buy3.Storefront;

/** The checkout's fields without its shipping line and rates (for a checkout with no shipping chosen yet). */
public class BasicCheckoutQuery implements Storefront.CheckoutQueryDefinition {
    @Override
    public String fields() {
        // Asks for only the first 250 line items. The string ends on a closed selection, and a
        // subclass adds its fields after it with a leading space, so the string must not end
        // inside an open brace.
        return "id webUrl email note currencyCode requiresShipping taxesIncluded "
                + "subtotalPrice { amount } totalTax { amount } totalPrice { amount } paymentDue { amount } "
                + "lineItems(first: 250) { edges { node { id title quantity variant { id title price { amount } product { id } } "
                + "discountAllocations { allocatedAmount { amount } code } } } } "
                + "shippingAddress { id address1 address2 phone company firstName lastName zip country city province } "
                + "order { id name orderNumber } "
                + "appliedGiftCards { id lastCharacters amountUsed { amount } balance { amount } } "
                + "discountAllocations { allocatedAmount { amount } code }";
    }
}
