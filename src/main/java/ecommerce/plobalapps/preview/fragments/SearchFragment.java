package ecommerce.plobalapps.preview.fragments;

import androidx.fragment.app.FragmentTransaction;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.FilterActivity3;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import plobalapps.android.baselib.utils.Logger;
import ecommerce.plobalapps.preview.cache.network.NetworkChangeListener;
import ecommerce.plobalapps.preview.cache.network.NetworkMonitor;
import ecommerce.plobalapps.preview.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.providers.algolia.AlgoliaProvider;
import ecommerce.plobalapps.shopify.providers.facets.FilteredFacetsProvider;
import ecommerce.plobalapps.shopify.providers.klevu.KlevuProvider;
import ecommerce.plobalapps.shopify.providers.liquid.LiquidSearchProvider;
import ecommerce.plobalapps.shopify.providers.search.BoostCommerceProvider;
import ecommerce.plobalapps.shopify.providers.search.InstantSearchKeywordsProvider;
import ecommerce.plobalapps.shopify.providers.search.InstantSearchProductsProvider;
import ecommerce.plobalapps.shopify.providers.search.SearchSpringProvider;
import ecommerce.plobalapps.shopify.providers.search.SearchaniseProvider;
import ecommerce.plobalapps.shopify.providers.search.SearchServiceRequest;
import ecommerce.plobalapps.shopify.providers.shopify.ShopifyProductSearch;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartCounter;

public class SearchFragment extends BaseFragment implements NetworkChangeListener, FragmentCommunication {
    /**
     * This starts true and is replaced from the out-of-stock preference in onCreateView and again
     * before each default search.
     */
    private boolean showOutOfStock = true;

    private RecyclerView productsRecyclerView;
    private PAGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView keywordsRecyclerView,categoriesRecyclerView;
    private RelativeLayout headerLayout,searchLayout,noRecentSearchLayout;
    private FrameLayout categoryContainer;

    private View footerView, rootView,keywordsHeaderView,categoriesHeaderView,productsHeaderView;

    private DotProgressBar progressBar,footerProgressBar;

    private AppConfigManager wishlistHelper;

    private int selectedIndex = -1;
    private Handler handler = null;
    String logTag = "SrhPg-";
    ProgressDialog progressDialog = null;
    private PAEventLogger eventLogger;
    /**
     * loadingMore blocks scroll-triggered paging while a request is in flight. productsEnded stops
     * paging once the provider reports the end. When bindEnabled is false, product rows are left
     * unbound.
     */
    private boolean productsLoading ,loadingMore,bindEnabled =true,productsEnded = false;
    private boolean tileProductsLoading;
    private boolean searchTagAllowed = false;

    private ProductAdapter productAdapter;
    private KeywordCategoryAdapter keywordAdapter, categoryAdapter;
    private ArrayList<ProductModel> products;
    private ArrayList<String> keywordSuggestions;
    private ArrayList<CategoryModel> categorySuggestions;
    protected SharedPreferences prefs;

    private EditText searchEditText;
    private ImageView backArrowImage, searchIconImage, clearSearchImage, sortIconImage;

    private TextView titleTextView, endOfListText,
            keywordsTitleView,categoriesTitleView,productsTitleView;

    boolean errorShown =false;
    private JSONObject reviewsJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AppDetailsProvider productHelper;
    public AppDetailsProvider sharedProductHelper;
    private AlgoliaProvider algoliaProvider = null;
    private SearchSpringProvider searchSpringProvider = null;
    private BoostCommerceProvider boostCommerceProvider = null;
    private boolean showDefaultVariantOnly;
    private Runnable searchRunnable = null;
    private CompositeDisposable disposables;

    /**
     * This is the next-page tag from the last result; it is empty for the first request of a
     * query.
     */
    private String searchTag = "";
    // Rows shown above the products in the list layout (header, keywords, categories)
    private int spanOffset = 3;
    /**
     * Used as the grid image width and as the width handed to banner and shop-the-look binding.
     */
    private int halfWidthPx;
    private ImageConfigModel imageConfigModel;

    private ArrayList<FilterModel> filterModels;
    private boolean filterEnabled;
    private boolean filtersApplied = false;
    private IntegrationsModel integrationsModel;
    private IntegrationsModel filterIntegrationsModel;
    private boolean algoliaFiltersLoaded = false;
    private boolean currencyEnabled;

    /**
     * Empty means no sort. The value is sent to FilterActivity3 and to the "searchanise" provider.
     */
    private String sortOrder = "";
    private ArrayList<SortItems> sortItems = null;
    private int selectedSortIndex = -1;
    private String platform = "";
    private CartService cartService;
    private LocalCart localCart;
    private AlertDialog loadingDialog;
    private Messenger messenger;

    private boolean isDeeplink = false;
    private String pendingSearchKey = "";
    private String searchLayoutId = "";
    /**
     * "2" selects the alternative grid card, with corner badges and actions.
     */
    private String layoutId = "1";
    private String contentAlignment = "center";
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;

