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
import ecommerce.plobalapps.preview.utils.UiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import plobalapps.android.baselib.model.ObserverModel;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask;
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import ecommerce.plobalapps.preview.activities.GuestLoginActivity;
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.Variant;
import android.text.Spannable;
import android.text.SpannableString;
import android.webkit.ValueCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.discount.DiscountCodeFetcher;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductOptions;
import android.app.Dialog;
import android.view.Window;
import android.webkit.JavascriptInterface;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.shopify.service.GiftCardValidator;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.TaskCallback;
import android.graphics.Paint;
import android.os.Handler;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;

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
        GetConfigHandler base = new GetConfigHandler(mActivity, getString(R.string.cart), new JSONObject());
        base.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel object) {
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
            cartAdapter = new CartAdapter(isLoading);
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
        ArrayList<ShoppingCartItem> allCartItems = LocalCart.getInstance().getItems();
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
        utility = Utility.getInstance(mActivity.getApplicationContext());
        cartManager2 = AppDetailsProvider.getInstance();
        cartRecyclerView = rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = rootView.findViewById(R.id.btn_place_order);

        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(mActivity, 1));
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
        couponSelectImage.setColorFilter(ContextCompat.getColor(mActivity, R.color.light_gray_text_color));
        giftCardLayout = emptyView.findViewById(R.id.layout_gift_card);
        allowOutOfStock = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apply dialog opens only while no coupon is applied. Removing a coupon goes
                // through couponSelectImage instead.
                if (TextUtils.isEmpty(AppConfig.couponCode)) {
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
        progressDialog = new ProgressDialog(mActivity);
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
        loadSyncId();
        cartController = AppConfigManager.getInstance(mActivity);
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

            new ErrorReportTask(mActivity, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
        }

        // When no image config is set, imageConfig keeps its previous value, which is null on
        // first creation.
        if (!(AppConfig.appDetails.getImageConfigModel() == null)) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
        }

        // Each broadcast with this action redraws the footer integrations.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));

        // Runs last so every view and field the result handler touches is already assigned.
        loadCartConfig();

        cartUtils.trackScreenView(getString(R.string.tag_analytics_cart), getActivity());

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

            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(), "",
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
                    cartRecyclerView.smoothScrollToPosition(cartItems.size() + 1);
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
                        amountTextView.setText(cartUtils.formatOrderPrice(String.valueOf(item.getAmount())));
                    }


                    if (item.isAdd()) {
                        paymentAmount = paymentAmount + item.getAmount();
                    } else {
                        paymentAmount = paymentAmount - item.getAmount();
                    }
                    orderDetailsLayout.addView(itemLayout);

                }

                TextView tv_total_amount = (TextView) emptyView.findViewById(R.id.txt_edit_total_value);

                tv_total_amount.setText(cartUtils.formatOrderPrice(String.valueOf(paymentAmount)));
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

        txtview_item_count.setText(String.format(mActivity.getString(R.string.msg_items_count), String.valueOf(totalQuantity)));
        txtview_total.setText(String.format(mActivity.getString(R.string.msg_total_tems_count), cartUtils.formatOrderPrice(String.valueOf(paymentAmount))));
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
            ((BaseActivity) getActivity()).sendRequest(messageType, bundle, messenger);
        }
    }

    private void handleRequestStatus(Message msg) {
        try {
            Bundle bundle = msg.getData();
            bundle.getBoolean("REQUEST_STATUS");
        } catch (Exception e) {

            new ErrorReportTask(mActivity, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, cartManager.getClass().getSimpleName()).execute();
        }
    }
	private static Bundle savedRecyclerState;

	private void handleIntegrationResponse(Message msg) {
		try {
			Bundle bundle = msg.getData();
			boolean status = bundle.getBoolean("REQUEST_STATUS");
			if (bundle.containsKey(getString(R.string.type))) {
				String type = bundle.getString(getString(R.string.type));
				switch (type) {
					case "Upsell":
					case "CrossSell":
					case "BoughtTogether":
					case "Related":
						IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
						View itemView2 = (View) integrationsModel.getDetailsObject();
						RelativeLayout horizontal_scroll_products_progressbar_relativelayout = (RelativeLayout) itemView2.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
						horizontal_scroll_products_progressbar_relativelayout.setVisibility(View.GONE);
						if (status) {
							ArrayList signUpViewModelArrayList = bundle.getParcelableArrayList(getString(R.string.list));
							RelativeLayout horizontal_scroll_products_relativeLayout = (RelativeLayout) itemView2.findViewById(R.id.horizontal_scroll_products_relativeLayout);
							horizontal_scroll_products_relativeLayout.setVisibility(View.VISIBLE);
							RecyclerView horizontalRecyclerView = (RecyclerView) itemView2.findViewById(R.id.horizontal_scroll_products_recyclerView);
							LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
							horizontalRecyclerView.setLayoutManager(linearLayoutManager);
							horizontalRecyclerView.setHasFixedSize(true);
							ProductListAdapter productListAdapter = new ProductListAdapter(mActivity.getApplicationContext(), signUpViewModelArrayList, type, getString(R.string.tag_analytics_cart), null, false);
							horizontalRecyclerView.setAdapter(productListAdapter);
							if (expandProducts) {
								refreshProducts(signUpViewModelArrayList, productListAdapter);
							}

						} else {
							footerIntegrationLayout.removeView(itemView2);
						}

						break;
					case "local_delivery":
						if (status) {
							renderFormFields();
						} else {
							if (networkUtils.isConnected()) {
								renderFormFields();
							} else {
								showMessage(bundle.getString(getString(R.string.check_internet)));
							}
						}

						break;
				}
			} else if (bundle.containsKey(getString(R.string.message))) {

				showMessage(bundle.getString(getString(R.string.message)));
			}

		} catch (Exception e) {

		}
	}

	private void restoreRecyclerState() {
		if (savedRecyclerState != null) {
			Parcelable state = savedRecyclerState.getParcelable("recycler_state");
			cartRecyclerView.getLayoutManager().onRestoreInstanceState(state);
		}
	}

	private void saveRecyclerState() {
		savedRecyclerState = new Bundle();
		Parcelable state = cartRecyclerView.getLayoutManager().onSaveInstanceState();
		savedRecyclerState.putParcelable("recycler_state", state);
	}

	private void handleLoginStatus(Message msg) {
		try {
			Bundle bundle = msg.getData();
			boolean status = bundle.getBoolean("REQUEST_STATUS");
			if (bundle.containsKey("TAG")) {
				String tag = bundle.getString("TAG");
				if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
					if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
						if (networkUtils.isConnected()) {
							progressBar.setVisibility(View.VISIBLE);
							loadingOverlay.setVisibility(View.VISIBLE);
							loadingOverlay.setBackgroundColor(0);
						} else {
							showMessage(getString(R.string.check_internet));
						}
					} else {
						if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
							Intent loginIntent = new Intent(mActivity, LoginActivity.class);
							loginIntent.putExtra("payment_amount", paymentAmount);
							loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
							startActivityForResult(loginIntent, 303);
							getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						}
					}

				}
			}
		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
		}
	}

	private void handleCouponResponse(Message msg) {
		try {
			if (isAdded()) {
				Bundle bundle = msg.getData();
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				boolean is_mannual = bundle.getBoolean("remove_coupon_code");
				if (bundle.containsKey("TAG")) {
					String tag = bundle.getString("TAG");
					if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
						progressBar.setVisibility(View.GONE);
						loadingOverlay.setVisibility(View.GONE);
						if (!status) {
							showMessage(bundle.getString(getString(R.string.message)));
						}
					} else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {
						if (status) {

						}
					}
				}
			} else {
				progressBar.setVisibility(View.GONE);
				loadingOverlay.setVisibility(View.GONE);
			}
			ensureSavedState();

		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
		}
	}

	private void handleCartOrderDetails(Message msg) {
		if (isAdded()) {
			try {
				Bundle bundle = msg.getData();
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				cartRecyclerView.setVisibility(View.VISIBLE);
				if (status && bundle.containsKey(getString(R.string.cart_order_details))) {

					boolean cart_order_details = bundle.getBoolean(getString(R.string.cart_order_details));
					Bundle bundle1 = new Bundle();
					bundle1.putString("TAG", getResources().getString(R.string.list));
					sendMessageToActivity(27, bundle1);

				}
			} catch (Exception e) {
				new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
			}
		}
	}

	public void renderFormFields() {
		integrationLayout.removeAllViews();
		try {
			for (int i = 0; i < integrations.size(); i++) {
				final IntegrationsModel integrationsModel = integrations.get(i);
				String type = integrationsModel.getType();
				View v = null;
				switch (type) {
					case "local_delivery":
						v = buildLocalDeliveryView(integrationsModel);
						break;
					case "note":
						v = inflater.inflate(R.layout.ui_material_midtext, null);
						final EditText text = (EditText) v.findViewById(R.id.ui_Material_midText_EditText);
						text.setHint(integrationsModel.getLabel());
						text.setText(integrationsModel.getValue());
						TextInputLayout layout = (TextInputLayout) v.findViewById(R.id.ui_Material_midText_TextInputLayout);
						text.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (!TextUtils.isEmpty(layout.getError())) {
									layout.setErrorEnabled(false);
									layout.setError(null);
								}
								integrationsModel.setValue(s.toString());
							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});
						// Lets the note field scroll inside the scrolling parent while focused
						text.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (text.hasFocus()) {
									v.getParent().requestDisallowInterceptTouchEvent(true);
									switch (event.getAction() & MotionEvent.ACTION_MASK) {
										case MotionEvent.ACTION_SCROLL:
											v.getParent().requestDisallowInterceptTouchEvent(false);
											return true;
									}
								}
								return false;
							}
						});
						break;
					case "text":
						TextView label = new TextView(mActivity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
						label.setLayoutParams(params);
						label.setText(Html.fromHtml(integrationsModel.getLabel()));
						int maxLines = (int) integrationsModel.getDetailsObject();
						if (maxLines > 0)
							truncateTextView(label, maxLines, getString(R.string.view_more), integrationsModel.getLabel(), maxLines);
						v = label;
						break;
					case "checkbox":
						v = inflater.inflate(R.layout.ui_checkbox, null);
						final CheckBox checkBox = (CheckBox) v.findViewById(R.id.ui_checkbox);
						final TextView textView = (TextView) v.findViewById(R.id.ui_checkbox_textView);
						RelativeLayout ui_checkbox_relativeLayout = (RelativeLayout) v.findViewById(R.id.ui_checkbox_relative);
						textView.setText(Html.fromHtml(integrationsModel.getLabel()));
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						if (!TextUtils.isEmpty(integrationsModel.getValue()))
							checkBox.setChecked(true);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									if (!TextUtils.isEmpty(integrationsModel.getDefault_values()))
										integrationsModel.setValue(integrationsModel.getDefault_values());
									else {
										integrationsModel.setValue("DO_NOT_TRACK");
									}

								} else {
									integrationsModel.setValue("");
								}
							}
						});
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkBox.setChecked(!checkBox.isChecked());
							}
						});
						break;

				}
				if (v != null) {
					v.setTag(integrationsModel);
					integrationLayout.addView(v);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void renderWebIntegrations() {
		belowTotalContainer.removeAllViews();
		aboveTotalContainer.removeAllViews();
		try {
			for (int i = 0; i < relatedIntegrations.size(); i++) {
				final IntegrationsModel integrationsModel = relatedIntegrations.get(i);
				String type = integrationsModel.getType();
				View v = null;
				switch (type) {
					case "webview":
						v = inflater.inflate(R.layout.webview_integrations, null);
						DotProgressBar dotProgressBar = v.findViewById(R.id.webview_1_progressBar);
						WebView webView = v.findViewById(R.id.webview_1_webview);
						dotProgressBar.setVisibility(View.GONE);
						webView.setWebViewClient(new WebViewClient());
						webView.getSettings().setJavaScriptEnabled(true);
						UiHelper.setWebContentsDebugging(mActivity);
						webView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");
						String versonName = "";
						if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
							versonName = integrationsModel.getVersion();
						}
						String webviewContent = "";
						if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
							String Id = integrationsModel.getIntegration_id();
							webviewContent = preferences.getString("cart_webviews" + Id + versonName, "");
						}

						if (TextUtils.isEmpty(webviewContent)) {
							webView.loadUrl(integrationsModel.getValue());
						} else {
							webView.loadDataWithBaseURL(integrationsModel.getValue(), webviewContent,
									"text/html; charset=UTF-8", null, null);
						}
						ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
						JSONObject jsonObject = new JSONObject();
						if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
							if (!observedIntegrations.contains(integrationsModel)) {
								observedIntegrations.add(integrationsModel);
							}
						}
						integrationsModel.setDetailsObject(v);
						if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && integrationIds.contains(integrationsModel.getIntegration_id())) {
							checkoutButton.setVisibility(View.GONE);
							flagMap.put(integrationsModel.getIntegration_id(), false);
						}
						webView.setWebViewClient(new WebViewClient() {
							public void onPageFinished(WebView view, String url) {
								sendEventToWebViews("onload");
								if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && integrationIds.contains(integrationsModel.getIntegration_id())) {
									flagMap.put(integrationsModel.getIntegration_id(), true);
									updateProgressState();
								}
							}

							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (UiHelper.isSameOrigin(url, integrationsModel.getValue())) {
									view.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");
								} else {
									view.removeJavascriptInterface("AndroidBridge");
								}
								return false;
							}
						});
						break;

				}
				if (v != null) {
					if (integrationsModel.getPosition().equalsIgnoreCase("above_total_view")) {
						v.setTag(integrationsModel);
						aboveTotalContainer.setVisibility(View.VISIBLE);
						aboveTotalContainer.addView(v);
					} else {
						v.setTag(integrationsModel);
						belowTotalContainer.setVisibility(View.VISIBLE);
						belowTotalContainer.addView(v);
					}

				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
    float touchStartX;
    float touchStartY;

    /**
     * Rebuilds the footer from scratch. It removes the old views, then creates one view per footer
     * integration in list order. Hooks create no view, and unknown types match no case and are
     * skipped.
     */
    public void renderIntegrations() {

        footerIntegrationLayout.removeAllViews();
        // Comma-joined product ids of every cart item, e.g. ids 11, 12 and 13 give "11,12,13". An
        // empty or null cart leaves this empty, and then nothing is rendered after the footer is
        // cleared.
        String productIdList = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productIdList)) {
                    productIdList += ",";
                }
                productIdList += cartItems.get(i).getProduct().getProduct_id();

            }
        }
        if (!TextUtils.isEmpty(productIdList)) {
            try {
                for (int i = 0; i < footerIntegrations.size(); i++) {
                    final IntegrationsModel integration = footerIntegrations.get(i);
                    final String integrationType = integration.getType();
                    int R_layout = -1;
                    View integrationRoot = null;
                    // Switching on a null type throws NullPointerException. The catch at the end
                    // then stops rendering the remaining integrations.
                    switch (integrationType) {
                        case "Upsell":
                            R_layout = 0;
                            break;
                        case "CrossSell":
                            R_layout = 1;
                            break;
                        case "BoughtTogether":
                            R_layout = 2;
                            break;
                        case "Related":
                            R_layout = 3;
                            break;
                        case "hooks":
                            R_layout = 4;
                            break;
                        case "webview":
                            R_layout = 5;
                            break;
                        case "nosto":
                            R_layout = 6;
                            break;


                    }
                    switch (R_layout) {


                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            integrationRoot = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView labelTextView = (TextView) integrationRoot.findViewById(R.id.horizontal_scroll_products_textView);
                            labelTextView.setText(integration.getLabel());
                            boolean isCallNeeded = true;
                            // The product-list section is added with its label even when Limespot
                            // is disabled. Only the data request depends on it.
                            if (AppConfig.limespot.enabled) {
                                long now = System.currentTimeMillis();
                                // Expiry is compared in epoch milliseconds. A missing preference
                                // reads as 0, which always counts as expired.
                                long expiry = preferences.getLong("LIMESPOTEXPIRE_DATE", 0);
                                // While the session token is still valid, the activity receives
                                // message 59 with the product ids and the integration, whose
                                // details object is this section's root view.
                                if (!TextUtils.isEmpty(AppConfig.limespot.limespotKey) && now < expiry) {
                                    isCallNeeded = false;
                                    Bundle data = new Bundle();
                                    data.putString("TAG", "LIMESPOT");
                                    data.putString(getString(R.string.type),
                                            integration.getType());
                                    data.putString("ID", productIdList);
                                    data.putString(getString(R.string.tag_analytics_macro_source_screen),
                                            getString(R.string.tag_analytics_cart));
                                    data.putSerializable(getResources().getString(R.string.integrations), integration);
                                    integration.setDetailsObject(integrationRoot);
                                    sendMessageToActivity(59, data);
                                }
                                if (isCallNeeded) {
                                    if (!AppConfig.limespot.syncInProgress) {
                                        // The shared flag is set before subscribing so that other
                                        // footer integrations, in this pass or later ones, do not
                                        // start a second fetch. It is cleared on a result and on
                                        // an error.
                                        AppConfig.limespot.syncInProgress = true;
                                        new LimespotApiTask(getContext()).getObservable()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(new Observer<Bundle>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    @Override
                                                    public void onNext(Bundle bundle) {
                                                        handleResult(bundle);
                                                    }


                                                    public void handleResult(Bundle bundle) {
                                                        AppConfig.limespot.syncInProgress = false;
                                                        // The result bundle is not read here. The fragment
                                                        // only broadcasts "limespot_apicall_broadcast" after
                                                        // a fetch.
                                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                                        LocalBroadcastManager.getInstance(CartFragment2.this.getContext()).sendBroadcast(intent);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        AppConfig.limespot.syncInProgress = false;
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                }
                            }
                            break;
                        case 4:
                            fireIntegrationEvent(integration);
                            break;

                        case 5:
                            integrationRoot = inflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar dotProgressBar = (DotProgressBar) integrationRoot.findViewById(R.id.webview_1_progressBar);
                            final WebView cartIntegrationWebView = (WebView) integrationRoot.findViewById(R.id.webview_1_webview);
                            dotProgressBar.setVisibility(View.GONE);
                            cartIntegrationWebView.setVisibility(View.VISIBLE);

                            cartIntegrationWebView.setWebViewClient(new WebViewClient());
                            cartIntegrationWebView.getSettings().setJavaScriptEnabled(true);
                            UiHelper.setWebContentsDebugging(mActivity);
                            final CartWebBridge cartWebBridge = new CartWebBridge(getContext());
                            final String integrationUrl = integration.getValue();
                            // The bridge is added before the first loadUrl so the initial page can
                            // reach it. Later navigations are filtered in shouldOverrideUrlLoading
                            // below.
                            cartIntegrationWebView.addJavascriptInterface(cartWebBridge, "AndroidBridge");
                            ArrayList<ObserverModel> list = integration.getObserverModelArrayList();

                            cartIntegrationWebView.loadUrl(integrationUrl);
                            if (list != null && list.size() > 0 && !observedIntegrations.contains(integration)) {
                                // Only integrations that carry observers are collected in
                                // observedIntegrations.
                                observedIntegrations.add(integration);
                            }
                            integration.setDetailsObject(integrationRoot);
                            // Integrations whose id is in integrationIds hide the checkout button
                            // and start as not ready (false) in flagMap until their page finishes
                            // loading.
                            if (integrationIds != null && integrationIds.size() > 0 &&
                                    !TextUtils.isEmpty(integration.getIntegration_id())) {
                                if (integrationIds.contains(integration.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    flagMap.put(integration.getIntegration_id(), false);
                                }

                            }
                            // This client replaces the plain WebViewClient set above, so these are
                            // the callbacks in effect.
                            cartIntegrationWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    sendEventToWebViews("onload");
                                    // Listed integrations were marked false when the view was
                                    // built. A finished page flips the flag to true and lets
                                    // updateProgressState re-evaluate. Every finished page,
                                    // including later navigations, repeats this and sends "onload"
                                    // again.
                                    if (integrationIds != null && integrationIds.size() > 0 &&
                                            !TextUtils.isEmpty(integration.getIntegration_id())) {
                                        if (integrationIds.contains(integration.getIntegration_id())) {
                                            flagMap.put(integration.getIntegration_id(), true);
                                            updateProgressState();
                                        }

                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Navigations that stay on the integration URL's scheme, host
                                    // and port keep the AndroidBridge interface, and any other
                                    // target loses it before loading. Returning false lets the
                                    // WebView load the URL itself in every case.
                                    if (UiHelper.isSameOrigin(url, integrationUrl)) {
                                        view.addJavascriptInterface(cartWebBridge, "AndroidBridge");
                                    } else {
                                        view.removeJavascriptInterface("AndroidBridge");
                                    }
                                    return false;
                                }
                            });
                            break;


                        case 6:
                            integrationRoot = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView labelTextViewt = (TextView) integrationRoot.findViewById(R.id.horizontal_scroll_products_textView);
                            labelTextViewt.setText(integration.getLabel());
                            final RelativeLayout headerLayout = (RelativeLayout) integrationRoot.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView lefticon =(ImageView) integrationRoot.findViewById(R.id.horizontal_scroll_products_imageView);

                            integration.setDetailsObject(integrationRoot);
                            // Nosto recommendations are seeded with the first cart item only.
                            // cartItems is non-empty here because productIdList was non-empty.
                            String productId="";
                            if (cartItems.size()>0) {
                                productId = cartItems.get(0).getProduct().getProduct_id();
                            }
                            // integrationRoot is reassigned in this loop, so the anonymous
                            // observer needs this final copy.
                            final View finalIntegrationRoott = integrationRoot;
                            new ProductsRequest(mActivity.getApplicationContext(), new Bundle(), "",
                                    productId, integration.getExtra_details(), integration.getValue()).execute()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(ArrayList<ProductModel> productList) {
                                            handleProducts(productList);
                                        }

                                        public void handleProducts(ArrayList<ProductModel> productList) {
                                            // Results can arrive after the fragment is detached,
                                            // so getString and hostActivity are used only while it
                                            // is added.
                                            if (isAdded()) {
                                                View integrationRootView = (View) integration.getDetailsObject();
                                                RelativeLayout progressLayout = (RelativeLayout) integrationRootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                // An empty or null product list removes the whole
                                                // section, and so does an error below.
                                                if (productList != null && productList.size() > 0) {
                                                    RelativeLayout hsProductsLayout = (RelativeLayout) integrationRootView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    hsProductsLayout.setVisibility(View.VISIBLE);
                                                    RecyclerView hsProductsList = (RecyclerView) integrationRootView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    hsProductsList.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext(),
                                                            LinearLayoutManager.HORIZONTAL, false));
                                                    hsProductsList.setHasFixedSize(true);
                                                    ProductListAdapter productListAdapter = new ProductListAdapter(mActivity.getApplicationContext(), productList, integrationType, getString(R.string.tag_analytics_pdp), null, false);
                                                    hsProductsList.setAdapter(productListAdapter);
                                                    // expandProducts is applied per section, after its
                                                    // adapter is attached.
                                                    if (expandProducts) {
                                                        refreshProducts(productList, productListAdapter);
                                                    }
                                                } else {
                                                    footerIntegrationLayout.removeView(integrationRootView);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                RelativeLayout progressLayout = (RelativeLayout) finalIntegrationRoott.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                footerIntegrationLayout.removeView(finalIntegrationRoott);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;
                    }
                    // The root is tagged with its integration so a footer view can be mapped back
                    // to it. Hooks leave integrationRoot null and add nothing.
                    if (integrationRoot != null) {
                        integrationRoot.setTag(integration);
                        footerIntegrationLayout.addView(integrationRoot);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop. Sections already added stay in the footer.
                String msg = e.getMessage();
            }
        }
    }

    private void fireIntegrationEvent(final IntegrationsModel integration) {
        try {
            JSONObject request = cartManager2.getCustomerDetails(mActivity.getApplicationContext(), (AddressModel) null);
            // Failures while adding screen, event or cart are swallowed here, so the request still
            // goes out with whatever fields were set.
            try {
                request.put("screen", "cart");
                request.put("event", integration.getEvent());
                JSONObject cartObj = cartManager2.getCartDetails(mActivity.getApplicationContext(), cartItems, integrations, null);
                request.put("cart", cartObj);
            } catch (Exception e) {

            }
            // This is the same gating as for web view integrations: a listed hook hides checkout
            // and stays not ready until its response arrives.
            if (integrationIds != null && integrationIds.size() > 0 &&
                    !TextUtils.isEmpty(integration.getIntegration_id())) {
                if (integrationIds.contains(integration.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    flagMap.put(integration.getIntegration_id(), false);
                }

            }
            // Only hooks whose event is "onload" and whose id equals "POST" send a request. All
            // others get only the checkout gating above. A null id throws, and the outer catch
            // absorbs it.
            if (!TextUtils.isEmpty(integration.getEvent())) {
                if (integration.getEvent().equalsIgnoreCase("onload")) {
                    if (integration.getId().equals("POST")) {
                        new JsonApiRequest(integration.getValue(),
                                request, null)
                                .getObservable().map(JSONObject::new)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<JSONObject>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(JSONObject response) {
                                        handleResponse(response);
                                    }

                                    // The ready flag is set before parsing, so a malformed or
                                    // empty response still counts as finished for the progress
                                    // state.
                                    public void handleResponse(JSONObject response) {
                                        boolean isCompatible = false;
                                        if (integrationIds != null && integrationIds.size() > 0 &&
                                                !TextUtils.isEmpty(integration.getIntegration_id())) {
                                            if (integrationIds.contains(integration.getIntegration_id())) {
                                                flagMap.put(integration.getIntegration_id(), true);
                                                updateProgressState();
                                            }

                                        }
                                        try {
                                            // Only the first action is read. A hook is kept only
                                            // for setCheckoutBehaviourWithAddress with a non-empty
                                            // params url, and its params are stored as a JSON
                                            // string under that call name. A missing "actions",
                                            // "call", "params" or "url" key throws JSONException
                                            // and leaves checkoutHooks unchanged.
                                            JSONArray actions = response.getJSONArray("actions");
                                            if (actions != null && actions.length() > 0) {
                                                JSONObject action = actions.getJSONObject(0);
                                                String call = action.getString("call");
                                                if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                    JSONObject callParams = action.getJSONObject("params");
                                                    String url = callParams.getString("url");
                                                    if (callParams != null && !TextUtils.isEmpty(url)) {
                                                        isCompatible = true;
                                                        checkoutHooks.put(call, callParams.toString());
                                                        ArrayList<ObserverModel> list = integration.getObserverModelArrayList();
                                                        if (list != null && list.size() > 0) {
                                                            observedIntegrations.add(integration);
                                                        }
                                                    }
                                                }
                                            }
                                            // Any other well-formed response drops a previously
                                            // stored checkout hook and stops observing this
                                            // integration.
                                            if (!isCompatible) {
                                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                    observedIntegrations.remove(integration);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A listed integration that is not required brings the
                                    // checkout button back. In every other case with a non-empty
                                    // integrationIds and an id, the button stays as it is and a
                                    // toast is shown when offline. The stored checkout hook is
                                    // always dropped on error.
                                    @Override
                                    public void onError(Throwable e) {
                                        if (integrationIds != null && integrationIds.size() > 0 &&
                                                !TextUtils.isEmpty(integration.getIntegration_id())) {
                                            if (integrationIds.contains(integration.getIntegration_id())
                                                    && !integration.isRequired()) {
                                                checkoutButton.setVisibility(View.VISIBLE);
                                            } else if (!networkUtils.isConnected()) {
                                                showMessage(getString(R.string.check_internet));
                                            }
                                        }
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                            observedIntegrations.remove(integration);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the local delivery date and time pickers. The integration's details object must be a
     * CartLocalDeliveryModel. Dates are stored as year/month/day with a 1-based month and no zero
     * padding.
     */
    private View buildLocalDeliveryView(IntegrationsModel integration) {
        View view = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
        final EditText datePickerButton = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        final EditText timePickerButton = (EditText) view.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout dateTextInput = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timeTextInput = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar dotProgressBar = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);
        String displayDate = deliveryModel.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate)) {
            datePickerButton.setText(displayDate);

        }
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                // The stored display date seeds the picker, with its month converted back to the
                // 0-based value DatePickerDialog expects. Fields parsed before a bad part keep
                // their parsed value, and the rest stay on today.
                if (!TextUtils.isEmpty(displayDate)) {
                    String dateArr[] = displayDate.split("/");
                    if (dateArr.length == 3)
                        try {
                            year = Integer.parseInt(dateArr[0]);
                            month = Integer.parseInt(dateArr[1]) - 1;
                            date = Integer.parseInt(dateArr[2]);
                        } catch (Exception e) {
                        }
                }
                DatePickerDialog dpd = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                          int selectedDay) {

                        Calendar calendar = new GregorianCalendar(view.getYear(), view.getMonth(),
                                view.getDayOfMonth());
                        CharSequence selectedMonthName = DateFormat.format("MMM", calendar.getTime());
                        // DatePicker months are 0-based, so picker month 0 is written as 1.
                        String selected_display_date = selectedYear + "/" + (selectedMonth + 1) + "/" + selectedDay;
                        // Picking the same date again changes nothing. A new date clears the
                        // selected time, the integration value and the time list, disables the
                        // time button and shows progress, then sends message 59 with type
                        // local_delivery.
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date()) || !deliveryModel.getSelected_display_date()
                                .equals(selected_display_date)) {
                            CharSequence dayName = DateFormat.format("EEE", calendar.getTime());
                            // This is the day name, short month name, day and year, each followed
                            // by a space. The value built later therefore reads "<date>  between
                            // <time>" with two spaces.
                            String selectedDateFormatted = dayName + " " + selectedMonthName + " " + selectedDay + " " + selectedYear + " ";
                            datePickerButton.setText(selected_display_date);
                            deliveryModel.setSelected_date(selectedDateFormatted);
                            deliveryModel.setSelected_display_date(selected_display_date);
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.cart));
                            data.putString(getString(R.string.type),
                                    "local_delivery");
                            data.putSerializable("local_delivery", integration);
                            sendMessageToActivity(59, data);
                            dotProgressBar.setVisibility(View.VISIBLE);
                            timePickerButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timePickerButton.setText(getString(R.string.select_time_text));
                            timePickerButton.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            integration.setValue("");
                            ArrayList<String> currentTimeList = deliveryModel.getTimeListArrayList();
                            if (currentTimeList != null && currentTimeList.size() > 0) {
                                currentTimeList.clear();
                            }
                        }
                    }
                }, year, month, date);
                // Days before today cannot be picked.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dpd.show();
            }
        });
        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            timePickerButton.setText(deliveryModel.getSelected_time());
        }
        final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
        // The time button is usable only when a non-empty slot list exists.
        if (timeListArrayList != null && timeListArrayList.size() > 0) {
            timePickerButton.setEnabled(true);
        } else {
            timePickerButton.setEnabled(false);
        }
        timePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With -1, nothing is preselected in the single-choice list when no time was
                // chosen or no entry equals it.
                int checkedItem = -1;
                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeListArrayList.size(); i++) {
                        if (deliveryModel.getSelected_time().equals(timeListArrayList.get(i))) {
                            checkedItem = i;
                            break;
                        }

                    }
                }

                final CharSequence[] times = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);
                AlertDialog.Builder builder;
                // API 21 and later use the Material light alert theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(mActivity);
                }
                builder.setSingleChoiceItems(times, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedTime = timeListArrayList.get(which);
                        // Every "to" is replaced, so a slot "9 to 10" is stored and shown as "9
                        // and 10", and the value reads "<date> between 9 and 10".
                        selectedTime = selectedTime.replace("to", "and");
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time()) || !selectedTime
                                .equals(deliveryModel.getSelected_time())) {
                            timePickerButton.setText(selectedTime);
                            deliveryModel.setSelected_time(selectedTime);
                            integration.setValue(deliveryModel.getSelected_date() + " between " + selectedTime);
                            // A validation error shown on the time field is cleared once a time is
                            // picked, and the text colour returns to black.
                            if (!TextUtils.isEmpty(timeTextInput.getError())) {

                                timeTextInput.setErrorEnabled(false);
                                timeTextInput.setError(null);
                                timePickerButton.setTextColor(
                                        ContextCompat.getColor(mActivity, R.color.black));
                            }
                        }
                        dialog.dismiss();

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return view;
    }

    /**
     * Trims the text to trimLinesCount lines and appends trimCollapseText once, after the next
     * layout. The cut index is the line end minus the collapse length plus 1. For example, a line
     * ending at 40 with a 4-character collapse text keeps 37 characters, then a space and the
     * text. A count of 0 trims to the first line. A count at or above the line count shows
     * originalText unchanged. A negative count appends the collapse text to the full originalText.
     */
    public void truncateTextView(final TextView textView, final int trimLinesCount, final String trimCollapseText,
                                 final String originalText, final int trimLinesCount2) {
        // The first call stores the untrimmed text in the tag, and later calls keep it.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = textView.getViewTreeObserver();
                // Removing the listener first makes the trim run once. The setText calls below
                // trigger new layouts that would otherwise trim again.
                obs.removeGlobalOnLayoutListener(this);
                String str;
                int lineEndIndex;
                if (trimLinesCount == 0) {
                    lineEndIndex = textView.getLayout().getLineEnd(0);
                    str =
                            textView.getText().subSequence(0, Math.max(0, lineEndIndex - trimCollapseText.length() + 1))
                                    + " " + trimCollapseText;
                    textView.setText(str);
                    // LinkMovementMethod lets clickable spans in the expandable text respond to
                    // taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The trimmed string goes through Html.fromHtml, so any markup in it is
                    // interpreted before makeExpandableText.
                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, trimLinesCount,
                                    trimCollapseText, originalText, trimLinesCount2),
                            TextView.BufferType.SPANNABLE);
                } else if (trimLinesCount > 0 &&
                        textView.getLineCount() > trimLinesCount) {
                    lineEndIndex =
                            textView.getLayout().getLineEnd(trimLinesCount -
                                    1);
                    str =
                            textView.getText().subSequence(0, Math.max(0, lineEndIndex - trimCollapseText.length() + 1))
                                    + " " +
                                    trimCollapseText;
                    textView.setText(str);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, trimLinesCount,
                                    trimCollapseText, originalText, trimLinesCount2),
                            TextView.BufferType.SPANNABLE);

                } else if (trimLinesCount > 0 &&
                        textView.getLineCount() <= trimLinesCount) {
                    textView.setText(originalText);
                } else {
                    str =
                            originalText + " " +
                                    trimCollapseText;
                    textView.setText(str);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, trimLinesCount,
                                    trimCollapseText, originalText, trimLinesCount2),
                            TextView.BufferType.SPANNABLE);
                }

            }
        });
    }
    private int selectedIndex = -1;
  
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
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                    ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                    ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }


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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(apiCallReceiver);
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
                    ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(ints);
                            cartManager.refreshCartUi();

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
                        if (!AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo")) {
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
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                                    ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(CartFragment2.this.getActivity(),
                                e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
                                            ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName());
                                } catch (Exception e) {
                                    new ErrorReportTask(CartFragment2.this.getActivity(),
                                            e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                                }
                            }
                        } else {
                            if (bundle.containsKey("TAG")) {
                                String tag = bundle.getString("TAG");
                                // When the tag is neither "required" nor "optional", guest
                                // checkout opens directly with request code 203.
                                if (!tag.equalsIgnoreCase(getString(R.string.required)) && !tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    Intent intent = new Intent(mActivity, GuestLoginActivity.class);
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
                                    Intent intent = new Intent(mActivity, OnePageCheckoutActivity.class);

                                    intent.putExtra("payment_amount", paymentAmount);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    startActivityForResult(intent, 300);

                                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                    Intent intent = new Intent(mActivity, LoginActivity.class);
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
                    if (networkUtils.isConnected()) {
                        showCustomerDetailFailDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }


        } catch (Exception exception) {
            new ErrorReportTask(getActivity(),
                    exception, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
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
            price = cartUtils.formatOrderPrice(amount + "");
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
        logPlaceOrderEvent(Math.round(paymentAmount), totalQuantity, cartItems.size());
    }

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    private boolean hasInvalidItems;
    private boolean showVariant;
    private View priceDetailsView = null;
    private View headerView = null;
    private View bottomView = null;
    float discountAmount;

    /**
     * Logs the place-order analytics event with the cart amount, total quantity and product count.
     */
    private void logPlaceOrderEvent(long cartAmount, int quantity, int productCount) {
        try {
            JSONObject object = new JSONObject();
            object.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_cart));
            object.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_place_order));
            HashMap<String, Object> map = new HashMap<>();
            // Numeric values are stored as strings in the analytics map.
            map.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(cartAmount));
            map.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            map.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));
            map.put(getString(R.string.tag_analytics_macro_quantity), String.valueOf(quantity));
            map.put(getString(R.string.tag_analytics_macro_no_of_products), String.valueOf(productCount));
            cartUtils.sendAnalyticsEvent(map, object);
            com.facebook.FacebookSdk.isInitialized();
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE,
                    mActivity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Offers to retry loading the customer account details after that request failed.
     */
    private void showCustomerDetailFailDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", CartFragment2.this.getString(R.string.get_view_type));
                            CartFragment2.this.sendMessageToActivity(16, bundle);
                            CartFragment2.this.loadingOverlay.setVisibility(View.VISIBLE);
                            // Color 0 is fully transparent, so the loader blocks input without
                            // covering the cart.
                            CartFragment2.this.loadingOverlay.setBackgroundColor(0);
                        } catch (Exception e) {
                            new ErrorReportTask(CartFragment2.this.getActivity(), e, ErrorConstants.ERROR_TYPE,
                                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Not cancelable, so the dialog can be closed only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            if (requestCode == 201) {
                if (data != null) {
                    // A login result of 10 asks the service for the view type again, and only when
                    // a connection is available.
                    if (data.getIntExtra("login", 0) == 10) {
                        if (networkUtils.isConnected()) {
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendMessageToActivity(16, bundle);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else if (data.hasExtra(getString(R.string.cartValid))
                            && (cartValidMessage = data.getStringExtra(getString(R.string.cartValid)))
                            .equalsIgnoreCase("false")) {
                        ArrayList validateList = data.getExtras()
                                .getParcelableArrayList(getString(R.string.validate_list));
                        // An empty or missing validation list leaves hasInvalidItems and the
                        // adapter untouched.
                        if (validateList != null && validateList.size() > 0) {
                            hasInvalidItems = true;
                            CartAdapter adapter = this.cartAdapter;
                            if (adapter != null) {
                                adapter.setItems(validateList, showVariant);
                                displayOrderDetails();
                            } else {
                                CartAdapter newAdapter = this.cartAdapter = new CartAdapter(showVariant);
                                cartRecyclerView.setAdapter(newAdapter);
                            }
                        }
                    }
                }
            } else if (requestCode == 300) {
                // Same handling as the non-login result of request 201: a list of invalid items
                // replaces the adapter contents.
                if (data != null && data.hasExtra(getString(R.string.cartValid))
                        && (cartValidMessage = data.getStringExtra(getString(R.string.cartValid)))
                        .equalsIgnoreCase("false")) {
                    ArrayList validateList = data.getExtras()
                            .getParcelableArrayList(getString(R.string.validate_list));
                    if (validateList != null && validateList.size() > 0) {
                        hasInvalidItems = true;
                        CartAdapter adapter = this.cartAdapter;
                        if (adapter != null) {
                            adapter.setItems(validateList, showVariant);
                            displayOrderDetails();
                        } else {
                            CartAdapter newAdapter = this.cartAdapter = new CartAdapter(showVariant);
                            cartRecyclerView.setAdapter(newAdapter);
                        }
                    }
                }
            } else if (requestCode == 301 && data != null && data.hasExtra("url")) {
                // Continue the checkout in a web view with the "other" payment option
                Intent checkoutIntent = new Intent(mActivity, OnePageCheckoutActivity.class);
                checkoutIntent.putExtra("payment_amount", paymentAmount);
                ArrayList<IntegrationsModel> list = integrations;
                // Integrations are passed on only when at least one is present.
                if (list != null && list.size() > 0) {
                    checkoutIntent.putExtra(getString(R.string.integrations), integrations);
                }
                Bundle bundle = new Bundle();
                PaymentOptionsModel model = new PaymentOptionsModel();
                model.setName("Other");
                model.setId("other");
                bundle.putParcelable(getString(R.string.tag_payment_model), model);
                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                checkoutIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                checkoutIntent.putExtra("EXTRA", bundle);
                // The checkout is started with request code 300, so a failed validation coming
                // back from it is handled by the 300 branch above.
                startActivityForResult(checkoutIntent, 300);
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a validation message in a dialog that can only be closed with its OK button.
     */
    private void showValidationFailedPopup(String message) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the cart list, prices and order button and shows the empty-cart screen whose button
     * leads back to shopping.
     */
    void showEmptyCart() {
        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
        // The recycler view may not be bound yet when the cart turns out to be empty, so it is
        // looked up here.
        if (cartRecyclerView == null) {
            cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartRecyclerView.setVisibility(View.GONE);
        ((RelativeLayout) emptyView.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout))
                .setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
        Button button = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        button.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        button.setText(getString(R.string.continue_shopping));
        TextView descriptionText = (TextView) rootView.findViewById(R.id.error_screen_description);
        imageView.setColorFilter(ContextCompat.getColor(mActivity, R.color.error_screen_image_color));
        imageView.setImageResource(R.drawable.new_error_empty_cart);
        descriptionText.setText(getString(R.string.shopping_cart_is_empty));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                    // A null cartType makes this switch throw; the catch below reports it and
                    // the button does nothing.
                    switch (CartFragment2.this.cartType) {
                        case "secondary":
                            CartFragment2.this.mActivity.finish();
                            // The transition is applied right after finish so the closing screen
                            // slides out with these animations.
                            CartFragment2.this.mActivity.overridePendingTransition(R.anim.shopify_left_in,
                                    R.anim.shopify_right_out);
                            break;
                        case "drawer":
                            // A standalone cart has no tabs to switch to, so it closes the
                            // activity instead of calling cartManager.
                            if (!CartFragment2.this.finishOnShop) {
                                CartFragment2.this.cartManager.openFeatureById(
                                        CartFragment2.this.mActivity.getString(R.string.config_shop_home),
                                        CartFragment2.this.cartType);
                            } else {
                                CartFragment2.this.mActivity.finish();
                            }
                            break;
                        default:
                            if (!CartFragment2.this.finishOnShop) {
                                // Any value other than "secondary" or "drawer" lands here and asks
                                // for the home tab with the fixed "change_tab_to_home" source.
                                CartFragment2.this.cartManager.openFeatureById(
                                        CartFragment2.this.mActivity.getString(R.string.config_shop_home),
                                        "change_tab_to_home");
                            } else {
                                CartFragment2.this.mActivity.finish();
                            }
                            break;
                    }
                } catch (Exception e) {
                    new ErrorReportTask(CartFragment2.this.mActivity, e, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_SUB_TYPE, CartFragment2.this.getContext().getClass().getSimpleName())
                            .execute();
                }
            }
        });
    }

    public void deleteCartItem(int position, TextView outOfStockText) {
        try {
            // The lookup comes before the loader is shown, so an invalid position is reported
            // without leaving the loader visible.
            ShoppingCartItem item = cartItems.get(position);
            progressBar.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.setBackgroundColor(0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));
            // The out-of-stock flag is sent only when the row currently shows its out-of-stock
            // text; the key and the value are the same string.
            if (outOfStockText.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putParcelable(getString(R.string.cart_item), item);
            bundle.putString("source_screen", getString(R.string.cart));
            sendMessageToActivity(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Asks for confirmation before deleting; only the yes button sends the delete request.
     */
    private void confirmDeleteItem(int position, TextView outOfStockText) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_cart)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CartFragment2.this.deleteCartItem(position, outOfStockText);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Marks every required field that has no value and returns false if any of the blocking types
     * is missing one.
     */
    private boolean validateIntegrations() {
        boolean valid = true;
        for (int i = 0; i < integrationLayout.getChildCount(); i++) {
            View view = integrationLayout.getChildAt(i);
            // Every child of integrationLayout must carry an IntegrationsModel as its tag; a
            // child without one makes isRequired throw here.
            IntegrationsModel integrationsModel = (IntegrationsModel) view.getTag();
            if (integrationsModel.isRequired() && TextUtils.isEmpty(integrationsModel.getValue())) {
                switch (integrationsModel.getType()) {
                    case "note": {
                        TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        textInputLayout.setErrorEnabled(true);
                        // The two-space error text keeps the error state and its highlight on
                        // without showing a message; TextInputLayout hides the error when given an
                        // empty string.
                        textInputLayout.setError("  ");
                        break;
                    }
                    case "checkbox":
                        String msg = integrationsModel.getError_message();
                        if (!TextUtils.isEmpty(msg)) {
                            showMessage(msg);
                        }
                        break;
                    case "local_delivery": {
                        // For the local_delivery type the details object must be a
                        // CartLocalDeliveryModel, or this cast throws.
                        CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
                        if (TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_display_date())) {
                            EditText dateTextView = view.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout dateTextInputLayout = view.findViewById(R.id.ui_datepicker_textinput);
                            dateTextInputLayout.setErrorEnabled(true);
                            dateTextInputLayout.setError("  ");
                            dateTextView.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
                            EditText timeTextView = view.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timeTextInputLayout = view.findViewById(R.id.ui_timePicker_textinput);
                            timeTextInputLayout.setErrorEnabled(true);
                            timeTextInputLayout.setError("  ");
                            timeTextView.setTextColor(Color.RED);
                        }
                        break;
                    }
                    default:
                        // other field types do not block the checkout
                        continue;
                }
                // Reached only for the note, checkbox and local_delivery types, because the
                // default branch continues past it, so only those types can make validation fail.
                valid = false;
            }
        }
        return valid;
    }

    private void validateCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        // The sync id is sent only when one has been loaded; otherwise the key is left out.
        if (!TextUtils.isEmpty(syncToken)) {
            bundle.putString("sync", syncToken);
        }
        sendMessageToActivity(31, bundle);
    }

    public void updateCartItem(int position, int quantity, String from) {
        // Unlike deleteCartItem, nothing here catches an invalid position, so the
        // IndexOutOfBoundsException reaches the caller after nothing has been shown.
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.setBackgroundColor(0);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.tag_update));
        // The new quantity travels under the "ID" key.
        bundle.putInt("ID", quantity);
        bundle.putString("FROM", from);
        bundle.putBoolean("send_order_details", true);
        bundle.putParcelable(getString(R.string.cart_item), item);
        bundle.putString("source_screen", getString(R.string.cart));
        sendMessageToActivity(9, bundle);
    }

    private void clearCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        // Clearing always targets the regular cart, never a buy-now order.
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendMessageToActivity(9, bundle);
    }

    private void loadSyncId() {
        String sync = preferences.getString("sync", "");
        // An empty preference keeps whatever syncToken was set before instead of clearing it.
        if (!TextUtils.isEmpty(sync)) {
            syncToken = sync;
        }
    }

    /**
     * Shows either the applied discount code or the prompt to apply one, depending on
     * AppConfig.couponCode.
     */
    private void updateDiscountView() {
        // With no discount code, the apply prompt is shown and the applied-code row and icon are
        // hidden.
        if (!TextUtils.isEmpty(AppConfig.couponCode)) {
            couponCodeText.setVisibility(View.GONE);
            appliedCouponView.setVisibility(View.VISIBLE);
            couponSelectImage.setVisibility(View.VISIBLE);
            String discountCode = AppConfig.couponCode;
            // Every occurrence of the mobile discount text is removed from the shown code, for
            // example code "AXBX" with mobile discount "X" displays as "AB"; the full code is
            // shown when the preference is empty or not contained.
            String mobileDiscount = preferences.getString(getString(R.string.tag_mobile_discount), "");
            // the mobile discount part is hidden from the shown code
            Spanned spanned = Html.fromHtml("<font color=\"#0099cc\">"
                    + (!TextUtils.isEmpty(mobileDiscount) && discountCode.contains(mobileDiscount)
                    ? discountCode.replace(mobileDiscount, "") : discountCode) + "</font> "
                    + getString(R.string.msg_discount_applied) + "</font>");
            appliedCouponCodeText.setText(spanned);
        } else {
            couponCodeText.setVisibility(View.VISIBLE);
            appliedCouponView.setVisibility(View.GONE);
            couponSelectImage.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the gift card chips from AppConfig.appliedGiftCards, each with its own remove button,
     * followed by an add tile.
     */
    private void updateGiftCards() {
        // Old chips are cleared first so repeated calls do not stack duplicate cards.
        this.giftCardFlowLayout.removeAllViews();
        if (AppConfig.appliedGiftCards != null && AppConfig.appliedGiftCards.size() > 0) {
            this.giftCardFlowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppConfig.appliedGiftCards.size(); i++) {
                View view = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                TextView nameText = (TextView) view.findViewById(R.id.payment_options_gift_name);
                ((ImageView) view.findViewById(R.id.payment_options_gift_remove_iv))
                        .setColorFilter(ContextCompat.getColor(mActivity, R.color.green));
                String giftCard = AppConfig.appliedGiftCards.get(i);
                // only the last four characters of the card are shown
                nameText.setText("****" + giftCard.substring(giftCard.length() - 4));
                // A copy of the loop index is taken so each remove button keeps the position of
                // its own card.
                int index = i;
                ((RelativeLayout) view.findViewById(R.id.payment_options_gift_remove))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View removeView) {
                                // Removing a card needs a connection; offline, only a message is
                                // shown.
                                if (CartFragment2.this.networkUtils.isConnected()) {
                                    CartFragment2.this.removeGiftCard(index, giftCard);
                                } else {
                                    CartFragment2.this.showMessage(
                                            CartFragment2.this.getString(R.string.check_internet));
                                }
                            }
                        });
                // -2 is WRAP_CONTENT for both width and height.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                view.setLayoutParams(params);
                this.giftCardFlowLayout.addView(view);
            }
            // The add tile is appended after the cards so it always sits last, and it only appears
            // when at least one card exists.
            View addView = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartFragment2.this.showGiftCouponDialog();
                }
            });
            int height = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, height);
            params.rightMargin = 1;
            addView.setLayoutParams(params);
            this.giftCardFlowLayout.addView(addView);
        } else {
            // With no gift cards the whole row is hidden, including the add tile.
            this.giftCardFlowLayout.setVisibility(View.GONE);
        }
    }

  /**
   * Shows the coupon bottom sheet. AppConfig.couponCode holds the applied code; it is prefilled
   * here and replaced only when the server accepts a new one.
   */
  private void showApplyCouponDialog() {
    AnalyticsLogger.log("CarPg-showApplyCouponDialog");
    final BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
    dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
    dialog.setContentView(R.layout.dialog_offers_new);
    final RelativeLayout relativeLayout = dialog.findViewById(R.id.dialog_progressbar_view);
    DotProgressBar dotProgressBar = dialog.findViewById(R.id.progressBar);
    TextView titleTextView = dialog.findViewById(R.id.offers_new_title_textView);
    titleTextView.setText(getString(R.string.offer_title_coupon));
    final EditText offerEditText = dialog.findViewById(R.id.editTxt_offer);
    if (!TextUtils.isEmpty(AppConfig.couponCode)) {
      offerEditText.setText(AppConfig.couponCode);
      // Puts the cursor after the prefilled code so the user can edit it from the end.
      offerEditText.setSelection(offerEditText.getText().length());
    }
    final TextInputLayout offerInputLayout = dialog.findViewById(R.id.offer_TextInputLayout);
    offerInputLayout.setHint(getString(R.string.offer_hint_coupon));
    final TextView couponTextView = dialog.findViewById(R.id.btn_offer);
    couponTextView.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
    couponTextView.setAllCaps(true);
    couponTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          AnalyticsLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");
          String couponCode = offerEditText.getText().toString().trim();
          if (couponCode.isEmpty()) {
            offerInputLayout.setErrorEnabled(true);
            SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_coupon));
            spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offerInputLayout.setError(spannableString);
          } else if (!networkUtils.isConnected()) {
            offerInputLayout.setErrorEnabled(true);
            SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
            spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            offerInputLayout.setError(spannableString);
          } else {
            offerInputLayout.setError("");
            offerInputLayout.setErrorEnabled(false);
            // While a request is in flight the apply button is hidden and the field is locked.
            // Every failure path below restores all three; the success path dismisses the dialog
            // instead.
            dotProgressBar.setVisibility(View.VISIBLE);
            couponTextView.setVisibility(View.INVISIBLE);
            offerEditText.setEnabled(false);
            String tag = preferences.getString(getString(R.string.tag_mobile_discount), "");
            // The mobile discount tag from preferences is appended only when the typed code
            // doesn't already contain it. This way a code typed with the tag is not tagged twice.
            if(!TextUtils.isEmpty(tag)&& !couponCode.contains(tag)) {
              couponCode = couponCode + tag;
            }
            // Lambdas and anonymous classes can only capture effectively final locals, and
            // couponCode may be reassigned above.
            String finalCouponCode = couponCode;
            new DiscountCodeFetcher(mActivity.getApplicationContext(), couponCode).fetchDiscountCode().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckoutDiscount>() {
                  @Override
                  public void onSubscribe(Disposable d) {
                  }

                  @Override
                  public void onNext(CheckoutDiscount checkoutDiscount) {
                    applyDiscount(checkoutDiscount);
                  }

                  @Override
                  public void onError(Throwable e) {
                    // The tagged code is tried first. If it is rejected, the same code is tried
                    // once more with every occurrence of the tag removed. A code the user typed
                    // with the tag included also has it stripped here.
                    if(finalCouponCode.contains(tag)) {
                      // retry with the code the user typed, without the mobile discount tag
                      String couponStr = finalCouponCode.replace(tag, "");
                      new DiscountCodeFetcher(mActivity.getApplicationContext(), couponStr).fetchDiscountCode().toObservable()
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Observer<CheckoutDiscount>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(CheckoutDiscount checkoutDiscount) {
                              applyDiscount(checkoutDiscount);
                            }

                            @Override
                            public void onError(Throwable e) {
                              SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                              spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                                  0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                              offerInputLayout.setError(spannableString);
                              offerInputLayout.setErrorEnabled(true);
                              dotProgressBar.setVisibility(View.GONE);
                              couponTextView.setVisibility(View.VISIBLE);
                              offerEditText.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {

                            }
                          });
                    } else {
                      // No tag was involved, so there is no fallback and the failure is shown
                      // straight away.
                      SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                      spannableString.setSpan(new ErrorColorSpan(AppConfig.errorColor),
                          0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                      offerInputLayout.setError(spannableString);
                      offerInputLayout.setErrorEnabled(true);
                      dotProgressBar.setVisibility(View.GONE);
                      couponTextView.setVisibility(View.VISIBLE);
                      offerEditText.setEnabled(true);
                    }
                  }

                  @Override
                  public void onComplete() {
                  }

                  // Stores the code the server returned rather than the typed text, so a tagged
                  // variant that succeeded is what gets saved. The cart is redrawn before the
                  // dialog closes.
                  public void applyDiscount(CheckoutDiscount checkoutDiscount) {
                    AppConfig.couponCode = checkoutDiscount.code;
                    CartFragment2.this.loadCart();
                    if (dialog != null) {
                      dialog.dismiss();
                    }
                  }
                });
          }

        } catch (Exception e) {

        }
      }
    });

    dialog.show();
  }

  /**
   * Asks before dropping the applied coupon. Only the positive button clears AppConfig.couponCode
   * and redraws the cart; the negative button does nothing.
   */
  private void showRemoveCouponDialog(String message) {
    try {
      AnalyticsLogger.log("CarPg-showRemoveCouponWarningPopup");
      new AlertDialog.Builder(mActivity)
          .setTitle(getString(R.string.dialog_update_cart_alert))
          .setMessage(message)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                AppConfig.couponCode = "";
                loadCart();
                if (dialog != null) {
                  dialog.dismiss();
                }
              } catch (Exception e) {
              }
            }
          })
          .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          })
          .show();
    } catch (Exception e) {

    }
  }


  /**
   * Pushes the cart to every observer subscribed to syncEvent. Only integrations of type "webview"
   * are handled; other types are skipped.
   */
  private void sendEventToWebViews(String syncEvent) {
    if (observedIntegrations.size() > 0) {
      for (int j = 0; j < observedIntegrations.size(); j++) {
        IntegrationsModel integrationsModel = observedIntegrations.get(j);
        ArrayList<ObserverModel> observers = integrationsModel.getObserverModelArrayList();
        for (int i = 0; i < observers.size(); i++) {
          ObserverModel observerModel = observers.get(i);
          if (syncEvent.equals(observerModel.on)) {
            WebView mWebView = null;
            if (integrationsModel.getDetailsObject() instanceof View) {
              View integrationView = (View) integrationsModel.getDetailsObject();
              mWebView = integrationView.findViewById(R.id.webview_1_webview);
            }
            String contributionJsonString;
            switch (integrationsModel.getType()) {
              case "webview":
                try {
                  // Integrations listed in integrationIds gate checkout. The button is hidden and
                  // the integration's flag set to false until its script calls back.
                  // updateProgressState only shows the button again once every flag is true.
                  if (integrationIds != null && integrationIds.size() > 0 &&
                      !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                      integrationIds.contains(integrationsModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    flagMap.put(integrationsModel.getIntegration_id(), false);
                  }
                  AppDetailsProvider detailsProvider = AppDetailsProvider.getInstance();
                  JSONObject jObj = new JSONObject();
                  // The cast picks the AddressModel overload of getCustomerDetails when passing null.
                  JSONObject eventDetailsObj = detailsProvider.getCustomerDetails(mActivity.getApplicationContext(), (AddressModel) null);
                  eventDetailsObj.put("screen", "cart");
                  eventDetailsObj.put("event", integrationsModel.getEvent());
                  eventDetailsObj.put("cart", detailsProvider.getCartDetails(mActivity.getApplicationContext(), getShippableCartItems(), integrations, null));

                  jObj.put("json_data", eventDetailsObj);
                  contributionJsonString = jObj.toString();
                  if (!TextUtils.isEmpty(contributionJsonString)) {
                    String action = observerModel.action;
                    // "jsonData" is tested first, so an action containing both placeholders takes
                    // this branch. The placeholder is replaced by the JSON payload and any
                    // "javascript:" prefix is removed, because evaluateJavascript expects plain
                    // script rather than a URL.
                    if (action.contains("jsonData")) {
                      // The overlay stays up until the script's result arrives; handleResult hides
                      // it again.
                      progressBar.setVisibility(View.VISIBLE);
                      loadingOverlay.setVisibility(View.VISIBLE);
                      mWebView.evaluateJavascript(action.
                          replace("jsonData", contributionJsonString).replace("javascript:", ""),
                          new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                              handleResult(value);
                            }

                            // Runs on the main thread when the script finishes. The gating flag is
                            // set and the checkout state recomputed before the returned cart is
                            // applied.
                            public void handleResult(String value) {
                              progressBar.setVisibility(View.GONE);
                              loadingOverlay.setVisibility(View.GONE);
                              if (integrationIds != null && integrationIds.size() > 0 &&
                                  !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                  integrationIds.contains(integrationsModel.getIntegration_id())) {
                                flagMap.put(integrationsModel.getIntegration_id(), true);
                                updateProgressState();
                              }
                              handleCartJson(value);
                            }
                          });
                    } else if (action.contains("all_data")) {
                      // The "all_data" variant shows no overlay and touches no flags. For a gating
                      // integration it shows the checkout button directly when the script returns.
                      mWebView.evaluateJavascript(action.
                          replace("all_data", contributionJsonString).replace("javascript:", ""),
                          new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                              handleResult(value);
                            }

                            public void handleResult(String value) {
                              if (integrationIds != null && integrationIds.size() > 0 &&
                                  !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                  integrationIds.contains(integrationsModel.getIntegration_id())) {
                                checkoutButton.setVisibility(View.VISIBLE);
                              }
                            }
                          });
                    }

                  }
                } catch (Exception ex) {
                }
                break;
            }
          }
        }
      }
    }
  }

  /**
   * Expects {"json_data":{"cart":{"items":[...]}}}. Without an "items" array the current cart is
   * left as it is. With one, the cart is cleared before parsing, so an empty array leaves the cart
   * empty and sends nothing to the activity.
   */
  public void handleCartJson(String message) {
    try {
      ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
      JSONObject rootJson = new JSONObject(message);
      if (rootJson.has("json_data")) {
        JSONObject dataObject = rootJson.getJSONObject("json_data");
        if (dataObject.has("cart")) {
          JSONObject cartObject = dataObject.getJSONObject("cart");
          if (cartObject.has("items")) {
            JSONArray itemsArray = cartObject.getJSONArray("items");
            clearCart();
            for (int i = 0; i < itemsArray.length(); i++) {
              ShoppingCartItem shoppingCartItem = parseCartItem(itemsArray.getJSONObject(i));
              if (shoppingCartItem != null) {
                cartItems.add(shoppingCartItem);
              }
            }
          }
        }
        // All parsed items go to the activity in one message, code 9, tagged add_all and with the
        // cart as source screen.
        if (cartItems.size() > 0) {
          Bundle data = new Bundle();
          data.putString("TAG", getString(R.string.add_all));
          data.putString("source_screen", getString(R.string.cart));
          data.putParcelableArrayList(getString(R.string.cart_item), cartItems);
          sendMessageToActivity(9, data);
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Builds a cart item from one entry of the script's "items" array. The method always returns an
   * item and never null. If parsing throws, the exception is swallowed and the partly filled item
   * is returned.
   */
  public ShoppingCartItem parseCartItem(JSONObject jsonObject) {
    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
    ProductModel productModel = new ProductModel();
    try {
      String productType = jsonObject.has("type") ? jsonObject.getString("type") : "";
      Gson gson = new Gson();
      // Entries without a "type" carry a full product description. Entries with a "type" take the
      // short path further down, which keeps only ids, type and quantity.
      if (TextUtils.isEmpty(productType)) {
        ArrayList<ProductOptions> productOptions = new ArrayList<>();
        if (jsonObject.has("optionList")) {
          JSONArray optionArray = jsonObject.getJSONArray("optionList");
          for (int i = 0; i < optionArray.length(); i++) {
            JSONObject obj = optionArray.getJSONObject(i);
            ProductOptions options = new ProductOptions();
            if (obj.has("position")) {
              options.setPosition(obj.getInt("position"));
            }
            if (obj.has("name")) {
              options.setName(obj.getString("name"));
            }
            productOptions.add(options);
          }
        }

        // "variantList" is required on this path. Without it the parse stops here and the returned
        // item has no product set.
        JSONArray variantArray = jsonObject.getJSONArray("variantList");
        ArrayList<Variant> variantList = new ArrayList<>();
        for (int j = 0; j < variantArray.length(); j++) {
          JSONObject obj = variantArray.getJSONObject(j);
          Variant variant = new Variant();
          if (obj.has("title")) {
            variant.setTitle(obj.getString("title"));
          }
          if (obj.has("variants_Id")) {
            variant.setVariants_Id(obj.getString("variants_Id"));
          }
          if (obj.has("price")) {
            // Prices arrive as strings and are parsed with Float.parseFloat. A value that is not a
            // number aborts the whole item.
            variant.setPrice(Float.parseFloat(obj.getString("price")));
          }
          if (obj.has("original_price")) {
            variant.setOriginal_price(Float.parseFloat(obj.getString("original_price")));
          }
          if (obj.has("discounted_price")) {
            // The "discounted_price" key feeds total_discount, not a price field.
            variant.setTotal_discount(Float.parseFloat(obj.getString("discounted_price")));
          }
          // isNull is true both when the key is absent and when it is JSON null, so either case
          // leaves the variant's option list unset.
          if (!obj.isNull("optionList")) {
            ArrayList<ProductOptions> optionsList = new ArrayList<>();
            JSONArray jsonArray1 = obj.getJSONArray("optionList");
            for (int i = 0; i < jsonArray1.length(); i++) {
              ProductOptions productOption = new ProductOptions();
              JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
              if (jsonObject1.has("position")) {
                productOption.setPosition(jsonObject1.getInt("position"));
              } else {
                // Variant options without a position default to 0. "name" has no such default and
                // must be present.
                productOption.setPosition(0);
              }
              productOption.setName(jsonObject1.getString("name"));
              optionsList.add(productOption);
            }
            variant.setOptionList(optionsList);
          }
          if (!obj.isNull("imageInfoArray")) {
            JSONArray jsonArray1 = obj.getJSONArray("imageInfoArray");
            ArrayList<ImageInfo> imageInfoArray = new ArrayList<>();
            for (int i = 0; i < jsonArray1.length(); i++) {
              JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
              ImageInfo imageInfo = new ImageInfo();
              if (jsonObject1.has("src")) {
                imageInfo.setSrc(jsonObject1.getString("src"));
              }
              if (jsonObject1.has("image_id")) {
                imageInfo.setImageId(jsonObject1.getString("image_id"));
              }
              imageInfoArray.add(imageInfo);
            }
            variant.setImageInfoArrayList(imageInfoArray);
          }
          variant.setQuantityCheck(false);
          variantList.add(variant);
        }
        if (jsonObject.has("excludeProperties")) {
          productModel.setExcludeProperties(jsonObject.getString("excludeProperties"));
        }
        // A LinkedHashMap keeps the custom properties in the order the JSON object's keys iterate.
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        if (jsonObject.has("properties")) {
          JSONObject propertyJson = jsonObject.getJSONObject("properties");
          Iterator<String> iter = propertyJson.keys();
          while (iter.hasNext()) {
            String key = iter.next();
            properties.put(key, propertyJson.getString(key));
          }
        }
        // The main image defaults to an empty ImageInfo, so the product never gets a null image
        // when "imageInfo" is missing.
        ImageInfo imageInfoMain = new ImageInfo();
        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        if (jsonObject.has("imageInfoList")) {
          JSONArray jsonArray = jsonObject.getJSONArray("imageInfoList");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            ImageInfo imageInfo = new ImageInfo();
            if (obj.has("created_at")) {
              imageInfo.setCreated_at(obj.getString("created_at"));
            }
            if (obj.has("updated_at")) {
              imageInfo.setUpdated_at(obj.getString("updated_at"));
            }
            if (obj.has("originalSrc")) {
              imageInfo.setOriginalSrc(obj.getString("originalSrc"));
            }
            if (obj.has("src")) {
              imageInfo.setSrc(obj.getString("src"));
            }
            if (obj.has("videoUrl")) {
              imageInfo.setVideoUrl(obj.getString("videoUrl"));
            }
            if (obj.has("id")) {
              imageInfo.setId(obj.getString("id"));
            }
            if (obj.has("imageId")) {
              imageInfo.setImageId(obj.getString("imageId"));
            }
            imageInfoList.add(imageInfo);
          }
        }
        if (jsonObject.has("imageInfo")) {
          JSONObject obj = jsonObject.getJSONObject("imageInfo");
          if (obj.has("created_at")) {
            imageInfoMain.setCreated_at(obj.getString("created_at"));
          }
          if (obj.has("updated_at")) {
            imageInfoMain.setUpdated_at(obj.getString("updated_at"));
          }
          if (obj.has("originalSrc")) {
            imageInfoMain.setOriginalSrc(obj.getString("originalSrc"));
          }
          if (obj.has("src")) {
            imageInfoMain.setSrc(obj.getString("src"));
          }
          if (obj.has("videoUrl")) {
            imageInfoMain.setVideoUrl(obj.getString("videoUrl"));
          }
          if (obj.has("id")) {
            imageInfoMain.setId(obj.getString("id"));
          }
          if (obj.has("imageId")) {
            imageInfoMain.setImageId(obj.getString("imageId"));
          }
        }
        if (jsonObject.has("title")) {
          productModel.setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("id")) {
          productModel.setProduct_id(jsonObject.getString("id"));
        }
        if (jsonObject.has("vendor")) {
          productModel.setVendor(jsonObject.getString("vendor"));
        }
        if (jsonObject.has("description")) {
          productModel.setDescription(jsonObject.getString("description"));
        }
        if (jsonObject.has("created_at")) {
          productModel.setCreated_at(jsonObject.getString("created_at"));
        }
        if (jsonObject.has("updated_at")) {
          productModel.setUpdated_at(jsonObject.getString("updated_at"));
        }
        if (jsonObject.has("published_at")) {
          productModel.setPublished_at(jsonObject.getString("published_at"));
        }
        if (jsonObject.has("tags")) {
          productModel.setTags(jsonObject.getString("tags"));
        }
        if (jsonObject.has("productHandle")) {
          productModel.setProductHandle(jsonObject.getString("productHandle"));
        }
        if (jsonObject.has("tags")) {
          productModel.setTags(jsonObject.getString("tags"));
        }
        if (jsonObject.has("productURL")) {
          productModel.setProductURL(jsonObject.getString("productURL"));
        }

        productModel.setVariantList(variantList);
        productModel.setImageInfo(imageInfoMain);
        productModel.setImageInfoList(imageInfoList);
        productModel.setOptionList(productOptions);
        // Serialized after every setter above, so the stored JSON snapshot reflects the finished
        // model. Any field set after this line would be missing from it.
        productModel.setJsonObject(gson.toJson(productModel));
        shoppingCartItem.setProduct(productModel);

        // On this path the variant comes from "selected_variant_id"; the short path below reads
        // "variant_id".
        if (jsonObject.has("selected_variant_id")) {
          shoppingCartItem.setVariant_id(jsonObject.getString("selected_variant_id"));
        }
        if (jsonObject.has("quantity")) {
          shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
        }

        // Items rebuilt from script data are always marked in stock, and their variants skip the
        // quantity check.
        shoppingCartItem.setIsOutOfStock(false);
        shoppingCartItem.setCustomAttributes(properties);
      } else {
        if (jsonObject.has("product_id")) {
          productModel.setProduct_id(jsonObject.getString("product_id"));
        }
        if (jsonObject.has("type")) {
          productModel.setProduct_type(jsonObject.getString("type"));
        }
        if (jsonObject.has("quantity")) {
          shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
        }
        if (jsonObject.has("variant_id")) {
          shoppingCartItem.setVariant_id(jsonObject.getString("variant_id"));
        }
        // The second setJsonObject call replaces the raw entry JSON stored by the first with the
        // Gson form of the model.
        productModel.setJsonObject(jsonObject.toString());
        productModel.setJsonObject(gson.toJson(productModel));
        shoppingCartItem.setIsOutOfStock(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return shoppingCartItem;
  }

  /**
   * Shows the checkout button only when every gating integration has reported back (all flags
   * true) and hides it otherwise. With no flags the overlay is hidden and the button is left as it
   * is.
   */
  public void updateProgressState() {
    if (flagMap != null && flagMap.size() > 0) {
      boolean isComplete = true;

      for (Map.Entry<String, Boolean> entry : flagMap.entrySet()) {
        if (!entry.getValue()) {
          isComplete = false;
          break;
        }
      }
      progressBar.setVisibility(View.GONE);
      loadingOverlay.setVisibility(View.GONE);
      if (isComplete) {
        checkoutButton.setVisibility(View.VISIBLE);
      } else {
        checkoutButton.setVisibility(View.GONE);
      }
    } else {
      progressBar.setVisibility(View.GONE);
      loadingOverlay.setVisibility(View.GONE);
    }
  }

  /**
   * Rows are rebound so they can redraw for the new mode. Checkout is hidden while editing and
   * shown again when editing ends, whatever gating state updateProgressState last set.
   */
  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    if (cartAdapter != null) {
      cartAdapter.notifyDataSetChanged();
    }
    if (!editMode) {
      checkoutButton.setVisibility(View.VISIBLE);
    } else {
      checkoutButton.setVisibility(View.GONE);
    }
  }
    private String cartNote;

    /**
     * Lists the cart items followed by a details row and a placeholder row. An extra message row
     * is added last when cartFooterMessage is non-empty.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private com.squareup.picasso.Picasso imageLoader;

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                extraMessageText = itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }
        
        /**
         * Writes the fragment's favoriteLayout and orderDetailsLayout fields instead of holding
         * its own views. The fragment therefore always points at the most recently created details
         * row. The favourite area is hidden each time such a row is created.
         */
        public class DetailsViewHolder extends RecyclerView.ViewHolder {
            
            public DetailsViewHolder(View view) {
                super(view);
                favoriteLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setVisibility(View.GONE);
                orderDetailsLayout = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
            
        }

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_DETAILS = 2;
        private static final int TYPE_PLACEHOLDER = 3;
        private static final int TYPE_EXTRA_MESSAGE = 4;
        // number of rows shown after the cart items
        private int defaultViewType = 2;

        public CartAdapter(boolean isLoading) {
            CartFragment2.this.isLoading = isLoading;
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        CartAdapter() {
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        public void setItems(ArrayList<ShoppingCartItem> items, boolean isLoading) {
            // Keeps the caller's list reference as the fragment's cartItems and redraws every row.
            cartItems = items;
            CartFragment2.this.isLoading = isLoading;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Row layout depends on defaultViewType, which is refreshed only in getItemCount. For
            // example, 3 items and no footer message give 5 rows: 0-2 items, 3 details, 4
            // placeholder. With a footer message there are 6 rows: 3 details, 4 placeholder, 5
            // extra message.
            int itemSize = cartItems != null ? cartItems.size() + defaultViewType : 0;
            if (TextUtils.isEmpty(cartFooterMessage)) {
                if (position == itemSize - 1)
                    return TYPE_PLACEHOLDER;
                if (position == itemSize - 2)
                    return TYPE_DETAILS;
                return TYPE_ITEM;
            } else {
                if (position == itemSize - 1)
                    return TYPE_EXTRA_MESSAGE;
                if (position == itemSize - 2)
                    return TYPE_PLACEHOLDER;
                if (position == itemSize - 3)
                    return TYPE_DETAILS;
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields no rows at all, so the details, placeholder and message
            // rows vanish with the items.
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(cartFooterMessage)) {
                    defaultViewType = 2;
                } else {
                    defaultViewType = 3;
                }
                return cartItems.size() + defaultViewType;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            switch (viewType) {
                case TYPE_ITEM:
                    int itemHeight = -1;
                    int itemWidth = -1;
                    if (imageConfig != null) {
                        // When imageConfig is set, its view type must be non-null, since a switch
                        // on a null String throws. Any type other than "square" or "vertical"
                        // leaves both sizes at -1.
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                itemWidth = (int) mActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                itemHeight = itemWidth;
                                break;
                            case "vertical":
                                itemWidth = (int) mActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                // Vertical images are 1.5 times as tall as they are wide,
                                // truncated to int. For example, a width of 101 px gives a height
                                // of 151 px.
                                itemHeight = (int) (itemWidth * 1.5);
                                break;
                        }
                    }
                    View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_42, null);
                    vh = new ItemViewHolder(newView, itemWidth, itemHeight);
                    break;
                case TYPE_PLACEHOLDER:

                    // Wraps the fragment's single footerView instead of inflating a new view. The
                    // details row below does the same with emptyView.
                    vh = new PlaceholderViewHolder(footerView);
                    break;

                case TYPE_DETAILS:
                    vh = new DetailsViewHolder(emptyView);
                    break;

                case TYPE_EXTRA_MESSAGE:
                    View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    vh = new ExtraMessageViewHolder(footer);
                    break;
            }
            return vh;
        }
        
        
        /**
         * Ids are positions, so an id follows the slot, not the cart item. Removing an item
         * changes the id of every row after it.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            
            RelativeLayout imageContainer;
            /**
             * Textview to display shopping cart item product name
             **/
            TextView nameText;
            ImageView productImage;
            DotProgressBar imageProgress;
            /**
             * Textview to display shopping cart item product amount with currency
             **/
            TextView priceText;
            /**
             * Textview to display product quantity of this item
             **/
            TextView quantityText;
            
            /**
             * Textview to display shopping cart option
             **/
            TextView option1Text;
            
            /**
             * Textview to display shopping cart option
             **/
            TextView option2Text;
            
            /**
             * Textview to display shopping cart option
             **/
            TextView option3Text;
            
            /**
             * Textview to display shopping cart item shipping charges
             **/
            TextView shippingText;
            
            /**
             * RelativeLayout shown when the shopping cart item is sold out or unavailable
             **/
            RelativeLayout soldOutLayout;
            /**
             * Textview to display shopping cart move to wishlist button
             **/
            TextView soldOutFavText;
            /**
             * Texview to dispaly availability of this item.
             **/
            TextView availabilityText;
            /**
             * Button to display shopping cart remove button
             **/
            Button removeButton;
            
            TextView soldOutRemoveText;
            
            public ItemViewHolder(View view, int screenWidth, int paddingTab) {
                super(view);
                imageContainer = (RelativeLayout) view.findViewById(R.id.layout_user_image);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                nameText = (TextView) view.findViewById(R.id.txtview_product_name);
                imageProgress = (DotProgressBar) view.findViewById(R.id.imgView_product_image_pb);
                shippingText = (TextView) view.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                
                soldOutLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                soldOutFavText = (TextView) view.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                removeButton = (Button) view.findViewById(R.id.shopping_cart_item_remove_button);
                soldOutRemoveText = (TextView) view.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                
                option1Text = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
                option2Text = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_2);
                option3Text = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = (TextView) view.findViewById(R.id.txt_item_qty_value);
                priceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                availabilityText = (TextView) view.findViewById(R.id.item_availability_textview);
                
                // Done once when the holder is created, not on every bind, so the image view and
                // its progress view stay paired for the holder's lifetime.
                AnalyticsTracker.prepareImageView(mActivity, productImage, imageProgress);
            }
            
        }
        
        /**
         * Type 1 reads cartItems.get(position), so item rows must sit at positions
         * 0..cartItems.size()-1. Type 2 fills the details row through fragment fields. Type 4 is
         * the footer. Any other type, such as the placeholder, binds nothing.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
            int viewType = viewholder.getItemViewType();
            switch (viewType) {
                case 1:
                    // Any exception while binding an item row, including a null product or
                    // malformed JSON, is reported through ErrorReportTask. The parts of the row
                    // not yet reached keep whatever a recycled view last showed.
                    try {
                        final ItemViewHolder itemHolder = (ItemViewHolder) viewholder;
                        ShoppingCartItem cartItem = cartItems.get(position);
                        final String variant_id = cartItem.getVariant_id();
                        final ProductModel product = cartItem.getProduct();
                        Variant variant = null;
                        String attr = "";
                        if (editMode) {
                            itemHolder.removeButton.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.removeButton.setVisibility(View.GONE);
                        }
                        // The click handlers capture the position from bind time. After the list
                        // changes, rows must be rebound or a click acts on the old index.
                        itemHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDeleteItem(position, itemHolder.availabilityText);
                            }
                        });
                        
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            ImageInfo imageInfo = null;
                            ImageInfo variantImageInfo = null;
                            String variantImageId = "";
                            
                            // Finds the cart item's variant by case-insensitive id and takes that
                            // variant's first image. The loop does not stop at a match, so if
                            // several variants match, the last one wins.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> vlist = product.getVariantList();
                                for (int i = 0; i < vlist.size(); i++) {
                                    if (!TextUtils.isEmpty(vlist.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)) {
                                        if (variant_id.equalsIgnoreCase(vlist.get(i).getVariants_Id())) {
                                            if (vlist.get(i).getImageInfoArrayList() != null && vlist.get(i).getImageInfoArrayList().size() > 0) {
                                                ArrayList<ImageInfo> vimageinfolist = vlist.get(i).getImageInfoArrayList();
                                                if (vimageinfolist.size() > 0) {
                                                    variantImageId = vimageinfolist.get(0).getImageId();
                                                    variantImageInfo = vimageinfolist.get(0);
                                                }
                                                
                                                
                                            }
                                            
                                        }
                                    }
                                }
                            }
                            
                            // In edit mode the product image and its progress view are hidden
                            // entirely (see the else branch below).
                            if (!editMode) {
                                // When the variant has an image id, use the product image with the
                                // same id. Otherwise fall back to the product's first image.
                                if (!TextUtils.isEmpty(variantImageId)) {
                                    ArrayList<ImageInfo> imageinfolist = product.getImageInfoList();
                                    for (int i = 0; i < imageinfolist.size(); i++) {
                                        if (!TextUtils.isEmpty(imageinfolist.get(i).getImageId())) {
                                            String prodductImageId = imageinfolist.get(i).getImageId();
                                            if (prodductImageId.equalsIgnoreCase(variantImageId)) {
                                                imageInfo = product.getImageInfoList().get(i);
                                                break;
                                            }
                                        }
                                    }
                                    
                                } else {
                                    imageInfo = product.getImageInfoList().get(0);
                                }
                                
                                // Second fallback: match on the last URL path segment, looking
                                // only at product images whose type is null. For example,
                                // ".../a/shirt.jpg?v=2" gives "shirt.jpg", because the query is
                                // not part of the path. Parse errors are swallowed and leave
                                // imageInfo null, which shows the no-image placeholder.
                                if (imageInfo == null && variantImageInfo != null) {
                                    try {
                                        String variantImageURL = variantImageInfo.getSrc();
                                        ArrayList<ImageInfo> imageinfolist = product.getImageInfoList();
                                        Uri uri = Uri.parse(variantImageURL);
                                        String lastPath = uri.getLastPathSegment();
                                        if (!TextUtils.isEmpty(lastPath)) {
                                            for (int i = 0; i < imageinfolist.size(); i++) {
                                                if (imageinfolist.get(i).getType() == null) {
                                                    Uri tempURI = Uri.parse(imageinfolist.get(i).getSrc());
                                                    String tempPath = tempURI.getLastPathSegment();
                                                    if (lastPath.equalsIgnoreCase(tempPath)) {
                                                        imageInfo = imageinfolist.get(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        
                                    }
                                }
                                itemHolder.productImage.setVisibility(View.VISIBLE);
                                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                    try {
                                        String imageUrl = imageInfo.getSrc();
                                        
                                        
                                        // Dimension resources are in pixels and are truncated to
                                        // int here.
                                        int imgWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        int imgHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                        com.squareup.picasso.RequestCreator requestCreator = imageLoader.load(imageUrl).
                                                resize(imgWidth, (int) getResources().getDimension(R.dimen.product_listitem_height)).
                                                transform(new ResizeTransformation(mActivity, imgWidth, imgHeight)).centerCrop();
                                        // PicassoImageLoadedCallback is given the row's own
                                        // progress view, while the overrides below hide the
                                        // fragment-wide progressBar field.
                                        requestCreator.into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                            
                                            @Override
                                            public void onSuccess() {
                                                if (progressBar != null)
                                                    progressBar.setVisibility(View.GONE);
                                            }
                                            
                                            // On failure, a second request is made for the same
                                            // URL with only the ResizeTransformation. If that also
                                            // fails, the row shows a gray background and the
                                            // no-image icon.
                                            @Override
                                            public void onError() {
                                                if (progressBar != null)
                                                    progressBar.setVisibility(View.GONE);
                                                imageLoader.load(imageUrl).
                                                        transform(new ResizeTransformation(mActivity, imgWidth, imgHeight))
                                                        .into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                                    @Override
                                                    public void onSuccess() {
                                                    }
                                                    
                                                    @Override
                                                    public void onError() {
                                                        itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                        itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                            }
                                            
                                            
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_SUB_TYPE, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
                                    }
                                    
                                } else {
                                    // The image has no usable src: the placeholder icon is shown
                                    // and the row's progress view is hidden so it does not keep
                                    // spinning.
                                    itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                    itemHolder.imageProgress.setVisibility(View.GONE);
                                    itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                }
                                
                            } else {
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setVisibility(View.GONE);
                            }
                        } else {
                            if (!editMode) {
                                itemHolder.productImage.setVisibility(View.VISIBLE);
                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            } else {
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setVisibility(View.GONE);
                            }
                        }
                        
                        // The variant is looked up again for price and options, with the same
                        // last-match-wins rule. If nothing matches, variant stays null. Options,
                        // the line-item message and the price are then left as a recycled view had
                        // them, and the row falls into the "not available on store" branch below.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> vlist = product.getVariantList();
                            for (int i = 0; i < vlist.size(); i++) {
                                if (!TextUtils.isEmpty(vlist.get(i).getVariants_Id()) && !TextUtils.isEmpty(variant_id)) {
                                    if (variant_id.equalsIgnoreCase(vlist.get(i).getVariants_Id())) {
                                        variant = vlist.get(i);
                                    }
                                }
                            }
                        }
                        
                        
                        if (!TextUtils.isEmpty(product.getTitle()))
                            itemHolder.nameText.setText(Html.fromHtml(product.getTitle()));
                        else
                            itemHolder.nameText.setText("");
                        
                        cartUtils.bindProductLabels(product, itemHolder.nameText, variant, itemHolder.option1Text);
                        
                        // A row counts as in stock unless a matched variant fails its quantity
                        // check and the shop does not allow out-of-stock sales. Hitting that case
                        // also clears isLoading.
                        boolean isProductInStock = true;
                        if (variant != null) {
                            if ((!variant.isQuantityCheck() && !allowOutOfStock)) {
                                isProductInStock = false;
                                isLoading = false;
                            }
                        }
                        
                        if (cartItem.isAvailableForSale() && variant != null) {//product status available for sale
                            if (isProductInStock) {
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemHolder.availabilityText.setText(R.string.outOfStock);
                                cartItem.setIsOutOfStock(true);
                                itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else
                            {
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                // Clears any strike-through a recycled view may still carry.
                                itemHolder.quantityText.setPaintFlags(itemHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        
                        // The sold-out layout is shown exactly when the availability text is
                        // visible. Both branches above that make the text VISIBLE therefore also
                        // bring up the sold-out actions.
                        if (itemHolder.availabilityText.getVisibility() == View.GONE) {
                            itemHolder.soldOutLayout.setVisibility(View.GONE);
                        } else {
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            // The remove link is hidden, but its listener is still attached, so
                            // making it visible elsewhere is enough to enable it.
                            itemHolder.soldOutRemoveText.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    confirmDeleteItem(position, itemHolder.availabilityText);
                                    
                                }
                            });
                            itemHolder.soldOutFavText
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            
                                            // The item is removed from the cart first. It is then
                                            // added to the wishlist only when findWishlistIndex
                                            // returns -1, so a product already in the wishlist is
                                            // never added twice. Message 10 carries the product
                                            // under the wish_list key, with TAG set to the "add"
                                            // string.
                                            deleteCartItem(position, itemHolder.availabilityText);
                                            
                                            final int i = cartController.getWishlistPosition(cartItem.getProduct());
                                            if (i == -1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.add));
                                                bundle.putParcelable(
                                                        getString(R.string.wish_list),
                                                        cartItem.getProduct());
                                                sendMessageToActivity(
                                                        10,
                                                        bundle);
                                                
                                            }
                                        }
                                        
                                    });
                        }
                        
                        // Option names are joined with " / ", skipping any name that contains the
                        // default-title string. For example, options "Red" and "M" give "Red / M".
                        if (variant != null) {
                            String key = "";
                            ArrayList<ProductOptions> optionValues = variant.getOptionList();
                            
                            if (optionValues != null) {
                                for (int j = 0; j < optionValues.size(); j++) {
                                    String optionValue = optionValues.get(j).getName();
                                    String defaultTitle = getResources().getString(R.string.default_title_value);
                                    if (!optionValue
                                            .contains(defaultTitle)) {
                                        key = key + optionValue;
                                        
                                        if (j < optionValues.size() - 1) {
                                            key = key + " / ";
                                        }
                                    }
                                }
                                
                            }
                            // Custom attributes are shown as bold "key : " lines followed by the
                            // value. "hide_from_display" holds a JSON array of keys to leave out.
                            // It and "pa_linked_products" are never shown themselves. HashMap
                            // iteration order is unspecified, so attribute order can vary.
                            if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                HashMap<String, String> customAttributes = cartItem.getCustomAttributes();
                                ArrayList<String> attrHidingArray = new ArrayList<String>();
                                if (customAttributes.containsKey("hide_from_display")) {
                                    String hidingAttr = customAttributes.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(hidingAttr);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String attribute = jsonArray.getString(i);
                                        attrHidingArray.add(attribute);
                                    }
                                    
                                }
                                
                                for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                    if (!entry.getKey().equals("pa_linked_products") && !entry.getKey().equals("hide_from_display") &&
                                            !attrHidingArray.contains(entry.getKey())) {
                                        attr = attr + "<font color='#000000'><strong>" + entry.getKey() + " : " + "</strong></font><br/>" + entry.getValue();
                                    }
                                }
                            }
                            // option1Text is hidden only when there are neither option names nor
                            // attributes. Attributes start on a new line after the options.
                            if (TextUtils.isEmpty(key) && TextUtils.isEmpty(attr)) {
                                itemHolder.option1Text.setVisibility(View.GONE);
                            } else {
                                itemHolder.option1Text.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(attr))
                                    key = key + "<br/>" + attr;
                                itemHolder.option1Text.setText(Html.fromHtml(key));
                            }
                            
                            // Expected shape: {"message": "...", "color": "#RRGGBB"}.
                            // Color.parseColor throws on an unknown color string, and the catch
                            // leaves option2Text as it was. The color is only set when present, so
                            // a recycled view keeps its earlier text color.
                            if (!TextUtils.isEmpty(cartItem.getLine_item_unique_id()) && lineItemMessages.containsKey(cartItem.getLine_item_unique_id())) {
                                try {
                                    String jString = lineItemMessages.get(cartItem.getLine_item_unique_id());
                                    JSONObject lineItemMessage = new JSONObject(jString);
                                    if (!lineItemMessage.isNull("message")) {
                                        String message = lineItemMessage.getString("message");
                                        if (!lineItemMessage.isNull("color")) {
                                            String color = lineItemMessage.getString("color");
                                            int colorValue = Color.parseColor(color);
                                            itemHolder.option2Text.setTextColor(colorValue);
                                        }
                                        itemHolder.option2Text.setVisibility(View.VISIBLE);
                                        itemHolder.option2Text.setText(Html.fromHtml(message));
                                    } else {
                                        itemHolder.option2Text.setVisibility(View.GONE);
                                    }
                                    
                                } catch (Exception ex) {
                                }
                                
                            } else {
                                itemHolder.option2Text.setVisibility(View.GONE);
                            }
                            
                            // The displayed amount is variant.getPrice() passed to the formatter
                            // as String.valueOf of a float. For example, 19.9f becomes "19.9".
                            float price = 0;
                            float discounted = variant.getOriginal_price();
                            price = variant.getPrice();
                            
                            itemHolder.priceText.setText(cartUtils.formatOrderPrice(String.valueOf(price)));
                        }
                        
                        // Opens product details with a minimal ProductModel holding only id and
                        // title, plus the cart item's variant id under "ID".
                        itemHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger
                                        .logEvent("CarPg" + "-" + "cartViewHolder-" + "mainRelativeLayout-" + "setOnClickListener-" + "id-"
                                                + product.getProduct_id());
                                Intent detailsIntent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel prodModel = new ProductModel();
                                prodModel.setProduct_id(product.getProduct_id());
                                prodModel.setTitle(product.getTitle());
                                detailsIntent.putExtra("TAG", prodModel);
                                detailsIntent.putExtra("ID", cartItem.getVariant_id());
                                startActivity(detailsIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_SUB_TYPE, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
                    }
                    
                    break;
                
                case 2:
                    displayOrderDetails();
                    break;
                
                // An empty footer message clears the text. An unparsable color is ignored but the
                // text is still set. The color is never reset, so an earlier color stays.
                case 4:
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder) viewholder;
                    if (!TextUtils.isEmpty(cartFooterMessage)) {
                        if (!TextUtils.isEmpty(cartFooterColor)) {
                            try {
                                int color = Color.parseColor(cartFooterColor);
                                extraMessageViewHolder.extraMessageText.setTextColor(color);
                            } catch (Exception ex) {
                            
                            }
                        }
                        extraMessageViewHolder.extraMessageText.setText(cartFooterMessage);
                    } else {
                        extraMessageViewHolder.extraMessageText.setText("");
                    }
                    break;
            
            }
            
            
        }
    }


    /**
     * Dialog for changing the quantity of the cart item at itemPosition. Accepted changes go
     * through fragment.updateCartItem.
     */
    public class EditItemDialog extends Dialog {
        int itemPosition = 0;
        CartFragment2 fragment;

        public EditItemDialog(CartFragment2 fragment, int itemPosition) {
            super(getActivity());
            this.fragment = fragment;
            this.itemPosition = itemPosition;
        }

        EditText quantityInput = null;
        Variant selectedVariant = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);

            populateItem();
        }

        private void populateItem() {
            try {
                // itemPosition indexes cartItems directly. An out-of-range index throws, and the
                // exception is reported by the catch below, leaving the dialog without its
                // content.
                ShoppingCartItem cartItemEdit = cartItems.get(itemPosition);
                ProductModel model = cartItemEdit.getProduct();

                // Title
                TextView productTitle = findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(model.getTitle()))
                    productTitle.setText(Html.fromHtml(model.getTitle()));
                else
                    productTitle.setText("");

                // Default variant selected
                if (model.getVariantList() != null && model.getVariantList().size() > 0) {
                    // Defaults to the first variant, then switches to the variant whose id matches
                    // the cart item's id, ignoring case. If several match, the last one wins; if
                    // none match, the first stays selected.
                    selectedVariant = model.getVariantList().get(0);
                    ArrayList<Variant> variants = model.getVariantList();
                    for (int inc = 0; inc < variants.size(); inc++) {
                        if (!TextUtils.isEmpty(variants.get(inc).getVariants_Id()) && !TextUtils.isEmpty(cartItemEdit.getVariant_id())) {
                            String variant_id = variants.get(inc).getVariants_Id();
                            if (cartItemEdit.getVariant_id().equalsIgnoreCase(variant_id))
                                selectedVariant = variants.get(inc);
                        }
                    }
                }

                // Options
                if (model.getOptionList() != null && selectedVariant != null) {
                    TextView variant_option_name = findViewById(R.id.txt_product_variant_option_1);
                    String strVariantOptions = "";

                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    for (int inc = 0; inc < options.size(); inc++) {
                        if (options.get(inc).getName() != null && !TextUtils.isEmpty(options.get(inc).getName())) {
                            // Options whose name contains the default title string are left out of
                            // the summary.
                            if (!options.get(inc).getName().contains(getResources().getString(R.string.default_title_value))) {
                                // String concatenation keeps only the plain text of the parsed
                                // HTML, so any styling spans are dropped.
                                strVariantOptions += Html.fromHtml(options.get(inc).getName());
                                if (inc < options.size() - 1)
                                    strVariantOptions += " / ";
                            }

                        }
                    }

                    if (!TextUtils.isEmpty(strVariantOptions)) {
                        variant_option_name.setVisibility(View.VISIBLE);
                        variant_option_name.setText(strVariantOptions);
                    } else
                        variant_option_name.setVisibility(View.GONE);
                } else
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);


                quantityInput = findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(itemPosition).getQuantity()));
                quantityInput.setSelection(quantityInput.getText().length());
                Button editDialogAddCartBtn = (Button) findViewById(R.id.btn_add_edited_item);
                editDialogAddCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            // parseInt throws on non-digit or out-of-int-range text.
                            int modified_quantity_value = Integer.parseInt(quantityInput.getText().toString());
                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + modified_quantity_value);
                            // Zero and negative quantities are rejected with a message, and the
                            // dialog stays open.
                            if (modified_quantity_value < 1)
                                showMessage(getString(R.string.cart_edit_quantity));
                            else {
                                // An unchanged quantity closes the dialog without calling
                                // updateCartItem. "FROM_USER_ACTION" distinguishes this path from
                                // the bridge's "FROM_CODE".
                                if (modified_quantity_value != cartItems.get(itemPosition).getQuantity()) {
                                    fragment.updateCartItem(itemPosition, modified_quantity_value, "FROM_USER_ACTION");
                                    dismiss();
                                } else {
                                    dismiss();
                                }
                            }
                        } else
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                    }
                });
                Button editDialogCancelBtn = (Button) findViewById(R.id.btn_cancel_edit_item);
                editDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
            }
        }
    }

    public class CartWebBridge extends BaseListItem {
        private Context context;

        public CartWebBridge(Context context) {

            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void validateData(String s) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                // only shown when it parses as JSON
                new JSONObject(s);
                CartFragment2.this.showMessage(s);

            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void setMessage(String value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                // Expected input is a JSON object with "type" and "message". "line_item" also
                // needs "line_item_id"; "cart" also needs "position" ("top" or "bottom"); "color"
                // is optional. A missing required key makes getString throw, and the call is
                // ignored.
                JSONObject returnObj = new JSONObject(value);
                String type = returnObj.getString("type");
                String message = returnObj.getString("message");
                if (message == null) {
                    message = "";
                }
                if (type.equals("line_item")) {
                    String line_item_id = returnObj.getString("line_item_id");
                    if (!TextUtils.isEmpty(line_item_id)) {
                        final String lineMessage = message;
                        // line_item_id is captured here, and the matching runs on the UI thread,
                        // where cartItems and cartAdapter are used. Only the first item with a
                        // matching unique id gets the message.
                        CartFragment2.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int index = 0; index < cartItems.size(); index++) {
                                            ShoppingCartItem item = cartItems.get(index);
                                            if (item.getLine_item_unique_id().equals(line_item_id)) {
                                                JSONObject messageObj = new JSONObject();
                                                messageObj.put("message", lineMessage);
                                                if (!returnObj.isNull("color")) {
                                                    String color1 = returnObj.getString("color");
                                                    if (!TextUtils.isEmpty(color1))
                                                        messageObj.put("color", color1);
                                                }
                                                // There is one entry per line item id, and a later
                                                // message replaces the earlier one. An empty message
                                                // is stored too, as {"message":""}.
                                                lineItemMessages.put(line_item_id, messageObj.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                    }
                } else if (type.equals("cart")) {
                    // Position values other than "top" and "bottom" match no case and change
                    // nothing.
                    switch (returnObj.getString("position")) {
                        case "top":
                            final String topMessage = message;
                            CartFragment2.this.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        RelativeLayout messageView = rootView.findViewById(R.id.shopping_cart_extra_message);
                                        TextView messageTextView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                                        if (!TextUtils.isEmpty(topMessage)) {
                                            if (!returnObj.isNull("color")) {
                                                String color = returnObj.getString("color");
                                                if (!TextUtils.isEmpty(color))
                                                    messageTextView.setTextColor(Color.parseColor(color));
                                            }
                                            messageView.setVisibility(View.VISIBLE);
                                            messageTextView.setText(topMessage);
                                        } else {
                                            messageView.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!returnObj.isNull("color")) {
                                    String color = returnObj.getString("color");
                                    if (!TextUtils.isEmpty(color))
                                        cartFooterColor = color;
                                }
                                // A bottom message only updates the fields and does not notify the
                                // adapter. The extra message row appears or disappears when the
                                // adapter next counts and binds rows. A color from an earlier call
                                // is kept if this call has none or an empty one.
                                cartFooterMessage = message;
                            } else {
                                cartFooterMessage = "";
                            }
                            break;
                    }
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(String value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject returnObj = new JSONObject(value);
                if (returnObj.has("quantity")) {
                    String quantity = returnObj.getString("quantity");
                    String line_item_id = returnObj.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantity)
                            && !TextUtils.isEmpty(line_item_id)) {

                        // The quantity is parsed before posting to the UI thread, so non-numeric
                        // or out-of-int-range text drops the whole call. Unlike the edit dialog,
                        // values below 1 are passed through unchanged.
                        int quantityInteger = Integer.parseInt(quantity);
                        CartFragment2.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int index = 0; index < cartItems.size(); index++) {
                                            ShoppingCartItem item = cartItems.get(index);
                                            if (item.getLine_item_unique_id().equals(line_item_id)) {
                                                // Only the first item whose unique id matches is
                                                // updated, tagged "FROM_CODE".
                                                CartFragment2.this.updateCartItem(index, quantityInteger, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
            }
        }

    }

    private void showGiftCouponDialog() {
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");
        final BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout loading_view = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progress_bar = (DotProgressBar) dialog.findViewById(R.id.progressBar);
        final TextView title = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.msg_offer_title_gift));
        final EditText coupon = (EditText) dialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout coupon_textInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        coupon_textInputLayout.setHint(getString(R.string.add_gift_card_code));
        final TextView sign_in_to_see_all_offersButton = (TextView) dialog.findViewById(R.id.btn_offer);
        sign_in_to_see_all_offersButton.setText(getString(R.string.offer_button_gift));
        sign_in_to_see_all_offersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                String couponCode = coupon.getText().toString().trim();
                if (couponCode.isEmpty()) {
                    coupon_textInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.offer_empty_gift));
                    // The error color span covers the whole message, from 0 to its length.
                    ss1.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coupon_textInputLayout.setError(ss1);
                } else if (!networkUtils.isConnected()) {
                    coupon_textInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.internet_unavailble));
                    ss1.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coupon_textInputLayout.setError(ss1);
                } else if (AppConfig.appliedGiftCards.contains(couponCode)) {
                    coupon_textInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.gift_card_already_applied));
                    ss1.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coupon_textInputLayout.setError(ss1);
                } else {
                    coupon_textInputLayout.setErrorEnabled(false);
                    coupon_textInputLayout.setError("");
                    // While validation is pending, the button is hidden and the field disabled so
                    // the same code cannot be submitted twice. onError restores both.
                    progress_bar.setVisibility(View.VISIBLE);
                    sign_in_to_see_all_offersButton.setVisibility(View.INVISIBLE);
                    coupon.setEnabled(false);

                    GiftCardValidator giftCardValidator = new GiftCardValidator(mActivity.getApplicationContext());
                    giftCardValidator.validate(couponCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object giftCardCode) {
                            // The validator must emit a String, or this cast throws.
                            handleGiftCardCode((String) giftCardCode);
                        }

                        public void handleGiftCardCode(String giftCardCode) {
                            // The code returned by the validator is what gets stored, not the
                            // typed text. An empty result closes the dialog without adding
                            // anything.
                            if (!TextUtils.isEmpty(giftCardCode)) {
                                AppConfig.appliedGiftCards.add(giftCardCode);
                                updateGiftCards();
                            }
                            if (dialog != null)
                                dialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (coupon_textInputLayout != null) {
                                SpannableString ss1 = new SpannableString(getString(R.string.offer_invalid_gift));
                                ss1.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                coupon_textInputLayout.setError(ss1);
                                coupon_textInputLayout.setErrorEnabled(true);
                            }
                            progress_bar.setVisibility(View.GONE);
                            sign_in_to_see_all_offersButton.setVisibility(View.VISIBLE);
                            coupon.setEnabled(true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * position is an index into AppConfig.appliedGiftCards. The card is removed only after the
     * user confirms, and choosing "no" leaves the list as it is.
     */
    private void removeGiftCard(final int position, String code) {
        try {

            AnalyticsLogger.log("CarPg-showRemoveGiftCardWarningPopup");
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle(getString(R.string.dialog_update_cart_alert));
            alert.setMessage(getString(R.string.msg_are_you_sure_gift));
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // A position that is no longer valid throws here, and the exception is
                        // swallowed without changing the list.
                        AppConfig.appliedGiftCards.remove(position);
                        updateGiftCards();
                    } catch (Exception e) {

                    }

                }
            });
            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } catch (Exception e) {

        }

    }

    /**
     * Reloads the given products through cartManager2 and redraws the adapter only on success. On
     * failure the adapter is left as it was.
     */
    private void refreshProducts(ArrayList<ProductModel> latestModelProducts, final ProductListAdapter adapter) {
        cartManager2.loadProductDetails(mActivity.getApplicationContext(), latestModelProducts, null, true, true, null, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them.
     */
    
    
    /**
     * Routes numbered messages to their handlers. Unknown codes are ignored.
     */
    private class MessageHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleLoginStatus(msg);
                    break;
                // Codes 9 and 27 save the list state before their handler runs, so a later restore
                // returns to where the user was.
                case 9:
                    saveRecyclerState();
                    handleCartResponse(msg);
                    break;
                case 10:
                    handleRequestStatus(msg);
                    break;
                case 16:
                    handlePlaceOrderResponse(msg);
                    break;
                case 27:
                    saveRecyclerState();
                    handleCartItemsResponse(msg);
                    break;
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 34:
                    handleCartOrderDetails(msg);
                    break;
                // The list position is restored after the coupon response is handled.
                case 35:
                    handleCouponResponse(msg);
                    restoreRecyclerState();
                    break;
                case 43:
                    handleCheckoutResponse(msg);
                    break;
                case 59:
                    handleIntegrationResponse(msg);
                    break;
                default:
                    break;
            }
        }
        
    }
  

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them.
     */

}
