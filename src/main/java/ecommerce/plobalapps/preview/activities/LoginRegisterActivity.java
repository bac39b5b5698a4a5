/*
 * Shows a registration screen whose native form is built at runtime from a JSON description sent
 * back by a background service, surrounded by optional web-view integrations that come from a
 * config observable and from stored script settings. onCreate reads the intent extras and loads
 * the integration config. When the service connects, an init request goes out, and its reply,
 * routed by MessageHandler, builds the form through buildForm. Each field writes its text into a
 * FormModel, and the register button runs isValidationPassed and then validateAndSubmit, which
 * sends a register request. handleRegisterMessage then either posts to a hook URL and carries out
 * the returned actions, or finishes with a result, optionally after a cart sync. The pending web
 * file-chooser callback, fileCallback, is shared by FileChooserClient, the browse dialog, the
 * permission result and the activity result.
 */
package ecommerce.plobalapps.preview.activities;

import com.facebook.FacebookSdk;
import io.reactivex.observers.DisposableObserver;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.preview.view.LinkClickMovementMethod;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.api.cart.CartFetchRequest;
import ecommerce.plobalapps.shopify.api.cart.CartSyncTask;
import ecommerce.plobalapps.shopify.api.klaviyo.KlaviyoTracker;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.preview.utils.UiHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FormModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

/**
 * Relies on helpers inherited from BaseActivity, such as preferences, cartUtils, sendRequest,
 * savePreference, showMessage, showAlert and performHaptic. Every service request leaves through
 * sendServiceRequest with this class's messenger, so every reply returns through MessageHandler on
 * the thread that created it in onCreate.
 */
public class LoginRegisterActivity extends BaseActivity {

    private LayoutInflater inflater;
    private AppDetailsProvider appHelper;
    private TextView registerButton;
    private DotProgressBar registerProgressBar;
    /**
     * Reply channel passed with every service request; its MessageHandler tells init replies from
     * register replies by the TAG string in the reply bundle.
     */
    private Messenger messenger;
    /**
     * One model per form entry accepted by buildForm. Text watchers keep each model's value equal
     * to its field's current text, validateAndSubmit reads the values from here rather than from
     * the views, and the whole list is sent in the register bundle.
     */
    private ArrayList<FormModel> formModels;
    private LinearLayout formLayout;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private LinearLayout termsLayout;
    /**
     * Set only when the caller passes a mobile_number extra. When it is non-empty, buildForm
     * leaves out the password and confirm_password entries, validateAndSubmit drops the
     * contact_number model, and the number itself is sent as contact_number in the register
     * bundle.
     */
    private String mobileNumber;
    private float paymentAmount;
    /**
     * Colours the whole text of every inline TextInputLayout error with AppConfig.errorColor;
     * validateAndSubmit applies it across the full span of each message.
     */
    private ErrorColorSpan errorSpan;
    private LinearLayout integrationsLayout;
    /**
     * Filled from object3 of the register config; showIntegrations renders each webview entry from
     * it.
     */
    private ArrayList<IntegrationsModel> integrations;
    private LinearLayout integrationsContainer;
    /**
     * Link of the last hook marked call true in the stored login scripts. When it is non-empty
     * after a successful registration, customer data is posted there and the reply's actions
     * decide what happens next.
     */
    private String hookLink;
    /**
     * Action ids read from the restricted_action_ids preference. It stays null when the stored
     * value is empty or an empty array. A script web view whose id is listed hides the register
     * button until its page has finished loading.
     */
    private ArrayList<String> restrictedActionIds;
    /**
     * Key/value pairs that pages add through JsBridge.addCustomerProperty; they are merged last
     * into the hook payload.
     */
    private HashMap<String, String> customerProperties;
    /**
     * Open validation messages from web pages, keyed by field id. JsBridge.validateData adds and
     * removes them on the UI thread, and any entry blocks registration in isValidationPassed.
     */
    private HashMap<String, String> validationErrors;
    /**
     * Camera-or-file dialog created by showBrowseDialog; each path that answers fileCallback
     * dismisses it.
     */
    private Dialog cameraDialog;
    /**
     * Callback a WebView is waiting on for picked files. FileChooserClient stores it, and the
     * permission, activity-result and cancel paths answer it once and then set it to null.
     */
    private ValueCallback<Uri[]> fileCallback;

