/*
 * Builds the More tab: account row, contact, rate and share rows, currency, language and store
 * pickers, info pages, policies, and a server-configured arrangement of feature links and link
 * sections. Most data comes from requests sent to the host mActivity through
 * sendMessageToActivity. Replies return on messenger, and MoreHandler routes them by code.
 * Policies and the arrangement also come from Rx queries observed on the main thread. Page and
 * policy lists are cached in preferences. A differing reply is stored, while the older list stays
 * shown through AppConfigManager's pending fields until the updates banner is tapped. Store and
 * language switches and preview logout clear stored state and restart the app.
 */
package ecommerce.plobalapps.preview.fragments;

import com.facebook.FacebookSdk;
import androidx.browser.customtabs.CustomTabsIntent;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.ContactUsActivity;
import ecommerce.plobalapps.preview.activities.LauncherActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.PreviewMainActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.pages.PoliciesQuery;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ItemClickListener;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.LanguageModel;
import plobalapps.android.baselib.model.StoreModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.PreferenceStore;

/**
 * mActivity, cartUtils, networkUtils, preferences and prefsEditor are not declared here and come
 * from BaseFragment. Clicks, MoreHandler, the receivers and the Rx observers (observed on the main
 * thread) all run on the main thread, so the fields are read and written without locking.
 */
public class MorePageFragment extends BaseFragment {

    /**
     * Kept from onCreateView because addInfoItems and renderArrangement inflate rows later, long
     * after onCreateView has returned.
     */
    private LayoutInflater inflater;
    private View rootView;
    private TextView profileTextView;
    private RelativeLayout contactUsLayout;
    private PreferenceStore storageHelper;
    /**
     * Set once in onCreateView from the launcher mActivity's class name. It picks the logout label
     * and flow and the restart target, and it stops config replies from changing the login row.
     */
    private boolean isPreviewMode = false;
    int pagePosition = -1;
    private TextView updatesAvailableTextView;
    /**
     * False until a code 8 or 23 reply carries the login key, and reset to false by
     * LogoutReceiver. The logout row uses it to choose between the logout dialog and the login
     * screen.
     */
    private boolean isLoggedIn = false;
    /**
     * Created and registered only while null, so a recreated view does not register a second
     * receiver on the mActivity.
     */
    private LogoutReceiver logoutReceiver;
    private FragmentCommunication navigator;
    /**
     * Passed as the reply target with every request from sendMessageToActivity, so every reply
     * lands in MoreHandler on the main thread.
     */
    private Messenger messenger;
    /**
     * Overwritten for each row built in addInfoItems; the click listeners there read the row's
     * text instead of this field.
     */
    private String itemTitle = "";
    private LinearLayout moreLinearLayout;
    private DotProgressBar moreProgressBar;
    private boolean guestLoginEnabled = true;
    /**
     * Read from the "is_MainActivityContainer" argument. openFeature uses it to start a new
     * MainActivityContainer instead of going through the navigator.
     */
    private boolean fromMainActivityContainer;
    private AppDetailsProvider appInfoManager;
    private LinearLayout infoLinearLayout;
    /**
     * Stays null until a config reply parses the share text, and the share row appends the link to
     * whatever it holds at click time.
     */
    private String shareText;
    private LinearLayout showLoveLayout;
    private TextView showLoveTextView;
    private RelativeLayout storeLayout;
    private RelativeLayout currencyLayout;
    private RelativeLayout languageLayout;
    private TextView storeNameTextView;
    private TextView currencyNameTextView;
    private TextView languageNameTextView;
    private TextView languageTextView;
    private TextView currencyTextView;
    private TextView storeLabelTextView;
    private TextView moreTextView;
    private TextView infoTextView;
    private DotProgressBar infoProgressBar;
    /**
     * Rebuilt from each info reply (code 34). The currency, language and store rows ignore clicks
     * while their list is null or empty.
     */
    private ArrayList<CurrencyModel> currencies;
    private ArrayList<LanguageModel> languages;
    private ArrayList<StoreModel> stores;
    /**
     * Preselects the entry in the currency dialog. The populate methods move it only when an entry
     * matches the current selection, and a currency reply moves it to the picked position.
     */
    private int selectedCurrencyIndex = 0;
    private int selectedLanguageIndex = 0;
    /**
     * Until an info reply sets another value, rows with a url get the custom-tab mode in
     * addInfoItems and open through the custom-tab or internal-url path.
     */
    private String webviewType = "external";
    /**
     * topIntegrationsLayout holds arrangement items whose position is "top", absent or null;
     * aboveLoginLayout holds those whose position is "above_login".
     */
    private LinearLayout topIntegrationsLayout, aboveLoginLayout;
    private TextView logoutTextView;
    private ImageView loginArrow;

