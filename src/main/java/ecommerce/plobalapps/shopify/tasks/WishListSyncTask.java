package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.providers.shopify.ShopifyProductSearch;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.utils.AppConfigManager;

/**
 * Brings the device's wishlist up to date with the shop, off the main thread: each item's product
 * is fetched anew (product(id:)); an item whose product the shop no longer has stays, marked not
 * available on the store. The list is saved and "update_on_wishlist_api_response" is broadcast
 * (LocalBroadcastManager) for the wishlist screen.
 */
public class WishListSyncTask extends Thread {
    private final Context context;
    private final ArrayList<WishListItem> items;

    public WishListSyncTask(int requestCode, Messenger replyTo, Context context, ArrayList<WishListItem> items, String tag) {
        this.context = context.getApplicationContext();
        this.items = new ArrayList<>(items);
    }

    @Override
    public void run() {
        try {
            for (WishListItem item : items) {
                JSONObject data = SDKUtility.graphClient().send("query($id: ID) { product(id: $id) { "
                        + ShopifyProductSearch.PRODUCT_FIELDS + " } }", new JSONObject().put("id", item.getProduct().getProduct_id()));
                JSONObject product = data.optJSONObject("product");
                item.setAvailable_onStore(product != null);
                if (product != null) {
                    item.setProduct(ShopifyProductSearch.toProduct(product, false));
                }
            }
            AppConfigManager.getInstance(context).saveWishList(items);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_on_wishlist_api_response"));
        } catch (Exception e) {
            // the list stays as it was; the next sync tries again
        }
    }
}
