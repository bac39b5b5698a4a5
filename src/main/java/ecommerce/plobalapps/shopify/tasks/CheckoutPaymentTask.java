/*
 * Payment runs in two network steps on an io thread: pay() reads the shop's card vault URL through
 * the graph client and posts the card there for a vault id, then sends
 * checkoutCompleteWithCreditCardV2 with that id, the checkout's due amount and currency, a new
 * idempotency key and the billing address. execute() checks its inputs on the calling thread, and
 * the verdict reaches the callback on the main thread.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Payment;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.network.RequestClient;

/**
 * Pays the current checkout with the card of the bundle (tag_model_json: the card's JSON): the
 * card goes to the shop's card vault, then the checkout is completed with the vaulted card and
 * the billing address. The callback hears the Payment: completed when it went through, failed
 * when it was declined, is still pending or needs a 3-D Secure check (webViewUrl); failed with a
 * message when it could not be sent.
 */
public class CheckoutPaymentTask {
    /**
     * Content type of the card vault POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Context context;
    private final Bundle bundle;
    private final Checkout.ShippingAddress billingAddress;
    private final TaskCallback callback;

    public CheckoutPaymentTask(int requestCode, Messenger replyTo, Context context, Bundle bundle,
                               Checkout.ShippingAddress billingAddress, TaskCallback callback) {
        // The application context is kept, so the task does not hold on to the caller's own
        // context.
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        this.billingAddress = billingAddress;
        this.callback = callback;
    }

    public void execute() {
        Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
        String card = bundle.getString(context.getString(R.string.tag_model_json));
        // Both inputs are checked before any request is sent. When both are missing, the message
        // names the checkout.
        if (checkout == null || card == null) {
            callback.onTaskFailed(checkout == null ? "No checkout" : "No card");
            return;
        }
        // The card string is parsed inside the callable, so a card that is not JSON reaches
        // onTaskFailed with the parser's message instead of throwing here.
        Observable.fromCallable(() -> pay(checkout, new JSONObject(card))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(payment -> {
                    // Only a ready payment with no error message and no 3-D Secure URL counts as
                    // completed. For example, a ready payment with a webViewUrl goes to
                    // onTaskFailed as the Payment itself, so the caller gets the URL.
                    if (payment.ready && payment.errorMessage == null && payment.webViewUrl == null) {
                        callback.onTaskCompleted(payment);
                    } else {
                        callback.onTaskFailed(payment);
                    }
                }, error -> callback.onTaskFailed(error.getMessage()));
    }

    private Payment pay(Checkout checkout, JSONObject card) throws Exception {
        // A reply without shop.paymentSettings.cardVaultUrl throws JSONException, which fails the
        // task through the error handler.
        String vaultUrl = SDKUtility.graphClient().send("{ shop { paymentSettings { cardVaultUrl } } }", new JSONObject())
                .getJSONObject("shop").getJSONObject("paymentSettings").getString("cardVaultUrl");
        // The card JSON is sent nested under the credit_card key.
        Request request = new Request.Builder().url(vaultUrl)
                .post(RequestBody.create(JSON, new JSONObject().put("credit_card", card).toString())).build();
        String vaultId;
        // The response is closed by try-with-resources. Any non-2xx status throws, for example
        // "Card vault: HTTP 422", and the vault's body text is not used in that case.
        try (Response response = RequestClient.CLIENT.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("Card vault: HTTP " + response.code());
            }
            vaultId = new JSONObject(text).getString("id");
        }
        // With no billing address, an empty object is sent as billingAddress.
        JSONObject address = new JSONObject();
        if (billingAddress != null) {
            address.put("firstName", billingAddress.firstName).put("lastName", billingAddress.lastName)
                    .put("address1", billingAddress.address1).put("address2", billingAddress.address2)
                    .put("city", billingAddress.city).put("province", billingAddress.province)
                    .put("country", billingAddress.country).put("zip", billingAddress.zip).put("phone", billingAddress.phone);
        }
        // toPlainString gives the amount without an exponent, for example 1E+2 is sent as "100".
        // Each call to pay() draws a new idempotency key, so each execute() is a separate payment
        // attempt.
        JSONObject payment = new JSONObject().put("paymentAmount", new JSONObject().put("amount", checkout.paymentDue.toPlainString())
                .put("currencyCode", checkout.currency)).put("idempotencyKey", UUID.randomUUID().toString())
                .put("billingAddress", address).put("vaultId", vaultId);
        JSONObject payload = SDKUtility.graphClient().send("mutation($checkoutId: ID!, $payment: CreditCardPaymentInputV2!) { "
                + "checkoutCompleteWithCreditCardV2(checkoutId: $checkoutId, payment: $payment) { payment { " + Payment.FIELDS
                + " } checkoutUserErrors { field message code } } }", new JSONObject().put("checkoutId", checkout.id).put("payment", payment))
                .getJSONObject("checkoutCompleteWithCreditCardV2");
        // Only the first user error's message is thrown, and it becomes the onTaskFailed message.
        JSONArray errors = payload.getJSONArray("checkoutUserErrors");
        if (errors.length() > 0) {
            throw new IllegalArgumentException(errors.getJSONObject(0).getString("message"));
        }
        return Payment.parse(payload.getJSONObject("payment"));
    }
}