    /**
     * Swaps the on-screen lists for the newer stored ones. Handlers that see a differing reply
     * keep the old list in a pending field and store the new one. Example: stored "[A]", reply
     * "[A,B]": pending becomes [A], the banner shows and "[A,B]" is stored; a tap here draws [A,B]
     * and clears pending.
     */
    View.OnClickListener updatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AnalyticsLogger.log("MorPg-new_updates_available_click-setOnClickListener");
                // The stored preference is drawn, not the pending array, because pending holds the
                // older list that has been on screen.
                if (AppConfigManager.pendingPageResponse != null) {
                    String pageResponse = getStringPreference("PAGE_RESPONSE", "");
                    JSONArray jsonPage = new JSONArray(pageResponse);
                    addInfoItems(jsonPage, getResources().getString(R.string.caller_info));
                    // Clearing pending matters. While it is set, an identical later reply redraws
                    // the pending (older) list instead of the stored one.
                    AppConfigManager.pendingPageResponse = null;
                }
                if (AppConfigManager.pendingPolicyResponse != null) {
                    String policiesResponse = getStringPreference("POLICIES_RESPONSE", "");
                    JSONArray jsonPolicies = new JSONArray(policiesResponse);
                    addInfoItems(jsonPolicies, getResources().getString(R.string.caller_more));
                    AppConfigManager.pendingPolicyResponse = null;
                }
                // The banner hides even if a parse above failed, as long as the failure did not
                // throw before this point; a throw skips it and only reports the error.
                updatesAvailableTextView.setVisibility(GONE);
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e,
                        AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    };

    /**
     * The mActivity must implement FragmentCommunication and extend BaseActivity. A failed cast is
     * caught below and leaves the rest of the views unbound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AnalyticsLogger.log("MorPg-onCreateView");
            // getArguments() must not be null here. Otherwise the try block stops before any view
            // is bound, and only the receivers and tracking after it still run.
            pagePosition = getArguments().getInt("page_position");
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.more_page, container, false);
            storageHelper = PreferenceStore.getInstance();
            updatesAvailableTextView = rootView.findViewById(R.id.home_new_updates_available);
            // The listener is attached at once, but the banner stays hidden until a pending list
            // exists or a differing reply arrives.
            updatesAvailableTextView.setOnClickListener(updatesClickListener);
            appInfoManager = AppDetailsProvider.getInstance();

            //messaging
            navigator = (FragmentCommunication) mActivity;
            // Handler() binds to the thread running onCreateView, the main thread. Replies from
            // the mActivity are therefore handled on it and may touch views.
            messenger = new Messenger(new MoreHandler());

            infoProgressBar = (DotProgressBar) rootView.findViewById(R.id.more_info_progressBar);
            infoTextView = (TextView) rootView.findViewById(R.id.txtview_info);

            moreLinearLayout = (LinearLayout) rootView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = (DotProgressBar) rootView.findViewById(R.id.more_progressBar);
            moreTextView = (TextView) rootView.findViewById(R.id.txtview_more);

            showLoveLayout = (LinearLayout) rootView.findViewById(R.id.layout_show_yor_love);

            storeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_store);
            storeNameTextView = (TextView) rootView.findViewById(R.id.txtview_store_selected_name);
            storeLabelTextView = (TextView) rootView.findViewById(R.id.txtview_store_label);

            currencyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_currency);
            currencyTextView = (TextView) rootView.findViewById(R.id.txtview_currency);
            currencyNameTextView = (TextView) rootView.findViewById(R.id.txtview_currency_name);
            languageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_multi_lang);
            languageTextView = (TextView) rootView.findViewById(R.id.txtview_multi_lang);
            languageNameTextView = (TextView) rootView.findViewById(R.id.txtview_multi_lang_name);
            showLoveTextView = (TextView) rootView.findViewById(R.id.txtview_show_love);
            logoutTextView = (TextView) rootView.findViewById(R.id.txtview_logout);
            // preferences is the package-named file. Store switch and preview logout clear
            // this same file.
            preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            infoLinearLayout = (LinearLayout) rootView.findViewById(R.id.more_info_LinearLayout);
            loginArrow = rootView.findViewById(R.id.imageView_loginarrow);
            // The field survives view recreation. On a first creation it is still false, so the
            // arrow shows until a config or login reply says otherwise.
            if (isLoggedIn) { // hide arrow if already loged in
                loginArrow.setVisibility(View.GONE);
            } else {
                loginArrow.setVisibility(View.VISIBLE);
            }

            topIntegrationsLayout = rootView.findViewById(R.id.layout_top_integrations);
            aboveLoginLayout = rootView.findViewById(R.id.above_login_integrations);
            contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_contact_us);
            profileTextView = (TextView) rootView.findViewById(R.id.txtview_profile);
            // The click is tracked with the contact-us label before ContactUsActivity starts.
            contactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackMorePageClick(getString(R.string.contact_us));
                    Intent intent = new Intent(view.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
            RelativeLayout manageOrdersLayout = (RelativeLayout) rootView.findViewById(R.id.layout_manage_orders);
            manageOrdersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            RelativeLayout logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
            // Preview mode is detected by the launcher mActivity's class name. This requires the
            // package to have a launch intent. Preview mode changes the logout label, the logout
            // flow and the restart target.
            if (getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                isPreviewMode = true;
                logoutTextView.setText(getString(R.string.preview_logout));
            }
            // Three cases: preview mode always gets the preview logout dialog, a logged-in user
            // gets the normal logout dialog, and anyone else is sent to log in.
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("MorPg-layout_logout-setOnClickListener");
                    if (isPreviewMode) {
                        showPreviewLogoutDialog();
                    } else {
                        if (isLoggedIn) {
                            showLogoutDialog();
                        } else {
                            // handleCustomLogin returning true means it took over the login. Only
                            // on false does LoginActivity open, as a non-guest login with the More
                            // screen recorded as the source.
                            if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                intent.putExtra("is_guest_login", false);
                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                                mActivity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    }
                }
            });
            RelativeLayout rateAppLayout = (RelativeLayout) rootView.findViewById(R.id.layout_rate_us);
            rateAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("MorPg-layout_rate_us-setOnClickListener");
                    // Opens the store listing built from the play_store_base_url string plus this
                    // package name, then records the rating event.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    trackAppRated();
                }
            });
            RelativeLayout shareAppLayout = (RelativeLayout) rootView.findViewById(R.id.layout_share_app);
            shareAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("MorPg-layout_share_app-setOnClickListener");
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // With deep linking enabled, the deep_link_host string follows the share text.
                    // Otherwise the store listing url does, built the same way as in the rate row.
                    if (AppConfig.appDetails != null && AppConfig.appDetails.is_deep_linking_enable()) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.deep_link_host));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.play_store_base_url) + getActivity().getPackageName());
                    }
                    // The system chooser lets the user pick the target app; the share is tracked
                    // as soon as the chooser is started, whatever the user then does.
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                    trackAppShared();
                }
            });
            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog opens with the current selectedCurrencyIndex checked; an empty or
                    // absent list makes the row do nothing.
                    if (currencies != null && currencies.size() > 0) showCurrencyDialog(selectedCurrencyIndex);
                }
            });
            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (languages != null && languages.size() > 0) showLanguageDialog(selectedLanguageIndex);
                }
            });
            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stores != null && stores.size() > 0) {

                        // The picker's position indexes into the same stores list it was given, so
                        // the list must not be replaced while the picker is open.
                        AppDetailsProvider.getInstance().showStorePicker(mActivity, false, stores, new ItemClickListener() {
                            @Override
                            public void onClicked(View view, int position) {
                                final StoreModel model = stores.get(position);
                                // The chosen store is written before the package-named file is
                                // cleared below.
                                storageHelper.putString(mActivity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", model.toString());

                                LinkedHashMap<String, Object> storeEnteredProps = new LinkedHashMap<>();
                                storeEnteredProps.put("App Id", model.getApp_id());
                                storeEnteredProps.put("App Name", model.getName());
                                // A logged-in user is logged out through the same code 23 request,
                                // with the same source screen, as the logout dialog.
                                if (isLoggedIn) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                                    sendMessageToActivity(23, bundle);
                                }
                                // The session and the feature list are reset before the switch
                                // event is tracked, so the event goes out under the reset session.
                                cartUtils.resetSession();
                                if (AppConfig.featureList.size() > 0) AppConfig.featureList.clear();

                                cartUtils.trackEvent("Store Switched", storeEnteredProps);
                                SharedPreferences.Editor editor = mActivity.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.commit();
                                SDKUtility.getInstance(mActivity).clearCheckOut();
                                // preferences points at the same package-named file as the
                                // editor above, set in onCreateView. These writes therefore land
                                // after the clear.
                                prefsEditor = preferences.edit();
                                prefsEditor.putBoolean(AppConfig.LanguageSettings.refreshKey, true);
                                //remove checkout data
                                prefsEditor.remove("checkout_id");
                                //remove checkout type
                                prefsEditor.remove("checkout_type");
                                prefsEditor.commit();

                                //clevertap initialization check with account id
                                if (!TextUtils.isEmpty(model.getClevertap_account_id())) {
                                    AppConfigManager.loadStore(mActivity, model);
                                    cartUtils.initCleverTap(model.getClevertap_account_id(), model.getClevertap_token());
                                    cartUtils.trackEvent("Store Entered", (LinkedHashMap<String, Object>) null);
                                    cartUtils.updateIdentity("");
                                }
                                // The code 24 reply goes to handleClearCache. It clears the home
                                // lists without an isAdded check, so this works even if the reply
                                // comes after the mActivity has finished.
                                sendMessageToActivity(24, null);
                                Intent intent = new Intent(mActivity, LauncherActivity.class);
                                // Every mActivity in the task is finished before the launcher
                                // starts. The user cannot go back into screens built for the old
                                // store.
                                mActivity.finishAffinity();
                                try {
                                    // A failure to clear the cached data is only printed, and the
                                    // switch still goes on to start the launcher.
                                    AppConfig.cachedData.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                mActivity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    }
                }
            });
            // A page list kept pending from an earlier differing reply is drawn first and the
            // banner shown. The code 11 reply sent next then decides whether the banner stays.
            if (AppConfigManager.pendingPageResponse != null) {
                updatesAvailableTextView.setVisibility(VISIBLE);
                addInfoItems(AppConfigManager.pendingPageResponse, getResources().getString(R.string.caller_info));
            }
            sendMessageToActivity(11, null);
            if (AppConfigManager.pendingPolicyResponse != null) {
                updatesAvailableTextView.setVisibility(VISIBLE);
                addInfoItems(AppConfigManager.pendingPolicyResponse, getResources().getString(R.string.caller_more));
            }
            // loadPolicies draws the stored policies right away, before any fresh reply.
            loadPolicies();
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.more_page));

            // The code 34 reply carries the page settings (titles, currency, language, store,
            // contact, webview type) handled in handleInfoResponse.
            sendMessageToActivity(34, bundle);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        // This runs after the try block, so the receivers register and the arguments are read even
        // when binding the views failed.
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            // "logout_broadcast" is registered on the mActivity, while the other two receivers use
            // LocalBroadcastManager. onDestroy has to unregister each one the same way it was
            // registered.
            getActivity().registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("is_MainActivityContainer")) {
            fromMainActivityContainer = arguments.getBoolean("is_MainActivityContainer", false);
        }
        // Unregistering first keeps a single registration per receiver when onCreateView runs
        // again for the same fragment, so each broadcast is handled once.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(cartCountReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(contentUpdateReceiver);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(cartCountReceiver,
                new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(contentUpdateReceiver,
                new IntentFilter("more_page_content_update_broadcast"));
        // A screen view is tracked on every onCreateView, including view recreation.
        cartUtils.trackScreenView(getString(R.string.tag_analytics_more), getActivity());
        return rootView;
    }

    /**
     * Draws the stored policies at once, then, when online, asks PoliciesQuery for fresh ones and
     * compares them with the stored copy. Entries whose handle isPageHidden reports as hidden are
     * left out of both. An empty stored array only settles the section's visibility and sends no
     * query. Nothing stored means a query only when online; offline, the section is left as it is.
     * Every failure here is swallowed.
     */
    private void loadPolicies() {
        try {
            String policiesResponse = preferences.getString("POLICIES_RESPONSE", "");
            if (!TextUtils.isEmpty(policiesResponse)) {
                JSONArray jsonPolicies = new JSONArray(policiesResponse);
                if (jsonPolicies.length() > 0) {
                    JSONArray connectedPolicies = new JSONArray();
                    for (int i = 0; i < jsonPolicies.length(); i++) {
                        // Example: stored [{handle:a}, {handle:b}, {title:x}] with b hidden gives
                        // [{handle:a}, {title:x}]; entries without a handle are always kept.
                        if (jsonPolicies.getJSONObject(i).has("handle")){
                            if (!cartUtils.isPageHidden(jsonPolicies.getJSONObject(i).getString("handle"))){
                                connectedPolicies.put(jsonPolicies.getJSONObject(i));
                            }
                        } else {
                            connectedPolicies.put(jsonPolicies.getJSONObject(i));
                        }
                    }
                    addInfoItems(connectedPolicies, getResources().getString(R.string.caller_more));

                    // Offline, the stored list stays as the only source until a later call.
                    if (networkUtils.isConnected()) {

                        PoliciesQuery query = new PoliciesQuery(SDKUtility.graphClient());
                        // The query runs on the io scheduler and is observed on the main thread,
                        // so onNext and onError may touch views.
                        query.buildRequest().execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONArray>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(JSONArray jsonArray) {
                                if (jsonArray != null) {
                                    try {
                                        JSONArray policyResponseMain = new JSONArray();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            if (jsonArray.getJSONObject(i).has("handle")){
                                                if (!cartUtils.isPageHidden(jsonArray.getJSONObject(i).getString("handle"))){
                                                    policyResponseMain.put(jsonArray.getJSONObject(i));
                                                }
                                            } else {
                                                policyResponseMain.put(jsonArray.getJSONObject(i));
                                            }
                                        }

                                        // The comparison is of strings. The same policies in
                                        // another order or with other formatting count as a new
                                        // response and raise the banner.
                                        String existingPolicyResponse = getStringPreference("POLICIES_RESPONSE", "");
                                        // check if there is an existing policy response
                                        if (TextUtils.isEmpty(existingPolicyResponse)) {
                                            addInfoItems(policyResponseMain, getResources().getString(R.string.caller_more));
                                        } else {
                                            // Compare existing policy response with incoming response
                                            if (!existingPolicyResponse.equals(policyResponseMain.toString())) {
                                                // new policy response is available: keep the stored one pending if none is, and show the "new updates are available" cta
                                                if (AppConfigManager.pendingPolicyResponse == null) {
                                                    AppConfigManager.pendingPolicyResponse = new JSONArray(existingPolicyResponse);
                                                }
                                                updatesAvailableTextView.setVisibility(VISIBLE);
                                            } else {
                                                if (AppConfigManager.pendingPolicyResponse != null) {
                                                    addInfoItems(AppConfigManager.pendingPolicyResponse, getResources().getString(R.string.caller_more));
                                                } else {
                                                    addInfoItems(policyResponseMain, getResources().getString(R.string.caller_more));
                                                }
                                            }
                                        }
                                        // The filtered reply is stored even when it differs. The
                                        // next identical reply then takes the equal branch and
                                        // redraws the pending list while one is kept.
                                        savePreference("POLICIES_RESPONSE", policyResponseMain.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                // On a failed query the section stays visible only if it already
                                // has rows; otherwise its title, list and progress bar are all
                                // hidden.
                                try {
                                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                                        moreLinearLayout.setVisibility(View.VISIBLE);
                                        moreTextView.setVisibility(VISIBLE);
                                        moreProgressBar.setVisibility(GONE);
                                    } else {
                                        moreTextView.setVisibility(View.GONE);
                                        moreLinearLayout.setVisibility(GONE);
                                        moreProgressBar.setVisibility(GONE);
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }

                } else {
                    // A stored empty array sends no query; only the section's visibility is
                    // settled, from the rows it already has.
                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                        moreLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(VISIBLE);
                        moreProgressBar.setVisibility(GONE);
                    } else {
                        moreTextView.setVisibility(View.GONE);
                        moreLinearLayout.setVisibility(GONE);
                        moreProgressBar.setVisibility(GONE);
                    }
                }
            } else {
                // Nothing stored: the first list comes only from the network. Offline, no code
                // here changes the section's views.
                if (networkUtils.isConnected()) {
                    PoliciesQuery query = new PoliciesQuery(SDKUtility.graphClient());

                    query.buildRequest().execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONArray>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONArray jsonArray) {

                            if (jsonArray != null) {
                                try {

                                    JSONArray policyResponseMain = new JSONArray();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getJSONObject(i).has("handle")){
                                            if (!cartUtils.isPageHidden(jsonArray.getJSONObject(i).getString("handle"))){
                                                policyResponseMain.put(jsonArray.getJSONObject(i));
                                            }
                                        } else {
                                            policyResponseMain.put(jsonArray.getJSONObject(i));
                                        }
                                    }


                                    // Same flow as the refresh above. A handler may have stored a
                                    // list since the check at the top, so the stored copy is read
                                    // again here.
                                    String existingPolicyResponse = getStringPreference("POLICIES_RESPONSE", "");
                                    // check if there is an existing policy response
                                    if (TextUtils.isEmpty(existingPolicyResponse)) {
                                        addInfoItems(policyResponseMain, getResources().getString(R.string.caller_more));
                                    } else {
                                        // Compare existing policy response with incoming response
                                        if (!existingPolicyResponse.equals(policyResponseMain.toString())) {
                                            // new policy response is available: keep the stored one pending if none is, and show the "new updates are available" cta
                                            if (AppConfigManager.pendingPolicyResponse == null) {
                                                AppConfigManager.pendingPolicyResponse = new JSONArray(existingPolicyResponse);
                                            }
                                            updatesAvailableTextView.setVisibility(VISIBLE);
                                        } else {
                                            if (AppConfigManager.pendingPolicyResponse != null) {
                                                addInfoItems(AppConfigManager.pendingPolicyResponse, getResources().getString(R.string.caller_more));
                                            } else {
                                                addInfoItems(policyResponseMain, getResources().getString(R.string.caller_more));
                                            }
                                        }
                                    }
                                    savePreference("POLICIES_RESPONSE", policyResponseMain.toString());


                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                                    moreLinearLayout.setVisibility(View.VISIBLE);
                                    moreTextView.setVisibility(VISIBLE);
                                    moreProgressBar.setVisibility(GONE);
                                } else {
                                    moreTextView.setVisibility(View.GONE);
                                    moreLinearLayout.setVisibility(GONE);
                                    moreProgressBar.setVisibility(GONE);
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }


            }
        } catch (Exception e) {

        }
    }

    /**
     * Public so the host can report the More screen; it sends the same screen event as trackScreen
     * with the More tag.
     */
    public void trackMoreScreen() {
        trackScreen(getString(R.string.tag_analytics_more));
    }

    /**
     * Method to track screens
     */
    private void trackScreen(String feature) {
        try {
            JSONObject eventPropsJson = new JSONObject();
            eventPropsJson.put(getString(R.string.tag_analytics_feature_name), feature);
            eventPropsJson.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macroValuesHashMap = new HashMap<>();
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macroValuesHashMap, eventPropsJson);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    AppConfig.appDetails.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the share to two channels: the analytics event with platform, e-commerce platform and
     * send-nothing macros, and a "share" tracked event with the shared content type.
     */
    private void trackAppShared() {
        try {
            JSONObject eventPropsJson = new JSONObject();
            eventPropsJson.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            eventPropsJson.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));

            HashMap<String, Object> macroValuesHashMap = new HashMap<>();
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));

            cartUtils.sendAnalyticsEvent(macroValuesHashMap, eventPropsJson);

            Map<String, Object> properties = new HashMap<>();
            properties.put("af_content_type", getString(R.string.action_app_shared));
            cartUtils.trackEvent("share", properties);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
        }
    }
    /**
     * An empty page name returns before either event is sent. The contact row and the custom-tab
     * info rows pass the text they show.
     */
    private void trackMorePageClick(String pageName) {
        try {
            if (TextUtils.isEmpty(pageName)) {
                return;
            }
            HashMap<String, Object> macroValuesHashMap = new HashMap<>();
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_page_name), pageName);

            JSONObject eventPropsJson = new JSONObject();
            eventPropsJson.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            eventPropsJson.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));
            cartUtils.sendAnalyticsEvent(macroValuesHashMap, eventPropsJson);


            Map<String, Object> properties2 = new HashMap<>();
            properties2.put("name", pageName);
            cartUtils.trackEvent("more_pages", properties2);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Like trackAppShared, but with the rate action, and the tracked event is "af_rate" with no
     * properties.
     */
    private void trackAppRated() {
        try {
            JSONObject eventPropsJson = new JSONObject();
            eventPropsJson.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            eventPropsJson.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));

            HashMap<String, Object> macroValuesHashMap = new HashMap<>();
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            macroValuesHashMap.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));
            cartUtils.sendAnalyticsEvent(macroValuesHashMap, eventPropsJson);
            FacebookSdk.isInitialized();
            cartUtils.trackEvent("af_rate", (Map<String, Object>) null);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Preview mode starts PreviewMainActivity and finishes every mActivity in the task. Otherwise
     * the launcher starts in a new, cleared task and the process exits.
     */
    public void restartApp(String countryId) {
        Intent intent;
        if (isPreviewMode) {
            intent = new Intent(mActivity, PreviewMainActivity.class);
            startActivity(intent);
            mActivity.finishAffinity();
        } else {
            intent = new Intent(mActivity, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
            // The process ends right after the start request, so static state such as AppConfig
            // and AppConfigManager is built again by the new process.
            Runtime.getRuntime().exit(0);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows an OK/cancel dialog. OK wipes the package-named preference file, sends the code 24 and
     * 23 requests and returns to PreviewMainActivity; cancel only dismisses.
     */
    private void showPreviewLogoutDialog() {
        AlertDialog.Builder logoutAlertDialogBuilder = new AlertDialog.Builder(mActivity);
        logoutAlertDialogBuilder.setMessage(getString(R.string.dialog_logout_message));
        logoutAlertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the whole file drops the cached page and policy responses and the
                // checkout keys too, so the next start fetches everything again.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                        getString(R.string.tag_analytics_value_more_pages));

                // The cache-clear request goes before the logout request, and both go before the
                // mActivity finishes.
                sendMessageToActivity(24, null);
                sendMessageToActivity(23, bundle);

                Intent intent = new Intent(mActivity, PreviewMainActivity.class);
                // Calling finish first is allowed: the mActivity is only finishing, so
                // startActivity and the transition below still work.
                mActivity.finish();
                mActivity.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                dialog.dismiss();
            }
        });
        logoutAlertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = logoutAlertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the More tab was chosen from an intent. The page and policy handlers
        // reset that flag, so the extra refresh happens once per such intent.
        if (MainMenuTypeThree.tabSelectedFromIntent && MainMenuTypeThree.featureIdFromIntent.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))) {
            sendMessageToActivity(11, null);
            loadPolicies();
        }

        // The login state and config are requested on every resume, so logging in elsewhere
        // updates this row when the user comes back.
        requestConfig();
        AnalyticsLogger.log("MorPg-onResume");
    }

    /** Reloads the info pages (11), the policies and the login state and config (8). */
    public void refreshMore() {
        sendMessageToActivity(11, null);
        loadPolicies();
        requestConfig();
    }

    /**
     * Sends two code 8 requests that differ only in their TAG. Both replies reach
     * handleConfigResponse, and only the one tagged with the config string parses the config JSON.
     */
    private void requestConfig() {
        Bundle config_bundle = new Bundle();
        config_bundle.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        sendMessageToActivity(8, config_bundle);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.config));
        sendMessageToActivity(8, bundle);
    }

    /**
     * OK always sends the code 23 logout request and dismisses. The app restarts only when the
     * first entry of AppConfig.featureList has the id "loginscreen"; otherwise the code 23 reply
     * updates the login row in place.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder logoutAlertDialogBuilder = new AlertDialog.Builder(mActivity);
        logoutAlertDialogBuilder.setMessage(getString(R.string.dialog_logout_message));
        logoutAlertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                        getString(R.string.tag_analytics_value_more_pages));
                sendMessageToActivity(23, bundle);
                dialog.dismiss();

                if (AppConfig.featureList.size() > 0 && AppConfig.featureList.get(0).getId().equals("loginscreen")) {
                    if (isPreviewMode) {
                        Intent intent = new Intent(mActivity, PreviewMainActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    } else {
                        // The mActivity is finished before the start call here, the reverse of the
                        // preview branch; both orders work because finish only marks the mActivity
                        // as finishing.
                        mActivity.finish();
                        Intent intent = new Intent(mActivity, LauncherActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        logoutAlertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = logoutAlertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Switches the row back to its login state (preview mode keeps its preview label). Failures
     * are ignored, since the views may not be bound yet.
     */
    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!isPreviewMode) {
                    logoutTextView.setText(getString(R.string.title_login));
                    loginArrow.setVisibility(View.VISIBLE);
                }
                // The flag is cleared in preview mode too, though preview mode keeps its own label
                // and logout flow.
                isLoggedIn = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Routes reply codes from the mActivity to their handlers. Codes not listed are ignored.
     */
    private class MoreHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Requests from this class map to these replies: 11 from onCreateView, refreshMore and
            // onResume; 8 from requestConfig; 34 from onCreateView; 24 and 23 from the store
            // switch and the logout dialogs; 60 from the currency dialog.
            switch (msg.what) {
                case 38:
                    handlePoliciesResponse(msg);
                    break;
                case 11:
                    handlePageResponse(msg);
                    break;
                case 8:
                    handleConfigResponse(msg);
                    break;
                case 34:
                    handleInfoResponse(msg);
                    break;
                case 24:
                    handleClearCache(msg);
                    break;
                case 23:
                    handleLoginResponse(msg);
                    break;

                case 60:
                    handleCurrencyResponse(msg);
                    break;
            }
        }
    }

    private void handleCurrencyResponse(Message msg) {
        try {
            // Replies that arrive after the fragment is detached are dropped, since getString and
            // the views need an attached fragment.
            if (isAdded()) {

                Bundle data = msg.getData();

                if (data.getBoolean("REQUEST_STATUS")) {
                    // The position and "ID" keys are the ones showCurrencyDialog put in its
                    // request, so the reply carries the picked entry back.
                    int index = data.getInt(getString(R.string.tag_position));
                    CurrencyModel model = data.getParcelable("ID");
                    currencyNameTextView.setText(model.getName());
                    selectedCurrencyIndex = index;
                    // The new currency is written through prefsEditor, the editor last created
                    // from preferences.
                    prefsEditor.putString(getString(R.string.tag_selected_currency), model.toString());
                    prefsEditor.commit();

                    // The change events go out only when a currency was already selected. On the
                    // first pick there is no previous code or name to report, so it goes straight
                    // on to storing.
                    if (AppConfig.appDetails.getSelectedCurrency() != null) {
                        LinkedHashMap<String, Object> currencyChangedProps = new LinkedHashMap<>();
                        currencyChangedProps.put("Name", model.getName());
                        currencyChangedProps.put("Code", model.getCurrency_code());
                        currencyChangedProps.put("Previous Code", AppConfig.appDetails.getSelectedCurrency().getCurrency_code());
                        currencyChangedProps.put("Previous Name", AppConfig.appDetails.getSelectedCurrency().getName());
                        cartUtils.trackEvent("Currency Changed", currencyChangedProps);
                        Bundle bundle = new Bundle();
                        bundle.putString("currency_name", model.getName());
                        bundle.putString("currency_code", model.getCurrency_code());
                        bundle.putString("previous_currency_code", AppConfig.appDetails.getSelectedCurrency().getCurrency_code());
                        bundle.putString("previous_currency_name", AppConfig.appDetails.getSelectedCurrency().getName());
                        cartUtils.trackEvent("currency_changed", bundle);
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("currency_name", model.getName());
                        properties.put("currency_code", model.getCurrency_code());
                        properties.put("previous_currency_code", AppConfig.appDetails.getSelectedCurrency().getCurrency_code());
                        properties.put("previous_currency_name", AppConfig.appDetails.getSelectedCurrency().getName());
                        cartUtils.trackEvent("currency_changed", properties);
                    }

                    // Must run before setSelectedCurrency below. It records the currency being
                    // left, not the new one: on the first pick, the store's own.
                    CurrencyModel previous = AppConfig.appDetails.getSelectedCurrency();
                    preferences.edit()
                            .putString(getActivity().getString(R.string.tag_earlier_selected_currency),
                                    previous == null ? AppConfig.appDetails.getCurrency() : previous.getCurrency_code())
                            .apply();

                    // The new selection is set before the broadcast, so receivers of
                    // home_init_update_broadcast read the new currency.
                    AppConfig.appDetails.setSelectedCurrency(model);
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("home_init_update_broadcast"));
                } else {
                    // A failed reply shows the internet message only when offline; an online
                    // failure leaves the dialog's choice unapplied without a message.
                    if (!networkUtils.isConnected()) {
                        showMessage(getString(R.string.check_internet));
                    }

                }


            }

        } catch (Exception e) {

        }

    }

    /**
     * Applies the page settings from a code 34 reply: show-love, currency, language, store and
     * contact rows, section titles and the webview type. It then redraws the policies when they
     * are enabled. Detached fragments and failed replies change nothing.
     */
    private void handleInfoResponse(Message msg) {
        try {
            if (isAdded()) {

                Bundle data = msg.getData();
                if (data.getBoolean("REQUEST_STATUS")) {
                    boolean isContactUs = data.getBoolean(getString(R.string.is_contact_us));
                    boolean isShowLove = data.getBoolean(getString(R.string.is_show_your_love));
                    if (isShowLove) {
                        showLoveLayout.setVisibility(View.VISIBLE);
                        showLoveTextView.setVisibility(View.VISIBLE);
                    } else {
                        showLoveLayout.setVisibility(View.GONE);
                        showLoveTextView.setVisibility(GONE);
                    }
                    boolean isMulticurrency = data.getBoolean(getString(R.string.tag_multi_currency));
                    boolean isShopifyCurrency = data.getBoolean(getString(R.string.tag_shopify_currency));
                    // With multi-currency on, the list comes from the stored Shopify currency list
                    // when the Shopify flag is set, and otherwise from the list in the reply.
                    if (isMulticurrency) {

                        if (isShopifyCurrency){
                            populateCurrenciesFromJson(getStringPreference(getString(R.string.tag_shopify_currency_list), ""), AppConfig.appDetails.getSelectedCurrency());
                        } else {
                            populateCurrenciesFromString(data.getString(getString(R.string.tag_multi_currency_list)), AppConfig.appDetails.getSelectedCurrency());
                        }
                        currencyLayout.setVisibility(View.VISIBLE);
                        currencyTextView.setVisibility(View.VISIBLE);
                    } else {
                        currencyLayout.setVisibility(GONE);
                        currencyTextView.setVisibility(GONE);
                    }
                    if (data.getBoolean(getString(R.string.tag_multi_lang))) {
                        populateLanguages(data.getString(getString(R.string.tag_multi_lang_list)), AppConfig.appDetails.getSelectedLanguage());
                        languageLayout.setVisibility(View.VISIBLE);
                        languageTextView.setVisibility(View.VISIBLE);
                    } else {
                        languageLayout.setVisibility(GONE);
                        languageTextView.setVisibility(GONE);
                    }
                    // The stores of a multi-store app fill the store switch's list.
                    if (data.getBoolean(getString(R.string.tag_multi_store))) {
                        stores = new Gson().fromJson(data.getString(getString(R.string.tag_multi_store_list)),
                                new TypeToken<ArrayList<StoreModel>>() { }.getType());
                        // The row shows the current app's name as the selected store.
                        storeNameTextView.setText(AppConfig.appDetails.getName());
                        storeLayout.setVisibility(View.VISIBLE);
                    }

                    if (data.containsKey(getString(R.string.tag_more_title))) {

                        moreTextView.setText(data.getString(getString(R.string.tag_more_title)));
                    }
                    if (data.containsKey(getString(R.string.tag_info_title))) {

                        infoTextView.setText(data.getString(getString(R.string.tag_info_title)));
                    }
                    if (data.containsKey(getString(R.string.tag_show_love_title))) {

                        showLoveTextView.setText(data.getString(getString(R.string.tag_show_love_title)));
                    }
                    if (data.containsKey(getString(R.string.tag_showContactUs_title))) {

                        profileTextView.setText(data.getString(getString(R.string.tag_showContactUs_title)));
                    }
                    if (data.containsKey(getString(R.string.tag_more_webview_type))) {

                        webviewType = data.getString(getString(R.string.tag_more_webview_type));
                    }
                    // The policies show once these settings say so ("more", which the service keeps):
                    // a list that came before them is drawn now, its rows opening as the settings' webview type says.
                    if (getBooleanPreference(getString(R.string.tag_more), false)) {
                        loadPolicies();
                    }
                    // The contact row and its label are shown or hidden together; the flag
                    // defaults to false when the reply does not carry it.
                    if (isContactUs) {
                        contactUsLayout.setVisibility(View.VISIBLE);
                        profileTextView.setVisibility(View.VISIBLE);
                    } else {
                        contactUsLayout.setVisibility(GONE);
                        profileTextView.setVisibility(GONE);
                    }
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.appId, ErrorConstants.extraInfo, ecommerce.plobalapps.preview.fragments.MorePageFragment.this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Rebuilds currencies from a JSON array of objects with value, format, decimal and label keys,
     * and marks the entry whose code equals the selected currency's code. Without a selected
     * currency, the app's default currency is used.
     */
    private void populateCurrenciesFromString(String str, CurrencyModel selectedCurrency) {
        currencies = new ArrayList<>();
        String currency = "";
        if (selectedCurrency != null){
            currency = selectedCurrency.getCurrency_code();
        } else {
            currency = AppConfig.appDetails.getCurrency();
        }
        try {
            JSONArray jsonArray = new JSONArray(str);
            CurrencyModel item;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new CurrencyModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String code = (String) jsonObject.getString("value");
                String currency_format = jsonObject.getString("format");
                String decimal = (String) jsonObject.getString("decimal");
                item.setDecimal(decimal);
                item.setCurrency_code(code);
                item.setCurrency_format(currency_format);
                String name = (String) jsonObject.getString("label");
                try {
                    // A value that Currency knows, such as "EUR", gets its display name in the
                    // device's default locale; an unknown code throws and the label from the JSON
                    // is kept.
                    Currency cur = Currency.getInstance(code);
                    name = cur.getDisplayName();
                } catch (Exception ignored) {}
                item.setName(name);
                // Codes are compared case-sensitively. If nothing matches, selectedCurrencyIndex
                // and the label keep their earlier values.
                if (currency.equals(code)) {
                    selectedCurrencyIndex = i;
                    currencyNameTextView.setText(name);
                }
                currencies.add(item);
            }
        } catch (Exception ignored) {
            ignored.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds currencies from the stored Shopify list, whose objects carry currency_code,
     * currency_format, decimal, name, country_code and position. Unlike
     * populateCurrenciesFromString, names are not replaced by Currency display names.
     */
    private void populateCurrenciesFromJson(String currencyListFromPreference, CurrencyModel selectedCurrency) {

        currencies = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(currencyListFromPreference);
            CurrencyModel item;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new CurrencyModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.setCurrency_code(jsonObject.getString("currency_code"));
                item.setCurrency_format(jsonObject.getString("currency_format"));
                item.setDecimal(jsonObject.getString("decimal"));
                item.setName(jsonObject.getString("name"));
                item.setCountryCode(jsonObject.getString("country_code"));
                item.setPosition(jsonObject.getInt("position"));
                // Shopify-sourced currencies are matched by name, ignoring case, not by code. With
                // no selected currency, no entry is marked and the list is still filled.
                if (selectedCurrency != null && item.getName().equalsIgnoreCase(selectedCurrency.getName())) {
                    selectedCurrencyIndex = i;
                    currencyNameTextView.setText(item.getName());
                }
                currencies.add(item);
            }
        } catch (Exception ignored) {
            ignored.getLocalizedMessage();
        }

    }

    /**
     * Rebuilds languages from the JSON array passed in, each object giving value and label and
     * optionally language_namespace and source_type. The entry whose value equals the selected
     * language's country code becomes selectedLanguageIndex and fills the language label.
     */
    private void populateLanguages(String currencyListFromPreference, LanguageModel slectedLanguage) {
        languages = new ArrayList<>();
        try {
            String code = "";
            if (slectedLanguage != null) {
                code = slectedLanguage.getCountry_code();
            }

            if (TextUtils.isEmpty(code)) {
                if (slectedLanguage != null) {
                    code = slectedLanguage.getCountry_code();
                }
            }

            JSONArray jsonArray = new JSONArray(currencyListFromPreference);
            LanguageModel item;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new LanguageModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The "value" key becomes the model's country code, which the match below and
                // showLanguageDialog compare against.
                String languageCode = (String) jsonObject.getString("value");
                if (jsonObject.has("language_namespace")){
                    item.setLanguage_namespace(jsonObject.getString("language_namespace"));
                }
                if (jsonObject.has("source_type")){
                    item.setSource_type(jsonObject.getString("source_type"));
                }
                item.setCountry_code(languageCode);
                String name = jsonObject.getString("label");
                item.setName(name);
                if (code.equals(languageCode)) {
                    selectedLanguageIndex = i;
                    languageNameTextView.setText(name);
                }
                if (code.equals(languageCode)) {
                    selectedLanguageIndex = i;
                    languageNameTextView.setText(name);
                }
                languages.add(item);
            }
        } catch (Exception ignored) {
            ignored.getLocalizedMessage();
        }


    }

    /**
     * Handles a code 11 reply the way policies are handled: draws the page list when nothing is
     * stored, raises the banner when the reply differs from the stored string, and otherwise draws
     * the pending list or the reply. The reply is always stored. A failed reply only settles the
     * info section's visibility.
     */
    private void handlePageResponse(Message msg) {
        try {
            // Clearing the flag here makes the refresh in onResume happen once per tab-from-intent
            // selection.
            if (MainMenuTypeThree.tabSelectedFromIntent) {
                MainMenuTypeThree.tabSelectedFromIntent = false;
            }
            if (isAdded()) {
                Bundle data = msg.getData();
                if (data.getBoolean("REQUEST_STATUS")) {
                    // The raw reply string is compared and stored as is; no hidden-page filter is
                    // applied to pages.
                    String pageResponse = data.getString("TAG");
                    String existingPageResponse = getStringPreference("PAGE_RESPONSE", "");

                    // check if there is an existing page response
                    if (TextUtils.isEmpty(existingPageResponse)) {
                        JSONArray jsonPage = new JSONArray(pageResponse);
                        addInfoItems(jsonPage, getResources().getString(R.string.caller_info));
                    } else {
                        // Compare existing page response with incoming response
                        if (!existingPageResponse.equals(pageResponse)) {
                            // new page response is available: keep the stored one pending if none is, and show the "new updates are available" cta
                            if (AppConfigManager.pendingPageResponse == null) {
                                AppConfigManager.pendingPageResponse = new JSONArray(existingPageResponse);
                            }
                            updatesAvailableTextView.setVisibility(VISIBLE);
                        } else {
                            if (AppConfigManager.pendingPageResponse != null) {
                                addInfoItems(AppConfigManager.pendingPageResponse, getResources().getString(R.string.caller_info));
                            } else {
                                JSONArray jsonPage = new JSONArray(pageResponse);
                                addInfoItems(jsonPage, getResources().getString(R.string.caller_info));
                            }
                        }
                    }
                    savePreference("PAGE_RESPONSE", pageResponse);
                } else {
                    // The progress bar is hidden only when the section is empty; with rows present
                    // the section shows and the bar keeps its state.
                    if (infoLinearLayout != null && infoLinearLayout.getChildCount() > 0) {
                        infoLinearLayout.setVisibility(View.VISIBLE);
                        infoTextView.setVisibility(VISIBLE);
                    } else {
                        infoTextView.setVisibility(View.GONE);
                        infoLinearLayout.setVisibility(GONE);
                        infoProgressBar.setVisibility(GONE);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.appId, ErrorConstants.extraInfo, ecommerce.plobalapps.preview.fragments.MorePageFragment.this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles a code 38 reply with the same flow as handlePageResponse, on the policies section.
     * The reply string is compared and stored without the hidden-page filter that loadPolicies
     * applies.
     */
    private void handlePoliciesResponse(Message msg) {
        try {
            if (MainMenuTypeThree.tabSelectedFromIntent) {
                MainMenuTypeThree.tabSelectedFromIntent = false;
            }
            if (isAdded()) {
                Bundle data = msg.getData();
                if (data.getBoolean("REQUEST_STATUS")) {
                    String policiesResponse = data.getString("TAG");
                    String existingPolicyResponse = getStringPreference("POLICIES_RESPONSE", "");
                    // check if there is an existing policy response
                    if (TextUtils.isEmpty(existingPolicyResponse)) {
                        JSONArray jsonPage = new JSONArray(policiesResponse);
                        addInfoItems(jsonPage, getResources().getString(R.string.caller_more));
                    } else {
                        // Compare existing policy response with incoming response
                        if (!existingPolicyResponse.equals(policiesResponse)) {
                            // new policy response is available: keep the stored one pending if none is, and show the "new updates are available" cta
                            if (AppConfigManager.pendingPolicyResponse == null) {
                                AppConfigManager.pendingPolicyResponse = new JSONArray(existingPolicyResponse);
                            }
                            updatesAvailableTextView.setVisibility(VISIBLE);
                        } else {
                            if (AppConfigManager.pendingPolicyResponse != null) {
                                addInfoItems(AppConfigManager.pendingPolicyResponse, getResources().getString(R.string.caller_more));
                            } else {
                                JSONArray jsonPage = new JSONArray(policiesResponse);
                                addInfoItems(jsonPage, getResources().getString(R.string.caller_more));
                            }
                        }
                    }
                    savePreference("POLICIES_RESPONSE", policiesResponse);
                } else {
                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                        moreLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(VISIBLE);
                        moreProgressBar.setVisibility(GONE);
                    } else {
                        moreTextView.setVisibility(View.GONE);
                        moreLinearLayout.setVisibility(GONE);
                        moreProgressBar.setVisibility(GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.appId, ErrorConstants.extraInfo, ecommerce.plobalapps.preview.fragments.MorePageFragment.this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles both code 8 replies. Any reply while attached first sends user_update_broadcast. A
     * successful reply updates the login row outside preview mode, and the reply tagged with the
     * config string also sets the share text and, outside preview mode, the login button's
     * visibility.
     */
    private void handleConfigResponse(Message msg) {
        try {
            if (isAdded()) {
                // The broadcast goes out before the status check, so listeners hear of every
                // config reply, failed ones included.
                Intent intent = new Intent("user_update_broadcast");
                mActivity.sendBroadcast(intent);
                Bundle data = msg.getData();
                if (data.getBoolean("REQUEST_STATUS")) {
                    if (!isPreviewMode) {
                        // A reply without the login key keeps the previous isLoggedIn, and the row
                        // is still redrawn from it.
                        if (data.containsKey(getString(R.string.is_user_loged_in))) {
                            isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                        }
                        if (isLoggedIn) {
                            logoutTextView.setText(getString(R.string.logout));
                            loginArrow.setVisibility(View.GONE);
                        } else {
                            logoutTextView.setText(getString(R.string.title_login));
                            loginArrow.setVisibility(View.VISIBLE);
                        }
                    }
                    if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                        String configResponse = data.getString(getString(R.string.config));

                        JSONObject rootObject = new JSONObject(configResponse);

                        // getString throws when the config has no share key, which skips the
                        // login-button settings below and reports the error.
                        shareText = rootObject.getString(getString(R.string.share_app));

                        if (!isPreviewMode) {
                            boolean isSignInBtnReq = rootObject.getBoolean(getString(R.string.is_login_btn_req));
                            guestLoginEnabled = rootObject.getBoolean(getString(R.string.guest_login));
                            RelativeLayout logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
                            // The config flag controls the whole login/logout row, so with the
                            // flag off a logged-in user also loses the logout row.
                            if (isSignInBtnReq) {
                                logoutLayout.setVisibility(View.VISIBLE);
                            } else {
                                logoutLayout.setVisibility(View.GONE);
                            }

                        }
                    }

                }

            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.appId, ErrorConstants.extraInfo, ecommerce.plobalapps.preview.fragments.MorePageFragment.this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Clears the static home lists on a code 24 reply. It does not check isAdded, so the clear
     * happens even after the fragment is gone; only error reporting needs the fragment attached.
     */
    private void handleClearCache(Message msg) {
        try {
            Bundle data = msg.getData();

            HomeFragment2.productList.clear();
            HomeFragment2.customBanners.clear();
            HomeFragment2.smartBanners.clear();
            HomeFragment2.productList.clear();
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(mActivity, e, ErrorConstants.appId, ErrorConstants.extraInfo, ecommerce.plobalapps.preview.fragments.MorePageFragment.this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles a code 23 reply without checking isAdded. A successful reply refreshes the
     * navigator's login view and redraws the row. On logout it also resets Intercom and sends
     * user_update_broadcast.
     */
    private void handleLoginResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                navigator.refreshLoginView();
                if (data.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (isLoggedIn) {
                    logoutTextView.setText(getString(R.string.logout));
                    loginArrow.setVisibility(View.GONE);
                } else {
                    // Intercom is reset only in a non-preview app, and only when Intercom.client()
                    // is not of the class named InvalidIntercom.
                    if (!AppConfig.appDetails.is_preview_app() && !Intercom.client().getClass().getSimpleName().equalsIgnoreCase("InvalidIntercom")) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    Intent intent = new Intent("user_update_broadcast");
                    mActivity.sendBroadcast(intent);
                    logoutTextView.setText(getString(R.string.title_login));
                    loginArrow.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(mActivity, e, ErrorConstants.appId, ErrorConstants.extraInfo, ecommerce.plobalapps.preview.fragments.MorePageFragment.this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Does nothing while detached. Otherwise it requires the host to be a BaseActivity and hands
     * it the code, the bundle and messenger, so the reply reaches MoreHandler.
     */
    public void sendMessageToActivity(int code, Bundle bundle) {
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.sendRequest(code, bundle, messenger);
        }
    }


    /**
     * Method to add info pages and more items
     *
     * @param array  the pages to show
     * @param caller which section to fill (caller_info or caller_more)
     */
    private void addInfoItems(final JSONArray array, String caller) {
        View itemView;
        boolean shouldShowItem;

        AnalyticsLogger.log("MorPg-initInfoPages");

        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoLinearLayout.removeAllViews();
        }

        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreLinearLayout.removeAllViews();
        }
        for (int i = 0; i < array.length(); ++i) {
            final JSONObject pageObject;
            final TextView itemTextView;
            try {
                pageObject = array.getJSONObject(i);
                String mode = "";
                shouldShowItem = false;

                // A row shows when it has a non-empty url, else a non-empty body_html, else a
                // non-empty body, checked in that order. Only a url row can get the custom-tab
                // mode.
                if (pageObject.has("url") && !TextUtils.isEmpty(pageObject.getString("url"))) {
                    shouldShowItem = true;
                    String pageUrl = pageObject.getString("url");
                    if (webviewType.equals("external")) {
                        mode = getString(R.string.customtabview);
                    }
                } else if (pageObject.has("body_html") && !TextUtils.isEmpty(pageObject.getString("body_html"))) {
                    shouldShowItem = true;
                    String content = pageObject.getString("body_html");
                } else if (pageObject.has("body") && !TextUtils.isEmpty(pageObject.getString("body"))) {
                    shouldShowItem = true;
                    String content = pageObject.getString("body");
                }

                if (shouldShowItem) {
                    // With a null parent, the root's layout attributes are not applied; addView
                    // gives the row the container's default layout params.
                    itemView = inflater.inflate(R.layout.more_list_item, null);
                    // To get reference to TextView
                    itemTextView = (TextView) itemView.findViewById(R.id.more_list_item_TextView);
                    // The divider is hidden by array index. If the last entry is skipped, the row
                    // before it keeps its divider.
                    if (array != null && i == array.length() - 1) {
                        TextView moreListItemDividerTextView = (TextView) itemView.findViewById(R.id.more_list_item_divider_TextView);
                        moreListItemDividerTextView.setVisibility(GONE);
                    }
                    itemTitle = "";
                    if (pageObject.has("title")) {
                        itemTitle = pageObject.getString("title");
                        // A title that is empty or the text "null" gives an empty row label;
                        // otherwise the title is rendered as HTML.
                        if (TextUtils.isEmpty(itemTitle) || itemTitle.toString().equals("null")) {
                            itemTitle = "";
                            itemTextView.setText("");
                        } else {
                            itemTextView.setText((Html.fromHtml(itemTitle)));
                        }
                    }
                    // The row's mode travels in its view tag; an empty tag sends the click to the
                    // in-app page container.
                    final String id = mode;
                    itemView.setTag(id);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AnalyticsLogger.log("MorPg-infoView-setOnClickListener");
                                String tagName = (String) view.getTag();
                                trackScreen(getString(R.string.tag_analytics_webview));
                                String url = pageObject.optString("url");

                                // When the selected language differs from the store language and
                                // the url lacks "/code/", the code is inserted after the host.
                                // Example: host h, path /pages/faq, code "de" gives
                                // h/de/pages/faq. The new url is written back into pageObject, so
                                // a later click finds "/de/" and does not insert it again.
                                if (AppConfig.LanguageSettings.enabled && !TextUtils.isEmpty("YOUR_LANGUAGE_JSON_HERE") && AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(cartUtils.getStoreLanguageCode()) &&
                                        !cartUtils.getStoreLanguageCode().equalsIgnoreCase(AppConfig.appDetails.getSelectedLanguage().getCountry_code()) && pageObject.has("url")
                                        && !url.contains("/" + AppConfig.appDetails.getSelectedLanguage().getCountry_code() + "/")) {
                                    String host = Uri.parse(url).getHost();
                                    url = url.replace(host, host + "/" + AppConfig.appDetails.getSelectedLanguage().getCountry_code());
                                    pageObject.remove("url");
                                    pageObject.put("url", url);
                                }

                                if (!TextUtils.isEmpty(tagName) && tagName.equalsIgnoreCase(getString(R.string.customtabview))) {
                                    trackMorePageClick(itemTextView.getText().toString());
                                    // prepareUrl runs before the check, so isInternalUrl sees the
                                    // final url.
                                    url = cartUtils.prepareUrl(url);
                                    if (isInternalUrl(url)) {
                                        // Urls this app opens by default go to
                                        // MainActivityContainer as a deep-linked webview
                                        // (container_id "4") with the current app details.
                                        JSONObject featureDetails = new JSONObject();
                                        featureDetails.put("feature_name", " ");
                                        featureDetails.put("container_id", "4");
                                        JSONObject appDetails = appInfoManager.getAppDetails(getActivity());
                                        featureDetails.put("app_details", appDetails);
                                        featureDetails.put("is_deeplink", true);

                                        JSONObject elementsJSON = new JSONObject();
                                        elementsJSON.put("webview_url", url);
                                        featureDetails.put("elements_json", elementsJSON);
                                        Intent webviewIntent = new Intent(getActivity(), MainActivityContainer.class);
                                        webviewIntent.putExtra("feature_details", featureDetails.toString());
                                        startActivity(webviewIntent);
                                    } else {
                                        // Other urls open in a Custom Tab with the theme toolbar
                                        // colour, title, back-arrow close icon and share item.
                                        Uri uri = Uri.parse(url);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(cartUtils.getThemeColor());
                                        builder.setShowTitle(true);
                                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                        builder.setCloseButtonIcon(icon);
                                        builder.addDefaultShareMenuItem();
                                        builder.build().launchUrl(getActivity(), uri);
                                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    // Body-only pages and url pages without the custom-tab mode
                                    // open in MainActivityContainer with container_id "3", passing
                                    // the whole page object as elements_json.
                                    JSONObject featureDetails = new JSONObject();
                                    if (pageObject.has("title")) {
                                        featureDetails.put("feature_name", pageObject.getString("title"));
                                    } else {
                                        featureDetails.put("feature_name", "");
                                    }
                                    featureDetails.put("container_id", "3");
                                    featureDetails.put("elements_json", pageObject);
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureDetails.toString());
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
                            }
                        }
                    });
                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
                        infoLinearLayout.addView(itemView);
                    }

                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))
                            && getBooleanPreference(getResources().getString(R.string.tag_more), false)) {
                        moreLinearLayout.addView(itemView);
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
            }

        }

        // Each section is shown only if it ended up with rows, and its progress bar is hidden
        // either way.
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            if (infoLinearLayout != null && infoLinearLayout.getChildCount() > 0) {
                infoLinearLayout.setVisibility(View.VISIBLE);
                infoTextView.setVisibility(VISIBLE);
                infoProgressBar.setVisibility(GONE);
            } else {
                infoLinearLayout.setVisibility(GONE);
                infoTextView.setVisibility(GONE);
                infoProgressBar.setVisibility(GONE);
            }
        }

        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                moreLinearLayout.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(VISIBLE);
                moreProgressBar.setVisibility(GONE);
            } else {
                moreTextView.setVisibility(View.GONE);
                moreLinearLayout.setVisibility(GONE);
                moreProgressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * True only when the mActivity that would open the url by default belongs to this app's
     * package. With no default handler the package is null and the result is false.
     */
    private boolean isInternalUrl(String url) {

        Uri uri = Uri.parse(url);
        // Resolve the mActivity that would open the url by default
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = getActivity().getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String defaultBrowserPackage = (resolveInfo == null || resolveInfo.activityInfo == null) ? null : resolveInfo.activityInfo.packageName;

        return TextUtils.equals(getActivity().getPackageName(), defaultBrowserPackage);
    }

    /**
     * Lists the currency names in list order, so the dialog's item index equals the index into
     * currencies. The parameter is the index preselected in the dialog.
     */
    private void showCurrencyDialog(int currentLanguageIndex) {
        ArrayList<CharSequence> list = new ArrayList<>();
        for (int i = 0; i < currencies.size(); i++) {
            list.add(currencies.get(i).getName());
        }
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity);
        }

        builder.setTitle(getString(R.string.change_currency));
        builder.setSingleChoiceItems(items, currentLanguageIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Offline, the dialog stays open with a message; online, the pick goes to the
                // mActivity as a code 60 request and the dialog closes before the reply.
                if (networkUtils.isConnected()) {
                    AnalyticsLogger.log("MorPg-createCurrencyOptionDialog-setSingleChoiceItems-itemPosition-" + item);

                    Bundle bundle = new Bundle();
                    bundle.putInt(getString(R.string.tag_position), item);
                    bundle.putParcelable("ID", currencies.get(item));
                    sendMessageToActivity(60, bundle);
                    dialog.dismiss();
                } else {
                    showMessage(getString(R.string.check_internet));
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Picking the current language does nothing and leaves the dialog open. Another language
     * clears the session, checkout, e-commerce data and the "caching" file, resets cached pages
     * and policies, stores the new language and restarts.
     */
    private void showLanguageDialog(int currentLanguageIndex) {
        ArrayList<CharSequence> list = new ArrayList<>();
        for (int i = 0; i < languages.size(); i++) {
            list.add(languages.get(i).getName());
        }
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity);
        }
        builder.setTitle(getString(R.string.change_language));
        builder.setSingleChoiceItems(items, currentLanguageIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                LanguageModel model = languages.get(item);
                if (!AppConfig.appDetails.getSelectedLanguage().getCountry_code().equals(model.getCountry_code())) {
                    cartUtils.resetSession();
                    Utility utility = Utility.getInstance(mActivity);

                    try {
                        SDKUtility.getInstance(mActivity).clearCheckOut();
                    } catch (Exception e) {

                    }
                    utility.clearEcomData();
                    // The whole "caching" file is cleared, unlike the package-named file, where
                    // only the keys below are removed or reset.
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("caching", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();

                    SDKUtility.getInstance(mActivity).clearCheckOut();

                    prefsEditor = preferences.edit();
                    //remove checkout data
                    prefsEditor.remove("checkout_id");
                    //remove checkout type
                    prefsEditor.remove("checkout_type");

                    prefsEditor.putString(getResources().getString(R.string.review_client_details), "");
                    // and its date, or the launcher keeps the next reply only when the store app changed
                    prefsEditor.remove("modified_date");
                    // Empty strings make the next page and policy replies take the nothing-stored
                    // branch and draw at once, with no banner.
                    prefsEditor.putString("PAGE_RESPONSE", "");
                    prefsEditor.putString("POLICIES_RESPONSE", "");
                    // The chosen language is stored under "multi_language" as the model's string
                    // form.
                    prefsEditor.putString("multi_language", model.toString());

                    prefsEditor.putBoolean(AppConfig.LanguageSettings.refreshKey, true);
                    // The pending lists belong to the old language, so they are dropped before the
                    // restart.
                    AppConfigManager.pendingPageResponse = null;
                    AppConfigManager.pendingPolicyResponse = null;
                    prefsEditor.commit();
                    languageNameTextView.setText(model.getName());
                    dialog.dismiss();
                    LinkedHashMap<String, Object> languageChangedProps = new LinkedHashMap<>();
                    languageChangedProps.put("Name", model.getName());
                    languageChangedProps.put("Code", model.getCountry_code());
                    // Nothing here changes the selected language on AppConfig.appDetails. These
                    // "Previous" values are therefore still the language being left.
                    languageChangedProps.put("Previous Code", AppConfig.appDetails.getSelectedLanguage().getCountry_code());
                    languageChangedProps.put("Previous Name", AppConfig.appDetails.getSelectedLanguage().getName());
                    cartUtils.trackEvent("Language Changed", languageChangedProps);
                    Bundle bundle = new Bundle();
                    bundle.putString("language_name", model.getName());
                    bundle.putString("language_code", model.getCountry_code());
                    bundle.putString("previous_language_code", AppConfig.appDetails.getSelectedLanguage().getCountry_code());
                    bundle.putString("previous_language_name", AppConfig.appDetails.getSelectedLanguage().getName());
                    cartUtils.trackEvent("language_changed", bundle);
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("language_name", model.getName());
                    properties.put("language_code", model.getCountry_code());
                    properties.put("previous_language_code", AppConfig.appDetails.getSelectedLanguage().getCountry_code());
                    properties.put("previous_language_name", AppConfig.appDetails.getSelectedLanguage().getName());
                    cartUtils.trackEvent("language_changed", properties);
                    // restartApp ends the process outside preview mode, so everything after this
                    // call is skipped there.
                    restartApp(model.getCountry_code());
                }


            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the logout receiver was registered on the mActivity, not on the local broadcast manager
        if (logoutReceiver != null) {
            try {
                mActivity.unregisterReceiver(logoutReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The two local receivers are unregistered with LocalBroadcastManager, matching how
        // onCreateView registered them.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(cartCountReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(contentUpdateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The arrangement is fetched on every start, so its layouts are rebuilt each time the
        // fragment becomes visible.
        fetchMoreConfig();
    }

    /**
     * A more_page_content_update_broadcast refetches and redraws the arrangement.
     */
    BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMoreConfig();
        }
    };

    /**
     * Asks GetConfigHandler for the "more_page_configuration" config and renders it. Failures and
     * a null first object leave the current arrangement as it is.
     */
    private void fetchMoreConfig() {
        GetConfigHandler makeRequest = new GetConfigHandler(mActivity, "more_page_configuration", new JSONObject());
        // subscribeOn places the request on the io scheduler wherever it appears in the chain, and
        // observeOn delivers onNext on the main thread, where renderArrangement touches views.
        makeRequest.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel t) {
                try{
                    if (t.object1 != null) {
                        String responseJsonString = (String) t.object1;
                        JSONObject moreConfigJson = new JSONObject(responseJsonString);
                        renderArrangement(moreConfigJson);
                    }
                } catch (Exception e){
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

    /**
     * Does nothing unless moreData has "show". With show true and an arrangement array, both
     * integration layouts are cleared and rebuilt from each item whose own show is true. An
     * exception stops the render, keeping the rows added so far.
     */
    public void renderArrangement(JSONObject moreData) {
        View view;
        try {
            if (moreData != null && moreData.has("show")) {
                if (moreData.getBoolean("show") && moreData.has("arrangement")) {
                    JSONArray arrangementArray = moreData.getJSONArray("arrangement");
                    topIntegrationsLayout.removeAllViews();
                    aboveLoginLayout.removeAllViews();
                    if (arrangementArray.length()>0){
                        topIntegrationsLayout.setVisibility(View.VISIBLE);
                    }
                    // the last title read is kept across items
                    String title = "";
                    for (int i = 0; i < arrangementArray.length(); i++) {
                        view = null;
                        JSONObject arrangementObject = arrangementArray.getJSONObject(i);
                        if (arrangementObject.has("show") && arrangementObject.getBoolean("show")){
                            // Only "feature_link" and "no_link" build a view; other link types
                            // leave it null and the item is skipped.
                            switch (arrangementObject.getString("link_type")) {
                                case "feature_link":
                                    view = inflater.inflate(R.layout.items_more_page, null);
                                    final TextView titleTextView = (TextView) view.findViewById(R.id.txtView_title);
                                    if (arrangementObject.has("title")) {
                                        title = arrangementObject.getString("title");
                                        titleTextView.setText(arrangementObject.getString("title"));
                                    }
                                    final String itemTitle = title;

                                    // The id is resolved through getFeatureJson. An empty result
                                    // still adds the titled row, but with no click listener and no
                                    // tag.
                                    String appFetList = arrangementObject.getString("id");
                                    appFetList = cartUtils.getFeatureJson(appFetList);
                                    if (!TextUtils.isEmpty(appFetList)) {
                                        JSONObject extraFeature = new JSONObject(appFetList);
                                        final String id = extraFeature.getString("app_feature_id");
                                        final String featureId = extraFeature.getString("feature_id");
                                        String layoutId = extraFeature.getString("layout_id");

                                        // Feature "31" gets a badge: the unread notification count
                                        // for either notification-inbox layout, and the cart count
                                        // otherwise. A count below 1 (or a cart count of 0) hides
                                        // it.
                                        if (featureId.equals("31")) {
                                            final TextView cartItemsCountTextView = (TextView) view.findViewById(R.id.txt_cart_count);

                                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                                int notificationsCount = AppConfigManager.getInstance(mActivity).getUnreadCount();
                                                if (notificationsCount < 1) {
                                                    cartItemsCountTextView.setVisibility(View.GONE);
                                                } else {
                                                    cartItemsCountTextView.setText(String.valueOf(notificationsCount));
                                                    cartItemsCountTextView.setVisibility(View.VISIBLE);
                                                    cartItemsCountTextView.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                                    Drawable drawable = getCartBadgeBackground(featureId);
                                                    cartItemsCountTextView.setBackground(drawable);
                                                }
                                            } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                int notificationsCount = AppConfigManager.getInstance(mActivity).getUnreadCount();
                                                if (notificationsCount < 1) {
                                                    cartItemsCountTextView.setVisibility(View.GONE);
                                                } else {
                                                    cartItemsCountTextView.setText(String.valueOf(notificationsCount));
                                                    cartItemsCountTextView.setVisibility(View.VISIBLE);
                                                    cartItemsCountTextView.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                                    Drawable drawable = getCartBadgeBackground(featureId);
                                                    cartItemsCountTextView.setBackground(drawable);
                                                }
                                            } else {
                                                if (AppConfig.cartCount == 0) {
                                                    cartItemsCountTextView.setVisibility(View.GONE);
                                                } else {
                                                    cartItemsCountTextView.setText(String.valueOf(AppConfig.cartCount));
                                                    cartItemsCountTextView.setVisibility(View.VISIBLE);
                                                    cartItemsCountTextView.setTextColor(cartUtils.getBadgeTextColor(featureId));
                                                    Drawable drawable = getCartBadgeBackground(featureId);
                                                    cartItemsCountTextView.setBackground(drawable);
                                                }
                                            }
                                        }
                                        final JSONObject finalExtraFeature = extraFeature;

                                        // The feature id tag lets cartCountReceiver find the "31"
                                        // rows again later.
                                        view.setTag(featureId);
                                        //create listener
                                        final String finalLayoutId = layoutId;
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // Layout "53" opens directly in
                                                    // MainActivityContainer with container_id "0",
                                                    // without the active-feature checks below.
                                                    if (!TextUtils.isEmpty(finalLayoutId) && finalLayoutId.equals("53")) {
                                                        finalExtraFeature.put("container_id", "0");
                                                        Bundle privacyBundle = new Bundle();
                                                        privacyBundle.putString("app_details", AppDetailsProvider.getInstance().getAppDetails(mActivity).toString());
                                                        privacyBundle.putString("feature_details", finalExtraFeature.toString());
                                                        privacyBundle.putString("app_feature_id", id);
                                                        Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                                        intent.putExtra("feature_details", finalExtraFeature.toString());
                                                        mActivity.startActivity(intent);
                                                    } else if (!TextUtils.isEmpty(finalLayoutId) && finalLayoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                        AnalyticsTracker.openNotificationInbox(mActivity, itemTitle);
                                                    } else if (cartUtils.getActiveFeatures().length() > 0) {
                                                        // An enabled feature with a non-empty id gets its
                                                        // container_id from the feature id and opens in a
                                                        // new MainActivityContainer. Feature ids not listed
                                                        // keep the container_id already on the object.
                                                        if (cartUtils.isFeatureEnabled(id)) {
                                                            if (!TextUtils.isEmpty(id)) {
                                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "7");
                                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "5");
                                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "2");
                                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "CONTAINER_CATEGORY");
                                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "8");
                                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "CONTAINER_IMAGES_GRID");
                                                                } else if ("31".equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "31");
                                                                } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "CONTAINER_WISHLIST");
                                                                } else if ("32".equalsIgnoreCase(featureId)) {
                                                                    finalExtraFeature.put("container_id", "CONTAINER_SEARCH");
                                                                }
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("app_details", appInfoManager.getAppDetails(mActivity).toString());
                                                                bundle.putString("feature_details", finalExtraFeature.toString());
                                                                bundle.putString("app_feature_id", id);
                                                                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                                                intent.putExtra("feature_details", finalExtraFeature.toString());
                                                                mActivity.startActivity(intent);

                                                                PAEventLogger.getInstance(mActivity).sendFeatureLinkedEvent(
                                                                        mActivity, id, itemTitle, getString(R.string.more_page));
                                                            } else {
                                                                // Features that are disabled, or enabled with an
                                                                // empty id, go through openFeature, which may use
                                                                // the navigator instead of a new container.
                                                                openFeature(finalExtraFeature, featureId, id);
                                                                PAEventLogger.getInstance(mActivity).sendFeatureLinkedEvent(
                                                                        mActivity, id, itemTitle, getString(R.string.more_page));
                                                            }
                                                        } else {
                                                            openFeature(finalExtraFeature, featureId, id);
                                                            PAEventLogger.getInstance(mActivity).sendFeatureLinkedEvent(
                                                                    mActivity, id, itemTitle, getString(R.string.more_page));
                                                        }

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                    // Feature rows fill the layout's width and height with a
                                    // bottom margin of the top_margin_16 dimension.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_16);
                                    view.setLayoutParams(params);
                                    break;
                                // A "no_link" item needs a "type"; only "section" builds a view,
                                // and other types add nothing.
                                case "no_link":
                                    String type = arrangementObject.getString("type");
                                    //inflate section layout when type is section
                                    switch (type) {
                                        case "section":
                                            view = inflater.inflate(R.layout.more_page_section_item, null);
                                            TextView headerTitle = (TextView) view.findViewById(R.id.more_page_section_item_header_textview);
                                            LinearLayout itemsLinearLayout = (LinearLayout) view.findViewById(R.id.more_page_section_item_LinearLayout);
                                            if (arrangementObject.has("title")) {
                                                headerTitle.setText(arrangementObject.getString("title"));
                                            } else {
                                                headerTitle.setVisibility(GONE);
                                            }
                                            if (arrangementObject.has("items")) {
                                                // Sections lay out vertically unless layout_id is
                                                // given. Only "horizontal_icon_only" changes the
                                                // orientation and switches to icon rows.
                                                String layoutId = "vertical";
                                                if (arrangementObject.has("layout_id")) {
                                                    layoutId = arrangementObject.getString("layout_id");
                                                }

                                                JSONArray sectionItemsArray = arrangementObject.getJSONArray("items");
                                                if (sectionItemsArray.length() > 0) {
                                                    if (layoutId.equals("horizontal_icon_only")) {
                                                        itemsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                    }
                                                    for (int j = 0; j < sectionItemsArray.length(); j++) {
                                                        JSONObject jsonObject = sectionItemsArray.getJSONObject(j);
                                                        // Each section item needs a "show" boolean; without
                                                        // one, getBoolean throws and the render stops at
                                                        // this section.
                                                        if (jsonObject.getBoolean("show")) {
                                                            // The list-row layout is inflated first and replaced
                                                            // by the image layout for icon-only sections.
                                                            View itemView = inflater.inflate(R.layout.more_list_item, null);
                                                            final TextView itemTextView;
                                                            if (layoutId.equals("horizontal_icon_only")) {
                                                                itemView = inflater.inflate(R.layout.more_page_image_item, null);
                                                                LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.more_page_image_LinearLayout);
                                                                ImageView iconImageView = (ImageView) itemView.findViewById(R.id.more_page_image_ImageView);
                                                                String url = "";
                                                                if (jsonObject.has("icon_url")) {
                                                                    url = jsonObject.getString("icon_url");
                                                                }
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    AnalyticsTracker.loadImage(mActivity, iconImageView, url);
                                                                } else {
                                                                    iconImageView.setVisibility(GONE);
                                                                }
                                                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams
                                                                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                // Weight 1 shares the horizontal space equally among
                                                                // the icons, each centred with top_margin_8 padding
                                                                // on every side.
                                                                params1.weight = 1;
                                                                params1.gravity = Gravity.CENTER;
                                                                itemView.setLayoutParams(params1);
                                                                itemView.setPadding((int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8)); // set padding between icons 8dp
                                                                itemsLinearLayout.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));
                                                            } else {
                                                                itemTextView = (TextView) itemView.findViewById(R.id.more_list_item_TextView);
                                                                // The last section item hides its divider; unlike
                                                                // addInfoItems, hidden items are skipped before
                                                                // this, so the index can still point past the last
                                                                // shown row.
                                                                if (j == sectionItemsArray.length() - 1) {
                                                                    TextView moreListItemDividerTextView = (TextView) itemView.findViewById(R.id.more_list_item_divider_TextView);
                                                                    moreListItemDividerTextView.setVisibility(GONE);
                                                                }
                                                                // Section titles overwrite the shared title
                                                                // variable, so a later feature link without a title
                                                                // reuses a section item's title.
                                                                if (jsonObject.has("title")) {
                                                                    title = jsonObject.getString("title");
                                                                    if (TextUtils.isEmpty(title) || title.equals("null")) {
                                                                        title = "";
                                                                        itemTextView.setText("");
                                                                    } else {
                                                                        itemTextView.setText((Html.fromHtml(title)));
                                                                    }
                                                                } else {
                                                                    title = "";
                                                                }
                                                            }
                                                            itemView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    try {
                                                                        AnalyticsLogger.log("MorPg-infoView-setOnClickListener");
                                                                        String finalUrl;
                                                                        // Items without a url do nothing when tapped.
                                                                        if (jsonObject.has("url")) {
                                                                            finalUrl = jsonObject.getString("url");
                                                                            // Items whose link_type equals the external_webview
                                                                            // string open in a Custom Tab. All others open the
                                                                            // item in MainActivityContainer with container_id
                                                                            // "3" and the item object as elements_json.
                                                                            if (jsonObject.getString("link_type").equals(getString(R.string.external_webview))) {
                                                                                finalUrl = cartUtils.prepareUrl(finalUrl);
                                                                                Uri uri = Uri.parse(finalUrl);
                                                                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                                                builder.setToolbarColor(cartUtils.getThemeColor());
                                                                                builder.setShowTitle(true);
                                                                                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                                                                builder.setCloseButtonIcon(icon);
                                                                                builder.addDefaultShareMenuItem();
                                                                                builder.build().launchUrl(getActivity(), uri);
                                                                                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                            } else {
                                                                                JSONObject featureDetails = new JSONObject();
                                                                                if (jsonObject.has("title")) {
                                                                                    featureDetails.put("feature_name", jsonObject.getString("title"));
                                                                                } else {
                                                                                    featureDetails.put("feature_name", "");
                                                                                }
                                                                                featureDetails.put("container_id", "3");
                                                                                featureDetails.put("elements_json", jsonObject);
                                                                                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                                                                intent.putExtra("feature_details", featureDetails.toString());
                                                                                getActivity().startActivity(intent);
                                                                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                            }
                                                                        }

                                                                    } catch (Exception e) {
                                                                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
                                                                    }
                                                                }
                                                            });

                                                            itemsLinearLayout.addView(itemView);
                                                        }
                                                    }
                                                }
                                            }

                                            break;

                                        default:
                                            break;
                                    }
                                    break;
                            }

                            if (view != null) {
                                //check if view is part of more page or above login
                                String position = "top";
                                // A position that is absent or JSON null counts as "top".
                                if (!arrangementObject.isNull("position")) {
                                    position = arrangementObject.getString("position");
                                }
                                if (position.equals("above_login")) {
                                    aboveLoginLayout.addView(view);
                                } else {
                                    topIntegrationsLayout.addView(view);
                                }
                            }

                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the feature with the container_id for its feature id. Ids not listed here keep any
     * container_id already on the object. The feature then opens in a new MainActivityContainer
     * when this page sits inside one, and otherwise through the host mActivity's navigator.
     * Failures are swallowed.
     */
    public void openFeature(final JSONObject feature, String featureId, String id) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                feature.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                feature.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                feature.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                feature.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                feature.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                feature.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(featureId)) {
                feature.put("container_id", "31");
            } else if ("32".equalsIgnoreCase(featureId)) {
                feature.put("container_id", "CONTAINER_SEARCH");
            }
            if (fromMainActivityContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appInfoManager.getAppDetails(mActivity).toString());
                bundle.putString("feature_details", feature.toString());
                bundle.putString("app_feature_id", id);

                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                intent.putExtra("feature_details", feature.toString());
                mActivity.startActivity(intent);
            } else {
                ConfigModel res = new ConfigModel();
                navigator.openFeatureByAppFeatureId(id, "more_page", res);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles pull_notifications_update_broadcast when AppConfig.showCartBadge is on. Every
     * top-layout row tagged "31" gets its badge set from AppConfig.cartCount, and a count of 0
     * hides the badge. Rows in aboveLoginLayout are not updated.
     */
    private BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.showCartBadge) {
                if (topIntegrationsLayout != null && topIntegrationsLayout.getChildCount() > 0) {

                    for (int i = 0; i < topIntegrationsLayout.getChildCount(); i++) {
                        View view = topIntegrationsLayout.getChildAt(i);
                        if (view.getTag() != null && view.getTag().equals("31")) {
                            TextView cartItemsCountTextView1 = (TextView) view.findViewById(R.id.txt_cart_count);
                            if (AppConfig.cartCount == 0) {
                                cartItemsCountTextView1.setVisibility(View.GONE);
                            } else {
                                cartItemsCountTextView1.setText(String.valueOf(AppConfig.cartCount));
                                cartItemsCountTextView1.setVisibility(View.VISIBLE);
                                Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
                                // Here the badge colour from getBadgeColor("31") is applied as is;
                                // getCartBadgeBackground is the path that replaces -1 with black.
                                drawable.setColorFilter(cartUtils.getBadgeColor("31"), PorterDuff.Mode.SRC_ATOP);
                                cartItemsCountTextView1.setTextColor(cartUtils.getBadgeTextColor("31"));
                                cartItemsCountTextView1.setBackground(drawable);
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Tints the circle background with the feature's badge colour. SRC_ATOP colours only the
     * circle's opaque pixels, so the shape is kept.
     */
    private Drawable getCartBadgeBackground(String featureId) {
        Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
        int backgroundColor = cartUtils.getBadgeColor(featureId);
        // getBadgeColor returning -1 is replaced by black before tinting.
        if (backgroundColor == -1) {backgroundColor = Color.BLACK;}
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(backgroundColor, BlendModeCompat.SRC_ATOP));
        return drawable;
    }


}
