/*
 * Shows the store's categories either as a flat RecyclerView or as an ExpandableListView, chosen
 * by a category type string kept in preferences. The screen asks the host activity for data
 * through requestFromActivity and a Messenger: categories first (code 4), then custom collection
 * pages (39), then smart collection pages (40). Replies only clear the in-progress flag or chain
 * the next request. The lists themselves arrive through the "category_broadcast" receiver.
 * handleCategoryBroadcast compares each received list, as Gson JSON, with a snapshot kept under
 * "category_json". When they differ it flags a pending update instead of replacing what is on
 * screen. The AppConfigManager instance and its static flags and page numbers hold all load state
 * that onResume, scrolling, retry and the handlers share.
 */
package ecommerce.plobalapps.preview.fragments;

import com.squareup.picasso.Callback;
import androidx.browser.customtabs.CustomTabsIntent;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.adapters.CategoryAdapter;
import ecommerce.plobalapps.preview.adapters.ExpandableCategoryAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

/**
 * Fragment that displays the store's categories.
 */
public class CategoriesFragment extends BaseFragment {

    /**
     * The list both adapters are built over. After onCreateView it is only cleared and refilled,
     * never reassigned, so every branch that changes the screen edits this one instance and then
     * rebuilds an adapter.
     */
    private ArrayList<CategoryModel> categories;
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter = null;
    /**
     * progressBar is the full-screen loader used while nothing is shown. loadMoreProgressBar sits
     * in the expandable list's footer and marks a further page being fetched while items are
     * already visible.
     */
    private DotProgressBar progressBar, loadMoreProgressBar;
    private View errorView;
    private TextView errorDescription;

    /**
     * Used for the main-menu, custom and smart category types. The RecyclerView path handles only
     * the mobile-categories type.
     */
    private ExpandableCategoryAdapter expandableAdapter = null;
    private ExpandableListView expandableList = null;

    /**
     * Turns a CategoryModel or a BannerModel into the "TAG" extra that ProductDetailsActivity is
     * started with.
     */
    private AppDetailsProvider appInfoHelper;

    /**
     * Serialises received lists to JSON for the snapshot comparison, and parses that snapshot back
     * in displayCachedResponse.
     */
    private Gson gson;

    /*String param to decide which category screen to display */
    private String pendingCategoryType;

    /**
     * Shown whenever a pending update is flagged. Tapping it runs newUpdatesClickListener, which
     * swaps the held snapshot for the newer data.
     */
    private TextView newUpdatesText;
    private View headerView;
    private ImageView headerImage;
    /**
     * The last banner from a successful reply. The header's click listener reads this field when
     * tapped, so a later banner reply changes where a tap leads.
     */
    private BannerModel banner;
    private CategoryReceiver categoryReceiver;

    /**
     * Shared load state: the in-progress and new-update flags, the pending snapshot and its type,
     * loaded categories, collections and collection pages. Static fields on AppConfigManager add
     * the loaded flags, page numbers, empty-store and cache switches.
     */
    private AppConfigManager categoryRepository;
    /**
     * Prefix for both log lines and analytics event names, so events read as this prefix plus an
     * action.
     */
    private static final String TAG = "CtgPg-";

