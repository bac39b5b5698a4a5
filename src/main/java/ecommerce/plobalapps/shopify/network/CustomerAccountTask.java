package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.FormModel;

import com.google.gson.Gson;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * The customer's account requests of the service's code 20, by the request's TAG: "login" (the
 * shop's customerAccessTokenCreate, then the customer), "init" (the register form, whose labels
 * the screen fills in: first name, last name, email, password, confirm password) and "register"
 * (customerCreate with the form's values, then the login); and for code 49 the logged-in
 * customer's details, fresh from the shop (an access token the shop no longer takes answers
 * "ACCESS_DENIED"; without a logged-in customer, no message). A login keeps the customer
 * (SDKUtility) and their session (Utility's ID, EMAIL, FIRSTNAME, LASTNAME, ACCESS_TOKEN). The
 * reply carries TAG, REQUEST_STATUS and the shop's message on failure.
 */
public class CustomerAccountTask {
    static final String REGISTER_FORM = "{\"form\":["
            + "{\"id\":\"first_name\",\"label\":\"%s\",\"input_type\":\"material_name\",\"required\":true},"
            + "{\"id\":\"last_name\",\"label\":\"%s\",\"input_type\":\"material_last_name\",\"required\":false},"
            + "{\"id\":\"email\",\"label\":\"%s\",\"input_type\":\"material_email\",\"required\":true},"
            + "{\"id\":\"password\",\"label\":\"%s\",\"input_type\":\"material_password\",\"required\":true},"
            + "{\"id\":\"confirm_password\",\"label\":\"%s\",\"input_type\":\"material_confirm_password\","
            + "\"required\":true,\"dependent_on\":3},"
            + "{\"id\":\"submit\",\"label\":\"register\",\"input_type\":\"submit\"}]}";
    private static final String LOGIN = "mutation($input: CustomerAccessTokenCreateInput!) { "
            + "customerAccessTokenCreate(input: $input) { customerAccessToken { accessToken } "
            + "customerUserErrors { message } } }";
    private static final String CUSTOMER = "query($token: String!) { customer(customerAccessToken: $token) { "
            + "id firstName lastName email phone defaultAddress { " + AddressModel.MAILING_ADDRESS_FIELDS + " } } }";
    private static final String REGISTER = "mutation($input: CustomerCreateInput!) { customerCreate(input: $input) { "
            + "customer { id } customerUserErrors { message } } }";

    private final int what;
    private final Messenger replyTo;
    private final Context context;
    private final String tag;

    public CustomerAccountTask(int what, Messenger replyTo, Context context, String tag) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    /** Replies with the register form. */
    public void sendRegisterForm() {
        Bundle data = new Bundle();
        data.putString("list", REGISTER_FORM);
        reply(true, null, data);
    }

    public void login(String email, String password) {
        run(Observable.fromCallable(() -> logIn(email, password)));
    }

    /** Creates the customer from the register form's fields (and the phone, if given), then logs them in. */
    public void register(List<FormModel> form, String phone) {
        run(Observable.fromCallable(() -> {
            JSONObject input = new JSONObject();
            String[][] names = {{"first_name", "firstName"}, {"last_name", "lastName"}, {"email", "email"},
                    {"password", "password"}};
            for (FormModel field : form) {
                for (String[] name : names) {
                    if (name[0].equalsIgnoreCase(field.getId()) && !TextUtils.isEmpty(field.getValue())) {
                        input.put(name[1], field.getValue().trim());
                    }
                }
            }
            if (!TextUtils.isEmpty(phone)) {
                input.put("phone", phone);
            }
            check(graph(REGISTER, new JSONObject().put("input", input)).getJSONObject("customerCreate"));
            return logIn(input.optString("email"), input.optString("password"));
        }));
    }

    /** Replies with the logged-in customer as JSON under "customer_details", and keeps them. */
    public void sendCustomer() {
        String token = Utility.getInstance(context).getKeyValuePair("ACCESS_TOKEN");
        if (TextUtils.isEmpty(token)) {
            // no customer is logged in: no session to have expired (the Account tab asks on each showing)
            reply(false, null, new Bundle());
            return;
        }
        Observable.fromCallable(() -> fetchCustomer(token))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(customer -> {
                    SDKUtility.setCustomer(customer);
                    Bundle data = new Bundle();
                    data.putString("customer_details", new Gson().toJson(customer));
                    reply(true, null, data);
                }, error -> reply(false, error.getMessage(), new Bundle()));
    }

    private Customer logIn(String email, String password) throws Exception {
        JSONObject payload = graph(LOGIN, new JSONObject().put("input",
                new JSONObject().put("email", email).put("password", password))).getJSONObject("customerAccessTokenCreate");
        check(payload);
        return fetchCustomer(payload.getJSONObject("customerAccessToken").getString("accessToken"));
    }

    private Customer fetchCustomer(String token) throws Exception {
        JSONObject found = graph(CUSTOMER, new JSONObject().put("token", token)).optJSONObject("customer");
        if (found == null) {
            throw new IllegalStateException("ACCESS_DENIED");
        }
        Customer customer = new Customer();
        customer.id = found.getString("id");
        customer.firstName = found.optString("firstName");
        customer.lastName = found.optString("lastName");
        customer.email = found.optString("email");
        customer.phone = found.isNull("phone") ? null : found.getString("phone");
        customer.accessToken = token;
        JSONObject address = found.optJSONObject("defaultAddress");
        customer.defaultAddress = address == null ? null : AddressModel.fromMailingAddress(address);
        return customer;
    }

    private JSONObject graph(String query, JSONObject variables) throws Exception {
        SDKUtility.getInstance(context);
        return SDKUtility.graphClient().send(query, variables);
    }

    /** Throws the shop's first user error of a payload. */
    private static void check(JSONObject payload) {
        JSONArray errors = payload.optJSONArray("customerUserErrors");
        if (errors != null && errors.length() > 0) {
            throw new IllegalArgumentException(errors.optJSONObject(0).optString("message"));
        }
    }

    private void run(Observable<Customer> request) {
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(customer -> {
            SDKUtility.setCustomer(customer);
            Utility utility = Utility.getInstance(context);
            utility.setKeyValuePair("ID", customer.id);
            utility.setKeyValuePair("EMAIL", customer.email);
            utility.setKeyValuePair("FIRSTNAME", customer.firstName);
            utility.setKeyValuePair("LASTNAME", customer.lastName);
            utility.setKeyValuePair("ACCESS_TOKEN", customer.accessToken);
            reply(true, null, new Bundle());
        }, error -> reply(false, error.getMessage(), new Bundle()));
    }

    private void reply(boolean success, String message, Bundle data) {
        data.putString("TAG", tag);
        data.putBoolean("REQUEST_STATUS", success);
        data.putString("message", message);
        ServiceReply.send(replyTo, what, data);
    }
}
