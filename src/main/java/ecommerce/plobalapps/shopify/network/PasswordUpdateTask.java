package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Updates the logged-in customer through the shop's customerUpdate mutation: the fields given
 * non-empty (first and last name, email, phone, password) change, the empty ones stay. A new
 * password makes the shop revoke the old access token and issue another, which the customer
 * and their session (Utility's ACCESS_TOKEN) keep. The outcome goes to the callback (the updated
 * customer, or the shop's error message), and to replyTo as a message of what (REQUEST_STATUS,
 * message) when one is given.
 */
public class PasswordUpdateTask {
    private static final String MUTATION = "mutation CustomerUpdate($token: String!, $customer: CustomerUpdateInput!) { "
            + "customerUpdate(customerAccessToken: $token, customer: $customer) { "
            + "customer { id firstName lastName email phone } customerAccessToken { accessToken expiresAt } "
            + "customerUserErrors { field message code } } }";

    private final int what;
    private final Messenger replyTo;
    private final Context context;
    private final JSONObject input = new JSONObject();
    private final TaskCallback callback;

    public PasswordUpdateTask(int what, Messenger replyTo, Context context, String firstName, String lastName,
                              String email, String phone, String password, TaskCallback callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context.getApplicationContext();
        this.callback = callback;
        String[][] fields = {{"firstName", firstName}, {"lastName", lastName}, {"email", email}, {"phone", phone},
                {"password", password}};
        for (String[] field : fields) {
            if (!TextUtils.isEmpty(field[1])) {
                try {
                    input.put(field[0], field[1]);
                } catch (Exception e) {
                    // put fails only for a null name
                }
            }
        }
    }

    public void execute() {
        Customer customer = SDKUtility.getCustomer();
        if (customer == null || customer.accessToken == null) {
            finish(false, "No customer is logged in", null);
            return;
        }
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> {
            JSONObject payload = SDKUtility.graphClient().send(MUTATION,
                    new JSONObject().put("token", customer.accessToken).put("customer", input)).getJSONObject("customerUpdate");
            JSONArray errors = payload.getJSONArray("customerUserErrors");
            if (errors.length() > 0) {
                throw new IllegalArgumentException(errors.getJSONObject(0).getString("message"));
            }
            return payload;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(payload -> {
            JSONObject updated = payload.getJSONObject("customer");
            customer.firstName = updated.optString("firstName", customer.firstName);
            customer.lastName = updated.optString("lastName", customer.lastName);
            customer.email = updated.optString("email", customer.email);
            customer.phone = updated.isNull("phone") ? null : updated.optString("phone", customer.phone);
            JSONObject token = payload.optJSONObject("customerAccessToken");
            if (token != null) {
                customer.accessToken = token.getString("accessToken");
                Utility.getInstance(context).setKeyValuePair("ACCESS_TOKEN", customer.accessToken);
            }
            finish(true, null, customer);
        }, error -> finish(false, error.getMessage(), null));
    }

    private void finish(boolean success, String message, Customer customer) {
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_STATUS", success);
        data.putString("message", message);
        ServiceReply.send(replyTo, what, data);
        if (callback != null) {
            if (success) {
                callback.onTaskCompleted(customer);
            } else {
                callback.onTaskFailed(message);
            }
        }
    }
}
