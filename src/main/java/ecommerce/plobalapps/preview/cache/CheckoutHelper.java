package ecommerce.plobalapps.preview.cache;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask;
import ecommerce.plobalapps.shopify.tasks.StoreCart;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * The logged-in customer's checkout start: the store's cart (the kept one, else a new one) is
 * brought to the device's cart with the cart form's order attributes, and becomes the current
 * cart (SDKUtility.getCart()), whose checkout URL the checkout opens.
 */
public class CheckoutHelper {
    public void createCheckout(SDKUtility sdkUtility, Activity activity, ArrayList<IntegrationsModel> integrations,
                               Map<String, String> orderAttributes, String customerAccessToken, TaskCallback callback) {
        new CheckoutRequestTask(-1, null, activity, customerAccessToken, "", integrations, orderAttributes,
                StoreCart.cartId(activity), "Y", callback).start();
    }
}
