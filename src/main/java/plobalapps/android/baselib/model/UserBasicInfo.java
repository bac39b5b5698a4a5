package plobalapps.android.baselib.model;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;

/** The signed-in user's basic ids: the logged-in customer's login name (email) and id, null when no one is signed in. */
public class UserBasicInfo {

    private UserBasicInfo() {
    }

    public static String getFbUserName() {
        Customer customer = SDKUtility.getCustomer();
        return customer == null ? null : customer.email;
    }

    public static String getPlobalUserId() {
        Customer customer = SDKUtility.getCustomer();
        return customer == null ? null : customer.id;
    }
}
