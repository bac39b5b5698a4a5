package ecommerce.plobalapps.shopify.common;

import android.net.Uri;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The shop's cart link that pays with Shop Pay: https://{shop}/cart/{variant}:{quantity},... with
 * payment=shop_pay, the storefront token (access_token) that the order is credited to, and the
 * discount code the user chose.
 */
public class ShopPayUriBuilder {
    public static Uri buildShopPayURI(Checkout checkout, String accessToken, CheckoutDiscount discount) {
        StringBuilder lines = new StringBuilder();
        for (LineItem line : checkout.lineItems) {
            if (lines.length() > 0) {
                lines.append(',');
            }
            lines.append(line.variantId.substring(line.variantId.lastIndexOf('/') + 1)).append(':').append(line.quantity);
        }
        Uri.Builder uri = Uri.parse("https://" + AppConfig.appDetails.getMyshopify_domain() + "/cart/" + lines).buildUpon()
                .appendQueryParameter("payment", "shop_pay")
                .appendQueryParameter("access_token", accessToken);
        if (discount != null && discount.code != null && !discount.code.isEmpty()) {
            uri.appendQueryParameter("discount", discount.code);
        }
        return uri.build();
    }
}
