/*
 * Extends the login screen with a guest path. onCreate shows the guest button only when the caller
 * passed is_guest_login, and a tap runs checkoutAsGuest, which locks the button and shows progress
 * while CheckoutRequestTask runs. On success openWebCheckout describes the checkout page as JSON,
 * starts the web container with it and finishes. On failure the button and progress are restored
 * and the error shows, so the user can retry.
 */
package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask;
import ecommerce.plobalapps.shopify.tasks.StoreCart;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * The cart's checkout start without a logged-in customer: the login form, and with is_guest_login
 * a "Checkout as guest" button, which readies the store's cart (CheckoutRequestTask) and opens its
 * checkout URL in the web checkout (MainActivityContainer, container 1) with the caller's
 * payment_amount. A login ends the screen as LoginActivity does.
 */
public class GuestLoginActivity extends LoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it inflates the login layout; otherwise the guest
        // button lookup below finds nothing.
        super.onCreate(savedInstanceState);
        Button guestButton = findViewById(R.id.login_activity_guest_button);
        // This visibility and the listener below replace whatever LoginActivity set on the same
        // button for the one-page checkout case, so here the guest tap always goes to the web
        // checkout.
        guestButton.setVisibility(getIntent().getBooleanExtra("is_guest_login", false) ? View.VISIBLE : View.GONE);
        guestButton.setOnClickListener(v -> checkoutAsGuest(guestButton));
    }

    @SuppressWarnings("unchecked")
    private void checkoutAsGuest(Button guestButton) {
        // Disabling the button before the task starts stops a second tap from sending a second
        // checkout request; onTaskFailed enables it again.
        guestButton.setEnabled(false);
        findViewById(R.id.login_activity_progress).setVisibility(View.VISIBLE);
        // The integrations list arrives as a Serializable extra; when the caller set none, this is
        // null and is passed on as null.
        ArrayList<IntegrationsModel> integrations =
                (ArrayList<IntegrationsModel>) getIntent().getSerializableExtra(getString(R.string.integrations));
        new CheckoutRequestTask(-1, null, this, null, "", integrations, null, StoreCart.cartId(this), "Y", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                // The cast expects the task to complete with a CartModel; any other response type
                // throws ClassCastException here.
                openWebCheckout(((CartModel) response).getCheckOutUrl());
            }

            @Override
            public void onTaskFailed(Object response) {
                // A failure undoes the busy state set in checkoutAsGuest and shows the response's
                // toString as the error text.
                guestButton.setEnabled(true);
                findViewById(R.id.login_activity_progress).setVisibility(View.GONE);
                TextView error = findViewById(R.id.login_activity_error);
                error.setText(response.toString());
                error.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    private void openWebCheckout(String checkoutUrl) {
        try {
            // The web container takes its page from this description: container_id "1", with
            // elements_json.webview_url set to the cart's checkout URL and the checkout title as
            // feature_name.
            JSONObject feature = new JSONObject().put("feature_name", getString(R.string.title_checkout)).put("container_id", "1")
                    .put("elements_json", new JSONObject().put("webview_url", checkoutUrl));
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            // payment_amount is passed on as received, or 0 when the caller set none; orderId goes
            // along as the fixed "0".
            intent.putExtra("payment_amount", getIntent().getFloatExtra("payment_amount", 0f));
            intent.putExtra("orderId", "0");
            startActivity(intent);
            // Finishing takes the guest screen off the back stack, so going back from the checkout
            // does not return here.
            finish();
        } catch (JSONException e) {
            // put fails only for a null key
        }
    }
}
