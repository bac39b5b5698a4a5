package ecommerce.plobalapps.preview.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.utils.Logger;

/**
 * A form for one address of the logged-in customer, saved on the shop with customerAddressCreate.
 * Arguments: "source_screen"; "TAG", the add or edit string; for edit, the address under the
 * address_model key, which fills the form and which customerAddressUpdate saves in place. The address line, city, country and ZIP are required.
 * Once the shop has the address, the "address_broadcast" broadcast goes out and the form closes.
 * A guest's address, asked for by a checkout ("address_type"), goes to the host's
 * FragmentCommunication.onFragmentEvent(address_type, address) instead.
 */
public class AddAddressFragment extends AppCompatDialogFragment {
    private static final String MUTATION = "mutation AddAddress($token: String!, $address: MailingAddressInput!) { "
            + "customerAddressCreate(customerAccessToken: $token, address: $address) { "
            + "customerAddress { " + AddressModel.MAILING_ADDRESS_FIELDS + " } "
            + "customerUserErrors { field message code } } }";
    private static final String UPDATE_MUTATION = "mutation UpdateAddress($token: String!, $id: ID!, $address: MailingAddressInput!) { "
            + "customerAddressUpdate(customerAccessToken: $token, id: $id, address: $address) { "
            + "customerAddress { " + AddressModel.MAILING_ADDRESS_FIELDS + " } "
            + "customerUserErrors { field message code } } }";

    private EditText firstName, lastName, address1, city, province, country, zip, phone;
    private TextView error;
    private View progress;
    private View save;
    private Disposable saving;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_address_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstName = view.findViewById(R.id.add_address_first_name);
        lastName = view.findViewById(R.id.add_address_last_name);
        address1 = view.findViewById(R.id.add_address_address1);
        city = view.findViewById(R.id.add_address_city);
        province = view.findViewById(R.id.add_address_province);
        country = view.findViewById(R.id.add_address_country);
        zip = view.findViewById(R.id.add_address_zip);
        phone = view.findViewById(R.id.add_address_phone);
        error = view.findViewById(R.id.add_address_error);
        progress = view.findViewById(R.id.add_address_progress);
        save = view.findViewById(R.id.add_address_save);
        save.setOnClickListener(v -> saveAddress());

        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        boolean edit = getString(R.string.edit).equals(arguments.getString("TAG"));
        ((TextView) view.findViewById(R.id.add_address_title)).setText(
                edit ? R.string.add_address_title_edit : R.string.add_address_title_add);
        AddressModel address = arguments.getParcelable(getString(R.string.address_model));
        if (address != null) {
            firstName.setText(address.getFirst_name());
            lastName.setText(address.getLast_name());
            address1.setText(address.getAddress1());
            city.setText(address.getCity());
            province.setText(address.getState());
            country.setText(address.getCountry());
            zip.setText(address.getPincode());
            phone.setText(address.getMobile());
        } else {
            Customer customer = SDKUtility.getCustomer();
            if (customer != null) {
                firstName.setText(customer.firstName);
                lastName.setText(customer.lastName);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (saving != null) {
            saving.dispose();
        }
        super.onDestroyView();
    }

    /** Marks each empty required field; true when none is empty. */
    private boolean checkRequired() {
        boolean ok = true;
        for (EditText field : new EditText[] {address1, city, country, zip}) {
            if (value(field).isEmpty()) {
                field.setError(getString(R.string.add_address_required));
                ok = false;
            } else {
                field.setError(null);
            }
        }
        return ok;
    }

    private void saveAddress() {
        error.setVisibility(View.GONE);
        if (!checkRequired()) {
            return;
        }
        Customer customer = SDKUtility.getCustomer();
        String addressType = getArguments() != null ? getArguments().getString("address_type") : null;
        if ((customer == null || customer.accessToken == null) && addressType != null && getActivity() instanceof FragmentCommunication) {
            // a guest's address goes to the checkout that asked for it, and the address list closes
            AddressModel address = new AddressModel();
            address.setId("guest");
            address.setFirst_name(value(firstName));
            address.setLast_name(value(lastName));
            address.setAddress1(value(address1));
            address.setCity(value(city));
            address.setState(value(province));
            address.setCountry(value(country));
            address.setPincode(value(zip));
            address.setMobile(value(phone));
            ((FragmentCommunication) getActivity()).onFragmentEvent(addressType, address);
            for (Fragment shown : getParentFragmentManager().getFragments()) {
                if (shown instanceof UserProfileDialogFragment) {
                    ((UserProfileDialogFragment) shown).dismiss();
                }
            }
            dismiss();
            return;
        }
        if (customer == null || customer.accessToken == null) {
            showError(getString(R.string.add_address_login_first));
            return;
        }
        JSONObject input = new JSONObject();
        try {
            input.put("firstName", value(firstName)).put("lastName", value(lastName))
                    .put("address1", value(address1)).put("city", value(city))
                    .put("province", value(province)).put("country", value(country))
                    .put("zip", value(zip)).put("phone", value(phone));
        } catch (Exception e) {
            showError(getString(R.string.add_address_failed));
            return;
        }
        AddressModel edited = getString(R.string.edit).equals(getArguments() != null ? getArguments().getString("TAG") : null)
                ? getArguments().getParcelable(getString(R.string.address_model)) : null;
        String id = edited != null ? edited.getId() : null;
        save.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        SDKUtility.getInstance(requireContext());
        Context appContext = requireContext().getApplicationContext();
        saving = Observable.defer(() -> SDKUtility.graphClient().query(id != null ? UPDATE_MUTATION : MUTATION,
                        new JSONObject().put("token", customer.accessToken).put("id", id).put("address", input), data -> {
                            JSONObject payload = data.getJSONObject(id != null ? "customerAddressUpdate" : "customerAddressCreate");
                            JSONArray errors = payload.optJSONArray("customerUserErrors");
                            if (errors != null && errors.length() > 0) {
                                throw new IOException(errors.getJSONObject(0).optString("message"));
                            }
                            return AddressModel.fromMailingAddress(payload.getJSONObject("customerAddress"));
                        }).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    Intent intent = new Intent(UserProfileDialogFragment.ADDRESS_BROADCAST);
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra(getString(R.string.address_model), added);
                    appContext.sendBroadcast(intent);
                    dismiss();
                }, failure -> {
                    Logger.log("AddAddressFragment", (id != null ? "customerAddressUpdate: " : "customerAddressCreate: ") + failure);
                    save.setEnabled(true);
                    progress.setVisibility(View.GONE);
                    String text = failure.getMessage();
                    showError(text == null || text.isEmpty() ? getString(R.string.add_address_failed) : text);
                });
    }

    private void showError(String text) {
        error.setText(text);
        error.setVisibility(View.VISIBLE);
    }

    private static String value(EditText field) {
        return field.getText() == null ? "" : field.getText().toString().trim();
    }
}
