package ecommerce.plobalapps.preview.fragments;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.CustomTabsHelper;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.network.ApiService;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorLogConfig;
import plobalapps.android.baselib.utils.ExceptionLogTask;
import plobalapps.android.baselib.utils.ShopConfig;

public class HomeLayoutFragment extends BaseFragment {
    public boolean isEmpty = false;
    public ArrayList<LayoutModel> layoutModels;
    private RelativeLayout relativeLayout;
    private PAEventLogger eventLogger;
    private AppConfigManager dataManager;
    private boolean adEnabled;
    public boolean isRefreshing = false;
    private FragmentCommunication callback;
    boolean isLoading = false;
    private AppDetailsProvider appDetailsProvider;


    @Override
    public void onStart() {

        super.onStart();
    }

    private void addWebView(final LinearLayout framelayout, final LayoutModel displayItem, boolean isExternalFeature) {
        framelayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;

        if (!TextUtils.isEmpty(displayItem.getUrl())) {
            View view = inflater.inflate(R.layout.webview_1_layout, null);
            final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            webView.setLayoutParams(layoutParams);

            WebView.setWebContentsDebuggingEnabled(true);

            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            view.setVisibility(View.VISIBLE);

            webView.addJavascriptInterface(new LayoutItemHelper(activity), "AndroidBridge");
            JSONObject deviceInfo = appDetailsProvider.getDeviceInfo(activity.getApplicationContext(), (AddressModel) null);
            JSONObject body = new JSONObject();
            try {
                deviceInfo.put("x-plobal-shop-url", ShopConfig.shop.getMyshopify_domain());
                deviceInfo.put("screen", "home_page");
                body.put("json_data", deviceInfo);
            } catch (Exception e) {

            }
            String mAction = "POST";
            if (!TextUtils.isEmpty(displayItem.getExtra_details())) {
                mAction = displayItem.getExtra_details();
            }
            switch (mAction) {
                case "GET":
                    webView.loadUrl(displayItem.getUrl());
                    break;
                case "POST":
                    JSONObject headers = new JSONObject();
                    try {
                        headers.put("Version-No", String.valueOf(785L));
                    } catch (Exception e) {

                    }
                    new ApiService.PostRequest(displayItem.getUrl(), body, headers)
                            .toObservable().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.c()).a(
                            new io.a.f.a_2() {
                                @Override
                                public void onNext(Object o) {
                                    String string = (String) o;
                                    if (!TextUtils.isEmpty(string)) {
                                        webView.loadDataWithBaseURL(displayItem.getUrl(), string, "text/html; charset=UTF-8", null, null);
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

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isSameOrigin(url, displayItem.getUrl())) {
                        view.addJavascriptInterface(new LayoutItemHelper(activity), "AndroidBridge");
                    } else {
                        view.removeJavascriptInterface("AndroidBridge");
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView failedView, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    super.onReceivedError(failedView, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView failedView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(failedView, request, error);
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            });
            framelayout.addView(view);
        }
    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    private void handleBannerClick(String isTracking, BannerModel bannerModel, int position) {
        Intent intent = null;
        try {
            JSONObject featureDetails = null;
            if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    featureDetails = new JSONObject();
                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        featureDetails.put("feature_name", bannerModel.getBanner_name());
                    } else
                        featureDetails.put("feature_name", " ");
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appDetailsProvider.getAppDetails(activity));
                    JSONObject elements_json = new JSONObject();

                    elements_json.put("webview_url", bannerModel.getWeb_url());
                    featureDetails.put("elements_json", elements_json);
                    intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    Uri webpage = Uri.parse(bannerModel.getWeb_url());
                    androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                    builder.a(cartUtils.getThemeColor());
                    builder.a(true);
                    Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                    builder.a(backButton);
                    builder.a();
                    androidx.browser.a.c_2 customTabsIntent = builder.b();
                    customTabsIntent.a(getActivity(), webpage);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", appDetailsProvider.getProductFromBanner(bannerModel));
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories)) || bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase("app_feature")) {
                CurrencyFormatter pref = CurrencyFormatter.getInstance(activity.getApplicationContext());
                String bannerId = bannerModel.getBanner_id();
                String[] banner_id = bannerId.split("/");
                String default_json = pref.getFeatureData(banner_id[0]);
                if (!TextUtils.isEmpty(default_json)) {
                    JSONObject featureJson = new JSONObject(default_json);
                    String layout_id = "";
                    if (featureJson.has("layout_id")) {
                        layout_id = featureJson.getString("layout_id");
                        if (!layout_id.equalsIgnoreCase(activity.getString(R.string.layout_id_category_3))) {
                            layout_id = "";
                        }
                    }
                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                    try {
                        JSONObject elementsJson = featureJson.getJSONObject("elements_json");
                        String effectId = featureJson.getString("feature_id");
                        // source of the categories, taken from the configuration's type
                        String categorySource = "local";
                        if (elementsJson.has("configuration")) {
                            JSONObject configurationJson = elementsJson.getJSONObject("configuration");
                            if (configurationJson.has("type")) {
                                categorySource = configurationJson.getString("type");
                            }
                        }
                        CategoryConfigModel categoryConfigModel = null;
                        Object itemObj = elementsJson;
                        for (int i = 1; i < banner_id.length; i++) {
                            if (effectId.equals(getString(R.string.config_shop_categories))) //categories
                            {
                                if (i == 1) {
                                    //identify the theme saved in configuration
                                    if (!elementsJson.isNull(banner_id[1])) {
                                        if (elementsJson.get(banner_id[1]) instanceof JSONObject) {
                                            JSONObject categoryJsonObj = elementsJson.getJSONObject(banner_id[1]);
                                            categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(categoryJsonObj, null);
                                        }
                                    }
                                }
                                if (itemObj instanceof JSONObject) {
                                    JSONObject objectdata = ((JSONObject) itemObj);
                                    itemObj = objectdata.get(banner_id[i]);
                                    if (!objectdata.isNull("configuration")) {
                                        categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(objectdata.getJSONObject("configuration"), categoryConfigModel);
                                    }
                                } else if (itemObj instanceof JSONArray) {
                                    JSONArray arrayObj = ((JSONArray) itemObj);
                                    if (banner_id[i].matches("[0-9]+") && arrayObj != null && arrayObj.length() > 0) {
                                        int pos = Integer.parseInt(banner_id[i]);
                                        itemObj = arrayObj.get(pos);
                                    }

                                }
                            }
                        }

                        CategoryModel internalCategory = null;
                        if (itemObj instanceof JSONObject) {
                            internalCategory = dynamicLayoutUtility.getCategoryType(activity.getApplicationContext(), 0, (JSONObject) (itemObj), "-1");
                        } else if (itemObj instanceof JSONArray) {
                            JSONArray arrayObj = ((JSONArray) itemObj);
                            if (arrayObj != null && arrayObj.length() > 0) {
                                ArrayList<LayoutModel> items = dynamicLayoutUtility.getCategoryElementsList(activity, arrayObj, "-1");
                                internalCategory = items.get(0).getCategoryModel();
                            }
                        }
                        if (effectId.equals(getString(R.string.config_shop_categories)) && categorySource.equals("api")) {
                            // categories served by the API
                            if (internalCategory == null) {
                                internalCategory = new CategoryModel();
                            }
                            internalCategory.setCategoryType("sub_category");
                        }
                        appDetailsProvider.openCategory(activity, internalCategory, categoryConfigModel, layout_id, bannerModel.getBanner_id(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase("feature_link")) {

                try {
                    String banner_id = bannerModel.getBanner_id();
                    if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                        String[] split = banner_id.split("/");
                        banner_id = split[0];
                    }
                    String feature_data = cartUtils.getFeatureJson(banner_id);
                    if (!TextUtils.isEmpty(feature_data)) {
                        JSONObject feature_json = new JSONObject(feature_data);
                        String id = feature_json.getString("app_feature_id");
                        String featureStrId = feature_json.getString("feature_id");
                        if (cartUtils.isContainerFeature(id)) {
                            if (!TextUtils.isEmpty(id)) {
                                Bundle bundle = new Bundle();
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "7");
                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "5");
                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "2");
                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "CONTAINER_CATEGORY");
                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "8");
                                    if (feature_json.has("layout_id")) {
                                        String layoutId = feature_json.getString("layout_id");
                                        if (!TextUtils.isEmpty(layoutId) && layoutId.contains(getString(R.string.layout_id_home_3))) {
                                            banner_id = bannerModel.getBanner_id();
                                            if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                                                String[] split = banner_id.split("/");
                                                for (int j = 1; j < split.length; j++) {
                                                    String id_feature = split[j];
                                                    if (!id_feature.equals("configuration") && !id_feature.equals("arrangement")) {
                                                        if (j == split.length - 1) {
                                                            bundle.putString("_selectedapp_feature_id", id_feature);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "CONTAINER_IMAGES_GRID");
                                } else if ("32".equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "CONTAINER_SEARCH");
                                }
                                bundle.putString("app_details", appDetailsProvider.getAppDetails(activity).toString());
                                bundle.putString("feature_details", feature_json.toString());
                                bundle.putString("app_feature_id", id);
                                intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature_json.toString());
                                intent.putExtra("TAG", bundle);
                                activity.startActivity(intent);
                                if (!isTracking.equals("no_event")) {
                                    this.eventLogger.sendFeatureLinkedEvent(activity, id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                                }
                            } else {
                                openFeature(feature_json, featureStrId, id, new ConfigModel());
                                if (!isTracking.equals("no_event")) {
                                    this.eventLogger.sendFeatureLinkedEvent(activity, id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                                }
                            }
                        } else {
                            ConfigModel configModel = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(featureStrId)) {
                                feature_json.put("container_id", "8");
                                if (feature_json.has("layout_id")) {
                                    String layoutId = feature_json.getString("layout_id");
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.contains(getString(R.string.layout_id_home_3))) {
                                        banner_id = bannerModel.getBanner_id();
                                        if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                                            String[] split = banner_id.split("/");
                                            for (int j = 1; j < split.length; j++) {
                                                String id_feature = split[j];
                                                if (!id_feature.equals("configuration") && !id_feature.equals("arrangement")) {
                                                    if (j == split.length - 1) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("_selectedapp_feature_id", id_feature);
                                                        bundle.putString("app_feature_id", id);
                                                        configModel.object1 = bundle;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                            openFeature(feature_json, featureStrId, id, configModel);
                            if (!isTracking.equals("no_event")) {
                                this.eventLogger.sendFeatureLinkedEvent(activity, id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                CustomTabsHelper.INSTANCE.openUrl(getActivity(), bannerModel.getWeb_url());
            }

            if (!isTracking.equals("no_event")) {
                eventLogger.sendBannerPromoAnalytics(activity, isTracking, bannerModel, position);
            }
        } catch (Exception e) {
            new ExceptionLogTask(activity, e, ErrorLogConfig.ERROR_TYPE, ErrorLogConfig.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }
    }

    public void openFeature(JSONObject feature_details, String feature_unique_id, String feature_ab_id, ConfigModel configModel) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("32".equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "CONTAINER_SEARCH");
            }
            if (adEnabled) {
                //activity container
                Bundle bundle = new Bundle();
                if (configModel != null) {
                    if (configModel.object1 != null) {
                        bundle = (Bundle) configModel.object1;
                    }
                }
                bundle.putString("app_details", appDetailsProvider.getAppDetails(activity).toString());
                bundle.putString("feature_details", feature_details.toString());
                bundle.putString("app_feature_id", feature_ab_id);
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", feature_details.toString());
                activity.startActivity(intent);
            } else {
                callback.onFeatureSelected(feature_ab_id, "home_page", configModel);

            }
        } catch (Exception e) {

        }
    }
}
