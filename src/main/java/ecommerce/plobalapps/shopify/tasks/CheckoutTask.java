package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * A change to the current checkout (SDKUtility's): one or more mutations on its id. The changed
 * checkout becomes the current one and goes to the callback (and the reply Messenger, with
 * REQUEST_STATUS); the shop's first user error goes to onTaskFailed as its message.
 */
abstract class CheckoutTask {
    private final int requestCode;
    private final Messenger replyTo;
    protected final Context context;
    protected final Bundle bundle;
    private final TaskCallback callback;

    CheckoutTask(int requestCode, Messenger replyTo, Context context, Bundle bundle, TaskCallback callback) {
        this.requestCode = requestCode;
        this.replyTo = replyTo;
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.callback = callback;
    }

    /** Sends the task's mutations on the checkout of this id and returns the checkout they leave. */
    abstract Checkout change(String checkoutId) throws Exception;

    public void execute() {
        SDKUtility sdkUtility = SDKUtility.getInstance(context);
        Checkout current = sdkUtility.getCheckoutNew();
        if (current == null) {
            finish(false, "No checkout");
            return;
        }
        Observable.fromCallable(() -> change(current.id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkout -> {
                    sdkUtility.setCheckoutNew(checkout);
                    finish(true, checkout);
                }, error -> finish(false, error.getMessage()));
    }

    /** Sends mutation name(arguments) with the checkout id as $checkoutId and one more variable. */
    static Checkout mutate(String name, String declarations, String arguments, String checkoutId, String variable, Object value)
            throws Exception {
        JSONObject variables = new JSONObject().put("checkoutId", checkoutId);
        if (variable != null) {
            variables.put(variable, value);
        }
        JSONObject payload = SDKUtility.graphClient().send("mutation($checkoutId: ID!" + declarations + ") { " + name + "("
                + arguments + ") { checkout { " + new DefaultCheckoutQuery().fields() + " } checkoutUserErrors { field message code } } }",
                variables).getJSONObject(name);
        return Checkout.fromPayload(payload);
    }

    private void finish(boolean success, Object result) {
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_STATUS", success);
        ServiceReply.send(replyTo, requestCode, data);
        if (callback != null) {
            if (success) {
                callback.onTaskCompleted(result);
            } else {
                callback.onTaskFailed(result);
            }
        }
    }
}
