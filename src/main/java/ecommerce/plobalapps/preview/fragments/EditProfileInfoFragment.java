/*
 * Presents a form of the customer's name, email and phone and submits the trimmed values through
 * PasswordUpdateTask. onViewCreated binds the views and wires save. It then fills the form from
 * the stored customer, or, when there is no customer or access token, shows a login note and
 * disables save. saveProfile requires an email, locks the button and shows progress while the task
 * runs. Both task callbacks end in finished, which restores the button and shows the result text
 * only if the view still exists.
 */
package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.network.PasswordUpdateTask;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Edits the logged-in customer's first and last name, email and phone, and saves them on the
 * shop with PasswordUpdateTask (customerUpdate; the password is left as it is). The form starts
 * from SDKUtility.getCustomer(); the shop's user error, or a saved note, shows under the fields.
 * The container opens it for container ids "edit_profile_info" and "phone_number_verification"
 * (the profile asks for it when the store needs a phone number and the customer has none).
 */
public class EditProfileInfoFragment extends BaseFragment {
    private EditText firstName, lastName, email, phone;
    private TextView status;
    private View progress;
    private View save;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_profile_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstName = view.findViewById(R.id.edit_profile_info_first_name);
        lastName = view.findViewById(R.id.edit_profile_info_last_name);
        email = view.findViewById(R.id.edit_profile_info_email);
        phone = view.findViewById(R.id.edit_profile_info_phone);
        status = view.findViewById(R.id.edit_profile_info_status);
        progress = view.findViewById(R.id.edit_profile_info_progress);
        save = view.findViewById(R.id.edit_profile_info_save);
        save.setOnClickListener(v -> saveProfile());

        Customer customer = SDKUtility.getCustomer();
        // In this case the fields stay empty and save stays disabled for the life of this view.
        if (customer == null || customer.accessToken == null) {
            showStatus(getString(R.string.edit_profile_info_login_first));
            save.setEnabled(false);
            return;
        }
        firstName.setText(customer.firstName);
        lastName.setText(customer.lastName);
        email.setText(customer.email);
        phone.setText(customer.phone);
    }

    private void saveProfile() {
        // The previous status is hidden at each attempt so an old message does not sit beside a
        // new error.
        status.setVisibility(View.GONE);
        // Only email is required; empty names or phone are sent as empty strings.
        if (value(email).isEmpty()) {
            email.setError(getString(R.string.edit_profile_info_email_required));
            return;
        }
        email.setError(null);
        // Disabling save keeps a second tap from starting another task while one is running.
        save.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        new PasswordUpdateTask(0, null, requireContext(), value(firstName), value(lastName), value(email),
                value(phone), null, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                finished(getString(R.string.edit_profile_info_saved));
            }

            @Override
            public void onTaskFailed(Object response) {
                // A failure's response text is shown as it is; a null response shows an empty
                // status.
                finished(response != null ? response.toString() : "");
            }
        }).execute();
    }

    private void finished(String message) {
        // Results that arrive after the view is gone are dropped, since these fields belong to a
        // view no longer shown.
        if (!isAdded() || getView() == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        save.setEnabled(true);
        showStatus(message);
    }

    private void showStatus(String message) {
        status.setText(message);
        status.setVisibility(View.VISIBLE);
    }

    /**
     * Trimmed so whitespace-only input counts as empty in the email check.
     */
    private static String value(EditText field) {
        return field.getText().toString().trim();
    }
}
