package ecommerce.plobalapps.preview.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.view.LinkClickMovementMethod;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements ActivityCallbacks {

    private HashMap<String, String> orderAttributes;
    private ArrayList<String> appliedCouponCodes;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private FragmentCommunication fragmentCommunication;
    private RecyclerView cartRecyclerView = null;
    private LayoutInflater layoutInflater = null;

    private LinearLayout aboveLineItemIntegrationLayout;
    private LinearLayout belowTotalContainer;
    private LinearLayout aboveTotalContainer;
    private LinearLayout footerLayout;
    private LinearLayout crossSellLayout;
    private RelativeLayout loadingOverlay;
    private Button checkoutButton;
    TextView titleView;

    private AppDetailsProvider productLoader;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrations;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;

    private HashMap<String, Boolean> fieldValidity;
    private boolean isFragmentVisible;
    float subtotal;
    float paymentAmount;
    float discountAmount;
    boolean discountApplied;



    PreferenceStore analyticsHelper;

    SDKUtility sdkUtility;

    View.OnClickListener clickListener2;
    private DotProgressBar progressBar;

    // Opens the cart item dialog for the position stored in the clicked view's tag.
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            if (index != null) {
                if (index >= 0) {
                    new CartItemDialog(CartFragment.this, index).show();
                }
            }
        }
    }


    private void handleLoginStatus(Message msg) {
        try {
            Bundle b = msg.getData();
            b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG")) {
                String t1 = b.getString("TAG");
                if (t1.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (b.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (networkUtils.isConnected()) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else {
                        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                            Intent i = new Intent(context,
                                    LoginActivity.class);
                            i.putExtra("payment_amount", paymentAmount);
                            i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(i, 303);
                            getActivity().overridePendingTransition(
                                    R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }
                    }
                }
            }
        } catch (Exception ef) {
            ErrorReportTask erTask = new ErrorReportTask(getActivity(),
                    ef, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SOURCE, this
                    .getClass().getSimpleName());
            erTask.execute();
        }

    }

    private void handleCouponResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle b = msg.getData();
                boolean r = b.getBoolean("REQUEST_STATUS");
                boolean removeCouponCode = b.getBoolean("remove_coupon_code");
                if (b.containsKey("TAG")) {
                    String t1 = b.getString("TAG");
                    if (t1.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (!r) {
                            showMessage(b.getString(getString(R.string.message)));
                        }
                    } else if (t1.equalsIgnoreCase(getString(R.string.tag_details))) {

                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }
            ensureSavedBundle();
        } catch (Exception e2) {
            ErrorReportTask etask = new ErrorReportTask(getActivity(),
                    e2, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SOURCE, this
                    .getClass().getSimpleName());
            etask.execute();
        }
    }


    private void handleOrderDetailsResponse(Message msg) {
        if (isAdded()) {
            try {
                Bundle b = msg.getData();
                boolean r = b.getBoolean("REQUEST_STATUS");
                cartRecyclerView.setVisibility(View.VISIBLE);
                if (r) {
                    if (b.containsKey(getString(R.string.cart_order_details))) {
                        b.getBoolean(getString(R.string.cart_order_details));
                        openProductList();
                    }
                }
            } catch (Exception ex) {
                ErrorReportTask etask = new ErrorReportTask(getActivity(), ex,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, this
                        .getClass().getSimpleName());
                etask.execute();
            }
        }
    }

    public void renderIntegrations() {

        crossSellLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations2.size(); i++) {

                final IntegrationsModel integration = integrations2.get(i);
                View child = null;

                switch (integration.getType()) {
                    case "local_delivery":
                        child = createLocalDeliveryView(integration);
                        break;
                    case "note":
                        child = layoutInflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText text = (EditText) child.findViewById(R.id.ui_Material_midText_EditText);
                        text.setHint(integration.getLabel());
                        text.setText(integration.getValue());
                        final TextInputLayout layout = (TextInputLayout) child.findViewById(R.id.ui_Material_midText_TextInputLayout);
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
                                integration.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        text.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean retVal = false;
                                if (text.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                                    switch (action) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            retVal = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                return retVal;
                            }
                        });
                        break;
                    case "text":
                        child = new TextView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10));
                        child.setLayoutParams(layoutParams);
                        ((TextView) child).setText(Html.fromHtml(integration.getLabel()));
                        int maxLength = (int) integration.getDetailsObject();
                        if (maxLength > 0)
                            showTruncatedText(((TextView) child), maxLength, getString(R.string.view_more), integration.getLabel(), maxLength);
                        break;
                    case "checkbox":
                        child = layoutInflater.inflate(R.layout.ui_checkbox, null);
                        final CheckBox box = (CheckBox) child.findViewById(R.id.ui_checkbox);
                        final TextView view = (TextView) child.findViewById(R.id.ui_checkbox_textView);
                        RelativeLayout relative = (RelativeLayout) child.findViewById(R.id.ui_checkbox_relative);
                        view.setText(Html.fromHtml(integration.getLabel()));
                        LinkClickMovementMethod.OnLinkClickedListener listener = s -> openUrl(s);
                        LinkClickMovementMethod movementMethod = new LinkClickMovementMethod(listener);
                        view.setMovementMethod(movementMethod);
                        if (!TextUtils.isEmpty(integration.getValue())) {
                            box.setChecked(true);
                        }
                        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    if (orderAttributes.containsKey(integration.getId())) {
                                        orderAttributes.remove(integration.getId());
                                    }
                                    integration.setValue("");
                                }
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                box.setChecked(!box.isChecked());
                            }
                        });
                        break;
                }
                if (child != null) {
                    child.setTag(integration);
                    crossSellLayout.addView(child);
                }

            }
        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    private boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Select Browser"));
        }
        return true;
    }

    private boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url.trim());
        Uri base = Uri.parse(baseUrl.trim());
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    public void renderWebViewIntegrations() {
        try {
            if (!isFragmentVisible && (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0)) {
                belowTotalContainer.removeAllViews();
                aboveTotalContainer.removeAllViews();
                aboveLineItemIntegrationLayout.removeAllViews();
                isFragmentVisible = true;
                for (int i = 0; i < aboveLineItemIntegrations.size(); i++) {

                    final IntegrationsModel integration = aboveLineItemIntegrations.get(i);
                    View child = null;

                    switch (integration.getType()) {
                        case "webview":
                            child = layoutInflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar progressBar = (DotProgressBar) child.findViewById(R.id.webview_1_progressBar);
                            WebView webView = (WebView) child.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            // Turn on the web contents debugging
                            WebView.setWebContentsDebuggingEnabled(true);
                            webView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");
                            String html = "";
                            String version = "";
                            if (!TextUtils.isEmpty(integration.getVersion())) {
                                version = integration.getVersion();
                            }
                            if (!TextUtils.isEmpty(integration.getIntegration_id())) {
                                String id = integration.getIntegration_id();
                                html = sharedPreferences.getString("cart_webviews" + id + version, "");
                            }

                            if (TextUtils.isEmpty(html)) {
                                webView.loadUrl(integration.getValue());
                            } else {
                                webView.loadDataWithBaseURL(integration.getValue(), html, "text/html; charset=UTF-8", null, null);
                            }
                            final ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                            final JSONObject response = new JSONObject();
                            integration.setDetailsObject(child);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                if (!integrations.contains(integration)) {
                                    integrations.add(integration);
                                }
                            }
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0) {
                                if (!TextUtils.isEmpty(integration.getIntegration_id()) && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    fieldValidity.put(integration.getIntegration_id(), false);
                                }
                            }
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    webView.setVisibility(View.VISIBLE);
                                    fireEvent("onload");
                                    if (appliedCouponCodes != null && appliedCouponCodes.size() > 0) {
                                        if (!TextUtils.isEmpty(integration.getIntegration_id()) && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                            fieldValidity.put(integration.getIntegration_id(), true);
                                            updateCheckoutState();
                                        }
                                    }

                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (isSameOrigin(url, integration.getValue())) {
                                        return false;
                                    }
                                    return openUrl(url);
                                }

                            });
                            webView.setWebChromeClient(new WebChromeClient());
                            break;
                    }
                    if (child != null) {
                        if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                            child.setTag(integration);
                            aboveTotalContainer.setVisibility(View.VISIBLE);
                            aboveTotalContainer.addView(child);
                        } else if (integration.getPosition().equalsIgnoreCase("above_line_items")) {
                            child.setTag(integration);
                            aboveLineItemIntegrationLayout.setVisibility(View.VISIBLE);
                            aboveLineItemIntegrationLayout.addView(child);
                        } else {
                            child.setTag(integration);
                            belowTotalContainer.setVisibility(View.VISIBLE);
                            belowTotalContainer.addView(child);
                        }


                    }

                }


            }
        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    private void loadProducts(ArrayList<ProductModel> product, ProductListAdapter adapter) {

        productLoader.fetchProductDetails(context.getApplicationContext(),
                product, "", null, true, true, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }


                    }

                    @Override
                    public void onTaskFailed(Object error) {

                    }
                });

    }
}
