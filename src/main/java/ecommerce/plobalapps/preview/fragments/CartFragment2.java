package ecommerce.plobalapps.preview.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;

/**
 * Cart screen. It lists shippable cart items and builds order-detail rows with a running payable
 * total. Its coupon, gift-card and integration sections are switched on or off by the cart config
 * request.
 */
public class CartFragment2 extends BaseFragment {

    private int currentSection = -1;
    private AppConfigManager cartController;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private LinearLayout orderDetailsLayout;

    private LayoutInflater inflater = null;
    private View rootView = null;
    private View emptyView = null;
    private View checkoutView = null;
    private View footerView = null;
    private RelativeLayout giftCardLayout, couponLayout, integrationMainLayout;
    private CartAdapter cartAdapter = null;
    private ImageConfigModel imageConfig;
    private RecyclerView cartRecyclerView = null;
    private boolean isLoading;
    private Messenger messenger;
    private final int layoutResId = 10;
    private final int columnCount = 2;
    private boolean allowOutOfStock;
    private CartItemClickListener itemClickListener2 = null;
    private PlaceOrderClickListener placeOrderListener = null;

    float touchSlop = 0f;
    float paymentAmount = 0f;
    float cartTotal = 0f;
    private RelativeLayout favoriteLayout, appliedCouponView;
    private ImageView couponSelectImage;
    private LinearLayout belowTotalContainer;
    private LinearLayout aboveTotalContainer;
    private AppDetailsProvider cartManager2;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private ArrayList<IntegrationsModel> relatedIntegrations;
    private ArrayList<IntegrationsModel> observedIntegrations;
    private LinearLayout integrationLayout, footerIntegrationLayout;
    private String cartType;
    private RelativeLayout loadingOverlay;
    private DotProgressBar progressBar = null;
    private ProgressDialog progressDialog = null;
    private String cartValidMessage = "";
    private boolean isRefreshing = false;
    private final String recyclerStateKey = "recycler_state";

    private FragmentCommunication cartManager;
    private static Bundle sharedSavedBundle;
    private Bundle savedBundle;
    private static boolean isFirstLoad = true;
    private boolean editMode;
    private HashMap<String, String> lineItemMessages;
    private HashMap<String, Boolean> flagMap;
    private boolean expandProducts;
    private HashMap<String, String> checkoutHooks;
    private FlowLayout giftCardFlowLayout;
    private Utility utility;
    private Button checkoutButton;
    private TextView integrationDetailsText;
    private String cartFooterMessage;
    private String cartFooterColor;
    private String syncToken;
    private ArrayList<String> integrationIds;
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private TextView couponSuccessStatusText;
    private boolean finishOnShop;

    public CartFragment2() {
        isRefreshing = false;
    }