    // log tag
    private String logTag = "RegPg-";
    private boolean isGuestLogin;
    /**
     * Put under the register extra of each successful result intent, so the caller can tell that
     * registration finished.
     */
    private final int registerResultCode = 10;
    /**
     * Must match the literal request code 2 that the camera option passes to requestPermissions in
     * showBrowseDialog; the file option uses 4.
     */
    private final int cameraPermissionCode = 2;
    /**
     * Source screen for analytics, read from the intent. It is passed back in the loginscreen
     * redirect result and reported by trackRegistration.
     */
    private String sourceScreen = "";
    /**
     * Both flags start true and change only when the config observable delivers a Boolean in
     * object1 or object2.
     */
    private boolean showAppName = true;
    private boolean showNativeForm = true;
    /**
     * When true, syncCartAndFinish does nothing, so no cart fetch runs after registration started
     * from buy-now.
     */
    private boolean fromBuyNow = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return to the screen, for example after a Custom Tab
        // or the file picker closes, so the screen event is sent each time.
        AnalyticsLogger.log(logTag + "onResume");
        sendScreenAnalytics();
    }

    /**
     * Builds a JSON object with the register feature name and the screens action, plus a map
     * holding the platform macro, and passes both to cartUtils.sendAnalyticsEvent. Any exception
     * is reported through ErrorReportTask instead of reaching the lifecycle caller.
     */
    private void sendScreenAnalytics(){
        try {
            JSONObject data = new JSONObject();
            String registerScreen = getString(R.string.tag_analytics_register);
            data.put(getString(R.string.tag_analytics_feature_name), registerScreen);
            data.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(properties, data);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the dot progress bar shows. validateAndSubmit makes it visible
        // when the register request goes out, and handleRegisterMessage hides it when any reply
        // arrives, so back works again once the request is answered.
        if (registerProgressBar.getVisibility() == View.INVISIBLE || registerProgressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            // Reverse of the forward transition used when this screen finishes after registering.
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        AnalyticsLogger.log(logTag + "onCreate");
        // Created before any service reply can arrive, because buildForm clears and fills this
        // list.
        formModels = new ArrayList<FormModel>();
        inflater = getLayoutInflater();
        appHelper = AppDetailsProvider.getInstance();
        // Has to run before loadIntegrationsConfig, which touches registerButton, and before any
        // register click can fire. It also reads the terms URLs from preferences.
        initializeViews();
        // Created before the service connects, because onServiceConnected immediately sends the
        // init request with this messenger as the reply target.
        messenger = new Messenger(new MessageHandler());
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0.0f);
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        // Left null when the extra is absent; later checks use TextUtils.isEmpty, so null and ""
        // both mean no preset number.
        if (getIntent().hasExtra("mobile_number"))
            mobileNumber = getIntent().getStringExtra("mobile_number");
        errorSpan = new ErrorColorSpan(AppConfig.errorColor);
        Intent intent = getIntent();
        // Both extras are read with their defaults kept when missing: sourceScreen stays "" and
        // fromBuyNow stays false.
        if (intent != null){
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))){
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            if (intent.hasExtra(getString(R.string.tag_is_from_buy_now))){
                fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            }
        }
        integrationsLayout = findViewById(R.id.layout_login_integration_linearlayout);
        // The title view keeps its layout text when the configured app name is empty.
        if(!TextUtils.isEmpty(AppConfig.appDetails.getName())){
            TextView appName = findViewById(R.id.layout_register_app_name);
            appName.setText(AppConfig.appDetails.getName());
        }
        // Looked up before loadIntegrationsConfig, which adds below_register web views to this
        // container synchronously.
        integrationsContainer = findViewById(R.id.activity_register_integrations);
        customerProperties = new HashMap<>();
        validationErrors = new HashMap<>();
        // Runs after the views are bound. Its synchronous part reads stored scripts right away,
        // while the observable part updates visibility and integrations later on the main thread.
        loadIntegrationsConfig();
        // Registered here and unregistered in onDestroy. Each referral_apicall_broadcast triggers
        // syncReferralData while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver, new IntentFilter("referral_apicall_broadcast"));
    }

    /**
     * build form dynamically
     *
     * @param formlist - list of forms
     */
    private void buildForm(JSONArray formlist) {
        AnalyticsLogger.log(logTag + "initForm");
        // Both the model list and the layout are cleared, so a second init reply, for example
        // after the service reconnects, rebuilds the form instead of appending duplicates.
        formModels.clear();
        formLayout.removeAllViews();
        // Each entry is parsed inside its own try, so a malformed entry is reported and skipped
        // while later entries still render.
        for (int i = 0; i < formlist.length(); i++) {
            try {
                View view = null;
                JSONObject uiObject = formlist.getJSONObject(i);
                FormModel formModel = new FormModel();
                // input_type and label are required keys. getString throws JSONException when
                // either is missing, which skips the entry before any model is added.
                String name = uiObject.getString("input_type");
                String label = uiObject.getString("label");
                if (uiObject.has("required"))
                    formModel.setRequired(uiObject.getBoolean("required"));
                if (uiObject.has("id"))
                    formModel.setId(uiObject.getString("id"));
                if (uiObject.has("min"))
                    formModel.setMinimum_range(uiObject.getString("min"));

                if (uiObject.has("max"))
                    formModel.setMaximum_range(uiObject.getString("max"));

                // dependent_on is the index in formModels of the password model that a confirm
                // field is compared against in validateAndSubmit.
                if (uiObject.has("dependent_on"))
                    formModel.setDependent_on(uiObject.getInt("dependent_on"));

                formModel.setLabel(label);
                formModel.setInput_type(name);
                // With no preset number, every entry passes. With one, for example a mobile_number
                // extra holding ten digits, an entry whose id is password or confirm_password gets
                // neither a model nor a view.
                if (TextUtils.isEmpty(mobileNumber) || (!formModel.getId().equalsIgnoreCase("password") && !formModel.getId().equalsIgnoreCase("confirm_password"))) {
                    formModels.add(formModel);
                    // The model is already in formModels before this switch, so an input_type with
                    // no case here keeps its model but adds no view.
                    switch (name) {
                        case "text":
                            // The factories receive the loop index i and read formModels.get(i).
                            // They therefore expect formModels to hold exactly one model for each
                            // earlier entry of formlist.
                            view = createEditTextView(i);
                            break;
                        case "midtext":
                            view = createMidTextView(i);
                            break;
                        case "email":
                            view = createEditTextView(i);
                            break;
                        case "material_email":
                            view = createMaterialEditText(i);
                            break;
                        case "password":
                            view = createEditTextView(i);
                            break;
                        case "confirm_password":
                            view = createEditTextView(i);
                            break;
                        case "material_password":
                            view = createMaterialEditText(i);
                            break;
                        case "material_confirm_password":
                            view = createMaterialEditText(i);
                            break;
                        case "number":
                            view = createMaterialEditText(i);
                            break;
                        case "material_name":
                            view = createMaterialEditText(i);
                            break;
                        case "material_last_name":
                            view = createMaterialEditText(i);
                            break;
                        case "submit":
                            view = createSubmitButton(i);
                            break;
                    }
                    if (view != null) {
                        // The view carries its own model as a tag, so the model can be reached
                        // from the view.
                        view.setTag(formModel);
                        if (!name.equals("time"))
                            formLayout.addView(view);
                    }
                }

            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        // The screen view is tracked once per form build, after every entry has been tried.
        cartUtils.trackScreenView(getString(R.string.tag_analytics_register), LoginRegisterActivity.this);

    }

    /**
     * Call APIs service to get configuration
     */
    private void loadIntegrationsConfig() {
        try {
            // The config is fetched on an io thread and delivered on the main thread, so onNext
            // may change views directly. Errors and completion are ignored.
            GetConfigHandlerNew.INSTANCE.getRegisterConfig(getApplicationContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<ConfigModel>() {
                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                // Each flag changes only when its slot holds a Boolean; any other
                                // type leaves the default of true.
                                if (configModel.object1 != null) {
                                    if (configModel.object1 instanceof Boolean) {
                                        showAppName = (Boolean) configModel.object1;
                                    }
                                }
                                if (configModel.object2 != null) {
                                    if (configModel.object2 instanceof Boolean) {
                                        showNativeForm = (Boolean) configModel.object2;
                                    }
                                }
                                // Hiding the whole native form takes precedence. The app name
                                // alone is hidden only when the native form stays visible and
                                // showAppName is false; for example, both false hides just the
                                // native layout.
                                if (!showNativeForm) {
                                    LinearLayout nativeForm = findViewById(R.id.layout_register_native_linearlayout);
                                    nativeForm.setVisibility(View.GONE);
                                } else if (!showAppName) {
                                    TextView appNameValue = findViewById(R.id.layout_register_app_name);
                                    appNameValue.setVisibility(View.GONE);
                                }

                                // object3 is cast to a list of IntegrationsModel, and
                                // showIntegrations runs only for a non-empty list.
                                if (configModel.object3 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object3;
                                    if (integrations != null && integrations.size() > 0) {
                                        showIntegrations();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


            // Runs synchronously, right after subscribing. The stored login scripts live under the
            // integrations key joined with the login analytics key. When nothing is stored, the ""
            // default makes the JSONObject constructor throw, so control jumps to the final catch
            // and no hooks, restricted ids or script web views are loaded.
            String loginJson = preferences.getString(getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject loginJsonObj = new JSONObject(loginJson);
            String restrictedIds = preferences.getString("restricted_action_ids", "");
            // restrictedActionIds is created only for a non-empty array, so later checks test it
            // for null as well as size.
            if (!TextUtils.isEmpty(restrictedIds)) {
                JSONArray jsonArray = new JSONArray(restrictedIds);
                if (jsonArray.length() > 0) {
                    restrictedActionIds = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        restrictedActionIds.add(jsonArray.getString(i));
                    }
                }
            }
            if (!loginJsonObj.isNull("scripts")) {
                JSONObject scriptArray = loginJsonObj.getJSONObject("scripts");
                // Every hook with call true overwrites hookLink, so the last one wins. For
                // example, hooks A(call true), B(call false), C(call true) leaves C's link.
                if (!scriptArray.isNull("hooks") && scriptArray.getJSONArray("hooks").length() > 0) {
                    JSONArray hooksArray = scriptArray.getJSONArray("hooks");
                    for (int i = 0; i < hooksArray.length(); i++) {
                        JSONObject hooksObj = hooksArray.getJSONObject(i);
                        if (hooksObj.getBoolean("call")) {
                            hookLink = hooksObj.getString("link");
                        }
                    }
                }
                if (!scriptArray.isNull("webviews") && scriptArray.getJSONArray("webviews").length() > 0) {
                    JSONArray webviewsArray = scriptArray.getJSONArray("webviews");
                    View tableRow = null;
                    for (int i = 0; i < webviewsArray.length(); i++) {
                        JSONObject webviewsObj = webviewsArray.getJSONObject(i);
                        // Entries with show false are skipped. id is optional and defaults to "",
                        // which never matches a restricted id; type, link and position are
                        // required.
                        if (webviewsObj.getBoolean("show")) {
                            String webviewId = "";
                            if (webviewsObj.has("id")) {
                                webviewId = webviewsObj.getString("id");
                            }
                            String webviewsType = webviewsObj.getString("type");
                            String link = webviewsObj.getString("link");
                            String position = webviewsObj.getString("position");
                            switch (webviewsType) {
                                case "webview":
                                    final RelativeLayout progressBarlayout = findViewById(R.id.bottom_progressbar_layout);
                                    // A restricted web view hides the register button and brings
                                    // the bottom progress overlay to the front, so registration
                                    // cannot start before the page has loaded.
                                    if (restrictedActionIds != null && restrictedActionIds.size() > 0 && !TextUtils.isEmpty(webviewId) && restrictedActionIds.contains(webviewId)) {
                                        registerButton.setVisibility(View.GONE);
                                        progressBarlayout.setVisibility(View.VISIBLE);
                                        progressBarlayout.bringToFront();
                                    }
                                    tableRow = inflater.inflate(R.layout.webview_integrations, null);
                                    final DotProgressBar progressBar = (DotProgressBar) tableRow.findViewById(R.id.webview_1_progressBar);
                                    final WebView webView = (WebView) tableRow.findViewById(R.id.webview_1_webview);
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                    webView.setWebViewClient(new WebViewClient());
                                    // FileChooserClient stores the page's file callback. The
                                    // picker itself is opened when the page calls openFileChooser
                                    // on the bridge.
                                    webView.setWebChromeClient(new FileChooserClient());
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    // Exposes JsBridge to page scripts as AndroidBridge, so the
                                    // page can report field validation, add customer properties
                                    // and ask for a file chooser.
                                    webView.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
                                    webView.loadUrl(link);
                                    // Copied into a local variable that the anonymous client can
                                    // capture, because webviewId is reassigned on each loop
                                    // iteration.
                                    String webviewId1 = webviewId;
                                    // Replaces the plain client set above. Once the page finishes,
                                    // the register button returns for restricted ids, and the
                                    // overlay is hidden in every case.
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            if (restrictedActionIds != null && restrictedActionIds.size() > 0 && !TextUtils.isEmpty(webviewId1) && restrictedActionIds.contains(webviewId1)) {
                                                registerButton.setVisibility(View.VISIBLE);
                                                progressBarlayout.setVisibility(View.GONE);
                                            }
                                            progressBarlayout.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    break;
                            }
                            // Only rows whose position is below_register are placed under the
                            // form; other positions are not added here.
                            if (tableRow != null && position.equals("below_register")) {
                                integrationsContainer.addView(tableRow);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any parse error ends the remaining script handling silently. Hooks and rows handled
            // before the error stay in effect.
            ex.getMessage();
        }
    }


    /**
     * create mid text
     */
    private View createMidTextView(final int position) {
        View view = inflater.inflate(R.layout.ui_midtext, null);
        EditText mEditText = (EditText) view.findViewById(R.id.ui_midText);
        // The hint is the label of the model at the given index; the midtext layout supplies its
        // own styling.
        mEditText.setHint(formModels.get(position).getLabel());
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        }

        // On every edit the whole current text is written into the model, so validation always
        // sees the latest value without reading the view.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                formModels.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * create edit text
     */
    private View createEditTextView(final int position) {
        View view = inflater.inflate(R.layout.ui_edittext, null);
        EditText editText = (EditText) view.findViewById(R.id.ui_editText);
        // The label becomes the hint. The plain layout has no floating label, so the hint
        // disappears once text is entered.
        editText.setHint(formModels.get(position).getLabel());
        String fieldId = formModels.get(position).getId();
        String value = "";
        switch (fieldId) {
            case "name":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "email":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "mobile_no":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "password":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
        }

        // The keyboard is chosen by input_type. contact_number gets the phone pad, password and
        // confirm_password get masked text, email gets an address keyboard without suggestions,
        // and number gets digits. Other types keep the layout default.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("contact_number")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // Copies the full text into the model on every change; validateAndSubmit relies on these
        // values.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                formModels.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * create button
     */
    private View createSubmitButton(final int position) {
        View view = inflater.inflate(R.layout.ui_button, null);
        Button button = (Button) view.findViewById(R.id.ui_button);
        // The label passes through cartUtils.formatLabel before display. Registration is started
        // by registerButton, bound in initializeViews, not by this button.
        button.setText(cartUtils.formatLabel(formModels.get(position).getLabel()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    /**
     * create material edittext
     */
    private View createMaterialEditText(final int position) {
        View rowView = inflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout inputLayout = (TextInputLayout) rowView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText editText = (EditText) rowView.findViewById(R.id.ui_Material_EditText_EditText);
        // The label is set on the TextInputLayout, so it floats above the field; validateAndSubmit
        // later shows errors on the same layout.
        inputLayout.setHint(formModels.get(position).getLabel());
        String fieldId = formModels.get(position).getId();
        String value = "";
        switch (fieldId) {
            case "name":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "lastname":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "email":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "contact_number":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "password":
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
        }
        // All four password types are masked and limited to 40 characters by a length filter,
        // which silently cuts off longer paste input.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("material_password") || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(40);
            editText.setFilters(FilterArray);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(255);
            editText.setFilters(FilterArray);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            // number fields use the phone pad and have no length filter; validateAndSubmit
            // enforces 10 to 13 characters instead.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("name") || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            InputFilter[] arrayOfInputFilter = new InputFilter[1];
            arrayOfInputFilter[0] = new InputFilter.LengthFilter(255);
            editText.setFilters(arrayOfInputFilter);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("lastname") || formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            InputFilter[] arrayOfInputFilter = new InputFilter[1];
            arrayOfInputFilter[0] = new InputFilter.LengthFilter(255);
            editText.setFilters(arrayOfInputFilter);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // Same write-through watcher as the plain fields: the model's value is always the current
        // text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                formModels.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rowView;
    }

    /**
     * get the references
     */
    private void initializeViews() {
        AnalyticsLogger.log(logTag + "initializeIDS");
        formLayout = (LinearLayout) findViewById(R.id.layout_register_details);
        termsCheckBox = (CheckBox) findViewById(R.id.ui_checkbox);
        termsText = (TextView) findViewById(R.id.Terms_and_condition_text);
        termsLayout = (LinearLayout) findViewById(R.id.lin_checkBox);
        // The terms row is hidden only when both the terms URL and the privacy URL are empty;
        // otherwise its text is built from whichever URLs exist.
        if (TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), "")) &&
                TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
            termsLayout.setVisibility(View.GONE);
        } else {
            termsCheckBox.setClickable(true);
            String strTc = "";
            try {
                // The privacy link comes first, and the terms link is appended after the "and"
                // string. With both URLs set, the text becomes space, privacy anchor, space, "and"
                // string, space, terms anchor. With only terms, it is a space followed by the
                // terms anchor.
                if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
                    strTc = " <a href=%s>" + getString(R.string.privacy_policy) + "</a> ";
                    strTc = String.format(strTc, preferences.getString(getString(R.string.tag_privacy_url), ""));
                }
                if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))) {
                    String strTos = String.format("<a href=%s>" + getString(R.string.terms_of_service) + "</a>", preferences.getString(getString(R.string.tag_tos_url), ""));
                    if (!TextUtils.isEmpty(strTc)) {
                        strTc = strTc + getString(R.string.and) + " " + strTos;
                    } else {
                        strTc = " " + strTos;
                    }

                }
            } catch (Exception ex) {
                // A formatting failure hides the row, although the text below is still set on the
                // hidden view.
                termsLayout.setVisibility(View.GONE);
            }
            // Html.fromHtml turns the anchors into link spans, and LinkClickMovementMethod passes
            // each clicked URL to openUrlInChrome instead of the default handler.
            termsText.setText(Html.fromHtml(getString(R.string.register_tos) + "     " + strTc + "     "));
            LinkClickMovementMethod.OnLinkClickedListener onLinkClickedListener = this::openUrlInChrome;
            termsText.setMovementMethod(new LinkClickMovementMethod(onLinkClickedListener));
        }
        registerButton = (TextView) findViewById(R.id.btn_register);
        registerProgressBar = (DotProgressBar) findViewById(R.id.register_progressBar);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HapticFeedbackConstants.CONFIRM and REJECT exist from API 30, hence the version
                // check before each haptic call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(v, HapticFeedbackConstants.CONFIRM);
                }
                AnalyticsLogger.log(logTag + "btn_register-setOnClickListener");
                // Errors reported by web pages block the submit before any native field is
                // checked.
                if (isValidationPassed())
                    validateAndSubmit();
            }
        });
    }

    private boolean openUrlInChrome(String url) {
        // First targets a fixed browser package. If it is not installed, ActivityNotFoundException
        // leads to a chooser over all browsers. The method always returns true to the link
        // listener.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK opens the browser in its own task rather than on top of this activity's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Select Browser"));
        }
        return true;
    }


    /**
     * validateAndSubmit user detail
     */
    private void validateAndSubmit() {
        // The whole check runs inside one try. An unexpected exception is reported, and neither a
        // submit nor a message happens.
        try {
            String errorMessage = "";
            // validated decides whether the request is sent. validListener turns false when an
            // inline TextInputLayout error is already shown, which suppresses the general message
            // at the end.
            boolean validated = true;
            boolean validListener = true;
            // A preset number replaces the contact_number field, so the first model with that id
            // is removed before checking.
            if (!TextUtils.isEmpty(mobileNumber)) {
                for (int i = 0; i < formModels.size(); i++) {
                    FormModel formModel = formModels.get(i);
                    if (formModel.getId().equalsIgnoreCase("contact_number")) {
                        formModels.remove(formModel);
                        break;
                    }
                }
            }
            for (int i = 0; i < formModels.size(); i++) {
                // The message is reset to the "please enter" prefix on every iteration, so only
                // the last field checked can contribute text.
                errorMessage = getString(R.string.please_enter);
                // First branch: a required field with no value. Material types and number show an
                // inline error, focus their layout and stop the loop. Any other type appends its
                // label to the prefix, for example label City gives the prefix followed directly
                // by City, and stops the loop.
                if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {
                    if (formModels.get(i).getInput_type().equals("material_name")) {
                        // getChildAt(i) treats the model index as the child index in formLayout,
                        // so models and child views must stay in the same order.
                        TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError("");
                        inputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_firstname));
                        // The span covers the whole message, so the entire error text takes the
                        // error colour.
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputLayout.setError(spannableString);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                        }
                        inputLayout.setErrorEnabled(true);
                        validated = false;
                        validListener = false;
                        break;
                    } else if (formModels.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError("");
                        inputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_lastname));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputLayout.setError(spannableString);
                        inputLayout.setErrorEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                        }
                        validListener = false;
                        validated = false;
                        break;
                    } else if (formModels.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError("");
                        inputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_email));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputLayout.setError(spannableString);
                        inputLayout.setErrorEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                        }
                        validated = false;
                        validListener = false;
                        break;
                    } else if (formModels.get(i).getInput_type().equals("material_password")) {
                        TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError("");
                        inputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_password));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputLayout.setError(spannableString);
                        inputLayout.setErrorEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                        }
                        validated = false;
                        validListener = false;
                        break;
                    } else if (formModels.get(i).getInput_type().equals("material_confirm_password")) {
                        TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError("");
                        inputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_confirm_password));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputLayout.setError(spannableString);
                        inputLayout.setErrorEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                        }
                        validated = false;
                        validListener = false;
                        break;
                    } else if (formModels.get(i).getInput_type().equals("number")) {
                        TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError("");
                        inputLayout.requestFocus();
                        SpannableString spannableString = new SpannableString(getString(R.string.please_enter_mobile_no));
                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputLayout.setError(spannableString);
                        inputLayout.setErrorEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                        }
                        validated = false;
                        validListener = false;
                        break;
                    } else {
                        validated = false;
                        errorMessage = errorMessage + formModels.get(i).getLabel();
                        break;
                    }
                } else if (!formModels.get(i).isRequired() || TextUtils.isEmpty(formModels.get(i).getValue())) {
                    switch (formModels.get(i).getInput_type()) {
                        case "contact_number":
                            // The value must pass PhoneNumberUtils.isGlobalPhoneNumber and be 10
                            // to 13 characters long. For example, ten digits pass the length
                            // check, while a 14-character value fails.
                            if ((!TextUtils.isEmpty(formModels.get(i).getValue()) && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue()))
                                    || formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
                                validated = false;
                                errorMessage = getString(R.string.please_enter_valid_mobile_no);
                            }
                            break;
                        case "email":
                            // Email format is checked against Patterns.EMAIL_ADDRESS only when
                            // something was typed.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                validated = false;
                                errorMessage = getString(R.string.please_enter_valid_email);
                            }
                            break;
                        case "password":
                            // Passwords need at least five characters: four characters fail and
                            // five pass.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                validated = false;
                                errorMessage = getString(R.string.short_password_msg);
                            }
                            break;
                        case "confirm_password":
                            // The length rule is checked before the match. The match compares
                            // trimmed values with the model at the dependent_on index, so "secret
                            // " and "secret" count as equal.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int depend_position = formModels.get(i).getDependent_on();
                                    String password = formModels.get(depend_position).getValue();
                                    if (formModels.get(i).getValue().length() < 5) {
                                        validated = false;
                                        errorMessage = getString(R.string.short_password_msg);
                                    } else if (!formModels.get(i).getValue().trim().equals(password.trim())) {
                                        validated = false;
                                        errorMessage = getString(R.string.unmatch_password_msg);
                                    }
                                } catch (Exception ex) {
                                    new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }

                } else {
                    switch (formModels.get(i).getInput_type()) {
                        case "material_name":
                            TextInputLayout inputLayout = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // A name that is present clears any inline error from an earlier
                            // attempt and moves on.
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                validated = false;
                                inputLayout.setError("");
                                inputLayout.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_name));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputLayout.setError(spannableString);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                                }
                                inputLayout.setErrorEnabled(true);
                            } else {
                                inputLayout.setErrorEnabled(false);
                                continue;
                            }
                            validListener = false;
                            break;
                        case "material_last_name":
                            TextInputLayout inputLayoutLast = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                validated = false;
                                inputLayoutLast.setError("");
                                inputLayoutLast.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_lastname));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputLayoutLast.setError(spannableString);
                                inputLayoutLast.setErrorEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(inputLayoutLast, HapticFeedbackConstants.REJECT);
                                }
                            } else {
                                inputLayoutLast.setErrorEnabled(false);
                                continue;
                            }
                            validListener = false;
                            break;
                        // A plain email field sets a general message on a bad format; a valid one
                        // continues.
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                validated = false;
                                errorMessage = getString(R.string.please_enter_valid_email);
                            } else {
                                continue;
                            }
                            break;
                        // The material email shows its error inline and clears it on a later valid
                        // attempt.
                        case "material_email":
                            TextInputLayout inputLayoutemail = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                validated = false;
                                inputLayoutemail.setError("");
                                inputLayoutemail.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_email));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputLayoutemail.setError(spannableString);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(inputLayoutemail, HapticFeedbackConstants.REJECT);
                                }
                                inputLayoutemail.setErrorEnabled(true);
                                validListener = false;
                            } else {
                                inputLayoutemail.setErrorEnabled(false);
                                continue;
                            }
                            break;
                        // Same five-character minimum as the optional case, reported as a general
                        // message.
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                validated = false;
                                errorMessage = getString(R.string.short_password_msg);
                            } else {
                                continue;
                            }
                            break;
                        // The material password shows the short-password message inline instead.
                        case "material_password":
                            TextInputLayout inputLayoutPassword = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                validated = false;
                                inputLayoutPassword.setError("");
                                inputLayoutPassword.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.short_password_msg));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputLayoutPassword.setError(spannableString);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(inputLayoutPassword, HapticFeedbackConstants.REJECT);
                                }
                                inputLayoutPassword.setErrorEnabled(true);
                                validListener = false;
                            } else {
                                inputLayoutPassword.setErrorEnabled(false);
                                continue;
                            }
                            break;
                        // A mismatch breaks out of the switch, which ends the loop. A match, an
                        // empty value or an exception continues to the next field.
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int depend_position = formModels.get(i).getDependent_on();
                                    String password = formModels.get(depend_position).getValue();
                                    if (!formModels.get(i).getValue().trim().equals(password.trim())) {
                                        validated = false;
                                        errorMessage = getString(R.string.unmatch_password_msg);
                                        break;
                                    }
                                } catch (Exception ex) {
                                    new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            continue;
                        // Matching trimmed values clear the inline error. A mismatch shows the
                        // unmatch message inline and ends the loop.
                        case "material_confirm_password":
                            TextInputLayout inputLayoutConfirm = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int depend_position = formModels.get(i).getDependent_on();
                                    String password = formModels.get(depend_position).getValue();

                                    if (!formModels.get(i).getValue().trim().equals(password.trim())) {
                                        validated = false;
                                        inputLayoutConfirm.setError("");
                                        inputLayoutConfirm.requestFocus();
                                        SpannableString spannableString = new SpannableString(getString(R.string.unmatch_password_msg));
                                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        inputLayoutConfirm.setError(spannableString);
                                        inputLayoutConfirm.setErrorEnabled(true);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            performHaptic(inputLayoutConfirm, HapticFeedbackConstants.REJECT);
                                        }
                                        validListener = false;
                                        break;
                                    } else {
                                        inputLayoutConfirm.setErrorEnabled(false);
                                        continue;
                                    }


                                } catch (Exception ex) {
                                    new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            continue;
                        // A required number must pass the global phone check and be 10 to 13
                        // characters long; the error is shown inline on its layout.
                        case "number":
                            TextInputLayout inputLayoutNumber = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if ((!TextUtils.isEmpty(formModels.get(i).getValue()) && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue()))
                                    || formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
                                validated = false;
                                inputLayoutNumber.setError("");
                                inputLayoutNumber.requestFocus();
                                SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_mobile_no));
                                spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputLayoutNumber.setError(spannableString);
                                inputLayoutNumber.setErrorEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(inputLayoutNumber, HapticFeedbackConstants.REJECT);
                                }
                                validListener = false;
                            } else {
                                inputLayoutNumber.setErrorEnabled(false);
                                continue;
                            }
                            break;
                        // Other required types with a value, such as text, need no further check.
                        default:
                            continue;
                    }
                    // a failed check of a required field stops the validation
                    break;
                }
            }
            // Terms acceptance is checked only after every field passed, and only when the terms
            // row and its checkbox are visible.
            if (validated && termsLayout.getVisibility() == View.VISIBLE && termsCheckBox.getVisibility() == View.VISIBLE) {
                if (!termsCheckBox.isChecked()) {
                    String strTc = "";
                    // The message names whatever is linked. With both URLs it inserts the privacy
                    // string, "and", the terms string and a trailing space into
                    // register_tos_error; with one URL it inserts just that name.
                    if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
                        strTc = getString(R.string.privacy_policy);
                    }
                    if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))) {
                        if (!TextUtils.isEmpty(strTc)) {
                            strTc = strTc + " " + getString(R.string.and) + " " + getString(R.string.terms_of_service) + " ";
                        } else
                            strTc = getString(R.string.terms_of_service);
                    }
                    errorMessage = String.format(getString(R.string.register_tos_error), strTc);
                    validated = false;
                }
            }

            // Submitting hides the button and shows the progress bar, which also blocks back. The
            // request uses code 20, the same as init, and the register TAG is what routes the
            // reply to handleRegisterMessage.
            if (validated) {
                Bundle bundle = new Bundle();
                registerButton.setVisibility(View.INVISIBLE);
                registerProgressBar.setVisibility(View.VISIBLE);
                bundle.putSerializable("TAG", getResources().getString(R.string.register));
                // The model list is sent as a Serializable under the list key, so the service gets
                // each field's id, type and value.
                bundle.putSerializable(getResources().getString(R.string.list), formModels);
                if (!TextUtils.isEmpty(mobileNumber))
                    bundle.putString("contact_number", mobileNumber);
                sendServiceRequest(20, bundle);
            } else {
                // The general message appears only when no inline error is already shown for the
                // failed field.
                if (validListener) {
                    showMessage(errorMessage);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * handle response from background service
     */
    private void handleInitMessage(Message msg) {
        Bundle data = msg.getData();
        // REQUEST_STATUS selects between building the form and showing the service's message.
        boolean isSuccess = data.getBoolean("REQUEST_STATUS");
        if (isSuccess) {
            String response = data.getString(getString(R.string.list));
            JSONObject jsonObject = null;
            try {

                // The form JSON arrives as a format template. String.format fills its placeholders
                // with five localized labels in order: first name, last name, email, password and
                // confirm password.
                String formStr = String.format(response, getString(R.string.msg_name), getString(R.string.last_name), getString(R.string.email), getString(R.string.password), getString(R.string.register_confirm_pass));
                jsonObject = new JSONObject(formStr);
                // Only the form array is used; an exception in formatting or parsing is reported
                // and leaves the form empty.
                buildForm(jsonObject.getJSONArray("form"));
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        } else {
            try {
                showMessage(data.getString(getResources().getString(R.string.message)));
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * handle response from background service
     */
    private void handleRegisterMessage(Message msg) {

        // The button comes back and the progress bar hides for every reply, success or failure,
        // which also lets back work again.
        registerButton.setVisibility(View.VISIBLE);
        registerProgressBar.setVisibility(View.INVISIBLE);

        Bundle data = msg.getData();
        boolean isSuccess = data.getBoolean("REQUEST_STATUS");
        String message = data.getString(getResources().getString(R.string.message));
        if (isSuccess) {
            // With a hook configured, the next screen depends on the hook's reply. Without one,
            // the activity finishes at once.
            if (!TextUtils.isEmpty(hookLink)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Customer fields are added only for a logged-in user with a known customer;
                    // otherwise an empty object is posted.
                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        jsonObject.put("firstName", SDKUtility.getCustomer().firstName);
                        jsonObject.put("lastName", SDKUtility.getCustomer().lastName);
                        jsonObject.put("email", SDKUtility.getCustomer().email);
                        jsonObject.put("screen", "login_register");
                        jsonObject.put("event", "register");
                        JSONObject shopifyObject = AppDetailsProvider.getInstance().getCustomerDetails(getApplicationContext(), (AddressModel) null);
                        if (shopifyObject.has("customer_details")) {
                            jsonObject.put("shopify_data", shopifyObject.getJSONObject("customer_details"));
                        }
                        // Page-supplied properties are put last, so a key equal to a built-in one
                        // replaces it. For example, a property named email replaces the customer's
                        // email.
                        for (Map.Entry<String, String> e : customerProperties.entrySet()) {
                            jsonObject.put(e.getKey().toString(), e.getValue().toString());
                        }
                    }
                    // The post runs on an io thread and its reply is handled on the main thread.
                    new JsonApiRequest(hookLink, jsonObject, null).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    // The reply must be JSON with an actions array. Each element
                                    // is checked in turn for error, redirectTo, open_app,
                                    // open_browser, open_in_app and open_dialog, and one element
                                    // may trigger several of them.
                                    String responseStr = (String) o;
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseStr);
                                        if (jsonObject.has("actions")) {
                                            boolean isShown = false;
                                            final String[] action = {""};
                                            JSONArray actions = jsonObject.getJSONArray("actions");
                                            for (int i = 0; i < actions.length(); i++) {
                                                // An error action sends request 23 with the login
                                                // screen as source, marks that an error was shown,
                                                // and opens a dialog with the error text.
                                                if (actions.getJSONObject(i).has("error")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                                    sendServiceRequest(23, bundle);
                                                    isShown = true;
                                                    // The index is copied into a local variable that the
                                                    // Runnable can capture.
                                                    int finalI = i;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginRegisterActivity.this);
                                                                alertDialog.setMessage(actions.getJSONObject(finalI).getString("error"));
                                                                alertDialog.setCancelable(true);
                                                                // Only the element right after the error is checked
                                                                // for a redirect. For example, error X followed by
                                                                // redirectTo loginscreen shows X, and OK then
                                                                // finishes with the register result. That second
                                                                // element's own redirect is skipped because isShown
                                                                // is already true.
                                                                if (finalI + 1 < actions.length() && actions.getJSONObject(finalI + 1).has("redirectTo")) {
                                                                    action[0] = actions.getJSONObject(finalI + 1).getString("redirectTo");
                                                                }
                                                                final String finalAction = action[0];
                                                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        if (!TextUtils.isEmpty(finalAction) && finalAction.equals("loginscreen")) {
                                                                            Intent intent = new Intent();
                                                                            intent.putExtra("register", registerResultCode);
                                                                            setResult(Activity.RESULT_OK, intent);
                                                                            finish();
                                                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                        }
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                                AlertDialog alertDialog1 = alertDialog.create();
                                                                alertDialog1.show();
                                                            } catch (Exception ex) {

                                                            }
                                                        }
                                                    });
                                                }
                                                // A redirect to loginscreen finishes at once, but
                                                // only when no error dialog was shown earlier in the
                                                // loop. Its result carries sourceScreen rather than
                                                // the register code.
                                                if (!isShown && actions.getJSONObject(i).has("redirectTo")) {
                                                    if (actions.getJSONObject(i).getString("redirectTo").equals("loginscreen")) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }
                                                }

                                                // open_app ends the screen the same way the no-hook
                                                // path does, through the cart sync when it is
                                                // enabled, and then records the registration.
                                                if (actions.getJSONObject(i).has("open_app")) {
                                                    actions.getJSONObject(i).getString("open_app");
                                                    if (AppConfig.AppFlags.cartSyncEnabled) {
                                                        syncCartAndFinish();
                                                    } else {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("register", registerResultCode);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }
                                                    trackRegistration();
                                                }

                                                // open_browser opens the URL in a Custom Tab that
                                                // uses the theme colour for its toolbar, shows the
                                                // page title, uses the back arrow as the close icon
                                                // and adds the default share item.
                                                if (actions.getJSONObject(i).has("open_browser")) {
                                                    String open_browser = actions.getJSONObject(i).getString("open_browser");
                                                    Uri uri = Uri.parse(open_browser);
                                                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                                    intentBuilder.setToolbarColor(cartUtils.getThemeColor());
                                                    intentBuilder.setShowTitle(true);
                                                    Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                                    intentBuilder.setCloseButtonIcon(backButton);
                                                    intentBuilder.addDefaultShareMenuItem();
                                                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                                                    customTabsIntent.launchUrl(LoginRegisterActivity.this, uri);
                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }

                                                // open_in_app starts MainActivityContainer with
                                                // container_id 4, the app details, and elements_json
                                                // carrying the URL as webview_url.
                                                if (actions.getJSONObject(i).has("open_in_app")) {
                                                    String open_in_app = actions.getJSONObject(i).getString("open_in_app");
                                                    AppDetailsProvider helper = new AppDetailsProvider();
                                                    JSONObject jsonObjectFinal = new JSONObject();
                                                    try {
                                                        jsonObjectFinal.put("container_id", "4");
                                                        jsonObjectFinal.put("app_details", helper.getAppDetails(LoginRegisterActivity.this));
                                                        JSONObject elementsobj = new JSONObject();
                                                        elementsobj.put("webview_url", open_in_app);
                                                        jsonObjectFinal.put("elements_json", elementsobj);
                                                        Intent faqIntent = new Intent(LoginRegisterActivity.this, MainActivityContainer.class);
                                                        faqIntent.putExtra("feature_details", jsonObjectFinal.toString());
                                                        startActivity(faqIntent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (actions.getJSONObject(i).has("open_dialog")) {
                                                    String open_dialog = actions.getJSONObject(i).getString("open_dialog");
                                                    // The dialog is built on the UI thread, and the
                                                    // actions loop goes on without waiting for it.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showWebDialog(open_dialog);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A reply that cannot be parsed clears the SDKUtility
                                        // customer.
                                        SDKUtility.getInstance(LoginRegisterActivity.this);
                                        SDKUtility.setCustomer(null);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // If the hook call fails, request 23 is sent and the customer
                                    // is cleared, so the user does not stay signed in after a
                                    // failed hook.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                    sendServiceRequest(23, bundle);
                                    SDKUtility.getInstance(LoginRegisterActivity.this);
                                    SDKUtility.setCustomer(null);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } catch (Exception ex) {
                }
            } else {
                // With no hook, the cart is synced first when cart sync is enabled; otherwise the
                // register result is returned at once.
                if (AppConfig.AppFlags.cartSyncEnabled) {
                    syncCartAndFinish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("register", registerResultCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
                // Analytics is recorded after finish is requested; finish only schedules the
                // activity's end, so this code still runs.
                trackRegistration();
            }

        } else {
            // On failure the service's message is shown in a dialog whose OK only dismisses it, so
            // the user stays on the form to correct it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    LoginRegisterActivity.this);
            alertDialog
                    .setMessage(message)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();

                                }
                            });
            AlertDialog alert = alertDialog.create();
            alert.show();

        }
    }

    /**
     * track analytics
     */
    private void trackRegistration() {
        try {
            // Customer name, email and id come from the key-value store rather than from the form.
            Utility instnac = Utility.getInstance(LoginRegisterActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_register));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_register));
            HashMap<String, Object> properties = new HashMap<String, Object>();

            // First and last name are joined with one space; for example A and B give "A B".
            String mCustomerName = instnac.getKeyValuePair("FIRSTNAME") + " " + instnac.getKeyValuePair("LASTNAME");
            properties.put(getString(R.string.tag_analytics_macro_cust_name), mCustomerName);
            properties.put(getString(R.string.tag_analytics_macro_cust_email), instnac.getKeyValuePair("EMAIL"));
            properties.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);

            String loggedInCustomerId = instnac.getKeyValuePair("ID");
            properties.put(getString(R.string.tag_analytics_macro_cust_id), loggedInCustomerId);
            cartUtils.sendAnalyticsEvent(properties, jsonObject);

            FacebookSdk.isInitialized();

            // Each enabled integration gets a request 59 whose bundle is tagged for it.
            if (AppConfig.limespot.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "Users");
                sendServiceRequest(59, bundle);
            }
            if (AppConfig.KlaviyoConfig.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(getString(R.string.type), "User Login");
                bundle.putString(getString(R.string.param), "User Registration");
                // Uses the current SDKUtility customer. If there is none, the exception is caught
                // below and reported, and that request is not sent.
                KlaviyoTracker.getInstance().identify(SDKUtility.getCustomer().email, SDKUtility.getCustomer().id);
                KlaviyoTracker.getInstance().initialize(cartUtils.getKlaviyoKey());
                sendServiceRequest(59, bundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void sendServiceRequest(int what, Bundle bundle) {
        // Every request passes the same messenger, so all replies come back through
        // MessageHandler.
        sendRequest(what, bundle, messenger);
    }


    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        AnalyticsLogger.log(logTag + "onBackgroundServiceConnected");
        // Each time the service connects, the title is set and an init request is sent. A
        // reconnect therefore rebuilds the form, which buildForm clears first.
        setToolbarTitle(Html.fromHtml(getString(R.string.title_register)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.init));
        sendServiceRequest(20, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A cancelled request gives an empty results array and is treated as denied.
        boolean allPermissionGranted = grantResults.length > 0;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }
        }
        if (allPermissionGranted) {
            Logger.log("", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // Camera access (code 2) opens the image capture activity and expects request code 403
            // in onActivityResult.
            if (requestCode == cameraPermissionCode) {
                savePreference(getString(R.string.has_camera_permission), true);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 403);
                cameraDialog.dismiss();
            }
            // File access (code 4) opens a chooser of openable content restricted to images, PDF,
            // Office documents and plain text, and expects request code 402.
            if (requestCode == 4) {
                String[] supportedMimeTypes = new String[]{
                        "image/*",
                        "application/pdf",
                        "application/msword",
                        "application/vnd.ms-powerpoint",
                        "application/vnd.ms-excel",
                        "text/plain"
                };
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, supportedMimeTypes);
                } else {
                    String mimeTypes = "";
                    for (int i = 0; i < supportedMimeTypes.length; i++) {
                        mimeTypes += supportedMimeTypes[i] + "|";
                    }
                    mimeTypes = mimeTypes.substring(0, mimeTypes.length() - 1);
                    intent.setType(mimeTypes);
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 402);
                cameraDialog.dismiss();
            }
        } else {
            // On denial the page's callback is answered with null, so its file input does not stay
            // pending. The permission is saved as false and an alert explains why.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
            savePreference(getString(R.string.has_camera_permission), false);
            cameraDialog.dismiss();
            showAlert(getString(R.string.no_file_browser_permission), false, null);
        }

    }

    /**
     * On Activity result call
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // Code 0 cancels the pending selection and closes the dialog; any exception, such as a
            // missing callback, is ignored.
            case 0:
                try {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                    cameraDialog.dismiss();
                } catch (Exception e) {

                }
                break;

            case 402:
                try {
                    // A result that arrives when no page is waiting is dropped.
                    if (fileCallback == null) {
                        return;
                    }
                    Uri[] results = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        // Multi-select results arrive as ClipData. When a single data string is
                        // also present, it replaces the clip list with one URI.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                    // A cancelled or failed pick answers null. Each callback is answered once and
                    // then cleared.
                    fileCallback.onReceiveValue(results);
                    fileCallback = null;
                    cameraDialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 403:
                try {
                    if (fileCallback == null) {
                        return;
                    }
                    Uri[] results = null;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        // The capture intent returns only a thumbnail bitmap in the data extra. It
                        // is compressed to JPEG at quality 90 and written to external storage
                        // under the current time in milliseconds plus .jpg.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        String fileName = new Date().getTime() + ".jpg";
                        File destination = new File(Environment.getExternalStorageDirectory(), fileName);
                        FileOutputStream fo;
                        try {
                            fo = new FileOutputStream(destination);
                            try {
                                fo.write(bytes.toByteArray());
                            } finally {
                                fo.close();
                            }
                            results = new Uri[]{Uri.fromFile(destination)};
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    fileCallback.onReceiveValue(results);
                    fileCallback = null;
                    cameraDialog.dismiss();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

    }

    /**
     * show popup for user to selet option boet camera or gallery
     */
    private void showBrowseDialog() {
        try {
            // A new dialog is created on each call and replaces the previous reference in
            // cameraDialog.
            cameraDialog = new Dialog(this);
            cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cameraDialog.setContentView(R.layout.browse_camera_or_gallery_image);
            RelativeLayout cameraLayout = (RelativeLayout) cameraDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout galleryLayout = (RelativeLayout) cameraDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            TextView galleryTextView = (TextView) cameraDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            galleryTextView.setText(getString(R.string.file_browser));
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera option asks with code 2, which matches cameraPermissionCode, and
                    // its result continues in onRequestPermissionsResult.
                    String[] permissions = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    ActivityCompat.requestPermissions(LoginRegisterActivity.this,
                            permissions, 2);

                }
            });
            galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file option asks for storage access only, with code 4, which
                    // onRequestPermissionsResult maps to the document picker.
                    String[] permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    ActivityCompat.requestPermissions(LoginRegisterActivity.this,
                            permissions, 4);
                }
            });
            // Cancelling the dialog answers the page with null, so the web view can open a chooser
            // again.
            cameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } catch (Exception e) {

                    }
                }
            });
            cameraDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * show web dialog if any item is tapped
     *
     * @param link
     */
    private void showWebDialog(String link) {
        // The dialog reuses the integration web view layout, hides its progress bar and loads the
        // link with JavaScript enabled but without the AndroidBridge interface.
        final Dialog webDialog = new Dialog(this);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(R.layout.webview_integrations);
        webDialog.setCancelable(true);

        final WebView webView = (WebView) webDialog.findViewById(R.id.webview_1_webview);
        DotProgressBar dotProgressBar = (DotProgressBar) webDialog.findViewById(R.id.webview_1_progressBar);
        dotProgressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);
        webView.getSettings().setJavaScriptEnabled(true);
        webDialog.show();
    }

    /**
     * check all validation
     */
    private boolean isValidationPassed() {
        String errorMessage = "";
        boolean isValid = true;
        // All open page errors are joined with <br/> in the map's iteration order and shown in one
        // alert. For example, two entries give "msgA<br/>msgB" in either order. Any entry blocks
        // the submit.
        if (validationErrors.size() > 0) {
            for (String key : validationErrors.keySet()) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    errorMessage += "<br/>";
                }
                errorMessage += validationErrors.get(key);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                showAlert(errorMessage, false, null);
                return false;
            }
        }
        return isValid;
    }

    public void showIntegrations() {
        // The layout is cleared first, so a repeated config emission does not duplicate
        // integration views.
        integrationsLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                View integrationView = null;
                IntegrationsModel integrationsModel = integrations.get(i);
                switch (integrationsModel.getType()) {
                    case "webview":
                        integrationView = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        final DotProgressBar webProgress = integrationView.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = integrationView.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());

                        UiHelper.setWebContentsDebugging(this);

                        // Pages shown here get the same AndroidBridge as the script web views, so
                        // they can also report validation and customer properties.
                        webView.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
                        final WebSettings webViewSetting = webView.getSettings();
                        webViewSetting.setJavaScriptEnabled(true);
                        webViewSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
                        // Pages may open windows from script and use DOM storage; multiple-window
                        // support is switched on together with it.
                        webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
                        webViewSetting.setSupportMultipleWindows(true);
                        webView.getSettings().setDomStorageEnabled(true);

                        // Cached HTML is looked up under cart_webviews followed by the integration
                        // id and version, for example id 7 and version 2 give cart_webviews72.
                        // When something is cached, it is loaded with the integration URL as base
                        // so relative links still resolve; otherwise the URL itself is loaded.
                        String webVersion = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            webVersion = integrationsModel.getVersion();
                        }
                        String value = "";
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String integrationId = integrationsModel.getIntegration_id();
                            value = preferences.getString("cart_webviews" + integrationId + webVersion, "");
                        }
                        if (TextUtils.isEmpty(value)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), value, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();
                        new JSONObject();
                        if (observerModels != null) {
                            observerModels.size();
                        }

                        // The inflated view is stored on the model, so the view can be reached
                        // from the integration list.
                        integrationsModel.setDetailsObject(integrationView);
                        // Replaces the plain client. The progress bar hides when the page
                        // finishes, and returning false keeps every navigation inside the web
                        // view.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webProgress.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }
                        });
                        break;
                }

                if (integrationView != null) {
                    // Only integrations positioned above_app_name are added, and the container is
                    // made visible only when at least one is added.
                    if (integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                        integrationView.setTag(integrationsModel);
                        integrationsLayout.setVisibility(View.VISIBLE);
                        integrationsLayout.addView(integrationView);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching a destroyed
        // activity.
        if (referralReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
    }

    private BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncReferralData();
        }
    };

    private void syncReferralData() {
        try {
            // Both times are in seconds: current time is GMT milliseconds divided by 1000, and
            // referral_time is the stored session start, 0 when missing.
            long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
            long sessionTime = preferences.getLong("referral_time", 0L);
            String value = preferences.getString("referral_data", "");
            if (!TextUtils.isEmpty(value)) {
                JSONArray jsonArray = new JSONArray(value);
                JSONArray filteredArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each entry's ttl is added to a running total rather than to the start alone.
                    // With a start of 1000, ttls of 60 and 30 and a current time of 1070, the
                    // first entry (1060) is dropped and the second (1090) is kept. Entries without
                    // ttl are dropped, and with a start of 0 all are dropped.
                    if (jsonObject.has("ttl")) {
                        long ttlTime = jsonObject.getLong("ttl");
                        if (sessionTime > 0 && ttlTime > 0) {
                            sessionTime += ttlTime;
                        }
                        if (sessionTime > currentTime) {
                            filteredArray.put(jsonObject);
                        }
                    }
                }
                SharedPreferences.Editor edit = preferences.edit();
                // Surviving entries are written back at once. When none survive, both keys are
                // marked for removal, which takes effect only at the commit after the request.
                if (filteredArray.length() > 0) {
                    edit.putString("referral_data", filteredArray.toString()).commit();
                } else {
                    edit.remove("referral_data");
                    edit.remove("referral_time");
                }

                try {
                    // The payload carries the referral path, the filtered entries and, for a
                    // logged-in customer, the customer details. The URL is the scripts_url setting
                    // plus a referral path with the shop domain as the store parameter. The reply
                    // is not used.
                    JSONObject jsonObject = new JSONObject();
                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        JSONObject shopifyObject = AppDetailsProvider.getInstance().getCustomerDetails(getApplicationContext(), (AddressModel) null);
                        jsonObject.put("data", shopifyObject);
                    }
                    jsonObject.put("path", "/referral");
                    jsonObject.put("query", filteredArray);
                    String url = CurrencyFormatter.getInstance(this).getSetting("scripts_url", R.string.scripts_url) + "referral?store=" + AppConfig.appDetails.getMyshopify_domain();
                    new JsonApiRequest(url, jsonObject, null)
                            .getObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    String referralReply = (String) o;
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                edit.commit();
            }
        } catch (Exception e) {
        }
    }

    private void syncCartAndFinish() {
        // Runs only for a known customer outside buy-now. Every branch below, including errors,
        // ends with RESULT_OK and the register code, so the caller sees a finished registration
        // whatever happens to the cart.
        if (SDKUtility.getCustomer() != null && !fromBuyNow) {
            new CartFetchRequest(getApplicationContext(), getString(R.string.login)).getObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            String responseText = (String) o;
                            if (!TextUtils.isEmpty(responseText)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    String cartType = "";
                                    if (jsonObject.has("TYPE")) {
                                        cartType = jsonObject.getString("TYPE");
                                    }
                                    int version = 0;
                                    if (jsonObject.has("version")) {
                                        version = jsonObject.getInt("version");
                                    }
                                    // A local cart stores the server version, clears the sync
                                    // flag, starts a sync without server data and finishes at
                                    // once.
                                    if (cartType.equals("local")) {
                                        SharedPreferences.Editor sharedPrefsEditor = preferences.edit();
                                        sharedPrefsEditor.putInt("cart_syncversion", version);
                                        sharedPrefsEditor.commit();
                                        savePreference("cart_synccart_sync_flag", false);
                                        CartSyncTask.INSTANCE.syncCart(getApplicationContext(), null);
                                        Intent intent = new Intent();
                                        intent.putExtra("register", registerResultCode);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        int finalVersion = version;
                                        // Any other cart type is handed to
                                        // AnalyticsTracker.handleCartResponse. On success it
                                        // stores the version, sets the sync flag and syncs with
                                        // the server JSON. On failure it falls back to the
                                        // local-style sync.
                                        AnalyticsTracker.handleCartResponse(LoginRegisterActivity.this, responseText, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                SharedPreferences.Editor sharedPrefsEditor = preferences.edit();
                                                sharedPrefsEditor.putInt("cart_syncversion", finalVersion);
                                                sharedPrefsEditor.commit();
                                                savePreference("cart_synccart_sync_flag", true);
                                                CartSyncTask.INSTANCE.syncCart(getApplicationContext(), jsonObject, new TaskCallback() {

                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        // After a successful merge, cart_update_broadcast
                                                        // tells other screens that the cart changed, and the
                                                        // result carries cart_sync false.
                                                        Intent blindIntent = new Intent("cart_update_broadcast");
                                                        blindIntent.putExtra("source_screen", "cart_sync");
                                                        LocalBroadcastManager.getInstance(LoginRegisterActivity.this).sendBroadcast(blindIntent);
                                                        Intent intent = new Intent();
                                                        intent.putExtra("register", registerResultCode);
                                                        intent.putExtra("cart_sync", false);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object result) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("register", registerResultCode);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onTaskFailed(Object result) {
                                                SharedPreferences.Editor sharedPrefsEditor = preferences.edit();
                                                sharedPrefsEditor.putInt("cart_syncversion", finalVersion);
                                                sharedPrefsEditor.commit();
                                                savePreference("cart_synccart_sync_flag", false);
                                                CartSyncTask.INSTANCE.syncCart(getApplicationContext(), null);
                                                Intent intent = new Intent();
                                                intent.putExtra("register", registerResultCode);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Unparseable cart JSON still finishes with the register
                                    // result.
                                    Intent intent = new Intent();
                                    intent.putExtra("register", registerResultCode);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("register", registerResultCode);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Intent intent = new Intent();
                            // On a fetch error, a sync without server data is still started before
                            // finishing.
                            CartSyncTask.INSTANCE.syncCart(getApplicationContext(), null);
                            intent.putExtra("register", registerResultCode);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Bridge object exposed to page scripts as AndroidBridge. Its annotated methods are called
     * from the WebView's JavaScript thread, not the main thread, so view and validation-state
     * changes are posted with runOnUiThread.
     */
    public class JsBridge extends BaseListItem {

        private Context context;

        public JsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void validateData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("valid")) {
                    boolean isValid = jsonObject.getBoolean("valid");
                    String fieldId = jsonObject.getString("id");
                    if (isValid) {
                        runOnUiThread(() -> {
                            if (validationErrors.size() > 0 && validationErrors.containsKey(fieldId)) {
                                validationErrors.remove(fieldId);
                            }
                        });
                    } else {
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            runOnUiThread(() -> validationErrors.put(fieldId, message));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addCustomerProperty(String key, String value) throws
                NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Each call adds or replaces one property, which is sent later in the hook payload
            // after registration.
            customerProperties.put(key, value);
        }

        @JavascriptInterface
        public void openFileChooser() throws
                NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Only opens the camera-or-file dialog; the callback being answered was stored earlier
            // by FileChooserClient.
            runOnUiThread(() -> showBrowseDialog());
        }
    }

    /**
     * Handler class to handle message from thread
     *
     */
    private class MessageHandler extends Handler {
        /**
         * Replies are routed by TAG, compared case-insensitively with the init and register
         * strings; replies without a bundle, without a TAG or with any other TAG are ignored. The
         * handler is created in onCreate, so it runs on the main thread.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getResources().getString(R.string.init))) {
                        handleInitMessage(msg);

                    } else if (tag.equalsIgnoreCase(getResources().getString(R.string.register))) {
                        handleRegisterMessage(msg);
                    }
                }
            }

        }
    }


    /**
     * Chrome client for the script web views. It records the callback of a file input and lets
     * JsBridge.openFileChooser start the actual picking.
     */
    class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new request first answers any older pending callback with null, since a WebView
            // expects each callback to be answered once before it offers another.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            fileCallback = filePathCallback;
            // Returning true tells the WebView that the app will answer the callback itself.
            return true;
        }
    }

}
