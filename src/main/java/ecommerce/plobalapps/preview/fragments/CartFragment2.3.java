package ecommerce.plobalapps.preview.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.requests.hooks.HookEventRequest;
import ecommerce.plobalapps.shopify.requests.limespot.LimespotApiTask;
import ecommerce.plobalapps.shopify.requests.nosto.ProductsRequest;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment2 extends BaseFragment {

    private int currentSection = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private LayoutInflater inflater = null;
    private static Bundle sharedBundle;
    private LinearLayout footerIntegrationLayout;
    private boolean expandProducts;
    private boolean isLoading;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private ArrayList<IntegrationsModel> integrations;
    private String syncToken;
    private HashMap<String, String> checkoutHooks;
    private Button checkoutButton;
    private ArrayList<String> integrationIds;
    private HashMap<String, Boolean> flagMap;
    private ArrayList<IntegrationsModel> observedIntegrations;
    private AppDetailsProvider cartManager2;
    float touchStartX;
    float touchStartY;
    float touchDistance;
    View.OnClickListener itemClickListener;

    // Opens the item dialog for the cart position stored in the clicked view's tag
    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer cart position. Null or negative tags are ignored, and a
            // tag of another type throws ClassCastException.
            Integer tag = (Integer) view.getTag();
            if (tag != null && tag.intValue() >= 0) {
                CartFragment2 fragment = CartFragment2.this;
                fragment.new CartItemDialog(fragment, tag).show();
            }
        }
    }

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
                                long expiry = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
                                // While the session token is still valid, the activity receives
                                // message 59 with the product ids and the integration, whose
                                // details object is this section's root view.
                                if (!TextUtils.isEmpty(AppConfig.limespot.sessionToken) && now < expiry) {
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
                                    if (!AppConfig.limespot.fetching) {
                                        // The shared flag is set before subscribing so that other
                                        // footer integrations, in this pass or later ones, do not
                                        // start a second fetch. It is cleared on a result and on
                                        // an error.
                                        AppConfig.limespot.fetching = true;
                                        new LimespotApiTask(getContext()).toObservable()
                                                .a(AndroidSchedulers.mainThread())
                                                .b(io.a.i.a_2.c())
                                                .a(new Observer<Bundle>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    @Override
                                                    public void onNext(Bundle bundle) {
                                                        handleResult(bundle);
                                                    }


                                                    public void handleResult(Bundle bundle) {
                                                        AppConfig.limespot.fetching = false;
                                                        // The result bundle is not read here. The fragment
                                                        // only broadcasts "limespot_apicall_broadcast" after
                                                        // a fetch.
                                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                                        androidx.i.a.a_2.a(CartFragment2.this.getContext()).a(intent);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        AppConfig.limespot.fetching = false;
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
                            WebView.setWebContentsDebuggingEnabled(true);
                            final CartWebBridge cartWebBridge = new CartWebBridge(getContext());
                            final String integrationUrl = integration.getValue();
                            // The bridge is added before the first loadUrl so the initial page can
                            // reach it. Later navigations are filtered in shouldOverrideUrlLoading
                            // below.
                            cartIntegrationWebView.addJavascriptInterface(cartWebBridge, "AndroidBridge");
                            ArrayList<ObserverModel> list = integration.getObserverModelArrayList();

                            cartIntegrationWebView.loadUrl(integrationUrl);
                            if (list != null && list.size() > 0) {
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
                                    if (isSameOrigin(url, integrationUrl)) {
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
                            new ProductsRequest(hostActivity.getApplicationContext(), new Bundle(), "",
                                    productId, integration.getExtra_details(), integration.getValue()).toObservable()
                                    .b(io.a.i.a_2.b())
                                    .a(AndroidSchedulers.mainThread())
                                    .a(new Observer<ArrayList<ProductModel>>() {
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
                                                    hsProductsList.setLayoutManager(new LinearLayoutManager(hostActivity.getApplicationContext(),
                                                            LinearLayoutManager.HORIZONTAL, false));
                                                    hsProductsList.setHasFixedSize(true);
                                                    ProductListAdapter productListAdapter = new ProductListAdapter(hostActivity.getApplicationContext(), productList, integrationType, getString(R.string.tag_analytics_pdp), null, false);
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

    /**
     * Two URLs count as the same origin only when scheme, host and port all match, with scheme and
     * host compared ignoring case. A null on either side gives false.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    private void fireIntegrationEvent(final IntegrationsModel integration) {
        try {
            JSONObject request = cartManager2.buildRequestPayload(hostActivity.getApplicationContext(), (AddressModel) null);
            // Failures while adding screen, event or cart are swallowed here, so the request still
            // goes out with whatever fields were set.
            try {
                request.put("screen", "cart");
                request.put("event", integration.getEvent());
                JSONObject cartObj = cartManager2.buildCartPayload(hostActivity.getApplicationContext(), cartItems, integrations);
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
                        new HookEventRequest(integration.getValue(),
                                request)
                                .toObservable()
                                .a(AndroidSchedulers.mainThread())
                                .b(io.a.i.a_2.c())
                                .a(new Observer<JSONObject>() {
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
                                            } else if (!networkChecker.isConnected()) {
                                                showToast(getString(R.string.check_internet));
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
                DatePickerDialog dpd = new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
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
                    builder = new AlertDialog.Builder(hostActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(hostActivity);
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
                                        ContextCompat.getColor(hostActivity, R.color.black));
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
                            textView.getText().subSequence(0, lineEndIndex - trimCollapseText.length() + 1)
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
                            textView.getText().subSequence(0, lineEndIndex - trimCollapseText.length() + 1)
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
}
