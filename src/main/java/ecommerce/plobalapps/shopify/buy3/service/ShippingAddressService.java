/*
 * Updates a checkout's shipping address by reusing the parent's mutate with the
 * checkoutShippingAddressUpdateV2 mutation, sending the address as the extra variable.
 */
package ecommerce.plobalapps.shopify.buy3.service;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;

/** Sets a checkout's shipping address; the callback hears the checkout with its shipping rates. */
public class ShippingAddressService extends CustomerCheckoutService {

    public ShippingAddressService(ShopifyClient client, GraphClient graphClient) {
        super(client, graphClient);
    }

    public void updateShippingAddress(ID checkoutId, Storefront.MailingAddressInput address, ShopifyCallbacks.OrderCallback callback) {
        JSONObject input;
        try {
            // Gson serializes the input's fields to JSON for the address variable; a failure goes
            // to the callback and nothing is sent.
            input = new JSONObject(new Gson().toJson(address));
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        // The order of arguments inside the mutation does not matter, but the variable name
        // address must match the one declared.
        mutate("checkoutShippingAddressUpdateV2", "$checkoutId: ID!, $address: MailingAddressInput!",
                "shippingAddress: $address, checkoutId: $checkoutId", checkoutId, "address", input, callback);
    }
}
