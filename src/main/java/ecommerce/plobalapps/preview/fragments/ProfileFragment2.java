package ecommerce.plobalapps.preview.fragments;

import com.clevertap.android.sdk.CleverTapAPI;
import androidx.browser.customtabs.CustomTabsIntent;
import io.reactivex.Observer;
import plobalapps.android.baselib.ImageLoaderFactory;
import io.reactivex.disposables.Disposable;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.activities.TrackOrderActivity;
import ecommerce.plobalapps.preview.activities.LoginScreenActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.preview.utils.UiHelper;
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper;

import io.intercom.android.sdk.Intercom;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

public class ProfileFragment2 extends BaseFragment {

    private View rootView = null;
    /** The retry button's slide as the error screen reloads. */
    private Animation slideAnimation;
    private LayoutInflater inflater = null;
    private WishListAdapter wishListAdapter = null;
    private LinearLayoutManager layoutManager = null;
    private RecyclerView recyclerView = null;
    private int currentIndex = -1;
    private RelativeLayout userInfoLayout, loginLayout, favoriteItemLayout, emptyFavLayout, otherDetailsLayout;
    private RelativeLayout logoutLayout, addressProgressLayout, orderProgressLayout,
            customerProgressLayout, transparentView, errorScreenLayout, myOrderCellLayout,
            emptyOrderLayout, emptyAddressLayout, favProgressLayout, orderViewMoreLayout,
            viewMoreAddressLayout, editAddressLayout, addressCellLayout,
            trackOrderLayout, favViewMoreLayout, favErrorLayout, orderErrorLayout,
            addressErrorLayout;
    private TextView userNameView, userEmailView, addressNameView, addressView, cityView, pincodeView,
            stateView, countryView, companyView, mobileView, errorDescriptionView, orderIdView, orderDateView, orderItemView, orderTotalView, financialStatusView, fulfillmentStatusView;
    private TextView loginButton;
    private Button addAddressButton, continueShoppingButton, addToCartButton;
    private Button errorRetryButton;
    private TextView productNameView, discountedPriceView, mrpView, discountPercentView;
    private CheckBox notificationCheckBox;
    private ImageView productImageView, removeProductView;
    private DotProgressBar productImageProgress;
    private RemoveFavoriteClickListener removeClickListener = null;
    private int mode = 0;
    private ArrayList<WishListItem> wishList = null;
    private Customer customer;
    private ProductModel product = null;
    private AddToCartClickListener addToCartListener = null;
    private FragmentCommunication navigationCallback;
    private ScrollView scrollView;
    private boolean isLogoutDialogShown = false;
    private Customer.Order latestOrder = null;
    private boolean showOutOfStock = true;
    private Button startShoppingButton;
    private boolean launchedFromContainer;
    private Messenger messenger;
    private LinearLayout addressHeadingLayout, orderListLayout, integrationsLayout;
    private boolean addToCartEnabled;

