package ecommerce.plobalapps.preview.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.cache.KeyboardUtils;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.model.BillingAddress;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.model.Payment;
import ecommerce.plobalapps.shopify.buy3.queries.BasicCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.service.CustomerCheckoutService;
import ecommerce.plobalapps.shopify.buy3.service.ShippingAddressService;
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.ShopPayUriBuilder;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.network.DiscountReadRequest;
import ecommerce.plobalapps.shopify.tasks.CreditCardPaymentTask;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutEmailUpdateRequest;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutFetchRequest;
import ecommerce.plobalapps.shopify.network.checkout.LineItemsUpdateRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.GiftCard;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

public class WebCheckoutFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private DotProgressBar progressBar;
    private View _rootView;

    private String pendingUrl; // loaded instead when the page redirects to the shop's account page
    private String currentUrl;

    private ArrayList<String> allowedUrls; // reaching a checkout page whose url contains one of these finishes the checkout

    private Messenger messenger;
    private JSONObject featureDetails;
    private View errorView;

    private PaymentOptionsModel paymentModel;

    private float paymentAmount;
    private String orderId;
    private String paymentId;

    private ArrayList<IntegrationsModel> integrations;

    private String featureType;
    private boolean backPressEnabled = true;

    private boolean firstPageLoad = true;

    boolean orderCompleted = false;

    String lastLoadedUrl = "";
    private volatile String shownUrl; // the page the web view shows, as its bridge reads it

    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    private String checkoutParams;
    private boolean isFromBuyNow = false;
    boolean checkoutPending = false;
    private boolean hideLoaderOnWebView = true; // whether the webview may be shown before the page finishes loading, set from the checkout config
    private int progressThreshold = 60;

    private String userPseudoId = "N/A";
    private String customerEmail = "";

    SDKUtility sdkUtility;
    private boolean hasCustomerCheckout = false;
    Utility utility;

    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, final ViewGroup container,
             Bundle savedInstanceState) {

        FirebaseInstallations.getInstance().getId().addOnSuccessListener
                (new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String id) {
                        setUserPseudoId(id);
                    }
                });
        utility = Utility.getInstance(mActivity);
        AnalyticsLogger.log("OPayPg-onCreateView");
        sendWebCheckoutAnalytics();
        _rootView = inflater.inflate(R.layout.webview_1_layout, container, false);
        setHasOptionsMenu(true);

        sdkUtility = SDKUtility.getInstance(mActivity);

        messenger = new Messenger(new CheckoutMessageHandler());
        setupWebView();
        Bundle args = getArguments();
        try {
            String checkoutParam = preferences.getString("checkout_url_param", "");
            if (!TextUtils.isEmpty(checkoutParam)) {
                JSONArray paramArray = new JSONArray(checkoutParam);
                for (int i = 0; i < paramArray.length(); i++) {
                    JSONObject eachParam = paramArray.getJSONObject(i);
                    if (eachParam.has("enabled") && eachParam.getBoolean("enabled")) {
                        String key = eachParam.getString("key");
                        String value = eachParam.getString("value");
                        if (TextUtils.isEmpty(checkoutParams)) {
                            checkoutParams = key + "=" + URLEncoder.encode(value, "utf-8");
                        } else {
                            checkoutParams += "&" + key + "=" + URLEncoder.encode(value, "utf-8");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        if (args != null && args.containsKey(mActivity.getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = args.getBoolean(mActivity.getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", this.getClass().getSimpleName()
                + " " + String.valueOf(isFromBuyNow));

        if (args != null && args.containsKey(mActivity.getString
                (R.string.tag_payment_model))) {
            paymentModel = args.getParcelable
                    (mActivity.getString
                            (R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else
            Logger.log("payment_model", "Mode Not Received");


        try {
            Bundle requestBundle = new Bundle();
            requestBundle.putString("ID",
                    mActivity.getString(R.string.config));
            sendRequest(16,
                    requestBundle);
            String featureJsonString = args.getString("feature_details");
            if (args.containsKey("TYPE"))
                featureType = args.getString("TYPE");
            paymentAmount = args.getFloat("payment_amount", 0);
            orderId = args.getString("orderId");
            if (TextUtils.isEmpty(orderId))
                orderId = "0";

            fetchCheckoutConfig();

            featureDetails = new JSONObject(featureJsonString);
            if (featureDetails.has("elements_json")) {
                JSONObject eJsonObject =
                        featureDetails.getJSONObject("elements_json");
                if (eJsonObject.has("webview_url")) {
                    String webviewUrl = eJsonObject.getString("webview_url");
                    if (!TextUtils.isEmpty(checkoutParams)) {
                        if (webviewUrl.contains("?"))
                            webviewUrl += "&" + checkoutParams;
                        else
                            webviewUrl += "?" + checkoutParams;
                    }
                    if (eJsonObject.has(mActivity.getString(R.string.param))) {
                        String postParams = eJsonObject.getString
                                (getString(R.string.param));
                        JSONObject jsonObject = new JSONObject(postParams);
                        Iterator<String> iterator = jsonObject.keys();
                        String postDataString = "";
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object value = jsonObject.get(key);
                            if (!TextUtils.isEmpty(postDataString))
                                postDataString += "&" + key + "=" + value;
                            else
                                postDataString += key + "=" + value;
                        }
                        byte[] dataToPost = EncodingUtils.getBytes
                                (postDataString, "BASE64");

                        webView.postUrl(webviewUrl, dataToPost);
                        lastLoadedUrl = webviewUrl;
                    } else {
                        Utility utility = Utility.getInstance(mActivity.getApplicationContext());
                        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().accessToken)) {
                            additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken);
                        }
                        if (additionalHttpHeaders.size() > 0) {
                            webView.loadUrl(webviewUrl, additionalHttpHeaders);
                            lastLoadedUrl = webviewUrl;
                        } else {
                            webView.loadUrl(webviewUrl);
                            lastLoadedUrl = webviewUrl;
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", mActivity.getString(R.string.get_url));
                    bundle.putBoolean(mActivity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    sendRequest(16, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("ID", mActivity.getString(R.string.get_url));
                bundle.putBoolean(mActivity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                sendRequest(16, bundle);
            }
            Bundle bundleCallback = new Bundle();
            bundleCallback.putString("ID",
                    mActivity.getString(R.string.call_back));
            sendRequest(16, bundleCallback);

            if (!TextUtils.isEmpty(featureType) && featureType.equals("3d-secure")
                    && args.containsKey("extra_details")) {
                Payment payment = args.getParcelable("extra_details");
                openThreeDSecure(payment);
                webView.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        } catch (Exception e) {
            new ErrorReportTask(
                    mActivity, e, AppConfig.appDetails.getApp_id(), ErrorConstants.apiKey, this
                    .getClass().getSimpleName()).execute();
        }
        startPaymentPolling();
        return _rootView;
    }

    private void setUserPseudoId(String id) {
        this.userPseudoId = id;
    }

    private void fetchCheckoutConfig() {
        GetConfigHandlerNew getConfigHandler = GetConfigHandlerNew.INSTANCE;
        getConfigHandler.getCheckoutConfig(mActivity.getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object ob) {
                        handleConfig((ConfigModel) ob);
                    }

                    public void handleConfig(ConfigModel configModel) {
                        if (configModel != null) {
                            if (configModel.object1 != null) {
                                ArrayList<IntegrationsModel> arrayList = (ArrayList<IntegrationsModel>) configModel.object1;
                                for (int i = 0; i < arrayList.size(); i++) {
                                    IntegrationsModel model = arrayList.get(i);
                                    ArrayList<ObserverModel> observerModelArrayList = model.getObserverModelArrayList();

                                    if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                        if (integrations == null)
                                            integrations = new ArrayList<>();
                                        integrations.add(model);
                                    }
                                }
                            }

                            if (configModel.object2 != null) {
                                if (configModel.object2 instanceof JSONObject) {
                                    try {
                                        JSONObject checkoutSettings = (JSONObject) configModel.object2;
                                        if (checkoutSettings.has("hide_loader_on_webview")) {
                                            hideLoaderOnWebView = checkoutSettings.getBoolean("hide_loader_on_webview");
                                        }
                                        if (checkoutSettings.has("estimated_progress")) {
                                            progressThreshold = checkoutSettings.getInt("estimated_progress");
                                        }

                                    } catch (Exception e) {

                                    }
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

    private void sendWebCheckoutAnalytics() {
        try {
            JSONObject jsonObject = new JSONObject();
            String featureName = mActivity.getString(R.string.tag_analytics_webview_checkout);
            jsonObject.put(mActivity.getString(R.string.tag_analytics_feature_name), featureName);
            jsonObject.put(mActivity.getString(R.string.tag_analytics_action),
                    mActivity.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(mActivity.getString(R.string.tag_analytics_macro_platform),
                    mActivity.getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(hashMap, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, AppConfig.appDetails.getApp_id(), "", mActivity.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyBackPressPolicy();
        AnalyticsLogger.log("OPayPg-onResume");
    }

    public void sendRequest(int requestID, Bundle bundle) {
        if (mActivity != null)
            ((BaseActivity) mActivity).sendRequest(requestID, bundle, messenger);
    }

    @SuppressLint("HandlerLeak")
    private class CheckoutMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    handleResponse(msg);
                    break;

                case 23:
                    //User details are updated
                    handleUserUpdate(msg);
                    break;

            }
        }
    }

    private void handleUserUpdate(Message msg) {
        Intent intent = new Intent("user_update_broadcast");
        mActivity.sendBroadcast(intent);
        refreshCheckoutId();
    }

    private void handleResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
                if (requestStatus) {
                    String requestID = bundle.getString("ID");
                    if (requestID.equalsIgnoreCase
                            (mActivity.getString(R.string.get_url))) {
                        SDKUtility sdkUtility2 = SDKUtility.getInstance(mActivity);
                        Utility util = Utility.getInstance(mActivity);
                        String url = bundle.getString("TAG");
                        if(paymentModel != null && paymentModel.getId().equals("shop_pay")){
                            Uri shopPayUri = ShopPayUriBuilder.buildShopPayURI(sdkUtility2.getCheckoutNew(), util.getApp_token(), sdkUtility2.getLocalDiscount());
                            url = shopPayUri.toString();
                        }
                        if (!TextUtils.isEmpty(checkoutParams)) {
                            if (url.contains("?"))
                                url += "&" + checkoutParams;
                            else
                                url += "?" + checkoutParams;
                        }
                        url += "&user_pseudo_id=" + userPseudoId;
                        if (bundle.containsKey(getString
                                (R.string.param))) {
                            String postParams = bundle.getString
                                    (mActivity.getString(R.string.param));
                            JSONObject jsonObject = new JSONObject(postParams);
                            Iterator<String> iterator = jsonObject.keys();
                            String postDataString = "";
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Object value = jsonObject.get(key);
                                if (!TextUtils.isEmpty(postDataString))
                                    postDataString += "&" + key + "=" + value;
                                else
                                    postDataString += key + "=" + value;
                            }
                            byte[] dataToPost = EncodingUtils.getBytes
                                    (postDataString, "BASE64");
                            currentUrl = bundle.getString
                                    ("URL");
                            pendingUrl = url;
                            webView.postUrl(currentUrl, dataToPost);
                        } else {
                            Utility utility = Utility.getInstance(mActivity.getApplicationContext());
                            utility.getCustomerAccountSettings();
                            Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().accessToken)) {
                                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken);
                            }
                            if (additionalHttpHeaders.size() > 0) {
                                webView.loadUrl(url, additionalHttpHeaders);
                                lastLoadedUrl = url;
                            } else {
                                webView.loadUrl(url);
                                lastLoadedUrl = url;
                            }
                        }
                    } else if (requestID.equalsIgnoreCase
                            (mActivity.getString(R.string.call_back))) {
                        allowedUrls = (ArrayList<String>)
                                bundle.getSerializable(requestID);
                    } else if (requestID.equalsIgnoreCase(mActivity.getString(R.string.config))) {
                        Serializable serializable = bundle.getSerializable(requestID);
                        String str = (String) serializable;
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.has("checkout_backpress")) {
                            backPressEnabled = jsonObject.getBoolean("checkout_backpress");
                            applyBackPressPolicy();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(
                    mActivity, e, AppConfig.appDetails.getApp_id(),
                    ErrorConstants.apiKey, this
                    .getClass().getSimpleName()).execute();
        }
    }

    private void applyBackPressPolicy() {
        try {
            if (!backPressEnabled) {
                Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(null);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey
                            (View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            new ErrorReportTask(
                    mActivity, e, AppConfig.appDetails.getApp_id(),
                    ErrorConstants.apiKey, this
                    .getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onViewCreated
            (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {

        AnalyticsLogger.log("OPayPg-setupUI");

        allowedUrls = new ArrayList<>();
        webView = _rootView.findViewById(R.id.webview_1_webview);
        progressBar = _rootView.findViewById(R.id.webview_1_progressBar);
        errorView = _rootView.findViewById(R.id.error_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);

        Bundle setupArgs = getArguments();
        if (setupArgs != null && setupArgs.containsKey("TYPE"))
            featureType = setupArgs.getString("TYPE");
        if (TextUtils.isEmpty(featureType) || !featureType.equals("3d-secure")) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }

        WebCheckoutBridge checkoutBridge = new WebCheckoutBridge(mActivity);
        webView.addJavascriptInterface(checkoutBridge, "AndroidBridge");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(true);
        }

        String useragent = webView.getSettings().getUserAgentString()+" "+mActivity.getString(R.string.native_useragent);
        webView.getSettings().setUserAgentString(useragent);

        webView.setWebViewClient(new WebViewClient() {
            String pageUrl = "";
            private boolean loading = true;
            private final int timeoutMs = 20 * 1000;
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("webview", "onPageStarted");
                pageUrl = url;
                shownUrl = url;

                loading = true;

                handler.removeCallbacksAndMessages(null);
                errorView.setVisibility(View.GONE);
                Runnable timeoutCheck = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("webview", "timeout error executed with timeouterror::" + loading);
                        if (loading) {
                            progressBar.setVisibility(View.GONE);
                            showErrorView(mActivity.getString
                                    (R.string.time_out_error), pageUrl);
                        }
                    }
                };

                handler.postDelayed(timeoutCheck, timeoutMs);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.equals(pageUrl))
                    Log.d("webview", "onLoadResource::" + url);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @TargetApi(11)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressLint("ApplySharedPref")
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAdded()) {
                    if (!TextUtils.isEmpty(url) && url.contains("shop.app/pay")) {
                        boolean isEnglish = AppConfig.LanguageSettings.enabled;
                        if (isEnglish) {
                            if (AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getCountry_code())) {
                                String locale = AppConfig.appDetails.getSelectedLanguage().getCountry_code();
                                url = url.replace("locale=en", "locale=" + locale);
                                if (!TextUtils.isEmpty(url))
                                    webView.loadUrl(url);
                            }
                        }
                    }
                    String resolvedUrl = resolveAccountUrl(url);
                    if (!TextUtils.isEmpty(resolvedUrl)) {
                        webView.loadUrl(resolvedUrl);
                    }
                    if (isReturnUrl(url) && isCheckoutPage(url) && cartUtils.isLastView()) {
                        AnalyticsLogger.log("OPayPg-shouldOverrideUrlLoading-isLastView-true");
                        final String finalUrl = url;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!orderCompleted)
                                    finishWithOrderOf(finalUrl);
                            }
                        }, 3000);
                    } else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        startActivity(intent);
                        mActivity.overridePendingTransition
                                (R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                        emailIntent.setData(Uri.parse(url));
                        startActivity(emailIntent);
                        mActivity.overridePendingTransition
                                (R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (networkUtils.isConnected()) {
                    loading = false;
                    if (paymentModel != null && firstPageLoad) {
                        try {
                            firstPageLoad = false;
                            if (integrations != null && integrations.size() > 0) {
                                triggerScriptEvent("on_web_page_load", null);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                loading = false;
                String checkoutJSUrl = preferences.getString(mActivity.getString(R.string.tag_analytics_checkout) + "checkout_injected_js", "");
                String script = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.src = '" + checkoutJSUrl + "';parent.appendChild(script)})()";

                if (!url.contains("shop.app/pay")) {

                    webView.postDelayed(() -> {

                        runScript(view, script);

                    }, 500);
                }
                if (!checkoutPending)
                    progressBar.setVisibility(View.GONE);
                if (networkUtils.isConnected()) {
                    if (hideLoaderOnWebView && !checkoutPending)
                        webView.setVisibility(View.VISIBLE);
                }

            }

            private void runScript(WebView mWebView, String script) {
                mWebView.loadUrl(script);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.d("webview ErrorCode", "onReceivedError <M");
                    handleReceivedErrorCode(errorCode);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d("webview ErrorCode", "onReceivedError>=M");
                int errorCode = error.getErrorCode();
                handleReceivedErrorCode(errorCode);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("ErrorCode", "" + errorResponse.getStatusCode() + "," + request.getUrl() + "," + errorResponse.getReasonPhrase());
                if (timeoutHandler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (request.getUrl().toString().equals(pageUrl)) {
                    showErrorView(mActivity.getString
                            (R.string.base_url_failure), pageUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    if (isAdded()) {
                        AnalyticsLogger.log("OPayPg-onReceivedSslError");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(mActivity.getString(R.string.ssl_error))
                                .setPositiveButton(mActivity.getString(R.string.proceed),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                handler.proceed();
                                            }
                                        })
                                .setNegativeButton(mActivity.getString(R.string.back_to_safety),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                handler.cancel();
                                                mActivity.finish();
                                            }
                                        })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (event.getAction() == KeyEvent.ACTION_UP) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                handler.cancel();
                                                dialog.dismiss();
                                                mActivity.finish();
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }

            private void handleReceivedErrorCode(int errorCode) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                // only connection failures while offline show the error view
                if ((errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                        errorCode == WebViewClient.ERROR_CONNECT)
                        && !networkUtils.isConnected()) {
                    showErrorView(mActivity.getString
                            (R.string.check_internet), pageUrl);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (networkUtils.isConnected()) {
                    if (hideLoaderOnWebView && newProgress > progressThreshold) {
                        Log.d("webview", "onProgressChanged#" + newProgress);
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void showErrorView(String description, String url) {
        errorView.setVisibility(View.VISIBLE);
        TextView tvErrorDesc = errorView.findViewById(R.id.tv_error_description);
        tvErrorDesc.setText(description);

        errorView.findViewById(R.id.group_error_view).setVisibility(View.VISIBLE);
        TextView tvGoBack = errorView.findViewById(R.id.tv_try_again);

        tvGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                webView.stopLoading();

                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();

                if (networkUtils.isConnected()) {
                    if (SDKUtility.getCustomer() != null) {
                        if (!hasCustomerCheckout) {
                            reloadCheckoutWithCustomer();
                        } else {
                            additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken);
                            webView.loadUrl(url, additionalHttpHeaders);
                        }

                    } else {
                        webView.loadUrl(url);
                    }
                    progressBar.bringToFront();
                    progressBar.setVisibility(View.VISIBLE);
                    errorView.findViewById(R.id.group_error_view).setVisibility(View.GONE);
                }
            }
        });

    }

    private void reloadCheckoutWithCustomer() {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        if (SDKUtility.getCustomer() == null) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
            return;
        }
        String pendingCheckoutId = sdkUtility.getCheckoutNew().id;
        new CustomerCheckoutService(ShopifyClient.getInstance(), SDKUtility.graphClient()).associateCustomer(new ID(pendingCheckoutId), SDKUtility.getCustomer().accessToken, new ShopifyCallbacks.OrderCallback() {

            @Override
            public void onResponse(Object obj) {
                handleCheckout((Checkout) obj);
            }

            public void handleCheckout(Checkout checkout) {
                sdkUtility.setCheckoutNew(checkout);
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken);
                webView.loadUrl(checkout.webUrl, additionalHttpHeaders);
                hasCustomerCheckout = true;
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable error) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                if (error != null) {
                    Logger.log("Error $", "" + error.getMessage());
                }
            }

        });
    }

    private void triggerScriptEvent(String eventName, TaskCallback callback) {
        if (integrations != null && integrations.size() > 0) {
            boolean isScriptFound = false;
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integrationsModel = integrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (eventName.equals(observerModel.on)) {
                        isScriptFound = true;
                        String script = observerModel.action;

                        if (script.contains("payment_option_details")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("payment_mode", paymentModel.getName());
                                script = script.replace("payment_option_details", String.valueOf(jsonObject));
                                script = script.replace("javascript:", "");
                                webView.evaluateJavascript(script, new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                        handleScriptResult((String) value);
                                    }

                                    public void handleScriptResult(String response) {
                                        if (TextUtils.isEmpty(response)) {
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                    }
                }
            }

            if (!isScriptFound) {
                if (callback != null)
                    callback.onTaskCompleted(null);
            }
        } else {
            if (callback != null)
                callback.onTaskCompleted(null);
        }
    }

    private String resolveAccountUrl(String url) {
        Utility utility = Utility.getInstance(mActivity);
        final String partialAccountUrl = "https://" + utility.getShop_url() + "/account/";
        final String parttialAccountUrlWithoutSlash = "https://" + utility.getShop_url() + "/account";
        if (url.equals(partialAccountUrl) || url.equals(parttialAccountUrlWithoutSlash)) {
            return pendingUrl;
        }
        final String fullAccountUrl = "https://" + utility.getShop_url() + "/account/";
        final String fullAccountUrlWithoutSlash = "https://" + utility.getShop_url() + "/account";
        if (url.equals(fullAccountUrl) || url.equals(fullAccountUrlWithoutSlash)) {
            return pendingUrl;
        }
        return "";
    }

    /** Whether the url is the checkout's own: on the shop's domain, or the host of the checkout page the app loaded. */
    private boolean isCheckoutPage(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return cartUtils.isShopDomain(mActivity, host) || (host != null && host.equalsIgnoreCase(Uri.parse(lastLoadedUrl).getHost()));
    }

    private boolean isReturnUrl(String url) {
        for (int i = 0; i < allowedUrls.size(); i++) {
            if (url.contains(allowedUrls.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void refreshCheckoutId() {
        if (sdkUtility.getCheckoutNew() != null && !sdkUtility.getCheckoutNew().id.isEmpty()) {
            Storefront.CheckoutQueryDefinition definition = new DefaultCheckoutQuery();
            new CheckoutFetchRequest(SDKUtility.graphClient()).fetch(sdkUtility.getCheckoutNew().id, definition).execute()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object obj) {
                    handleCheckout((Checkout) obj);
                }

                public void handleCheckout(Checkout checkout) {
                    if (checkout != null) {
                        SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getPackageName(),
                                Context.MODE_PRIVATE);
                        preferences.edit();
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("checkout_id", checkout.id);
                        edit.commit();
                        sdkUtility.setCheckoutNew(checkout);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (error != null)
                        error.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    private void updateCheckoutEmail(String email) {
        Storefront.CheckoutQueryDefinition definition = new DefaultCheckoutQuery();
        new CheckoutEmailUpdateRequest(SDKUtility.graphClient()).updateEmail(sdkUtility.getCheckoutNew().id, email, definition).execute()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object obj) {
                handleCheckout((Checkout) obj);
            }

            public void handleCheckout(Checkout checkout) {
                if (checkout != null) {
                    SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getPackageName(),
                            Context.MODE_PRIVATE);
                    preferences.edit();
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("checkout_id", checkout.id);
                    edit.commit();
                    sdkUtility.setCheckoutNew(checkout);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    Log.e("Error", "" + error.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public class WebCheckoutBridge extends BaseListItem {

        private Context context;

        public WebCheckoutBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void emailUpdate(String email) {
            if (!isCheckoutPage(shownUrl)) return;
            if (SDKUtility.getCustomer() == null) {
                if (customerEmail.isEmpty()) {
                    customerEmail = email;
                    sendGuestLoginAnalytics(customerEmail);
                } else {
                    if (!customerEmail.equalsIgnoreCase(email)) {
                        customerEmail = email;
                        sendGuestLoginAnalytics(customerEmail);
                    }
                }
            }
            updateCheckoutEmail(email);
        }

        @JavascriptInterface
        public void pushEvent(String analyticsEventJSON) {
            if (!isCheckoutPage(shownUrl)) return;
            try {
                Logger.log("##pushEvent", analyticsEventJSON);
                JSONObject eventDataObject = new JSONObject(analyticsEventJSON);
                String eventName = eventDataObject.getString("event_name");
                JSONObject eventBodyObject = eventDataObject.getJSONObject("event_body");
                LinkedHashMap<String, Object> event_body = new LinkedHashMap<>();
                Iterator<String> keys = eventBodyObject.keys();
                Bundle bundle = new Bundle();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        event_body.put(key, eventBodyObject.getString(key));
                        bundle.putString(key.toLowerCase().replace(" ", "_"), eventBodyObject.getString(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (eventName.equalsIgnoreCase(mActivity.getString(R.string.ct_choose_payment_mode))) {
                    event_body.remove("Currency");
                    event_body.remove("Value");
                }
                //Discount and Gift Card
                if (eventName.equalsIgnoreCase(mActivity.getString(R.string.ct_gift_card)) ||
                        eventName.equalsIgnoreCase(mActivity.getString(R.string.ct_discount_coupon))) {
                    event_body.remove("Source");
                    if (eventName.equalsIgnoreCase(mActivity.getString(R.string.ct_gift_card))) {
                        trackCheckoutEvent(eventName, bundle, event_body);
                    } else if (eventName.equalsIgnoreCase(mActivity.getString(R.string.ct_discount_coupon))) {
                        String price = bundle.getString("price").isEmpty() ? "0.0" : bundle.getString("price");
                        String coupon = bundle.getString("discount_code");
                        CartModel.setDiscount(new CheckoutDiscount(price, true, coupon));
                        trackCheckoutEvent(eventName, bundle, event_body);
                    }
                } else {
                    if (event_body.size() > 0) {
                        cartUtils.trackEvent(eventName, event_body);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void logout() {
            if (!isCheckoutPage(shownUrl)) return;
            Bundle logoutBundle = new Bundle();
            logoutBundle.putString(mActivity.getString(R.string.tag_analytics_macro_source_screen), mActivity.getString(R.string.tag_source_screen_web_checkout));
            sendRequest(23, logoutBundle);

            if(utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(mActivity.getString(R.string.required))) {
                openLoginScreen();
            }
        }

        @JavascriptInterface
        public void redirectTo(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isCheckoutPage(shownUrl)) return;
            try {
                JSONObject cbwParams = new JSONObject(json);
                String featureName = "";
                if (cbwParams.has("app_feature_id")) {
                    featureName = cbwParams.getString("app_feature_id");
                }
                switch (featureName) {
                    case "paymentCompleted": {
                        finishWithResult("Success");
                        break;
                    }
                    case "loginscreen": {
                        if (networkUtils.isConnected())
                            openLoginScreen();
                        else
                            webView.postDelayed(() -> showConnectionError(), 200);
                        break;

                    }
                    case "previousmenu": {
                        Intent intent = mActivity.getIntent();
                        intent.putExtra("isFromPreviousMenu", true);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                        break;
                    }
                    default:
                        // do nothing.
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showConnectionError() {
            webView.setVisibility(View.GONE);
            showErrorView(mActivity.getString(R.string.check_internet),
                    lastLoadedUrl);
        }

        @JavascriptInterface
        public void successV1(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isCheckoutPage(shownUrl)) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("order_id") || !jsonObject.isNull("order_name")) {
                    sdkUtility.setOrder(jsonObject.optString("order_id", null), jsonObject.optString("order_name", null));

                    if (!jsonObject.isNull("checkout_data"))
                    {

                        JSONObject checkoutData = jsonObject.getJSONObject("checkout_data");
                        if (!checkoutData.isNull("credit_card")) {
                            JSONObject creditCard = checkoutData.getJSONObject("credit_card");
                            String cardLast4Digits = creditCard.getString("last_digits");
                            sdkUtility.setCardEnd(cardLast4Digits);
                        }
                        if (!checkoutData.isNull("gift_cards")) {
                            JSONArray applicableGiftcards = checkoutData.getJSONArray("gift_cards");
                            if (applicableGiftcards.length() > 0) {
                                List<GiftCard> giftCardsList = new ArrayList<>();
                                for (int i = 0; i < applicableGiftcards.length(); i++) {
                                    JSONObject jsonObj = applicableGiftcards.getJSONObject(i);
                                    String amtUsed = jsonObj.getString("amount_used");
                                    String balance = jsonObj.getString("balance");
                                    String gcId = String.valueOf(jsonObj.getLong("id"));
                                    String last_char = jsonObj.getString("last_characters");
                                    GiftCard giftCard = new GiftCard(amtUsed, balance, gcId, last_char);
                                    giftCardsList.add(giftCard);
                                }
                                OrderConfirmationFragment.Companion.setGiftCards((ArrayList<GiftCard>) giftCardsList);
                            }
                        }
                        if (!checkoutData.isNull("billing_address")) {
                            JSONObject orderBillingObj = checkoutData.getJSONObject("billing_address");
                            BillingAddress billingAddressLatest = new BillingAddress(orderBillingObj.getString("id").toString(),
                                    orderBillingObj.getString("address1"),
                                    orderBillingObj.getString("address2"),
                                    orderBillingObj.getString("phone"),
                                    orderBillingObj.getString("company"),
                                    orderBillingObj.getString("first_name"),
                                    orderBillingObj.getString("last_name"),
                                    orderBillingObj.getString("zip"),
                                    orderBillingObj.getString("country"),
                                    orderBillingObj.getString("city"),
                                    orderBillingObj.getString("province"));
                            sdkUtility.setBillingAddress(billingAddressLatest);
                        } else {
                            sdkUtility.setBillingAddress(null);
                        }
                        if (!checkoutData.isNull("shipping_address")) {
                            JSONObject orderShippingObj = checkoutData.getJSONObject("shipping_address");
                            Checkout.ShippingAddress shippingAddressLatest = new Checkout.ShippingAddress(orderShippingObj.getString("id").toString(),
                                    orderShippingObj.getString("address1"),
                                    orderShippingObj.getString("address2"),
                                    orderShippingObj.getString("phone"),
                                    orderShippingObj.getString("company"),
                                    orderShippingObj.getString("first_name"),
                                    orderShippingObj.getString("last_name"),
                                    orderShippingObj.getString("zip"),
                                    orderShippingObj.getString("country"),
                                    orderShippingObj.getString("city"),
                                    orderShippingObj.getString("province"));
                            sdkUtility.setShippingAddress(shippingAddressLatest);
                        } else {
                            sdkUtility.setShippingAddress(null);
                        }
                        if (!checkoutData.isNull("subtotal_price")) {
                            String subTotalPrice = checkoutData.getString("subtotal_price");
                            sdkUtility.setSubtotalprice(subTotalPrice);
                        }
                        if (!checkoutData.isNull("taxes_included")) {
                            boolean taxesIncluded = checkoutData.getBoolean("taxes_included");
                            sdkUtility.setTaxIncluded(taxesIncluded);
                        }
                        if (!checkoutData.isNull("total_tax")) {
                            String totalTax = checkoutData.getString("total_tax");
                            sdkUtility.setTotalTax(totalTax);
                        }
                        if (!checkoutData.isNull("email")) {
                            String email = checkoutData.getString("email");
                            sdkUtility.setGuestEmail(email);
                        }
                        if (!checkoutData.isNull("shipping_rate")) {
                            JSONObject shippingRateObj = checkoutData.getJSONObject("shipping_rate");
                            sdkUtility.setShippingRate(shippingRateObj.getString("price"));
                            sdkUtility.setShippingMethod(shippingRateObj.getString("title"));
                        } else {
                            sdkUtility.setShippingRate(null);
                            sdkUtility.setShippingMethod(null);
                        }
                        if (!checkoutData.isNull("discount")) {
                            JSONObject discountObj = checkoutData.getJSONObject("discount");
                            boolean discountApplicable = discountObj.getBoolean("applicable");
                            if (discountApplicable) {
                                CheckoutDiscount discount = new CheckoutDiscount(
                                        discountObj.getString("amount"),
                                        discountApplicable,
                                        discountObj.getString("code"));
                                sdkUtility.setDiscounfFromWeb(discount);
                                sdkUtility.setLocalDiscount(discount);
                            }
                        }

                    }
                    orderCompleted = true;
                    success(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success(json);
            }
        }

        @JavascriptInterface
        public void success(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isCheckoutPage(shownUrl)) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("payment_mode")) {
                    String paymentMode = jsonObject.getString("payment_mode");
                    paymentModel = new PaymentOptionsModel();
                    paymentModel.setId(paymentMode);
                    paymentModel.setLabel("");
                    paymentModel.setName(paymentMode);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("name", paymentModel.getName());
                    jsonObject1.put("id", paymentModel.getId());
                    prefsEditor.putString("checkout_payment_model", jsonObject1.toString()).apply();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jObject = new JSONObject(json);
                        String orderId = "";
                        if (!jObject.isNull("order_id"))
                            orderId = jObject.getString("order_id");
                        else if (!jObject.isNull("order_name"))
                            orderId = jObject.getString("order_name");
                        if (!TextUtils.isEmpty(orderId)) {
                            Intent intent = new Intent();
                            intent.putExtra(mActivity.getString(R.string.tag_payment_model), paymentModel);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra(mActivity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                            mActivity.overridePendingTransition
                                    (R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {

                    }
                }
            }, 1000);

        }

        @JavascriptInterface
        public void addToCart(String prodInfoJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isCheckoutPage(shownUrl)) return;
            try {
                JSONObject jsonObject = new JSONObject(prodInfoJSON);
                if (!jsonObject.isNull("variant_id")) {
                    String variantId = jsonObject.getString("variant_id");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.bringToFront();
                            progressBar.setVisibility(View.VISIBLE);
                            VariantQuery productListViewModel = new VariantQuery(SDKUtility.graphClient(), mActivity.getApplicationContext());
                            productListViewModel.forVariant(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId))
                                    .execute()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DisposableObserver<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> productModelArrayList) {
                                            handleProductList(productModelArrayList);
                                        }

                                        public void handleProductList(ArrayList<ProductModel> productModelArrayList) {
                                            try {
                                                if (productModelArrayList != null) {
                                                    if (productModelArrayList.size() > 0) {

                                                        int qty = 1;
                                                        if (!jsonObject.isNull("quantity"))
                                                            qty = jsonObject.getInt("quantity");
                                                        SDKUtility sdkUtility2 = SDKUtility.getInstance(mActivity);
                                                        if (sdkUtility2.getCheckoutNew() != null) {
                                                            Checkout model = sdkUtility2.getCheckoutNew();
                                                            List<LineItem> lineItemList = model.lineItems;
                                                            boolean productFound = false;
                                                            for (int i = 0; i < lineItemList.size(); i++) {
                                                                LineItem lineItem = lineItemList.get(i);
                                                                String lineItemId = lineItem.variantId;
                                                                String key = "gid://shopify/ProductVariant/";
                                                                if (lineItemId.contains(key))
                                                                lineItemId = lineItem.variantId.replace(key, "");
                                                                if (variantId.equals(lineItemId)) {
                                                                    int localQty = lineItem.quantity ;
                                                                    localQty += qty;
                                                                    lineItem.quantity = localQty;
                                                                    productFound = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!productFound) {
                                                                ProductModel productModel = productModelArrayList.get(0);
                                                                Variant productVariant = (Variant) productModel.getVariantList().get(0);
                                                                String new_vid = "gid://shopify/ProductVariant/";
                                                                String containingVarintId = IDutility.getEndPointwithID(new_vid, variantId).trim();
                                                                LineItem lineItem = new LineItem(containingVarintId,
                                                                        productModel.getProduct_id(),
                                                                        productModel.getTitle(),
                                                                        productVariant.getTitle(), qty, null,
                                                                        new BigDecimal(productVariant.getPrice()), null, null);
                                                                lineItemList.add(lineItem);
                                                            }
                                                            new LineItemsUpdateRequest(SDKUtility.graphClient()).updateLineItems(lineItemList, model.id).execute()
                                                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {

                                                                }

                                                                @Override
                                                                public void onNext(Object obj) {
                                                                    handleCheckout((Checkout) obj);
                                                                }

                                                                public void handleCheckout(Checkout checkout) {
                                                                    if (checkout != null) {
                                                                        sdkUtility2.setCheckoutNew(checkout);
                                                                        webView.reload();
                                                                    } else {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable error) {
                                                                    progressBar.setVisibility(View.GONE);
                                                                }

                                                                @Override
                                                                public void onComplete() {
                                                                }
                                                            });
                                                        } else {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                progressBar.setVisibility(View.GONE);
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                            } catch (Exception ex) {

                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void removeFromCart(String prodInfoJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isCheckoutPage(shownUrl)) return;
            try {
                JSONObject jsonObject = new JSONObject(prodInfoJSON);
                if (!jsonObject.isNull("variant_id")) {
                    String variantId = jsonObject.getString("variant_id");
                    SDKUtility sdkUtility2 = SDKUtility.getInstance(mActivity);
                    if (sdkUtility2.getCheckoutNew() != null) {
                        Checkout model = sdkUtility2.getCheckoutNew();
                        List<LineItem> lineItemList = model.lineItems;
                        boolean productFound = false;
                        int lineId = 0;
                        for (int i = 0; i < lineItemList.size(); i++) {
                            LineItem lineItem = lineItemList.get(i);
                            String lineItemId = lineItem.variantId;
                            String key = "gid://shopify/ProductVariant/";
                            if (lineItemId.contains(key))
                                lineItemId = lineItem.variantId.replace(key, "");
                            if (variantId.equals(lineItemId)) {
                                productFound = true;
                                lineId = i;
                                break;
                            }
                        }

                        if (productFound) {
                            lineItemList.remove(lineId);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.bringToFront();
                                    progressBar.setVisibility(View.VISIBLE);
                                    new LineItemsUpdateRequest(SDKUtility.graphClient()).updateLineItems(lineItemList, model.id).execute()
                                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object obj) {
                                            handleCheckout((Checkout) obj);
                                        }

                                        public void handleCheckout(Checkout checkout) {
                                            if (checkout != null) {
                                                sdkUtility2.setCheckoutNew(checkout);
                                                webView.reload();
                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openDialogueGiftDiscount(String source) {
            if (!isCheckoutPage(shownUrl)) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(getActivity(), _rootView);
                    if (bottomSheet == null || !isAdded() || !bottomSheet.isShowing()) {
                        showOffersDialog();
                    }
                }
            });
        }
    }

    BottomSheetDialog bottomSheet;

    private void showOffersDialog() {
        bottomSheet = new BottomSheetDialog(mActivity);
        bottomSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        bottomSheet.setContentView(R.layout.dialog_offers_new);

        RelativeLayout progressLayout = bottomSheet.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressbar = bottomSheet.findViewById(R.id.progressbar);
        TextView titleTV = bottomSheet.findViewById(R.id.offers_new_title_textView);
        titleTV.setText(getString(R.string.gift_and_discount_title));
        final EditText editText = bottomSheet.findViewById(R.id.editTxt_offer);
        TextInputLayout offerET = bottomSheet.findViewById(R.id.offer_TextInputLayout);
        offerET.setHint(getString(R.string.discount_hint_coupon));
        final TextView applyTV = bottomSheet.findViewById(R.id.btn_offer);
        applyTV.setText(getString(R.string.shopping_cart_discount_code_apply));
        applyTV.setAllCaps(true);
        applyTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String text = editText.getText().toString().trim().toLowerCase();
                    if (text.isEmpty()) {
                        offerET.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString
                                (getString(R.string.discount_empty_coupon));
                        spannableString.setSpan(new ErrorColorSpan

                                (AppConfig.errorColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        offerET.setError(spannableString);
                    } else {
                        if (!networkUtils.isConnected()) {
                            offerET.setErrorEnabled(true);
                            SpannableString spannableString = new SpannableString
                                    (getString(R.string.internet_unavailble));
                            spannableString.setSpan(new ErrorColorSpan

                                    (AppConfig.errorColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            offerET.setError(spannableString);
                        } else {
                            offerET.setError("");
                            offerET.setErrorEnabled(false);
                            progressbar.setVisibility(View.VISIBLE);
                            applyTV.setVisibility(View.INVISIBLE);
                            editText.setEnabled(false);
                            SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
                            String mobileDiscountTitle = preferences.getString(mActivity.getString(R.string.tag_mobile_discount), "");

                            boolean isTypeWebCheckout = false;
                            if (featureDetails.has("elements_json")) {
                                JSONObject elementJSONObject = featureDetails.getJSONObject("elements_json");
                                isTypeWebCheckout = elementJSONObject.has("webview_url");
                            }

                            if (!text.contains(mobileDiscountTitle) && !isTypeWebCheckout) {
                                text = text + mobileDiscountTitle;
                            }
                            final String couponCode = text;
                            if (mobileDiscountTitle.isEmpty()) {
                                bottomSheet.dismiss();
                                webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(couponCode) + ")");
                            } else {
                                // on a failed lookup the code is applied without the mobile discount suffix
                                final String plainCode = couponCode.replace(mobileDiscountTitle, "");
                                validateDiscountCode(couponCode, bottomSheet, new OnErrorCallback() {
                                    @Override
                                    public void onError() {
                                        applyDiscountCode(plainCode);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }

            private void applyDiscountCode(String code) {
                bottomSheet.dismiss();
                String couponCode = code;
                webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(couponCode) + ")");
            }
        });

        bottomSheet.show();
    }

    interface OnErrorCallback {
        void onError();
    }

    private void validateDiscountCode(
            final String discountCode,
            final BottomSheetDialog bottomSheet,
            final OnErrorCallback onErrorCallback
    ) {

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {

            jsonObject1.put("discount_data", discountCode);
            jsonObject.put("json_data", jsonObject1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = CurrencyFormatter.getInstance(requireContext()).getSetting("scripts_url", R.string.scripts_url) + "Scripts/read-discount?store=" + AppConfig.appDetails.getMyshopify_domain();
        DiscountReadRequest requestSingle = new DiscountReadRequest(requireActivity(), jsonObject, url);
        requestSingle.request().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JSONObject obj) {
                handleDiscountResponse(obj);
            }

            @Override
            public void onError(Throwable e) {
                onErrorCallback.onError();
            }

            @Override
            public void onComplete() {
            }

            public void handleDiscountResponse(JSONObject response) {
                Log.v("READ_DISCOUNT", "Response -> " + response);
                try {
                    JSONObject dataObject = response.getJSONObject("data");

                    if (dataObject.has("shop")) {
                        JSONObject shopObject = dataObject.getJSONObject("shop");

                        if (shopObject.has("priceRules")) {
                            JSONObject priceRulesObject = shopObject.getJSONObject("priceRules");

                            if (priceRulesObject.has("edges")) {
                                JSONArray edgesArray = priceRulesObject.getJSONArray("edges");

                                boolean hasDiscountCode = false;
                                for (int i = 0; i < edgesArray.length(); i++) {
                                    JSONObject edgesObject = edgesArray.getJSONObject(i);

                                    if (edgesObject.has("node")) {
                                        JSONObject node = edgesObject.getJSONObject("node");

                                        if (node.has("target")) {
                                            node.getString("target");
                                        }

                                        if (node.has("discountCodes")) {
                                            JSONObject discountCodesObject = node.getJSONObject("discountCodes");

                                            if (discountCodesObject.has("edges")) {
                                                JSONArray discountCodesEdgesArray = discountCodesObject.getJSONArray("edges");

                                                for (int j = 0; j < discountCodesEdgesArray.length(); j++) {
                                                    JSONObject discountCodesEdgesObject = discountCodesEdgesArray.getJSONObject(j);

                                                    if (discountCodesEdgesObject.has("node")) {
                                                        JSONObject discountCodesNode = discountCodesEdgesObject.getJSONObject("node");

                                                        if (discountCodesNode.has("code")) {
                                                            String code = discountCodesNode.getString("code");
                                                            if (code.equalsIgnoreCase(discountCode)) {
                                                                hasDiscountCode = true;
                                                            }
                                                        }

                                                    }

                                                    if (hasDiscountCode) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if (hasDiscountCode) {
                                            bottomSheet.dismiss();
                                            webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discountCode) + ")");
                                            break;
                                        }
                                    }
                                }

                                if (!hasDiscountCode) {
                                    bottomSheet.dismiss();
                                    String tagDiscount = mActivity.getSharedPreferences(
                                            mActivity.getPackageName(), Context.MODE_PRIVATE).getString(mActivity.getString(R.string.tag_mobile_discount), "");
                                    String discount = discountCode;
                                    if (!TextUtils.isEmpty(discount) && discount.contains(tagDiscount)) {
                                        discount = discount.replace(tagDiscount, "");
                                    }
                                    webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discount) + ")");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onErrorCallback.onError();
                }
            }

        });
    }


    private Storefront.MailingAddressInput toMailingAddressInput(AddressModel addressModel) {
        Storefront.MailingAddressInput mailingAddressInput = new Storefront.MailingAddressInput();
        mailingAddressInput.setAddress1(addressModel.getAddress1())
                .setAddress2(addressModel.getAddress2())
                .setCity(addressModel.getCity())
                .setCompany(addressModel.getCompany())
                .setCountry(addressModel.getCountry())
                .setFirstName(addressModel.getFirst_name())
                .setLastName(addressModel.getLast_name())
                .setPhone(addressModel.getMobile())
                .setProvince(addressModel.getState())
                .setZip(cartUtils.formatPincode(addressModel.getPincode()));

        return mailingAddressInput;
    }

    private void openLoginScreen() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("app_id", AppConfig.appDetails.getApp_id());
        intent.putExtra("api_key", ErrorConstants.apiKey);
        intent.putExtra(mActivity.getString(R.string.tag_analytics_macro_source_screen), mActivity.getString(R.string.tag_source_screen_web_checkout));
        intent.putExtra("isFromCheckout", true);
        intent.putExtra("is_guest_login", false);
        startActivityForResult(intent, 100);
    }

    private void sendGuestLoginAnalytics(String email) {
        try {
            Logger.log("OPayPg-", "sendGuestLoginAnalytics: " + email);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(mActivity.getString(R.string.tag_analytics_feature_name),
                    mActivity.getString(R.string.tag_analytics_guest_login));
            jsonObject.put(mActivity.getString(R.string.tag_analytics_action),
                    mActivity.getString(R.string.action_guest_login));
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(mActivity.getString(R.string.tag_analytics_macro_cust_email), email);
            if (mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean(mActivity.getString(R.string.tag_isWebCheckout), false)) {
                hashMap.put(mActivity.getString(R.string.tag_analytics_macro_source_screen),
                        mActivity.getString(R.string.tag_source_screen_web_checkout));
            } else if (isFromBuyNow) {
                hashMap.put(mActivity.getString(R.string.tag_analytics_macro_source_screen),
                        mActivity.getString(R.string.tag_source_screen_buy_now));
            } else {
                hashMap.put(mActivity.getString(R.string.tag_analytics_macro_source_screen),
                        getString(R.string.tag_source_screen_place_order));
            }
            cartUtils.sendAnalyticsEvent(hashMap, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(),
                    ErrorConstants.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            boolean isCartSync = true;
            if (null != data && data.hasExtra("cart_sync"))
                isCartSync = data.getBooleanExtra("cart_sync", true);

            if (isCartSync) {
                Bundle bundle = new Bundle();
                bundle.putString("ID", getString(R.string.get_view_type));
                sendRequest(16, bundle);
            } else {
                if (!isFromBuyNow)
                    getActivity().finish();
            }
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
            String customerJson = sharedPreferences.getString("CUSTOMERNEWTOKEN", "");
            Customer.AccessToken customerToken = new Gson().fromJson(customerJson, Customer.AccessToken.class);
            if (featureDetails.has("elements_json")) {
                try {
                    JSONObject eJsonObject = featureDetails.getJSONObject("elements_json");
                    if (eJsonObject.has("webview_url")) {
                        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                        additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", customerToken.accessToken);
                        webView.loadUrl(lastLoadedUrl, additionalHttpHeaders);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

            String pendingCheckoutId = "";
            if (sdkUtility.getCheckoutNew() != null) {
                pendingCheckoutId = SDKUtility.getInstance(mActivity).getCheckoutNew().id;
            }

            if (pendingCheckoutId.isEmpty()) {
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", customerToken.accessToken);
                webView.loadUrl(lastLoadedUrl, additionalHttpHeaders);
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            checkoutPending = true;
            if (networkUtils.isConnected())
                errorView.setVisibility(View.GONE);
            final String checkoutId = pendingCheckoutId;
            new CustomerCheckoutService(ShopifyClient.getInstance(),
                    SDKUtility.graphClient()).
                    associateCustomer(new ID(pendingCheckoutId), customerToken.accessToken, new ShopifyCallbacks.OrderCallback() {

                        @Override
                        public void onResponse(Object obj) {
                            handleCheckout((Checkout) obj);
                        }

                        public void handleCheckout(Checkout checkout) {
                            if (SDKUtility.getCustomer() != null &&
                                    SDKUtility.getCustomer().defaultAddress != null) {
                                hasCustomerCheckout = true;
                                new ShippingAddressService(ShopifyClient.getInstance(),
                                        SDKUtility.graphClient()).updateShippingAddress(new ID(checkoutId),
                                        toMailingAddressInput(SDKUtility.getCustomer().defaultAddress),
                                        new ShopifyCallbacks.OrderCallback() {

                                            @Override
                                            public void onResponse(Object obj) {
                                                handleCheckout((Checkout) obj);
                                            }

                                            public void handleCheckout(Checkout checkout) {
                                                checkoutPending = false;
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressBar.setVisibility(View.GONE);
                                                        webView.setVisibility(View.VISIBLE);
                                                    }
                                                }, 1500);
                                                sdkUtility.setCheckoutNew(checkout);
                                                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                                                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", customerToken.accessToken);
                                                webView.loadUrl(checkout.webUrl, additionalHttpHeaders);
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                if (networkUtils.isConnected()) {
                                                    progressBar.setVisibility(View.GONE);
                                                    webView.setVisibility(View.VISIBLE);
                                                    checkoutPending = false;
                                                    sdkUtility.setCheckoutNew(checkout);
                                                    Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                                                    additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", customerToken.accessToken);
                                                    webView.loadUrl(checkout.webUrl, additionalHttpHeaders);
                                                } else {
                                                    webView.setVisibility(View.GONE);
                                                    showErrorView(mActivity.getString(R.string.check_internet), lastLoadedUrl);
                                                }
                                            }
                                        });
                            } else {
                                checkoutPending = false;
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                    }
                                }, 1500);
                                sdkUtility.setCheckoutNew(checkout);
                                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", customerToken.accessToken);
                                webView.loadUrl(checkout.webUrl, additionalHttpHeaders);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (networkUtils.isConnected()) {
                                checkoutPending = false;
                                webView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                webView.setVisibility(View.GONE);
                                showErrorView(mActivity.getString(R.string.check_internet), lastLoadedUrl);
                            }
                            if (error != null) {
                                Logger.log("Error $", "" + error.getMessage());
                            }
                        }

                    });

        } else if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(mActivity.getString(R.string.required)))
                mActivity.finish();
        }
    }

    private void trackCheckoutEvent(final String eventName, final Bundle bundle, final LinkedHashMap<String, Object> event_body) {
        Checkout checkout = sdkUtility.getCheckoutNew();
        Storefront.CheckoutQueryDefinition definition = new DefaultCheckoutQuery();
        if (checkout.shippingLine == null)
            definition = new BasicCheckoutQuery();
        new CheckoutFetchRequest(SDKUtility.graphClient()).fetch(checkout.id, definition).execute()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleCheckout((Checkout) obj);
                    }

                    public void handleCheckout(Checkout checkout) {
                        sdkUtility.setCheckoutNew(checkout);
                        Logger.log("##_test", "Checkout Object updated.");
                        Checkout modifiedCheckout = sdkUtility.getCheckoutNew();
                        if (eventName.equals(mActivity.getString(R.string.ct_discount_coupon))) {
                            List<Checkout.DiscountAllocation> discountAllocationList = modifiedCheckout.discountAllocations;
                            double totalDiscount = 0.0;
                            for (int i = 0; i < discountAllocationList.size(); i++) {
                                totalDiscount = totalDiscount + discountAllocationList.get(i).amount.doubleValue();
                                Logger.log("##cross_check_discount", discountAllocationList.get(i).discountApplications + ", discount:" + discountAllocationList.get(i).amount);
                            }
                            if (totalDiscount != 0.0)
                                CartModel.getDiscount().amount = String.valueOf(totalDiscount);
                            if (event_body.size() > 0) {
                                String discount = CartModel.getDiscount() == null ? "0" : CartModel.getDiscount().amount;
                                event_body.put("Price", discount);
                                cartUtils.trackEvent(eventName, event_body);
                            }
                            if (bundle.get("action").equals("Removed"))
                                CartModel.clearDiscount();
                        }
                        if (eventName.equals(mActivity.getString(R.string.ct_gift_card))) {
                            String giftcard_coupon_code = bundle.getString("gift_card_code");
                            BigDecimal balanceVal = BigDecimal.ZERO;
                            if (modifiedCheckout.appliedGiftCards != null && modifiedCheckout.appliedGiftCards.size() > 0) {
                                List<Checkout.GiftCardUsage> giftCardUsageList = modifiedCheckout.appliedGiftCards;
                                for (int i = 0; i < modifiedCheckout.appliedGiftCards.size(); i++) {
                                    String last4charCode = giftcard_coupon_code.substring(giftcard_coupon_code.length() - 4);
                                    Logger.log("##_coupon_4char_code_", last4charCode);
                                    if (last4charCode.equals(modifiedCheckout.appliedGiftCards.get(i).lastCharacters)) {
                                        balanceVal = modifiedCheckout.appliedGiftCards.get(i).balance;
                                        Logger.log("##_balance_" + giftcard_coupon_code, balanceVal.toString());
                                    }
                                    Logger.log("##cross_check_gift_card", giftCardUsageList.get(i).lastCharacters + ", Amt Used:" + giftCardUsageList.get(i).amountUsed + ", Balance:" + giftCardUsageList.get(i).balance);
                                }
                            }
                            if (event_body.size() > 0) {
                                event_body.put("Balance", balanceVal.toString());
                                cartUtils.trackEvent(eventName, event_body);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.log("##_test", error.getMessage());
                        cartUtils.trackEvent(eventName, event_body);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void openThreeDSecure(final Payment paymentModel) {
        new CreditCardPaymentTask(mActivity, paymentModel.id,
                mActivity.getString(R.string.title_checkout), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                paymentId = paymentModel.id;
                finishWithResult("Success");
            }

            @Override
            public void onTaskFailed(Object result) {
                finishWithResult("Fail");
            }
        }).execute();
    }

    /** The return URL's checkout (…/checkouts/<token>/…) is kept, and its order's id handed back with the URL. */
    private void finishWithOrderOf(final String url) {
        if (!url.contains("/checkouts/")) {
            finishWithResult(url);
            return;
        }
        String token = url.substring(url.indexOf("/checkouts/") + "/checkouts/".length()).split("[/?#]")[0];
        new CheckoutFetchRequest(SDKUtility.graphClient()).fetch("gid://shopify/Checkout/" + token, new DefaultCheckoutQuery()).execute()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkout -> {
                    sdkUtility.setCheckoutNew(checkout);
                    if (checkout.order != null)
                        orderId = checkout.order.id;
                    finishWithResult(url);
                }, error -> finishWithResult(url));
    }

    private void finishWithResult(String url) {
        Intent intent = new Intent();
        intent.putExtra(mActivity.getString
                (R.string.tag_is_from_buy_now), isFromBuyNow);
        intent.putExtra("url", url);
        intent.putExtra(mActivity.getString
                (R.string.tag_payment_model), paymentModel);
        intent.putExtra("payment_amount", paymentAmount);
        intent.putExtra("orderId", orderId);
        intent.putExtra("payment_id", paymentId);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
        mActivity.overridePendingTransition
                (R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
    }

    public void startPaymentPolling() {
        try {
            timeoutHandler = new Handler();
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!networkUtils.isConnected()) {
                        showMessage(mActivity.getString(R.string.check_internet));
                        timeoutHandler.postDelayed(timeoutRunnable, 180 * 1000);
                    } else {
                        Intent intent = new Intent("payment_polling_broadcast_webview");
                        mActivity.sendBroadcast(intent);
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                    }
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, 180 * 1000);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (timeoutHandler != null) {
                if (timeoutRunnable != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
            }
        } catch (Exception e) {

        }
    }
}