    /**
     * Requests the cart config and applies the result. Errors and completion are ignored, so when
     * the request fails every section keeps the visibility set when it was inflated.
     */
    private void loadCartConfig() {
        GetConfigHandler base = new GetConfigHandler(context, getString(R.string.cart), new JSONObject());
        base.sendRequest().a(AndroidSchedulers.mainThread()).b(Schedulers.b()).a(new io.a.f.a_2() {
            @Override
            public void onNext(Object object) {
                ConfigModel configModel = (ConfigModel) object;
                handleConfig(configModel);
            }

            public void handleConfig(ConfigModel configModel) {
                // The result can arrive after the fragment is detached. getString and the view
                // updates need it attached, so in that case the whole result is dropped.
                if (isAdded()) {
                    // set cart page items
                    displayCartItems();
                    // Starts as an empty object so the later title lookup still works when object3
                    // is null or not a JSONObject. In those cases has() is false and no title is
                    // set.
                    JSONObject jsonObject = new JSONObject();
                    if (configModel.object3 != null) {
                        try {
                            jsonObject = (JSONObject) configModel.object3;
                            // A missing key leaves its flag false. If getBoolean rejects a value,
                            // the remaining reads are skipped and any flag not yet read stays
                            // false.
                            boolean isCouponEnabled = false;
                            boolean isGiftCardEnabled = false;
                            try {
                                if (jsonObject.has(getString(R.string.has_discount_coupon))) {
                                    isCouponEnabled = jsonObject.getBoolean(getString(R.string.has_discount_coupon));
                                }
                                if (jsonObject.has(getString(R.string.has_gift_card))) {
                                    isGiftCardEnabled = jsonObject.getBoolean(getString(R.string.has_gift_card));
                                }
                            } catch (Exception e) {
                            }
                            // show / hide discount layout based on coupon configuration
                            try {
                                // Nothing is hidden when both flags are off; the layouts keep
                                // their inflated visibility. The gift-card row shows when either
                                // feature is on, while the coupon row and its divider follow only
                                // the coupon flag.
                                if (isCouponEnabled || isGiftCardEnabled) {
                                    RelativeLayout discountLayout = (RelativeLayout) emptyView.findViewById(R.id.summary_discount_relativeLayout);
                                    TextView offerDevider = (TextView) emptyView.findViewById(R.id.offers_divider);
                                    discountLayout.setVisibility(View.VISIBLE);
                                    updateDiscountView();
                                    giftCardLayout.setVisibility(View.VISIBLE);

                                    if (isCouponEnabled) {
                                        couponLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        couponLayout.setVisibility(View.GONE);
                                        offerDevider.setVisibility(View.GONE);
                                    }
                                }
                                // The ids arrive as a JSON array stored in a string, so the value
                                // is read with getString and parsed a second time. An empty array
                                // leaves integrationIds unchanged, which is null if it was never
                                // set. If an element fails to read, the ids read before it are
                                // kept.
                                if (jsonObject.has("restricted_action_ids")) {
                                    String restrictedIds = jsonObject.getString("restricted_action_ids");
                                    JSONArray restrictedIdsList = new JSONArray(restrictedIds);
                                    if (restrictedIdsList.length() > 0) {
                                        integrationIds = new ArrayList<>();
                                        for (int i = 0; i < restrictedIdsList.length(); i++) {
                                            integrationIds.add(restrictedIdsList.getString(i));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                    }
                    // object2 holds the form integrations for the checkout section. A null object2
                    // hides the whole section; an empty list hides both the list and the section.
                    if (configModel.object2 != null) {
                        integrations = (ArrayList<IntegrationsModel>) configModel.object2;
                        if (integrations != null && integrations.size() > 0) {
                            // The title comes from the same config object and is shown only when
                            // its key is present.
                            if (jsonObject.has(getString(R.string.title))) {
                                try {
                                    integrationDetailsText.setText(jsonObject.getString(getString(R.string.title)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                integrationDetailsText.setVisibility(View.VISIBLE);

                            }
                            integrationLayout.setVisibility(View.VISIBLE);
                            renderFormFields();
                        } else {
                            integrationLayout.setVisibility(View.GONE);
                            integrationMainLayout.setVisibility(View.GONE);
                        }
                    } else {
                        integrationMainLayout.setVisibility(View.GONE);
                    }


                    // Unlike object2, a null object1 or object4 leaves the footer and above-total
                    // containers as they were.
                    if (configModel.object1 != null) {
                        footerIntegrations = (ArrayList<IntegrationsModel>) configModel.object1;
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            footerIntegrationLayout.setVisibility(View.VISIBLE);
                            renderIntegrations();
                        } else {
                            footerIntegrationLayout.setVisibility(View.GONE);
                        }
                    }

                    if (configModel.object4 != null) {
                        relatedIntegrations = (ArrayList<IntegrationsModel>) configModel.object4;
                        if (relatedIntegrations != null && relatedIntegrations.size() > 0) {
                            aboveTotalContainer.setVisibility(View.VISIBLE);
                            renderWebIntegrations();
                        } else {
                            aboveTotalContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }


            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Builds a new adapter on every non-empty load, then renders order details and restores the
     * saved scroll state. An empty cart shows the empty layout, and any adapter left from an
     * earlier load is told to refresh.
     */
    private void displayCartItems() {
        cartItems = getShippableCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreRecyclerState();

        } else {
            showEmptyCart();
            try {
                cartItems.clear();
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only items whose product type is null; items with any product type are left out of
     * this cart. The result is a new list, which may be empty but is never null. cartController
     * must already be set, and every item must have a product.
     */
    public ArrayList<ShoppingCartItem> getShippableCartItems() {
        ArrayList<ShoppingCartItem> allCartItems = cartController.getCartItems();
        ArrayList<ShoppingCartItem> shippableCartitems = new ArrayList<>();
        for (int i = 0; i < allCartItems.size(); i++) {
            if (allCartItems.get(i).getProduct().getProduct_type() == null) {
                shippableCartitems.add(allCartItems.get(i));
            }
        }
        return shippableCartitems;
    }


    /**
     * Arguments must be present. typeOfCart defaults to "primary", and currentSection stays -1
     * when page_position is absent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsLogger.log("CarPg-onCreateView");

        cartManager = (FragmentCommunication) getActivity();
        Bundle mBundle = getArguments();
        cartType = "primary";
        if (mBundle.containsKey("typeOfCart")) {
            cartType = mBundle.getString("typeOfCart");
        }
        if (mBundle.containsKey("page_position")) {
            currentSection = mBundle.getInt("page_position");
        }
        //checks MainActivityContainer is source or not.
        Bundle cartActivityBundle = getArguments();
        if (cartActivityBundle != null && cartActivityBundle.containsKey("is_MainActivityContainer")) {
            finishOnShop = cartActivityBundle.getBoolean("is_MainActivityContainer", false);
        }

        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.shopping_cart_page_36, null);
        utility = Utility.getInstance(context.getApplicationContext());
        cartManager2 = AppDetailsProvider.getInstance();
        cartRecyclerView = rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = rootView.findViewById(R.id.btn_place_order);

        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(context, 1));
        // The footer and integration views take layout params from the recycler but are not
        // attached to it here.
        emptyView = inflater.inflate(R.layout.shopping_cart_footer_42, cartRecyclerView, false);
        checkoutView = inflater.inflate(R.layout.shopping_cart_integrations_36, cartRecyclerView, false);
        observedIntegrations = new ArrayList<IntegrationsModel>();

        // The coupon and gift-card views live in the footer view (emptyView), not in rootView, so
        // they must be looked up there.
        couponLayout = emptyView.findViewById(R.id.layout_coupon_code);
        giftCardFlowLayout = emptyView.findViewById(R.id.payment_options_gift_card_flow_layout);
        appliedCouponView = emptyView.findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeText = emptyView.findViewById(R.id.txtview_couponcode);
        appliedCouponCodeText = emptyView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        couponSuccessStatusText = emptyView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponSelectImage = emptyView.findViewById(R.id.img_coupon_select);
        couponSelectImage.setColorFilter(ContextCompat.getColor(context, R.color.light_gray_text_color));
        giftCardLayout = emptyView.findViewById(R.id.layout_gift_card);
        allowOutOfStock = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apply dialog opens only while no coupon is applied. Removing a coupon goes
                // through couponSelectImage instead.
                if (TextUtils.isEmpty(AppConfig.appliedCouponCode)) {
                    showApplyCouponDialog();
                }
            }
        });

        // show gift card dialogue.
        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftCouponDialog();
            }
        });
        // show ARE YOU SURE YOU WANT TO REMOVE COUPON dialogue.
        couponSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCouponDialog(getString(R.string.msg_are_you_sure_coupon));
            }
        });

        favoriteLayout = emptyView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsLayout = emptyView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        footerIntegrationLayout = emptyView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteLayout.setOnClickListener(itemClickListener);
        integrationLayout = checkoutView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationMainLayout = checkoutView.findViewById(R.id.shopping_cart_integration_main_relative);
        integrationDetailsText = checkoutView.findViewById(R.id.shopping_cart_integration_details_textview);
        aboveTotalContainer = rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        footerView = rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
        belowTotalContainer = emptyView.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
        progressDialog = new ProgressDialog(context);
        progressBar = rootView.findViewById(R.id.cart_progressBar);
        progressBar.bringToFront();

        // swallows touches while the overlay is shown
        loadingOverlay = rootView.findViewById(R.id.product_details_transparent_view);
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // These fields must exist before loadCartConfig runs. Its result handler reads
        // cartController through getShippableCartItems and orderDetailsItems through
        // displayOrderDetails.
        flagMap = new HashMap<>();
        lineItemMessages = new HashMap<>();
        checkoutHooks = new HashMap<>();
        integrationsPlaceholder();
        cartController = AppConfigManager.getInstance(context);
        messenger = new Messenger(new MessageHandler());
        orderDetailsItems = new ArrayList<>();
        itemClickListener2 = new CartItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        // Register with the container activity and log the screen view if the source is MainActivityContainer
        try {
            // The fragment is registered with the host and the cart screen is tracked only when
            // the host is MainActivityContainer. Any exception here is reported, not rethrown.
            boolean isInternal = getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer");
            if (isInternal) {
                ((MainActivityContainer) getActivity()).onFragmentExit(this);
                trackCartScreen();
            }
        } catch (Exception e) {

            new ErrorReportTask(context, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
        }

        // When no image config is set, imageConfig keeps its previous value, which is null on
        // first creation.
        if (!(AppConfig.appConfigModel.getImageConfigModel() == null)) {
            imageConfig = AppConfig.appConfigModel.getImageConfigModel();
        }

        // Each broadcast with this action redraws the footer integrations.
        LocalBroadcastManager.getInstance(context).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));

        // Runs last so every view and field the result handler touches is already assigned.
        loadCartConfig();

        cartUtils.trackScreen(getString(R.string.tag_analytics_cart), getActivity());

        return rootView;
    }

    public void trackCartScreen() {
        sendAnalytics();
    }

    private void sendAnalytics() {
        try {
            /*Code block for analytics*/
            JSONObject analyticsJson = new JSONObject();
            String featureName = getString(R.string.tag_analytics_cart);
            analyticsJson.put(getString(R.string.tag_analytics_feature_name), featureName);
            analyticsJson.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            cartUtils.sendAnalyticsEvent(macroMap, analyticsJson);
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, AppConfig.appConfigModel.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");

        // Saves the scroll state on pause so displayCartItems can restore it after the next load.
        saveRecyclerState();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("CarPg-onResume");

        // Clears featureIdFromIntent once the cart tab has been selected from an intent, so the
        // same value does not match again. featureIdFromIntent must be non-null whenever the flag
        // is set.
        if ((MainMenuTypeThree.tabSelectedFromIntent
                && MainMenuTypeThree.featureIdFromIntent.equalsIgnoreCase(getActivity().
                getResources().
                getString(R.string.config_shop_cart)))) {
            MainMenuTypeThree.featureIdFromIntent = "";
        }
        loadCart();
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        sendMessageToActivity(34, bundle);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name", getString(R.string.label_favorite));
                jsonObject.put("container_id", "6");
                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                // Passes the total from the last displayOrderDetails run, or 0 if no order details
                // have been shown yet.
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                new ErrorReportTask(CartFragment2.this.getActivity(), e, ErrorConstants.appId,
                        ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
            }
        }
    };

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            // The clicked view's tag must be an Integer position. A null or negative tag is
            // ignored; a tag of any other type throws ClassCastException.
            Integer position = (Integer) arg0.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }

        }
    }

    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            boolean isFormValid = true;
            // Form integrations are validated only when some exist. If validation fails, the order
            // is not started.
            if (integrations != null && integrations.size() > 0) {
                isFormValid = validateIntegrations();
                if (!isFormValid) {
                    cartRecyclerView.c(cartItems.size() + 1);
                }
            }
            if (isFormValid) {
                // The out-of-stock check runs after form validation. Any out-of-stock item shows
                // the failure popup instead of starting the order.
                if (!hasOutOfStockItems()) {
                    startPlaceOrder();
                    progressBar.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    // The overlay is transparent, so the list stays visible while taps are blocked
                    // during validation.
                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                    validateCart();
                } else {
                    showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
                }
            }

        }
    }

    /**
     * Rebuilds the order-detail rows and sums them into paymentAmount: items with isAdd add their
     * amount, others subtract it. For example, subtotal 50 (add), discount 5 (subtract) and
     * shipping 0 (add) give 45. A null list does nothing, and an empty list shows the empty cart.
     */
    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderDetailsItems != null) {
            if (orderDetailsItems.size() == 0) {
                showEmptyCart();
            } else {
                orderDetailsLayout = (LinearLayout) emptyView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsLayout.removeAllViews();
                // Reset before summing so repeated calls do not accumulate.
                paymentAmount = 0.0f;
                for (int i = 0; i < orderDetailsItems.size(); i++) {

                    OrderDetailsItemModel item = orderDetailsItems.get(i);
                    View itemLayout = inflater.inflate(R.layout.order_details_item, null);
                    TextView nameTextView = (TextView) itemLayout.findViewById(R.id.order_details_item_name_textview);
                    TextView amountTextView = (TextView) itemLayout.findViewById(R.id.order_details_item_value_textview);

                    String name = item.getName();


                    float amount = item.getAmount();


                    nameTextView.setText(name);
                    // The name is compared case-insensitively with the localized shipping label,
                    // and only an amount of exactly 0.0f is shown as free.
                    if (name.equalsIgnoreCase(getString(R.string.shipping_charges)) && amount == 0.0f) {
                        amountTextView.setText(getString(R.string.label_free));
                        amountTextView.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        amountTextView.setText(cartUtils.formatPrice(String.valueOf(item.getAmount())));
                    }


                    if (item.isAdd()) {
                        paymentAmount = paymentAmount + item.getAmount();
                    } else {
                        paymentAmount = paymentAmount - item.getAmount();
                    }
                    orderDetailsLayout.addView(itemLayout);

                }

                TextView tv_total_amount = (TextView) emptyView.findViewById(R.id.txt_edit_total_value);

                tv_total_amount.setText(cartUtils.formatPrice(String.valueOf(paymentAmount)));
                updateCartSummary();
            }
        }
    }


    /**
     * The item count sums quantities over shippable items, so 2 of one product and 3 of another
     * shows 5. The checkout button gets its listener only here, so it responds only after a
     * non-empty order-details render.
     */
    private void updateCartSummary() {
        TextView txtview_item_count = (TextView) rootView.findViewById(R.id.txtview_item_count);
        TextView txtview_total = (TextView) rootView.findViewById(R.id.txtview_total);

        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            totalQuantity += cartItems.get(i).getQuantity();
        }

        txtview_item_count.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf(totalQuantity)));
        txtview_total.setText(String.format(context.getString(R.string.msg_total_tems_count), cartUtils.formatPrice(String.valueOf(paymentAmount))));
        checkoutButton.setOnClickListener(placeOrderListener);
        RelativeLayout itemRupee = rootView.findViewById(R.id.layout_item_rupees);
        itemRupee.setVisibility(View.GONE);
        cartRecyclerView.setVisibility(View.VISIBLE);
        RelativeLayout price_details_layout = (RelativeLayout) emptyView.findViewById(R.id.layout_price_details);
        price_details_layout.setVisibility(View.VISIBLE);
        RelativeLayout place_order_layout = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
        place_order_layout.setVisibility(View.VISIBLE);
        RelativeLayout empty_layout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        empty_layout.setVisibility(View.GONE);
    }

    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            renderIntegrations();
        }
    };

    /**
     * Does nothing while detached. The host must be a BaseActivity, and replies come back through
     * messenger.
     */
    public void sendMessageToActivity(int messageType, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).processRequest(messageType, bundle, messenger);
        }
    }

    private void handleRequestStatus(Message msg) {
        try {
            Bundle bundle = msg.getData();
            bundle.getBoolean("REQUEST_STATUS");
        } catch (Exception e) {

            new ErrorReportTask(context, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, cartManager.getClass().getSimpleName()).execute();
        }
    }

}
