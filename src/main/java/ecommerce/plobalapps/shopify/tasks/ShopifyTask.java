/*
 * execute() branches on the action. "list" fetches the current checkout with CheckoutFetchRequest
 * and hands on its rates, without storing a checkout or replying through the Messenger. Any other
 * action falls through to CheckoutTask.execute(), which calls change() with the current id.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutFetchRequest;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * The current checkout's shipping: action "list" hands the callback the checkout's available
 * shipping rates (a List of Checkout.ShippingRate); "set_shipping_charge" chooses the rate given
 * as data and hands on the changed checkout, which becomes the current one.
 */
public class ShopifyTask extends CheckoutTask {
    private final String action;
    private final Object data;
    /**
     * The callback is kept again here because the base class's field is private and the "list"
     * path needs it.
     */
    private final TaskCallback callback;

    public ShopifyTask(int requestCode, Messenger replyTo, Context context, String action, Object data, TaskCallback callback) {
        // The bundle is null, since change() reads the rate from data instead.
        super(requestCode, replyTo, context, null, callback);
        this.action = action;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Every action other than "list", not only set_shipping_charge, goes to change(), which
        // needs data to be a Checkout.ShippingRate.
        if (!action.equals(context.getString(R.string.list))) {
            super.execute();
            return;
        }
        Checkout current = SDKUtility.getInstance(context).getCheckoutNew();
        if (current == null) {
            callback.onTaskFailed("No checkout");
            return;
        }
        Observable.defer(() -> new CheckoutFetchRequest(SDKUtility.graphClient()).fetch(current.id, new DefaultCheckoutQuery()).execute())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkout -> callback.onTaskCompleted(checkout.availableShippingRates == null
                                ? new ArrayList<Checkout.ShippingRate>() : checkout.availableShippingRates.shippingRates),
                        error -> callback.onTaskFailed(error.getMessage()));
    }

    @Override
    Checkout change(String checkoutId) throws Exception {
        return mutate("checkoutShippingLineUpdate", ", $handle: String!", "checkoutId: $checkoutId, shippingRateHandle: $handle",
                checkoutId, "handle", ((Checkout.ShippingRate) data).handle);
    }
}