    /**
     * Each broadcast reloads the search config, which may switch the provider or restore the
     * category view.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSearchConfig();
        }
    };

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, since containsKey is called on it directly.
        rootView = inflater.inflate(R.layout.fragment_search_new_product, null);
        AnalyticsLogger.log(logTag + "onCreate");
        categoryContainer = rootView.findViewById(R.id.load_category_fragment);
        sharedProductHelper = AppDetailsProvider.getInstance();
        Bundle arguments = getArguments();
        productHelper = AppDetailsProvider.getInstance();

        // Deep link
        if (arguments.containsKey("is_deeplink")) {
            isDeeplink = arguments.getBoolean("is_deeplink");
        }
        // "search_key" is honored only together with "is_deeplink".
        if (isDeeplink && arguments.containsKey("search_key")){
            pendingSearchKey = arguments.getString("search_key");
        }
        prefs = mActivity.getSharedPreferences(
                mActivity.getPackageName(), Context.MODE_PRIVATE);
        currencyEnabled = prefs.getBoolean(getString(R.string.tag_shopify_currency),false);

        products = new ArrayList<ProductModel>();
        keywordSuggestions = new ArrayList<String>();
        categorySuggestions = new ArrayList<CategoryModel>();
        halfWidthPx = 240;
        disposables = new CompositeDisposable();

        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfigModel = AppConfig.appDetails.getImageConfigModel();
            // The default width of 240 px stays unless the image config gives a positive value.
            if (imageConfigModel.getHalf_width_px() > 0){
                halfWidthPx = imageConfigModel.getHalf_width_px();
            }
        }
        eventLogger = PAEventLogger.getInstance(mActivity.getApplicationContext());
        Utility utility = Utility.getInstance(mActivity.getApplicationContext());
        showOutOfStock =
                utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));

        // Initialize the loading dialog
        if (loadingDialog== null){
            loadingDialog = AnalyticsTracker.INSTANCE.createLoadingDialog(mActivity,getString(R.string.please_wait),getLayoutInflater());
        }

        titleTextView = rootView.findViewById(R.id.search_top_title_TextView);
        // "search_v1.1" selects the list layout with keyword and category header rows; any other
        // value, including empty, selects the two-column grid.
        searchLayoutId  = prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");


        sortItems = new ArrayList<SortItems>();
        wishlistHelper = AppConfigManager.getInstance(mActivity);
        productHelper = AppDetailsProvider.getInstance();
        // Every request sent through sendRequestToActivity carries this messenger, so replies
        // arrive in SearchMessageHandler.
        messenger = new Messenger(new SearchMessageHandler());
        productHelper = AppDetailsProvider.getInstance();

        backArrowImage = rootView.findViewById(R.id.search_product_backarrow_imageview);
        backArrowImage.setColorFilter(cartUtils.getTextColor());
        backArrowImage.setVisibility(View.GONE);

        // Keywords
        keywordsHeaderView = inflater.inflate(R.layout.list_item_search, productsRecyclerView, false);
        keywordsTitleView = keywordsHeaderView.findViewById(R.id.search_top_title);
        keywordsRecyclerView = keywordsHeaderView.findViewById(R.id.search_listview);

        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();

        // Categories
        categoriesHeaderView = inflater.inflate(R.layout.list_item_search, productsRecyclerView, false);
        categoriesTitleView = categoriesHeaderView.findViewById(R.id.search_top_title);
        categoriesRecyclerView = categoriesHeaderView.findViewById(R.id.search_listview);


        noRecentSearchLayout = rootView.findViewById(R.id.search_product_no_recent_search_relativelayout);
        // productsRecyclerView is only assigned further down, so this header and the keyword and
        // category headers are inflated with a null root. Each header is a single view instance
        // handed to one holder in onCreateViewHolder, so it can occupy only one adapter position.
        productsHeaderView =
                inflater.inflate(R.layout.list_item_title_product, productsRecyclerView, false);
        productsTitleView = productsHeaderView.findViewById(R.id.search_top_title);

        // A new debounced query drops any applied filters and cancels work still pending before
        // searching.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                filtersApplied = false;
                updateSortIconTint();
                cancelPendingRequests();
                refreshSearchResults();
            }
        };

        boolean cameraEnabled = prefs.getBoolean(getString(R.string.barcode_scanner),false);
        boolean hasCameraPermission = prefs.getBoolean(getString(R.string.has_camera_permission),true);

        // The banner shows only when the scanner is enabled and a denial was recorded; the stored
        // flag defaults to true, so nothing shows before the first request.
        if (cameraEnabled && !hasCameraPermission){
            RelativeLayout search_enable_permission_relativeLayout= rootView.findViewById(R.id.search_enable_permission_relativeLayout);
            search_enable_permission_relativeLayout.setVisibility(View.VISIBLE);
            TextView clickHereTV = rootView.findViewById(R.id.search_enable_permission_clickhere_TextView);
            clickHereTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] permissions = new String[]{android.Manifest.permission.CAMERA};
                    // Request code 2 is matched in onRequestPermissionsResult.
                    requestPermissions(permissions, 2);
                }
            });
        }

        backArrowImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.finish();
                        mActivity.overridePendingTransition(
                                R.anim.shopify_left_in, R.anim.shopify_right_out);
                    }
                });

        searchIconImage = rootView.findViewById(R.id.search_product_searchicon_imageview);
        searchIconImage.setColorFilter(getResources().getColor(R.color.black));

        clearSearchImage = rootView.findViewById(R.id.search_product_closeicon_imageview);
        clearSearchImage.setColorFilter(getResources().getColor(R.color.black));

        headerLayout = rootView.findViewById(R.id.search_product_header);
        sortIconImage = rootView.findViewById(R.id.textView_sort);
        searchLayout = rootView.findViewById(R.id.search_layoutView);
        headerLayout.setBackgroundColor(cartUtils.getThemeColor());

        sortIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The filter screen always receives a list, empty when nothing has been loaded
                // yet.
                if (filterModels == null ) {
                    filterModels = new ArrayList<>();
                }
                try{
                    prefs.getString("filter_version", "");
                    Intent filterActivity = new Intent(mActivity, FilterActivity3.class);
                    filterActivity.putExtra(getString(R.string.list), filterModels);
                    if (filterIntegrationsModel != null){
                        filterActivity.putExtra(getString(R.string.integrations), filterIntegrationsModel);
                    }
                    filterActivity.putExtra(getString(R.string.keywords), searchEditText.getText().toString());
                    filterActivity.putExtra(getString(R.string.search), searchEditText.getText().toString());
                    filterActivity.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_search));
                    // Passed only when set. The result returns "sort_order" only if a sort is
                    // chosen, and its absence clears the sort.
                    if (!TextUtils.isEmpty(sortOrder)){
                        filterActivity.putExtra("sort_order", sortOrder);
                    }
                    // Request code 101 is read back in onActivityResult.
                    startActivityForResult(filterActivity, 101);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        clearSearchImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the text also takes the TextWatcher's empty branch; this
                        // listener additionally hides both suggestion lists and the sort icon.
                        cancelPendingRequests();
                        searchEditText.setText("");
                        clearSearchImage.setVisibility(View.GONE);
                        searchIconImage.setVisibility(View.VISIBLE);
                        categoriesTitleView.setVisibility(View.GONE);
                        keywordsTitleView.setVisibility(View.GONE);
                        categoriesRecyclerView.setVisibility(View.GONE);
                        keywordsRecyclerView.setVisibility(View.GONE);
                        sortIconImage.setVisibility(View.GONE);
                    }
                });

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        searchEditText = rootView.findViewById(R.id.search_product_search_edittext);
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();


        searchEditText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEditText.setCursorVisible(true);
                    }
                });

        // This watcher also runs for programmatic setText calls: the deep-link restore in
        // loadSearchConfig, keyword suggestion taps, and the clear done by loadCategoryFragment.
        // Each of those therefore also schedules the debounced search, or takes the empty-field
        // branch.
        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // All adapters are dropped on every change, so updateProductAdapter below
                        // builds a fresh ProductAdapter over the just-cleared list instead of
                        // rebinding stale rows.
                        productAdapter = null;
                        keywordAdapter = null;
                        categoryAdapter = null;

                        categoryContainer.setVisibility(View.INVISIBLE);
                        // count > 0 always implies a non-empty field, so this branch runs exactly
                        // when the field holds text.
                        if (count > 0 || charSequence.length() > 0) {
                            clearResults();
                            clearSearchImage.setVisibility(View.VISIBLE);
                            searchIconImage.setVisibility(View.VISIBLE);
                            sortIconImage.setVisibility(View.GONE);
                            noRecentSearchLayout.setVisibility(View.VISIBLE);

                            titleTextView.setText(getString(R.string.search_product_searching_product_message)
                                    + " \"" + searchEditText.getText().toString().trim() + "\"");

                            // This is a debounce. Every change removes the pending run and
                            // re-posts it, so the search starts 600 ms after the last keystroke.
                            // For example, typing four letters 100 ms apart fires one search, 900
                            // ms after the first letter.
                            handler.removeCallbacks(searchRunnable);
                            progressBar.setVisibility(View.VISIBLE);
                            // Both values are cleared so a typed query starts from its first page
                            // and a pending deep-link key can no longer replace it.
                            searchTag = "";
                            pendingSearchKey = "";
                            updateProductAdapter();

                            handler.postDelayed(searchRunnable,600);
                            productsRecyclerView.setVisibility(View.GONE);
                            categoryContainer.setVisibility(View.INVISIBLE); }
                        else {
                            // An empty field resets filters and sort (when filtering is enabled)
                            // and brings back the category fragment in place of results.
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            clearSearchImage.setVisibility(View.GONE);
                            if (filterEnabled) {
                                if (filterModels != null){
                                    filterModels.clear();
                                }
                                filtersApplied = false;
                                sortOrder = "";
                                updateSortIconTint();
                                sortIconImage.setVisibility(View.GONE);
                            }
                            searchIconImage.setVisibility(View.VISIBLE);
                            noRecentSearchLayout.setVisibility(View.GONE);
                            titleTextView.setText(getResources().getString(R.string.select_from_category));
                            pendingSearchKey = "";
                            productsRecyclerView.setVisibility(View.GONE);
                            categoryContainer.setVisibility(View.VISIBLE);
                            // The list layout header count is restored here because suggestion
                            // handling may have lowered spanOffset for the previous query.
                            if (!TextUtils.isEmpty(searchLayoutId) &&
                                    searchLayoutId.equalsIgnoreCase("search_v1.1")){
                                spanOffset = 3;
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

        // The search action does not start a request itself; the debounced runnable does that. It
        // only refreshes existing rows and hides the keyboard, and returns true to consume the
        // action.
        searchEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            if (searchEditText.getText().length() != 0) {
                                if (products!=null) {
                                    if (products.size() > 0) {
                                        updateProductAdapter();
                                    }
                                }
                            } else {
                                categoryContainer.setVisibility(View.VISIBLE);
                            }
                            inputMethodManager.hideSoftInputFromWindow(
                                    searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            return true;
                        }
                        return false;
                    }
                });

        footerView = inflater.inflate(R.layout.home_page_footer, productsRecyclerView, false);
        footerProgressBar = footerView.findViewById(
                        R.id.home_screen_collections_popular_product_progress);

        endOfListText = footerView.findViewById(
                        R.id.home_screen_collections_popular_product_ends_textview);
        productsRecyclerView = rootView.findViewById(R.id.search_product_productlist_listview);

        // The list layout keeps the header rows. The grid has none (spanOffset 0), and its span
        // lookup gives the footer both columns while each product takes one.
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            linearLayoutManager = new LinearLayoutManager(mActivity);
            productsRecyclerView.setLayoutManager(linearLayoutManager);
        }else{
            spanOffset = 0;
            gridLayoutManager = new PAGridLayoutManager(mActivity, 2);
            gridLayoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return (productAdapter != null && productAdapter.isLastItem(position)) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
            productsRecyclerView.setLayoutManager(gridLayoutManager);

            // Display settings are read only for the grid. Missing, null or unreadable keys keep
            // the defaults set on the fields.
            if (AppConfig.priceDisplayConfig != null){
                if (AppConfig.priceDisplayConfig.gridConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            layoutId = AppConfig.priceDisplayConfig.gridConfigJsonObject.getString("layout_id");
                        }catch (Exception e){}
                    }
                    if (!AppConfig.priceDisplayConfig.gridConfigJsonObject.isNull("content_alignment")) {
                        try {
                            contentAlignment = AppConfig.priceDisplayConfig.gridConfigJsonObject.getString("content_alignment");
                        }catch (Exception e){}
                    }
                }
                if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                        try {
                            showPercentage = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                        }catch (Exception e){}
                    }
                }
                if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                        try {
                            showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                        }catch (Exception e){}
                    }
                }
                if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                        try {
                            showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                        }catch (Exception e){}
                    }
                }
            }
        }

        keywordsRecyclerView.setHasFixedSize(false);
        keywordsRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        categoriesRecyclerView.setHasFixedSize(false);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        productsRecyclerView.setHasFixedSize(true);
        progressBar = rootView.findViewById(R.id.search_product_progressbar);
        productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is the dragging state. The keyboard is hidden when the user starts
                // dragging, except for a deep-linked search.
                if (newState == 1){
                    if (!isDeeplink){
                        if (inputMethodManager.isAcceptingText()){
                            inputMethodManager.hideSoftInputFromWindow(
                                    searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = 0;
                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    lastVisibleItem = ((LinearLayoutManager) productsRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }else {
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                }
                // Paging threshold. With 20 products in the grid (spanOffset 0), the next page is
                // requested only once the footer at position 20 is visible. In the list layout
                // (spanOffset 3), it is requested once position 17 (products[14]) is visible,
                // about five rows before the end. With no products the condition is always true,
                // so productsEnded and loadingMore are the only guards.
                if ((lastVisibleItem +spanOffset) >= products.size()) {
                    try {
                        // These two guards are what stop each scroll event from firing a new
                        // request; loadingMore is set by refreshSearchResults and cleared when a
                        // result or error arrives.
                        if (productsEnded) {
                            return;
                        }
                        if (loadingMore) {
                            return;
                        }

                        if (endOfListText.getVisibility() == View.VISIBLE){
                            endOfListText.setVisibility(View.GONE);
                        }
                        // When online, the next page is requested with the current searchTag
                        // behind the footer spinner. When offline, the end message is shown and
                        // the toast appears once per visit to the end of the list.
                        if (networkUtils.isConnected()) {
                            footerProgressBar.setVisibility(View.VISIBLE);
                            if (endOfListText.getVisibility() == View.VISIBLE){
                                endOfListText.setVisibility(View.GONE);
                            }

                            cancelPendingRequests();
                            refreshSearchResults();
                        } else {
                            if (endOfListText.getVisibility() == View.GONE) {
                                endOfListText.setText(R.string.popular_product_end_error);
                                endOfListText.setVisibility(View.VISIBLE);
                            }

                            if (!errorShown){
                                showMessage(getString(R.string.check_internet));
                                footerProgressBar.setVisibility(View.GONE);
                                errorShown = true;
                            }
                        }
                    }catch (Exception e){}

                } else {
                    // errorShown is reset once the user scrolls away from the end, so the offline
                    // toast can appear again on the next attempt.
                    errorShown = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // Shown only when the container argument is present and true.
        if (arguments != null && arguments.containsKey("is_MainActivityContainer")
                && arguments.getBoolean("is_MainActivityContainer")) {
            backArrowImage.setVisibility(View.VISIBLE);
            backArrowImage.setColorFilter(cartUtils.getTextColor());
        }

        // initUpdateReceiver is tied to the "init_update_broadcast" action here, and each such
        // broadcast reruns loadSearchConfig.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                        initUpdateReceiver, new IntentFilter("init_update_broadcast"));

        loadShowVideoSetting();
        loadSearchConfig();
        cartUtils.trackScreenView(getString(R.string.tag_analytics_search), getActivity());
        // The reply with what 12 lands in handleSortResult.
        sendRequestToActivity(12, new Bundle());
        // Connectivity changes call onNetworkChanged, which retries facet loading.
        NetworkMonitor.INSTANCE.startMonitoring(getActivity(), this);
        return rootView;
    }
    /**
     * The search text is cleared first. Through the TextWatcher this shows the category container
     * and resets filters.
     */
    private void loadCategoryFragment(String appFeatureId) {
        searchEditText.setText("");
        categoryContainer.setVisibility(View.VISIBLE);

        // The category layout comes from the feature's JSON. When there is no feature id or it
        // cannot be parsed, the default layout "25" is used; "28" is kept when "layout_id" cannot
        // be read at all.
        String layout_id = "28";
        try {
            JSONObject searchConfig = null;
            if (!TextUtils.isEmpty(appFeatureId)) {
                try {
                    String searchJson = cartUtils.getFeatureJson(appFeatureId);
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        searchConfig = new JSONObject(searchJson);
                    }
                }catch (Exception e){}
            }
            if (searchConfig == null){
                searchConfig = cartUtils.getFeatureByName("25");
            }
            if (!searchConfig.isNull("layout_id")) {
                layout_id = searchConfig.getString("layout_id");
            }
        }catch (Exception e){}

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // The layout id picks which fragment fills load_category_fragment; unmatched ids get
        // CategoriesFragment.
        if (layout_id.equals(getString(R.string.layout_id_category_4))) {
            CategoryGridFragment searchFragment = new CategoryGridFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                searchFragment.setArguments(bundle);
            }
            transaction.replace(R.id.load_category_fragment,
                    searchFragment, "");

        } else if (layout_id.equals(getString(R.string.layout_id_category_2))||
                layout_id.equals(getString(R.string.layout_id_category_3))||
                layout_id.equals(getString(R.string.layout_id_category_5))) {
            CartAdapter searchFragment = new CartAdapter();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                searchFragment.setArguments(bundle);
            }
            transaction.replace(R.id.load_category_fragment,
                    searchFragment, "");
        } else {
            transaction.replace(R.id.load_category_fragment,
                    new CategoriesFragment(), "");
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rows read wishlist and cart state at bind time, so rebinding here shows changes made while
     * the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        sendScreenAnalytics();
    }

    private void sendScreenAnalytics() {
        try{
            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macros, properties);
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();

    }



    /** Forwards a request to the host activity, which answers through the messenger. */
    public void sendRequestToActivity(int request, Bundle data) {

        // The host must be a BaseActivity. When the fragment is detached the request is dropped.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(request, data, messenger);
        }
    }

    /**
     * The result is always handled as an add, whatever "TAG" the bundle carries; the message is
     * read from the key named by R.string.add.
     */
    public void addItemFromBundle(Bundle data) {
        ShoppingCartItem cartItem = data.getParcelable(getString(R.string.cart_item));
        handleCartResult(cartItem, R.string.add, data.getString(getString(R.string.add)), data);
    }



    /**
     * A message other than the success text is shown as is, after the local cart is put back: an add
     * is taken back, an update returns to the quantity in "ID"; success sends analytics and rebinds
     * the rows.
     */
    private void handleCartResult(ShoppingCartItem cartItem,
                                  int what,
                                  String message,
                                  Bundle data) {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (what) {
                case R.string.add:
                    if (!message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        CartCounter.revertItem(localCart, cartItem, "");
                        showMessage(message);
                    } else {
                        cartService.sendAnalytics(cartItem, data, what);
                        productAdapter.notifyDataSetChanged();
                        showMessage(getString(R.string.added_to_your_bag));
                    }
                    break;

                case R.string.tag_update:
                    if (!message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        cartItem.setQuantity(data.getInt("ID"));
                        CartCounter.updateItem(localCart, cartItem, true, "");
                        showMessage(message);
                    } else {
                        cartService.sendAnalytics(cartItem, data, what);
                        productAdapter.notifyDataSetChanged();
                        showMessage(getString(R.string.product_update_to_cart));
                    }
                    break;

                case R.string.delete:
                    cartService.sendAnalytics(cartItem, data, what);
                    productAdapter.notifyDataSetChanged();
                    // no break: a delete also reaches the default branch

                default:
                    throw new IllegalStateException("Unexpected value: " + what);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Reply 4: if the wishlist has not loaded and the request failed, it is asked for again while
     * online; offline, the title says so instead.
     */
    private void handleRequestStatus(Message msg) {
        progressBar.setVisibility(View.GONE);
        try {
            boolean status = msg.getData().getBoolean("REQUEST_STATUS");
            if (!wishlistHelper.hasCategoryResponse() && !status) {
                if (networkUtils.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    sendRequestToActivity(39, null);

                } else {
                    titleTextView.setText(getString(R.string.internet_unavailble));
                }
            }
        }catch (Exception e){}
    }

    /**
     * Reply 10: on success, rows are rebound so wishlist icons update.
     */
    private void handleProductsResult(Message msg) {

        try {
            boolean status = msg.getData().getBoolean("REQUEST_STATUS");
            if (status) {
                productAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){}
    }


    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(initUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.log(logTag, "ON DESTROY VIEW 1");

        if (algoliaProvider != null) {
            Logger.log(logTag, "ON DESTROY VIEW 2");

            algoliaProvider.cancel();
        }

        if (cartService != null) {
            cartService.clearService();
        }
        super.onDestroy();
    }


    /**
     * Preconditions are being online and having non-empty text; offline it resets paging state and
     * shows a message instead. After dispatch, loadingMore stays true until a result, an error
     * path or enrichment clears it, so scroll events cannot stack requests.
     */
    private void refreshSearchResults() {
        try {
            // Each request restores the three list-layout header rows, because suggestions from
            // the previous response may have lowered spanOffset.
            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                spanOffset = 3;
            }

            if (!networkUtils.isConnected()) {
                showMessage(getString(R.string.check_internet));
                loadingMore = false;
                footerProgressBar.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);
                sortIconImage.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    titleTextView.setText(getString(R.string.select_from_category));
                } else {
                    titleTextView.setText(getString(R.string.check_internet));
                }
                progressBar.setVisibility(View.GONE);
                return;
            }
            if (searchEditText.getText().toString().length() == 0) {
                return;
            }
            // The full-screen spinner is for the first page only; later pages use the footer
            // spinner started by the scroll listener.
            if (products != null && products.size() > 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            AnalyticsLogger.log(
                    logTag
                            + getResources().getString(R.string.keywords)
                            + "-"
                            + searchEditText.getText().toString());
            runSearchByProvider();
            loadingMore = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private boolean showVideo;

    /**
     * The search config decides the provider (object1), the flags in object2 (feature id,
     * default-variant-only, filter), the filter integration (object3) and the reviews setup
     * (object4). It then either restores a deep-link search or shows categories, as it does too
     * when the config cannot be had.
     */
    private void loadSearchConfig() {
        GetConfigHandler configHandler = new GetConfigHandler(mActivity,
                mActivity.getString(R.string.search), new JSONObject());
        configHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object value) {
                handleConfig((ConfigModel) value);
            }

            public void handleConfig(ConfigModel result_config) {
                try {
                    // the config keeps the integration's layout as it comes: the screen read it before, at its first opening
                    searchLayoutId = prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
                    if (searchLayoutId.equalsIgnoreCase("search_v1.1") && linearLayoutManager == null) {
                        productsRecyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(mActivity));
                    }
                    String appFeatureId = "";
                    if (result_config.object1 != null) {
                        // An integration in the config triggers a facet load.
                        integrationsModel = (IntegrationsModel) result_config.object1;
                        loadFilteredFacets();
                    }else if (integrationsModel != null) {
                        integrationsModel = null;
                        loadFilteredFacets();
                    }

                    if (result_config.object2 != null && result_config.object2 instanceof JSONObject) {
                        JSONObject obj = (JSONObject) result_config.object2;
                        if (obj.has("app_feature_id")) {
                            appFeatureId = obj.getString("app_feature_id");
                        }
                        if (obj.has("show_default_variant_only")) {
                            showDefaultVariantOnly = obj.getBoolean("show_default_variant_only");
                        }

                        if (obj.has(getString(R.string.filter))) {
                            filterEnabled = obj.getBoolean(getString(R.string.filter));
                        }

                        // The filter integration is only taken while filtering is enabled;
                        // otherwise the earlier value is kept.
                        if (filterEnabled) {
                            if (null !=  result_config.object3){
                                if (result_config.object3 instanceof IntegrationsModel) {
                                    filterIntegrationsModel = (IntegrationsModel)  result_config.object3;
                                }
                            }
                        }
                    }

                    // setText runs the TextWatcher, which clears pendingSearchKey. The deep-link
                    // search therefore happens once, and any later config reload from
                    // initUpdateReceiver takes the category branch instead.
                    if (isDeeplink && !TextUtils.isEmpty(pendingSearchKey)){
                        searchEditText.setText(pendingSearchKey);
                    }else {
                        loadCategoryFragment(appFeatureId);
                    }

                    // Reviews turn into metafield identifiers. When there are any, providers
                    // enrich their products before the result is applied.
                    if (result_config.object4!= null) {
                        JSONObject configObject = (JSONObject) result_config.object4;
                        if (!configObject.isNull("reviews")) {
                            reviewsJson = configObject.getJSONObject("reviews");
                        }
                        if (reviewsJson != null) {
                            ArrayList<JSONObject> reviews = new ArrayList<JSONObject>();
                            reviews.add(reviewsJson);
                            metafieldIdentifiers = AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(reviews);
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isDeeplink && !TextUtils.isEmpty(pendingSearchKey)){
                    searchEditText.setText(pendingSearchKey);
                }else {
                    loadCategoryFragment("");
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The first attempt loads at the home_page_item_height size. On failure one retry is made with
     * only the resize transformation. A second failure, or no image info, shows the no-image
     * placeholder.
     */
    private void applyProductImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {

        if (imageInfo != null) {

            final int size = (int) getResources().getDimension(
                    R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc()).resize(size, size).transform(new ResizeTransformation(mActivity, size, size)).centerInside()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onError(Exception e) {

                            picasso.load(imageInfo.getSrc())
                                    .transform(new ResizeTransformation(mActivity, size, size)).into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                }
                            });

                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * A new adapter is built only after the TextWatcher has dropped the old one; otherwise the
     * existing rows are rebound. Results always replace the category container.
     */
    private void updateProductAdapter() {
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(footerView, mActivity);
            productsRecyclerView.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
        productsRecyclerView.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * Request code 2 is the camera request from the permission banner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != 2) {
            Logger.log(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted, and it is treated as denied.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(mActivity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            // The grant is stored, the host is finished, and the barcode scanner is opened.
            saveBooleanPreference(getString(R.string.has_camera_permission), true);
            mActivity.finish();

            startActivity(intent);
            return;
        }

        // The cast to Object lets the conditional mix an int and a String.
        Logger.log(
                logTag,
                "Permission not granted: results len = "
                        + grantResults.length
                        + " Result code = "
                        + (grantResults.length > 0 ? (Object) grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Recording the denial makes the enable-permission banner show on the next
                        // visit while the scanner is enabled.
                        saveBooleanPreference(getString(R.string.has_camera_permission), false);
                    }
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("Ok", listener)
                .show();
    }

    private void loadShowVideoSetting() {
        showVideo = prefs.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * keywords and currentTag are captured when the request is made. Callbacks report them back,
     * and handleSearchResult and showNoResults compare them with the field text at that later
     * time. An empty currentTag means the first page of a query, and suggestions are only shown
     * for it.
     */
    private void runSearchByProvider() {
        final String keywords = searchEditText.getText().toString();
        final String currentTag = searchTag;

        if (integrationsModel != null) {
            // The provider comes from the integration type in the search config. A type not listed
            // here sends no request.
            switch (integrationsModel.getType()) {
                case "shopify_liquid":
                    new LiquidSearchProvider(mActivity, integrationsModel, keywords, currentTag, logTag, showOutOfStock)
                            .execute().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver() {
                                @Override
                                public void onNext(Object value) {
                                    handleConfig((ConfigModel) value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {

                                        JSONObject extras = new JSONObject();
                                        extras.put(getString(R.string.keywords), keywords);
                                        extras.put(getString(R.string.status), "no_api_call");
                                        showNoResults(extras);
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                private void handleConfig(ConfigModel resultConfig) {
                                    try {
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            if (resultConfig.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                enrichProducts(products);
                                            }
                                        }
                                        handleSearchResult(resultConfig);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    break;

                case "searchspring":
                    searchSpringProvider = SearchSpringProvider.getInstance();
                    // Unless the user applied filters, the facet list kept from the last response
                    // is emptied, so it is not sent back as filters on a new query or page.
                    if (!filtersApplied && filterModels != null) {
                        filterModels.clear();
                    }
                    String filters = searchSpringProvider.buildFilters(filterModels);
                     searchSpringProvider.search(getContext(),
                            integrationsModel, keywords,
                            currentTag, filters, showOutOfStock, getString(R.string.source_screen_search)).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    handleConfig((ConfigModel) value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject extras = new JSONObject();
                                        extras.put(getString(R.string.keywords), keywords);
                                        extras.put(getString(R.string.status), "no_api_call");
                                        showNoResults(extras);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                private void handleConfig(ConfigModel resultConfig) {
                                    Logger.log("SearchSpring", resultConfig + "...");
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        if (resultConfig.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                            enrichProducts(products);
                                        }
                                    }

                                    if (cartUtils.isProductTagsEnabled()) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                        enrichProductsWithTags(products);
                                    }

                                    if (currencyEnabled) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                        enrichProductsBasic(products);
                                    }
                                    handleSearchResult(resultConfig);
                                }
                            });
                    break;

                case "algolia":
                    String filterString = buildAlgoliaFilters();
                     algoliaProvider = AlgoliaProvider.getInstance();
                     algoliaProvider.search(mActivity, keywords, integrationsModel, currentTag,
                            getString(R.string.source_screen_search), filterString).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    handleConfig((ConfigModel) value);
                                }

                                @Override
                                public void onError(Throwable e) {

                                    try {

                                        JSONObject extras = new JSONObject();
                                        extras.put(getString(R.string.keywords), keywords);
                                        extras.put(getString(R.string.status), "no_api_call");
                                        showNoResults(extras);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                private void handleConfig(ConfigModel resultConfig) {
                                    try {

                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            if (resultConfig.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                enrichProducts(products);
                                            }
                                        }
                                        handleSearchResult(resultConfig);
                                        if (TextUtils.isEmpty(currentTag)) {
                                            showCategorySuggestions(resultConfig);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    break;

                case "instantsearchplus":
                    // With no details object at all, this type sends no request.
                    if (integrationsModel.getDetailsObject() != null) {
                        try {
                            String details = String.valueOf(integrationsModel.getDetailsObject());
                            JSONObject detailsObject = new JSONObject(details);

                            if (detailsObject.has("enabled") && detailsObject.getBoolean("enabled")) {
                                if (detailsObject.has("showing_sections")) {
                                    final JSONArray showingSections = detailsObject.getJSONArray("showing_sections");
                                    boolean showCategories = false;
                                    // Sections are handled in array order. showCategories is read
                                    // when each "products" request is built, so a "categories"
                                    // section only takes effect for "products" sections that come
                                    // after it. With "enabled" true but no "showing_sections", no
                                    // request is sent.
                                    for (int i = 0; i < showingSections.length(); i++) {
                                        if (showingSections.getJSONObject(i).getBoolean("enabled")) {
                                            String type = showingSections.getJSONObject(i).getString("type");
                                            String url = showingSections.getJSONObject(i).getString("url");

                                            switch (type) {
                                                case "keywords":
                                                    // Keyword and category sections belong to the first
                                                    // page only; later pages, which have a tag, skip
                                                    // them.
                                                    if (!TextUtils.isEmpty(currentTag))
                                                        break;

                                                    new InstantSearchKeywordsProvider(mActivity, url, keywords, currentTag, showOutOfStock)
                                                            .execute().observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(Object value) {
                                                                    handleConfig((ConfigModel) value);
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {

                                                                    try {
                                                                        if (showingSections.length() == 0) {
                                                                            JSONObject extras = new JSONObject();
                                                                            extras.put(getString(R.string.keywords), keywords);
                                                                            extras.put(getString(R.string.status), "no_api_call");
                                                                            showNoResults(extras);
                                                                        }
                                                                    } catch (Exception ex) {

                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }

                                                                private void handleConfig(ConfigModel resultConfig) {
                                                                    try {

                                                                        if (resultConfig.object4!= null) {
                                                                            showKeywordSuggestions(resultConfig, integrationsModel.getType());
                                                                        } else {
                                                                            progressBar.setVisibility(View.GONE);
                                                                            keywordsTitleView.setVisibility(View.GONE);
                                                                            keywordsRecyclerView.setVisibility(View.GONE);
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            });
                                                    break;

                                                case "products":
                                                    new InstantSearchProductsProvider(mActivity, url, keywords, currentTag, showOutOfStock,
                                                            showCategories)
                                                            .execute().observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(Object value) {
                                                                    handleConfig((ConfigModel) value);
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {

                                                                    try {

                                                                        JSONObject extras = new JSONObject();
                                                                        extras.put(getString(R.string.keywords), keywords);
                                                                        extras.put(getString(R.string.status), "no_api_call");
                                                                        showNoResults(extras);
                                                                    } catch (Exception ex) {

                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }

                                                                private void handleConfig(ConfigModel resultConfig) {
                                                                    try {

                                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                            if (resultConfig.object1 != null) {
                                                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                                                enrichProducts(products);
                                                                            }
                                                                        }

                                                                        if (cartUtils.isProductTagsEnabled()) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                                            enrichProductsWithTags(products);
                                                                        }

                                                                        if (currencyEnabled) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                                            enrichProductsBasic(products);
                                                                        }
                                                                        handleSearchResult(resultConfig);
                                                                        if (TextUtils.isEmpty(currentTag)) {
                                                                            showCategorySuggestions(resultConfig);
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    break;

                                                case "categories":
                                                    if (!TextUtils.isEmpty(currentTag)) {
                                                        break;
                                                    }

                                                    showCategories = true;
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {

                                // When the integration is not enabled, one plain product search is
                                // sent to the integration URL, with category suggestions off.
                                new InstantSearchProductsProvider(mActivity, integrationsModel.getUrl(), keywords, currentTag, showOutOfStock, false)
                                        .execute().observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribeWith(new Observer() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                disposables.add(d);
                                            }

                                            @Override
                                            public void onNext(Object value) {
                                                handleConfig((ConfigModel) value);
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                                try {

                                                    JSONObject extras = new JSONObject();
                                                    extras.put(getString(R.string.keywords), keywords);
                                                    extras.put(getString(R.string.status), "no_api_call");
                                                    showNoResults(extras);
                                                } catch (Exception ex) {

                                                }
                                            }

                                            @Override
                                            public void onComplete() {

                                            }

                                            private void handleConfig(ConfigModel resultConfig) {
                                                try {
                                                    handleSearchResult(resultConfig);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        } catch (Exception ex) {

                        }
                    }
                    break;

                case "klevu":
                    new KlevuProvider(mActivity, integrationsModel, keywords, currentTag, getString(R.string.source_screen_search)).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    handleConfig((ConfigModel) value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject extras = new JSONObject();
                                        extras.put(getString(R.string.keywords), keywords);
                                        extras.put(getString(R.string.status), "no_api_call");
                                        showNoResults(extras);
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                void handleConfig(ConfigModel resultConfig) {
                                    try {

                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            if (resultConfig.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                enrichProducts(products);
                                            }
                                        }

                                        if (cartUtils.isProductTagsEnabled()) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                            enrichProductsWithTags(products);
                                        }

                                        if (currencyEnabled) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                            enrichProductsBasic(products);
                                        }
                                        handleSearchResult(resultConfig);
                                        if (TextUtils.isEmpty(currentTag)) {
                                            showKeywordSuggestions(resultConfig, integrationsModel.getType());
                                        }
                                        if (TextUtils.isEmpty(currentTag)) {
                                            showCategorySuggestions(resultConfig);
                                        }
                                    } catch (Exception ex) {
                                        // For this provider, any failure while applying the result
                                        // is shown as "no results" for the captured keywords.
                                        try {

                                            JSONObject extras = new JSONObject();
                                            extras.put(getString(R.string.keywords), keywords);
                                            extras.put(getString(R.string.status), "no_api_call");
                                            showNoResults(extras);
                                        } catch (Exception ex2) {

                                        }

                                    }
                                }
                            });
                    break;

                case "searchanise":
                    // This provider is the only one given sortOrder directly.
                    new SearchaniseProvider(mActivity, integrationsModel, keywords, currentTag, sortOrder, getString(R.string.source_screen_search)).execute(SearchServiceRequest.filterOf(filtersApplied ? filterModels : null))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    handleConfig((ConfigModel) value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {

                                        JSONObject extras = new JSONObject();
                                        extras.put(getString(R.string.keywords), keywords);
                                        extras.put(getString(R.string.status), "no_api_call");
                                        showNoResults(extras);
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                void handleConfig(ConfigModel resultConfig) {
                                    try {

                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            if (resultConfig.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                                enrichProducts(products);
                                            }
                                        }

                                        if (cartUtils.isProductTagsEnabled()) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                            enrichProductsWithTags(products);
                                        }

                                        if (currencyEnabled) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                            enrichProductsBasic(products);
                                        }

                                        handleSearchResult(resultConfig);
                                        if (TextUtils.isEmpty(currentTag)) {
                                            showKeywordSuggestions(resultConfig, integrationsModel.getType());
                                        }
                                        if (TextUtils.isEmpty(currentTag)) {
                                            showCategorySuggestions(resultConfig);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    break;

                case "boost_commerce":
                    boostCommerceProvider = BoostCommerceProvider.getInstance();
                    if (!filtersApplied && filterModels != null) {
                        filterModels.clear();
                    }
                    // Same rule as the "searchspring" branch: without applied filters, the facets
                    // from the last response are dropped before the filter string is built.
                    String boostFilters = boostCommerceProvider.buildFilters(filterModels);
                     boostCommerceProvider.search(getContext(),
                            integrationsModel, keywords,
                            currentTag, boostFilters, showOutOfStock, getString(R.string.source_screen_search)).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    handleConfig((ConfigModel) value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject extras = new JSONObject();
                                        extras.put(getString(R.string.keywords), keywords);
                                        extras.put(getString(R.string.status), "no_api_call");
                                        showNoResults(extras);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                private void handleConfig(ConfigModel resultConfig) {
                                    Logger.log("BoostCommerce", resultConfig + "...");
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        if (resultConfig.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                            enrichProducts(products);
                                        }
                                    }

                                    if (cartUtils.isProductTagsEnabled()) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                        enrichProductsWithTags(products);
                                    }

                                    if (currencyEnabled) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) resultConfig.object1;
                                        enrichProductsBasic(products);
                                    }
                                    handleSearchResult(resultConfig);
                                }
                            });
                    break;

                default:
                    break;
            }
        } else {

            // No search integration is configured, so the Shopify Storefront search is used. Its
            // result shape is rebuilt below into the one handleSearchResult expects.
            boolean outOfStockProductFlag = true;
            if (!TextUtils.isEmpty(sortOrder)){
                try {
                    outOfStockProductFlag = showOutOfStock;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            platform = "shopify";
            ConfigModel resultConfig = new ConfigModel();
            resultConfig.object1 = metafieldIdentifiers;

            ShopifyProductSearch search = new ShopifyProductSearch(SDKUtility.graphClient(), mActivity.getApplicationContext(), showDefaultVariantOnly);
            // The out-of-stock setting is read again on every search, so a changed preference
            // applies without recreating the fragment.
            showOutOfStock = Utility.getInstance(requireActivity())
                    .showOutOfStockProducts(requireActivity().getString(R.string.show_out_of_stock_products_search));
            String shopifyQuery = keywords;
            if (!showOutOfStock) {
                shopifyQuery = shopifyQuery + " AND available_for_sale:true";
            }
            final String query = shopifyQuery;
            search.search(query, resultConfig, currentTag).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {

                @Override
                public void onNext(Object value) {
                    handleConfig((ConfigModel) value);
                }

                @Override
                public void onError(Throwable e) {
                    try {

                        JSONObject extras = new JSONObject();
                        extras.put(getString(R.string.keywords), query);
                        extras.put(getString(R.string.status), "no_api_call");
                        showNoResults(extras);
                        searchTagAllowed = false;
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onComplete() {

                }

                private void handleConfig(ConfigModel result_config) {
                    try {
                        JSONObject jsonResult = new JSONObject();

                        // Here object2 carries hasNextPage and object3 the next-page tag. They are
                        // moved into the JSON extras, and object3 and object4 are then nulled so
                        // handleSearchResult takes the product branches and shows no suggestions.
                        String tag = (String) result_config.object3;
                        Boolean hasNextPage = (Boolean) result_config.object2;

                        jsonResult.put(getString(R.string.keywords), query);
                        // "products_end" is the inverse of hasNextPage.
                        if (!hasNextPage) {
                            jsonResult.put("products_end", true);
                        } else {
                            jsonResult.put("products_end", false);
                        }
                        jsonResult.put("TAG", tag);
                        jsonResult.put("REQUEST_STATUS", true);

                        result_config.object2 = jsonResult;
                        result_config.object3 = null;
                        result_config.object4 = null;

                        handleSearchResult(result_config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void showKeywordSuggestions(ConfigModel resultConfig, String type) {
        progressBar.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (resultConfig.object4!= null) {
                keywordSuggestions = (ArrayList<String>) resultConfig.object4;

                if (keywordSuggestions.size() > 0) {

                    // The list layout only. When keyword suggestions arrive without products, one
                    // fewer header row is counted, never going below 0. refreshSearchResults and
                    // clearing the field restore it to 3.
                    if (resultConfig.object1 == null && !type.equals("instantsearchplus")) {
                        productsRecyclerView.setVisibility(View.VISIBLE);
                        if(spanOffset > 0) {
                            spanOffset--;
                        }
                    }

                    productsRecyclerView.setVisibility(View.VISIBLE);

                    keywordsTitleView .setVisibility(View.VISIBLE);
                    keywordsRecyclerView.setVisibility(View.VISIBLE);

                    keywordsTitleView.setText(getString(R.string.product_keyword));
                    keywordAdapter =new KeywordCategoryAdapter(mActivity, keywordSuggestions, "keywords", null);
                    keywordsRecyclerView.setAdapter(keywordAdapter);
                }else{
                    keywordsTitleView.setVisibility(View.GONE);
                    keywordsRecyclerView.setVisibility(View.GONE);
                }
            }else{
                keywordsTitleView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void showCategorySuggestions(ConfigModel resultConfig) {
        progressBar.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (resultConfig.object3 != null) {
                categorySuggestions = (ArrayList<CategoryModel>) resultConfig.object3;

                if (categorySuggestions.size() > 0) {

                    // Same adjustment as for keywords: suggestions without products lower
                    // spanOffset by one, down to 0 at least.
                    if (resultConfig.object1 == null) {
                        productsRecyclerView.setVisibility(View.VISIBLE);
                        if (spanOffset > 0) {
                            spanOffset--;
                        }
                    }

                    categoriesTitleView.setVisibility(View.VISIBLE);
                    categoriesRecyclerView.setVisibility(View.VISIBLE);

                    categoriesTitleView.setText(getString(R.string.product_category));
                    categoryAdapter =new KeywordCategoryAdapter(mActivity, null, "categories", categorySuggestions);
                    categoriesRecyclerView.setAdapter(categoryAdapter);
                }else{
                    categoriesTitleView.setVisibility(View.GONE);
                    categoriesRecyclerView.setVisibility(View.GONE);
                }
            }else{
                categoriesRecyclerView.setVisibility(View.GONE);
                categoriesTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expected shape of the result: object1 is a list of ProductModel, object2 is a JSONObject
     * with "REQUEST_STATUS" (required; getBoolean throws without it), "keywords", "products_end"
     * and "TAG", object3 is category suggestions, and object5 is filter models. A missing or empty
     * object2 is treated as no results.
     */
    private void handleSearchResult(ConfigModel resultConfig) {
        try {
            progressBar.setVisibility(View.GONE);
            String keywords;

            JSONObject extras = new JSONObject();

            if (resultConfig.object2 != null) {
                extras = (JSONObject) resultConfig.object2;
            }

            if (extras != null && extras.length() > 0) {
                boolean status = extras.getBoolean("REQUEST_STATUS");
                if (extras.has(getString(R.string.keywords))) {
                    keywords = extras.getString(getString(R.string.keywords));
                }else {
                    keywords = "";
                }

                if (status) {
                    footerProgressBar.setVisibility(View.GONE);
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    if (extras.has("products_end")) {
                        productsEnded = extras.getBoolean("products_end");
                    }
                    ArrayList<ProductModel> partialProducts = null;
                    if (resultConfig.object1 != null) {
                        partialProducts = (ArrayList<ProductModel>) resultConfig.object1;

                        productsTitleView.setText(getString(R.string.suggested_products));
                        productsTitleView.setVisibility(View.VISIBLE);
                    }

                    if (extras.has("TAG")) {
                        searchTag = extras.getString("TAG");
                    }
                    // The default search appends this clause to the query and gets it back in
                    // "keywords", so it is stripped before the stale check. For example, "shoe AND
                    // available_for_sale:true" becomes "shoe" and matches the field.
                    if (keywords.contains(" AND available_for_sale:true")){
                        keywords = keywords.replace(" AND available_for_sale:true","");
                    }

                    // Stale-result check. A response is applied only if its keywords still match
                    // the field, ignoring case; results for an older query are dropped. The filter
                    // update at the end of this method still runs for them.
                    if (keywords.equalsIgnoreCase(searchEditText.getText().toString())) {
                        footerProgressBar.setVisibility(View.GONE);
                        // While enrichProducts is still running, loadingMore stays set; its
                        // completion callback clears it, which keeps paging from overtaking the
                        // enrichment.
                        if (!productsLoading) {
                            loadingMore = false;
                        }
                        progressBar.setVisibility(View.GONE);

                        if (partialProducts != null && partialProducts.size() > 0) {
                            if (filterEnabled) {
                                sortIconImage.setVisibility(View.VISIBLE);
                            }

                            // Once products are present, "TAG" is mandatory. getString throws
                            // without it, and the outer catch then skips the rest of this method,
                            // including the filter update.
                            searchTag = extras.getString("TAG");

                            try{
                                if (!TextUtils.isEmpty(searchTag)){
                                    eventLogger.sendSearchAnalytics(mActivity.getApplicationContext(),searchEditText.getText().toString());
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            titleTextView.setText(
                                    String.format(
                                            "%s \"%s\"",
                                            getString(R.string.search_result), " " + keywords.trim()));
                            titleTextView.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                noRecentSearchLayout.setVisibility(View.GONE);
                            }
                            // Pages accumulate here. Only clearResults empties the list, which
                            // happens on a text change and on a filter or sort result.
                            products.addAll(partialProducts);
                            if (productsEnded) {
                                productsRecyclerView.setVisibility(View.VISIBLE);
                                endOfListText.setVisibility(View.GONE);
                            }
                            updateProductAdapter();
                            if (products.size() == 0) {
                                productsTitleView.setVisibility(View.GONE);
                            }
                        } else if (resultConfig.object3 == null) {
                            if (products.size() < 1) {
                                if (productsEnded) {
                                    productsRecyclerView.setVisibility(View.GONE);
                                    if (!filtersApplied) {
                                        sortIconImage.setVisibility(View.GONE);
                                    }

                                    endOfListText.setVisibility(View.GONE);
                                    titleTextView.setText(
                                            getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                    titleTextView.setVisibility(View.VISIBLE);


                                } else {
                                    productsRecyclerView.setVisibility(View.VISIBLE);
                                    endOfListText.setVisibility(View.GONE);
                                    cancelPendingRequests();
                                    refreshSearchResults();
                                }
                                eventLogger.sendSearchAnalytics(mActivity.getApplicationContext(),searchEditText.getText().toString());
                            } else {
                                // Products are already listed, so an empty page either ends the
                                // list or immediately asks for the following page behind the
                                // footer spinner.
                                if (productsEnded) {
                                    productsRecyclerView.setVisibility(View.VISIBLE);
                                    endOfListText.setVisibility(View.GONE);
                                    updateProductAdapter();
                                } else {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                    cancelPendingRequests();
                                    refreshSearchResults();
                                }
                            }
                        } else {

                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                spanOffset = 1;
                            }
                            if (products.size() < 1) {
                                titleTextView.setText(
                                        getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                titleTextView.setVisibility(View.VISIBLE);
                                endOfListText.setVisibility(View.GONE);
                            }
                            productsRecyclerView.setVisibility(View.VISIBLE);
                            updateProductAdapter();
                        }

                    }
                } else {
                    try {
                        productsRecyclerView.setVisibility(View.GONE);
                        productsTitleView.setVisibility(View.GONE);

                        JSONObject noapicall = new JSONObject();
                        noapicall.put(getString(R.string.keywords), keywords);
                        noapicall.put(getString(R.string.status), "no_api_call");
                        showNoResults(noapicall);
                    }catch (Exception e){

                    }
                }
            } else {
                try {

                    JSONObject noapicall = new JSONObject();
                    noapicall.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    noapicall.put(getString(R.string.status), "no_api_call");
                    showNoResults(noapicall);
                }catch (Exception e){

                }
            }
            // Facets from the response replace filterModels only while no filter is applied, so
            // the user's own selections are never overwritten by a later page.
            if (resultConfig.object5 != null && !filtersApplied) {
                filterModels = (ArrayList<FilterModel>) resultConfig.object5;
                if (filterModels != null && filterModels.size() > 0){
                    sortIconImage.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Like results, the message applies only if its keywords still match the field. When the
     * category container is visible, the category prompt replaces the no-results text.
     */
    private void showNoResults(JSONObject extras) {
        try{
            if (extras.getString(getString(R.string.keywords))
                    .equalsIgnoreCase(searchEditText.getText().toString())) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                noRecentSearchLayout.setVisibility(View.VISIBLE);

                footerProgressBar.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);

                titleTextView.setText(
                        String.format(
                                "%s \"%s\"",
                                getString(R.string.no_search_result),
                                searchEditText.getText().toString().trim()));

                footerProgressBar.setVisibility(View.GONE);
                loadingMore = false;
                if (categoryContainer.getVisibility() == View.VISIBLE){
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleTextView.setText(getString(R.string.select_from_category));
                }else if(products.size()==0) {
                    titleTextView.setText(
                            String.format(
                                    "%s \"%s\"",
                                    getString(R.string.no_search_result),
                                    searchEditText.getText().toString().trim()));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }



    private void cancelPendingRequests() {
        disposables.clear();
    }

    /**
     * The adapter is not notified here; callers rebuild or rebind afterwards.
     */
    private void clearResults() {
        products.clear();
        searchTag = "";
    }


    /**
     * Missing or unreadable settings mean subscriptions are off.
     */
    private boolean isSubscriptionEnabled() {
        String settingsString = prefs.getString(
                getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(settingsString)) {
            JSONObject configObject;
            try {
                configObject = new JSONObject(settingsString);
                if (configObject.has("show")) {
                    return configObject.getBoolean("show");
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * selectedSortIndex becomes the first item whose sort_by equals sortOrder, and only if that
     * item also has a sort_order. The loop stops at the first sort_by match either way. A failed
     * request hides the sort icon.
     */
    private void handleSortResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            if (success) {
                sortItems =
                        (ArrayList<SortItems>) bundle.getSerializable(
                                getResources().getString(R.string.avail_soting_type_list));
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int index = 0; index < sortItems.size(); index++) {
                        SortItems sortItem = sortItems.get(index);
                        if (!TextUtils.isEmpty(sortItem.getSort_by())) {
                            if (sortOrder.equals(sortItem.getSort_by())) {
                                if (!TextUtils.isEmpty(sortItem.getSort_by())
                                        && !TextUtils.isEmpty(sortItem.getSort_order())) {
                                    selectedSortIndex = index;
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                sortIconImage.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    /**
     * Request code 101 is the FilterActivity3 result. A result without "sort_order" clears the
     * sort. sortSelected is true only when a sort that was set is cleared this way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log(logTag + "onActivityResult-requestCode-" + requestCode);
        if (requestCode == 101 && data != null) {
            boolean sortSelected = false, filtersSelected = false;

            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            }else {
                if (!TextUtils.isEmpty(sortOrder)) {
                    sortSelected = true;
                }
                sortOrder = "";
            }

            // When a filter list comes back, filtersApplied becomes true if any filter has at
            // least one selected value. The search then restarts from page one; clearResults runs
            // before the request so new products are not appended to the old ones.
            if (data.hasExtra(getString(R.string.list))){
                filterModels =
                        data.getParcelableArrayListExtra(getString(R.string.list));
                if (filterModels != null && filterModels.size() > 0) {
                    for (int i = 0; i < filterModels.size(); i++) {
                        int selectionCount = filterModels.get(i).getValues_selected_count();
                        if (selectionCount > 0) {
                            filtersSelected = true;
                            break;
                        }
                    }
                }
                filtersApplied = filtersSelected;

                progressBar.setVisibility(View.VISIBLE);
                productsRecyclerView.setVisibility(View.GONE);
                categoryContainer.setVisibility(View.INVISIBLE);

                clearResults();
                cancelPendingRequests();
                refreshSearchResults();
                endOfListText.setVisibility(View.GONE);
                updateSortIconTint();
            } else{
                // Without a filter list, a reload happens only when an existing sort was removed.
                if (filterModels == null || filterModels.size() ==0){
                    filtersApplied = false;
                    updateSortIconTint();
                }

                if (sortSelected){
                    progressBar.setVisibility(View.VISIBLE);
                    productsRecyclerView.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.INVISIBLE);
                    clearResults();
                    cancelPendingRequests();
                    refreshSearchResults();
                    endOfListText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The icon is highlighted while a sort order or filters are active.
     */
    private void updateSortIconTint() {
        try {
            boolean filterApplied = !TextUtils.isEmpty(sortOrder) || filtersApplied;
            if (filterApplied) {
                sortIconImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.search_sort_selected_icon_color));
            } else {
                sortIconImage.setColorFilter(cartUtils.getTextColor());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Row layout. In the grid, products fill positions 0..n-1 and the loading footer sits at n. In
     * "search_v1.1" with spanOffset 3, positions 0, 1 and 2 are the keyword, category and product
     * headers, products fill 3..n+2, and the footer sits at n+3. For example, 20 products give 21
     * rows in the grid and 24 in the list layout.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final View footerView;
        private Picasso picasso;
        private String actionsJson;
        /**
         * This is the one extra row that getItemCount adds on top of products and header rows, and
         * it is the loading footer at the last index.
         */
        private final int headerCount = 1;
        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;

        public ProductAdapter(View footerView,Context context) {
            this.context = context;
            this.footerView = footerView;
            picasso = ImageLoaderFactory.getImageLoader(context);
            this.likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon);
            this.likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon_hover);
            this.actionsJson = prefs.getString(getString(R.string.product_actions_search), "");
        }

        /**
         * The footer is at products.size() + spanOffset. When no products have been loaded yet,
         * position spanOffset (0 in the grid) counts as the footer, so an empty grid shows only
         * the loading row.
         */
        public boolean isLastItem(int position) {
            boolean lastItem = false;
            if (products != null && products.size() >0){
                if (position == (products.size()+spanOffset)){
                    lastItem = true;
                }
            }else{
                if (position == spanOffset){
                    lastItem = true;
                }
            }
            return lastItem;
        }


        @Override
        public int getItemViewType(int position) {

            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                if (isHeaderItem(position))
                    return 1;
                else if (isKeywordItem(position))
                    return 2;
                else if (isCategoryItem(position))
                {
                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        return 3;
                    }else {
                        return 4;
                    }
                }
            }

            if (isLastItem(position)) return 5;

            return 4;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType){
                case 1:
                    holder = new KeywordsHeaderHolder(keywordsHeaderView);
                    break;
                case 2:
                    holder = new CategoriesHeaderHolder(categoriesHeaderView);
                    break;
                case 3:
                    holder = new ProductsHeaderHolder(productsHeaderView);
                    break;

                // Sizes of -1 tell ProductViewHolder to keep the layout's own image size.
                case 4:
                    int imageWidth = -1,imageHeight = -1;
                    if (TextUtils.isEmpty(searchLayoutId) || !searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        if (imageConfigModel == null) {
                            view = layoutId.equals("2")? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null)
                                    :LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null);
                        } else {
                            String viewType_ = imageConfigModel.getImage_view_type();
                            switch (viewType_) {
                                case "square":
                                    imageWidth = halfWidthPx;
                                    // Square grid image. For example, halfWidthPx 240 and
                                    // item_margin 8 px give 240 - 20 = 220 px of height.
                                    imageHeight = imageWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    view = layoutId.equals("2")? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            :LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                case "vertical":
                                    imageWidth = halfWidthPx;
                                    // Vertical grid image is 1.5 times as tall. For example, 240 *
                                    // 1.5 = 360, minus 20 = 340 px.
                                    imageHeight = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    view = layoutId.equals("2")? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            :LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                default:
                                    view = layoutId.equals("2")? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            :LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null);
                                    break;
                            }
                        }
                    }else {
                        if (imageConfigModel == null) {
                            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                        } else {
                            String viewType_ = imageConfigModel.getImage_view_type();
                            switch (viewType_) {
                                case "square":
                                    imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = imageWidth;
                                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                case "vertical":
                                    imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = imageWidth * 1;
                                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                default:
                                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                                    break;
                            }
                        }
                    }
                    holder = new ProductViewHolder(view, imageHeight, imageWidth);
                    break;
                // Every footer holder wraps the same footerView instance, so the list can show
                // only one footer.
                case 5:
                    return new LoadingViewHolder(footerView);
            }
            // The headers, inflated with a null root, take the list's width.
            if (viewType <= 3) {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return holder;
        }

        /**
         * In the list layout the adapter position is shifted down by spanOffset to get the
         * products index; for example, position 5 with spanOffset 3 binds products[2]. Every tag
         * set further down holds this products index, not the adapter position, and click
         * listeners read it back with products.get(position).
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == 4) {
                try {
                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        position -= spanOffset;
                    }

                    if (!bindEnabled) {
                        return;
                    }

                    final ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
                    final ProductModel product = products.get(position);

                    boolean hasSpecialDisplay = false;
                    // Promo banners and shop-the-look tiles are only looked up in grid mode with a
                    // non-empty searchLayoutId; the default grid with an empty id always shows
                    // regular cards.
                    if (!TextUtils.isEmpty(searchLayoutId) && !searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        ConfigModel familyConfig = sharedProductHelper.getPromotionConfig(mActivity, product);
                        if (familyConfig.object1 != null) {

                            // object1 being set marks a special product. A null object4 means a
                            // promo banner, "shop_the_look" means a look tile, and any other
                            // object4 value falls back to the regular card.
                            if (familyConfig.object4== null) {
                                productViewHolder.gridItemLayout.setVisibility(View.GONE);
                                productViewHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                if (productViewHolder.shopTheLookButton != null) {
                                    productViewHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                sharedProductHelper.showPromoBanner(mActivity,familyConfig, product, productViewHolder.promoBannerLayout, productViewHolder.promoBannerImage, productViewHolder.promoBannerProgress, halfWidthPx,picasso);
                                hasSpecialDisplay = true;
                            } else if (familyConfig.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                productViewHolder.gridItemLayout.setVisibility(View.GONE);
                                productViewHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (productViewHolder.shopTheLookButton != null) {
                                    productViewHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                }
                                sharedProductHelper.showShopTheLook(mActivity,familyConfig, product, productViewHolder.shopTheLookLayout, productViewHolder.shopTheLookImage, productViewHolder.shopTheLookProgress, halfWidthPx,picasso);
                                hasSpecialDisplay = true;
                            }
                        }
                    }
                    // Promo banners and shop-the-look tiles replace the regular product card
                    if (hasSpecialDisplay) {
                        return;
                    }

                    // Holders are recycled between promo, shop-the-look and regular products, so
                    // the regular card's visibility is restored here.
                    try {
                        if (productViewHolder.shopTheLookButton != null) {
                            productViewHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                        }
                        productViewHolder.gridItemLayout.setVisibility(View.VISIBLE);
                        productViewHolder.shopTheLookLayout.setVisibility(View.GONE);
                        productViewHolder.promoBannerLayout.setVisibility(View.GONE);
                    }catch (Exception e){}

                    // Out-of-stock products stay listed but are dimmed to half opacity.
                    if (product.isOutOfStock()) {
                        productViewHolder.imageView.setAlpha(0.5f);
                        productViewHolder.outOfStockText.setVisibility(View.VISIBLE);
                    } else {
                        productViewHolder.imageView.setAlpha(1.0f);
                        productViewHolder.outOfStockText.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(product.getTitle())) {
                        productViewHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        productViewHolder.titleText.setText("");
                    }

                    cartUtils.bindProductLabels(product,productViewHolder.titleText, null, null);

                    // Shop reviews
                    if (reviewsJson != null) {
                        try {
                            productViewHolder.reviewCountText.setTag(product.getProduct_id());
                            ConfigModel shopConfig = new ConfigModel();
                            shopConfig.object3 = productViewHolder.reviewCountText;
                            shopConfig.object4 = productViewHolder.ratingBar;

                            productHelper.loadReviews(mActivity.getApplicationContext(), product, reviewsJson, shopConfig);

                        } catch (Exception ex) {
                        }
                    }

                    productHelper.showAdditionalLabels(mActivity ,getString(R.string.tag_analytics_search), productViewHolder.labelsLayout,null, product, layoutId, contentAlignment);

                    applyProductImage(picasso, productViewHolder.imageView, productViewHolder.imageProgress, product.getImageInfo());
                    // The original-price text is always struck through; whether it is visible is
                    // decided below.
                    productViewHolder.mrpText.setPaintFlags(
                            productViewHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // A failure while binding the variant or prices also skips the action buttons
                    boolean bindActions = true;
                    try {
                        // Badges and icons are added on every bind, and the corner layouts are
                        // cleared first so a recycled holder does not pile them up. The corners
                        // only exist for layout "2", so one null check covers all four.
                        if (productViewHolder.bottomLeftLayout != null) {
                            productViewHolder.bottomLeftLayout.removeAllViews();
                            productViewHolder.bottomRightLayout.removeAllViews();
                            productViewHolder.topRightLayout.removeAllViews();
                            productViewHolder.topLeftLayout.removeAllViews();
                        }
                        // Price, stickers and cart actions all use the first variant as the
                        // default.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            final Variant defaultVariant = product.getVariantList().get(0);
                            try {
                                applyProductStickers(
                                        productViewHolder.stickerLayout,
                                        productViewHolder.stickerImage,
                                        productViewHolder.stickerTitle,
                                        defaultVariant, product, productViewHolder.imageView, productViewHolder.stickerProgress);
                            } catch (Exception ex) {
                            }

                            float price = defaultVariant.getPrice();
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                productViewHolder.discountedPriceText.setText(cartUtils.formatPrice(String.valueOf(price),"product.price"));
                            } else if (showPrice) {
                                if (!TextUtils.isEmpty(platform)) {
                                    platform.equals("shopify");
                                }
                                String formattedPrice = cartUtils.formatPrice(String.valueOf(price), "product.price");
                                productViewHolder.discountedPriceText.setText(formattedPrice);
                            } else {
                                productViewHolder.discountedPriceText.setVisibility(View.GONE);
                            }

                            float discount = defaultVariant.getTotal_discount();

                            // This is the discounted path. The list layout always shows the
                            // percentage and original price when they are available. The grid
                            // shows the percentage text for layouts other than "2", and for "2" a
                            // corner badge placed by "discount_percentage.position".
                            if (discount > 0) {
                                if (AppConfig.priceDisplayConfig != null && AppConfig.priceDisplayConfig.percentageConfigJsonObject != null) {
                                    showPercentage = AppConfig.priceDisplayConfig.percentageConfigJsonObject.optBoolean("show", showPercentage);
                                }

                                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                    productViewHolder.discountedPriceText.setText(cartUtils.formatPrice(String.valueOf(price),"product.price"));
                                } else if (showPrice) {
                                    productViewHolder.discountedPriceText.setText(cartUtils.formatPrice(String.valueOf(price),"product.price"));
                                } else {
                                    productViewHolder.discountedPriceText.setVisibility(View.GONE);
                                }

                                if (showPercentage && (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                                    productHelper.applyPriceStyle(mActivity, productViewHolder.discountedPriceText, defaultVariant, product);
                                    String percent = cartUtils.formatPercentage(String.valueOf(discount));
                                    productViewHolder.discountPercentText.setVisibility(View.VISIBLE);
                                    productViewHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percent));
                                    float mrpPrice = defaultVariant.getOriginal_price();
                                    if (mrpPrice > 0) {
                                        productHelper.applyPriceStyle(mActivity, productViewHolder.discountedPriceText, defaultVariant, product);
                                        productViewHolder.mrpText.setVisibility(View.VISIBLE);
                                        productViewHolder.mrpText.setText(cartUtils.formatPrice(String.valueOf(mrpPrice),"product.compare_at_price"));
                                    } else {
                                        productViewHolder.mrpText.setVisibility(View.GONE);
                                    }
                                } else {

                                    if (showPercentage && (!layoutId.equals("2")) &&(productViewHolder.discountPercentText != null)) {
                                        String percent = cartUtils.formatPercentage(String.valueOf(discount));
                                        productViewHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        productViewHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), percent));
                                    } else if (layoutId.equals("2") && (showPercentage&& AppConfig.priceDisplayConfig.gridConfigJsonObject
                                            .has("discount_percentage"))) {
                                        // An unknown "position" leaves corner at -1, and the badge
                                        // is not added.
                                        JSONObject disCountConfigs = AppConfig.priceDisplayConfig.gridConfigJsonObject.getJSONObject(
                                                "discount_percentage");
                                        if (disCountConfigs .has("position")) {
                                            View customLayoutView = LayoutInflater.from(context).inflate(R.layout.discount_textview,
                                                    null);
                                            TextView txtDisCountValue = customLayoutView.findViewById(R.id.txt_discount_percent);
                                            String percent = cartUtils.formatPercentage(String.valueOf(discount));
                                            String pect = String.format(context.getString(R.string.msg_percentage_off), percent);
                                            txtDisCountValue.setText(pect);
                                            int corner = -1;
                                            String position_value = disCountConfigs.getString("position");
                                            switch (position_value) {
                                                case "bottom-left":
                                                    corner = 0;
                                                    break;
                                                case "bottom-right":
                                                    corner = 1;
                                                    break;
                                                case "top-left":
                                                    corner = 2;
                                                    break;
                                                case "top-right":
                                                    corner = 3;
                                                    break;
                                            }
                                            switch (corner) {
                                                case 0: //bottom-left
                                                    if (productViewHolder.bottomLeftLayout != null) {
                                                        productViewHolder.bottomLeftLayout.addView(customLayoutView);
                                                    }
                                                    break;
                                                case 1: //bottom-right
                                                    if (productViewHolder.bottomRightLayout != null) {
                                                        productViewHolder.bottomRightLayout.addView(customLayoutView);
                                                    }
                                                    break;
                                                case 2: //top-left
                                                    if (productViewHolder.topLeftLayout != null) {
                                                        productViewHolder.topLeftLayout.addView(customLayoutView);
                                                    }
                                                    break;
                                                case 3: //top-right
                                                    if (productViewHolder.topRightLayout != null) {
                                                        productViewHolder.topRightLayout.addView(customLayoutView);
                                                    }

                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }

                                    float mrpPrice = defaultVariant.getOriginal_price();
                                    // The original price is shown only when enabled and above
                                    // zero.
                                    if (showOriginalPrice && mrpPrice > 0){
                                        productHelper.applyPriceStyle(mActivity, productViewHolder.discountedPriceText, defaultVariant, product);
                                        productViewHolder.mrpText.setVisibility(View.VISIBLE);
                                        productViewHolder.mrpText.setText(cartUtils.formatPrice(String.valueOf(mrpPrice),"product.compare_at_price"));
                                    }else {
                                        productViewHolder.mrpText.setVisibility(View.GONE);

                                    }
                                }
                            }else {
                                // INVISIBLE rather than GONE keeps the percentage's space, so
                                // cards with and without a discount line up.
                                productViewHolder.mrpText.setVisibility(View.GONE);
                                if (productViewHolder.discountPercentText != null) {
                                    productViewHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        bindActions = false;
                    }

                    // Action buttons are for grid layouts only. They come from the
                    // "product_actions_search" preference, a JSON array whose entries have "type"
                    // and "layout_id".
                    if (bindActions && (TextUtils.isEmpty(searchLayoutId) || !searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                        try {
                            productViewHolder.stickerLayoutContainer.removeAllViews();
                            if (!TextUtils.isEmpty(actionsJson)) {
                                boolean isGrid_2 = layoutId.equals("2");
                                JSONArray actionsArray = new JSONArray(actionsJson);
                                LayoutInflater layoutInflater = getLayoutInflater();
                                for (int i = 0; i < actionsArray.length(); i++) {
                                    JSONObject actionObject = actionsArray.getJSONObject(i);
                                    String actionViewType = actionObject.getString("type");
                                    String actionButtonViewType = actionObject.getString("layout_id");
                                    // With "layout_id" "1", icon actions (wishlist, share, add to
                                    // cart) are added side by side, or into a corner for grid
                                    // layout "2".
                                    if (actionButtonViewType.equals("1")) {
                                        boolean atcFlag = false;
                                        View view = layoutInflater.inflate(
                                                R.layout.product_action_item, null);
                                        if (isGrid_2) {
                                           view = layoutInflater.inflate(R.layout.product_action_item_2, null);
                                        }


                                        ImageView actionImage =
                                                view.findViewById(R.id.product_action_item_imgView);
                                        boolean isWishList = actionViewType.equals(getString(R.string.product_action_fav));
                                        if (isWishList) {

                                            // The wishlist index is captured at bind time and
                                            // drives both the icon and the toast text. Rebinding
                                            // (onResume, reply 10) refreshes it.
                                            final int wishlistIndex = wishlistHelper.getWishlistPosition(product);
                                            Bitmap imageBitmap = wishlistIndex != -1 ?
                                                    likeHoverBitmap : likeBitmap;
                                            if (imageBitmap != null) {
                                                actionImage.setImageBitmap(imageBitmap);
                                            } else {
                                                actionImage.setImageResource(R.drawable.fav);
                                            }
                                            view.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    // With this flag set, a wishlist change needs a
                                                    // logged-in user with a customer loaded; otherwise
                                                    // login is opened. Without the flag the request is
                                                    // sent directly.
                                                    if (AppConfig.ConfigFlags.loginRequired) {
                                                        if (networkUtils.isConnected()) {
                                                            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                                if (wishlistIndex != -1) {
                                                                    showMessage(
                                                                            getResources().getString(R.string.remove_from_wishlist));
                                                                } else {
                                                                    showMessage(
                                                                            getResources()
                                                                                    .getString(R.string.adding_to_wishlist));
                                                                }
                                                                Bundle data = new Bundle();
                                                                data.putString(
                                                                        getString(R.string.tag_analytics_feature_name),
                                                                        getString(R.string.tag_analytics_search));
                                                                data.putString("TAG", getString(R.string.add));
                                                                data.putParcelable(getString(R.string.wish_list), product);
                                                                try {
                                                                    if (product.getVariantList() != null &&
                                                                            product.getVariantList().size() > 0) {
                                                                        final Variant variant = product.getVariantList().get(0);
                                                                        data.putString("VARIANT", variant.getVariants_Id());
                                                                    }
                                                                } catch (Exception ex) {
                                                                }
                                                                sendRequestToActivity(10, data);
                                                            } else {
                                                                Intent loginIntent = new Intent(
                                                                        getActivity(), LoginActivity.class);
                                                                loginIntent.putExtra("is_guest_login", false);
                                                                loginIntent.putExtra(
                                                                        "isFromPlaceOrder", true);
                                                                loginIntent.putExtra(
                                                                        getString(R.string.tag_analytics_macro_source_screen),
                                                                        getString(R.string.tag_analytics_pdp));
                                                                startActivityForResult(loginIntent, 900);
                                                                getActivity()
                                                                        .overridePendingTransition(
                                                                                R.anim.shopify_right_in,
                                                                                R.anim.shopify_left_out);
                                                            }
                                                        } else {
                                                            showMessage(
                                                                    getString(R.string.internet_unavailble));
                                                        }
                                                    }
                                                    else {
                                                        AnalyticsLogger.log(
                                                                logTag
                                                                        + "product_action_LinearLayout-WishListClickListener-id-"
                                                                        + product.getProduct_id());
                                                        int currentIndex = wishlistHelper.getWishlistPosition(product);
                                                        if (currentIndex != -1) {
                                                            showMessage(
                                                                    getResources().getString(R.string.remove_from_wishlist));
                                                        } else {
                                                            showMessage(
                                                                    getResources().getString(R.string.adding_to_wishlist));
                                                        }
                                                        Bundle data = new Bundle();
                                                        data.putString(
                                                                getString(R.string.tag_analytics_feature_name),
                                                                getString(R.string.tag_analytics_search));
                                                        data.putString("TAG", getString(R.string.add));
                                                        data.putParcelable(getString(R.string.wish_list), product);
                                                        try {
                                                            if (product.getVariantList() != null &&
                                                                    product.getVariantList().size() > 0) {
                                                                final Variant variant = product.getVariantList().get(0);
                                                                data.putString("VARIANT", variant.getVariants_Id());
                                                            }
                                                        } catch (Exception ex) {
                                                        }
                                                        sendRequestToActivity(10, data);
                                                    }
                                                }
                                            });
                                            atcFlag = true;
                                        } else if (actionViewType.equals(getString(R.string.product_action_share))) {
                                            actionImage.setImageResource(R.drawable.share);
                                            view.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    AnalyticsLogger.log(
                                                            logTag
                                                                    + "product_action_LinearLayout-ShareProductClickListener-id-"
                                                                    + product.getProduct_id());
                                                    String productTitle = product.getTitle();

                                                    if (AppConfig.LanguageSettings.enabled &&
                                                            !TextUtils.isEmpty(product.product_selected_lang_title)) {
                                                        productTitle = product.product_selected_lang_title;
                                                    }
                                                    Spanned productName = null;
                                                    if (!TextUtils.isEmpty(productTitle)) {
                                                        productName = Html.fromHtml(productTitle);
                                                    } else {
                                                        productName = Html.fromHtml(" ");
                                                    }
                                                    String shareBodyText = null;
                                                    if (AppConfig.appDetails != null &&
                                                            AppConfig.appDetails.is_deep_linking_enable()) {
                                                        shareBodyText =
                                                                String.format(
                                                                        getString(R.string.product_share_message1),
                                                                        getString(R.string.app_name), productName) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.deep_link_host) +
                                                                        getString(R.string.deep_link_product_suburl) +
                                                                        product.getProduct_id();
                                                    } else {
                                                        shareBodyText =
                                                                String.format(
                                                                        getString(R.string.product_share_message1),
                                                                        getString(R.string.app_name), productName) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.nextline) +
                                                                        getString(R.string.nextline) +
                                                                        product.getProductURL();
                                                    }

                                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                    sharingIntent.setType("text/plain");
                                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                                                    startActivity(
                                                            Intent.createChooser(
                                                                    sharingIntent,
                                                                    "Sharing " +
                                                                            productName +
                                                                            " via " +
                                                                            getString(R.string.app_name)));
                                                    eventLogger.logProductShareAnalytics(mActivity,
                                                            product,
                                                            getString(R.string.tag_analytics_search));
                                                }
                                            });
                                            atcFlag = true;
                                        } else if (actionViewType.equals(
                                                getString(R.string.product_action_addtocart))) {
                                            actionImage.setImageResource(R.drawable.add_to_cart_icon_listing);
                                            view.setOnClickListener(new AddToCartClickListener(true));
                                            atcFlag = true;
                                        }

                                        // The last action in the array hides its divider.
                                        if (actionsArray.length() - 1 == i) {
                                            TextView dividerTextView =
                                                    view.findViewById(
                                                            R.id.product_action_item_divider);
                                            dividerTextView.setVisibility(View.GONE);
                                        }

                                        // The tag is the products index that
                                        // AddToCartClickListener reads back.
                                        view.setTag(position);
                                        if (atcFlag) {

                                            // In grid layout "2" the icon is shrunk and placed by
                                            // "position"; an entry without a known "position" is
                                            // not added at all.
                                            if (!isGrid_2) {
                                                productViewHolder.stickerLayoutContainer.addView(view);
                                            }else {
                                                TextView divider =
                                                        view.findViewById(
                                                                R.id.product_action_item_divider);

                                                divider.setVisibility(View.GONE);

                                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources()
                                                        .getDimension(R.dimen.wish_icon_small_size),(int) getResources()
                                                        .getDimension(R.dimen.wish_icon_small_size));
                                                lp.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3),(int) getResources().getDimension(R.dimen.top_margin_3));
                                                actionImage.setLayoutParams(lp);
                                                // Adding views to separate zones
                                                if (actionObject.has("position")) {
                                                    String position_value = actionObject.getString("position");
                                                    int corner = -1;
                                                    switch (position_value) {
                                                        case "bottom-left":
                                                            corner = 0;
                                                            break;
                                                        case "bottom-right":
                                                            corner = 1;
                                                            break;
                                                        case "top-left":
                                                            corner = 2;
                                                            break;
                                                        case "top-right":
                                                            corner = 3;
                                                            break;
                                                    }
                                                    switch (corner) {
                                                        case 0: //bottom-left
                                                            if (productViewHolder.bottomLeftLayout != null) {
                                                                productViewHolder.bottomLeftLayout.addView(view);
                                                            }
                                                            break;
                                                        case 1: //bottom-right
                                                            if (productViewHolder.bottomRightLayout != null) {
                                                                productViewHolder.bottomRightLayout.addView(view);
                                                            }
                                                            break;
                                                        case 2: //top-left
                                                            if (productViewHolder.topLeftLayout != null) {
                                                                productViewHolder.topLeftLayout.addView(view);
                                                            }
                                                            break;
                                                        case 3: //top-right
                                                            if (productViewHolder.topRightLayout != null) {
                                                                productViewHolder.topRightLayout.addView(view);
                                                            }

                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }

                                        }
                                    } else {

                                        // Any other "layout_id" clears the container first. The
                                        // last such action in the array therefore replaces every
                                        // action added before it on this row.
                                        productViewHolder.stickerLayoutContainer.removeAllViews();
                                        productViewHolder.stickerLayoutContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                        if (actionButtonViewType.equals("2")) {
                                            // The quantity shown in the stepper is read from the
                                            // local cart at bind time. It is also given to the
                                            // plus listener so a tap becomes an update to quantity
                                            // + 1.
                                            final int quantity = CartCounter.getProductQuantity(localCart, product, 0);
                                            View addToCartLayout = layoutInflater.inflate(
                                                    R.layout.product_action_grid_addtocart_layout_2, null);

                                            ImageView incrementImageButton = addToCartLayout.findViewById(R.id.product_item_addtocart_plus);
                                            ImageView decrementImageButton = addToCartLayout.findViewById(R.id.product_item_addtocart_minus);

                                            final TextView quantityTextView = addToCartLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                            incrementImageButton.setTag((position));
                                            decrementImageButton.setTag((position));

                                            quantityTextView.setText(String.valueOf((quantity)));

                                            final AddToCartClickListener addToCartClickListener = new AddToCartClickListener(false);
                                            incrementImageButton.setOnClickListener(addToCartClickListener );

                                            addToCartClickListener.setQuantity(quantity);

                                            final Integer currentPosition = position;
                                            quantityTextView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                try{

                                                    final Dialog dialog = new Dialog(context);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.dialog_edit_qty);
                                                    dialog.setCancelable(true);

                                                    final EditText text = dialog.findViewById(R.id.editText_qty);
                                                    TextView btn = dialog.findViewById(R.id.qty_dialog_button_submit);

                                                    dialog.show();

                                                    text.setText(quantityTextView.getText().toString());

                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                if (currentPosition != null) {
                                                                    if (!networkUtils.isConnected()) {
                                                                        showMessage(getResources()
                                                                                .getString(R.string.internet_unavailble));
                                                                        return;
                                                                    }else{
                                                                        int enteredQuantity = Integer.parseInt(text.getText().toString());
                                                                        dialog.dismiss();

                                                                        if (products != null && products.size() > 0) {
                                                                            final ProductModel mProduct = products.get(currentPosition);
                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                            cartItem.setProduct(mProduct);
                                                                            cartItem.setQuantity(enteredQuantity);
                                                                            cartItem.setAvailableForSale(true);
                                                                            cartItem.setAvailQuantity(-1);
                                                                            cartItem.setSelling_plan_id("");
                                                                            boolean productFound = false;
                                                                            cartItem.setVariantIndex(0);
                                                                            cartItem.setVariant_id(mProduct.getVariantList().get(0).getVariants_Id());

                                                                            Bundle data = new Bundle();

                                                                            String CART_KEY = CartCounter.buildCartKey(
                                                                                    cartItem.getVariant_id(),
                                                                                    cartItem.getCustomAttributes(),
                                                                                    cartItem.getProduct(),
                                                                                    cartItem.getSelling_plan_id(),
                                                                                    prefs.getString("excluded_attributes", null));
                                                                            int cartItemIndex = CartCounter.findCartItemIndex(localCart, CART_KEY);
                                                                            // The item is not in the local cart under this key.
                                                                            // If the bind-time quantity was above zero, it is
                                                                            // still sent as an update with that quantity in
                                                                            // "ID"; otherwise it is an add.
                                                                            if (cartItemIndex == -1) {
                                                                                int cart_operation = R.string.add;
                                                                                if (quantity > 0) {
                                                                                    cartItem.setQuantity(enteredQuantity);
                                                                                    data.putString("TAG", getString(R.string.tag_update));
                                                                                    data.putInt("ID", quantity);
                                                                                    productFound = true;
                                                                                    cart_operation = R.string.tag_update;
                                                                                } else {
                                                                                    data.putString("TAG",getString(R.string.add));
                                                                                }
                                                                                data.putString(getString(R.string.tag_analytics_feature_name),
                                                                                        getString(R.string.tag_analytics_productlisting));
                                                                                data.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                data.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                data.putInt("product_position", currentPosition);
                                                                                performCartOperation(cartItem, cart_operation, currentPosition, productFound, data,enteredQuantity);
                                                                            } else {
                                                                                int cart_operation;
                                                                                // For an existing cart entry, a positive quantity is
                                                                                // an update and 0 or less is a delete. "ID" always
                                                                                // carries the bind-time quantity.
                                                                                if (enteredQuantity > 0) {
                                                                                    cartItem.setQuantity(enteredQuantity);
                                                                                    data.putString("TAG", getString(R.string.tag_update));
                                                                                    data.putInt("ID", quantity);
                                                                                    cart_operation = R.string.tag_update;
                                                                                } else {
                                                                                    data.putString("TAG", getString(R.string.delete));
                                                                                    cartItem.setQuantity(enteredQuantity);
                                                                                    cart_operation = R.string.delete;
                                                                                }
                                                                                data.putInt("ID", quantity);
                                                                                data.putBoolean("send_order_details", true);
                                                                                data.putInt("product_position", currentPosition);
                                                                                data.putParcelable(getString(R.string.cart_item), cartItem);

                                                                                performCartOperation(cartItem, cart_operation, currentPosition,true, data, enteredQuantity);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                                            }
                                                        }
                                                    });
                                                }catch (Exception ex){
                                                    ex.getMessage();
                                                }
                                                }
                                            });

                                            decrementImageButton.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        AnalyticsLogger.log(logTag + "product_action_LinearLayout-removeCartLayout");
                                                        // A tap at "0" does nothing. Otherwise the quantity
                                                        // drops by one: "3" becomes an update to 2 with "ID"
                                                        // 3, and "1" becomes a delete with quantity 0.
                                                        if (!(quantityTextView.getText().toString()).equals("0")) {
                                                            final Integer position = (Integer) view.getTag();
                                                            if (position != null) {
                                                                if (networkUtils.isConnected()) {
                                                                    int quantity = Integer.parseInt(quantityTextView.getText().toString());
                                                                    quantity = quantity - 1;
                                                                    if (products != null && products.size() > 0) {
                                                                        final ProductModel mProduct = products.get(position);
                                                                        progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                        progressDialog.show();
                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                        cartItem.setProduct(mProduct);
                                                                        cartItem.setQuantity(quantity);
                                                                        cartItem.setAvailQuantity(-1);
                                                                        cartItem.setAvailableForSale(true);
                                                                        if (cartItem.getSelling_plan_id() == null) {
                                                                            cartItem.setSelling_plan_id("");
                                                                        }
                                                                        cartItem.setVariantIndex(0);
                                                                        cartItem.setVariant_id(mProduct.getVariantList().get(0).getVariants_Id());

                                                                        int cart_operation = R.string.tag_update;
                                                                        Bundle data = new Bundle();
                                                                        if (quantity > 0) {
                                                                            data.putString("TAG", getString(R.string.tag_update));
                                                                            data.putInt("ID", Integer.parseInt(quantityTextView.getText().toString()));
                                                                        } else {
                                                                            data.putString("TAG", getString(R.string.delete));
                                                                            cartItem.setQuantity(quantity);
                                                                            cart_operation = R.string.delete;
                                                                        }
                                                                        data.putString(getString(R.string.tag_analytics_feature_name),
                                                                                getString(R.string.tag_analytics_search));
                                                                        data.putParcelable(getString(R.string.cart_item), cartItem);
                                                                        data.putInt("product_position", position);
                                                                        performCartOperation(cartItem, cart_operation, position, true, data, quantity);
                                                                    }
                                                                } else {
                                                                    showMessage(getResources()
                                                                            .getString(R.string.internet_unavailble));
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                            productViewHolder.stickerLayoutContainer.addView(addToCartLayout);
                                        } else {
                                            View addToCartLayout = layoutInflater.inflate(
                                                    R.layout.product_action_grid_addtocart_button_layout, null);
                                            // The theme colors go through Color.parseColor. A
                                            // value it cannot parse throws, and the catch below
                                            // then skips the remaining actions for this row.
                                            if (actionObject.has("theme")) {
                                                JSONObject themeObject = actionObject.getJSONObject("theme");
                                                RelativeLayout relLayout =
                                                        addToCartLayout.findViewById(R.id.product_item_main_relative_layout);
                                                TextView txt =
                                                        addToCartLayout.findViewById(R.id.product_item_addtocart_textView);
                                                relLayout.setBackgroundColor(
                                                        Color.parseColor(themeObject.getString("bg_color")));
                                                txt.setTextColor(
                                                        Color.parseColor(themeObject.getString("title_color")));
                                            }
                                            addToCartLayout.setTag(position);
                                            addToCartLayout.setOnClickListener(new AddToCartClickListener(true));
                                            productViewHolder.stickerLayoutContainer.addView(addToCartLayout);
                                        }
                                    }
                                }
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    productViewHolder.itemView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    AnalyticsLogger.log(logTag + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());
                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", product);
                                    intent.putExtra("ID", product.getVariantList().get(0).getVariants_Id());

                                    Bundle bundle =
                                            ActivityOptions.makeScaleUpAnimation(
                                                    view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, bundle);
                                }
                            });

                    productViewHolder.position = position;
                    productViewHolder.itemView.setTag(productViewHolder);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }

        /**
         * For example, 20 products give 21 rows in the grid and 24 in the list layout with
         * spanOffset 3; with no products the count is just the header rows plus the footer.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return (products.size() + headerCount + spanOffset);
            }
            return spanOffset +headerCount;
        }

        /**
         * Header rows sit at fixed positions 0, 1 and 2 and are only used by the list layout.
         */
        public boolean isHeaderItem(int position) {
            return position == 0;
        }
        public boolean isKeywordItem(int position) {
            return position == 1;
        }
        public boolean isCategoryItem(int position) {
            return position == 2;
        }

        // Footer loading view holder
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View view) {
                super(view);
            }
        }

        /**
         * View ids differ between the list and grid item layouts. The grid-only fields
         * (shop-the-look, promo, corners) stay null in the list layout, which is why binding
         * checks searchLayoutId before touching them.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            TextView mrpText, reviewCountText;
            LinearLayout reviewsLayout,labelsLayout;
            Button addToCartButton;
            ImageView imageView,btnShare,btnVideo;
            ImageView shopTheLookImage, promoBannerImage;
            TextView titleText, shopTheLookButton;
            DotProgressBar imageProgress, stickerProgress;
            LinearLayout stickerLayout;

            LinearLayout gridItemLayout,stickerLayoutContainer;
            LinearLayout topLeftLayout,topRightLayout,bottomLeftLayout,bottomRightLayout;
            RelativeLayout shopTheLookLayout, promoBannerLayout;
            DotProgressBar shopTheLookProgress, promoBannerProgress;

            ImageView stickerImage;
            TextView stickerTitle;
            TextView outOfStockText;
            TextView discountedPriceText;
            TextView discountPercentText;
            RatingBar ratingBar;
            int position ;

            public ProductViewHolder(View itemView, int imageHeight_px, int imageWidth_px) {
                super(itemView);

                this.itemView = itemView;

                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                reviewsLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                labelsLayout = itemView.findViewById(R.id.layout_addtional_lable);

                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    titleText = itemView.findViewById(R.id.txtView_product_name);
                    imageView = itemView.findViewById(R.id.imgView_product_image);
                } else {
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    imageView = itemView.findViewById(R.id.imageview_product);

                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);

                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    // Only grid layout "2" has the four corner layouts and honors
                    // contentAlignment; anything other than "center" aligns title, price and
                    // labels to the start.
                    if (layoutId.equals("2")){
                        topLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout= itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        FlowLayout flowLayoutPrice = itemView.findViewById(R.id.flow_layout_price);
                        if (!contentAlignment.equals("center")){
                            LinearLayout productNameContainer = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceContainer = itemView.findViewById(R.id.linear_layout_price);
                            productNameContainer.setGravity(Gravity.START);
                            priceContainer.setGravity(Gravity.START);
                            priceContainer.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayoutPrice.setGravity(Gravity.START);
                            FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(lp);

                            if (labelsLayout!= null) {
                                LinearLayout.LayoutParams flowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                labelsLayout.setLayoutParams(flowParam);
                                labelsLayout.setGravity(Gravity.START);
                            }
                        }else {
                            flowLayoutPrice.setGravity(Gravity.CENTER);
                        }


                        CardView cardview = itemView.findViewById(R.id.product_grid_item_cardview);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params .setMargins((int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1));

                        cardview.setLayoutParams(params);
                        reviewsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    // -1 keeps the XML heights. Otherwise the promo banner image gets
                    // top_margin_80 and its layout top_margin_60 on top of the image height.
                    if (imageHeight_px != -1) {
                        shopTheLookImage.getLayoutParams().height = imageHeight_px;
                        shopTheLookProgress.getLayoutParams().height =  imageHeight_px;
                        promoBannerImage.getLayoutParams().height =  imageHeight_px +  (int) getResources().getDimension(R.dimen.top_margin_80);
                        promoBannerLayout.getLayoutParams().height = imageHeight_px +  (int) getResources().getDimension(R.dimen.top_margin_60);
                    }

                }

                if (imageWidth_px != -1) {
                    imageView.getLayoutParams().width = imageWidth_px;
                    imageView.getLayoutParams().height = imageHeight_px;
                }
                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);

                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                stickerLayoutContainer = itemView.findViewById(R.id.product_action_linearLayout);
                btnShare = itemView.findViewById(R.id.imageview_share_icon);
                btnVideo = itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);

                AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageView, imageProgress);

                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                // Shop reviews
                reviewCountText = itemView.findViewById(R.id.product_review_TextView);
                ratingBar = itemView.findViewById(R.id.product_review_ratingbar);

            }
        }

        /**
         * addMode is true for the icon and button actions and false for the stepper's plus button.
         * The position comes from the view tag and is a products index.
         */
        class AddToCartClickListener implements View.OnClickListener {
            boolean addMode;
            private int quantity;

            public AddToCartClickListener(boolean addMode) {
                this.addMode = addMode;
            }
            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View view) {
                final Integer position = (Integer) view.getTag();
                if (position != null) {

                    if (networkUtils.isConnected()) {

                        if (products != null && products.size() > 0) {

                            final ProductModel product = products.get(position);
                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());

                            String optionString = "";

                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);

                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                                if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {

                                    // Product option i is paired with variant option i, giving
                                    // text such as "\nSize : M\nColor : Red". The product's option
                                    // list must be at least as long as the variant's.
                                    for (int i = 0; i < variantOptions.size(); i++) {
                                        optionString =
                                                optionString +
                                                        "\n" +
                                                        productOptions.get(i).getName() +
                                                        " : " +
                                                        variantOptions.get(i).getName();
                                    }
                                }
                            }

                            // The stepper's plus button forces the default-title value, so it
                            // always adds directly and never opens the variant chooser.
                            if(!addMode){
                                optionString = getResources().getString(R.string.default_title_value);
                            }

                            // Real options mean a variant must be chosen. The full product is
                            // loaded first, then VariantChooserFragment is opened.
                            if (!optionString.contains(
                                    getResources().getString(R.string.default_title_value))) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else {
                                    ConfigModel resultConfig = new ConfigModel();
                                    resultConfig.object1 = metafieldIdentifiers;
                                    productHelper.fetchProductDetails(mActivity.getApplicationContext(), product, resultConfig, getString(R.string.tag_analytics_plp), new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object result) {
                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            if (result != null && result instanceof ProductModel) {
                                                final ProductModel loadedProduct = (ProductModel) result;

                                                loadedProduct.setIsAllDetailsAvailable(true);
                                                if (loadedProduct.getOptionList() != null && loadedProduct.getOptionList().size() > 0) {
                                                    // The fully loaded product replaces the listed one
                                                    // at the same index, so later binds and the chooser
                                                    // see all its details.
                                                    products.remove(product);
                                                    products.add(position.intValue(), loadedProduct);
                                                    VariantChooserFragment dialogFragment = new VariantChooserFragment();

                                                    final Bundle bundle = new Bundle();
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                    bundle.putParcelable("TAG", loadedProduct);
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_search));

                                                    dialogFragment.setArguments(bundle);
                                                    dialogFragment.show(
                                                            mActivity.getSupportFragmentManager(), dialogFragment.getTag());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object error) {
                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A product with one variant that has a subscription plan still
                                // opens the chooser, so a plan can be picked when subscriptions
                                // are enabled.
                                if (isSubscriptionEnabled() &&
                                        product.getVariantList().size() == 1 &&
                                        !product.isOutOfStock &&
                                        (product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null)) {

                                    VariantChooserFragment dialogFragment = new VariantChooserFragment();
                                    final Bundle arg = new Bundle();
                                    arg.putParcelable("TAG", product);
                                    arg.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                            showOutOfStock);
                                    dialogFragment.setArguments(arg);
                                    dialogFragment.show(
                                            getActivity().getSupportFragmentManager(),
                                            dialogFragment.getTag());
                                } else {
                                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                    progressDialog.show();
                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                    cartItem.setAvailQuantity(-1);
                                    cartItem.setAvailableForSale(true);
                                    if (cartItem.getSelling_plan_id() == null) {
                                        cartItem.setSelling_plan_id("");
                                    }
                                    cartItem.setProduct(product);
                                    cartItem.setQuantity(1);
                                    cartItem.setVariantIndex(0);
                                    cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                    int cart_operation = R.string.add;
                                    int newQuantity = 1;
                                    Bundle data = new Bundle();
                                    data.putString("TAG", getString(R.string.add));
                                    // The stepper's plus button with items already in the cart is
                                    // an update. For example, quantity 2 is sent as 3 with "ID" 2;
                                    // otherwise 1 is added.
                                    if (!addMode && this.quantity > 0) {
                                        cart_operation = R.string.tag_update;
                                        newQuantity = this.quantity + 1;
                                        cartItem.setQuantity(newQuantity);
                                        data.putString("TAG", getString(R.string.tag_update));
                                        data.putInt("ID", this.quantity);
                                    }
                                    data.putString(getString(R.string.tag_analytics_feature_name),
                                            getString(R.string.tag_analytics_search));
                                    data.putParcelable(getString(R.string.cart_item), cartItem);
                                    data.putInt("product_position", position);
                                    performCartOperation(cartItem, cart_operation, position, true, data, newQuantity);
                                }
                            }
                        }
                    } else {
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

    }

    public class KeywordsHeaderHolder extends RecyclerView.ViewHolder {
        public KeywordsHeaderHolder(View view) {
            super(view);
        }
    }


    public class CategoriesHeaderHolder extends RecyclerView.ViewHolder {
        public CategoriesHeaderHolder(View view) {
            super(view);
        }
    }

    public class ProductsHeaderHolder extends RecyclerView.ViewHolder {
        public ProductsHeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * listType "keywords" reads the keyword list; any other value reads the category list, and the
     * unused list may be null.
     */
    public class KeywordCategoryAdapter extends RecyclerView.Adapter<KeywordCategoryAdapter.SuggestionViewHolder> {
        private List<String> keywords;
        private List<CategoryModel> categories;

        private LayoutInflater inflater;
        private String listType = "";

        KeywordCategoryAdapter(Context context, List<String> keywords, String listType, List<CategoryModel> categories) {
            inflater = LayoutInflater.from(context);
            this.keywords = keywords;
            this.listType = listType;
            this.categories = categories;
        }

        @NonNull
        @Override
        public KeywordCategoryAdapter.SuggestionViewHolder onCreateViewHolder(
                @NonNull final ViewGroup viewGroup,
                final int position
        ) {

            if (listType.equals("keywords")){
                final View view = inflater.inflate(R.layout.list_item_keyword, viewGroup, false);
                return new KeywordCategoryAdapter.SuggestionViewHolder(view);
            }else {
                final View view = inflater.inflate(R.layout.list_item_category, viewGroup, false);
                return new KeywordCategoryAdapter.SuggestionViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(
                @NonNull final KeywordCategoryAdapter.SuggestionViewHolder viewHolder, final int position) {
            if (listType.equals("keywords")){
                final String keyword = keywords.get(position);
                viewHolder.titleText.setText(Html.fromHtml(keyword));
                viewHolder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                try {
                                    // Tapping the keyword already in the field does nothing.
                                    // Otherwise setText goes through the TextWatcher, and a search
                                    // is also started at once.
                                    if (!searchEditText
                                            .getText()
                                            .toString()
                                            .equalsIgnoreCase(keyword)) {
                                        searchEditText.setText(keyword);
                                        AnalyticsLogger.log(logTag + "Keyword-setOnClickListener" + keyword);

                                        if (!networkUtils.isConnected()) {
                                            showMessage(getString(R.string.check_internet));
                                            return;
                                        }
                                        searchEditText.setSelection(searchEditText.getText().length());
                                        cancelPendingRequests();
                                        searchTagAllowed = true;
                                        refreshSearchResults();
                                    }
                                } catch (Exception ex) {
                                    searchTagAllowed = false;
                                }
                            }
                        });
            }else{

                final CategoryModel category = categories.get(position);
                viewHolder.titleText.setText(category.getCategory_name());
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                // Every row except the last shows a divider.
                if ((categories.size()-1) > position){
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }

                viewHolder.itemView.setOnClickListener(
                        new View.OnClickListener() {


                            @Override
                            public void onClick(final View view) {
                                if (networkUtils.isConnected()) {
                                    AnalyticsLogger.log(logTag + "Category-setOnClickListener" + category.getCategory_name());
                                    eventLogger.sendCategoryAnalytics(mActivity.getApplicationContext(),category, null);

                                    Intent productsIntent =
                                            new Intent(mActivity.getApplicationContext(), ProductActivity.class);
                                    productsIntent.putExtra("ID", category.getCategory_id());
                                    productsIntent.putExtra(
                                            getString(R.string.title),
                                            category.getCategory_name());

                                    productsIntent.putExtra(
                                            getString(R.string.categorymodel), category);
                                    startActivity(productsIntent);
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                        });
            }
        }

        @Override
        public int getItemCount() {
            if (listType.equals("keywords")) {
                return keywords.size();
            }else {
                return categories.size();
            }
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView arrowIcon;
            View divider;

            SuggestionViewHolder(@NonNull final View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.txtListItem);
                arrowIcon = itemView.findViewById(R.id.ic_arrow);
                divider = itemView.findViewById(R.id.list_divder);
            }
        }
    }

    /**
     * Stickers come from the "product_image_sticker" preference. The first entry that has "show"
     * true, non-empty "conditions" and matches the default variant is used. Each entry that does
     * not match hides the layout again.
     */
    public void applyProductStickers(
            final LinearLayout stickerLayout,
            final ImageView stickerImg,
            TextView stickerTitle,
            final Variant defaultVariant,
            final ProductModel product,
            final ImageView imageView2,
            final DotProgressBar stickerProgress) {
        JSONObject matchedSticker = null;
        try {
            String stickerJson = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerJson)) {
                JSONArray stickerArray = new JSONArray(stickerJson);

                for (int i = 0; i < stickerArray.length(); i++) {
                    final JSONObject stickerObject = stickerArray.getJSONObject(i);

                    if (stickerObject.has("show") && stickerObject.getBoolean("show")
                            && !stickerObject.isNull("conditions")) {
                        JSONArray conditionsArray = stickerObject.getJSONArray("conditions");

                        if (conditionsArray.length() > 0 && defaultVariant != null) {
                            ConfigModel request = new ConfigModel();
                            request.object1 = defaultVariant;
                            request.object2 = product;

                            if (productHelper.matchesConditions(conditionsArray, request)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerTitle.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (stickerObject.has("type")) {
                                    String type = stickerObject.getString("type");
                                    if (!TextUtils.isEmpty(type)) {
                                        if (type.equalsIgnoreCase("image")) {
                                            String src = stickerObject.getString("url");
                                            if (!TextUtils.isEmpty(src)) {
                                                stickerProgress.setVisibility(View.VISIBLE);
                                                ImageLoaderFactory.getImageLoader(mActivity).load(src).into(stickerImg, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        stickerImg.setVisibility(View.VISIBLE);
                                                        stickerProgress.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        stickerProgress.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                                matchedSticker = stickerObject;
                                break;
                            }
                            stickerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return;
        }

        // Only the first sticker whose conditions match gets positioned and sized
        if (matchedSticker == null) {
            return;
        }

        if (matchedSticker.has("position")) {
            try {
                String position = matchedSticker.getString("position");
                AnalyticsTracker.INSTANCE.applyPosition(stickerLayout, position, imageView2);
            } catch (Exception ex) {
            }
        }

        try {

            if (matchedSticker.has("image_layout")) {
                JSONObject imageObject = matchedSticker.getJSONObject("image_layout");
                double parentWidth = imageView2.getLayoutParams().width;
                if (imageObject.has("width_multiplier")) {
                    // Both dimensions scale from the product image's layout width. For example,
                    // width 240 with width_multiplier 0.3 gives 72 px.
                    double childWidth = (imageObject.getDouble("width_multiplier") * parentWidth);
                    stickerImg.getLayoutParams().width = (int) childWidth;
                }

                if (imageObject.has("height_multiplier")) {
                    // Height also uses the image width, not its height. For example, 240 with
                    // height_multiplier 0.2 gives 48 px.
                    double childHeight = (parentWidth * imageObject.getDouble("height_multiplier"));
                    stickerImg.getLayoutParams().height = (int) childHeight;
                }
            }
        } catch (Exception ex) {
            Logger.log("error", ex.getMessage());
        }

    }

    /**
     * Details for reviews are loaded into the same ProductModel objects that handleSearchResult
     * later appends, since addAll copies references. The rows refresh when loading finishes, and
     * that callback also clears loadingMore.
     */
    public void enrichProducts(ArrayList<ProductModel> products) {

        productsLoading = true;
        productHelper.loadProductDetails(
                mActivity.getApplicationContext(),
                products,
                disposables,
                showDefaultVariantOnly,
                false,
                metafieldIdentifiers,
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                        productsLoading = false;
                        loadingMore = false;
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                        productsLoading = false;
                        loadingMore = false;
                    }
                });
    }


    /**
     * Same loading, with the flag that requests tag data.
     */
    public void enrichProductsWithTags(ArrayList<ProductModel> products) {

        tileProductsLoading = true;
        productHelper.loadProductDetails(
                mActivity.getApplicationContext(),
                products,
                disposables,
                showDefaultVariantOnly,
                true,
                metafieldIdentifiers,
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                        tileProductsLoading = false;
                        tileProductsLoading = false;
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                    }
                });
    }

    /**
     * Shared-product loading used when the currency option is on; rows are rebound when it
     * finishes.
     */
    private void enrichProductsBasic(ArrayList<ProductModel> products) {
        sharedProductHelper.loadProductDetails(mActivity.getApplicationContext(),
                products, disposables, true, true, metafieldIdentifiers,
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                    }
                });
    }

    /**
     * Replies from the host are routed by what: 4 is request status, 10 is the wishlist result, 12
     * is the sort list.
     */
    private class SearchMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    try {
                        handleRequestStatus(msg);
                    }catch (Exception e){

                    }
                    break;

                case 10:
                    handleProductsResult(msg);
                    break;

                case 12:
                    handleSortResult(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Values selected within one filter are joined with OR and parenthesized; separate filters are
     * joined with AND. For example, color red and blue plus price "10,50" give ("color":"red" OR
     * "color":"blue") AND price:10 TO 50.
     */
    private String buildAlgoliaFilters() {
        StringBuilder stringBuilder = new StringBuilder();
        String requiredString = "";
        if (filterModels != null && filterModels.size() > 0) {
            for (FilterModel filterModel : filterModels) {
                if (filterModel.getSelectedValues().size() > 0) {
                    for (FilterValueModel valueModel : filterModel.getSelectedValues()) {
                        String filter;
                        if ("price".equalsIgnoreCase(filterModel.getName())) {
                            String value = valueModel.getValue();
                            int position = value.lastIndexOf(",");
                            // A price value is split at its last comma into a range: "10,50"
                            // becomes "price:10 TO 50".
                            filter = filterModel.getName() + ":" + value.substring(0, position) +" TO "+ value.substring(position + 1, value.length());
                        } else{
                            filter =
                                    "\"" + filterModel.getName() + "\"" + ":" + "\"" + valueModel.getValue() + "\"";
                        }

                        if (TextUtils.isEmpty(requiredString))
                            requiredString =
                                    filter;
                        else
                            requiredString =
                                    requiredString +" OR "+ filter;
                    }

                    // Parentheses are added whenever the text contains "OR", including a single
                    // value that happens to contain those letters; the extra parentheses do not
                    // change the meaning.
                    if (requiredString.contains("OR")) {
                        requiredString = "(" + requiredString + ")";
                    }

                    if (TextUtils.isEmpty(stringBuilder)) {
                        stringBuilder
                                .append(requiredString);
                    } else{
                        stringBuilder
                                .append(" AND ").append(requiredString);
                    }

                    // Reset so the next filter's values start a new group.
                    requiredString= "";
                }
            }
        }
        Logger.log(logTag, "getAlgoliaFilters string >>> " + stringBuilder.toString());
        return stringBuilder.toString();
    }


    /**
     * Facets are fetched only when the integration details contain "filters". "enabled" defaults
     * to true, and an empty URL skips the fetch.
     */
    private void loadFilteredFacets() {
        try {
            if (integrationsModel != null) {
                if (integrationsModel.getDetailsObject() instanceof  JSONObject) {
                    JSONObject configObject = (JSONObject) integrationsModel.getDetailsObject();
                    if (configObject != null) {
                        JSONObject filtersObject = null;
                        filtersObject = configObject.optJSONObject("filters");
                        if (filtersObject != null) {
                            boolean isChecked = filtersObject.optBoolean("enabled", true);
                            if (isChecked) {
                                String filterFacetUrl = filtersObject.optString("filtered_facets_url", "");
                                fetchFilterFacets(filterFacetUrl);
                            }
                            else {
                                Logger.log(logTag, "checkCustomFilter: is disabled");
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){}
    }

    private void fetchFilterFacets(String url) {
        if(!TextUtils.isEmpty(url)) {
            new FilteredFacetsProvider(url, getActivity()).execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object value) {
                            handleFacetsResponse((String) value);

                        }

                        private void handleFacetsResponse(String value) {
                            Logger.log(logTag, "onNext: response >> " + value);
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    // Set for any non-empty response, before it is parsed.
                                    algoliaFiltersLoaded = true;
                                    JSONObject response = new JSONObject(value);
                                    AlgoliaProvider provider = AlgoliaProvider.getInstance();
                                    provider.storeFilters(response);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * The facet fetch is retried on each reconnect until a response has arrived.
     */
    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected && !algoliaFiltersLoaded) {
            loadFilteredFacets();
        }
    }

    @Override
    public void onDataReceived(String message, Bundle bundle) {

    }

    @Override
    public void onStatusChanged(String tag, String source) {

    }

    @Override
    public void onConfigReceived(String tag, String source, ConfigModel model) {

    }

    @Override
    public void onCancelled() {

    }



    /**
     * The order is: local cart first, then the database operation, then the result toast and
     * analytics through handleCartResult, for the operation's own action.
     */
    final void performCartOperation(ShoppingCartItem cartItem,
                                    int cart_operation,
                                    Integer position,
                                    boolean productFound,
                                    Bundle data,
                                    int quantity) {
        CartCounter.updateItem(localCart, cartItem, productFound, prefs.getString("excluded_attributes", null));
        String message = cartService.performDBOperation(cartItem, cart_operation,quantity);
        handleCartResult(cartItem, cart_operation, message, data);
    }

    @Override
    public void onFinished() {

    }
}
