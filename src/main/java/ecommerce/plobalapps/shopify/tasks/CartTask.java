package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * A request of the cart screen to the store's cart: start() runs it off the main thread; the
 * callback hears on the main thread (what run() returns, or the error's message), and a reply
 * Messenger, when given, gets the request code with REQUEST_STATUS and RESPONSE.
 */
abstract class CartTask {
    private final int what;
    private final Messenger replyTo;
    protected final Context context;
    private final TaskCallback callback;

    CartTask(int what, Messenger replyTo, Context context, TaskCallback callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    abstract Object run() throws Exception;

    public void start() {
        SDKUtility.getInstance(context);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result;
            boolean success;
            try {
                result = run();
                success = true;
            } catch (Exception e) {
                result = e.getMessage() == null ? "" : e.getMessage();
                success = false;
            }
            final Object response = result;
            final boolean ok = success;
            main.post(() -> {
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", ok);
                data.putString("RESPONSE", String.valueOf(response));
                ServiceReply.send(replyTo, what, data);
                if (callback != null) {
                    if (ok) {
                        callback.onTaskCompleted(response);
                    } else {
                        callback.onTaskFailed(response);
                    }
                }
            });
        }).start();
    }
}
