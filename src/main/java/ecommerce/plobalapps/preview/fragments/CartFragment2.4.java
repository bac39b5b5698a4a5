package ecommerce.plobalapps.preview.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.GuestLoginActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class CartFragment2 extends BaseFragment {

    private boolean isLoading, allowOutOfStock;
    private int selectedIndex = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private LinearLayout footerIntegrationLayout;
    private LinearLayout aboveTotalContainer;
    private View emptyView = null;
    private RelativeLayout loadingOverlay;
    private CartItemClickListener itemClickListener2 = null;
    private PlaceOrderClickListener placeOrderListener = null;
    private String cartValidMessage;
    private FragmentCommunication cartManager;
    private CartAdapter cartAdapter = null;
    private AppConfigManager cartController;
    private RecyclerView cartRecyclerView = null;
    private boolean editMode;
    private boolean isRefreshing;
    private ArrayList<IntegrationsModel> integrations, footerIntegrations, relatedIntegrations;
    private ArrayList<String> integrationIds;
    private DotProgressBar progressBar;
    private Utility utility;

    float paymentAmount, cartTotal;
    private Bundle savedBundle;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;

    private String syncToken;
    private HashMap<String, String> checkoutHooks;
    float touchSlop;
    View.OnClickListener clickListener;

    class PlaceOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            boolean okToContinue = true;
            // Integration validation runs before the stock check, and a failure there ends the
            // click without checking stock or sending anything.
            if (integrations != null && integrations.size() > 0) {
                okToContinue = validateIntegrations();
                if (!okToContinue) {
                    // The position passed is one past the last cart item, counted from
                    // cartItems.size(); with 3 items it is 4.
                    cartRecyclerView.c(cartItems.size() + 1);
                }
            }
            if(okToContinue){
                // Any item not for sale, or whose variant has quantity check set, blocks checkout
                // and shows the validation popup instead.
                if (!hasOutOfStockItems()) {
                    startPlaceOrder();
                    progressBar.setVisibility(View.VISIBLE);
                    // The transparent overlay covers the cart without hiding it, so the list stays
                    // visible while validation is pending. handleValidateResponse hides it again.
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                    validateCart();
                } else {
                    String validationFailedMessage = getString(R.string.cart_valiaton_failed);
                    showValidationFailedPopup(validationFailedMessage);
                }
            }
        }
    }

    private SpannableStringBuilder makeExpandableText(Spanned spanned, final TextView textView,
                                                      final int lines, final String expandText,
                                                      final String nonExpandText, final int maxLines) {
        String s = spanned.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        if (s.contains(expandText)) {
            // Only the first occurrence of expandText becomes clickable. If expandText is absent
            // the copy is returned with no span. For expandText "View more" found at index 40, the
            // span covers 40 to 49.
            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                TextView tv = textView;
                                // Re-applying the same layout params requests a new layout, so the
                                // view is measured again before it is re-truncated.
                                tv.setLayoutParams(tv.getLayoutParams());
                                tv.invalidate();
                                // A value other than -1 means the text is currently truncated.
                                // Clicking expands it (lines -1, "view less"); otherwise it
                                // collapses back to maxLines with "view more".
                                if (lines != -1) {
                                    truncateTextView(tv, -1, getString(R.string.view_less), nonExpandText, maxLines);
                                } else {
                                    truncateTextView(tv, maxLines, getString(R.string.view_more), nonExpandText, maxLines);
                                }

                            }
                        }, s.indexOf(expandText), s.indexOf(expandText) + expandText.length()
                    , 0);
        }
        return ssb;
    }

    private void showCartList(Bundle bundle) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            // The adapter is rebuilt only for a successful response tagged "list"; anything else
            // leaves the current adapter in place.
            if (bundle.getBoolean("REQUEST_STATUS")) {
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // isLoading is set and saved before the adapter is built, so the saved
                        // state and the new adapter agree on it.
                        isLoading = true;
                        saveCartState();
                        cartAdapter = new CartAdapter(isLoading);
                        cartRecyclerView.setAdapter(cartAdapter);
                    }
                }

            }
        } catch (Exception exception) {
            new ErrorReportTask(CartFragment2.this.getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
    }

    private void handleValidateResponse(Message message) {
        try {
            // The spinner and overlay are hidden before the tag is read, so they clear on every
            // outcome, including a thrown exception.
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            Bundle bundle = message.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (success) {
                    cartValidMessage = bundle.getString(getString(R.string.cartValid));
                    // The flag arrives as a string and is compared case-insensitively with "true",
                    // so "TRUE" passes and any other value, including a missing one (null, which
                    // throws), counts as invalid.
                    if (cartValidMessage.equalsIgnoreCase("true")) {
                        // The overlay is shown again at once because the flow continues. Message
                        // 16 carries ID get_view_type, the same ID handlePlaceOrderResponse checks
                        // before routing to login or checkout.
                        loadingOverlay.setVisibility(View.VISIBLE);
                        loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        Bundle extras = new Bundle();
                        extras.putString("ID", getString(R.string.get_view_type));
                        sendMessageToActivity(16, extras);
                    } else {
                        // If the response has no message key, validation failure is silent apart
                        // from hiding the spinner.
                        if (bundle.containsKey(getString(R.string.message))) {
                            String messageToShow = bundle.getString(getString(R.string.message));
                            showValidationFailedPopup(messageToShow);
                        }
                    }
                } else {
                    if (bundle.containsKey(getString(R.string.message))) {
                        String messageToShow = bundle.getString(getString(R.string.message));
                        showValidationFailedPopup(messageToShow);
                    }
                }
            }
        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cart state goes into the savedBundle field, not into outState, so outState carries only
        // what the superclass writes.
        try {
            saveCartState();
            ensureSavedState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Creates the bundle on first use. "isFromPlaceOrder" stores isLoading, and the cart list is
     * stored as Serializable, null if no list is loaded.
     */
    private void saveCartState() {
        if (savedBundle == null) {
            savedBundle = new Bundle();
        }
        savedBundle.putBoolean("isFromPlaceOrder", isLoading);
        savedBundle.putSerializable("Synclist", cartItems);
    }

    /**
     * Guarantees savedBundle is non-null after it runs.
     */
    private void ensureSavedState() {
        try {
            if (savedBundle == null) {
                savedBundle = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
    }

    private static Bundle pendingArgs = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on first creation, so savedBundle becomes null until
        // saveCartState or ensureSavedState creates it.
        savedBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting here makes loadCart run again after the fragment comes back to the foreground.
        allowOutOfStock = false;
    }

    /**
     * Returns true at the first item that is not for sale or whose variant has quantity check set.
     * If anything throws (null cartItems, a variant not found), the error is reported and the
     * result reached so far is returned, which is false when no item was checked.
     */
    private boolean hasOutOfStockItems() {
        boolean isQuantityCheck = false;
        try {
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem cartOrderItem = cartItems.get(i);
                Variant variant = utility.getVariantByVariantId(cartOrderItem.getVariant_id(), cartOrderItem.getProduct().getVariantList());
                if (!cartOrderItem.isAvailableForSale()) {
                    isQuantityCheck = true;
                    break;
                } else {
                    if (variant.isQuantityCheck()) {
                        isQuantityCheck = true;
                    } else {
                        isQuantityCheck = false;
                    }

                    if (allowOutOfStock && variant.isQuantityCheck()) {
                        isQuantityCheck = true;
                    }

                    if (isQuantityCheck) {
                        break;
                    }
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
        return isQuantityCheck;
    }

    /**
     * Responses are dispatched on TAG: update, delete, list and add_all. After acting on an
     * outcome, each branch sends message 27 tagged "list".
     */
    private void handleCartResponse(Message message) {
        try {
            // A response for a detached fragment only clears the refresh flag and the spinner, so
            // a later loadCart is not ignored.
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (success) {
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                displayCartItems();
                            }
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String messageToShow = getResources().getString(R.string.product_update_to_cart);
                                // A missing FROM counts as a user action. Only "FROM_CODE"
                                // suppresses the cart_update event to web views; the message is
                                // shown either way.
                                String src = "FROM_USER_ACTION";
                                if (bundle.containsKey("FROM")) {
                                    src = bundle.getString("FROM");
                                }
                                if (!src.equals("FROM_CODE")) {
                                    sendEventToWebViews("cart_update");
                                }
                                showMessage(messageToShow);
                            }
                            Bundle extras = new Bundle();
                            extras.putString("TAG", getResources().getString(R.string.list));
                            sendMessageToActivity(27, extras);
                        } else {
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String messageToShow = bundle.getString(getString(R.string.tag_update));
                                showMessage(messageToShow);
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (success) {
                            if (bundle.containsKey("ID")) {
                                // The removed item's ID is an int in the bundle; when it is
                                // absent, nothing is removed from cartController.
                                cartController.removeItem(bundle.getInt("ID"));
                            }
                            if (cartItems != null && cartItems.size() == 0) {
                                cartAdapter.setItems(cartItems, isLoading);
                                showEmptyCart();
                            } else {
                                displayCartItems();
                            }
                            Bundle extras = new Bundle();
                            extras.putString("TAG", getResources().getString(R.string.list));
                            sendMessageToActivity(27, extras);
                            if (bundle.containsKey(getString(R.string.delete))) {
                                String messageToShow = bundle.getString(getString(R.string.delete));
                                showMessage(messageToShow);
                            }
                            // The web view event, local broadcast and cartManager notification
                            // fire only on a successful delete.
                            sendEventToWebViews("cart_update");
                            Intent ints = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(ints);
                            cartManager.notifyCartChanged();

                        } else {
                            if (bundle.containsKey(getString(R.string.delete))) {
                                String messageToShow = bundle.getString(getString(R.string.delete));
                                showMessage(messageToShow);
                            }
                        }
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            footerIntegrationLayout.setVisibility(View.VISIBLE);
                            renderIntegrations();
                        }
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        Bundle extras = new Bundle();
                        extras.putString("TAG", getResources().getString(R.string.list));
                        sendMessageToActivity(27, extras);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        isRefreshing = false;
                        // On the "zepo" platform the adapter is not rebuilt from a list response.
                        if (!AppConfig.appSettings.getPlatform().equalsIgnoreCase("zepo")) {
                            showCartList(bundle);
                        }
                        Bundle extras = new Bundle();
                        extras.putString("TAG", getResources().getString(R.string.list));
                        sendMessageToActivity(27, extras);
                        // The spinner stays up only when there are cart items and integration IDs
                        // to render; every other case clears it here.
                        if (!(cartItems != null && cartItems.size() > 0 &&
                                integrationIds != null
                                && integrationIds.size() > 0)) {
                            progressBar.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.add_all))) {

                        // add_all responses without the add_all key are ignored, and the spinner
                        // stays as it was.
                        if (bundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                            if (success) {
                                if (bundle.containsKey(getString(R.string.cart_item))) {
                                    if (cartItems.size() == 0) {
                                        cartAdapter.setItems(cartItems, isLoading);
                                        showEmptyCart();
                                    } else {
                                        displayCartItems();
                                    }
                                }
                                Bundle extras = new Bundle();
                                extras.putString("TAG", getResources().getString(R.string.list));
                                sendMessageToActivity(27, extras);
                            }
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                }
            } else {
                isRefreshing = false;
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }


    }


    private void handleCartItemsResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                String tag = bundle.getString("TAG");
                if (success) {
                    if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        ArrayList<OrderDetailsItemModel> data = bundle.getParcelableArrayList(getResources().getString(R.string.list));
                        orderDetailsItems = data;
                        try {
                            // The item list is refreshed whether or not order details came back,
                            // so an empty response still redraws the cart.
                            if (orderDetailsItems != null && orderDetailsItems.size() > 0) {
                                displayOrderDetails();
                            } else {
                                showEmptyCart();
                            }
                            displayCartItems();
                        } catch (Exception ex) {
                            new ErrorReportTask(CartFragment2.this.getActivity(),
                                    ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * This method is used to get the cart list
     */
    public void loadCart() {
        // While out-of-stock items are allowed, reloading is skipped entirely. onStop clears the
        // flag so the next visit reloads.
        if (this.allowOutOfStock) {
            return;
        }
        editMode = false;
        if (MainMenuTypeThree.tabSelectedFromIntent != false) {
            MainMenuTypeThree.tabSelectedFromIntent = false;
        }

        // isRefreshing blocks duplicate list requests. It is cleared only by a "list" response or
        // by any response that arrives while the fragment is detached, so the next loadCart is not
        // ignored.
        if (!isRefreshing) {
            Logger.log("CarPg-", "Cart Request Sent");
            isRefreshing = true;
            cartRecyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
            // A white overlay hides the cart during a reload, unlike the transparent one used
            // while placing an order.
            loadingOverlay.setBackgroundColor(Color.WHITE);
            Bundle extras = new Bundle();
            extras.putBoolean("send_order_details", true);
            extras.putString("TAG", getString(R.string.list));
            // The sync token is sent only when it is non-empty; an empty token omits the key.
            if (!TextUtils.isEmpty(syncToken)) {
                extras.putString("sync", syncToken);
            }
            sendMessageToActivity(9, extras);
            if (footerIntegrations != null && footerIntegrations.size() > 0) {
                footerIntegrationLayout.setVisibility(View.VISIBLE);
                renderIntegrations();
            }
            if (relatedIntegrations != null && relatedIntegrations.size() > 0) {
                aboveTotalContainer.setVisibility(View.VISIBLE);
                renderWebIntegrations();
            } else {
                aboveTotalContainer.setVisibility(View.GONE);
            }

        } else {
            Logger.log("CarPg-", "Cart Request Ignored");
        }
    }

    private void handleCheckoutResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                loadingOverlay.setVisibility(View.GONE);
                if (success) {
                    try {
                        // Checkout after a successful response uses a payment model "other" with
                        // orderId "0" and container "1", and comes back with request code 301.
                        PaymentOptionsModel model = new PaymentOptionsModel();
                        model.setName("Other");
                        model.setId("other");
                        JSONObject featureTitleJson = new JSONObject();
                        featureTitleJson.put("feature_name", getString(R.string.title_checkout));
                        featureTitleJson.put("container_id", "1");
                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("feature_details", featureTitleJson.toString());
                        intent.putExtra("payment_amount", paymentAmount);
                        intent.putExtra("orderId", "0");
                        intent.putExtra(getString(R.string.tag_payment_model), model);
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intent, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(CartFragment2.this.getActivity(),
                                e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName());
                    }

                } else {
                    if (bundle.containsKey(getString(R.string.message))) {
                        String messageToShow = bundle.getString(getString(R.string.message));
                        showValidationFailedPopup(messageToShow);
                    }
                }
            }

        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
    }


    private void handlePlaceOrderResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                loadingOverlay.setVisibility(View.GONE);
                if (success) {
                    String id = bundle.getString("ID");
                    if (id.equalsIgnoreCase(getString(R.string.get_view_type))) {
                        // A false value means no login step is needed, so checkout goes straight
                        // to the web views through message 43.
                        boolean needsLoginFlow = bundle.getBoolean(getString(R.string.get_view_type));
                        if (!needsLoginFlow) {
                            // No login step needed: open the checkout web views
                            try {
                                Bundle b = new Bundle();
                                if (integrations != null && integrations.size() > 0) {
                                    b.putSerializable(getString(R.string.integrations), integrations);
                                }
                                b.putSerializable("TAG", getResources().getString(R.string.webview));
                                sendMessageToActivity(43, b);
                            } catch (Exception ex) {
                                try {
                                    new ErrorReportTask(CartFragment2.this.getActivity(),
                                            ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName());
                                } catch (Exception e) {
                                    new ErrorReportTask(CartFragment2.this.getActivity(),
                                            e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
                                }
                            }
                        } else {
                            if (bundle.containsKey("TAG")) {
                                String tag = bundle.getString("TAG");
                                // When the tag is neither "required" nor "optional", guest
                                // checkout opens directly with request code 203.
                                if (!tag.equalsIgnoreCase(getString(R.string.required)) && !tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    Intent intent = new Intent(activity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra("is_guest_login", true);
                                    // checkoutHooks must be non-null here; a null map throws and
                                    // is reported by the outer catch.
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                    Intent intent = new Intent(activity, OnePageCheckoutActivity.class);

                                    intent.putExtra("payment_amount", paymentAmount);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    startActivityForResult(intent, 300);

                                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);
                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }
                                    startActivityForResult(intent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    }
                } else {
                    // A failed request is treated as a server failure only while connected;
                    // otherwise the user is told to check the connection.
                    if (connectionDetector.isConnected()) {
                        handleRequestFailure();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }


        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_MODULE, this.getClass().getSimpleName()).execute();
        }
    }


    private void startPlaceOrder() {
        String products = "";
        float amount;
        int quantity;
        int totalQuantity = 0;
        String productId;
        String price;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            productId = cartItem.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
            amount = variant.getPrice();
            // A zero or negative price falls back to the variant's original price.
            if (amount <= 0.0) {
                amount = variant.getOriginal_price();
            }
            price = cartUtils.formatPrice(amount + "");
            quantity = cartItem.getQuantity();
            totalQuantity += quantity;

            // Items are joined into "pId_<id>_p_<price>_q_<qty>" segments separated by "_", with
            // price as formatPrice returns it. Two items give "pId_A_p_X_q_2_pId_B_p_Y_q_1".
            if (i == 0) {
                products = "pId_" + productId + "_p_" + price + "_q_" + quantity;
            } else {
                products = products + "_pId_" + productId + "_p_" + price + "_q_" + quantity;
            }

        }
        TextUtils.isEmpty(products);
        // The amount is rounded to the nearest whole unit (19.5 becomes 20, 19.49 becomes 19).
        // With quantities 2 and 1 this sends total quantity 3 and item count 2.
        sendPlaceOrderAnalytics(Math.round(paymentAmount), totalQuantity, cartItems.size());
    }

}
