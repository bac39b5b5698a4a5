package ecommerce.plobalapps.preview.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.tasks.hooks.HooksTask;
import ecommerce.plobalapps.shopify.tasks.limespot.LimespotApiTask;
import ecommerce.plobalapps.shopify.tasks.request.ProductsRequest;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements ActivityCallbacks{

    float subtotal, paymentAmount, discountAmount;
     PreferenceStore analyticsHelper;
     TextView titleView;
     boolean discountApplied;

    private FragmentCommunication fragmentCommunication;
    private LinearLayout footerLayout;
    private HashMap<String, String> hooks;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;
    private boolean isWebview;
    private boolean currencyChanged;
    private ArrayList<IntegrationsModel> cartIntegrations;
    private ArrayList<String> appliedCouponCodes;
    private AppDetailsProvider productLoader;
    private HashMap<String, String> orderAttributes;
    private JSONObject percentageConfigJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private HashMap<String, Boolean> fieldValidity;
    private Button checkoutButton;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private View rootView = null;
    private LayoutInflater layoutInflater = null;

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final Integer tagIndex = (Integer) v.getTag();
            if (tagIndex != null) {
                if (tagIndex >= 0) {
                    new CartItemDialog(CartFragment.this, tagIndex).show();
                }
            }
        }
    }
    public void renderIntegrations2() {
        footerLayout.removeAllViews();

        String productIds = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productIds)) {
                    productIds = productIds + ",";
                }
                productIds = productIds + cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(productIds)) {
            try {

                for (int i = 0; i < integrations2.size(); i++) {
                    final IntegrationsModel integrationsModel = integrations2.get(i);
                    View relativeLayout = null;
                    switch (integrationsModel.getType()) {
                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                            relativeLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView headTxtView = relativeLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            headTxtView.setText(integrationsModel.getLabel());
                            if (AppConfig.LimeSpot.enabled) {
                                final long currentDateMillis = System.currentTimeMillis();
                                final long savedDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0);

                                // the stored LimeSpot token is missing or expired and has to be fetched again
                                boolean showLimeSpot = TextUtils.isEmpty(AppConfig.LimeSpot.token) || currentDateMillis >= savedDate;
                                if (!showLimeSpot) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", "LIMESPOT");
                                    bundle.putString(getString(R.string.type), integrationsModel.getType());
                                    bundle.putString("ID", productIds);
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    bundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                    integrationsModel.setDetailsObject(relativeLayout);
                                    navigateTo(59, bundle);
                                }
                                if (showLimeSpot && !AppConfig.LimeSpot.apiCallRunning) {
                                    AppConfig.LimeSpot.apiCallRunning = true;
                                    LimespotApiTask limespotApiTask = new LimespotApiTask(getContext());
                                    limespotApiTask.execute().
                                            a(AndroidSchedulers.mainThread()).
                                            b(Schedulers.c()).
                                            a(new Observer<Bundle>() {
                                                @Override
                                                public void onSubscribe(Disposable disposable) {

                                                }

                                                @Override
                                                public void onNext(Bundle o) {
                                                    handleResult(o);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    AppConfig.LimeSpot.apiCallRunning = false;
                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                public void handleResult(Bundle o) {
                                                    AppConfig.LimeSpot.apiCallRunning = false;
                                                    Intent intent = new Intent("limespot_apicall_broadcast");
                                                    LocalBroadcastManager.getInstance(getContext()).a(intent);
                                                }
                                            });
                                }


                            }
                            break;

                        case "webview":
                            relativeLayout = layoutInflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar progressBar = relativeLayout.findViewById(R.id.webview_1_progressBar);
                            final WebView webView = relativeLayout.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            WebView.setWebContentsDebuggingEnabled(true);
                            webView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");

                            final ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            webView.loadUrl(integrationsModel.getValue());
                            integrationsModel.setDetailsObject(relativeLayout);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                integrations.add(integrationsModel);
                            }
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    fieldValidity.put(integrationsModel.getIntegration_id(), false);
                                }
                            }
                            webView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    fireEvent("onload");
                                    if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                                            fieldValidity.put(integrationsModel.getIntegration_id(), true);
                                            updateCheckoutState();
                                        }
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });
                            break;

                        case "nosto":
                            relativeLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView headTxtView1 = relativeLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            headTxtView1.setText(integrationsModel.getLabel());

                            final RelativeLayout headerRelativeLayout = relativeLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView btnViewAll = relativeLayout.findViewById(R.id.horizontal_scroll_products_imageView);

                            integrationsModel.setDetailsObject(relativeLayout);
                            String pId = "";
                            if (cartItems.size() > 0) {
                                pId = cartItems.get(0).getProduct().getProduct_id();
                            }

                            final View finalRelativeLayout1 = relativeLayout;
                            ProductsRequest productsRequest = new ProductsRequest(activity.getApplicationContext(),
                                    new Bundle(), "",
                                    pId,
                                    integrationsModel.getExtra_details(),
                                    integrationsModel.getValue());

                            productsRequest.execute().b(Schedulers.b()).
                                    a(AndroidSchedulers.mainThread()).
                                    a(new Observer<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(ArrayList<ProductModel> productsList) {
                                            handleProducts(productsList);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                final RelativeLayout progressLayout = finalRelativeLayout1.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                footerLayout.removeView(finalRelativeLayout1);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        public void handleProducts(final ArrayList<ProductModel> products) {
                                            if (isAdded()) {
                                                final View detailsObject = (View) integrationsModel.getDetailsObject();
                                                final RelativeLayout progressLayout = detailsObject.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                if (products != null && products.size() > 0) {
                                                    final RelativeLayout horizontalScrollProductsRelativeLayout = detailsObject.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    horizontalScrollProductsRelativeLayout.setVisibility(View.VISIBLE);
                                                    final RecyclerView recyclerView = detailsObject.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                                    recyclerView.setLayoutManager(mLayoutManager);
                                                    recyclerView.setHasFixedSize(true);

                                                    final String type = integrationsModel.getType();
                                                    final ProductListAdapter adapter = new ProductListAdapter(activity.getApplicationContext(), products, type, getString(R.string.tag_analytics_pdp),percentageConfigJson,false);
                                                    recyclerView.setAdapter(adapter);
                                                    boolean loadDetails = false;
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        productLoader.loadProductDetails(activity.getApplicationContext(), products, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object response) {
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object errorMsg) {

                                                            }
                                                        });
                                                    } else {
                                                        loadDetails = true;
                                                    }

                                                    if (loadDetails && appSettings.shouldLoadProductDetails()) {
                                                        productLoader.loadProductDetails(activity.getApplicationContext(), products, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object response) {
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object errorMsg) {

                                                            }
                                                        });
                                                    }
                                                    if(currencyChanged){
                                                        loadProducts(products,adapter);
                                                    }
                                                } else {
                                                    progressLayout.setVisibility(View.GONE);
                                                    footerLayout.removeView(detailsObject);
                                                }


                                            }

                                        }
                                    });


                            break;

                        case "hooks":
                            notifyIntegration(integrationsModel);
                            break;
                    }

                    if (relativeLayout != null) {
                        relativeLayout.setTag(integrationsModel);
                        footerLayout.addView(relativeLayout);
                    }
                }


            } catch (Exception e) {
                e.getMessage();

            }
        }
    }

    private void notifyIntegration(IntegrationsModel integrationsModel) {
        try {
            JSONObject requestBody;

            requestBody = productLoader.buildRequestJson(activity.getApplicationContext(), (AddressModel) null);
            try {
                requestBody.put("screen", "cart");
                requestBody.put("event", integrationsModel.getEvent());
                requestBody.put("is_webview", isWebview);
                requestBody.put("cart", productLoader.buildCartJson(activity.getApplicationContext(), cartItems,cartIntegrations,orderAttributes));
            } catch (Exception e) {

            }

            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    fieldValidity.put(integrationsModel.getIntegration_id(), false);
                }
            }

            if (!TextUtils.isEmpty(integrationsModel.getEvent()) && integrationsModel.getEvent().equalsIgnoreCase("onload")) {
                if (integrationsModel.getId().equals("POST")) {
                    HooksTask hooksTask = new HooksTask(integrationsModel.getValue(), requestBody);
                    hooksTask.execute().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(JSONObject o) {
                            handleActions(o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                    checkoutButton.setVisibility(View.VISIBLE);
                                } else {
                                    if (!networkChecker.isConnected())
                                        showMessage(getString(R.string.check_internet));
                                }
                            }
                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                hooks.remove("setCheckoutBehaviourWithAddress");
                                integrations.remove(integrationsModel);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleActions(final JSONObject jsonObject) {
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                                    fieldValidity.put(integrationsModel.getIntegration_id(), true);
                                    updateCheckoutState();
                                }
                            }

                            boolean isSuccess = false;
                            try {
                                JSONArray actionArray = jsonObject.getJSONArray("actions");
                                if (actionArray != null && actionArray.length() > 0) {
                                    JSONObject actionJsonObject = actionArray.getJSONObject(0);
                                    String call = actionJsonObject.getString("call");
                                    if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                        JSONObject params = actionJsonObject.getJSONObject("params");
                                        String url = params.getString("url");
                                        if (params != null && !TextUtils.isEmpty(url)) {
                                            hooks.put(call, params.toString());
                                            isSuccess = true;
                                            final ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                integrations.add(integrationsModel);
                                            }
                                        }
                                    }
                                }
                                if (!isSuccess) {
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        hooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(integrationsModel);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    });
                }
            }

        } catch (Exception e) {

        }
    }



}
