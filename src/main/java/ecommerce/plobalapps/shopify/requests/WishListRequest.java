package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 10, the wishlist kept on this device. With TAG "Add" (R.string.add) it adds the
 * product (the wish_list parcel, with the VARIANT, else its first variant) or removes it if there: the reply's ID is
 * AppConfigManager.WISHLIST_ID for an addition, and a removal is "deleted"; the adapter and
 * product positions come back as sent. Any other TAG (the list) answers with the list as it is.
 */
public class WishListRequest {
    private final Context context;
    private final Messenger replyTo;

    public WishListRequest(Context context, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
    }

    public void send(Bundle request) {
        Bundle reply = new Bundle();
        reply.putBoolean("REQUEST_STATUS", true);
        if (context.getString(R.string.add).equals(request.getString("TAG"))) {
            request.setClassLoader(ProductModel.class.getClassLoader());
            ProductModel product = request.getParcelable(context.getString(R.string.wish_list));
            // a card's heart sends no VARIANT: the product is saved with its first variant, as the
            // customer's wishlist takes it
            String variant = request.getString("VARIANT", product.getVariantList() == null || product.getVariantList().isEmpty() ? null
                    : product.getVariantList().get(0).getVariants_Id());
            boolean added = AppConfigManager.getInstance(context).toggleWishList(product, variant);
            reply.putInt("ID", added ? AppConfigManager.WISHLIST_ID : 0);
            if (!added) {
                reply.putBoolean("deleted", true);
            }
            reply.putInt("adapter_position", request.getInt("adapter_position"));
            reply.putInt("product_position", request.getInt("product_position"));
            // the wishlist screen shows the list as it now is
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_on_wishlist_api_response"));
        }
        ServiceReply.send(replyTo, 10, reply);
    }
}
