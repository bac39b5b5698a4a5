package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;

/** The logged-in customer of the shop, and the access token the shop issued for them. */
public class Customer implements Serializable {
    public String id;
    public String firstName;
    public String lastName;
    public String email;
    /** The shop's customer access token, which customer queries and mutations take. */
    public String accessToken;
}
