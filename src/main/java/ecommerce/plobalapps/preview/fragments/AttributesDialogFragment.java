/*
 * Builds the sheet in code with no layout: a vertical LinearLayout holding the formatted amount
 * and a checkout button. The click checks the customer token first. Guests are forwarded to the
 * login screen, while a logged-in customer runs CheckoutRequestTask. Its callback passes the
 * cart's checkout URL to openWebCheckout, which starts the container screen and closes the sheet.
 */
package ecommerce.plobalapps.preview.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.GuestLoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask;
import ecommerce.plobalapps.shopify.tasks.StoreCart;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * The checkout sheet of buy now (the product page) and of the cart: the amount to pay
 * (payment_amount) and a checkout button. For a logged-in customer the store's cart is readied
 * with the cart form's fields and the order attributes (CheckoutRequestTask) and its checkout URL
 * opens in the web checkout (MainActivityContainer, container 1); without one the guest login
 * (GuestLoginActivity with is_guest_login) takes over with the same arguments.
 */
public class AttributesDialogFragment extends BaseBottomSheetFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing bundle becomes an empty one, so the lookups below return null or 0.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout sheet = new LinearLayout(requireContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        // The same padding, four times top_margin_2, goes on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_2) * 4;
        sheet.setPadding(padding, padding, padding, padding);
        TextView amount = new TextView(requireContext());
        amount.setText(CurrencyFormatter.getInstance(requireContext())
                .getMoneyFormat(String.valueOf(arguments.getFloat("payment_amount"))));
        sheet.addView(amount);
        Button checkout = new Button(requireContext());
        checkout.setText(R.string.title_checkout);
        checkout.setOnClickListener(v -> startCheckout(checkout, arguments));
        sheet.addView(checkout);
        return sheet;
    }

    @SuppressWarnings("unchecked")
    private void startCheckout(Button checkout, Bundle arguments) {
        Customer customer = SDKUtility.getCustomer();
        if (customer == null || customer.accessToken == null) {
            Intent intent = new Intent(requireContext(), GuestLoginActivity.class);
            // Every argument of the sheet is forwarded along with the guest flag.
            intent.putExtras(arguments);
            intent.putExtra("is_guest_login", true);
            startActivity(intent);
            dismissSheet();
            return;
        }
        // The button stays disabled while the task runs; only onTaskFailed enables it again.
        checkout.setEnabled(false);
        // The integrations and order_attributes values must have been stored as an ArrayList and a
        // Map; a value of another type throws ClassCastException on the cast.
        new CheckoutRequestTask(-1, null, requireContext(), customer.accessToken, "",
                (ArrayList<IntegrationsModel>) arguments.getSerializable(getString(R.string.integrations)),
                (Map<String, String>) arguments.getSerializable("order_attributes"), StoreCart.cartId(requireContext()), "Y",
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        // The amount is read again from the arguments rather than from the
                        // displayed text.
                        openWebCheckout(((CartModel) response).getCheckOutUrl(), arguments.getFloat("payment_amount"));
                    }

                    @Override
                    public void onTaskFailed(Object response) {
                        checkout.setEnabled(true);
                        showMessage(response.toString());
                    }
                }).start();
    }

    private void openWebCheckout(String checkoutUrl, float amount) {
        // The task can finish after the sheet has closed; without this check requireContext would
        // throw.
        if (!isAdded()) {
            return;
        }
        try {
            // Container "1" receives the checkout URL as elements_json.webview_url.
            JSONObject feature = new JSONObject().put("feature_name", getString(R.string.title_checkout)).put("container_id", "1")
                    .put("elements_json", new JSONObject().put("webview_url", checkoutUrl));
            Intent intent = new Intent(requireContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            intent.putExtra("payment_amount", amount);
            intent.putExtra("orderId", "0");
            startActivity(intent);
            dismissSheet();
        } catch (JSONException e) {
            // put fails only for a null key
        }
    }
}
