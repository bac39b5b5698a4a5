package ecommerce.plobalapps.shopify.buy3.model;

/** The billing address of a completed checkout, in the form of its shipping address. */
public class BillingAddress extends Checkout.ShippingAddress {

    public BillingAddress(String id, String address1, String address2, String phone, String company, String firstName,
                          String lastName, String zip, String country, String city, String province) {
        super(id, address1, address2, phone, company, firstName, lastName, zip, country, city, province);
    }
}
