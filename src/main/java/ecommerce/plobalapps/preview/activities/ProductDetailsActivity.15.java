package ecommerce.plobalapps.preview.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chahinem.pageindicator.PageIndicator;
import com.g.b.ae;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.ShareHelper;
import ecommerce.plobalapps.preview.fragments.ReviewsFragment;
import ecommerce.plobalapps.shopify.buy3.requests.products.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.buy3.utils.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest;
import ecommerce.plobalapps.shopify.requests.web.HtmlRequest;
import ecommerce.plobalapps.shopify.requests.web.JsonApiRequest;

import io.a.h_2;
import java.util.ArrayList;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.config.AppConfigManager;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity  implements ActivityCallbacks {

    public static boolean isActive;

    boolean hasRelatedLoader;

    private LayoutInflater layoutInflater;

    private String productId = "";
    private String purchaseType = "0";
    private ArrayList<IntegrationsModel> integrations;
    private ProductModel product = null;

    private View reviewDividerView;
    private Variant selectedVariant = null;
    private PageIndicator pageIndicator;
    private boolean isTransparentBackground = false;

    private View subscriptionOptionsView;
    private DotProgressBar relatedProgress;
    private RecyclerView relatedProductsList;

    private TextView reviewCountText;
    private RatingBar reviewRatingBar;

    private ConstraintLayout reviewInnerLayout;
    private RelativeLayout reviewSeeMoreLayout;
    RelativeLayout contentLayout2;

    private boolean isCartLoaded;
    private LinearLayout belowOptionsContainer;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowHeaderLayout;
    private LinearLayout belowImageGalleryLayout;
    private LinearLayout contentLayout;
    private LinearLayout bottomActionsLayout;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private LinearLayout bundleLayout;
    private ArrayList<IntegrationsModel> integrations2;

    private Context context =null;
    int pageIndex=0;
    int retryCount=0;

    private int quantity = 1;

    private AppConfigManager eventManager;
    private String currentImageUrl = "";
    private AppDetailsProvider analyticsHelper;
    private JSONObject customerJson;
    private JSONObject iconConfig;
    private ArrayList<String> imageUrls;

    int selectedIndex=-1;
    long lastUpdateTime=0;

    public class BlurTransformation implements ae  {
        private RenderScript renderScript;

        @Override
        public Bitmap a(Bitmap bitmap) {
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            ScriptIntrinsicBlur script
                    = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            script.setRadius(25.0F);
            script.forEach(output);
            output.copyTo(blurredBitmap);
            bitmap.recycle();

            return blurredBitmap;
        }

        public BlurTransformation(Context context) {
            super();
            renderScript = RenderScript.create(context);
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    public void loadDetailSections() {
        try {
            for (int i = 0; i < integrations2.size(); i++) {
                View expandableLayout;
                IntegrationsModel integration = integrations2.get(i);
                String displayMode = "";
                boolean showSubscriptionOptions = false;

                switch (integration.getType()) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                    case "RecentViews":
                        expandableLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        ((TextView) expandableLayout.findViewById(R.id.horizontal_scroll_products_textView)).setText(integration.getLabel());
                        applyLayoutConfig((RelativeLayout) expandableLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout), (ImageView) expandableLayout.findViewById(R.id.horizontal_scroll_products_imageView));
                        processIntegration(integration);
                        break;
                    case "reviews":
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject extraDetails = new JSONObject(integration.getExtra_details());
                                if (extraDetails.has("display")) {
                                    displayMode = extraDetails.getString("display");
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (!TextUtils.isEmpty(displayMode) && displayMode.equalsIgnoreCase("dialog")) {
                            expandableLayout = layoutInflater.inflate(R.layout.list_item_more, null);
                            TextView textView = expandableLayout.findViewById(R.id.txtListItem);
                            textView.setText(getString(R.string.reviews));
                            textView.setAllCaps(true);

                            expandableLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(connectionDetector.isConnected()) {
                                        ReviewsFragment reviewFragment = new ReviewsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Product_id", product.getProduct_id());
                                        bundle.putString("type", integration.getId());
                                        bundle.putParcelable("product", product);
                                        reviewFragment.setArguments(bundle);
                                        reviewFragment.open(getSupportFragmentManager(), reviewFragment.getTag());
                                    }else{
                                        showMessage(ProductDetailsActivity.this.context.getResources().getString(R.string.check_internet));
                                    }
                                }
                            });
                        } else {
                            expandableLayout = layoutInflater.inflate(R.layout.product_review, null);
                            reviewRatingBar = expandableLayout.findViewById(R.id.product_review_rt_review);
                            final TextView writeReviewText = expandableLayout.findViewById(R.id.product_review_tv_write_review);
                            reviewCountText = expandableLayout.findViewById(R.id.product_review_textView_reviewcount);
                            relatedProductsList = expandableLayout.findViewById(R.id.vertical_scroll_review_recyclerView);
                            TextView seeMoreText = expandableLayout.findViewById(R.id.product_review_textView_see_more);
                            relatedProgress = expandableLayout.findViewById(R.id.review_progressBar);
                            reviewInnerLayout = expandableLayout.findViewById(R.id.review_inner_layout);
                            reviewSeeMoreLayout = expandableLayout.findViewById(R.id.layout_product_review_textView_see_more);
                            if (isTransparentBackground) {
                                reviewSeeMoreLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            }
                            reviewDividerView = expandableLayout.findViewById(R.id.product_review_top_view_divider);
                            writeReviewText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(connectionDetector.isConnected()) {
                                        showWriteReviewDialog(integration.getId());
                                    }else{
                                        showMessage(ProductDetailsActivity.this.context.getResources().getString(R.string.check_internet));
                                    }
                                }
                            });
                            seeMoreText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ProductDetailsActivity.this, ProductReviewActivity.class);
                                    intent.putExtra("Product_id", product.getProduct_id());
                                    intent.putExtra("type", integration.getId());
                                    startActivity(intent);
                                }
                            });
                            loadReviews(integration.getId());
                        }
                        break;
                    case "quantity_selector":
                        isCartLoaded = true;
                        findViewById(R.id.quantity_selector_RelativeLayout).setVisibility(View.VISIBLE);
                        final ImageView minusImageView = (ImageView) findViewById(R.id.product_item_addtocart_minus);
                        final ImageView plusImageView = (ImageView) findViewById(R.id.product_item_addtocart_plus);
                        RelativeLayout quantityHeaderLayout = (RelativeLayout) findViewById(R.id.product_item_quantity_header_relativeLayout);
                        RelativeLayout addToCartLayout = (RelativeLayout) findViewById(R.id.product_item_addtocart_RelativeLayout);

                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                if (!iconConfig.getJSONObject("icon").getBoolean("show")) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addToCartLayout.getLayoutParams();
                                    layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        applyLayoutConfig(quantityHeaderLayout, (ImageView) findViewById(R.id.img_quantity_selector));
                        final EditText quantityText = (EditText) findViewById(R.id.product_item_addtocart_total_quantity);
                        if (isTransparentBackground) {
                            minusImageView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            plusImageView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            addToCartLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_border_transparent));
                        }
                        plusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(quantityText.getText().toString())) {
                                    quantity++;
                                    AnalyticsLogger.log("PDPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
                                    quantityText.setText(String.valueOf(quantity));
                                    triggerEvent("quantity_update");
                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }

                            }
                        });
                        minusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(quantityText.getText().toString())) {
                                    if (quantity > 1) {
                                        quantity--;
                                        triggerEvent("quantity_update");

                                    } else {
                                        showMessage(getString(R.string.cart_edit_quantity));
                                    }
                                    AnalyticsLogger.log("PDPg-minus_ImageView-setOnClickListener-quantity-" + quantity);
                                    quantityText.setText(String.valueOf(quantity));

                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }

                            }
                        });
                        quantityText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v2, int actionId, KeyEvent event) {
                                if (actionId != 6) {
                                    return false;
                                }
                                if (!TextUtils.isEmpty(quantityText.getText().toString())) {
                                    int enteredQuantity = Integer.parseInt(quantityText.getText().toString());
                                    AnalyticsLogger.log("PDPg-edit_quantity_editText-setOnClickListener-quantity-" + enteredQuantity);
                                    if (enteredQuantity < 1) {
                                        showMessage(getString(R.string.cart_edit_quantity));
                                    } else {
                                        quantity = enteredQuantity;
                                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                        triggerEvent("quantity_update");
                                    }

                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }
                                return true;
                            }
                        });
                        quantityText.setText(String.valueOf(quantity));
                        continue;
                    case "shopify_recommendation":
                        expandableLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        ((TextView) expandableLayout.findViewById(R.id.horizontal_scroll_products_textView)).setText(integration.getLabel());
                        applyLayoutConfig((RelativeLayout) expandableLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout), (ImageView) expandableLayout.findViewById(R.id.horizontal_scroll_products_imageView));
                        ConfigModel configModel = new ConfigModel();

                        configModel.object1 = this.metafieldIdentifiers;
                        if(!TextUtils.isEmpty(integration.getExtra_details())) {
                            configModel.object2 = integration.getExtra_details();
                        }

                        new RelatedProductsRequest(SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp),true).withProduct(product.getProduct_id(),  configModel)
                                .getObservable()
                                .b(io.a.i.a_2.b())
                                .a(io.a.a.b.a_2.a())
                                .c(new io.a.f.a_2() {
                                    @Override
                                    public void onNext(Object o) {
                                        onProducts((ArrayList<ProductModel>) o);
                                    }

                                    public void onProducts(final ArrayList<ProductModel> results) {
                                        try {
                                            View mainView = (View) integration.getDetailsObject();
                                            ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                            if (results == null || results.size() <= 0) {
                                                contentLayout.removeView(mainView);
                                                return;
                                            }
                                            ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                            recyclerView.setHasFixedSize(true);
                                            final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(), results,currentImageUrl,
                                                    getString(R.string.tag_analytics_pdp),customerJson,isTransparentBackground);
                                            recyclerView.setAdapter(adapter);
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                analyticsHelper.loadMetafields(getApplicationContext(), results, appSettings, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object analyticsData) {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object errorMessage) {
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            View mainView = (View) integration.getDetailsObject();
                                            ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                            contentLayout.removeView(mainView);
                                        } catch (Exception e2) {

                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                        break;
                    case "nosto":
                        expandableLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        ((TextView) expandableLayout.findViewById(R.id.horizontal_scroll_products_textView)).setText(integration.getLabel());
                        applyLayoutConfig((RelativeLayout) expandableLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout), (ImageView) expandableLayout.findViewById(R.id.horizontal_scroll_products_imageView));
                        final View nostoView = expandableLayout;
                        new ProductsRequest(getApplicationContext(), new Bundle(), "", this.product.getProduct_id(), integration.getExtra_details(), integration.getValue()).getObservable()
                                .b(io.a.i.a_2.b())
                                .a(io.a.a.b.a_2.a())
                                .a(new h_2() {
                                    @Override
                                    public void onSubscribe(io.a.b.b_2 d) {
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onProducts((ArrayList<ProductModel>) o);
                                    }
                                    public void onProducts(final ArrayList<ProductModel> results) {
                                        View mainView = (View) integration.getDetailsObject();
                                        ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                        if (results == null || results.size() <= 0) {
                                            contentLayout.removeView(mainView);
                                            return;
                                        }
                                        ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                                        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                        recyclerView.setHasFixedSize(true);
                                        final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(), results,currentImageUrl,
                                                getString(R.string.tag_analytics_pdp),customerJson,isTransparentBackground);
                                        recyclerView.setAdapter(adapter);
                                        if (hasRelatedLoader) {
                                            loadRelatedProducts(results, adapter);
                                        }
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {

                                            analyticsHelper.loadMetafields(getApplicationContext(), results, appSettings, true, false, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object analyticsData) {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object errorMessage) {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ((RelativeLayout) nostoView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                        contentLayout.removeView(nostoView);
                                    }

                                    @Override 
                                    public void onComplete() {

                                    }
                                });
                        break;
                    case "subscription":
                        if (product.isSubscriptionOnly()) {
                            purchaseType = "1";
                        } else {
                            purchaseType = "0";
                        }
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject details = new JSONObject(integration.getExtra_details());
                                if (details.has("show")) {
                                    showSubscriptionOptions = details.getBoolean("show");
                                }
                            } catch (Exception e3) {
                            }
                        }
                        if (!showSubscriptionOptions) {
                            if (bundleLayout != null) {
                                bundleLayout.setVisibility(View.GONE);
                            }
                            expandableLayout = null;
                        } else {
                            if (subscriptionOptionsView == null) {
                                expandableLayout = layoutInflater.inflate(R.layout.subscription_options_layout, null);
                            } else {
                                expandableLayout = subscriptionOptionsView;
                            }
                            bundleLayout = (LinearLayout) expandableLayout.findViewById(R.id.llPurchaseOption);
                        }
                        break;
                    case "webview":
                        String url;
                        String ct;
                        String replaceLinkMacro = "";
                        String replaceLanguageMacro = "";
                        String openLinksIn = "";
                        String title = "";

                        RelativeLayout progressBarLayout = (RelativeLayout) findViewById(R.id.bottom_progressbar_layout);
                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                            bottomActionsLayout.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(View.VISIBLE);
                            progressBarLayout.bringToFront();
                        }
                        expandableLayout = layoutInflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) expandableLayout.findViewById(R.id.webview_1_progressBar);
                        final WebView initialWebview = (WebView) expandableLayout.findViewById(R.id.webview_1_webview);
                        initialWebview.getSettings().setJavaScriptEnabled(true);
                        initialWebview.getSettings().setDomStorageEnabled(true);
                        initialWebview.setWebContentsDebuggingEnabled(true);
                        initialWebview.getSettings().setUserAgentString(initialWebview.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
                        url = integration.getValue();
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject extraDetails2 = new JSONObject(integration.getExtra_details());
                                if (extraDetails2.has("replace_link_macro")) {
                                    replaceLinkMacro = extraDetails2.getString("replace_link_macro");
                                }
                                if (extraDetails2.has("replace_language_macro")) {
                                    replaceLanguageMacro = extraDetails2.getString("replace_language_macro");
                                }
                                if (extraDetails2.has("display")) {
                                    openLinksIn = extraDetails2.getString("display");
                                }
                                if (extraDetails2.has("title")) {
                                    title = extraDetails2.getString("title");
                                }
                            } catch (Exception e4) {
                            }
                        }
                        if (!TextUtils.isEmpty(replaceLinkMacro)) {
                            if (replaceLinkMacro.equals("product_handle")) {
                                ct = url.replace("product_handle", product.getProductHandle());
                            } else {
                                ct = url;
                            }
                        } else {
                            ct = url;
                        }
                        if (!TextUtils.isEmpty(replaceLanguageMacro)) {
                            ct = ConfigHelper.replaceLanguageMacro(ct, replaceLanguageMacro);
                        }
                        String url2 = ct;
                        final String[] responseData = {""};
                        if (!TextUtils.isEmpty(openLinksIn) && !openLinksIn.equalsIgnoreCase("inline")) {
                            View listMoreView = layoutInflater.inflate(R.layout.list_item_more, null);
                            TextView textView2 = listMoreView.findViewById(R.id.txtListItem);
                            if (!TextUtils.isEmpty(title)) {
                                textView2.setVisibility(View.VISIBLE);
                                textView2.setText(title);
                            } else {
                                textView2.setVisibility(View.INVISIBLE);
                            }
                            final String finalTitle1 = title;
                            final String finalOpenLinksIn = openLinksIn;
                            final String finalUrl5 = url2;
                            listMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(responseData[0])) {
                                        JSONObject openLinkObject = new JSONObject();
                                        try {
                                            openLinkObject.put("url", finalUrl5);
                                            openLinkObject.put("resonse_data", responseData[0]);
                                            openLinkObject.put("title", finalTitle1);
                                            openLinkObject.put("open_links_in", finalOpenLinksIn);
                                            openLink(openLinkObject);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                            expandableLayout = listMoreView;
                        }
                        if (TextUtils.isEmpty(integration.getId()) || !integration.getId().equals("GET")) {

                            JSONObject params;
                            JSONObject jsonObject = new JSONObject();

                            if (SDKUtility.getCustomer() != null) {
                                AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                JSONObject customerJsonObject = analyticsHelper.getCustomerJson(getApplicationContext(), address);
                                params = customerJsonObject;
                            } else {
                                params = analyticsHelper.getCustomerJson(getApplicationContext(), (AddressModel) null);
                            }
                            JSONObject main_json = new JSONObject();
                            JSONObject product_json = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                            if (selectedVariant != null)
                                product_json.put("selected_variant_id", selectedVariant.getVariants_Id());

                            JSONObject headers = new JSONObject();
                            try {
                                headers.put("Version-No", String.valueOf(785L));
                                params.put("x-plobal-shop-url", AppConfig.storeDetails.getMyshopify_domain());
                                params.put("screen", "pdp");
                                params.put("event", "onload");
                                params.put("pdp", product_json);
                                if (!TextUtils.isEmpty(integration.getIntegration_id()))
                                    params.put("element_id", integration.getIntegration_id());
                                jsonObject.put("json_data", params);
                            } catch (Exception e5) {

                            }
                            final String finalOpenLinksIn1 = openLinksIn;
                            final RelativeLayout relativeLayout2 = progressBarLayout;
                            final WebView initialWebview2 = initialWebview;
                            new JsonApiRequest(finalOpenLinksIn1, jsonObject, headers).getObservable().a(io.a.a.b.a_2.a())
                                    .b(io.a.i.a_2.c())
                                    .a(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object o) {
                                    onHtml((String) o);
                                }

                                public void onHtml(String result) {
                                    if (!TextUtils.isEmpty(result)) {
                                        ArrayList<ObserverModel> observers3 = integration.getObserverModelArrayList();
                                        if (observers3 != null && observers3.size() > 0) {
                                            integrations.add(integration);
                                        }
                                        if (!TextUtils.isEmpty(finalOpenLinksIn1) && !finalOpenLinksIn1.equalsIgnoreCase("inline")) {
                                            responseData[0] = result;
                                            return;
                                        }
                                        initialWebview2.loadDataWithBaseURL(integration.getValue(), result, "text/html; charset=UTF-8", null, null);

                                    } else {
                                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                            bottomActionsLayout.setVisibility(View.VISIBLE);
                                            relativeLayout2.setVisibility(View.GONE);
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        initialWebview2.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    boolean showProgressBar = false;
                                    if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                        bottomActionsLayout.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        showProgressBar = true;
                                    }
                                    if (!showProgressBar) {
                                        bottomActionsLayout.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    relativeLayout2.setVisibility(View.GONE);
                                    initialWebview2.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {

                                }

                            });
                        } else {
                            ArrayList<ObserverModel> observers2 = integration.getObserverModelArrayList();
                            if (observers2 != null && observers2.size() > 0 && !integrations.contains(integration)) {
                                integrations.add(integration);
                            }
                            if (!TextUtils.isEmpty(openLinksIn) && !openLinksIn.equalsIgnoreCase("inline")) {
                                final RelativeLayout relativeLayout3 = progressBarLayout;
                                final WebView initialWebview3 = initialWebview;
                                final DotProgressBar finalProgressBar = progressBar;

                                new HtmlRequest(initialWebview).getObservable()
                                        .a(io.a.a.b.a_2.a())
                                        .b(io.a.i.a_2.c()).a(new io.a.f.a_2() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onHtml((String) o);
                                    }

                                    public void onHtml(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            relativeLayout3.setVisibility(View.GONE);
                                            initialWebview3.setVisibility(View.GONE);
                                            responseData[0] = result;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        boolean showProgressBar2 = false;
                                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                            bottomActionsLayout.setVisibility(View.GONE);
                                            finalProgressBar.setVisibility(View.GONE);
                                            showProgressBar2 = true;
                                        }
                                        if (!showProgressBar2) {
                                            bottomActionsLayout.setVisibility(View.VISIBLE);
                                            finalProgressBar.setVisibility(View.GONE);
                                        }
                                        relativeLayout3.setVisibility(View.GONE);
                                        initialWebview3.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                initialWebview.loadUrl(url2);
                                if (isTransparentBackground) {
                                    initialWebview.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                                }
                            }
                        }
                        final WebView webView = initialWebview;
                        final RelativeLayout relativeLayout4 = progressBarLayout;
                        initialWebview.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                    bottomActionsLayout.setVisibility(View.VISIBLE);
                                    relativeLayout4.setVisibility(View.GONE);
                                }
                                triggerEvent("onload");
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);

                            }
                        });
                        initialWebview.setWebChromeClient(new FileChooserChromeClient());

                        initialWebview.addJavascriptInterface(new JsBridge(ProductDetailsActivity.this), "AndroidBridge");
                        break;
                    case "promo":
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            JSONObject promoJson = new JSONObject(integration.getExtra_details());
                            expandableLayout = analyticsHelper.createPromoView(this, promoJson, product.getMetaFieldModelArrayList());
                            break;
                        } else {
                            continue;
                        }
                    case "hooks":
                        ArrayList<ObserverModel> observers = integration.getObserverModelArrayList();
                        if (!integration.getEvent().equals("onload")) {
                            ObserverModel observerModel = new ObserverModel();
                            observerModel.action = "self";
                            observerModel.enabled = true;
                            observerModel.on = integration.getEvent();
                            if (observers != null && observers.size() > 0) {
                                observers.add(observerModel);
                            } else {
                                ArrayList<ObserverModel> observers4 = new ArrayList<>();
                                observers4.add(observerModel);
                                observers = observers4;
                            }
                        }
                        if (observers != null && observers.size() > 0) {
                            integrations.add(integration);
                        }
                        runIntegration(integration, "onload", null);
                    default:
                        continue;
                }
                if (expandableLayout != null) {

                    if (isTransparentBackground) {
                        expandableLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                    }
                    switch (integration.getPosition()) {
                        case "below_image_gallery":
                            integration.setDetailsObject(expandableLayout);
                            this.belowImageGalleryLayout.addView(expandableLayout);
                            break;
                        case "below_header":
                            integration.setDetailsObject(expandableLayout);
                            this.belowHeaderLayout.addView(expandableLayout);
                            break;
                        case "below_images":
                            integration.setDetailsObject(expandableLayout);
                            this.belowImagesContainer.addView(expandableLayout);
                            break;
                        case "below_options":
                            integration.setDetailsObject(expandableLayout);
                            this.belowOptionsContainer.addView(expandableLayout);
                            break;
                        default:
                            integration.setDetailsObject(expandableLayout);
                            this.contentLayout.addView(expandableLayout);
                            break;
                    }
                }

            }
        } catch (Exception e6) {
            e6.getMessage();
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    ProductDetailsActivity.this.handleRefreshResponse(msg);
                    return;
                case 16:
                    ProductDetailsActivity.this.handleLoginResult(msg);
                    return;
                case 31:
                    ProductDetailsActivity.this.handleValidateResponse(msg);
                    return;
                case 43:
                    ProductDetailsActivity.this.startBuyNowCheckout(msg);
                    return;
                case 50:
                    ProductDetailsActivity.this.loadDescription(msg);
                    return;
                case 59:
                    ProductDetailsActivity.this.showRelatedProducts(msg);
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= 23) {
                ProductDetailsActivity.this.performHapticFeedback(view, 6);
            }
            ShareHelper.INSTANCE.shareProduct(ProductDetailsActivity.this, ProductDetailsActivity.this.product, ProductDetailsActivity.this.getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-"+
                    ProductDetailsActivity.this.product.getProduct_id());

        }
    }
    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {

        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = filePathCallback;

            return true;
        }
    }
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // every link stays in the web view, whatever its host
            if (Uri.parse(url).getHost().equals(host)) {
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            ProductDetailsActivity.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            ProductDetailsActivity.this.progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }


}
