package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Payment;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.Logger;

/**
 * The state of a card payment by its id (after a 3-D Secure check, say): the callback hears the
 * Payment, completed when it went through with an order, failed when it was declined or is not
 * done yet; failed with a message when there is no such payment.
 */
public class CreditCardPaymentTask {
    private final Context context;
    private final String paymentId;
    private final String sourceScreen;
    private final TaskCallback callback;

    public CreditCardPaymentTask(Context context, String paymentId, String sourceScreen, TaskCallback callback) {
        this.context = context.getApplicationContext();
        this.paymentId = paymentId;
        this.sourceScreen = sourceScreen;
        this.callback = callback;
    }

    public void execute() {
        Logger.log("CreditCardPaymentTask", sourceScreen + ": " + paymentId);
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> {
            JSONObject data = SDKUtility.graphClient().send("query($id: ID!) { node(id: $id) { ... on Payment { " + Payment.FIELDS + " } } }",
                    new JSONObject().put("id", paymentId));
            if (data.isNull("node")) {
                throw new IllegalArgumentException("No payment " + paymentId);
            }
            return Payment.parse(data.getJSONObject("node"));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(payment -> {
            if (payment.ready && payment.errorMessage == null && payment.order != null) {
                callback.onTaskCompleted(payment);
            } else {
                callback.onTaskFailed(payment);
            }
        }, error -> callback.onTaskFailed(error.getMessage()));
    }
}