    /**
     * Handles "category_broadcast", with the category type in the "type" extra. After merging, if
     * a new update is flagged, the list still on screen and its type are copied to the repository.
     * displayCachedResponse then restores them on the next resume instead of the new data.
     */
    public class CategoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AnalyticsLogger.logEvent(TAG +"MyBroadcastReceiver-onReceive");
            String receivedCategoryType = intent.getStringExtra("type");
            Logger.log(TAG, "Broadcasted " + receivedCategoryType);
            // Runs before the check below. It also sets pendingCategoryType to the type that was
            // displayed before this broadcast, which is the value stored as pending.
            handleCategoryBroadcast(receivedCategoryType);
            /* If new updates are available, keep the pending categories and their type */
            if (categoryRepository.isNewUpdateAvailable()) {
                categoryRepository.setPendingCategoryType(pendingCategoryType);
                // Cleared before copying so repeated broadcasts replace the pending snapshot
                // instead of growing it.
                categoryRepository.getPendingCategories().clear();
                categoryRepository.getPendingCategories().addAll(categories);
            }
        }
    }

    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Analytics Tracking
            AnalyticsLogger.logEvent("CtgPg-" + "new_updates_available_clicked");
            // UI Functionality
            newUpdatesText.setVisibility(View.INVISIBLE);
            // Cleared first. Otherwise displayCachedResponse would show the snapshot again and
            // callCategoriesApi would send nothing.
            categoryRepository.setNewUpdateAvailable(false);
            // An empty stored type means a newer response arrived with no categories, and
            // handleCategoryBroadcast cleared the type and the JSON snapshot, so there is nothing
            // to show.
            String currentCategoryDisplayed = getStringPreference(getString(R.string.current_category_displayed_from), "");
            if (TextUtils.isEmpty(currentCategoryDisplayed)) {
                categories.clear();
                showError(getString(R.string.no_category_store));
            } else {
                // With the flag now false, displayCachedResponse takes its normal path. It uses
                // the repository's categories or, if those are empty, the JSON snapshot that now
                // holds the newer list. callCategoriesApi is no longer blocked by the flag.
                displayCachedResponse();
                callCategoriesApi();
            }
            // The snapshot has been replaced on screen, so it and its type are dropped. A later
            // broadcast that flags again then stores a fresh one.
            categoryRepository.getPendingCategories().clear();
            categoryRepository.setPendingCategoryType("");
        }
    };
    /**
     * Handed to the host activity with every request, so replies for codes 4, 39, 40 and 19 come
     * back to ResponseHandler.
     */
    private Messenger responseMessenger;

    /**
     * Created in onCreateView with the no-argument Handler constructor, so it runs on the looper
     * of the thread that built the view. Message codes it does not list are ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The codes match the request IDs passed to requestFromActivity in callCategoriesApi.
            // The two collection codes can arrive many times, once per page.
            switch (msg.what) {
                case 40: // smart collections
                    handleSmartCollectionResponse(msg);
                    break;
                case 39: // custom collections
                    handleCustomCollectionResponse(msg);
                    break;

                case 4: // categories
                    handleCategoryResponse(msg);
                    break;

                case 19: // banners
                    handleBannerResponse(msg);
                    break;
            }
        }
    }


    /**
     * Inflated without a parent, which is why the lint warning is suppressed. The lists, header
     * and footer created here are reused by each later populate call.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.logEvent(TAG  + "onCreateView");
        // Set before the receiver can deliver, since handleCategoryBroadcast serialises with it
        // immediately.
        gson = new Gson();
        appInfoHelper = AppDetailsProvider.getInstance();
        // Register for category broadcasts
        categoryReceiver = new CategoryReceiver();
        // Registered on the application context and paired with the unregister in onDestroyView,
        // so each new view registers exactly one receiver.
        mActivity.registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));

        // Every later step reads this same instance, so load progress survives the view being
        // rebuilt as long as the instance does.
        categoryRepository = AppConfigManager.getInstance(mActivity);

        // Recreated with each view, so replies are always handled against the current view's
        // widgets.
        responseMessenger = new Messenger(new ResponseHandler());

        View view = inflater.inflate(R.layout.categories_page_n_level, null);
        // A fresh empty list per view. displayCachedResponse in onResume refills it from the
        // repository or the snapshot.
        categories = new ArrayList<>();
        //UI
        newUpdatesText = view.findViewById(R.id.category_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_itemCategories);
        expandableList = (ExpandableListView) view.findViewById(R.id.explist_itemCategories);
        progressBar = (DotProgressBar) view.findViewById(R.id.category_progressBar);
        errorView = view.findViewById(R.id.error_CategoriesPage);
        errorDescription = (TextView) view.findViewById(R.id.error_screen_description);

        // Header and footer belong only to the expandable list. The RecyclerView path has neither
        // a banner nor a load-more footer.
        headerView = inflater.inflate(R.layout.categories_page_list_header, null);
        headerImage = headerView.findViewById(R.id.categoriesPage_header_image);
        View loadMoreFooterView = inflater.inflate(R.layout.load_more_footer, null);
        loadMoreProgressBar = (DotProgressBar) loadMoreFooterView.findViewById(R.id.load_more_progressBar);

        // Attached once here, before populateExpandableList ever sets an adapter. Repeated
        // populate calls then keep a single header and a single footer.
        expandableList.addHeaderView(headerView);
        expandableList.addFooterView(loadMoreFooterView);

        /*Retry button for error view */
        Button retry = view.findViewById(R.id.error_screen_retry_btn);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics Tracking
                AnalyticsLogger.logEvent(TAG  + "btn_retry_error");
                // Everything has been fetched, the store came back empty, and nothing is shown.
                // Resetting the repository lets callCategoriesApi start the whole chain again from
                // the categories request. Otherwise retry simply resumes from whichever step the
                // flags point to.
                if (categories.size() == 0 && AppConfigManager.categoriesLoaded && AppConfigManager.smartCollectionsLoaded
                        && AppConfigManager.categoriesEmpty) {
                    categoryRepository.resetCategories();
                }
                callCategoriesApi();
                view.startAnimation(clickAnimation);
            }
        });

        // Banner stays hidden until one is received
        hideBanner();
        // Reports the screen view once per created view. onPageSelected sends the separate feature
        // event.
        cartUtils.trackScreenView(getString(R.string.tag_analytics_category), getActivity());
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The order matters. displayCachedResponse fills categories first, and callCategoriesApi
        // reads its size to pick between the full-screen loader and the footer loader. Its own
        // guards also stop it from sending while a request is already running or an update is
        // pending.
        super.onResume();
        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "onResume");

        Logger.log(TAG, "onResume");
        // check if categories are there already displayed
        displayCachedResponse();
        // check if categories API call is already done
        callCategoriesApi();

        // The static flag is only cleared here, after the resume it was set for.
        if (MainMenuTypeThree.tabSelectedFromIntent) {
            MainMenuTypeThree.tabSelectedFromIntent = false;
        }
    }

    /**
     * Public entry for the host to call when this page becomes the visible one. It sends the
     * category feature analytics event.
     */
    public void onPageSelected() {
       trackCategoryScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            //Analytics Tracking
            AnalyticsLogger.logEvent(TAG  + "onDestroy");
            // onDestroyView normally runs first and nulls the field, so this check skips a second
            // unregister. An unregister that fails is caught and only printed.
            if (categoryReceiver != null)
                mActivity.unregisterReceiver(categoryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (categoryReceiver != null)
                mActivity.unregisterReceiver(categoryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling the receiver keeps onDestroy from unregistering it again.
        categoryReceiver = null;
    }

    // Method to display last result from app cache or current object
    private void displayCachedResponse() {
        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "displayCachedResponse");
        // Chooses the list to show, in this order: the pending snapshot if an update is flagged,
        // else the repository's categories, else the JSON snapshot in preferences. If all are
        // empty it clears the list and may show the empty-store error.
        Logger.log(TAG, "displayCachedResponse()");

        // show last category response
        if (categoryRepository.isNewUpdateAvailable()) {
            // While an update is pending, the screen keeps the older list the receiver stored and
            // the type it was shown with. The newer data waits in preferences until the banner is
            // tapped.
            categories.clear();
            categories.addAll(categoryRepository.getPendingCategories());
            newUpdatesText.setVisibility(View.VISIBLE);
            pendingCategoryType = categoryRepository.getPendingCategoryType();
            Logger.log(TAG, "Displaying new updates available : " + pendingCategoryType);
            // populateCategories picks the view by this type, so an empty stored type leaves the
            // views as they were.
            populateCategories(pendingCategoryType);
        } else {
            newUpdatesText.setVisibility(View.INVISIBLE);
            // The stored type decides between RecyclerView and ExpandableListView for the data
            // loaded here.
            String categoriesCurrentlyDisplayed = getStringPreference(getString(R.string.current_category_displayed_from), "");
            ArrayList<CategoryModel> categoryModels = categoryRepository.getCategories();
            // Repository categories outrank the JSON snapshot, which is only parsed when the
            // repository is empty, for example after it was reset.
            if (categoryModels.size() > 0) {
                categories.clear();
                categories.addAll(categoryModels);
                Logger.log(TAG, "Displaying available categories : " + categoriesCurrentlyDisplayed);
                populateCategories(categoriesCurrentlyDisplayed);
                // populateCategories has just hidden the footer loader. It is shown again only
                // when a page request is still running and there are rows for it to sit under.
                if (categoryRepository.isRequestInProgress()) {
                    if (categories.size() > 0)
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                } else {
                    loadMoreProgressBar.setVisibility(View.GONE);
                }
            } else {
                // The snapshot written by handleCategoryBroadcast as the Gson form of the last
                // received list.
                String displayFrom = getStringPreference("category_json", "");
                if (!TextUtils.isEmpty(displayFrom)) {
                    // The TypeToken gives Gson the element type of the generic list. The local
                    // list shadows the field, which is why the field is written as this.categories
                    // below.
                    ArrayList<CategoryModel> categories = gson.fromJson(displayFrom, new TypeToken<ArrayList<CategoryModel>>() {
                    }.getType());
                    // Resets every loaded flag and page number. The snapshot stays on screen, but
                    // the callCategoriesApi call that follows in onResume begins again with the
                    // categories request.
                    clearCategoryState();
                    this.categories.addAll(categories);
                    // Copied into the repository so the next resume uses the in-memory branch
                    // above instead of parsing the JSON again.
                    categoryRepository.getCategories().addAll(categories);
                    Logger.log(TAG, "Displaying cached response : " + categoriesCurrentlyDisplayed);
                    populateCategories(categoriesCurrentlyDisplayed);

                    if (categoryRepository.isRequestInProgress()) {
                        if (this.categories.size() > 0)
                            loadMoreProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Nothing to show. The error appears only when no request is running and the
                    // store is flagged empty. Otherwise the following callCategoriesApi shows the
                    // progress bar or the offline error.
                    categories.clear();
                    if (!categoryRepository.isRequestInProgress()) {
                        if (AppConfigManager.categoriesEmpty) {
                            showError(getString(R.string.no_category_store));
                        }
                    }
                }
            }
        }
    }
    /**
     * Puts the whole fetch chain back to its start: categories not loaded, collections not loaded,
     * page numbers zero, lists and collection pages empty, request flag off. Callers must refill
     * categories afterwards, because the on-screen list is cleared too.
     */
    private void clearCategoryState() {
        categories.clear();
        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "clearCategoriesAPIVariables");

        AppConfigManager.categoriesLoaded = false;
        AppConfigManager.customCollectionsLoaded = false;
        categoryRepository.getCategories().clear();
        // Zero means the next page requested is page 1, matching the page-number-plus-one shown in
        // callCategoriesApi's logs.
        AppConfigManager.smartPageNo = 0;
        AppConfigManager.customPageNo = 0;
        AppConfigManager.smartCollectionsLoaded = false;
        categoryRepository.getCollections().clear();
        AppConfigManager.categoriesEmpty = false;
        /* Resetting all page numbers of smart,custon collections*/
       categoryRepository.getCollectionPages().clear();
       // Cleared so the next callCategoriesApi is not blocked by a request this reset abandoned.
       categoryRepository.setRequestInProgress(false);

    }


    /**
     * Does nothing once the fragment is detached, so no request is sent without a host. The host
     * must be a BaseActivity, because of the cast.
     */
    @Override
    public void requestFromActivity(int requestId, Bundle bundle) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendRequest(requestId, bundle, responseMessenger);
    }

    private void handleCategoryResponse(Message msg) {

        try {
            Logger.log(TAG, "_handleCategoryResponse");
            // Cleared before the retry below, which would otherwise stop at callCategoriesApi's
            // in-progress check.
            categoryRepository.setRequestInProgress(false);
            /* Display category response only if page is added */
            if (isAdded()) {
                boolean requestStatus = msg.getData().getBoolean("REQUEST_STATUS");
                // A failed request is retried at once, and only while attached and before any
                // category response exists. A successful reply changes nothing here, since the
                // list itself comes in through handleCategoryBroadcast.
                if (!categoryRepository.hasCategoryResponse()) {
                    if (!requestStatus) {
                        callCategoriesApi();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the feature JSON (feature name and action) and the platform macro map that cartUtils
     * sends. trackFeature builds the same shape for any feature name.
     */
    private void trackCategoryScreen() {
        try {
            JSONObject featureAttributes = new JSONObject();
            String categoriesFeature = getString(R.string.tag_analytics_category);
            featureAttributes.put(getString(R.string.tag_analytics_feature_name), categoriesFeature);
            featureAttributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroAttributes = new HashMap<>();
            macroAttributes.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macroAttributes, featureAttributes);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Replies that arrive while detached are dropped, and the banner field keeps its old value.
     */
    private void handleBannerResponse(Message msg) {
        try {
            /* Display banner response only if page is added */
            if (isAdded()) {
                Bundle data = msg.getData();
                // The banner is shown only if the reply succeeded and carries a banner with image
                // info. A failed reply, a missing banner or a missing image all hide the header.
                if (data.getBoolean("REQUEST_STATUS")) {
                    banner = (BannerModel) data.getSerializable(getString(R.string.get_banners));
                    if (banner != null && banner.getImageInfo() != null) {
                        showBanner();
                    } else {
                        //Hide Banner
                        hideBanner();
                    }
                } else {
                    hideBanner();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Custom pages chain. Each reply calls callCategoriesApi, which asks for the next custom page
     * until the repository reports custom collections complete, then moves on to smart pages.
     */
    private void handleCustomCollectionResponse(Message msg) {
        loadMoreProgressBar.setVisibility(View.GONE);
        // Cleared before chaining, or callCategoriesApi would refuse at its in-progress check. It
        // is also cleared while detached, where the chain stops until onResume calls
        // callCategoriesApi again.
        categoryRepository.setRequestInProgress(false);

        Logger.log(TAG, "_handleCustomCollectionResponce");
        /* Display custom collection response only if page is added */
        if (isAdded()) {
            callCategoriesApi();
        }
    }

    /**
     * Smart-collection replies do not chain. Further smart pages are requested from onListScrolled
     * as the list nears its end. The in-progress flag is cleared even while detached.
     */
    private void handleSmartCollectionResponse(Message msg) {
        loadMoreProgressBar.setVisibility(View.GONE);
        Logger.log(TAG, "_handleSmartCollectionResponce");
        categoryRepository.setRequestInProgress(false);
    }

    /**
     * The type string selects the view. Mobile categories use the RecyclerView; main menu, custom
     * and smart types use the expandable list.
     */
    private void populateCategories(String pendingCategoryType) {
        try {
            //Analytics Tracking
            AnalyticsLogger.logEvent(TAG  + "populateCategories");

            Logger.log(TAG, "populateCategories " + pendingCategoryType);
            // An empty or unknown type matches no case, so nothing is rebuilt and the current
            // views stay. A null type throws here and is reported by the catch.
            switch (pendingCategoryType) {
                case "category_mobile_categories":
                    populateRecyclerView();
                    break;
                case "category_main_menu":
                case "category_custom_categories":
                case "category_smart_categories":
                    populateExpandableList();
                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds the RecyclerView over categories with a new adapter and layout manager on each
     * call. All loaders and the error view are hidden first.
     */
    private void populateRecyclerView() {
        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "populateRecyclerViewList");

        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The lists switch only when there is something to show. With an empty list both stay as
        // they were, for example invisible after callCategoriesApi hid them.
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        }
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Rebuilds the expandable list over categories. It attaches a new adapter, a scroll listener
     * that drives paging, and the group and child click handlers, each time it runs.
     */
    private void populateExpandableList() {

        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "populateExpandableList");

        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (categories.size() > 0) {
            expandableList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


        // A new adapter over the same list instance. Any earlier adapter is replaced, not updated.
        expandableAdapter = new ExpandableCategoryAdapter(getActivity(), categories);
        expandableList.setAdapter(expandableAdapter);
        // Only onScroll is used. Each scroll callback may trigger a further page through
        // onListScrolled.
        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(firstVisibleItem, visibleItemCount);
            }
        });

        // A group with subcategories toggles open or shut. A leaf group acts on its type: category
        // opens the product feed, product opens details, and webview opens its URL in a Custom
        // Tab.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CategoryModel item;
                try {
                    // groupPosition indexes categories directly. An out-of-range index throws and
                    // is reported by the outer catch.
                    item = categories.get(groupPosition);

                    if (item == null)
                        return false;
                    //Analytics Tracking
                    AnalyticsLogger.logEvent(TAG  + "ev_categories-onGroupClick" + "-" + item.getCategory_id());


                    // Returning true here marks the click as handled, so the list does not also
                    // run its own expand or collapse. The click is tracked only when the group
                    // opens.
                    if (item.getSubCategorieLayoutModels() != null && item.getSubCategorieLayoutModels().size() > 0) {
                        if (parent.isGroupExpanded(groupPosition)) {
                            parent.collapseGroup(groupPosition);
                        } else {
                            parent.expandGroup(groupPosition);

                            try {
                                trackCategoryClick(item, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Consumed, because the toggle was already done above.
                        return true;
                    } else {
                        //Click to subcategory feed
                        if (item.getCategoryType().equalsIgnoreCase(getString(R.string.category)))// check if main actogory is tapped
                        {
                            // Category leaf: the click is tracked, then ProductActivity opens with
                            // the category id, name and model. A tracking failure is only printed
                            // and does not block navigation.
                            try {
                                trackCategoryClick(item, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Intent feedIntent = new Intent(mActivity, ProductActivity.class);
                                feedIntent.putExtra("ID", item.getCategory_id());

                                feedIntent.putExtra(getString(R.string.title), item.getCategory_name());
                                // This clears the tags on the model held in categories itself, not
                                // on a copy made here. For webview items those tags carry the URL.
                                item.setTags("");
                                feedIntent.putExtra(getString(R.string.categorymodel), item);
                                mActivity.startActivity(feedIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } catch (Exception e) {
                                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        } else if (item.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                trackCategoryClick(item, null);
                                Intent productDetailIntent = new Intent(mActivity, ProductDetailsActivity.class);
                                // The product screen gets its data from the "TAG" bundle built
                                // from the item, with the ID extra set to 0.
                                productDetailIntent.putExtra("TAG", appInfoHelper.toProductBundle(item));
                                productDetailIntent.putExtra("ID", 0);
                                startActivity(productDetailIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } catch (Exception e) {
                                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        } else if (item.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                // The webview URL comes from tags. An empty value or the literal
                                // text "null" counts as no URL, and then nothing opens.
                                if (!TextUtils.isEmpty(item.getTags()) && !item.getTags().equalsIgnoreCase("null")) {
                                    String url = item.getTags();
                                    if (!TextUtils.isEmpty(url)) {
                                        trackFeature(getString(R.string.tag_analytics_webview));
                                        trackCategoryClick(item, null);
                                        Uri uri = Uri.parse(url);
                                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                        // The Custom Tab is themed with the app colour, shows the
                                        // page title, uses the back-arrow bitmap as its close icon
                                        // and offers the default share item.
                                        intentBuilder.setToolbarColor(cartUtils.getThemeColor());
                                        intentBuilder.setShowTitle(true);
                                        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        intentBuilder.addDefaultShareMenuItem();
                                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                                        // Opened with the activity as context. Any failure in
                                        // building or launching is reported by the catch below.
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                }
                // Leaf clicks and failures return false, leaving the list's default handling in
                // place.
                return false;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CategoryModel item;
                try {
                    // A child click is acted on only when its group has subcategories. The child
                    // model is taken from the group's sub-layout list at childPosition.
                    if (categories.get(groupPosition).getSubCategorieLayoutModels() != null && categories.get(groupPosition).getSubCategorieLayoutModels().size() > 0) {
                        // A sub-layout entry without a model yields null, and the click is then
                        // ignored.
                        item = categories.get(groupPosition).getSubCategorieLayoutModels().get(childPosition).getCategoryModel();
                        if (item == null)
                            return false;
                        //Analytics Tracking
                        AnalyticsLogger.logEvent(TAG  + "ev_categories-onChildClick" + "-" + item.getCategory_id());

                        // subcategory
                        if (item.getCategoryType().equalsIgnoreCase(getString(R.string.category)))// check if main actogory is tapped
                        {
                            try {
                                // Tracked with both the parent group and the child, so the event
                                // records a subcategory-click action with both ids and names.
                                trackCategoryClick(categories.get(groupPosition), item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Intent feedIntent = new Intent(mActivity, ProductActivity.class);
                                feedIntent.putExtra("ID", item.getCategory_id());
                                feedIntent.putExtra(getString(R.string.title), item.getCategory_name());
                                item.setTags("");
                                feedIntent.putExtra(getString(R.string.categorymodel), item);
                                mActivity.startActivity(feedIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } catch (Exception e) {
                                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        } else if (item.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                trackCategoryClick(categories.get(groupPosition), item);
                                Intent productDetailIntent = new Intent(mActivity, ProductDetailsActivity.class);
                                productDetailIntent.putExtra("TAG", appInfoHelper.toProductBundle(item));
                                productDetailIntent.putExtra("ID", 0);
                                startActivity(productDetailIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } catch (Exception e) {
                                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        } else if (item.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                // Same URL rule as the group click: the tags must be non-empty and
                                // not the literal "null".
                                String url = item.getTags();
                                if (!TextUtils.isEmpty(item.getTags()) && !item.getTags().equalsIgnoreCase("null")) {
                                    if (!TextUtils.isEmpty(url)) {
                                        trackFeature(getString(R.string.tag_analytics_webview));
                                        trackCategoryClick(categories.get(groupPosition), item);
                                        Uri uri = Uri.parse(url);
                                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                        intentBuilder.setToolbarColor(cartUtils.getThemeColor());
                                        intentBuilder.setShowTitle(true);
                                        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        intentBuilder.addDefaultShareMenuItem();
                                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                }
                // Always false, so the list's default child-click handling still runs.
                return false;
            }
        });
    }

    /**
     * Requests the next page once the visible rows come within three of the list's end. Example:
     * with 20 categories, first visible 10 and 6 visible gives 10+6+3=19 < 20, so nothing is sent.
     * At first visible 11 it gives 20, which is not below 20, so callCategoriesApi runs.
     */
    private void onListScrolled(int firstVisibleItem, int visibleItemCount) {
        try {
            // Paging stops when the repository says there is nothing more, and also while an
            // update is pending. callCategoriesApi makes the same check on the update flag.
            if (categoryRepository.canLoadMore()) {
                if (!categoryRepository.isNewUpdateAvailable()) {
                    if (categories == null)
                        return;
                    // Positions come from the list's onScroll callback, while categories.size()
                    // counts only the groups.
                    if ((firstVisibleItem + visibleItemCount + 3) < categories.size())
                        return;
                    callCategoriesApi();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends at most one request at a time, and none while an update is pending. The steps run in
     * order: categories (4) until loaded, then custom pages (39) until complete, then smart pages
     * (40) until complete. Once every step is done it sends nothing and leaves the views
     * unchanged.
     */
    public void callCategoriesApi() {

        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "callCategoriesAPI");

        // Taken before any request. Zero means nothing is on screen, so the full-screen loader and
        // error are used instead of the footer loader.
        int currentSize = categories.size();
        if (!categoryRepository.isRequestInProgress()) {
            if (!categoryRepository.isNewUpdateAvailable()) {
                boolean isRequested = false;
                if (networkUtils.isConnected()) {
                    // A loaded customCollectionsLoaded flag skips both collection steps, even if
                    // smart pages remain.
                    if (!AppConfigManager.categoriesLoaded) {
                        // Set before sending so scroll callbacks and resumes cannot send a
                        // duplicate. Each response handler clears it.
                        categoryRepository.setRequestInProgress(true);
                        isRequested = true;
                        Logger.log(TAG, "Called category request");
                        requestFromActivity(4, null);
                    } else if (!AppConfigManager.customCollectionsLoaded) {
                        if (!categoryRepository.isCustomCollectionsComplete()) {
                            isRequested = true;
                            if (currentSize > 0)
                                loadMoreProgressBar.setVisibility(View.VISIBLE);
                            categoryRepository.setRequestInProgress(true);
                            Logger.log(TAG, "Called custom collection request Page no : " + (AppConfigManager.customPageNo + 1));
                            requestFromActivity(39, null);
                        } else if (!categoryRepository.isSmartCollectionsComplete()) {
                            // Custom pages are finished; smart pages follow. The footer loader
                            // shows only if rows are already visible.
                            isRequested = true;
                            if (currentSize > 0)
                                loadMoreProgressBar.setVisibility(View.VISIBLE);
                            categoryRepository.setRequestInProgress(true);
                            Logger.log(TAG, "Called smart collection request Page no : " + (AppConfigManager.smartPageNo + 1));
                            requestFromActivity(40, null);
                        }
                    }

                    // With nothing shown, both lists are hidden behind the full-screen loader. Any
                    // earlier error view is hidden either way.
                    if (isRequested) {
                        if (currentSize == 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            expandableList.setVisibility(View.INVISIBLE);
                        }

                        errorView.setVisibility(View.GONE);
                    }
                } else {
                    // Offline: the error screen replaces an empty list, while a list already shown
                    // stays and only the message appears.
                    if (currentSize == 0) {
                        showError(getString(R.string.check_internet));
                    }
                    showMessage(getResources().getString(R.string.check_internet));

                }
            }
        }
    }


    /**
     * Sends a screen-action event for the given feature name with the platform macro. Failures are
     * reported with the app id.
     */
    private void trackFeature(String feature) {
        try {
            JSONObject featureAttributes = new JSONObject();
            featureAttributes.put(getString(R.string.tag_analytics_feature_name), feature);
            featureAttributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroAttributes = new HashMap<>();
            macroAttributes.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macroAttributes, featureAttributes);
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * The parent's id and name are always sent. The subcategory's id and name, and the
     * subcategory-click action, are added only when a child was clicked; otherwise the action is
     * category-click. A null parent throws and is reported.
     */
    private void trackCategoryClick(CategoryModel parentCategory, CategoryModel subCategory) {
        try {
            HashMap<String, Object> macroAttributes = new HashMap<>();
            macroAttributes.put(getString(R.string.tag_analytics_macro_category_id), parentCategory.getCategory_id());
            macroAttributes.put(getString(R.string.tag_analytics_macro_category_name), parentCategory.getCategory_name());
            // A null subCategory marks a group-level click.
            if (subCategory != null) {
                macroAttributes.put(getString(R.string.tag_analytics_macro_sub_category_id), subCategory.getCategory_id());
                macroAttributes.put(getString(R.string.tag_analytics_macro_sub_category_name), subCategory.getCategory_name());
            }
            JSONObject featureAttributes = new JSONObject();
            featureAttributes.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_category));
            if (subCategory != null)
                featureAttributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_subcategory_click));
            else
                featureAttributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_category_click));
            cartUtils.sendAnalyticsEvent(macroAttributes, featureAttributes);

            com.facebook.FacebookSdk.isInitialized();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Makes the header visible before the image has loaded. A load failure then hides it again
     * through the loader callback.
     */
    private void showBanner() {
        ImageInfo image = banner.getImageInfo();
        if (image != null) {
            headerImage.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            // Routes by banner type: category opens ProductActivity with the banner id and name
            // and its category model if present, product opens details, and webview opens
            // MainActivityContainer.
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A null banner type throws here, and the outer catch reports it.
                        if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                            CategoryModel item = banner.getCategoryModel();

                            Intent feedIntent = new Intent(v.getContext(), ProductActivity.class);
                            feedIntent.putExtra("ID", banner.getBanner_id());
                            feedIntent.putExtra(getString(R.string.title), banner.getBanner_name());
                            if (item != null)
                                feedIntent.putExtra(getString(R.string.categorymodel), item);
                            startActivity(feedIntent);
                        } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                Intent productDetailIntent = new Intent(mActivity, ProductDetailsActivity.class);
                                productDetailIntent.putExtra("TAG", appInfoHelper.getProductFromBanner(banner));
                                productDetailIntent.putExtra("ID", 0);
                                startActivity(productDetailIntent);
                            } catch (Exception e) {
                                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                if (!TextUtils.isEmpty(banner.getBanner_url())) {

                                    // The web page is opened through MainActivityContainer, which
                                    // receives this JSON as a string. It holds the feature name, a
                                    // container id of "4", the app details and the URL under
                                    // elements_json.
                                    JSONObject feature_details = new JSONObject();
                                    feature_details.put("feature_name", banner.getBanner_name());
                                    feature_details.put("container_id", "4");
                                    feature_details.put("app_details", appInfoHelper.getAppDetails(mActivity));
                                    JSONObject featureElements = new JSONObject();
                                    featureElements.put("webview_url", banner.getBanner_url());
                                    feature_details.put("elements_json", featureElements);

                                    Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                    intent.putExtra("feature_details", feature_details.toString());
                                    startActivity(intent);

                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                    }
                }
            });
            // The image loads asynchronously into the header. On failure the whole header is
            // hidden, so the list shows no empty banner slot.
            ImageLoaderFactory.getImageLoader(getActivity()).load(image.getSrc()).into(headerImage, new Callback() {
                @Override
                public void onSuccess() {
                    headerImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    hideBanner();
                }
            });
        } else {
            hideBanner();
        }
    }

    /**
     * Hides both the header container and its image. The header stays attached to the list and is
     * shown again by showBanner.
     */
    private void hideBanner() {
        headerView.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
    }

    /**
     * Only acts while attached. It replaces both lists and both loaders with the error view
     * carrying the given message, and the retry button there restarts fetching.
     */
    private void showError(String message) {
        //Analytics Tracking
        AnalyticsLogger.logEvent(TAG  + "showErrorIfNoCategories");
        if (isAdded()) {
            loadMoreProgressBar.setVisibility(View.GONE);
            errorDescription.setText(message);
            errorView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Merges a received list against the "category_json" snapshot. If no snapshot exists, the list
     * is shown and stored. If the JSON matches, the list is replaced. If it differs, an update is
     * flagged, the new data goes into preferences and the older list stays on screen. The
     * comparison is plain string equality of Gson output, so any changed field or order counts as
     * new.
     */
    @SuppressLint("LongLogTag")
    private void handleCategoryBroadcast(String receivedCategoryType) {
        String cachesJson;
        // The freshly received list. It shadows the field, so this.categories below is the list on
        // screen.
        ArrayList<CategoryModel> categories = categoryRepository.getReceivedCategories();
        String receivedJson = gson.toJson(categories);

        cachesJson = getStringPreference("category_json", "");
        // Read before any save below, so this holds the type that was on screen before this
        // broadcast. The receiver then stores it with the pending snapshot.
        pendingCategoryType = getStringPreference(getString(R.string.current_category_displayed_from), "");

        // Types outside these four cases fall through to populateCategories, which ignores them
        // too.
        switch (receivedCategoryType) {
            case "category_mobile_categories":
            case "category_main_menu":
                // No snapshot yet: an empty reply fetches again, and a non-empty one is stored and
                // appended to the screen list without clearing it.
                if (TextUtils.isEmpty(cachesJson)) {
                    if (categories.size() == 0) {
                        callCategoriesApi();
                        return;
                    } else {
                        saveDisplayedCategory(receivedCategoryType);
                        savePreference("category_json", receivedJson);
                        this.categories.addAll(categories);
                    }
                } else {
                    // Same JSON as stored: the screen list is simply replaced by the received one.
                    if (cachesJson.equals(receivedJson)) {
                        this.categories.clear();
                        this.categories.addAll(categories);
                    } else {
                        //Outdated version. new update is avl
                        if (categories.size() == 0) {
                            // Keep displaying the previously cached category type
                            receivedCategoryType = getStringPreference(getString(R.string.current_category_displayed_from), "");

                            // An empty newer reply: the type was switched back to the one
                            // previously stored, the stored type and snapshot are cleared, and the
                            // older list is redrawn below. Tapping the banner then finds an empty
                            // type and shows the empty-store error.
                            saveDisplayedCategory("");
                            savePreference("category_json", "");

                            newUpdatesText.setVisibility(View.VISIBLE);
                            categoryRepository.setNewUpdateAvailable(true);
                        } else {
                            // A non-empty newer reply is stored but not shown. Example: three
                            // categories on screen and four received makes the JSON differ, so
                            // preferences take the four while the screen keeps the three.
                            saveDisplayedCategory(receivedCategoryType);
                            savePreference("category_json", receivedJson);


                            newUpdatesText.setVisibility(View.VISIBLE);
                            categoryRepository.setNewUpdateAvailable(true);

                            // Skips populateCategories, so the older list stays, and the receiver
                            // copies it as the pending snapshot.
                            return;
                        }
                    }
                }
                break;

            case "category_custom_categories":
            case "category_smart_categories":
                //CACHE LOGIC REQUEST SUCCESS
                Logger.log(TAG, "Page cPageNo : " + AppConfigManager.customPageNo);
                Logger.log(TAG, "Page sPageNo : " + AppConfigManager.smartPageNo);

                // A change of displayed type counts as an update. The new data, or an empty type
                // if the reply is empty, is stored, and the screen keeps its current list.
                if (hasNewUpdates(pendingCategoryType, receivedCategoryType)) {
                    //New updates are available
                    if (categories.size() == 0) {
                        saveDisplayedCategory("");
                        savePreference("category_json", "");
                    } else {
                        saveDisplayedCategory(receivedCategoryType);
                        savePreference("category_json", receivedJson);
                    }
                    return;
                } else {
                    //APP Starting or No new updates available. Add categories directly
                    if (!AppConfigManager.jsonUpdatesEnabled) {
                        /* Check added for only smart collections added to cache version*/
                        if (categoryRepository.getCollections().size() == 0 && AppConfigManager.cacheEnabled) {
                            // Only while no collections are held and caching is on does the
                            // snapshot comparison run. Otherwise pages are appended below.
                            if (TextUtils.isEmpty(cachesJson)) {
                                if (categories.size() > 0) {
                                    this.categories.clear();
                                    this.categories.addAll(categories);
                                    saveDisplayedCategory(receivedCategoryType);
                                    savePreference("category_json", receivedJson);
                                }
                            } else {
                                // Same JSON: the screen list is replaced without flagging
                                // anything.
                                if (cachesJson.equals(receivedJson)) {
                                    Logger.log(TAG, "Json is same");
                                    this.categories.clear();
                                    this.categories.addAll(categories);
                                } else {
                                    Logger.log(TAG, "Json Changed");
                                    // A differing non-empty reply is stored and flagged without
                                    // being shown. A differing empty one flags the update and
                                    // clears the stored type and snapshot.
                                    if (categories.size() > 0) {
                                        newUpdatesText.setVisibility(View.VISIBLE);
                                        categoryRepository.setNewUpdateAvailable(true);

                                        saveDisplayedCategory(receivedCategoryType);
                                        savePreference("category_json", receivedJson);

                                        return;
                                    } else {
                                        //New updates are available and its shown
                                        newUpdatesText.setVisibility(View.VISIBLE);
                                        categoryRepository.setNewUpdateAvailable(true);

                                        saveDisplayedCategory("");
                                        savePreference("category_json", "");
                                    }
                                }

                            }
                        } else {
                            // Appended to the list on screen without clearing, and kept with its type where
                            // displayCachedResponse reads them when the screen shows again.
                            this.categories.addAll(categories);
                            categoryRepository.getCategories().addAll(categories);
                            // No JSON snapshot is written for appended pages, only the type.
                            saveDisplayedCategory(receivedCategoryType);
                        }
                    } else {
                        // With JSON updates enabled, a missing snapshot means the reply is shown
                        // and stored.
                        if (TextUtils.isEmpty(cachesJson)) {
                            this.categories.clear();
                            this.categories.addAll(categories);
                            saveDisplayedCategory(receivedCategoryType);
                            savePreference("category_json", receivedJson);
                        } else {
                            // A differing JSON only raises the flag here. Preferences keep the old
                            // snapshot, and the unchanged list is redrawn below.
                            if (cachesJson.equals(receivedJson)) {
                                Logger.log(TAG, "Json is same");
                                this.categories.clear();
                                this.categories.addAll(categories);
                            } else {

                                Logger.log(TAG, "Json Changed");
                                //New updates are available and its shown

                                newUpdatesText.setVisibility(View.VISIBLE);
                                // With the flag set, callCategoriesApi and scroll paging stop
                                // until the banner is tapped.
                                categoryRepository.setNewUpdateAvailable(true);
                            }
                        }
                    }
                }

                // When the smart step returns nothing, the screen and the repository are both
                // empty, and the store is flagged empty, the empty-store error is shown instead of
                // an empty list.
                if (receivedCategoryType.equals("category_smart_categories")) {
                    //safety Code check if shopifu api call end with empty data
                    if (this.categories.size() == 0 && AppConfigManager.categoriesEmpty && categoryRepository.getCategories().size() == 0) {
                        showError(getString(R.string.no_category_store));
                        return;
                    }
                }
                break;
        }
        // Redraws with the received type. The branches that return above skip this and keep the
        // earlier list.
        populateCategories(receivedCategoryType);
    }



    /**
     * True only when a type was displayed before, the received type differs from it, and the
     * received type is not the smart-categories type while collections exist or caching is off.
     * When true, it also shows the banner and sets the repository flag.
     */
    @SuppressLint("LongLogTag")
    public boolean hasNewUpdates(String pendingCategoryType, String receivedCategoryType) {
        boolean newUpdateAvailable;
        // Example: previous type custom, received type smart, collections non-empty. The smart
        // exemption applies, so this is false and the page is treated as a continuation. With no
        // collections and caching on, the same pair gives true.
        newUpdateAvailable = !TextUtils.isEmpty(pendingCategoryType) && !pendingCategoryType.equals(receivedCategoryType) &&
                !(receivedCategoryType.equals(getString(R.string.category_smart_categories))
                        && (categoryRepository.getCollections().size() != 0 || !AppConfigManager.cacheEnabled));
        // The flag and banner are set here as a side effect, so calling this method alone already
        // halts fetching and paging.
        if (newUpdateAvailable) {
            newUpdatesText.setVisibility(View.VISIBLE);
            Logger.log(TAG, "New updates availalbe");
            categoryRepository.setNewUpdateAvailable(true);
        }
        return newUpdateAvailable;
    }

    /**
     * Stores the type that displayCachedResponse and the banner click read back. An empty string
     * means no categories are stored.
     */
    private void saveDisplayedCategory(String category) {
        savePreference(getString(R.string.current_category_displayed_from), category);
    }
}
