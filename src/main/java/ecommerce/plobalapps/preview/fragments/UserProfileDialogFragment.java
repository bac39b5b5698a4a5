/*
 * Inflates the layout, then onViewCreated finds the views, registers a receiver for
 * address_broadcast and calls loadAddresses; the receiver calls it again after each broadcast.
 * loadAddresses sends the customer query off the main thread, saves the answer through
 * AppConfigManager and passes it to showAddresses, which builds one TextView row per address.
 * progress, message and list are shared views that showAddresses and showMessage switch between.
 * onDestroyView undoes onViewCreated's setup: it unregisters the receiver and disposes any pending
 * load.
 */
package ecommerce.plobalapps.preview.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.Logger;

/**
 * The logged-in customer's addresses, as the shop lists them (the customer query with the
 * customer's access token), and a button that opens AddAddressFragment. Arguments:
 * "source_screen", the screen that opened it; "address_type", when a checkout picks an address (a
 * tapped row goes to the host's FragmentCommunication.onFragmentEvent(address_type, address)).
 * After an address is added (the "address_broadcast" broadcast) the list is loaded again.
 */
public class UserProfileDialogFragment extends AppCompatDialogFragment {
    /**
     * The action string used to register the receiver below; package-visible, so a sender in this
     * package can use the same constant.
     */
    static final String ADDRESS_BROADCAST = "address_broadcast";
    /**
     * Asks for at most 50 addresses, so a customer with more gets only the first 50. The access
     * token goes in as the $token variable, not spliced into the text. The node fields come from
     * AddressModel.MAILING_ADDRESS_FIELDS, and each node is later read by
     * AddressModel.fromMailingAddress.
     */
    private static final String QUERY = "query Addresses($token: String!) { customer(customerAccessToken: $token) { "
            + "addresses(first: 50) { edges { node { " + AddressModel.MAILING_ADDRESS_FIELDS + " } } } } }";

    private View progress;
    private TextView message;
    private LinearLayout list;
    /**
     * The address request in flight. It is disposed before a new one starts and in onDestroyView,
     * so only the latest load updates the views.
     */
    private Disposable loading;
    /**
     * Read once in onViewCreated and passed on unchanged to AddAddressFragment.
     */
    private String sourceScreen;

