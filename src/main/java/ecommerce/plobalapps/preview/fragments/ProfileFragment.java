package ecommerce.plobalapps.preview.fragments;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CTInboxListener;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity;
import ecommerce.plobalapps.preview.activities.LoginScreenActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.TrackOrderActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.preview.utils.UiHelper;
import ecommerce.plobalapps.shopify.network.PasswordUpdateTask;
import ecommerce.plobalapps.shopify.api.klaviyo.KlaviyoTracker;

import io.intercom.android.sdk.Intercom;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.SuccessCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.PreferenceStore;

public class ProfileFragment extends BaseFragment implements CTInboxListener, BottomSheetFragment.DismissListener {
    private boolean isInAppUpdateShown;
    private View rootView = null;
    private LayoutInflater inflater = null;
    private Button loginButton;
    private TextView editProfileButton, changePasswordButton, userNameView, userEmailView, deleteAccountButton;
    private ArrayList<WishListItem> wishListItems = null;
    private boolean isLogoutDialogShowing = false;
    private LinearLayout topIntegrationsLayout, featureLinksLayout, editProfileLayout;
    private ArrayList<IntegrationsModel> integrations;
    private FrameLayout loaderContainer;
    private boolean isMainActivityContainer;
    private RelativeLayout orderLayout, addressLayout, favouriteLayout;
    private FragmentCommunication hostListener;
    private Messenger messenger;
    private boolean isPasswordUpdating = false;
    private AppDetailsProvider appConfigHelper;
    private BottomSheetDialog passwordDialog;
    private ErrorColorSpan errorSpan;
    private UserProfileDialogFragment addressDialogFragment;
    private PAEventLogger eventLogger;
    private Customer customer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile_35, container, false);
        initComponents();
        eventLogger = PAEventLogger.getInstance(mActivity);
        appConfigHelper = AppDetailsProvider.getInstance();
        errorSpan = new ErrorColorSpan(AppConfig.errorColor);
        if (mActivity.getClass().getSimpleName().equals(MainActivityContainer.class.getSimpleName())) {
            isMainActivityContainer = true;
        }

        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(configReceiver);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(notificationReceiver, new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(configReceiver, new IntentFilter("profile_page_content_update_broadcast"));
        handleRedirect(getArguments());
        cartUtils.trackScreenView(getString(R.string.tag_analytics_my_profile), mActivity);
        return rootView;
    }

    @Override
    public void inboxDidInitialize() {

    }

    @Override
    public void inboxMessagesDidUpdate() {

    }

    private void checkInAppUpdate() {
        if (isInAppUpdateShown) {
            return;
        }
        long version = PreferenceStore.getInstance().getLong(mActivity, mActivity.getPackageName(), "latest_app_version", 0);
        if (version > 785L) {
            if (getView() != null) {
                InAppUpdateDialogView inAppUpdateDialogView = getView().findViewById(R.id.inappView);
                inAppUpdateDialogView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void handleRedirect(Bundle bundle) {
        if (bundle != null && bundle.containsKey("REDIRECT_TO") && bundle.getString("REDIRECT_TO").equalsIgnoreCase("addresses")) {
            if (Utility.getInstance(mActivity.getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                if (networkUtils.isConnected()) {
                    openAddresses();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                sendAnalyticsEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
            }
        }
    }

    private void initComponents() {
        AnalyticsLogger.log("ProPg-initComponents");
        hostListener = ((FragmentCommunication) mActivity);
        messenger = new Messenger(new ProfileMessageHandler());
        loaderContainer = rootView.findViewById(R.id.loaderCnt);
        addressLayout = rootView.findViewById(R.id.profile_35_address_relativeLayout);
        orderLayout = rootView.findViewById(R.id.profile_35_my_order_relativeLayout);
        favouriteLayout = rootView.findViewById(R.id.profile_35_fav_relativeLayout);
        userNameView = rootView.findViewById(R.id.profile_35_user_name);
        userEmailView = rootView.findViewById(R.id.profile_35_user_email);
        topIntegrationsLayout = rootView.findViewById(R.id.profile_top_integrations);
        featureLinksLayout = rootView.findViewById(R.id.profile_35_features_integrations);
        editProfileLayout = rootView.findViewById(R.id.layout_edit_profile);
        editProfileButton = rootView.findViewById(R.id.btn_edit_profile);
        changePasswordButton = rootView.findViewById(R.id.btn_change_password);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", getString(R.string.edit_profile));
                    featureDetails.put("container_id", "edit_profile_info");
                    Intent intent = new Intent(mActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePasswordDialog();
            }
        });
        loginButton = rootView.findViewById(R.id.profile_35_login_button);
        deleteAccountButton = rootView.findViewById(R.id.btn_delete_account);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    mActivity.performHaptic(view, 16);
                }
                if (loginButton.getText().toString().equals(getString(R.string.title_login))) {
                    AnalyticsLogger.log("ProPg-btn_myprofile_login-setOnClickListener");
                    if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                        Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(mActivity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        loginIntent.putExtra("is_guest_login", false);
                        startActivityForResult(loginIntent, 201);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    AnalyticsLogger.log("ProPg-relativelayout_logout-setOnClickListener");
                    if (AppConfig.AppFlags.hasCartItems) {
                        showLogoutDialog(getString(R.string.dialog_logout_message_with_cart_clear_message), true);
                    } else {
                        showLogoutDialog(getString(R.string.dialog_logout_message), true);
                    }
                }
            }
        });
        deleteAccountButton.setOnClickListener(view -> {
            showLoginPrompt(view);
        });

        CleverTapAPI cleverTapApi = CleverTapAPI.getDefaultInstance((Context) mActivity);
        if (cleverTapApi != null) {
            cleverTapApi.setCTNotificationInboxListener(this);
            cleverTapApi.initializeInbox();
        }
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("ProPg-favRelativeLayout-setOnClickListener");
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", mActivity.getString(R.string.label_favorite));
                    featureDetails.put("container_id", "6");
                    featureDetails.put("favourite", true);
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    hostListener.openFeatureById(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");
                    sendAnalyticsEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "Favorites Viewed");
                    trackScreenEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "favorites_viewed");
                } catch (Exception ex) {
                    new ErrorReportTask(mActivity, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AnalyticsLogger.log("ProPg-myOrderRelativeLayout-setOnClickListener");
                if (networkUtils.isConnected()) {
                    try {
                        String layoutId = preferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                        String fallbackLayoutId = preferences.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                        if (!layoutId.equals("2")) {
                            layoutId = AnalyticsTracker.getValidLayoutId(layoutId, fallbackLayoutId);
                        }
                        if (layoutId.equals("1")) {
                            JSONObject featureDetails = new JSONObject();
                            featureDetails.put("feature_name", getString(R.string.my_orders));
                            featureDetails.put("container_id", "CONTAINER_MY_ORDERS");
                            featureDetails.put("layout_id", layoutId);
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", featureDetails.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (layoutId.equals("2")) {
                            JSONObject featureDetails = new JSONObject();
                            featureDetails.put("feature_name", getString(R.string.my_orders));
                            featureDetails.put("container_id", "CONTAINER_MY_ORDERS");
                            featureDetails.put("layout_id", preferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", featureDetails.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                    }
                    sendAnalyticsEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "My Orders Viewed");
                    trackScreenEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "my_order_viewed");
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log("ProPg-myAddressRelativeLayout-setOnClickListener");
                if (networkUtils.isConnected()) {
                    openAddresses();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                sendAnalyticsEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                trackScreenEvent(mActivity.getString(R.string.tag_source_screen_my_profile), "address_viewed");
            }
        });
        RelativeLayout profile35NotificationRelativeLayout = rootView.findViewById(R.id.profile_35_notification_relativeLayout);
        profile35NotificationRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", getString(R.string.settings));
                    featureDetails.put("container_id", "CONTAINER_SETTINGS");
                    featureDetails.put("app_details", appConfigHelper.getAppDetails(mActivity));
                    featureDetails.put("elements_json", new JSONObject());
                    Intent intent = new Intent(mActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }
            }
        });
        loadProfileConfig();
    }

    private void showLoginPrompt(View view) {
        if (Build.VERSION.SDK_INT >= 30) {
            mActivity.performHaptic(view, 16);
        }

        BottomSheetFragment.Companion.newInstance().show(getChildFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    public void openAddresses() {
        if (addressDialogFragment == null) {
            addressDialogFragment = new UserProfileDialogFragment();
        }
        if (addressDialogFragment.isAdded() || addressDialogFragment.isVisible()) {
            //No need to open again
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", "user_profile_page_35");
            addressDialogFragment.setArguments(bundle);
            addressDialogFragment.show(mActivity.getSupportFragmentManager(), addressDialogFragment.getTag());
        }
    }

    private void sendAnalyticsEvent(String source, String eventName) {
        try {
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_source_screen), source);
            cartUtils.trackEvent(eventName, properties);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void trackScreenEvent(String source, String tag) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            cartUtils.trackEvent(tag, bundle);
            Map<String, Object> params = new HashMap<>();
            params.put("source", source);
            cartUtils.trackEvent(tag, params);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201: {  //login and sign up mActivity
                    if (data == null) {
                        return;
                    }
                    boolean verifyPhone = false;
                    if (data.getIntExtra("login", 0) == 10) {
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountButton.setEnabled(true);
                        refreshIntegrations();
                        refreshUserStatus();
                    }
                    if (!data.hasExtra("phone_number")) {
                        return;
                    }
                    verifyPhone = data.getBooleanExtra("phone_number", false);
                    try {
                        if (verifyPhone && !AnalyticsTracker.hasPhoneNumber(mActivity)) {
                            JSONObject featureDetails = new JSONObject();
                            featureDetails.put("feature_name", getString(R.string.edit_profile));
                            featureDetails.put("container_id", "edit_profile_info");
                            Intent intent = new Intent(mActivity, MainActivityContainer.class);
                            intent.putExtra("feature_details", featureDetails.toString());
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception ex) {
                    }
                    break;
                }
                case 301: {
                    refreshIntegrations();
                    break;
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(mActivity, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    public void refreshIntegrations() {
        topIntegrationsLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integration = integrations.get(i);
                View view = null;
                switch (integration.getType()) {
                    case "webview": {
                        //load integration
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);
                        topIntegrationsLayout.setPadding(0, 20, 0, 0);
                        WebView webView = view.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        UiHelper.setWebContentsDebugging(mActivity);
                        webView.addJavascriptInterface(new ProfileJsBridge(getContext(), integration.getValue()), "AndroidBridge");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // allow third party cookies for webview
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);
                        JSONObject params = new JSONObject();
                        JSONObject appBillingJson = appConfigHelper.getCustomerDetails(mActivity, null);
                        appBillingJson.put("shop", AppConfig.appDetails.getMyshopify_domain());
                        appBillingJson.put("integration", integration.getLabel());
                        appBillingJson.put("info", integration.getId());
                        appBillingJson.put("get_customer_details", 1);
                        params.put("json_data", appBillingJson);
                        JSONObject headers = new JSONObject();
                        try {
                            headers.put("Version-No", String.valueOf(785L));
                        } catch (Exception ex) {
                        }
                        new JsonApiRequest(integration.getValue(), params, headers).getObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        String html = (String) o;
                                        showHtml(html);
                                    }

                                    public void showHtml(String html) {
                                        if (!TextUtils.isEmpty(html)) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            webView.loadDataWithBaseURL(integration.getValue(), html, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                        break;
                    }
                }
                if (view != null) {
                    view.setTag(integration);
                    String position = integration.getPosition();
                    switch (position) {
                        case "below_profile": {
                            topIntegrationsLayout.addView(view);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void showLogoutDialog(String message, boolean cancelVisibility) {
        isLogoutDialogShowing = true;
        AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
        ad.setMessage(message);
        ad.setCancelable(false);
        ad.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isAdded()) {
                    isLogoutDialogShowing = false;
                    AnalyticsLogger.log("ProPg-logout-setOnClickListener");
                    if (Build.VERSION.SDK_INT >= 30) {
                        mActivity.performHaptic(getView(), 16);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                    sendToHost(23, bundle);
                    if (AppConfig.featureList.size() > 0 && AppConfig.featureList.get(0).getId().equals("loginscreen")) {
                        if (!AppConfig.appDetails.is_preview_app()) {
                            mActivity.finish();
                            Intent intent = new Intent(mActivity, LoginScreenActivity.class);
                            startActivity(intent);
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        if (cancelVisibility) {
            ad.setCancelable(true);
            ad.setNegativeButton(getResources().getString(R.string.cancel_btn)
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= 30) {
                                mActivity.performHaptic(getView(), 16);
                            }
                            isLogoutDialogShowing = false;
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog alert1 = ad.create();
        alert1.show();
    }

    private void handleLoginStatus(Message msg) {
        try {
            //This parsing in on main thread .
            loaderContainer.setVisibility(View.INVISIBLE);
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                hostListener.refreshLoginView();
                boolean no_login = true;
                if ((bundle.containsKey(getString(R.string.is_user_loged_in)))) {
                    no_login = !bundle.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (!no_login) {//user still logged in
                    loginButton.setText(getString(R.string.logout));
                    deleteAccountButton.setEnabled(true);
                } else {//no login
                    if (!AppConfig.appDetails.is_preview_app()) {
                        if (hasIntercomIds()) {
                            Intercom.client().logout();
                            Intercom.client().registerUnidentifiedUser();
                        }
                    }
                    if (AppConfig.KlaviyoConfig.enabled) {
                        KlaviyoTracker.getInstance().resetProfile();
                        KlaviyoTracker.getInstance().initialize(cartUtils.getKlaviyoKey());
                    }
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountButton.setEnabled(false);
                    orderLayout.setAlpha(0.3f);
                    orderLayout.setEnabled(false);
                    orderLayout.setClickable(false);
                    addressLayout.setAlpha(0.3f);
                    addressLayout.setEnabled(false);
                    addressLayout.setClickable(false);
                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                    refreshIntegrations();
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }
        }
    }

    private boolean hasIntercomIds() {
        return !MyApplication.getInstance().getIntercomUserId().equals("NOT_PRESENT") && !MyApplication.getInstance().getIntercomToken().equals("NOT_PRESENT");
    }

    public void refreshUserStatus() {
        try {
            if (isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.is_user_loged_in));
                sendToHost(8, bundle);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        AnalyticsLogger.log("ProPg-onResume");
        refreshUserStatus();
        super.onResume();
        checkInAppUpdate();
    }

    BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadProfileConfig();
        }
    };
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.showBadges) {
                try {
                    if (featureLinksLayout != null) {
                        if (featureLinksLayout.getChildCount() > 0) {
                            for (int i = 0; i < featureLinksLayout.getChildCount(); i++) {
                                View itemView = featureLinksLayout.getChildAt(i);
                                if (itemView.getTag() != null) {
                                    JSONObject featureJson = new JSONObject(itemView.getTag().toString());
                                    String featureId = featureJson.getString("feature_id");
                                    String layoutId = featureJson.getString("layout_id");
                                    switch (featureId) {
                                        case "31":
                                            TextView textView = itemView.findViewById(R.id.profile_35_line_item_badge_count);
                                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                int unreadCount = AppConfigManager.getInstance(mActivity).getUnreadCount();
                                                if (unreadCount < 1) {
                                                    textView.setVisibility(View.GONE);
                                                } else {
                                                    textView.setText(String.valueOf(unreadCount));
                                                    textView.setVisibility(View.VISIBLE);
                                                    getResources().getDrawable(R.drawable.circle_background).setColorFilter(cartUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                                    textView.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                                    textView.setBackground(createBadgeDrawable(featureId));
                                                }
                                            } else {
                                                if (AppConfig.notificationCount < 1) {
                                                    textView.setVisibility(View.GONE);
                                                } else {
                                                    textView.setText(String.valueOf(AppConfig.notificationCount));
                                                    textView.setVisibility(View.VISIBLE);
                                                    getResources().getDrawable(R.drawable.circle_background).setColorFilter(cartUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                                    textView.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                                    textView.setBackground(createBadgeDrawable(featureId));
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };

    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserStatus();
        }
    };

    private void handleToastMessage(Message msg) {
        Bundle bundle = msg.getData();
        String message = bundle.getString("message");
        dispatchClearCart();
        dispatchClearList();
        AppConfigManager.getInstance(mActivity).clear();
        Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
        toast.show();
        loaderContainer.setVisibility(View.GONE);
    }

    private void dispatchClearList() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        sendToHost(10, bundle);
    }

    private void dispatchClearCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendToHost(9, bundle);
    }

    private void handleCustomerDetails(Message msg) {
        Bundle bundle = msg.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (requestStatus) {
                if (bundle.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String inString = bundle.getString(getString(R.string.customer_details));
                    if (inString != null) {
                        customer = gson.fromJson(inString, Customer.class);
                        if (!TextUtils.isEmpty(customer.firstName))
                            userNameView.setText(customer.firstName);
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName))
                                userNameView.setText(customer.firstName + " " + customer.lastName);
                            else
                                userNameView.setText(customer.lastName);
                        }
                        if (!TextUtils.isEmpty(customer.email)) {
                            String email = customer.email;
                            if (email.contains(AppConfig.appDetails.getMyshopify_domain())) {
                                email = email.replace(AppConfig.appDetails.getMyshopify_domain(), "");
                                email = email.replace("@", "");
                            }
                            userEmailView.setText(email);
                        } else
                            userEmailView.setVisibility(View.GONE);
                        refreshIntegrations();
                    }
                }
            } else {
                //handle session expire login
                String errMsg = bundle.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(errMsg)) {
                    if (errMsg.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        //unauthorized
                        if (!isLogoutDialogShowing) {
                            showLogoutDialog(getString(R.string.session_expire), false);
                        }
                    }
                }
            }
        }
    }

    private void handleOrderHistory(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (!requestStatus) {
                    //handle session expire login
                    String errMsg = bundle.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(errMsg)) {
                        if (errMsg.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            //unauthorized
                            if (!isLogoutDialogShowing) {
                                showLogoutDialog(getString(R.string.session_expire), false);
                            }
                        }
                    }
                } else {
                    if (bundle.containsKey("TAG")) {
                        ArrayList orders;
                        orders = (ArrayList) bundle.getSerializable(getResources().getString(R.string.order_history));
                    }
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }
        }
    }

    private void handleUserLoginState(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    boolean isLogged = bundle.getBoolean(getString(R.string.is_user_loged_in));
                    if (isLogged) {
                        userNameView.setVisibility(View.VISIBLE);
                        editProfileLayout.setVisibility(View.VISIBLE);
                        orderLayout.setAlpha(1f);
                        orderLayout.setEnabled(true);
                        orderLayout.setClickable(true);
                        addressLayout.setAlpha(1f);
                        addressLayout.setEnabled(true);
                        addressLayout.setClickable(true);
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountButton.setEnabled(true);
                        Utility.getInstance(getContext());
                        SharedPreferences f_user_data = getActivity().getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
                        String customerString = f_user_data.getString("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customerString)) {
                            Gson gson = new Gson();
                            Customer savedCustomer = gson.fromJson(customerString, Customer.class);
                            if (!TextUtils.isEmpty(savedCustomer.firstName))
                                userNameView.setText(savedCustomer.firstName);
                            if (!TextUtils.isEmpty(savedCustomer.lastName)) {
                                if (!TextUtils.isEmpty(savedCustomer.firstName))
                                    userNameView.setText(savedCustomer.firstName + " " + savedCustomer.lastName);
                                else
                                    userNameView.setText(savedCustomer.lastName);
                            }
                            if (!TextUtils.isEmpty(savedCustomer.email)) {
                                String email = savedCustomer.email;
                                if (email.contains(AppConfig.appDetails.getMyshopify_domain())) {
                                    email = email.replace(AppConfig.appDetails.getMyshopify_domain(), "");
                                    email = email.replace("@", "");
                                }
                                userEmailView.setText(email);
                            } else
                                userEmailView.setVisibility(View.GONE);
                        }
                        //fetch customer details
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("TAG", getString(R.string.customer_details));
                        sendToHost(49, bundle1);
                        //fetch order history
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("TAG", getString(R.string.order_list));
                        sendToHost(48, bundle2);
                    } else {
                        orderLayout.setAlpha(0.3f);
                        orderLayout.setEnabled(false);
                        orderLayout.setClickable(false);
                        addressLayout.setAlpha(0.3f);
                        addressLayout.setEnabled(false);
                        addressLayout.setClickable(false);
                        userEmailView.setVisibility(View.VISIBLE);
                        userEmailView.setText(getString(R.string.myprofile_login));
                        loginButton.setVisibility(View.VISIBLE);
                        userNameView.setVisibility(View.GONE);
                        editProfileLayout.setVisibility(View.GONE);
                        loginButton.setText(getString(R.string.title_login));
                        deleteAccountButton.setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    public void sendToHost(int what, Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).sendRequest(what, bundle, messenger);
    }

    private void loadProfileConfig() {
        // the store app's my_orders config keeps the order list's layout, which the My orders row reads
        GetConfigHandlerNew.INSTANCE.getMyOrderConfig(mActivity.getApplicationContext()).subscribeOn(Schedulers.io())
                .subscribe(config -> { }, error -> { });
        JSONObject extra = new JSONObject();
        new GetConfigHandler(mActivity.getApplicationContext(), "account", extra)
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        ConfigModel model = (ConfigModel) o;
                        handleConfig(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleConfig(ConfigModel model) {
                        //This parsing in on main thread .
                        try {
                            if (isAdded()) {
                                if (model.object1 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) model.object1;
                                    refreshIntegrations();
                                }
                                if (model.object3 != null) {
                                    JSONArray featureLinks = (JSONArray) model.object3;
                                    populateFeatureLinks(featureLinks);
                                }
                                refreshUserStatus();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    public void populateFeatureLinks(JSONArray jsonArray) {
        try {
            featureLinksLayout.removeAllViews();
            if (jsonArray.length() > 0) {
                featureLinksLayout.setVisibility(View.VISIBLE);
            }
            String title = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject menuJson = jsonArray.getJSONObject(i);
                title = "";
                View lineItemProfile35 = inflater.inflate(R.layout.user_profile35_line_item, null);
                TextView textView = lineItemProfile35.findViewById(R.id.profile_35_line_item_title_textview);
                if(menuJson.has("show") && menuJson.getBoolean("show")) {
                    if (menuJson.has("title")) {
                        title = menuJson.getString("title");
                        textView.setText(menuJson.getString("title"));
                    }
                    String featureJsonString = cartUtils.getFeatureJson(menuJson.getString("id"));
                    if (!TextUtils.isEmpty(featureJsonString)) {
                        JSONObject featureJson = new JSONObject(featureJsonString);
                        String icon = cartUtils.getImageUrl(featureJson);
                        String appFeatureId = featureJson.getString("app_feature_id");
                        String featureId = featureJson.getString("feature_id");
                        String layoutId = featureJson.getString("layout_id");
                        switch (featureId) {
                            case "31":
                                TextView textView1 = lineItemProfile35.findViewById(R.id.profile_35_line_item_badge_count);
                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                    int unreadCount = AppConfigManager.getInstance(mActivity).getUnreadCount();
                                    if (unreadCount < 1) {
                                        textView1.setVisibility(View.GONE);
                                    } else {
                                        textView1.setText(String.valueOf(unreadCount));
                                        textView1.setVisibility(View.VISIBLE);
                                        textView1.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                        textView1.setBackground(createBadgeDrawable(featureId));
                                    }
                                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                    int unreadCount = AppConfigManager.getInstance(mActivity).getUnreadCount();
                                    if (unreadCount < 1) {
                                        textView1.setVisibility(View.GONE);
                                    } else {
                                        textView1.setText(String.valueOf(unreadCount));
                                        textView1.setVisibility(View.VISIBLE);
                                        getResources().getDrawable(R.drawable.circle_background).setColorFilter(cartUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        textView1.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                        textView1.setBackground(createBadgeDrawable(featureId));
                                    }
                                } else {
                                    if (AppConfig.notificationCount < 1) {
                                        textView1.setVisibility(View.GONE);
                                    } else {
                                        textView1.setText(String.valueOf(AppConfig.notificationCount));
                                        textView1.setVisibility(View.VISIBLE);
                                        getResources().getDrawable(R.drawable.circle_background).setColorFilter(cartUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        textView1.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                        textView1.setBackground(createBadgeDrawable(featureId));
                                    }
                                }
                                break;
                        }
                        if (!TextUtils.isEmpty(icon)) {
                            ImageView imageView = lineItemProfile35.findViewById(R.id.profile_35_line_item_imageView);
                            Glide.with(mActivity).load(icon).dontAnimate().centerCrop().into(imageView);
                        }

                        String finalTitle = title;
                        lineItemProfile35.setTag(featureJson.toString());
                        lineItemProfile35.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                        featureJson.put("container_id", "0");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("app_details", appConfigHelper.getAppDetails(mActivity).toString());
                                        bundle.putString("feature_details", featureJson.toString());
                                        bundle.putString("app_feature_id", appFeatureId);
                                        Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureJson.toString());
                                        mActivity.startActivity(intent);
                                    } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                        AnalyticsTracker.openNotificationInbox(mActivity, finalTitle);
                                    } else if (cartUtils.isContainerFeature(appFeatureId)) {
                                        if (!TextUtils.isEmpty(appFeatureId)) {
                                            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "7");
                                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "5");
                                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "2");
                                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "CONTAINER_CATEGORY");
                                            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "8");
                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "CONTAINER_IMAGES_GRID");
                                            } else if ("31".equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "31");
                                            } else if ("32".equalsIgnoreCase(featureId)) {
                                                featureJson.put("container_id", "CONTAINER_SEARCH");
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("app_details", appConfigHelper.getAppDetails(mActivity).toString());
                                            bundle.putString("feature_details", featureJson.toString());
                                            bundle.putString("app_feature_id", appFeatureId);
                                            Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                            intent.putExtra("feature_details", featureJson.toString());
                                            mActivity.startActivity(intent);
                                            eventLogger.sendFeatureLinkedEvent(mActivity, appFeatureId, finalTitle, getString(R.string.source_screen_account));
                                        } else {
                                            openFeature(featureJson, featureId, appFeatureId);
                                            eventLogger.sendFeatureLinkedEvent(mActivity, appFeatureId, finalTitle, getString(R.string.source_screen_account));
                                        }
                                    } else {
                                        openFeature(featureJson, featureId, appFeatureId);
                                        eventLogger.sendFeatureLinkedEvent(mActivity, appFeatureId, finalTitle, getString(R.string.source_screen_account));
                                    }

                                    trackScreenEvent(appFeatureId, finalTitle);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                    lineItemProfile35.setLayoutParams(layoutParams);
                    featureLinksLayout.addView(lineItemProfile35);
                }
            }
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openFeature(JSONObject featureJson, String featureId, String appFeatureId) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "7");//more
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "5");//profile
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "2");//cart
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "CONTAINER_CATEGORY");//category
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "8");//home
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "CONTAINER_IMAGES_GRID");//gallery
            } else if ("31".equalsIgnoreCase(featureId)) {
                featureJson.put("container_id", "31");//notification
            }
            if (isMainActivityContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appConfigHelper.getAppDetails(mActivity).toString());
                bundle.putString("feature_details", featureJson.toString());
                bundle.putString("app_feature_id", appFeatureId);
                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                intent.putExtra("feature_details", featureJson.toString());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                ConfigModel model = new ConfigModel();
                hostListener.openFeatureByAppFeatureId(appFeatureId, "more_page", model);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(configReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(userUpdateReceiver);
    }

    private void trackPasswordEvent(String eventName, String value) {
        try {
            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_source_screen), mActivity.getString(R.string.tag_source_screen_my_profile));
            properties.put(getString(R.string.reset_password), value);
            cartUtils.trackEvent(eventName, properties);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    public void showChangePasswordDialog() {
        passwordDialog = new BottomSheetDialog(mActivity);
        passwordDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        View view = getLayoutInflater().inflate(R.layout.item_change_password, null);

        EditText password = view.findViewById(R.id.editText_password);
        EditText confirmPassword = view.findViewById(R.id.editText_confirm_password);
        final TextView btnSave = view.findViewById(R.id.btnEdit_profile);
        TextView titleTextView = view.findViewById(R.id.title_textView);
        TextView txtPassword = view.findViewById(R.id.txt_password);
        TextView txtConfirmPassword = view.findViewById(R.id.confirm_password);
        TextInputLayout txtConfirmPasswordLayout = view.findViewById(R.id.confirm_password_TextInputLayout);
        TextInputLayout passwordTextInputLayout = view.findViewById(R.id.password_TextInputLayout);
        final ImageView eyeIcon = view.findViewById(R.id.password_imageView);
        eyeIcon.setVisibility(View.GONE);
        DotProgressBar btnSave_progressBar = view.findViewById(R.id.btnEdit_profile_progressBar);


        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(password.getText().toString().trim())) {
                    if (password.getTransformationMethod() == null) {
                        //hide password
                        password.setTransformationMethod(new PasswordTransformationMethod());
                        password.setSelection(password.getText().length());
                        Drawable img = getResources().getDrawable(R.drawable.eye_invisiable);
                        eyeIcon.setImageDrawable(img);
                    } else {
                        //show password
                        password.setTransformationMethod(null);
                        password.setSelection(password.getText().length());
                        Drawable img = getResources().getDrawable(R.drawable.eye_visable);
                        eyeIcon.setImageDrawable(img);
                    }
                } else {
                    showMessage(getString(R.string.please_enter_password));
                }

            }
        });
        passwordDialog.setContentView(view);
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> bsb = BottomSheetBehavior.from(bottomSheet);
                bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eyeIcon.setVisibility(View.VISIBLE);
                String newPassword = password.getText().toString();
                String confirmNewPassword = confirmPassword.getText().toString();
                boolean passwordError = false;
                if (TextUtils.isEmpty(newPassword)) {
                    passwordTextInputLayout.setError("");
                    passwordTextInputLayout.requestFocus();
                    String err = getString(R.string.please_enter_password);
                    SpannableString errText = new SpannableString(err);
                    errText.setSpan(errorSpan, 0, errText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    passwordTextInputLayout.setError(errText);
                    passwordTextInputLayout.setErrorEnabled(true);
                } else if (newPassword.length() <= 5) {
                    showMessage(getString(R.string.short_password_msg));
                    passwordTextInputLayout.setErrorEnabled(false);
                } else {
                    passwordError = true;
                    passwordTextInputLayout.setErrorEnabled(false);
                }
                boolean confirmPasswordError = false;
                if (passwordError && TextUtils.isEmpty(confirmNewPassword)) {
                    txtConfirmPasswordLayout.setError("");
                    txtConfirmPasswordLayout.requestFocus();
                    String err = getString(R.string.please_enter_confirm_password);
                    SpannableString errText = new SpannableString(err);
                    errText.setSpan(errorSpan, 0, errText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtConfirmPasswordLayout.setError(errText);
                    txtConfirmPasswordLayout.setErrorEnabled(true);
                } else {
                    if (!TextUtils.isEmpty(newPassword) && confirmNewPassword.length() <= 5) {
                        showMessage(getString(R.string.short_password_msg));
                    } else if (!TextUtils.isEmpty(newPassword) && !newPassword.equals(confirmNewPassword)) {
                        showMessage(getString(R.string.unmatch_password_msg));
                    } else {
                        confirmPasswordError = passwordError;
                    }
                    txtConfirmPasswordLayout.setErrorEnabled(false);
                }
                if (confirmPasswordError) {
                    if (networkUtils.isConnected() && !isPasswordUpdating) {
                        updatePassword(confirmNewPassword, btnSave_progressBar, btnSave);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            }
        });
        passwordDialog.show();
    }

    public void updatePassword(String confirmNewPassword, DotProgressBar btnSave_progressBar, TextView btnSave) {
        btnSave_progressBar.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.GONE);
        isPasswordUpdating = true;
        PasswordUpdateTask passwordUpdateTask = new PasswordUpdateTask(-1, null, mActivity, "", "", "", "",
                confirmNewPassword, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                isPasswordUpdating = false;
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                showMessage(getString(R.string.password_successfully_updated));
                btnSave_progressBar.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                Intent intent = new Intent("logout_broadcast");
                mActivity.sendBroadcast(intent);
                showSessionExpiredDialog(getString(R.string.session_expire), false, new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        AnalyticsLogger.log("Base-logout-setOnClickListener");
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        sendToHost(23, bundle);
                        if (AppConfig.featureList.size() > 0 && AppConfig.featureList.get(0).getId().equals("loginscreen")) {
                            if (!AppConfig.appDetails.is_preview_app()) {
                                mActivity.finish();
                                Intent intent = new Intent(mActivity, LoginScreenActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
                trackPasswordEvent("Password Updated", getString(R.string.password_successfully_updated));
            }

            @Override
            public void onTaskFailed(Object error) {
                isPasswordUpdating = false;
                btnSave_progressBar.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                showMessage(getString(R.string.password_updated_failed));
                trackPasswordEvent("Password Updated", getString(R.string.password_updated_failed));
            }
        });
        passwordUpdateTask.execute();
    }


    @Override
    public void onDismiss() {
        if (!networkUtils.isConnected()) {
            String message = mActivity.getResources().getString(R.string.check_internet);
            Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Bundle noBundle = new Bundle();
            noBundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
            loaderContainer.findViewById(R.id.product_details_transparent_view).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
            loaderContainer.setVisibility(View.VISIBLE);
            sendToHost(62, noBundle);
        }
    }

    private class ProfileMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23: {
                    handleLoginStatus(msg);
                    break;
                }

                case 48: {
                    handleOrderHistory(msg);
                    break;
                }

                case 49: {
                    handleCustomerDetails(msg);
                    break;
                }

                case 62: {
                    handleToastMessage(msg);
                    break;
                }

                case 8: {
                    handleUserLoginState(msg);
                    break;
                }

                case 9: {
                    Intent intent = new Intent("cart_update_broadcast");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    break;
                }
            }
        }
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
        public void openURLNew(final String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            //check type in_app or not
            JSONObject data = null;
            try {
                data = new JSONObject(url);
                String type = data.has("type") ? data.getString("type") : "";
                if (type.equals("in_app")) {
                    //open a container
                    AppDetailsProvider appConfigHelper = new AppDetailsProvider();
                    JSONObject featureDetails = new JSONObject();

                    String title = data.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        featureDetails.put("feature_name", title);
                    } else {
                        featureDetails.put("feature_name", "");
                    }
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appConfigHelper.getAppDetails(mActivity));
                    JSONObject jsonObject = appConfigHelper.getCustomerDetails(mActivity, null);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next();
                            data.put(key, jsonObject.get(key));
                        } catch (Exception ex) {

                        }
                    }
                    featureDetails.put("elements_json", data);
                    Intent intent = new Intent(mActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivityForResult(intent, 301);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            try {
                String urlFound = data.getString("url");
                if (!UiHelper.isSameOrigin(urlFound, integrationUrl)) {
                    return;
                }

                JSONObject requestData = data;
                JSONObject appBillingJson = AppDetailsProvider.getInstance().getCustomerDetails(mActivity, null);
                Iterator<String> keys = appBillingJson.keys();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        requestData.put(key, appBillingJson.get(key));
                    } catch (Exception ex) {

                    }
                }
                JSONObject headers = new JSONObject();
                try {
                    headers.put("Version-No", String.valueOf(785L));
                } catch (Exception ex) {
                }
                new JsonApiRequest(urlFound, requestData, headers).getObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                String html = (String) o;
                                onHtmlReceived(html);
                            }

                            public void onHtmlReceived(String html) {
                                if (!TextUtils.isEmpty(html)) {
                                    showWebDialog(html);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                topIntegrationsLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (Exception ex) {

            }
        }

        private void showWebDialog(String html) {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.webview_integrations);
            dialog.setCancelable(true);
            WebView webView = dialog.findViewById(R.id.webview_1_webview);
            DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient());
            webView.loadData(html, "text/html; charset=UTF-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new ProfileJsBridge(mActivity, integrationUrl), "AndroidBridge");
            dialog.show();
        }

        @JavascriptInterface
        public void redirectTo(final String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject data = new JSONObject(url);
                if (data.has("app_feature_id")) {
                    featureId = data.getString("app_feature_id");
                }
                switch (featureId) {
                    case "loginscreen": {
                        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                            loginIntent.putExtra("is_guest_login", false);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(loginIntent, 201);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    }
                    case "registerscreen": {
                        Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        @JavascriptInterface
        public void shareData(final String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception ex) {

            }
        }
    }

    private Drawable createBadgeDrawable(String featureId) {
        Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
        int badgeColor = cartUtils.getBadgeColor(featureId);
        if (badgeColor == Color.WHITE) {
            badgeColor = Color.BLACK;
        }
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(badgeColor, BlendModeCompat.SRC_ATOP));
        return drawable;
    }
}