    private com.squareup.picasso.Picasso imageLoader;
    private LogoutBroadcastReceiver logoutReceiver;
    private ArrayList<IntegrationsModel> integrations;
    private JSONObject trackingConfig;
    private AddressBroadcastReceiver addressReceiver;
    private boolean showPercentage = true, showOriginalPrice = true, showPrice = true;
    private int selectedPosition;
    private AppConfigManager appConfigManager;
    private PAEventLogger eventLogger;
    private AppDetailsProvider appDetailsProvider;
    private boolean isLoggedIn = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        slideAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shopify_right_in);
        imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        initViews();

        notificationCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_notification);
        RelativeLayout relativeLayoutNotification = (RelativeLayout) rootView.findViewById(R.id.relative_notification);
        TextView textViewNotificationSeperator = (TextView) rootView.findViewById(R.id.textview_seperator);

        eventLogger = PAEventLogger.getInstance(mActivity);
        if (AppConfig.appDetails.is_preview_app()) {
            relativeLayoutNotification.setVisibility(View.GONE);
            textViewNotificationSeperator.setVisibility(View.GONE);
        }
        appDetailsProvider = AppDetailsProvider.getInstance();
        notificationCheckBox.setChecked(cartUtils.notificationsEnabled(false, false));

        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cartUtils.notificationsEnabled(true, isChecked);
                syncClevertapPreference(isChecked);

            }
        });

        GetConfigHandlerNew getConfigHandlerNew = GetConfigHandlerNew.INSTANCE;
        getConfigHandlerNew.getMyOrderConfig(mActivity.getApplicationContext()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ConfigModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ConfigModel value) {
                        if (value != null && value.object1 != null) {
                            if (value.object1 instanceof JSONObject) {
                                trackingConfig = (JSONObject) value.object1;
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

        if (logoutReceiver != null) {
            mActivity.unregisterReceiver(logoutReceiver);
        }
        logoutReceiver = new LogoutBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("logout_broadcast");
        mActivity.registerReceiver(logoutReceiver, intentFilter);

        if (addressReceiver != null) {
            mActivity.unregisterReceiver(addressReceiver);
        }
        addressReceiver = new AddressBroadcastReceiver();
        IntentFilter addressIntentFilter = new IntentFilter("address_broadcast");
        mActivity.registerReceiver(addressReceiver, addressIntentFilter);

        if (AppConfig.priceDisplayConfig != null) {
            if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                try {
                    showPercentage = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {}
            }
            if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null && !AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                try {
                    showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {}
            }
            if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null && !AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                try {
                    showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {}
            }
        }

        String profileTagAnalytics = getString(R.string.tag_analytics_my_profile);
        cartUtils.trackScreenView(profileTagAnalytics, getActivity());

        return rootView;
    }

    // Pushes the customer's messaging preferences to CleverTap.
    private void syncClevertapPreference(final boolean isChecked) {
        try {
            CleverTapAPI clevertapDefaultInstance = AppConfigManager.getCleverTap(mActivity);
            SDKUtility.getInstance(mActivity);
            Customer customer = SDKUtility.getCustomer();
            HashMap<String, Object> dataObject = new HashMap<>();

            String name = customer.firstName + " " + customer.lastName;
            dataObject.put("Name", name);
            dataObject.put("Email", customer.email);
            dataObject.put("Identity", customer.id);
            dataObject.put("MSG-email", true);
            dataObject.put("MSG-push", isChecked);
            dataObject.put("MSG-sms", true);

            clevertapDefaultInstance.pushProfile(dataObject);
            Logger.log("ProPg-", "Analytics : Clevertap");
            for (Map.Entry<String, Object> entry : dataObject.entrySet()) {
                Logger.log("ProPg-", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e,
                    ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getContext().getClass().getSimpleName()).execute();
        }


    }

    public void refreshIntegrations() {
        integrationsLayout.removeAllViews();
        try {
            for (int j = 0; j < integrations.size(); j++) {
                try {
                View view = null;
                final IntegrationsModel integration = integrations.get(j);
                final String viewType = integration.getType();
                switch (viewType) {
                    case "webview":
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar webview_1_progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        integrationsLayout.setPadding(0, 20, 0, 0);
                        final WebView webview = (WebView) view.findViewById(R.id.webview_1_webview);
                        webview.setWebViewClient(new WebViewClient());
                        webview.getSettings().setJavaScriptEnabled(true);
                        UiHelper.setWebContentsDebugging(mActivity);
                        final Object jsBridge = new ProfileJsBridge(getContext(), integration.getValue());
                        webview.addJavascriptInterface(jsBridge, "AndroidBridge");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // This enables third-party cookies for the integration page.
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
                        }
                        webview.getSettings().setDomStorageEnabled(true);
                        final String location_2 = integration.getValue();
                        final AppDetailsProvider appDetailsProvider = AppDetailsProvider.getInstance();
                        JSONObject jsBridgeParams = new JSONObject();
                        JSONObject appDetails = appDetailsProvider.getCustomerDetails(mActivity, (AddressModel) null);
                        appDetails.put("shop", AppConfig.appDetails.getMyshopify_domain());
                        appDetails.put("integration", integration.getLabel());
                        appDetails.put("info", integration.getId());
                        appDetails.put("get_customer_details", 1);
                        jsBridgeParams.put("json_data", appDetails);
                        JSONObject headerObject = new JSONObject();
                        try {
                            headerObject.put("Version-No", String.valueOf(785L));
                        } catch (Exception e) {
                        }
                        final JsonApiRequest jsonApiRequest = new JsonApiRequest(location_2, jsBridgeParams, headerObject);
                        jsonApiRequest.getObservable().observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new DisposableObserver<String>() {
                                    @Override
                                    public void onNext(String htmlContent) {
                                        if (!TextUtils.isEmpty(htmlContent)) {
                                            webview_1_progressBar.setVisibility(View.GONE);
                                            webview.setVisibility(View.VISIBLE);
                                            webview.loadDataWithBaseURL(location_2, htmlContent, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        webview_1_progressBar.setVisibility(View.GONE);
                                        webview.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                        break;
                }
                if (view != null) {
                    view.setTag(integration);
                    switch (integration.getPosition()) {
                        case "above_favorites":
                            integrationsLayout.addView(view);
                            break;

                    }
                }
                } catch (Exception ex) {
                    new ErrorReportTask(mActivity, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * This function initialize all the views used.
     */
    private void initViews() {
        AnalyticsLogger.log("ProPg-initComponents");
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer")) {
                launchedFromContainer = bundle.getBoolean("is_MainActivityContainer", false);
            }
        }

        navigationCallback = (FragmentCommunication) mActivity;
        messenger = new Messenger(new ProfileMessageHandler());
        appConfigManager = AppConfigManager.getInstance(mActivity);
        removeClickListener = new RemoveFavoriteClickListener();
        wishListAdapter = new WishListAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        errorScreenLayout = (RelativeLayout) rootView.findViewById(R.id.error_screen_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        errorDescriptionView = (TextView) rootView.findViewById(R.id.error_screen_description);
        errorRetryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-error_screen_retry_btn-setOnClickListener");
                loadProfileData();
                v.startAnimation(slideAnimation);
            }
        });
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_userinfo);
        customerProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_customer_progress_bar);
        userNameView = (TextView) rootView.findViewById(R.id.textview_user_name);
        userEmailView = (TextView) rootView.findViewById(R.id.textview_user_email);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.relative_myprofile_login);
        loginButton = (TextView) rootView.findViewById(R.id.btn_myprofile_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-btn_myprofile_login-setOnClickListener");
                if (!MyApplication.getInstance().handleCustomLogin(ProfileFragment2.this.requireActivity())) {
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                    loginIntent.putExtra("isFromPlaceOrder", true);
                    loginIntent.putExtra(mActivity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                    loginIntent.putExtra("is_guest_login", false);
                    startActivityForResult(loginIntent, 201);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                }

            }
        });
        favoriteItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_favorite_item);
        emptyFavLayout = (RelativeLayout) rootView.findViewById(R.id.empty_fav_RelativeLayout);
        continueShoppingButton = (Button) rootView.findViewById(R.id.btn_continue_shopping);
        productImageProgress = (DotProgressBar) rootView
                .findViewById(R.id.product_grid_item_image_progressBar);
        productNameView = (TextView) rootView.findViewById(R.id.txtView_product_name);
        discountedPriceView = (TextView) rootView.findViewById(R.id.txt_price_discounted);
        mrpView = (TextView) rootView.findViewById(R.id.txt_price_mrp);
        discountPercentView = (TextView) rootView.findViewById(R.id.txt_discount_percent);
        favViewMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_fav_view_more);
        productImageView = (ImageView) rootView.findViewById(R.id.imgView_product_image);
        removeProductView = (ImageView) rootView.findViewById(R.id.imgView_remove_product);
        removeProductView.setColorFilter(getResources().getColor(R.color.img_remove_color));
        addToCartButton = (Button) rootView.findViewById(R.id.btn_add_to_cart);
        addToCartButton.setOnClickListener(addToCartListener);
        orderProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_order_progress_bar);
        favProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_favorite_progress_bar);
        favErrorLayout = (RelativeLayout) rootView.findViewById(R.id.layout_favorite_error);
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("ProPg-btn_continue_shopping" +
                            "-setOnClickListener");
                    if (!launchedFromContainer) {
                        navigationCallback.openFeatureById(mActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                    } else {
                        mActivity.finish();
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(mActivity, ex,
                            ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        favViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("ProPg-relative_fav_view_more" +
                            "-setOnClickListener");
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", mActivity.getString(R.string.label_favorite));
                    featureDetails.put("container_id", "6");
                    featureDetails.put("favourite", true);
                    Intent intent = new Intent(getActivity().getApplicationContext(),
                            MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                    navigationCallback.openFeatureById(getResources().getString(
                            R.string.config_shop_profile),
                            "change_tab_to_favourite");
                    sendViewMoreAnalytics(mActivity.getString(R.string.tag_source_screen_favorites));
                } catch (Exception ex) {
                    new ErrorReportTask(mActivity, ex,
                            ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        otherDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.relative_other_details);
        orderErrorLayout = (RelativeLayout) rootView.findViewById(R.id.relative_order_error);
        orderIdView = (TextView) rootView.findViewById(R.id.textview_orderId);
        orderDateView = (TextView) rootView.findViewById(R.id.textview_order_date);
        orderItemView = (TextView) rootView.findViewById(R.id.textview_order_item);
        orderTotalView = (TextView) rootView.findViewById(R.id.textview_order_total);
        financialStatusView = (TextView) rootView.findViewById(R.id.textView_financialStatus);
        fulfillmentStatusView = (TextView) rootView.findViewById(R.id.textView_fulfillmentStatus);
        orderListLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_order_list);
        trackOrderLayout = (RelativeLayout) rootView.findViewById(R.id.relative_order_track_order);
        orderViewMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_order_view_more);
        myOrderCellLayout = (RelativeLayout) rootView.findViewById(R.id.relative_myorder_cell);
        emptyOrderLayout = (RelativeLayout) rootView.findViewById(R.id.empty_myorder_RelativeLayout);
        startShoppingButton = (Button) rootView.findViewById(R.id.btn_start_shopping);
        integrationsLayout = (LinearLayout) rootView.findViewById(R.id.profile_top_integrations);
        startShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("ProPg-btn_start_shopping" +
                            "-setOnClickListener");
                    if (!launchedFromContainer) {
                        navigationCallback.openFeatureById(
                                mActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                    } else {
                        mActivity.finish();
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(mActivity, ex,
                            ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
        trackOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-relative_order_track_order-setOnClickListener");
                String url = latestOrder.customerUrl;
                if (trackingConfig != null) {
                    try {
                        String trackingType = trackingConfig.getString("tracking_type");
                        JSONObject containerObj = new JSONObject();
                        JSONObject elementsJsonObj = new JSONObject();
                        switch (trackingType) {
                            case "statusUrl":
                                url = latestOrder.statusUrl;
                                break;
                            case "customUrl":
                                if (!trackingConfig.isNull("script")) {
                                    JSONObject script = trackingConfig.getJSONObject("script");
                                    if (!script.isNull("url")) {
                                        url = script.getString("url");
                                        if (url.contains("REPLACE_STATUS_URL")) {
                                            url = url.replace("REPLACE_STATUS_URL", latestOrder.statusUrl);
                                        }
                                        if (url.contains("REPLACE_ORDER_ID")) {
                                            url = url.replace("REPLACE_ORDER_ID", String.valueOf(latestOrder.id));
                                        }
                                        if (url.contains("REPLACE_CUSTOMER_URL")) {
                                            url = url.replace("REPLACE_CUSTOMER_URL", latestOrder.customerUrl);
                                        }
                                        if (script.has("request_method")) {
                                            elementsJsonObj.put("request_method", script.getString("request_method"));
                                        }
                                    }
                                }
                                break;
                        }

                        try {
                            containerObj.put("feature_name", latestOrder.name);
                            containerObj.put("container_id", "4");
                            elementsJsonObj.put("webview_url", url);
                            containerObj.put("elements_json", elementsJsonObj);
                            Intent intent = new Intent(mActivity, MainActivityContainer.class);
                            intent.putExtra("feature_details", containerObj.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {

                    }
                } else {
                    Uri uri = Uri.parse(url);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(cartUtils.getThemeColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), uri);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                    sendTrackOrderAnalytics(latestOrder);
                }
            }
        });

        orderViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-relative_order_view_more-setOnClickListener");
                Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
                sendViewMoreAnalytics(mActivity.getString(R.string.tag_source_screen_orders));
            }
        });

        addressProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_address_progress_bar);
        addressCellLayout = (RelativeLayout) rootView.findViewById(R.id.relative_address_cell);
        addressNameView = (TextView) rootView.findViewById(R.id.textview_name);
        addressView = (TextView) rootView.findViewById(R.id.textview_address);
        companyView = (TextView) rootView.findViewById(R.id.textview_company);
        cityView = (TextView) rootView.findViewById(R.id.textview_city);
        pincodeView = (TextView) rootView.findViewById(R.id.textview_pincode);
        stateView = (TextView) rootView.findViewById(R.id.textview_state);
        countryView = (TextView) rootView.findViewById(R.id.textview_country);
        mobileView = (TextView) rootView.findViewById(R.id.textview_mobile);
        addressHeadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_address_heading);
        viewMoreAddressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_view_more_address);
        editAddressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_edit_address_view);
        addressErrorLayout = (RelativeLayout) rootView.findViewById(R.id.layout_address_error);
        emptyAddressLayout = (RelativeLayout) rootView.findViewById(R.id.empty_address_RelativeLayout);
        addAddressButton = (Button) rootView.findViewById(R.id.btn_add_address);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-btn_add_address-setOnClickListener");
                AddAddressFragment addAddressFragment = new AddAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putString("source_screen", "user_profile_page");
                bundle.putString("TAG", getString(R.string.add));
                addAddressFragment.setArguments(bundle);
                addAddressFragment.show(mActivity.getSupportFragmentManager(), addAddressFragment.getTag());
            }
        });

        editAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-relative_edit_address_view-setOnClickListener");
                if (customer.defaultAddress != null) {
                    AddAddressFragment addAddressFragment = new AddAddressFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("source_screen", "user_profile_page");
                    bundle.putString("TAG", getString(R.string.edit));
                    bundle.putParcelable(getString(R.string.address_model), customer.defaultAddress);
                    addAddressFragment.setArguments(bundle);
                    addAddressFragment.show(mActivity.getSupportFragmentManager(), addAddressFragment.getTag());
                }
            }
        });

        viewMoreAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-relative_view_more_address-setOnClickListener");
                showAddressList();
            }
        });

        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-relativelayout_logout-setOnClickListener");
                showLogoutDialog(getString(R.string.dialog_logout_message), true);
            }
        });

        loadIntegrationConfig();
    }

    public void showAddressList() {
        UserProfileDialogFragment userProfileDialogFragment = new UserProfileDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        userProfileDialogFragment.setArguments(bundle);
        userProfileDialogFragment.show(mActivity.getSupportFragmentManager(), userProfileDialogFragment.getTag());
    }

    private void sendViewMoreAnalytics(String analyticsSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_view_more));
            HashMap<String, Object> map = new HashMap<>();
            map.put(getString(R.string.tag_analytics_macro_source_screen), analyticsSource);
            cartUtils.sendAnalyticsEvent(map, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void sendTrackOrderAnalytics(Customer.Order latestOrder) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_track_order));
            HashMap<String, Object> map = new HashMap<>();
            map.put(getString(R.string.tag_analytics_macro_order_id), String.valueOf(latestOrder.name));
            map.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(latestOrder.totalPrice));
            map.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
            cartUtils.sendAnalyticsEvent(map, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 202:
                    if (data == null) {
                        return;
                    }
                    if (data.getIntExtra("register", 0) == 10) {
                        loginLayout.setVisibility(View.GONE);
                        loadProfileData();
                    }
                    break;
                case 201:
                    if (data == null) {
                        return;
                    }
                    if (data.getIntExtra("login", 0) == 10) {
                        loginLayout.setVisibility(View.GONE);
                        loadProfileData();
                    }

                    if (!data.hasExtra("phone_number")) {
                        return;
                    }
                    boolean isPhoneNumberAvailable = data.getBooleanExtra("phone_number", false);
                    try {
                        if (isPhoneNumberAvailable) {
                            if (!AnalyticsTracker.hasPhoneNumber(mActivity)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("feature_name", getString(R.string.edit_profile));
                                jsonObject.put("container_id", "edit_profile_info");
                                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObject.toString());
                                startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 301:
                    refreshIntegrations();
                    break;
            }

        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void showLogoutDialog(String message, boolean aBoolean) {
        isLogoutDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAdded()) {
                            isLogoutDialogShown = false;
                            AnalyticsLogger.log("ProPg-logout-setOnClickListener");
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_analytics_value_my_profile));
                            sendRequest(23, bundle);
                            dialog.dismiss();
                            if (AppConfig.featureList.size() > 0) {
                                if (AppConfig.featureList.get(0).getId().equals("loginscreen")) {
                                    if (!AppConfig.appDetails.is_preview_app()) {
                                        mActivity.finish();
                                        Intent intent = new Intent(mActivity, LoginScreenActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                });
        if (aBoolean) {
            builder.setCancelable(true);
            builder.setNegativeButton(
                    getResources().getString(R.string.cancel_btn),
                    new reject());
        }
        builder.create().show();
    }

    private void handleLogoutResult(android.os.Message msg) {
        try {
            Intent intent = new Intent("user_update_broadcast");
            mActivity.sendBroadcast(intent);
            Bundle bundle = msg.getData();
            boolean mStatus = bundle.getBoolean("REQUEST_STATUS");
            customerProgressLayout.setVisibility(View.GONE);
            if (mStatus) {
                navigationCallback.refreshLoginView();
                boolean is_user_loged_in = false;
                if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                    is_user_loged_in = bundle.getBoolean(getString(R.string.is_user_loged_in));
                    isLoggedIn = is_user_loged_in;

                }
                if (!is_user_loged_in) {
                    isLoggedIn = false;
                    try {
                        if (!AppConfig.appDetails.is_preview_app()) {
                            Intercom.client().logout();
                            Intercom.client().registerUnidentifiedUser();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loginLayout.setVisibility(View.VISIBLE);
                        orderListLayout.removeAllViews();
                        otherDetailsLayout.setVisibility(View.GONE);
                        userInfoLayout.setVisibility(View.GONE);
                    }
                    refreshIntegrations();
                } else {
                    loginLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(mActivity, e,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }
        }

    }

    public void loadProfileData() {
        if (networkUtils.isConnected()) {
            scrollView.setVisibility(View.VISIBLE);
            errorScreenLayout.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            customerProgressLayout.setVisibility(View.VISIBLE);
            myOrderCellLayout.setVisibility(View.GONE);
            addressCellLayout.setVisibility(View.GONE);
            addressProgressLayout.setVisibility(View.VISIBLE);
            emptyAddressLayout.setVisibility(View.GONE);
            bundle.putString("TAG", getString(R.string.is_user_loged_in));
            sendRequest(8, bundle);

            Bundle bundleWish = new Bundle();
            favProgressLayout.setVisibility(View.VISIBLE);
            favoriteItemLayout.setVisibility(View.GONE);
            emptyFavLayout.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.GONE);
            bundleWish.putString("TAG", getString(R.string.list));
            bundleWish.putParcelableArrayList(getString(R.string.wish_list), wishList);
            sendRequest(10, bundleWish);


            if (integrations != null && integrations.size() > 0) {
                try {
                    integrationsLayout.setVisibility(View.VISIBLE);
                    refreshIntegrations();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                integrationsLayout.setVisibility(View.GONE);
            }
        } else {
            scrollView.setVisibility(View.GONE);
            errorScreenLayout.setVisibility(View.VISIBLE);
            errorDescriptionView.setText(getString(R.string.internet_unavailble));
        }
    }

    @Override
    public void onResume() {
        AnalyticsLogger.log("ProPg-onResume");
        requestProfileUpdate();
        if (isLoggedIn) {
            requestOrderList();
        }
        super.onResume();
    }

    public void requestProfileUpdate() {
        AnalyticsLogger.log("ProPg-sendUpdateAddressRequest");
        Bundle bundle = new Bundle();
        addressErrorLayout.setVisibility(View.GONE);
        addressProgressLayout.setVisibility(View.VISIBLE);
        addressCellLayout.setVisibility(View.GONE);
        emptyAddressLayout.setVisibility(View.GONE);
        bundle.putString("TAG", getString(R.string.customer_details));
        sendRequest(49, bundle);

        Bundle bundleWish = new Bundle();
        favProgressLayout.setVisibility(View.VISIBLE);
        favoriteItemLayout.setVisibility(View.GONE);
        emptyFavLayout.setVisibility(View.GONE);
        emptyAddressLayout.setVisibility(View.GONE);
        bundleWish.putString("TAG", getString(R.string.list));
        bundleWish.putParcelableArrayList(getString(R.string.wish_list), wishList);
        sendRequest(10, bundleWish);

    }

    private void handleAddressResponse(android.os.Message msg) {
        addressProgressLayout.setVisibility(View.GONE);
        Bundle bundle = msg.getData();
        boolean mStatus = bundle.getBoolean("REQUEST_STATUS");

        if (isAdded()) {
            if (mStatus) {
                if (bundle.containsKey("TAG")) {
                    userInfoLayout.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    String json = bundle.getString(getString(R.string.customer_details));
                    if (json != null) {
                        customerProgressLayout.setVisibility(View.GONE);
                        Customer customer = gson.fromJson(json, Customer.class);
                        this.customer = customer;
                        if (!TextUtils.isEmpty(customer.firstName)) {
                            userNameView.setText(customer.firstName);
                        }
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName))
                                userNameView.setText(customer.firstName
                                        + " " + customer.lastName);
                            else
                                userNameView.setText(customer.lastName);
                        }

                        if (!TextUtils.isEmpty(customer.email)) {
                            String email = customer.email;
                            if (email.contains(AppConfig.appDetails.getMyshopify_domain())) {
                                email = email.replace(AppConfig.appDetails.getMyshopify_domain(), "").replace("@", "");
                            }
                            userEmailView.setText(email);
                        } else {
                            userEmailView.setVisibility(View.GONE);
                        }

                        if (customer.defaultAddress != null) {
                            addressHeadingLayout.setVisibility(View.VISIBLE);
                            showAddress(customer.defaultAddress);
                        } else {
                            addressErrorLayout.setVisibility(View.GONE);
                            addressCellLayout.setVisibility(View.GONE);
                            emptyAddressLayout.setVisibility(View.VISIBLE);
                        }

                        refreshIntegrations();
                    }
                }
            } else {
                String message = bundle.getString(getString(R.string.message));
                addressErrorLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message)) {
                    if (message
                            .equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!isLogoutDialogShown)

                            showLogoutDialog(
                                    getString(R.string.session_expire), false);
                    } else {
                        showErrorView(getString(R.string.address));
                    }
                }
            }
        }
    }


    /**
     * Handles the order list response.
     *
     * @param msg message from the request handler.
     */

    private void handleOrderResponse(android.os.Message msg) {
        try {
            orderProgressLayout.setVisibility(View.GONE);
            Bundle bundle = msg.getData();
            boolean mStatus = bundle.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (mStatus) {
                    if (bundle.containsKey("TAG")) {
                        ArrayList<Customer.Order> order_list =
                                (ArrayList<Customer.Order>) bundle.getSerializable(getResources().getString(R.string.order_history));
                        if (order_list != null) {
                            showOrders(order_list);
                        }
                    }
                } else {
                    String message = bundle
                            .getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(message)) {
                        if (message
                                .equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            if (!isLogoutDialogShown) {
                                showLogoutDialog(
                                        getString(R.string.session_expire), false);
                            }
                        } else {
                            showErrorView(getString(R.string.order_details));
                        }
                    } else {
                        showErrorView(getString(R.string.order_details));
                    }
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }
        }
    }


    private void showOrders(ArrayList<Customer.Order> order_list) {

        try {
            if (order_list.size() > 0) {
                myOrderCellLayout.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                latestOrder = order_list.get(0);

                if (latestOrder.orderNumber > 0) {
                    orderIdView.setText(String.format(getString(R.string.myorders_tab_order_no), latestOrder.name));
                }
                Date createdDate = latestOrder.createdAt;
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
                String date = sdf.format(createdDate);
                orderDateView.setText(getString(R.string.ordered_on) + " " + date);
                List<LineItem> orderItems = latestOrder.lineItems;
                orderListLayout.removeAllViews();

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (latestOrder.totalPrice.compareTo((new BigDecimal(0.0))) != 0) {
                    orderTotalView.setText(getString(R.string.order_total) + " " + cartUtils.formatOrderPrice(String.valueOf(latestOrder.totalPrice)));
                }
                String col5 = "#000000";
                if (cartUtils.isFinancialStatusEnabled()) {
                    financialStatusView.setVisibility(View.VISIBLE);
                    if (latestOrder.getFinancialStatus() != null) {
                        String fin_status = getString(R.string.payment_status) + " : <font color='" + col5 + "'><strong> " + cartUtils.formatStatus(latestOrder.getFinancialStatus().toLowerCase()) + "</strong></font>";
                        fin_status = fin_status.replaceAll("_", " ");
                        financialStatusView.setText(Html.fromHtml(fin_status));
                    }
                }
                if (cartUtils.isFulfillmentStatusEnabled()) {
                    fulfillmentStatusView.setVisibility(View.VISIBLE);
                    if (latestOrder.getFulfillmentStatus() != null) {
                        String ful_status = getString(R.string.fulfillment_status) + " : <font color='" + col5 + "'><strong> " + cartUtils.formatStatus(latestOrder.getFulfillmentStatus().toLowerCase()) + "</strong></font>";
                        ful_status = ful_status.replaceAll("_", " ");
                        fulfillmentStatusView.setText(Html.fromHtml(ful_status));
                    }
                }

                if (orderItems != null && orderItems.size() != 0) {
                    for (int i = 0; i < orderItems.size(); i++) {
                        orderItemView.setText(getString(R.string.item) + " " + orderItems.size());
                        View rowView = inflater.inflate(R.layout.order_item, null);
                        ImageView productImage = (ImageView) rowView.findViewById(R.id.imageView_product);
                        TextView productTitle = (TextView) rowView.findViewById(R.id.textview_product_name);
                        TextView productvariant = (TextView) rowView.findViewById(R.id.textview_product_variant);
                        TextView productQuantity = (TextView) rowView.findViewById(R.id.textview_quantity);
                        TextView productPrice = (TextView) rowView.findViewById(R.id.textView_product_price);
                        View mView = (View) rowView.findViewById(R.id.view_order_item);
                        productTitle.setText(orderItems.get(i).title);
                        if (!TextUtils.isEmpty(orderItems.get(i).variantTitle)) {
                            productvariant.setVisibility(View.VISIBLE);
                            productvariant.setText(orderItems.get(i).variantTitle);
                        } else {
                            productvariant.setVisibility(View.GONE);
                        }
                        productQuantity.setText(String.format(getString(R.string.msg_quantity), String.valueOf(orderItems.get(i).quantity)));

                        if (orderItems.get(i).price.compareTo((new BigDecimal(0.0))) != 0) {
                            productPrice.setText(cartUtils.formatOrderPrice(String.valueOf(orderItems.get(i).price)));
                        }
                        if (i != orderItems.size() - 1) {
                            mView.setVisibility(View.VISIBLE);
                        }
                        orderListLayout.addView(rowView);
                    }
                }
            } else {
                emptyOrderLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }


    private void handleUserUpdateResponse(android.os.Message msg) {
        try {
            Bundle bundle = msg.getData();
            bundle.getBoolean("REQUEST_STATUS");
            Intent intent = new Intent("user_update_broadcast");
            mActivity.sendBroadcast(intent);
            if (bundle.containsKey("TAG")) {
                if (bundle
                        .getString("TAG")
                        .equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    boolean is_user_loged_in = bundle.getBoolean(getString(R.string.is_user_loged_in));
                    isLoggedIn = is_user_loged_in;
                    if (is_user_loged_in) {
                        customerProgressLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.GONE);
                        otherDetailsLayout.setVisibility(View.VISIBLE);
                        Customer customer = null;
                        Utility.getInstance(getContext());
                        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                                "user_new_basic_details", Context.MODE_PRIVATE);
                        String userObject = sharedPrefs.getString(
                                "CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(userObject)) {
                            customer = new Gson().fromJson(
                                    userObject, Customer.class);
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameView.setText(customer.firstName);
                            }
                            if (!TextUtils.isEmpty(customer.lastName)) {
                                if (!TextUtils.isEmpty(customer.firstName))
                                    userNameView.setText(customer.firstName
                                            + " " + customer.lastName);
                                else
                                    userNameView.setText(customer.lastName);
                            }
                            if (!TextUtils.isEmpty(customer.email)) {
                                String email = customer.email;
                                if (email.contains(AppConfig.appDetails.getMyshopify_domain())) {
                                    email = email.replace(AppConfig.appDetails.getMyshopify_domain(), "").replace("@", "");
                                }
                                userEmailView.setText(email);
                            } else {
                                userEmailView.setVisibility(View.GONE);
                            }

                        }
                        requestOrderList();
                        Bundle bundleAddress = new Bundle();
                        bundleAddress.putString("TAG", getString(R.string.customer_details));
                        emptyAddressLayout.setVisibility(View.GONE);
                        sendRequest(49, bundleAddress);
                    } else {
                        customerProgressLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        otherDetailsLayout.setVisibility(View.GONE);
                        userInfoLayout.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            requestOrderList();
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }

    }


    /**
     * This function shows customer address to the UI.
     *
     * @param mAddress
     */

    private void showAddress(AddressModel mAddress) {
        addressCellLayout.setVisibility(View.VISIBLE);
        addressErrorLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mAddress.getFirst_name())) {
            addressNameView.setText(mAddress.getFirst_name());
        }
        if (!TextUtils.isEmpty(mAddress.getLast_name())) {
            if (!TextUtils.isEmpty(mAddress.getFirst_name()))
                addressNameView.setText(mAddress.getFirst_name()
                        + " " + mAddress.getLast_name());
            else
                addressNameView.setText(mAddress.getLast_name());
        }
        if (TextUtils.isEmpty(mAddress.getFirst_name()) && TextUtils.isEmpty(mAddress.getLast_name())) {
            addressNameView.setVisibility(View.GONE);
        } else {
            addressNameView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mAddress.getAddress1())) {
            String address = mAddress.getAddress1();
            addressView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mAddress.getAddress2())) {
                address += ", " + mAddress.getAddress2();
            }
            addressView.setText(address);
        } else {
            addressView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mAddress.getCity())) {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(mAddress.getCity());
            if (!TextUtils.isEmpty(mAddress.getPincode())) {
                cityView.setText(mAddress.getCity() + " " + mAddress.getPincode());
            }

        } else {
            cityView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mAddress.getCompany())) {
            companyView.setVisibility(View.VISIBLE);
            companyView.setText(mAddress.getCompany());
        } else {
            companyView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mAddress.getState())) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(mAddress.getState());
        } else {
            stateView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mAddress.getCountry())) {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(mAddress.getCountry());
        } else {
            countryView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mAddress.getMobile())) {
            mobileView.setVisibility(View.VISIBLE);
            mobileView.setText(getString(R.string.mobile_collon) + "  " + mAddress.getMobile());
        } else {
            mobileView.setVisibility(View.GONE);
        }
    }


    private void handleWishListAddResponse(android.os.Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleAddToCartResult(bundle);

        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    public void handleAddToCartResult(Bundle bundle) {
        try {
            navigationCallback.refreshLoginView();
            boolean mStatus = bundle.getBoolean("REQUEST_STATUS");
            if (mStatus) {

                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                    sendAddToCartRequest(0, true, true);
                }
                showProgressDialog();
            }
            if (bundle.containsKey(getString(R.string.add))) {
                String responseStr = bundle.getString(getString(R.string.add));
                showMessage(responseStr);
            }
            populateWishList();
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void showProgressDialog() {
        if (AppConfig.AppFlags.cartSyncEnabled) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHelper.syncCart(mActivity, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object data) {
                    progressDialog.dismiss();
                }

                @Override
                public void onTaskFailed(Object errorObject) {
                    progressDialog.dismiss();
                }
            });
        }
    }


    private void handleWishListResponse(android.os.Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (isAdded()) {
                boolean mStatus = bundle.getBoolean("REQUEST_STATUS");
                if (mStatus) {
                    showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                    populateWishList();
                } else {
                    showErrorView(getString(R.string.favorite));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }


    }


    private void showErrorView(String errorSection) {
        AnalyticsLogger.log("ProPg-showFavErrorView");
        if (errorSection.equalsIgnoreCase(getString(R.string.favorite))) {
            favErrorLayout.setVisibility(View.VISIBLE);
            emptyFavLayout.setVisibility(View.GONE);
            favProgressLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImageView = (ImageView) errorView.findViewById(R.id.retry_imageview);
            retryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (networkUtils.isConnected()) {
                        Bundle bundle = new Bundle();
                        favErrorLayout.setVisibility(View.GONE);
                        favProgressLayout.setVisibility(View.VISIBLE);
                        bundle.putString("TAG", getString(R.string.list));
                        bundle.putParcelableArrayList(getString(R.string.wish_list), wishList);
                        sendRequest(10, bundle);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                }
            });
            View previousErrorView = favErrorLayout.findViewWithTag("fav_error_view");
            if (previousErrorView != null) {
                favErrorLayout.removeView(previousErrorView);
            }
            errorView.setTag("fav_error_view");
            favErrorLayout.addView(errorView);
        }

        if (errorSection.equalsIgnoreCase(getString(R.string.order_details))) {
            orderErrorLayout.setVisibility(View.VISIBLE);
            emptyOrderLayout.setVisibility(View.GONE);
            myOrderCellLayout.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImageView = (ImageView) errorView.findViewById(R.id.retry_imageview);
            retryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (networkUtils.isConnected()) {
                        requestOrderList();
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
            orderErrorLayout.addView(errorView);
        }

        if (errorSection.equalsIgnoreCase(getString(R.string.address))) {
            addressErrorLayout.setVisibility(View.VISIBLE);
            addressProgressLayout.setVisibility(View.GONE);
            addressCellLayout.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.GONE);

            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImageView = (ImageView) errorView.findViewById(R.id.retry_imageview);
            retryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (networkUtils.isConnected()) {
                        Bundle bundle = new Bundle();
                        emptyAddressLayout.setVisibility(View.GONE);
                        addressErrorLayout.setVisibility(View.GONE);
                        addressProgressLayout.setVisibility(View.VISIBLE);
                        addressCellLayout.setVisibility(View.GONE);
                        Bundle bundleAdress = new Bundle();
                        bundleAdress.putString("TAG", getString(R.string.customer_details));
                        sendRequest(49, bundleAdress);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                }
            });
            addressErrorLayout.addView(errorView);
        }
    }


    private class reject implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            isLogoutDialogShown = false;
            dialog.dismiss();
        }

    }


    private void requestOrderList() {
        orderErrorLayout.setVisibility(View.GONE);
        Bundle bundleOrder = new Bundle();
        orderProgressLayout.setVisibility(View.VISIBLE);
        myOrderCellLayout.setVisibility(View.GONE);
        bundleOrder.putString("TAG", getString(R.string.order_list));
        sendRequest(48, bundleOrder);
    }

    private void populateWishList() {
        wishList = appConfigManager.getWishList();
        favProgressLayout.setVisibility(View.GONE);
        favoriteItemLayout.setVisibility(View.GONE);
        if (wishList != null && wishList.size() > 0) {
            favoriteItemLayout.setVisibility(View.VISIBLE);
            favErrorLayout.setVisibility(View.GONE);
            emptyFavLayout.setVisibility(View.GONE);
            final ProductModel product = wishList.get(0).getProduct();
            final boolean isAvailableOnStore = wishList.get(0).isAvailable_onStore();
            if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                ImageInfo imageInfo = product.getImageInfoList().get(0);
                if (imageInfo != null) {
                    String imageSrc = imageInfo.getSrc();
                    if (!TextUtils.isEmpty(imageSrc)) {
                        int mGridSingleWidth = (int) getResources().getDimension(R.dimen.fav_item_width);
                        int mGridSingleHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                        if (AppConfig.appDetails.getImageConfigModel() != null) {
                            ImageConfigModel imageConfigModel = AppConfig.appDetails.getImageConfigModel();
                            if (imageConfigModel != null) {
                                switch (imageConfigModel.getImage_view_type()) {
                                    case "square":
                                        mGridSingleWidth = (int) mActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                        mGridSingleHeight = mGridSingleWidth;
                                        break;

                                    case "vertical":
                                        mGridSingleWidth = (int) mActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                        mGridSingleHeight = (int) (mGridSingleWidth * 1.5);
                                        break;
                                    default:
                                        productImageView.setBackgroundColor(Color.WHITE);
                                        break;
                                }
                                productImageView.getLayoutParams().width = mGridSingleWidth;
                                productImageView.getLayoutParams().height = mGridSingleHeight;
                            } else {
                                productImageView.setBackgroundColor(Color.WHITE);
                            }
                        }
                        AnalyticsTracker.loadImage(requireContext(), productImageView, imageSrc);
                        productImageProgress.setVisibility(View.GONE);
                    } else {
                        productImageProgress.setVisibility(View.GONE);
                        productImageView.setImageResource(R.drawable.icon_product_no_image);
                    }

                } else {
                    productImageProgress.setVisibility(View.GONE);
                    productImageView.setImageResource(R.drawable.icon_product_no_image);
                }
            } else {
                productImageProgress.setVisibility(View.GONE);
                productImageView.setImageResource(R.drawable.icon_product_no_image);
            }

            if (!TextUtils.isEmpty(product.getTitle())) {
                productNameView.setText(Html.fromHtml(product.getTitle()));
            } else {
                productNameView.setText("");
            }

            cartUtils.bindProductLabels(product, productNameView, null, null);

            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                int index = 0;
                // When out-of-stock products are hidden, pick the first variant that is in stock.
                if (!showOutOfStock) {
                    try {
                        for (int i = 0; i < product.getVariantList().size(); i++) {
                            Variant candidate = product.getVariantList().get(i);
                            if (!candidate.isQuantityCheck() || candidate.getQuantity() >= 1) {
                                index = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                Variant variant = product.getVariantList().get(index);
                float original_price = variant.getOriginal_price();
                float price = variant.getPrice();

                if (showPrice)
                    discountedPriceView.setText(cartUtils.formatPrice(String.valueOf(price), "product.price"));
                else
                    discountedPriceView.setVisibility(View.GONE);

                float discount = variant.getTotal_discount();
                if (showOriginalPrice) {
                    if (original_price > 0) {
                        mrpView.setVisibility(View.VISIBLE);
                        mrpView.setText(cartUtils.formatPrice(String.valueOf(original_price), "product.compare_at_price"));
                    } else {
                        mrpView.setVisibility(View.GONE);
                    }
                } else {
                    mrpView.setVisibility(View.GONE);
                }
                if (discount > 0) {
                    if (showPercentage) {
                        String discountPercentage = cartUtils.formatDiscount(String.valueOf(discount));
                        discountPercentView.setVisibility(View.VISIBLE);
                        discountPercentView.setText(String.format(getString(R.string.msg_percentage_off), discountPercentage));
                    }
                } else {
                    mrpView.setVisibility(View.GONE);
                    discountPercentView.setVisibility(View.GONE);
                }


                if (isAvailableOnStore) {
                    if (product.isOutOfStock()) {
                        addToCartButton.setVisibility(View.VISIBLE);
                        addToCartButton.setText(R.string.outOfStock);
                        addToCartButton.setEnabled(false);
                        addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    } else {
                        if (addToCartEnabled) {
                            addToCartButton.setVisibility(View.VISIBLE);
                            addToCartButton.setText(R.string.addToCart);
                            addToCartButton.setEnabled(true);
                            addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                        } else {
                            addToCartButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    addToCartButton.setVisibility(View.VISIBLE);
                    addToCartButton.setText(R.string.product_not_available_onstore);
                    addToCartButton.setEnabled(false);
                    addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }

                mrpView.setPaintFlags(mrpView.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            removeProductView.setOnClickListener(removeClickListener);
            addToCartListener = new AddToCartClickListener();
            addToCartButton.setOnClickListener(addToCartListener);
            favoriteItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore)))) {
                        AnalyticsLogger.log("ProPg-layout_favorite_item" +
                                "-setOnClickListener-id-" + product.getProduct_id());
                        Intent intent = new Intent(getContext(),
                                ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        getContext().startActivity(intent);
                        getActivity()
                                .overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                    }
                }
            });
        } else {
            emptyFavLayout.setVisibility(View.VISIBLE);
        }

    }

    class AddToCartClickListener implements View.OnClickListener {

        private AddToCartClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (networkUtils.isConnected()) {
                ProductModel productModel = wishList.get(0).getProduct();
                String variant_options = "";
                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                    Variant defaultVariant = productModel.getVariantList().get(0);
                    ArrayList<ProductOptions> productOptionsList = productModel.getOptionList();
                    ArrayList<ProductOptions> variantOptionList = defaultVariant.getOptionList();
                    if (variantOptionList != null && productOptionsList != null) {
                        if (variantOptionList.size() > 0 && productOptionsList.size() > 0) {
                            for (int i = 0; i < variantOptionList.size(); i++) {
                                variant_options = variant_options + "\n" + productOptionsList.get(i).getName() + " : " + variantOptionList.get(i).getName();
                            }
                        }
                    }
                }

                boolean showVariantChooser = true;
                if (AppConfig.variantDisplayConfig != null) {
                    try {
                        String variant_options_display_type = AppConfig.variantDisplayConfig.getString("variant_options_display_type");

                        switch (variant_options_display_type) {
                            case "hide":
                                showVariantChooser = false;
                                break;
                            case "hide_single_variant":
                                ArrayList<Variant> visibleVariants = getVisibleVariants(productModel);
                                if (visibleVariants == null || visibleVariants.size() < 2) {
                                    showVariantChooser = false;
                                }
                                break;
                            case "hide_listed_options":
                                if (!AppConfig.variantDisplayConfig.isNull("option_list")) {
                                    JSONArray optionListArray = AppConfig.variantDisplayConfig.getJSONArray("option_list");
                                    if (optionListArray.length() > 0) {

                                        boolean allListed = true;
                                        ArrayList<ProductOptions> productOptionsArrayList = productModel.getOptionList();

                                        if (productOptionsArrayList != null && productOptionsArrayList.size() > 0) {
                                            for (int i = 0; i < productOptionsArrayList.size(); i++) {
                                                boolean isListed = false;
                                                for (int j = 0; j < optionListArray.length(); j++) {
                                                    if (optionListArray.getString(j).equals(productOptionsArrayList.get(i).getName())) {
                                                        isListed = true;
                                                        break;
                                                    }
                                                }

                                                if (!isListed) {
                                                    allListed = false;
                                                    break;
                                                }
                                            }
                                        }
                                        showVariantChooser = !allListed;
                                    }
                                }
                        }
                    } catch (Exception e) {
                        showVariantChooser = true;
                    }
                }

                if (variant_options.contains(getResources().getString(R.string.default_title_value)) || !showVariantChooser) {
                    ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(productModel);
                    cartItem.setQuantity(1);
                    cartItem.setAvailableForSale(true);
                    cartItem.setVariantIndex(0);
                    if (showOutOfStock) {
                        cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                    } else {
                        Variant firstVisibleVariant = getFirstVisibleVariant(productModel);
                        if (firstVisibleVariant != null) {
                            cartItem.setVariant_id(firstVisibleVariant.getVariants_Id());
                        } else {
                            cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
                    bundle.putParcelable(getString(R.string.cart_item), cartItem);
                    sendRequest(9, bundle);
                } else {
                    if (productModel.isOutOfStock) {
                        showMessage(getString(R.string.no_quantity));
                    } else if (!productModel.isAllDetailsAvailable()) {
                        ConfigModel configModel = new ConfigModel();
                        appDetailsProvider.fetchProductDetails(mActivity, productModel, configModel,
                                getString(R.string.tag_analytics_my_profile),
                                new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (data != null) {
                                            if (data instanceof ProductModel) {
                                                ProductModel responseProductModel = (ProductModel) data;
                                                responseProductModel.setIsAllDetailsAvailable(true);
                                                wishList.get(0).setProduct(responseProductModel);
                                                if (responseProductModel.getOptionList() != null && responseProductModel.getOptionList().size() > 0) {
                                                    if (responseProductModel.getOptionList() != null
                                                            && responseProductModel.getOptionList().size() > 0) {
                                                        VariantChooserFragment variantChooserFragment =
                                                                new VariantChooserFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        bundle.putParcelable("TAG", responseProductModel);
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                                                        variantChooserFragment.setArguments(bundle);
                                                        variantChooserFragment.show(mActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object errorObject) {

                                    }
                                });
                    } else {
                        productModel.setIsAllDetailsAvailable(true);
                    }

                    if (productModel != null && productModel.isAllDetailsAvailable()) {
                        if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                            VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                            bundle.putParcelable("TAG", productModel);
                            variantChooserFragment.setArguments(bundle);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                            variantChooserFragment.show(mActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                        }
                    }
                }
            } else {
                showMessage(getResources().getString(R.string.internet_unavailble));
            }
        }
    }

    private class RemoveFavoriteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            confirmRemoveFavorite(0);
        }
    }


    private void confirmRemoveFavorite(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendAddToCartRequest(position, false, false);
                            }

                        })
                .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    private void sendAddToCartRequest(int position, boolean isFromAddToCart, boolean deleteAfterAddToCart) {
        this.selectedPosition = position;
        WishListItem wishListItem = wishList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putBoolean("delete_after_addtocart", deleteAfterAddToCart);
        bundle.putParcelable(getString(R.string.wish_list), wishListItem.getProduct());
        bundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), !isFromAddToCart);
        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
        sendRequest(10, bundle);
        if (!isFromAddToCart)
            showMessage(getResources().getString(R.string.remove_from_wishlist));
    }

    public void sendRequest(int what, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(what, bundle, messenger);
        }
    }

    /**
     * Click listener for the items in the wish list; opens the tapped product.
     */

    private class WishListClickListener implements View.OnClickListener {
        ProfileFragment2 profile;

        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                ProductModel product = profile.wishList.get(position).getProduct();
                AnalyticsTracker.openProductWithTracking(profile.mActivity, product,
                        profile.getString(R.string.tag_analytics_my_profile));

            } catch (Exception ex) {

                new ErrorReportTask(profile.mActivity, ex,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }


        }
    }

    /**
     * Wish List adapter class. And obviously it holds WishListViewHolder class
     * as the inner class.
     */
    @SuppressWarnings("unused")
    public class WishListAdapter extends RecyclerView.Adapter {
        private final Context context;
        private com.squareup.picasso.Picasso imageLoader;
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener clickListener = null;

        public WishListAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoaderFactory.getImageLoader(context);
            addToCartListener = new AddToCartClickListener();
        }

        public WishListViewHolder createWishViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.wishlist_item, null);
            return new WishListViewHolder(view);
        }

        public void bindWishItem(final WishListViewHolder holder, int position) {
            final ProductModel product = wishList.get(position).getProduct();
            final boolean isAvailableOnStore = wishList.get(position).isAvailable_onStore();

            holder.removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            AnalyticsTracker.loadImage(context, holder.productImage, product.getImageInfo().getSrc());
            if (!TextUtils.isEmpty(product.getTitle()))
                holder.titleView.setText(Html.fromHtml(product.getTitle()));
            else
                holder.titleView.setText("");

            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                Variant variant = product.getVariantList().get(0);
                float original_price = variant.getOriginal_price();
                float price = variant.getPrice();
                holder.priceView.setText(cartUtils.formatPrice(String.valueOf(price), "product.price"));
                float discount = variant.getTotal_discount();
                if (original_price > 0) {
                    holder.mrpView.setVisibility(View.VISIBLE);
                    holder.mrpView.setText(cartUtils.formatPrice(String.valueOf(original_price), "product.compare_at_price"));
                } else {
                    holder.mrpView.setVisibility(View.GONE);
                }
                if (discount > 0) {
                    String discountPercentage = cartUtils.formatDiscount(String.valueOf(discount));
                    holder.discountView.setVisibility(View.VISIBLE);
                    holder.discountView.setText(String.format(getString(R.string.msg_percentage_off), discountPercentage));

                } else {
                    holder.mrpView.setVisibility(View.GONE);
                    holder.discountView.setVisibility(View.GONE);
                }


                if (isAvailableOnStore) {
                    if (product.isOutOfStock()) {
                        holder.addToCartButton.setText(R.string.outOfStock);
                        holder.addToCartButton.setEnabled(false);
                        holder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    } else {
                        holder.addToCartButton.setText(R.string.addToCart);
                        holder.addToCartButton.setEnabled(true);
                        holder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                    }
                } else {
                    holder.addToCartButton.setText(R.string.product_not_available_onstore);
                    holder.addToCartButton.setEnabled(false);
                    holder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }

                holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.removeIcon.setTag(position);
            holder.removeIcon.setOnClickListener(removeClickListener);

            holder.addToCartButton.setTag(position);
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.actionLayout.setVisibility(View.GONE);
            holder.addToCartButton.setOnClickListener(addToCartListener);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(holder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore)))) {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        context.startActivity(intent);
                        getActivity()
                                .overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                    }
                }
            });

            holder.position = position;
            holder.itemView.setTag(holder);

        }

        @Override
        public int getItemCount() {
            if (wishList != null && wishList.size() > 0) {
                return wishList.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        public class WishListViewHolder extends RecyclerView.ViewHolder {
            DotProgressBar imageProgress;
            TextView priceView, mrpView, discountView;
            Button addToCartButton;
            ImageView productImage;
            TextView titleView;
            ImageView removeIcon, shareIcon;
            RelativeLayout actionLayout;
            View itemView;
            int position;
            RelativeLayout itemLayout;

            public WishListViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imageProgress = (DotProgressBar) this.itemView
                        .findViewById(R.id.product_grid_item_image_progressBar);
                priceView = (TextView) this.itemView
                        .findViewById(R.id.txt_price_discounted);
                mrpView = (TextView) this.itemView
                        .findViewById(R.id.txt_price_mrp);
                discountView = (TextView) this.itemView
                        .findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) this.itemView
                        .findViewById(R.id.btn_add_to_cart);
                productImage = (ImageView) this.itemView
                        .findViewById(R.id.imgView_product_image);
                titleView = (TextView) this.itemView
                        .findViewById(R.id.txtView_product_name);
                removeIcon = (ImageView) this.itemView
                        .findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) this.itemView
                        .findViewById(R.id.imageview_share_icon);
                actionLayout = (RelativeLayout) this.itemView.findViewById(R.id.actionLayout);
                AnalyticsTracker.prepareImageView(context, productImage, imageProgress);
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createWishViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindWishItem((WishListViewHolder) holder, position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addressReceiver != null) {
            getActivity().unregisterReceiver(addressReceiver);
        }
        if (logoutReceiver != null) {
            getActivity().unregisterReceiver(logoutReceiver);
        }
    }

    private void loadIntegrationConfig() {
        GetConfigHandler getConfigHandler = new GetConfigHandler(mActivity.getApplicationContext()
                , "account",
                new JSONObject());
        getConfigHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel value) {
                try {
                    if (isAdded()) {
                        if (value.object2 != null) {
                            JSONObject jSONObject = (JSONObject) value.object2;
                            if (!jSONObject.isNull(getString(R.string.product_action_addtocart))) {
                                addToCartEnabled = jSONObject.getBoolean(getString(R.string.product_action_addtocart));
                            }
                        }
                        if (value.object1 != null) {
                            integrations = (ArrayList<IntegrationsModel>) value.object1;
                        }
                        loadProfileData();
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void onProfileReady() {

    }

    private void showWebViewDialog(String content, String integrationUrl) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webview = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar webview_1_progressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        webview_1_progressBar.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new WebViewClient());
        webview.loadData(content, "text/html; charset=UTF-8", null);
        webview.getSettings().setJavaScriptEnabled(true);
        final Object jsBridge = new ProfileJsBridge(mActivity, integrationUrl);
        webview.addJavascriptInterface(jsBridge, "AndroidBridge");

        dialog.show();

    }

    public class ProfileJsBridge extends BaseListItem {

        private Context context;
        /** The URL of the integration whose page holds this bridge: the only origin it posts the customer's details to. */
        private final String integrationUrl;

        public ProfileJsBridge(Context c, String integrationUrl) {
            super(c);
            this.context = c;
            this.integrationUrl = integrationUrl;
        }


        @JavascriptInterface
        public void redirectTo(String hybridKeyArg) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String id = "";
                JSONObject jsonObject = new JSONObject(hybridKeyArg);
                if (jsonObject.has("app_feature_id")) {
                    id = jsonObject.getString("app_feature_id");
                }
                switch (id) {
                    case "loginscreen":
                        if (!MyApplication.getInstance().handleCustomLogin(ProfileFragment2.this.requireActivity())) {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }
                        break;

                    case "registerscreen":
                        Intent registerIntent = new Intent(mActivity, LoginRegisterActivity.class);
                        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(registerIntent, 202);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        break;
                }


            } catch (Exception e) {

            }
        }


        @JavascriptInterface
        public void openURLNew(String hybridKeyArg) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(hybridKeyArg);
                String typeCheck = jsonObject.has("type") ? jsonObject.getString("type") : "";
                if (typeCheck.equals("in_app")) {
                    AppDetailsProvider appDetailsProvider = new AppDetailsProvider();

                    JSONObject container_params = new JSONObject();
                    String title = jsonObject.getString("title");
                    if (!TextUtils.isEmpty(title))
                        container_params.put("feature_name", title);
                    else
                        container_params.put("feature_name", "");
                    container_params.put("container_id", "4");
                    container_params.put("app_details", appDetailsProvider.getAppDetails(mActivity));
                    JSONObject appConfigJSONObject = appDetailsProvider.getCustomerDetails(mActivity, (AddressModel) null);
                    Iterator<String> keys = appConfigJSONObject.keys();
                    for (Iterator iterator = keys; iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        try {
                            Object value = appConfigJSONObject.get(key);
                            jsonObject.put(key, value);
                        } catch (Exception e) {
                        }
                    }
                    container_params.put("elements_json", jsonObject);
                    Intent intent = new Intent(mActivity,
                            MainActivityContainer.class);
                    intent.putExtra("feature_details",
                            container_params.toString());
                    startActivityForResult(intent, 301);

                } else {
                    try {
                        String url = jsonObject.getString("url");
                        if (!UiHelper.isSameOrigin(url, integrationUrl)) {
                            return;
                        }
                        AppDetailsProvider appDetailsProvider = AppDetailsProvider.getInstance();
                        JSONObject jsBridgeParams = appDetailsProvider.getCustomerDetails(mActivity, (AddressModel) null);
                        Iterator<String> keys = jsBridgeParams.keys();
                        for (Iterator iterator = keys; iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            try {
                                Object value = jsBridgeParams.get(key);
                                jsonObject.put(key, value);
                            } catch (Exception e) {
                            }
                        }
                        JSONObject headerObject = new JSONObject();
                        try {
                            headerObject.put("Version-No", String.valueOf(785L));
                        } catch (Exception e) {
                        }
                        final JsonApiRequest jsonApiRequest = new JsonApiRequest(url, jsonObject, headerObject);
                        jsonApiRequest.getObservable().observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new DisposableObserver<String>() {
                                    @Override
                                    public void onNext(String htmlContent) {
                                        if (!TextUtils.isEmpty(htmlContent)) {
                                            showWebViewDialog(htmlContent, integrationUrl);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        integrationsLayout.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    } catch (Exception e) {

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        @JavascriptInterface
        public void shareData(String description) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, description);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception e) {

            }

        }
    }

    public class LogoutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loginLayout.setVisibility(View.VISIBLE);
            orderListLayout.removeAllViews();
            otherDetailsLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);

        }
    }

    public class AddressBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppConfigManager appConfigManager = AppConfigManager.getInstance(mActivity);
            List<AddressModel> addressModelList = appConfigManager.getAddresses();
            if (addressModelList.size() > 0) {
                addressHeadingLayout.setVisibility(View.VISIBLE);
                addressCellLayout.setVisibility(View.VISIBLE);
                emptyAddressLayout.setVisibility(View.GONE);
                showAddress(addressModelList.get(0));
            } else {
                addressErrorLayout.setVisibility(View.GONE);
                addressCellLayout.setVisibility(View.GONE);
                emptyAddressLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    private class
    ProfileMessageHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 8:
                    handleUserUpdateResponse(msg);
                    break;
                case 9:
                    handleWishListAddResponse(msg);
                    break;

                case 10:
                    handleWishListResponse(msg);
                    break;

                case 23:
                    handleLogoutResult(msg);
                    break;

                case 48:
                    handleOrderResponse(msg);
                    break;
                case 49:
                    handleAddressResponse(msg);
                    break;

                default:
                    break;
            }
        }
    }


    private Variant getFirstVisibleVariant(ProductModel productModel) {
        AnalyticsLogger.log("ProPg-hideOutOfStockProducts");
        Variant selectedVariant = null;
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStock) {   //if out of stock is enabled we show the variant which came in 0 index
                return productModel.getVariantList().get(0);

            } else { //if out of stock is disabled we will search for first available variant
                ArrayList<Variant> variantList = productModel.getVariantList();
                for (int i = 0; i < variantList.size(); i++) {
                    Variant variant = variantList.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        return variant;
                    }
                }
            }
        } else {
            selectedVariant = null;
        }
        return selectedVariant;
    }

    private ArrayList<Variant> getVisibleVariants(ProductModel productModel) {
        AnalyticsLogger.log("ProPg-hideOutOfStockProducts");
        ArrayList<Variant> variants = null;
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (!showOutOfStock) {   //if out of stock is disabled we will search for visible available variant
                variants = productModel.getVariantList();
                ArrayList<Variant> visibleVariants = new ArrayList<>();
                for (int i = 0; i < variants.size(); i++) {
                    Variant variant = variants.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        visibleVariants.add(variant);
                    }
                }
                return visibleVariants;
            } else {
                return productModel.getVariantList();
            }
        } else {
            variants = null;
        }
        return variants;
    }

}
