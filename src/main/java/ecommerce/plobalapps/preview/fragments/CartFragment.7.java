package ecommerce.plobalapps.preview.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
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
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.common.ErrorConstants;
import plobalapps.android.baselib.common.ErrorReportTask;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.common.PreferenceStore;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Shopping cart view.
 * Contains cart items screen {@link ShoppingCartItem}.
 */
public class CartFragment extends BaseFragment implements ActivityCallbacks {

    private HashMap<String, String> orderAttributes;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private boolean fromPlaceOrder;
    private CartClickListener cartClickListener = null;
    private RelativeLayout loadingOverlay;
    float paymentAmount;
    private int selectedIndex = -1;
    private int itemCount = 0;

    private String cartTitle, cartType;
    private boolean cartInvalid;
    private boolean cartRequestSent;
    private Messenger messenger;
    private ArrayList<String> appliedCouponCodes;
    TextView textView;

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The view tag must hold an Integer. Null or negative tags are ignored, so rows
            // without a valid index do not open the dialog.
            Integer index = (Integer) view.getTag();
            if (index != null && index >= 0) {
                // show the dialog for the cart item stored in the view's tag
                new CartItemDialog(CartFragment.this, index).show();
            }
        }
    }


    /**
     * Dispatches a cart service reply by its TAG (add, update, delete, list, add_all), compared
     * case-insensitively with string resources. It also refreshes the integration sections after
     * every reply.
     */
    private void handleCartResponse(Message msg) {
        try {
            // Runs before the isAdded check, so the scroll position is saved even for responses
            // that arrive while detached.
            saveRecyclerState();
            // getString and getResources need an attached fragment. A detached fragment only
            // clears the request flag and hides the loaders, so the next visit can reload.
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.add))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (status) {
                            refreshCartView();
                            openProductList();
                            updateCouponState();
                            String from = "FROM_USER_ACTION";
                            if (bundle.containsKey("FROM")) {
                                from = bundle.getString("FROM");
                            }
                            // Only an exact, case-sensitive "FROM_CODE" suppresses the event. A
                            // missing FROM key counts as a user action.
                            if (!from.equals("FROM_CODE")) fireEvent("cart_update");
                            // The add confirmation is shown only when the fragment was opened with
                            // a product_id argument.
                            if (getArguments() != null && getArguments().containsKey("product_id"))
                                showMessage(getString(R.string.added_to_your_bag));
                        } else {
                            // in case of failure
                            if (getArguments() != null && getArguments().containsKey("product_id"))
                                showMessage(getString(R.string.no_quantity));
                        }
                    }
                    else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (status) {
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                refreshCartView();
                            }
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String updateMessage = getResources().getString(R.string.product_update_to_cart);
                                String from = "FROM_USER_ACTION";
                                if (bundle.containsKey("FROM")) {
                                    from = bundle.getString("FROM");
                                }
                                if (!from.equals("FROM_CODE")) fireEvent("cart_update");
                                // itemCount is never reset in this class, so only the first
                                // successful update that carries the message key shows the toast.
                                // For example, the second update makes it 2 and stays silent,
                                // although the cart_update event still fires each time.
                                itemCount++;
                                if (itemCount == 1)
                                    showMessage(updateMessage);
                            }
                            openProductList();
                            // The inner try keeps a coupon-state failure from reaching the outer
                            // catch, which would skip the integration rendering at the end of this
                            // method.
                            try {
                                if (bundle.getBoolean("update_cart_discount_ui")) {
                                    updateCouponState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.tag_update)))
                                showMessage(bundle.getString(getString(R.string.tag_update)));
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (status) {
                            if (cartItems != null && cartItems.size() == 0) {
                                cartAdapter.setItems(cartItems, fromPlaceOrder);
                                showEmptyCart();
                            } else {
                                refreshCartView();
                            }
                            openProductList();
                            // Same reason as in the update branch: a discount UI failure must not
                            // skip the integration rendering below.
                            try {
                                boolean update_cart_discount_ui = bundle.getBoolean("update_cart_discount_ui", false);
                                if (update_cart_discount_ui) {
                                    updateCouponState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bundle.containsKey(getString(R.string.delete)))
                                showMessage(bundle.getString(getString(R.string.delete)));
                            // A successful delete notifies three listeners in turn: the analytics
                            // event, the local "cart_update_broadcast", and the fragment
                            // communication callback. Failures notify none of them.
                            fireEvent("cart_update");
                            Intent updateIntent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
                            fragmentCommunication.onCartUpdated();
                        } else {
                            if (bundle.containsKey(getString(R.string.delete)))
                                showMessage(bundle.getString(getString(R.string.delete)));
                        }
                        // Loaders are hidden after both outcomes, unlike the add and update
                        // branches, where they are hidden before the result is checked.
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        openProductList();
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing the in-flight flag here lets the next onFragmentVisible send a
                        // fresh list request.
                        cartRequestSent = false;
                        // The "zepo" platform skips rebuilding the adapter from this response; the
                        // rest of the list handling still runs.
                        if (!AppConfig.appSettings.getPlatform().equalsIgnoreCase("zepo"))
                            setupAdapter(bundle);

                        openProductList();

                        try {
                            if (bundle.getBoolean("update_cart_discount_ui")) {
                                // reapplyDiscount runs only when the discount flag is set and the
                                // CartModel singleton exists.
                                if (CartModel.getInstance() != null)
                                    reapplyDiscount();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cartItems != null && cartItems.size() > 0) {
                            // keep the loader while applied coupon codes are still pending
                            if (appliedCouponCodes == null || appliedCouponCodes.size() <= 0) {
                                progressBar.setVisibility(View.GONE);
                                loadingOverlay.setVisibility(View.GONE);
                            }
                        } else {
                            //empty. show empty cart view.
                            progressBar.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.add_all))) {
                        // Without the add_all key in the bundle nothing here runs, and the loaders
                        // stay as they were.
                        if (bundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                            if (status) {
                                boolean cartItemPresent = bundle.containsKey(getString(R.string.cart_item));
                                if (cartItemPresent) {
                                    // An empty cart only resets the adapter without the empty
                                    // view. A non-empty cart updates coupon state before the list
                                    // is redrawn.
                                    if (cartItems.size() == 0) {
                                        cartAdapter.setItems(cartItems, fromPlaceOrder);
                                    } else {
                                        updateCouponState();
                                        refreshCartView();
                                    }
                                }
                                openProductList();
                            }
                        }
                    }
                } else {
                    // A response without a TAG only hides the loaders.
                    progressBar.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                }
            } else {
                cartRequestSent = false;
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }

            // Runs after every response, whatever its tag and even when detached. The footer is
            // only ever shown here, never hidden, while the above-total container is hidden
            // whenever its list is empty.
            if (boughtTogetherItems != null && boughtTogetherItems.size() > 0) {
                footerLayout.setVisibility(View.VISIBLE);
                renderIntegrations2();
            }

            if (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0) {
                aboveTotalContainer.setVisibility(View.VISIBLE);
                renderWebViewIntegrations();
            } else {
                aboveTotalContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception ends handling at this point, so later steps such as the integration
            // rendering are skipped for that response.
            new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource, ErrorConstants.reportCategory, this.getClass().getSimpleName()).execute();
        }
    }

    private ArrayList<OrderDetailsItemModel> orderDetailsItems;

    /**
     * Stores the order detail lines only for a successful list reply. A failing redraw is reported
     * on its own so it is not mixed with parsing errors.
     */
    private void handleCartListResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                        orderDetailsItems = bundle
                                .getParcelableArrayList(getResources().getString(R.string.list));
                        try {
                            refreshCartView();
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource, ErrorConstants.reportCategory, this.getClass().getSimpleName()).execute();

                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource, ErrorConstants.reportCategory, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Requests the cart list when the fragment becomes visible, unless the cart is marked invalid
     * or a request is already pending.
     */
    public void onFragmentVisible(boolean visible) {
        Logger.debug("OnResume", "onFragmentVisisble..." + cartType + "....." + visible);
        if (visible) {
            if (!cartInvalid) {
                if (MainMenuTypeThree.pendingCartRefresh) {
                    MainMenuTypeThree.pendingCartRefresh = false;
                }
                // cartRequestSent blocks duplicate list requests while one is in flight. Only a
                // list response, or a response that arrives while the fragment is detached, clears
                // it, so a lost reply keeps later visits from reloading.
                if (!cartRequestSent) {
                    Logger.info("CarPg-", "Cart Request Sent");
                    cartRequestSent = true;
                    // The list is hidden behind a coloured overlay so stale rows are not shown
                    // while the new list loads.
                    cartRecyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingOverlay.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("send_order_details", true);
                    // Discount UI is not refreshed for this load; handleCartResponse checks the
                    // same flag before reapplying discounts.
                    bundle.putBoolean("update_cart_discount_ui", false);
                    bundle.putString("TAG", getString(R.string.list));
                    // The sync value is sent only for a non-empty cart title.
                    if (!TextUtils.isEmpty(cartTitle)) {
                        bundle.putString("sync", cartTitle);
                    }
                    isWebview = false;
                    navigateTo(9, bundle);
                } else
                    Logger.info("CarPg-", "Cart Request Ignored");
            }
        }
    }


    float discountAmount;
    boolean discountApplied;
    float subtotal;
    PreferenceStore analyticsHelper;
    SDKUtility sdkUtility;

    private boolean isWebview;

    private HashMap<String, String> hooks;

    private ArrayList<IntegrationsModel> integrations2;

    private Utility utility;


    private LinearLayout footerLayout, aboveTotalContainer;
    private ArrayList<IntegrationsModel> boughtTogetherItems, aboveLineItemIntegrations;

    private DotProgressBar progressBar;

    private FragmentCommunication fragmentCommunication;


    /**
     * Handles the checkout response and opens the checkout screen on success.
     */
    private void handleCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");

                // Only the overlay is hidden here; the progress bar keeps its current state.
                loadingOverlay.setVisibility(View.GONE);

                if (status) {
                    // if response is success
                    try {
                        // create intent to open the MainActivityContainer with the checkout feature
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");
                        JSONObject json = new JSONObject();
                        json.put("feature_name", getString(R.string.title_checkout));
                        json.put("container_id", "1");
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                MainActivityContainer.class);
                        intent.putExtra("feature_details", json.toString());
                        intent.putExtra("payment_amount", paymentAmount);
                        intent.putExtra("orderId", "0");

                        intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);

                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);

                        // The request code lets the activity result handler tell this checkout
                        // apart from the 300, 201 and 203 launches in handleLoginResponse.
                        startActivityForResult(intent, 301);

                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource,
                                ErrorConstants.reportCategory, CartFragment.this.getClass().getSimpleName());
                    }
                } else {
                    // if response is false
                    // if custom error is present then display it
                    if (bundle.containsKey(getString(R.string.message))) {
                        showValidationRetryPopup(bundle.getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource, ErrorConstants.reportCategory, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * To handle result of get view type request
     */

    private void handleLoginResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                String id = bundle.getString("ID");
                loadingOverlay.setVisibility(View.GONE);

                // if response is success
                if (status) {
                    if (id.equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (bundle.getBoolean(getString(R.string.get_view_type))) {
                            if (bundle.containsKey("TAG")) {
                                String tag = bundle.getString("TAG");
                                // Checkout version "version_1" replaces all of the activity
                                // routing below with the checkout sheet.
                                if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                                    showCheckoutSheet(tag);
                                } else {
                                    if (tag.equalsIgnoreCase(getString(R.string.required))
                                            || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                        if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                            Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                            intent.putExtra("payment_amount", paymentAmount);

                                            // The whole hooks map is forwarded only when it has
                                            // this key, so hooks must be non-null before any
                                            // checkout route runs.
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", hooks);
                                            }
                                            if (integrations2 != null && integrations2.size() > 0) {
                                                intent.putExtra(getString(R.string.integrations), integrations2);
                                            }
                                            if (orderAttributes != null && orderAttributes.size() != 0)
                                                intent.putExtra("order_attributes", orderAttributes);
                                            startActivityForResult(intent,
                                                    300);
                                            activity.overridePendingTransition(R
                                                    .anim.shopify_right_in, R.anim.shopify_left_out);
                                        } else {
                                            // If the reply says logged out but the application
                                            // reports a login, no screen is opened.
                                            if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                intent.putExtra("isFromPlaceOrder", true);
                                                intent.putExtra("payment_amount", paymentAmount);
                                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                                                if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    intent.putExtra("hooks", hooks);
                                                }
                                                if (orderAttributes.size() != 0)
                                                    intent.putExtra("order_attributes", orderAttributes);
                                                if (integrations2 != null && integrations2.size() > 0) {
                                                    intent.putExtra(getString(R.string.integrations), integrations2);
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
                                    } else {
                                        Intent intent = new Intent(activity, GuestLoginActivity.class);
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        intent.putExtra("is_guest_login", true);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (integrations2 != null && integrations2.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations2);
                                        }
                                        startActivityForResult(intent, 203);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }

                                }

                            }
                        } else {
                            try {
                                // When get_view_type is false, the native-login preference
                                // decides. Without it, checkout always continues in the web view.
                                if (preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                                    if (bundle.containsKey("TAG")) {
                                        String tag = bundle.getString("TAG");
                                        if (tag.equalsIgnoreCase(getString(R.string.required))
                                                || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                                // continue to the web view checkout
                                                Bundle checkoutBundle = new Bundle();
                                                if (integrations2 != null && integrations2.size() > 0) {
                                                    checkoutBundle.putSerializable(getString(R.string.integrations), integrations2);
                                                }
                                                if (orderAttributes.size() != 0)
                                                    checkoutBundle.putSerializable("order_attributes", orderAttributes);
                                                checkoutBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                                navigateTo(43, checkoutBundle);
                                            } else {
                                                if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                                    Intent intent = new Intent(activity, LoginActivity.class);
                                                    intent.putExtra("isFromPlaceOrder", true);
                                                    intent.putExtra("payment_amount", paymentAmount);
                                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                        intent.putExtra("hooks", hooks);
                                                    }
                                                    if (orderAttributes.size() != 0)
                                                        intent.putExtra("order_attributes", orderAttributes);
                                                    if (integrations2 != null && integrations2.size() > 0) {
                                                        intent.putExtra(getString(R.string.integrations), integrations2);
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
                                        } else {
                                            Intent intent = new Intent(activity, GuestLoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra("is_guest_login", true);
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", hooks);
                                            }
                                            if (integrations2 != null && integrations2.size() > 0) {
                                                intent.putExtra(getString(R.string.integrations), integrations2);
                                            }
                                            startActivityForResult(intent, 203);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }
                                } else {
                                    // continue to the web view checkout
                                    Bundle checkoutBundle = new Bundle();
                                    if (integrations2 != null && integrations2.size() > 0) {
                                        checkoutBundle.putSerializable(getString(R.string.integrations), integrations2);
                                    }
                                    if (orderAttributes.size() != 0)
                                        checkoutBundle.putSerializable("order_attributes", orderAttributes);
                                    checkoutBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                    navigateTo(43, checkoutBundle);
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource,
                                        ErrorConstants.reportCategory, this.getClass().getSimpleName());
                            }
                        }
                    }
                } else {
                    // if response is false
                    // check the internet connection
                    if (networkChecker.isNetworkAvailable()) {
                        showRetryDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.reportSource, ErrorConstants.reportCategory, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Tracks the cart contents: total quantity, rounded amount and number of items.
     */
    private void trackCartItems() {
        int totalQuantity = 0;
        String itemsSummary = "";
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem shoppingCartItem = cartItems.get(i);
            String productId = shoppingCartItem.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(shoppingCartItem.getVariant_id(),
                    shoppingCartItem.getProduct().getVariantList());
            float price = variant.getPrice();
            // A zero or negative variant price falls back to the original price. For example, 0.0
            // with an original price of 19.99 tracks 19.99.
            if (price <= 0.0) {
                price = variant.getOriginal_price();
            }
            String formattedPrice = trackingHelper.formatPrice("" + price);
            int quantity = shoppingCartItem.getQuantity();
            totalQuantity += quantity;
            if (i == 0) {
                // Builds a summary such as "pId_12_p_<price>_q_2_pId_7_p_<price>_q_1"; only the
                // first entry lacks the leading underscore.
                itemsSummary = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            } else {
                itemsSummary = itemsSummary + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            }
        }
        // The summary is empty only when the cart has no items, so an empty cart is never tracked.
        if (!TextUtils.isEmpty(itemsSummary)) {
            // The amount is rounded to the nearest whole number (12.6 becomes 13). Quantity and
            // line count differ: lines with quantities 3 and 1 send 4 and 2.
            trackingHelper.trackCart(activity, Math.round(paymentAmount), totalQuantity, cartItems.size());
        }
    }

}
