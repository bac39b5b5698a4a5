package ecommerce.plobalapps.shopify.network.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 16 of the web checkout, by its ID: get_url answers the store's current checkout's web
 * page under TAG, or without one the store cart's checkout page; call_back the URLs that end the checkout (the checkout config's settings'
 * "call_back" list) and config those settings as JSON text, each under its ID; get_view_type how
 * a checkout goes on. The reply names the ID; without a checkout or a store cart, or when the
 * config fails, REQUEST_STATUS is false.
 */
public class WebCheckoutRequest {
    private static final int WHAT = 16;
    private final Context context;
    private final Messenger replyTo;

    public WebCheckoutRequest(Context context, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
    }

    /** Starts the request of this ID; false for an ID that is not the web checkout's. */
    public boolean send(String id) {
        Bundle reply = new Bundle();
        reply.putString("ID", id);
        if (context.getString(R.string.get_url).equals(id)) {
            Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
            // without a checkout of its own, the web checkout is the store cart's (as the cart opens it)
            String url = checkout != null ? checkout.webUrl : CartModel.getInstance() == null ? null : CartModel.getInstance().getCheckOutUrl();
            reply.putBoolean("REQUEST_STATUS", url != null);
            reply.putString("TAG", url);
            ServiceReply.send(replyTo, WHAT, reply);
            return true;
        }
        if (context.getString(R.string.get_view_type).equals(id)) {
            // how a checkout goes on, as the cart screen reads it: natively (the isNativeCheckout
            // setting) or on the web, the store's customer accounts under TAG and the login state
            Utility utility = Utility.getInstance(context);
            reply.putBoolean("REQUEST_STATUS", true);
            reply.putBoolean(id, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean(context.getString(R.string.tag_isNativeCheckout), false));
            reply.putString("TAG", utility.getCustomerAccountSettings());
            reply.putBoolean(context.getString(R.string.is_user_loged_in), utility.IsUserLoggedIn());
            ServiceReply.send(replyTo, WHAT, reply);
            return true;
        }
        boolean callBack = context.getString(R.string.call_back).equals(id);
        if (!callBack && !context.getString(R.string.config).equals(id)) {
            return false;
        }
        GetConfigHandlerNew.INSTANCE.getCheckoutConfig(context)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    JSONObject settings = (JSONObject) config.object2;
                    if (callBack) {
                        ArrayList<String> urls = new ArrayList<>();
                        JSONArray list = settings.optJSONArray("call_back");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            urls.add(list.getString(i));
                        }
                        reply.putSerializable(id, urls);
                    } else {
                        reply.putSerializable(id, settings.toString());
                    }
                    reply.putBoolean("REQUEST_STATUS", true);
                    ServiceReply.send(replyTo, WHAT, reply);
                }, error -> {
                    reply.putString("message", error.getMessage());
                    ServiceReply.send(replyTo, WHAT, reply);
                });
        return true;
    }
}