    /**
     * Active only between registration in onViewCreated and unregistration in onDestroyView; each
     * broadcast restarts the address load.
     */
    private final BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAddresses();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_profile_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments bundle, source_screen stays null, and AddAddressFragment then receives
        // null.
        sourceScreen = getArguments() != null ? getArguments().getString("source_screen") : null;
        progress = view.findViewById(R.id.user_profile_dialog_progress);
        message = view.findViewById(R.id.user_profile_dialog_message);
        list = view.findViewById(R.id.user_profile_dialog_addresses);
        view.findViewById(R.id.user_profile_dialog_add).setOnClickListener(v -> openAddAddress());
        IntentFilter filter = new IntentFilter(ADDRESS_BROADCAST);
        // From API 33 a receiver can be registered with an export flag; RECEIVER_NOT_EXPORTED
        // accepts only broadcasts from this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(addressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(addressReceiver, filter);
        }
        // Runs after the views are found, because loadAddresses and its callbacks use progress,
        // message and list.
        loadAddresses();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so the receiver cannot reload into a
        // destroyed view.
        requireContext().unregisterReceiver(addressReceiver);
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    private void openAddAddress() {
        AddAddressFragment addAddressFragment = new AddAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", sourceScreen);
        // The address_type argument is passed through unchanged, null when absent, so the add
        // screen shares the same picking context.
        bundle.putString("address_type", getArguments() != null ? getArguments().getString("address_type") : null);
        bundle.putString("TAG", getString(R.string.add));
        addAddressFragment.setArguments(bundle);
        // Shown on the parent's fragment manager, so the add dialog sits beside this one, not
        // inside it.
        addAddressFragment.show(getParentFragmentManager(), addAddressFragment.getTag());
    }

    /** Asks the shop for the customer's addresses and lists them; a message when there are none. */
    void loadAddresses() {
        Customer customer = SDKUtility.getCustomer();
        // With no logged-in customer or no token there is nothing to query. The login message is
        // shown and no request starts.
        if (customer == null || customer.accessToken == null) {
            showMessage(getString(R.string.user_profile_dialog_login_first));
            return;
        }
        // When a broadcast arrives during a load, the older request is dropped and a new one
        // starts.
        if (loading != null) {
            loading.dispose();
        }
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        // Called before graphClient() is read, the same order ProductHelper.initialize uses.
        SDKUtility.getInstance(requireContext());
        Context appContext = requireContext().getApplicationContext();
        // defer builds and runs the query only on subscription, so the blocking execute happens on
        // the io scheduler, not on the main thread.
        loading = Observable.defer(() -> SDKUtility.graphClient().query(QUERY,
                        new JSONObject().put("token", customer.accessToken), data -> {
                            JSONObject found = data.optJSONObject("customer");
                            // A null customer in the answer means the shop did not accept the
                            // token. Throwing sends the flow to the error handler, which shows the
                            // load-failed message.
                            if (found == null) {
                                throw new IOException("Customer access token is invalid");
                            }
                            List<AddressModel> addresses = new ArrayList<>();
                            // getJSONObject and getJSONArray throw JSONException when a key is
                            // missing, which also ends in the error handler.
                            JSONArray edges = found.getJSONObject("addresses").getJSONArray("edges");
                            for (int i = 0; i < edges.length(); i++) {
                                addresses.add(AddressModel.fromMailingAddress(edges.getJSONObject(i).getJSONObject("node")));
                            }
                            return addresses;
                        }).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                    // The fetched list is saved through AppConfigManager with the application
                    // context captured above, and then shown.
                    AppConfigManager.getInstance(appContext).setAddresses(addresses);
                    showAddresses(addresses);
                }, error -> {
                    // The error reaches the log only as its string form; the user sees a general
                    // message.
                    Logger.log("UserProfileDialogFragment", "addresses: " + error);
                    showMessage(getString(R.string.user_profile_dialog_load_failed));
                });
    }

    private void showAddresses(List<AddressModel> addresses) {
        progress.setVisibility(View.GONE);
        // Cleared first because the list is rebuilt on every reload; without this, rows would
        // repeat after each broadcast.
        list.removeAllViews();
        if (addresses.isEmpty()) {
            showMessage(getString(R.string.user_profile_dialog_no_addresses));
            return;
        }
        for (AddressModel address : addresses) {
            TextView row = new TextView(requireContext());
            // Padding is in raw pixels: 16 above and 16 below, none at the sides.
            row.setPadding(0, 16, 0, 16);
            row.setText(describe(address));
            // Opened to pick an address (the checkout's "address_type"): the row goes to the host.
            String addressType = getArguments() != null ? getArguments().getString("address_type") : null;
            // Rows are clickable only in picking mode and only when the activity implements
            // FragmentCommunication; otherwise they are display-only.
            if (addressType != null && getActivity() instanceof FragmentCommunication) {
                row.setOnClickListener(v -> {
                    ((FragmentCommunication) getActivity()).onFragmentEvent(addressType, address);
                    // The dialog closes right after the address is handed to the host, so one tap
                    // picks exactly one address.
                    dismiss();
                });
            }
            list.addView(row);
        }
    }

    /**
     * Hides the progress view but leaves the list untouched, so after a failed reload the earlier
     * rows stay below the message.
     */
    private void showMessage(String text) {
        progress.setVisibility(View.GONE);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Whether customers log in with the app's own login screen: the store has no custom login page
     * (a "custom_login" feature with a webview_url, which MyApplication.handleCustomLogin opens).
     */
    public static boolean isPlobalLoginEnable() {
        JSONObject customLogin = CartUtils.getInstance(MyApplication.getInstance()).getFeatureByName("custom_login");
        // True when there is no custom_login feature, or when it has no webview_url; optString
        // gives an empty string for a missing key.
        return customLogin == null || TextUtils.isEmpty(customLogin.optString("webview_url"));
    }

    /** The address as lines: name, street, city with state and code, country, phone. */
    static String describe(AddressModel address) {
        // Example: with only address1 "1 Main St", city "Springfield", state "IL", pincode "62701"
        // and country "US", the result is "1 Main St", then "Springfield, IL 62701", then "US" on
        // separate lines. The empty name, company and phone lines are skipped.
        StringBuilder text = new StringBuilder();
        appendLine(text, join(" ", address.getFirst_name(), address.getLast_name()));
        appendLine(text, address.getCompany());
        appendLine(text, join(", ", address.getAddress1(), address.getAddress2()));
        appendLine(text, join(", ", address.getCity(), join(" ", address.getState(), address.getPincode())));
        appendLine(text, address.getCountry());
        appendLine(text, address.getMobile());
        return text.toString();
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            // A newline goes only between lines, so the text never starts with a newline and
            // skipped parts leave no blank lines.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }

    /**
     * Null and empty parts are dropped: join(", ", "", "B") gives "B", and all-empty parts give
     * "", which appendLine then skips.
     */
    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
