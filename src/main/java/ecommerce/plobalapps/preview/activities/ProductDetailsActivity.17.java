package ecommerce.plobalapps.preview.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.OptionListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.ProductShareHelper;
import ecommerce.plobalapps.preview.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.buy3.utils.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.data.api.ProductTranslationRequest;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.ItemClickListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    private AppDetailsProvider analyticsHelper;
    private CartService cartService;
    SDKUtility sdkUtility;
    /**
     * Config is reloaded before re-rendering, so the content is drawn with the updated settings.
     */
    BroadcastReceiver pdpUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadProductConfig();
            showProductContent();

        }
    };
    private DotProgressBar progressBar2;
    RelativeLayout contentLayout2;

    private LinearLayout optionsLayout;
    private String selectedOptions[];
    private Dialog optionDialog;
    private ImagePagerAdapter imagePagerAdapter;
    private ArrayList<IntegrationsModel> integrations;
    private Context context = null;

    int pageIndex = 0;

    int retryCount = 0;

    private int currentImageIndex = 0;
    boolean hasStickers;

    private String selectedVariantId = "";
    private String variantTitle = "";

    private ProductModel product = null;

    private Variant selectedVariant = null;

    private Bitmap likeIcon = null;

    /**
     * Starts at 1 and is the value put into scripts that use the quantity placeholder.
     */
    private int quantity = 1;

    private boolean autoSelectFirstPage = false;

    private List<IntegrationsModel> pendingIntegrations = new ArrayList<>();
    int selectedIndex = -1;
    /**
     * Static, so the flag is shared by all instances and is cleared by whichever one is destroyed.
     */
    public static boolean isActive;

    private void processIntegration(final IntegrationsModel integrationsModel) {

        if (AppConfig.LimespotSettings.enabled) {
            long currentTimeStamp = System.currentTimeMillis();
            long exp = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L);

            // a valid, unexpired token lets the request go out at once
            boolean needsFetch;
            // The stored expiry defaults to 0, so a missing timestamp always counts as expired and
            // forces a fetch, just like an empty token.
            if (!TextUtils.isEmpty(AppConfig.LimespotSettings.token) && currentTimeStamp < exp) {
                needsFetch = false;
                sendIntegrationBundle(integrationsModel);
            } else {
                needsFetch = true;
            }

            if (needsFetch) {
                // Queued models are sent only by the success path of a fetch started from this
                // instance. On error the flag is reset but the queue is kept, so the entries go
                // out with the next fetch this instance starts.
                pendingIntegrations.add(integrationsModel);

                // The in-progress flag lives on the static settings, so it is shared by every
                // instance. While any fetch is running, new requests are only queued here and no
                // second fetch is started.
                if (!AppConfig.LimespotSettings.apiCallInProgress) {
                    AppConfig.LimespotSettings.apiCallInProgress = true;
                    LimespotApiTask limespotApiTask = new LimespotApiTask(context);
                    limespotApiTask.getObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            handleResult(bundle);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppConfig.LimespotSettings.apiCallInProgress = false;

                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResult(Bundle bundle) {
                            // The flag is reset before the queue is drained, so any
                            // processIntegration call made during the drain sends at once or
                            // starts a new fetch instead of waiting.
                            AppConfig.LimespotSettings.apiCallInProgress = false;
                            for (int i = 0; i < pendingIntegrations.size(); i++) {
                                IntegrationsModel integrationsModel = pendingIntegrations.get(i);
                                sendIntegrationBundle(integrationsModel);

                            }
                            // The queue is cleared only after every queued model has been sent.
                            // Each model is sent once per successful fetch.
                            pendingIntegrations.clear();

                            // Other screens can listen for this local broadcast to learn that the
                            // token fetch finished and retry their own work.
                            Intent intent = new Intent("limespot_apicall_broadcast");
                            //send broadcast
                            LocalBroadcastManager.getInstance(context).a(intent);

                        }
                    });

                }


            }
        }

    }

    /**
     * Reads product's id, so product must already be set. The bundle is posted with the same code
     * that MessageHandler routes to showRelatedProducts.
     */
    private void sendIntegrationBundle(IntegrationsModel integrationsModel) {

        Bundle bundle = new Bundle();
        bundle.putString("TAG", "LIMESPOT");
        bundle.putString(getString(R.string.type), integrationsModel.getType());
        bundle.putString("ID", product.getProduct_id());

        bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_pdp));
        bundle.putSerializable(context.getResources().getString(R.string.integrations),
                integrationsModel);
        sendMessage(59, bundle);
    }

    @Override
    public void onDestroy() {

        // Everything before super.onDestroy is wrapped, so a failure while stopping playback
        // cannot stop the activity from being torn down.
        try {
            AnalyticsLogger.log("PDPg-onDestroy");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(integrationReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pdpUpdateReceiver);
            if (AppConfig.trackingParams.containsKey("Source")) AppConfig.trackingParams.remove("Source");
            if (autoSelectFirstPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    // currentImageIndex must be a valid index into the image list when
                    // autoSelectFirstPage is set. Only "video" and "vimeo" pages hold a player
                    // that has to be stopped.
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("video")) {
                        View pageView = findViewByTag(currentImageIndex);
                        CustomVideoPlayer player = (CustomVideoPlayer) pageView
                                .findViewById(R.id.customVideoPlayer);
                        player.stopPlayback();
                    } else if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("vimeo")) {
                        View pageView = findViewByTag(currentImageIndex);
                        CustomVideoPlayer player = (CustomVideoPlayer) pageView
                                .findViewById(R.id.customVideoPlayer);
                        player.stopPlayback();

                    }

                }
            }
            // Cleared inside the try, so an exception in the playback cleanup leaves the static
            // flag set.
            isActive = false;
        } catch (Exception e) {
        }
        super.onDestroy();
        // Cleared after super.onDestroy, once nothing in the teardown can still use the service.
        if (cartService != null) {
            cartService.clearService();
        }

    }


    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (uri.getHost().equals(this.host)) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown only after a load finishes. An error hides the spinner but
            // leaves the WebView's visibility unchanged.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    class ShareProductClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // On API 23 and above the view action runs first. The share itself runs on every API
            // level.
            if (Build.VERSION.SDK_INT >= 23) {
                onViewAction(view, 6);
            }
            ProductShareHelper shareHelper = ProductShareHelper.INSTANCE;
            shareHelper.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    private void loadLocalizedProduct() {
        // A translation is requested only when a non-default language is selected, languages are
        // enabled, and that language has a non-empty namespace. Otherwise the product keeps its
        // original text.
        if (!ConfigHelper.isDefaultLanguageSelected() && AppConfig.LanguageSettings.enabled && AppConfig.settings.getSelectedLanguage() != null
                && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {
            // Set before the request so the title logic below prefers the translated title once it
            // arrives.
            product.language_api_called = true;


            Bundle data = new Bundle();
            data.putString("ID", product.getProduct_id());
            data.putString("TYPE", "MEAT_TYPE_ALL");
            data.putParcelable("OBJECT", product);


            new ProductTranslationRequest(this, data).getObservable().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bundle bundle) {
                    handleResult(bundle);
                }


                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                // Each key is applied on its own, so a reply may update only the description, the
                // title, or the options. Errors are ignored and leave the original text in place.
                public void handleResult(Bundle bundle) {

                    if (bundle.containsKey("Description")) {
                        product.product_selected_lang_description = bundle.getString("Description");
                        bindDescription();
                    }

                    if (bundle.containsKey("OBJECT")) {
                        initBasicInfo();
                        renderOptions();
                        loadImageStickers();

                    }

                    if (bundle.containsKey("Title")) {
                        product.product_selected_lang_title = bundle.getString("Title");
                        bindTitle();
                        String title = product.getTitle();
                        if (AppConfig.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title)) {
                            title = product.product_selected_lang_title;
                        }
                        // Falls back to the untranslated title when no translation came back. If
                        // both are empty, the title is cleared.
                        if (!TextUtils.isEmpty(title)) {
                            showTitle(Html.fromHtml(title));
                        } else {
                            setTitle("");
                        }

                    }

                }
            });

        }
    }

    /**
     * A new Dialog is built on each call and replaces the previous reference. Failures are
     * swallowed.
     */
    private void showOptionDialog(ArrayList<String> options, String title, int index) {
        try {
            optionDialog = new Dialog(this);
            optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionDialog.setContentView(R.layout.form_item_recyclerview_view);
            RecyclerView optionlstview = (RecyclerView) optionDialog.findViewById(R.id.option_listview);
            TextView titleTextView = (TextView) optionDialog.findViewById(R.id.title_textView);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            optionlstview.setHasFixedSize(true);
            VariantOptionsAdapter optionsAdapter = new VariantOptionsAdapter(getApplicationContext(), options, index);
            optionlstview.setLayoutManager(new LinearLayoutManager(this));
            optionlstview.setAdapter(optionsAdapter);
            optionDialog.show();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Any failure while building the sheet is swallowed, so the picker just does not open.
     */
    private void showOptionBottomSheet(final ArrayList<String> options, String title, final int index) {
        try {
            final BottomSheetDialog sheet = new BottomSheetDialog(ProductDetailsActivity.this);
            sheet.getWindow().
                    setWindowAnimations(R.style.bottom_dialog_animation);
            View sheetView = getLayoutInflater().inflate(R.layout.item_recyclerview_view, null);
            RecyclerView optionlstview = (RecyclerView) sheetView.findViewById(R.id.option_listview);
            TextView titleTextView = (TextView) sheetView.findViewById(R.id.title_textView);
            ImageView ivClose = (ImageView) sheetView.findViewById(R.id.iv_close_option_list);
            ivClose.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            optionlstview.setHasFixedSize(true);
            sheet.setContentView(sheetView);

            // index must be within selectedOptions, and the current value there is passed in as
            // the preselected entry.
            OptionListAdapter optionsAdapter = new OptionListAdapter(options, false, selectedOptions[index], index, new ItemClickListener() {
                @Override
                public void onClicked(View v, int position) {

                    // Picking a value at this level clears it and every later level, so later
                    // choices must be picked again. renderOptions then rebuilds the option rows
                    // from the new selection.
                    for (int i = index; i < selectedOptions.length; i++) {
                        selectedOptions[i] = "";
                    }

                    if (product != null && product.getVariantList().size() > 0) {
                        selectedVariant = (Variant) product.getVariantList().get(index);
                        selectedVariantId = selectedVariant.getVariants_Id();
                        updateLikeButton();
                    }
                    selectedOptions[index] = options.get(position);
                    renderOptions();
                    updateVariantSelection(true);
                    // Checked because the close button and a row click can both try to dismiss the
                    // same sheet.
                    if (sheet.isShowing()) {
                        sheet.dismiss();
                    }
                }
            });
            optionlstview.setLayoutManager(new LinearLayoutManager(this));
            optionlstview.setAdapter(optionsAdapter);
            sheet.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // The behavior is looked up in onShow, once the sheet's container view is part
                    // of the shown dialog.
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                    View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetInternal);
                    behavior.f(BottomSheetBehavior.STATE_EXPANDED);

                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            sheet.show();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {

            // Codes not listed here fall through to the default Handler behaviour.
            switch (msg.what) {

                case 59:
                    showRelatedProducts(msg);
                    break;
                case 50:
                    loadDescription(msg);
                    break;
                case 43:
                    startBuyNowCheckout(msg);
                    break;

                case 16: {
                    handleLoginResult(msg);
                }
                break;

                case 31:
                    handleValidateResponse(msg);
                    break;

                case 10:
                    handleRefreshResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Passes no data and no callback, so action_type observers are always skipped for these
     * events.
     */
    private void triggerEvent(String action) {
        dispatchIntegrationEvent(action, null, null);
    }

    /**
     * Runs every observer whose "on" equals action, across all integrations. An integration needs
     * a View as its details object that holds the webview_1_webview WebView. For each observer,
     * only the first placeholder found is filled, checked in this order: variant_id (only when a
     * variant is selected), quantity, cart_data, all_data, action_type. Each placeholder is
     * replaced at every occurrence, and the "javascript:" prefix is stripped because
     * evaluateJavascript takes a raw script.
     */
    private void dispatchIntegrationEvent(String action, Object data, final TaskCallback callback) {
        // This ends up holding the outcome of the last matching observer, not whether any of them
        // ran. An action_type observer that is skipped sets it back to false after an earlier one
        // set it true.
        boolean didRun = false;
        if (integrations.size() > 0) {

            for (int k = 0; k < integrations.size(); k++) {

                IntegrationsModel item = integrations.get(k);
                ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                for (int i = 0; i < observerModelArrayList.size(); i++) {
                    ObserverModel observerModel = observerModelArrayList.get(i);
                    if (action.equals(observerModel.on)) {


                        if (item.getDetailsObject() != null && item.getDetailsObject() instanceof View) {

                            View view = (View) item.getDetailsObject();
                            WebView js_webView = view.findViewById(R.id.webview_1_webview);
                            // If the details view has no WebView, this leaves the whole dispatch
                            // at once. Later observers are skipped and the fallback callback below
                            // is not called.
                            if (js_webView == null) return;
                            String script = observerModel.action;
                            if (script.contains("variant_id") && selectedVariant != null) {
                                js_webView.evaluateJavascript(script.replace("variant_id", selectedVariant.getVariants_Id())
                                        .replace("javascript:", ""), new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        handleJsResult(s);
                                    }

                                    public void handleJsResult(String s) {
                                    }

                                });
                            } else if (script.contains("quantity")) {

                                js_webView.evaluateJavascript(script.replace("quantity", String.valueOf(quantity))
                                        .replace("javascript:", ""), new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        handleJsResult(s);
                                    }

                                    public void handleJsResult(String s) {
                                    }

                                });
                            } else if (script.contains("cart_data")) {// cart data


                                try {
                                    JSONObject cartJson = new JSONObject();
                                    ArrayList<ShoppingCartItem> shoppingCartItems = getCartItems();
                                    // With an empty or null cart, the script receives "{}" with no
                                    // "cart" key.
                                    if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
                                        JSONObject json_note = analyticsHelper.getCartJson(getApplicationContext(),
                                                shoppingCartItems, null);
                                        cartJson.put("cart", json_note);
                                    }

                                    js_webView.evaluateJavascript(script.replace("cart_data", cartJson.toString())
                                            .replace("javascript:", ""), new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            handleJsResult(s);
                                        }

                                        public void handleJsResult(String s) {

                                        }

                                    });
                                } catch (Exception e) {
                                }


                            } else if (script.contains("all_data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject jsonObject2 = analyticsHelper.getAppDetailsJson(getApplicationContext(), (AddressModel) null);
                                    JSONObject pdp = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                                    if (selectedVariant != null) {
                                        pdp.put("selected_variant_id", selectedVariant.getVariants_Id());
                                    }
                                    jsonObject2.put("Version-No", String.valueOf(785L));
                                    jsonObject2.put("screen", "pdp");
                                    jsonObject2.put("event", "onload");
                                    jsonObject2.put("pdp", pdp);
                                    ArrayList<ShoppingCartItem> shoppingCartItems = getCartItems();
                                    if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
                                        JSONObject json_note = analyticsHelper.getCartJson(getApplicationContext(),
                                                shoppingCartItems, null);
                                        jsonObject2.put("cart", json_note);
                                    }

                                    if (!TextUtils.isEmpty(item.getIntegration_id())) {
                                        jsonObject2.put("element_id", item.getIntegration_id());
                                    }

                                    jsonObject.put("json_data", jsonObject2);


                                    js_webView.evaluateJavascript(script.replace("all_data", jsonObject.toString())
                                            .replace("javascript:", ""), new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            handleJsResult(s);
                                        }

                                        public void handleJsResult(String s) {
                                            if (!TextUtils.isEmpty(s)) {
                                                s.length();
                                            }
                                        }

                                    });
                                } catch (Exception e) {
                                }


                            } else if (script.contains("action_type")) {
                                // With null data, or data that is not a JSONObject, the continue
                                // skips the "handled" line below. If no later observer sets
                                // didRun, the fallback callback fires.
                                if (data == null) {
                                    didRun = false;
                                    continue;
                                }
                                try {
                                    if (data instanceof JSONObject) {
                                        js_webView.evaluateJavascript(script.replace("action_type", ((JSONObject) (data)).toString())
                                                .replace("javascript:", ""), new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                handleJsResult(s);
                                            }

                                            // Only this branch hands the callback to the script's
                                            // result, so the callback fires later, after the JS
                                            // returns. An empty result, proceed true, or a reply
                                            // that cannot be parsed means completed. Only an
                                            // explicit proceed false means failed, with message
                                            // defaulting to "".
                                            public void handleJsResult(String s) {
                                                if (!TextUtils.isEmpty(s)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(s);
                                                        boolean proceed = !jsonObject.isNull("proceed") ? jsonObject.getBoolean("proceed") : false;
                                                        if (proceed) {
                                                            if (callback != null)
                                                                callback.onTaskCompleted(null);
                                                        } else {
                                                            String message = "";
                                                            if (!jsonObject.isNull("message")) {
                                                                message = jsonObject.getString("message");
                                                            }
                                                            if (callback != null)
                                                                callback.onTaskFailed(message);
                                                        }
                                                    } catch (Exception e) {
                                                        if (callback != null)
                                                            callback.onTaskCompleted(null);
                                                    }
                                                } else {
                                                    if (callback != null) callback.onTaskCompleted(null);
                                                }
                                            }

                                        });
                                        didRun = true;
                                        continue;
                                    }
                                    didRun = false;
                                    continue;
                                } catch (Exception e) {
                                }
                            }
                        }

                        // any other matching observer counts as handled
                        didRun = true;
                    }
                }
            }

        }
        // Callers that pass a callback always get exactly one answer when nothing handled the
        // action, unless the WebView lookup returned early.
        if (!didRun) {
            if (callback != null) {
                callback.onTaskCompleted(null);
            }
        }
    }

    /**
     * Only integrations of type "hooks" are checked. The break stops at the first matching
     * observer of each integration, but the loop over integrations continues, so several
     * integrations can each receive the same callback.
     */
    private void dispatchHookEvent(String action, final TaskCallback callback) {
        boolean didRun = false;
        if (integrations.size() > 0) {

            for (int k = 0; k < integrations.size(); k++) {

                IntegrationsModel item = integrations.get(k);
                ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                for (int i = 0; i < observerModelArrayList.size(); i++) {
                    ObserverModel observerModel = observerModelArrayList.get(i);

                    if (!TextUtils.isEmpty(item.getType()) && item.getType().equals("hooks") && action.equals(observerModel.on)) {

                        runIntegration(item, action, callback);
                        didRun = true;
                        break;


                    }
                }
            }

        }
        // The callback is not null-checked here, so callers must pass one. The loops also need
        // integrations to be non-null.
        if (!didRun) {

            callback.onTaskCompleted(null);

        }

    }

}
