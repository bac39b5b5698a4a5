package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.g.b.ae;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.AppSettings;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    private Context context = null;
    private JSONObject customerJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private WebView descriptionWebView;
    private RelativeLayout loadingLayout, descriptionLayout2;
    int selectedIndex = -1;
    int pageIndex = 0;
    private HashMap<String, String> orderAttributes;
    private ProductModel product = null;
    private boolean isTransparentBackground = false;
    private DotProgressBar progressBar;
    private ecommerce.plobalapps.preview.cache.AppDetailsProvider analyticsHelper;
    private LinearLayout optionsLayout;
    private String emptyText = "";
    boolean hasRelatedLoader;
    private HashMap<String, String> checkoutHooks;
    private LinearLayout contentLayout;

    RelativeLayout contentLayout2;
    private LinearLayout bottomContainer;
    int retryCount = 0;
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {
            //radius varies from 0 to 25
            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            script.setRadius(25f);
            script.forEach(output);

            output.copyTo(blurredBitmap);
            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri parsedUrl = Uri.parse(url);
            String host = parsedUrl.getHost();

            if (this.host.equals(host)) {
                return false;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }



    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                highlightView(v, 6);
            }
            AnalyticsTracker.instance.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }




    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    handleLoginResult(msg);
                    break;
                case 10:
                    handleRefreshResponse(msg);
                    break;
                case 43:
                    startBuyNowCheckout(msg);
                    break;
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 59:
                    showRelatedProducts(msg);
                    break;
                case 50:
                    loadDescription(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    private void showRelatedProducts(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            String type = bundle.getString(context.getString(R.string.type));
            boolean refreshMetaField = true;
            switch (type) {
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related":
                case "RecentViews":
                    IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                    View lastView = (View) integrationsModel.getDetailsObject();
                    RelativeLayout progressBarLayout = lastView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                    progressBarLayout.setVisibility(View.GONE);
                    if (isSuccess) {
                        ArrayList<ProductModel> mProductList = bundle.getParcelableArrayList(getString(R.string.list));
                        lastView.findViewById(R.id.horizontal_scroll_products_relativeLayout).setVisibility(View.VISIBLE);
                        RecyclerView recyclerView2 = lastView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        recyclerView2.setLayoutManager(new LinearLayoutManager(this, 0, false));
                        recyclerView2.setHasFixedSize(true);
                        final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(),
                                mProductList, type, getString(R.string.tag_analytics_pdp), customerJson, isTransparentBackground);
                        recyclerView2.setAdapter(adapter);
                        if (refreshMetaField && metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                            refreshMetaField = false;
                            analyticsHelper.fetchDetails(getApplicationContext(), mProductList, source, true, false, metafieldIdentifiers, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                }
                            });

                        }
                        if (refreshMetaField && ConfigHelper.isCheckoutEnabled()) {
                            analyticsHelper.fetchDetails(getApplicationContext(), mProductList, source, true, true, metafieldIdentifiers, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                }
                            });
                        }
                        if (hasRelatedLoader) {
                            loadRelatedProducts(mProductList, adapter);
                        }
                    } else {
                        contentLayout.removeView(lastView);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void loadDescription(Message msg) {
        descriptionWebView.getSettings().setUserAgentString(descriptionWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        try {
            if (isTransparentBackground)
                descriptionWebView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            Bundle bundle2 = msg.getData();
            boolean isSuccess = bundle2.getBoolean("REQUEST_STATUS");
            boolean isUrl = bundle2.getBoolean(getString(R.string.is_desc_url),false);
            if (isSuccess) {
                String productDescription = product.getDescription();
                if (AppSettings.LanguageSettings.enabled) {
                    if (product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) {
                        productDescription = product.product_selected_lang_description;
                    }
                }
                String productDetailsContent = bundle2.getString(getString(R.string.bundle_pdp_desc), productDescription);
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                WebView.setWebContentsDebuggingEnabled(true);
                if(isUrl){
                    if (TextUtils.isEmpty(productDetailsContent) || productDetailsContent.equalsIgnoreCase("null")) {
                        descriptionLayout2.setVisibility(View.GONE);
                        return;
                    }
                    descriptionWebView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    descriptionWebView.setWebViewClient(new HostWebViewClient(productDetailsContent));
                    descriptionWebView.loadUrl(productDetailsContent);
                    return;
                }
                // a missing flag is treated like false
                boolean isWithCss = false;
                if (bundle2.containsKey(getString(R.string.is_desc_with_css))) {
                    isWithCss = bundle2.getBoolean(getString(R.string.is_desc_with_css));
                }
                if (!isWithCss) {

                    if (TextUtils.isEmpty(productDetailsContent) || productDetailsContent.equalsIgnoreCase("null")) {
                        descriptionLayout2.setVisibility(View.GONE);
                        return;
                    }
                    productDetailsContent = productDetailsContent.replace("\\\"", "\"");
                    productDetailsContent = productDetailsContent.replace("\\n", "");
                    String css = "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}";
                    css += "</style>";
                    productDetailsContent = productDetailsContent + css;
                    descriptionWebView.loadDataWithBaseURL((String) null, productDetailsContent, "text/html; charset=utf-8", "utf8", (String) null);
                    descriptionLayout2.setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.isEmpty(productDetailsContent) || productDetailsContent.equalsIgnoreCase("null")) {
                        descriptionLayout2.setVisibility(View.GONE);
                        return;
                    }
                    productDetailsContent = productDetailsContent.replace("\\\"", "\"");
                    productDetailsContent = productDetailsContent.replace("\\n", "");
                    productDetailsContent = productDetailsContent.replace("#", "%23");
                    descriptionLayout2.setVisibility(View.VISIBLE);
                    descriptionWebView.loadData(productDetailsContent, "text/html; charset=UTF-8", null);
                }
            } else {
                descriptionLayout2.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            descriptionLayout2.setVisibility(View.GONE);
        }

    }

    private void startBuyNowCheckout(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (isSuccess) {
                try {
                    PaymentOptionsModel paymentOptionModel = new PaymentOptionsModel();
                    paymentOptionModel.setName("Other");
                    paymentOptionModel.setId("other");

                    JSONObject json = new JSONObject();
                    json.put("feature_name", getString(R.string.title_checkout));
                    json.put("container_id", "1");
                    Intent intent = new Intent(this, MainActivityContainer.class);
                    intent.putExtra("feature_details", json.toString());
                    intent.putExtra("payment_amount", getSelectedVariantPrice());
                    intent.putExtra("orderId", String.valueOf(0));
                    intent.putExtra(getString(R.string.tag_payment_model), paymentOptionModel);
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    startActivityForResult(intent, 301);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName());
                }
            } else if (bundle.containsKey(getString(R.string.message))) {
                String message = bundle.getString(getString(R.string.message));
                showValidationFailedPopup(message);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    private void handleLoginResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (isSuccess) {
                String requestId = bundle.getString("ID");
                if (requestId.equalsIgnoreCase(getString(R.string.get_view_type))) {
                    boolean isNativeCheckout = bundle.getBoolean(getString(R.string.get_view_type));
                    if (isNativeCheckout) {
                        if (bundle.containsKey("TAG")) {
                            String checkoutType = bundle.getString("TAG");
                            if (!TextUtils.isEmpty(ErrorConstants.versionTag) && ErrorConstants.versionTag.equalsIgnoreCase("version_1")) {
                                showPaymentSheet(checkoutType);
                            } else if (checkoutType.equalsIgnoreCase(getString(R.string.required)) ||
                                    checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                boolean isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                                if (isLoggedIn) {
                                    float total = getSelectedVariantPrice();
                                    trackPrice(total);
                                    Intent intent = new Intent(this, OnePageCheckoutActivity.class);
                                    if (orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes", orderAttributes);
                                    }
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra("payment_amount", total);
                                    startActivityForResult(intent, 300);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                        float total = getSelectedVariantPrice();
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", checkoutHooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        intent.putExtra("payment_amount", total);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                        if (checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                            intent.putExtra("is_guest_login", true);
                                        } else {
                                            intent.putExtra("is_guest_login", false);
                                        }
                                        startActivityForResult(intent, 201);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(this, GuestLoginActivity.class);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    intent.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    intent.putExtra("order_attributes", orderAttributes);
                                }
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("is_guest_login", true);
                                startActivityForResult(intent, 203);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    } else if (preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                        if (bundle.containsKey("TAG")) {
                            String checkoutType = bundle.getString("TAG");
                            if (checkoutType.equalsIgnoreCase(getString(R.string.required)) ||
                                    checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                boolean isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                                if (isLoggedIn) {
                                    // logged in users continue to the web checkout
                                    try {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        Bundle bundle2 = new Bundle();

                                        bundle2.putSerializable("TAG", getResources().getString(R.string.webview));
                                        if (orderAttributes.size() != 0) {
                                            bundle2.putSerializable("order_attributes", orderAttributes);
                                        }

                                        sendMessage(43, bundle2);
                                    } catch (Exception ex) {
                                    }
                                } else if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                    float total = getSelectedVariantPrice();
                                    Intent intent = new Intent(this, LoginActivity.class);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if (orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes", orderAttributes);
                                    }
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra("payment_amount", total);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                    if (checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);
                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }
                                    startActivityForResult(intent, 201);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } else {
                                Intent intent = new Intent(this, GuestLoginActivity.class);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    intent.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    intent.putExtra("order_attributes", orderAttributes);
                                }
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("is_guest_login", true);
                                startActivityForResult(intent, 203);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    } else {
                        try {
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("TAG", getResources().getString(R.string.webview));
                            if (orderAttributes.size() != 0) {
                                bundle2.putSerializable("order_attributes", orderAttributes);
                            }
                            sendMessage(43, bundle2);
                        } catch (Exception ex) {
                        }
                    }
                }
            } else if (NetworkUtils.isNetworkAvailable()) {
                showRetryDialog();
            } else {
                showInternetError(getString(R.string.check_internet));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    private void showRetryDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.customer_account_detail_fail)).setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", getString(R.string.get_view_type));
                    sendMessage(16, bundle);
                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }
}
