/*
 * Runs a search-as-you-type product screen. Each edit clears the results, and 600 ms after the
 * last keystroke searchProducts calls performSearch. performSearch queries the provider named by
 * the integration type that fetchSearchConfig loaded, or ShopifyProductSearch when there is none.
 * Replies arrive on the main thread. showProducts drops replies for a keyword no longer in the box
 * and appends products to productList, while showKeywords and showCategories fill the header
 * lists. ProductListAdapter shows header rows at positions 0 to 2, then products from
 * headerOffset, then a footer. Scrolling near the end asks for the next page with currentTag as
 * cursor, gated by productsEnd and loadingMore. An empty box shows a category fragment instead.
 */
package ecommerce.plobalapps.preview.activities;

import io.reactivex.observers.DisposableObserver;
import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.fragments.CartAdapter;
import ecommerce.plobalapps.preview.fragments.CategoriesFragment;
import ecommerce.plobalapps.preview.fragments.CategoryGridFragment;
import ecommerce.plobalapps.preview.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.providers.klevu.KlevuProvider;
import ecommerce.plobalapps.shopify.providers.liquid.LiquidSearchProvider;
import ecommerce.plobalapps.shopify.providers.search.InstantSearchKeywordsProvider;
import ecommerce.plobalapps.shopify.providers.search.InstantSearchProductsProvider;
import ecommerce.plobalapps.shopify.providers.search.SearchaniseProvider;
import ecommerce.plobalapps.shopify.providers.shopify.ShopifyProductSearch;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

/**
 * This activity is used for product search
 */
public class SearchProductNewActivity extends BaseActivity implements FragmentCommunication {
    /**
     * Set once the no-network message has been shown during a scroll to the end. The scroll
     * listener clears it as soon as the end is out of view, so the message appears at most once
     * per arrival at the end.
     */
    boolean errorShown = false;
    /**
     * Read in onCreate from Utility using a string resource key. It is passed to the liquid and
     * instant-search providers so they can include or leave out out-of-stock products.
     */
    private boolean showOutOfStock = true;
    private int selectedIndex = -1;
    //top display views
    /**
     * Title shown above the results
     */
    private TextView titleText;
    /**
     * Search text entered by user
     */
    private EditText searchEditText;

    //product list
    private ArrayList<ProductModel> productList;
    /**
     * Product list view
     */

    private RecyclerView productRecyclerView;

    /**
     * Adapter for the product results
     */
    private ProductListAdapter productAdapter;
    /**
     * Progress indicator shown while a search is running
     */
    private DotProgressBar loadingProgressBar;
    /**
     * Placeholder layout shown while no results are listed
     */
    private RelativeLayout noRecentSearchLayout;
    /**
     * App-private preferences named after the package. They are read for the barcode and
     * camera-permission flags, the show_video flag and the product_image_sticker JSON, and written
     * through savePreference after a permission result.
     */
    protected SharedPreferences sharedPrefs;
    /**
     * Product list footer view
     */
    private View footerView;
    /**
     * Dots in the shared footer row. They are shown while a later page is loading and hidden
     * whenever a response, an error or a scroll away from the end settles the request.
     */
    private DotProgressBar footerProgressBar;
    /**
     * Footer text, used for the no-network message when a scroll reaches the end while offline.
     * Most result paths hide it.
     */
    private TextView footerEndText;
    /**
     * Top left side back navigation button
     */
    private ImageView backArrowView;
    /**
     * Search icon
     */
    private ImageView searchIconView;
    /**
     * Takes the place of searchIconView while the box holds text. onTextChanged and the close
     * click swap the two icons.
     */
    private ImageView closeIconView;

    /**
     * Layout manager of the product list. The scroll listener casts the list's manager itself
     * rather than reading this field.
     */
    private LinearLayoutManager layoutManager;
    //keyword and category list
    /**
     * Keyword suggestions
     */
    private RecyclerView keywordsRecyclerView;
    /**
     * Category suggestions
     */
    private RecyclerView categoriesRecyclerView;
    /**
     * Title above the category suggestions
     */
    private TextView categoriesTitleView;
    /**
     * Title and list views inside keywordsHeaderView and categoriesHeaderView. showKeywords,
     * showCategories and the close button toggle their visibility.
     */
    private TextView keywordsTitleView;
    /**
     * Inflated once in onCreate and handed, as the same instance, to every CategoriesHeaderHolder
     * the product adapter creates for row 1. keywordsHeaderView serves row 0 the same way.
     */
    private View categoriesHeaderView;
    private View keywordsHeaderView;
    /**
     * Registered in onResume and unregistered in onPause, so the broadcast is only handled while
     * the screen is in the foreground.
     */
    private CategoryReceiver categoryReceiver;
    /**
     * Single view reused as adapter row 2. productTitleText inside it is set to the
     * suggested-products label once a reply carries a product list.
     */
    private View productTitleView;
    private TextView productTitleText;
    /**
     * Set by fetchSearchConfig from config.object1. While it is null, performSearch uses
     * ShopifyProductSearch. That includes searches started before the service connects.
     */
    private IntegrationsModel integrationsModel;
    /**
     * Passed with every sendRequest from requestFromActivity, so service replies come back to
     * MessageHandler on this activity's thread.
     */
    private Messenger messenger;

    /**
     * Holds the fragment added by loadCategoryFragment. It is visible only while the search box is
     * empty or the search key is pressed with no text. Every text change and every showProductList
     * call makes it INVISIBLE.
     */
    private FrameLayout categoryFragmentContainer;
    /**
     * Handler that delays the search while the user is typing
     */
    private Handler searchHandler = null;
    /**
     * Tag to print analytics logs
     */
    private String logTag = "SrhPg-";
    private ProgressDialog progressDialog = null;
    /**
     * Asked in handleRequestStatus whether a category response is already held, before a new
     * category request is made.
     */
    private AppConfigManager networkManager;
    private PAEventLogger analyticsHelper;
    /**
     * Posted with a 600 ms delay on every non-empty text change. Any pending copy is removed
     * first, so only the last edit in a burst runs a search.
     */
    private Runnable searchRunnable = null;
    /**
     * Taken from "products_end" in a reply for the current keyword. Once true, the scroll listener
     * stops asking for pages. It is not reset when a new keyword is typed; the next matching reply
     * overwrites it.
     */
    private boolean productsEnd = false;
    /**
     * Set true right after performSearch starts a request. A matching reply or showNoResult sets
     * it false. While true, the scroll listener does not start another request.
     */
    private boolean loadingMore = false;
    /**
     * Paging cursor sent as the tag of each search. Each text change resets it to "" so the first
     * request is a fresh search. An empty tag is also the condition for showing keyword and
     * category suggestions.
     */
    private String currentTag = "";
    /**
     * Read from config.object3 in fetchSearchConfig and passed to ShopifyProductSearch.
     */
    private boolean searchEnabled = false;
    private boolean productsVisible = true;

    /**
     * Number of list rows placed before the first product
     */
    private int headerOffset = 3;

    /**
     * Replaced by the list that showKeywords takes from config.object4. categoriesList is replaced
     * by showCategories from config.object3.
     */
    private ArrayList<String> keywordsList;
    private ArrayList<CategoryModel> categoriesList;
    /**
     * Price display flags. They start true and are overwritten by the ProductListAdapter
     * constructor when the price display config has a readable "show" value.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    private int imageHalfWidth;
    /**
     * Set only when the app details carry an image config. onCreateViewHolder uses its image view
     * type to choose the product row layout and size.
     */
    private ImageConfigModel imageConfig;

    /**
     * Loaded from preferences at the end of onCreate. When false, no product row shows the video
     * icon.
     */
    private boolean showVideo;
    private AppDetailsProvider conditionEvaluator;
    private AlertDialog loadingDialog;
    /**
     * Both adapters are set to null on every text change and rebuilt by showKeywords and
     * showCategories for each reply that carries suggestions.
     */
    private KeywordCategoryAdapter keywordsAdapter, categoriesAdapter;

    /**
     * Builds every view and listener. The order matters for two views: header and footer rows are
     * inflated before productRecyclerView is looked up, and the TextWatcher reads
     * loadingProgressBar and productRecyclerView, which are assigned further down. Both are
     * assigned before any user typing can happen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new_product);
        AnalyticsLogger.log(logTag + "onCreate");

        // The category fragment is added into this container later, once the search config
        // arrives.
        categoryFragmentContainer = (FrameLayout) findViewById(R.id.load_category_fragment);

        categoryReceiver = new CategoryReceiver();

        //Getting instance of shared preference
        sharedPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        productList = new ArrayList<>();
        keywordsList = new ArrayList<>();
        categoriesList = new ArrayList<>();
        conditionEvaluator = AppDetailsProvider.getInstance();

        // Default half width in pixels. The config value replaces it only when positive; for
        // example, a half_width_px of 0 keeps 240.
        imageHalfWidth = 240;

        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                imageHalfWidth = imageConfig.getHalf_width_px();
            }
        }

        // The string resource is the key Utility uses to decide whether search results include
        // out-of-stock products.
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Top view
        titleText = (TextView) findViewById(R.id.search_top_title_TextView);

        if (loadingDialog == null) {
            // Built only when absent, so the dialog instance is created once per activity.
            loadingDialog = AnalyticsTracker.createLoadingDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }

        networkManager = AppConfigManager.getInstance(this);
        analyticsHelper = PAEventLogger.getInstance(this);

        // MessageHandler is created on the main thread here, so service replies are handled on the
        // UI thread.
        messenger = new Messenger(new MessageHandler());

        //Top left side backarrow to back navigate
        backArrowView = (ImageView) findViewById(R.id.search_product_backarrow_imageview);
        backArrowView.setColorFilter(ContextCompat.getColor(this, R.color.button_search_back));

        // The keywords header is inflated once and reused as the view of list row 0. Its inner
        // RecyclerView receives keywordsAdapter.
        keywordsHeaderView = layoutInflater.inflate(R.layout.list_item_search, productRecyclerView, false);
        keywordsTitleView = (TextView) keywordsHeaderView.findViewById(R.id.search_top_title);
        keywordsRecyclerView = (RecyclerView) keywordsHeaderView.findViewById(R.id.search_listview);

        // Same layout as the keywords header, reused as list row 1 for category suggestions.
        categoriesHeaderView = layoutInflater.inflate(R.layout.list_item_search, productRecyclerView, false);
        categoriesTitleView = (TextView) categoriesHeaderView.findViewById(R.id.search_top_title);
        categoriesRecyclerView = (RecyclerView) categoriesHeaderView.findViewById(R.id.search_listview);

        //Recent Search container
        noRecentSearchLayout = (RelativeLayout) findViewById(R.id.search_product_no_recent_search_relativelayout);

        // Reused as list row 2 for the "suggested products" title.
        productTitleView = layoutInflater.inflate(R.layout.list_item_title_product, productRecyclerView, false);
        productTitleText = (TextView) productTitleView.findViewById(R.id.search_top_title);

        //Search logic handler
        searchHandler = new Handler();
        // Runs on the main thread after the typing delay. Cancelling first disposes the tracked
        // requests for the previous keyword before the new one starts.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                //Canceling pending requests
                cancelPendingSearch();
                //Calling products request
                searchProducts();
            }
        };


        // The camera banner is shown only when the barcode scanner preference is on and the
        // has_camera_permission preference was saved as false. An unsaved permission preference
        // defaults to true, so no banner appears.
        if (sharedPrefs.getBoolean(getString(R.string.barcode_scanner), false) &&
                !sharedPrefs.getBoolean(getString(R.string.has_camera_permission), true)) {
            RelativeLayout enablePermissionRelativeLayout =
                    (RelativeLayout) findViewById(R.id.search_enable_permission_relativeLayout);

            enablePermissionRelativeLayout.setVisibility(View.VISIBLE);

            TextView enablePermissionLink =
                    (TextView) findViewById(R.id.search_enable_permission_clickhere_TextView);

            enablePermissionLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] permission = {Manifest.permission.CAMERA};
                    // Request code 2 is the one onRequestPermissionsResult handles; any other code
                    // goes to the superclass.
                    ActivityCompat.requestPermissions(SearchProductNewActivity.this, permission, 2);
                }
            });

        }

        //when clicked on backarrow
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending transition is set right after finish so the closing animation plays
                // when leaving the screen.
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });

        //search view
        searchIconView = (ImageView) findViewById(R.id.search_product_searchicon_imageview);
        searchIconView.setColorFilter(ContextCompat.getColor(this, R.color.button_search_back));
        closeIconView = (ImageView) findViewById(R.id.search_product_closeicon_imageview);
        closeIconView.setColorFilter(ContextCompat.getColor(this, R.color.button_search_back));
        //clear search on click of close button
        closeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clearing pending search operation
                cancelPendingSearch();
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // category view. The lines after it then hide the keyword and category headers,
                // which onTextChanged leaves alone.
                searchEditText.setText("");
                closeIconView.setVisibility(View.GONE);
                searchIconView.setVisibility(View.VISIBLE);
                categoriesTitleView.setVisibility(View.GONE);
                keywordsTitleView.setVisibility(View.GONE);
                categoriesRecyclerView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
            }
        });
        // Built not cancelable, so once shown the user cannot dismiss it with back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        //filter search
        searchEditText = (EditText) findViewById(R.id.search_product_search_edittext);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setCursorVisible(true);
            }

        });

        // Drives the search: every change resets the adapters, then shows either the category view
        // or a searching state.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Nulling the adapters makes the next showProductList build a new
                // ProductListAdapter, and makes the next suggestion replies build fresh keyword
                // and category adapters.
                productAdapter = null;
                keywordsAdapter = null;
                categoriesAdapter = null;
                categoryFragmentContainer.setVisibility(View.INVISIBLE);
                // True when the box has just become empty. Deleting the last character gives
                // s.length() 0 and count 0. Typing "a" into an empty box gives count 1 and takes
                // the search branch.
                if (count <= 0 && s.length() <= 0) {
                    if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    closeIconView.setVisibility(View.GONE);
                    searchIconView.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.select_from_category));
                    productRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.VISIBLE);
                    // Restores the three header rows for the next search.
                    headerOffset = 3;
                } else {
                    // A different keyword starts from an empty result list. The first reply then
                    // fills the list from index 0.
                    productList.clear();
                    closeIconView.setVisibility(View.VISIBLE);
                    searchIconView.setVisibility(View.GONE);
                    noRecentSearchLayout.setVisibility(View.VISIBLE);
                    // Shows the searching message with the trimmed text, for example "<searching
                    // message> \"shoe\"" for "shoe ".
                    titleText.setText(getString(R.string.search_product_searching_product_message)
                            + " \"" + searchEditText.getText().toString().trim() + "\"");
                    // Debounce: typing "shoe" quickly posts the runnable four times. Each post
                    // removes the previous one, so one search runs 600 ms after the final "e".
                    searchHandler.removeCallbacks(searchRunnable);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    // An empty cursor makes performSearch ask for the first page and lets keyword
                    // and category suggestions be shown.
                    currentTag = "";
                    // Attaches a new, empty adapter. The list is then hidden just below until a
                    // reply makes it visible.
                    showProductList();
                    //Creating new request after a short delay
                    searchHandler.postDelayed(searchRunnable, 600);
                    productRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.INVISIBLE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the search action is consumed. With text, the existing results are
                // redisplayed and no new request is made. Without text, the category view comes
                // back. Both cases hide the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //text length check
                    if (searchEditText.getText().length() != 0) {
                        //check if list is available
                        if (productList != null && productList.size() > 0) {
                            showProductList();
                        }
                    } else {
                        categoryFragmentContainer.setVisibility(View.VISIBLE);
                    }
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            searchEditText.getWindowToken(), 2
                    );
                    consumed = true;
                }
                return consumed;
            }
        });
        // The footer row is inflated once, and the same view is passed to every ProductListAdapter
        // as its footer row.
        footerProgressBar = (DotProgressBar) (footerView = layoutInflater.inflate(R.layout.home_page_footer, productRecyclerView, false)).findViewById(R.id.home_screen_collections_popular_product_progress);
        //The footer view when product end occurs
        footerEndText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        //Products list view
        productRecyclerView = (RecyclerView) findViewById(R.id.search_product_productlist_listview);
        layoutManager = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(layoutManager);
        keywordsRecyclerView.setHasFixedSize(false);
        keywordsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoriesRecyclerView.setHasFixedSize(false);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The product list reports a fixed size. The keyword and category lists do not, because
        // their number of items changes with each reply.
        productRecyclerView.setHasFixedSize(true);
        loadingProgressBar = (DotProgressBar) findViewById(R.id.search_product_progressbar);
        //gradually fetch products
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page when the end of the list is visible
                if ((((LinearLayoutManager) productRecyclerView.getLayoutManager()).findLastVisibleItemPosition() + headerOffset >= productList.size())) {
                    try {
                        // A page is requested only while the end has not been reported and no
                        // request is in flight.
                        if (!productsEnd) {
                            if (!loadingMore) {
                                if (footerEndText.getVisibility() == View.VISIBLE) {
                                    footerEndText.setVisibility(View.GONE);
                                }
                                if (networkUtils.isConnected()) {
                                    //footer progress bar and product end text view
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                    if (footerEndText.getVisibility() == View.VISIBLE) {
                                        footerEndText.setVisibility(View.GONE);
                                    }
                                    //Canceling pending requests
                                    cancelPendingSearch();
                                    //Calling products request
                                    searchProducts();
                                } else {
                                    //no network
                                    if (footerEndText.getVisibility() == View.GONE) {
                                        // While offline, the footer text shows the end-of-products
                                        // error, and the toast-style message is shown only once
                                        // thanks to errorShown.
                                        footerEndText.setText(R.string.popular_product_end_error);
                                        footerEndText.setVisibility(View.VISIBLE);
                                    }
                                    if (!errorShown) {
                                        //show error only once
                                        showMessage(getString(R.string.check_internet));
                                        footerProgressBar.setVisibility(View.GONE);
                                        errorShown = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while requesting a page is reported through ErrorReportTask
                        // instead of crashing the scroll callback.
                        new ErrorReportTask(SearchProductNewActivity.this, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Leaving the end area re-arms the offline message and hides the footer dots.
                    errorShown = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // Read last, so the flag is set before any product row is bound.
        loadShowVideoFlag();
    }

    /**
     * Chooses and adds the category fragment for an app feature id. The feature JSON for str is
     * parsed first. If it is missing or cannot be parsed, the settings of feature "25" are used.
     * Its "layout_id" picks CategoryGridFragment, CartAdapter or CategoriesFragment by comparing
     * it with string resources. Any failure keeps the default "28", which leads to
     * CategoriesFragment unless a resource holds that value. The feature id is passed as
     * "app_feature_id" only when non-empty.
     */
    private void loadCategoryFragment(String str) {
        String layout_id = "28";
        try {
            JSONObject layoutSettings = null;
            if (!TextUtils.isEmpty(str)) {
                try {
                    String config = cartUtils.getFeatureJson(str);
                    if (!TextUtils.isEmpty(str)) {
                        layoutSettings = new JSONObject(config);
                    }
                } catch (Exception ex) {

                }
            }
            if (layoutSettings == null) {
                layoutSettings = cartUtils.getFeatureByName("25");
            }
            // If the fallback settings are also null, this line throws and the outer catch keeps
            // the default layout id.
            if (!layoutSettings.isNull("layout_id")) {
                layout_id = layoutSettings.getString("layout_id");
            }
        } catch (Exception ignored) {

        }
        FragmentTransaction supportFragmentManager = getSupportFragmentManager().beginTransaction();
        if (layout_id.equals(getString(R.string.layout_id_category_4))) {
            CategoryGridFragment fragment = new CategoryGridFragment();
            Bundle bundle;
            if (!TextUtils.isEmpty(str)) {
                bundle = new Bundle();
                bundle.putString("app_feature_id", str);
                fragment.setArguments(bundle);
            }
            // add rather than replace: each call puts another fragment into the same container.
            supportFragmentManager.add(R.id.load_category_fragment, fragment, "");
        } else if (layout_id.equals(getString(R.string.layout_id_category_2)) || layout_id.equals(getString(R.string.layout_id_category_3)) || layout_id.equals(getString(R.string.layout_id_category_5))) {
            CartAdapter fragment = new CartAdapter();
            Bundle bundle;
            if (!TextUtils.isEmpty(str)) {
                bundle = new Bundle();
                bundle.putString("app_feature_id", str);
                fragment.setArguments(bundle);
            }
            supportFragmentManager.add(R.id.load_category_fragment, fragment, "");
        } else {
            // The default fragment gets no arguments, even when a feature id was given.
            supportFragmentManager.add(R.id.load_category_fragment, new CategoriesFragment(), "");
        }
        supportFragmentManager.commit();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item ) {
        // The toolbar home item closes the screen. The item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Refreshes bound rows when coming back, for example after a product page. It also sends the
     * screen analytics event on every resume and registers categoryReceiver, which onPause
     * unregisters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        //Analytics mobile search
        trackSearchAnalytics();
        registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));
    }


    /**
     * Sends one screen event whose feature name and action come from string resources, with a
     * platform macro. Failures go to ErrorReportTask with the app id instead of crashing onResume.
     */
    private void trackSearchAnalytics() {
        try {
            JSONObject jsonTag = new JSONObject();
            String featureName = getString(R.string.tag_analytics_search);
            jsonTag.put(getString(R.string.tag_analytics_feature_name), featureName);
            jsonTag.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> analyticsMacro = new HashMap<>();
            analyticsMacro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(analyticsMacro, jsonTag);
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(categoryReceiver);
    }

    /**
     * Fragments in the container ask for data through this method. The activity's messenger is
     * attached so replies reach MessageHandler.
     */
    @Override
    public void requestFromActivity(int requestCode, Bundle data) {
        sendRequest(requestCode, data, messenger);
    }

    /**
     * The remaining FragmentCommunication callbacks are empty on this screen. Only
     * requestFromActivity has behaviour.
     */
    @Override
    public void onDataReceived(String itemId, Bundle data) {

    }

    @Override
    public void onStatusChanged(String status, String itemId) {

    }

    @Override
    public void onConfigReceived(String itemId, String layoutSetting, ConfigModel configModel) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onFinished() {

    }

    /** The categories asked for again (request 39) have come ("category_broadcast"): the loading dots go. */
    private class CategoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles message 4 from the service. The dots are hidden first. If no category response is
     * held and the request failed, request 39 is sent again while online, and the dots stay until
     * CategoryReceiver hides them. Offline, the title shows the no-internet text instead.
     */
    private void handleRequestStatus(Message msg) {
        loadingProgressBar.setVisibility(View.GONE);
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (!networkManager.hasCategoryResponse() && !requestStatus) {
                if (networkUtils.isConnected()) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    requestFromActivity(39, null);

                } else {
                    titleText.setText(getString(R.string.internet_unavailble));
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(this,
                    ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The back transition mirrors the one used by the back arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Starts one search request for the text in the box, for the first page or for the page named
     * by currentTag. headerOffset is reset to 3 on every call, paging included, and the show
     * methods may lower it again. With an empty box nothing is sent and loadingMore is left as it
     * was.
     */
    private void searchProducts() {
        try {
            headerOffset = 3;
            if (networkUtils.isConnected()) {
                if (searchEditText.getText().toString().length() != 0) {
                    //searching state
                    if (productList != null && productList.size() > 0) {
                        // The full-screen dots show only for a first page. Later pages rely on the
                        // footer dots set by the scroll listener.
                        loadingProgressBar.setVisibility(View.GONE);
                    } else {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    AnalyticsLogger.log(logTag + getResources().getString(R.string.keywords) + "-" + searchEditText.getText().toString());
                    performSearch();
                    // The reply handlers run later on the main thread, so this true is set before
                    // any handler can reset it to false.
                    loadingMore = true;
                }
            } else {
                showMessage(getString(R.string.check_internet));
                // Offline, the request state is cleared so a later scroll can try again, and the
                // title reflects whether the box is empty.
                loadingMore = false;
                footerProgressBar.setVisibility(View.GONE);
                footerEndText.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    titleText.setText(getString(R.string.select_from_category));
                } else {
                    titleText.setText(getString(R.string.check_internet));
                }
                loadingProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Loading the search config waits for the service connection. Searches before this point have
     * no integrationsModel.
     */
    @Override
    protected void onServiceConnected(ComponentName comp, IBinder iBinder) {
        fetchSearchConfig();
    }

    /**
     * Fetches the "search" feature config on an IO thread and handles it on the main thread.
     * object1 becomes the integration model, object2 the feature id for the category fragment, and
     * object3 the search flag. Missing objects keep the current values. Errors are ignored, and an
     * exception in the handler skips loading the fragment.
     */
    private void fetchSearchConfig() {
        new GetConfigHandler(this, getString(R.string.search), new JSONObject()).sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object o) {
                handleConfig((ConfigModel) o);
            }

            public void handleConfig(ConfigModel config) {
                try {
                    String app_feature_id = "";
                    if (config.object1 != null) {
                        integrationsModel = (IntegrationsModel) config.object1;
                    }
                    if (config.object2 != null) {
                        app_feature_id = (String) config.object2;
                    }
                    if (config.object3 != null) {
                        searchEnabled = (Boolean) config.object3;
                    }
                    // Runs even with an empty feature id, in which case loadCategoryFragment falls
                    // back to feature "25".
                    loadCategoryFragment(app_feature_id);
                } catch (Exception ex) {

                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Only request code 2, from the camera banner, is handled here. When the permission is
     * granted, the saved flag becomes true, this screen closes and the barcode scanner opens with
     * autofocus on and flash off. When it is denied or the result array is empty, a non-cancelable
     * dialog explains it. Its OK button stores false, so the banner shows again next time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            Logger.log(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, open the barcode scanner
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            savePreference(getString(R.string.has_camera_permission), true);
            finish();
            startActivity(intent);
            return;
        } else {
            Logger.log(logTag, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                savePreference(getString(R.string.has_camera_permission), false);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("Ok", listener)
                .show();
    }

    /**
     * Called at the end of onCreate. A missing preference means no video icons.
     */
    private void loadShowVideoFlag() {
        showVideo = sharedPrefs.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Loads a product image into a square of the home_page_item_height dimension. The first try
     * resizes, transforms and centers the image. If that fails, a second try applies only the
     * transformation. A second failure, or a null imageInfo, shows the no-image drawable. Every
     * outcome hides the row's progress dots.
     */
    private void loadProductImage(Picasso picasso, final ImageView productImage, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            int halfImageWidth = (int) getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc()).resize(halfImageWidth, halfImageWidth).transform(new ResizeTransformation(this, halfImageWidth, halfImageWidth)).centerInside().into(productImage, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(SearchProductNewActivity.this, halfImageWidth, halfImageWidth))
                            .into(productImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    productImage.setImageResource(R.drawable.icon_product_no_image);
                                }

                            });
                }
            });

        } else {
            productImage.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one request for the current text and currentTag, both captured now. Replies and error
     * data then carry the keyword the request was made for, and showProducts and showNoResult
     * compare it with the box later. The integration type chooses the provider. A type not listed
     * here sends no request.
     */
    private void performSearch() {
        String keyword = searchEditText.getText().toString();
        String tag = currentTag;
        if (integrationsModel != null) {
            switch (integrationsModel.getType()) {
                case "shopify_liquid":
                    // This subscription is not added to disposables, so cancelPendingSearch does
                    // not stop it. A stale reply is still filtered by the keyword check in
                    // showProducts.
                    new LiquidSearchProvider(this, integrationsModel, keyword, tag, logTag, showOutOfStock).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleConfig((ConfigModel) o);
                        }

                        public void handleConfig(ConfigModel config) {
                            try {
                                showProducts(config);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Any provider error becomes a "no_api_call" status for the requested
                        // keyword. showNoResult ignores it if the box has changed since.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonData = new JSONObject();
                                jsonData.put(getString(R.string.keywords), keyword);
                                jsonData.put(getString(R.string.status), "no_api_call");
                                showNoResult(jsonData);
                            } catch (Exception ignored) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
                // The details object must have "enabled" true. Then each enabled entry of
                // "showing_sections" is handled in array order. If "enabled" is false or missing,
                // a products-only request is sent. A null details object, or an enabled one
                // without sections, sends nothing.
                case "instantsearchplus":
                    if (integrationsModel.getDetailsObject() != null) {
                        try {
                            JSONObject detailsObj = (JSONObject) integrationsModel.getDetailsObject();
                            if (detailsObj != null && detailsObj.has("enabled") && detailsObj.getBoolean("enabled")) {
                                if (detailsObj != null && detailsObj.has("showing_sections")) {
                                    JSONArray showingSections = detailsObj.getJSONArray("showing_sections");
                                    boolean categoriesEnabled = false;
                                    // Order matters. With sections [keywords, categories,
                                    // products] all enabled and an empty tag, this sends a keyword
                                    // request, sets categoriesEnabled and sends a product request
                                    // with categories. With products listed before categories, the
                                    // product request gets false.
                                    for (int i = 0; i < showingSections.length(); i++) {
                                        if (showingSections.getJSONObject(i).getBoolean("enabled")) {
                                            String type = showingSections.getJSONObject(i).getString("type");
                                            String url = showingSections.getJSONObject(i).getString("url");
                                            // A section type other than the three known ones keeps
                                            // -1 and matches no case, so it is skipped.
                                            int sectionCount = -1;
                                            switch (type) {
                                                case "keywords":
                                                    sectionCount = 0;
                                                    break;
                                                case "categories":
                                                    sectionCount = 1;
                                                    break;
                                                case "products":
                                                    sectionCount = 2;
                                                    break;
                                            }
                                            switch (sectionCount) {
                                                case 0:
                                                    // Keyword suggestions are only asked for on the
                                                    // first page, when the tag is empty.
                                                    if (TextUtils.isEmpty(tag)) {
                                                        //keywords
                                                        new InstantSearchKeywordsProvider(this, url, keyword, tag, showOutOfStock).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                                                .subscribeWith(new Observer() {
                                                                    @Override
                                                                    public void onNext(Object o) {
                                                                        handleConfig((ConfigModel) o);
                                                                    }

                                                                    @Override
                                                                    public void onSubscribe(Disposable disposable) {
                                                                        // Added to disposables so the next
                                                                        // cancelPendingSearch disposes this request.
                                                                        disposables.add(disposable);
                                                                    }

                                                                    public void handleConfig(ConfigModel config) {
                                                                        try {
                                                                            // A reply without a keyword list hides the keyword
                                                                            // header rows instead of leaving stale suggestions.
                                                                            if (config.object4 != null) {
                                                                                //Showing keywords
                                                                                showKeywords(config);
                                                                            } else {
                                                                                loadingProgressBar.setVisibility(View.GONE);
                                                                                keywordsTitleView.setVisibility(View.GONE);
                                                                                keywordsRecyclerView.setVisibility(View.GONE);
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            loadingProgressBar.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            if (showingSections.length() == 0) {
                                                                                JSONObject jsonData = new JSONObject();
                                                                                jsonData.put(getString(R.string.keywords), keyword);
                                                                                jsonData.put(getString(R.string.status), "no_api_call");
                                                                                showNoResult(jsonData);
                                                                            }
                                                                        } catch (Exception ignored) {

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }
                                                                });
                                                    }
                                                    break;
                                                case 1:
                                                    //categories
                                                    if (TextUtils.isEmpty(tag)) {
                                                        // The categories section sends no request of its
                                                        // own. It only flags the product request made later
                                                        // in the loop.
                                                        categoriesEnabled = true;
                                                    }
                                                    break;
                                                case 2:
                                                    new InstantSearchProductsProvider(this, integrationsModel.getUrl(), keyword, tag, showOutOfStock, categoriesEnabled)
                                                            .execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                                                        @Override
                                                        public void onNext(Object o) {
                                                            handleConfig((ConfigModel) o);
                                                        }

                                                        @Override
                                                        public void onSubscribe(Disposable disposable) {
                                                            disposables.add(disposable);
                                                        }

                                                        public void handleConfig(ConfigModel config) {
                                                            try {
                                                                showProducts(config);
                                                                // Categories are shown only for first-page replies,
                                                                // so paging keeps the header rows from the first
                                                                // reply.
                                                                if (TextUtils.isEmpty(tag)) {
                                                                    showCategories(config);
                                                                }
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            try {
                                                                JSONObject jsonData = new JSONObject();
                                                                jsonData.put(getString(R.string.keywords), keyword);
                                                                jsonData.put(getString(R.string.status), "no_api_call");
                                                                showNoResult(jsonData);
                                                            } catch (Exception ignored) {

                                                            }
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                //products
                                new InstantSearchProductsProvider(this, integrationsModel.getUrl(), keyword, tag, showOutOfStock, false)
                                        .execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleConfig((ConfigModel) o);
                                    }

                                    @Override
                                    public void onSubscribe(Disposable disposable) {
                                        disposables.add(disposable);
                                    }

                                    public void handleConfig(ConfigModel config) {
                                        try {
                                            showProducts(config);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            JSONObject jsonData = new JSONObject();
                                            jsonData.put(getString(R.string.keywords), keyword);
                                            jsonData.put(getString(R.string.status), "no_api_call");
                                            showNoResult(jsonData);
                                        } catch (Exception ignored) {

                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } catch (Exception ignored) {

                        }

                    }
                    break;
                case "searchanise":
                    // The source-screen string tells this provider the request comes from the
                    // search screen. One reply carries products, keywords and categories.
                    new SearchaniseProvider(this, integrationsModel, keyword, tag, "", getString(R.string.source_screen_search)).execute("").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleConfig((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        public void handleConfig(ConfigModel config) {
                            try {
                                showProducts(config);
                                // Keywords and categories are taken from the same reply only on
                                // the first page.
                                if (TextUtils.isEmpty(tag)) {
                                    showKeywords(config);
                                }
                                if (TextUtils.isEmpty(tag)) {
                                    showCategories(config);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonData = new JSONObject();
                                jsonData.put(getString(R.string.keywords), keyword);
                                jsonData.put(getString(R.string.status), "no_api_call");
                                showNoResult(jsonData);
                            } catch (Exception ignored) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
                case "klevu":
                    new KlevuProvider(this, integrationsModel, keyword, tag, getString(R.string.source_screen_search)).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleConfig((ConfigModel) o);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        public void handleConfig(ConfigModel config) {
                            try {
                                showProducts(config);
                                if (TextUtils.isEmpty(tag)) {
                                    showKeywords(config);
                                }
                                if (TextUtils.isEmpty(tag)) {
                                    showCategories(config);
                                }
                            } catch (Exception ex) {
                                // Unlike the other providers, a failure while showing a reply is
                                // also reported as a no-result for the keyword.
                                try {
                                    JSONObject jsonData = new JSONObject();
                                    jsonData.put(getString(R.string.keywords), keyword);
                                    jsonData.put(getString(R.string.status), "no_api_call");
                                    showNoResult(jsonData);
                                } catch (Exception ignored) {

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonData = new JSONObject();
                                jsonData.put(getString(R.string.keywords), keyword);
                                jsonData.put(getString(R.string.status), "no_api_call");
                                showNoResult(jsonData);
                            } catch (Exception ignored) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
            }

        } else {
            // Used when no integration is configured. The reply is reshaped into the form
            // showProducts reads: object1 stays the product list, object2 becomes the status JSON,
            // and object3 and object4 are cleared so no category or keyword rows follow.
            new ShopifyProductSearch(
                    SDKUtility.graphClient(), getApplicationContext(), searchEnabled)
                    .search(keyword, null, tag).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
                @Override
                public void onNext(Object o) {
                    handleConfig((ConfigModel) o);
                }

                public void handleConfig(ConfigModel config) {
                    try {
                        JSONObject strResponse = new JSONObject();
                        String tag = (String) config.object3;
                        // In this reply object2 holds a Boolean and object3 the next cursor,
                        // before they are replaced below.
                        Boolean productsEnd = (Boolean) config.object2;
                        strResponse.put(getString(R.string.keywords), keyword);
                        // The Boolean is inverted: object2 false gives "products_end" true, so
                        // paging stops, and object2 true gives false.
                        if (!productsEnd) {
                            strResponse.put("products_end", true);
                        } else {
                            strResponse.put("products_end", false);
                        }
                        strResponse.put("TAG", tag);
                        // The status is always true for a reply that arrived. Failures come
                        // through onError instead.
                        strResponse.put("REQUEST_STATUS", true);
                        config.object2 = strResponse;
                        config.object3 = null;
                        config.object4 = null;
                        showProducts(config);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put(getString(R.string.keywords), keyword);
                        jsonData.put(getString(R.string.status), "no_api_call");
                        showNoResult(jsonData);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Fills the keyword header from config.object4. A non-empty list shows row 0 with a new
     * adapter. When the same reply has no product list in object1, headerOffset also drops by one,
     * for example from 3 to 2. An empty or missing list hides the keyword rows.
     */
    private void showKeywords(ConfigModel config) {
        loadingProgressBar.setVisibility(View.GONE);
        if (config.object4 != null) {
            keywordsList = (ArrayList<String>) config.object4;
            if (keywordsList.size() > 0) {
                //show header
                if (config.object1 == null) {
                    productRecyclerView.setVisibility(View.VISIBLE);
                    headerOffset--;
                }
                productRecyclerView.setVisibility(View.VISIBLE);
                keywordsTitleView.setVisibility(View.VISIBLE);
                keywordsRecyclerView.setVisibility(View.VISIBLE);
                keywordsTitleView.setText(getString(R.string.product_keyword));
                // The adapter is given the list object itself, so keywordsList and the adapter
                // share it.
                keywordsAdapter = new KeywordCategoryAdapter(this, keywordsList, "keywords", null);
                keywordsRecyclerView.setAdapter(keywordsAdapter);
            } else {
                keywordsTitleView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
            }
        } else {
            keywordsTitleView.setVisibility(View.GONE);
            keywordsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showKeywords, for category suggestions in model.object3 and row 1.
     * headerOffset drops by one only when the reply has no product list.
     */
    private void showCategories(ConfigModel model) {
        loadingProgressBar.setVisibility(View.GONE);
        if (model.object3 != null) {
            categoriesList = (ArrayList<CategoryModel>) model.object3;
            if (categoriesList.size() > 0) {
                //show header
                if (model.object1 == null) {
                    productRecyclerView.setVisibility(View.VISIBLE);
                    headerOffset--;
                }
                categoriesTitleView.setVisibility(View.VISIBLE);
                categoriesRecyclerView.setVisibility(View.VISIBLE);
                categoriesTitleView.setText(getString(R.string.product_category));
                // The keyword list argument is null because a "categories" adapter reads only
                // categoryList.
                categoriesAdapter = new KeywordCategoryAdapter(this, null, "categories", categoriesList);
                categoriesRecyclerView.setAdapter(categoriesAdapter);
            } else {
                categoriesTitleView.setVisibility(View.GONE);
                categoriesRecyclerView.setVisibility(View.GONE);
            }
        } else {
            categoriesRecyclerView.setVisibility(View.GONE);
            categoriesTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the status JSON from config.object2, with REQUEST_STATUS, the keyword, "products_end"
     * and "TAG", and the product list from object1. If REQUEST_STATUS is true and the keyword
     * matches the box, products are appended and paging state is updated. A false status or an
     * empty JSON becomes a no-result. Exceptions are printed and the reply is dropped.
     */
    private void showProducts(ConfigModel config) {
        try {
            loadingProgressBar.setVisibility(View.GONE);
            JSONObject strResponse = new JSONObject();
            if (config.object2 != null) {
                strResponse = (JSONObject) config.object2;
            }
            if (strResponse != null && strResponse.length() > 0) {
                // A reply without REQUEST_STATUS throws here, and the outer catch drops it.
                boolean requestStatus = strResponse.getBoolean("REQUEST_STATUS");
                String keywords = "";
                if (strResponse.has(getString(R.string.keywords))) {
                    keywords = strResponse.getString(getString(R.string.keywords));
                }
                if (requestStatus) {
                    footerProgressBar.setVisibility(View.GONE);
                    productRecyclerView.setVisibility(View.VISIBLE);
                    // whether the reply is for the keyword now in the search box
                    boolean forCurrentKeyword = keywords.equalsIgnoreCase(searchEditText.getText().toString());
                    if (strResponse.has("products_end") && forCurrentKeyword) {
                        productsEnd = strResponse.getBoolean("products_end");
                    }
                    ArrayList<ProductModel> productList1 = null;
                    if (config.object1 != null) {
                        productList1 = (ArrayList<ProductModel>) config.object1;
                        // The title row is labelled as soon as a product list is present, even an
                        // empty one.
                        productTitleText.setText(getString(R.string.suggested_products));
                        productTitleText.setVisibility(View.VISIBLE);
                    }
                    // The TAG value is the paging cursor for the next request. It is only read
                    // when the response matches the current keyword.
                    if (strResponse.has("TAG") && forCurrentKeyword) {
                        currentTag = strResponse.getString("TAG");
                    }
                    // ignore responses for a keyword that is no longer in the search box
                    if (forCurrentKeyword) {
                        footerProgressBar.setVisibility(View.GONE);
                        // A matching reply ends the in-flight state, so the scroll listener may
                        // ask for another page.
                        loadingMore = false;
                        loadingProgressBar.setVisibility(View.GONE);
                        if (productList1 != null && productList1.size() > 0) {
                            noRecentSearchLayout.setVisibility(View.GONE);
                            // Read again without a has check. A reply with products but no TAG
                            // throws here, before the products are added, and the page is dropped
                            // by the outer catch.
                            currentTag = strResponse.getString("TAG");
                            try {
                                // Search analytics are sent only when a cursor came back with the
                                // products.
                                if (!TextUtils.isEmpty(currentTag)) {
                                    analyticsHelper.sendSearchAnalytics(getApplicationContext(), searchEditText.getText().toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            titleText.setText(String.format("%s \"%s\"", getString(R.string.search_result), keywords.trim()));
                            // Appending keeps the earlier pages. For example, a first reply of 10
                            // products and a second of 10 leave 20 rows. The adapter count grows
                            // to 20 + 1 + headerOffset.
                            productList.addAll(productList1);
                            if (productsEnd) {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                footerEndText.setVisibility(View.GONE);
                            }
                            showProductList();
                            if (productList.size() == 0) {
                                productTitleText.setVisibility(View.GONE);
                            }
                        } else {
                            // Categories but no products: headerOffset becomes 1. The no-result
                            // title is shown only when nothing was listed before.
                            if (config.object3 != null) {
                                headerOffset = 1;
                                if (productList.size() < 1) {
                                    titleText.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                    titleText.setVisibility(View.VISIBLE);
                                    footerEndText.setVisibility(View.GONE);
                                }
                                productRecyclerView.setVisibility(View.VISIBLE);
                                showProductList();
                            } else {
                                if (productList.size() < 1) {
                                    // No products so far. If the end is reported, the list is
                                    // hidden with a no-result title. Otherwise the next page is
                                    // requested at once. An empty page without the end flag
                                    // therefore leads straight to another request.
                                    if (productsEnd) {
                                        productRecyclerView.setVisibility(View.GONE);
                                        footerEndText.setVisibility(View.GONE);
                                        titleText.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                        titleText.setVisibility(View.VISIBLE);
                                    } else {

                                        productRecyclerView.setVisibility(View.VISIBLE);
                                        footerEndText.setVisibility(View.GONE);
                                        cancelPendingSearch();
                                        //Calling products request
                                        searchProducts();

                                    }
                                    //Call analytics
                                    analyticsHelper.sendSearchAnalytics(getApplicationContext(), searchEditText.getText().toString());
                                } else {
                                    // Products already listed and an empty page: at the end the
                                    // list is just refreshed, otherwise the next page is requested
                                    // with the footer dots showing.
                                    if (productsEnd) {
                                        productRecyclerView.setVisibility(View.VISIBLE);
                                        footerEndText.setVisibility(View.GONE);
                                        showProductList();

                                    } else {
                                        //Footer progress bar show
                                        footerProgressBar.setVisibility(View.VISIBLE);
                                        cancelPendingSearch();
                                        //Calling products request
                                        searchProducts();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A false status hides the list and title row, then reports no result for the
                    // reply's keyword.
                    try {
                        productRecyclerView.setVisibility(View.GONE);

                        productTitleText.setVisibility(View.GONE);
                        JSONObject jsonData = new JSONObject();
                        jsonData.put(getString(R.string.keywords), keywords);
                        jsonData.put(getString(R.string.status), "no_api_call");
                        showNoResult(jsonData);
                    } catch (Exception ignored) {

                    }
                }
            } else {
                try {
                    JSONObject jsonData = new JSONObject();
                    // No usable status JSON: the no-result data uses the trimmed current text.
                    // showNoResult compares that with the untrimmed box, so trailing spaces skip
                    // the no-result display.
                    jsonData.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    jsonData.put(getString(R.string.status), "no_api_call");
                    showNoResult(jsonData);
                } catch (Exception ignored) {

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when the keyword in jsonData matches the box, ignoring case. Loading state, footer
     * and loadingMore are cleared. The title is set to the no-result text, then replaced with the
     * category prompt if the category view is visible. The list-size check writes the same
     * no-result text again, so with products already listed the no-result title still stays.
     */
    private void showNoResult(JSONObject jsonData) {
        try {
            String strResponse1 = jsonData.getString(getString(R.string.keywords));
            if (strResponse1.equalsIgnoreCase(searchEditText.getText().toString())) {
                if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
                footerEndText.setVisibility(View.GONE);
                titleText.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                footerProgressBar.setVisibility(View.GONE);
                loadingMore = false;
                //Check for products list size
                if (categoryFragmentContainer.getVisibility() == View.VISIBLE) {
                    titleText.setText(getString(R.string.select_from_category));
                } else if (productList.size() == 0) {
                    titleText.setText(String.format("%s \"%s\"",
                            getString(R.string.no_search_result),
                            searchEditText.getText().toString().trim()));
                }

            }
        } catch (JSONException e) {
            // A jsonData without the keyword entry throws here, and nothing changes on screen.
            e.printStackTrace();
        }
    }

    /**
     * Disposes every request added to disposables by the providers' onSubscribe callbacks.
     * Subscriptions made with subscribeWith on a DisposableObserver are not added, so this does
     * not stop them.
     */
    private void cancelPendingSearch() {
        disposables.dispose();
    }

    /**
     * Applies the first matching sticker from the "product_image_sticker" JSON array in
     * preferences. Each entry with "show" true and a non-empty "conditions" array is checked
     * against the first variant and the product. A match shows the sticker layout, may load an
     * image, positions it, sizes it from "image_layout" and returns. A non-match hides the layout
     * and the loop goes on. Any failure is swallowed.
     */
    public void applyProductSticker(LinearLayout stickerBackgroundLayout, ImageView productSticker, TextView productStickerText, Variant v, ProductModel product, ImageView productImage, DotProgressBar progressBar) {
        try {
            String stickerData = sharedPrefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerData)) {
                JSONArray stickerConfigArray = new JSONArray(stickerData);
                for (int i = 0; i < stickerConfigArray.length(); i++) {
                    JSONObject stickerConfig = stickerConfigArray.getJSONObject(i);
                    if (stickerConfig.has("show") && stickerConfig.getBoolean("show")) {
                        if (!stickerConfig.isNull("conditions")) {
                            JSONArray conditionArray = stickerConfig.getJSONArray("conditions");
                            if (conditionArray.length() > 0) {
                                // A new evaluator is built for each checked entry. The variant
                                // goes in object1 and the product in object2 of the model it is
                                // given.
                                AppDetailsProvider evaluator = new AppDetailsProvider();
                                ConfigModel model = new ConfigModel();
                                model.object1 = v;
                                model.object2 = product;
                                if (evaluator.matchesConditions(conditionArray, model)) {
                                    stickerBackgroundLayout.setVisibility(View.VISIBLE);
                                    // The title text is hidden for every match. Only image
                                    // stickers get content here.
                                    productStickerText.setVisibility(View.GONE);
                                    stickerBackgroundLayout.bringToFront();
                                    if (stickerConfig.has("type")) {
                                        String type = stickerConfig.getString("type");
                                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                            String url = stickerConfig.getString("url");
                                            if (!TextUtils.isEmpty(url)) {
                                                // The row's sticker dots stay visible until the
                                                // image load succeeds or fails.
                                                progressBar.setVisibility(View.VISIBLE);
                                                ImageLoaderFactory.getImageLoader(getApplicationContext()).load(url).into(productSticker, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        productSticker.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    if (stickerConfig.has("position")) {
                                        String position = stickerConfig.getString("position");
                                        AnalyticsTracker.applyPosition(stickerBackgroundLayout, position, productImage);
                                    }
                                    try {
                                        if (!stickerConfig.has("image_layout")) {
                                            // An entry without "image_layout" is still the match,
                                            // so no later entry is looked at.
                                            return;
                                        }
                                        JSONObject configObj = stickerConfig.getJSONObject("image_layout");
                                        // Both multipliers scale the product image's layout width.
                                        // With a width of 300, a width_multiplier of 0.3 gives 90
                                        // and a height_multiplier of 0.2 gives 60.
                                        double targetWidth = productImage.getLayoutParams().width;
                                        if (configObj.has("width_multiplier")) {
                                            int testWidth = (int) (targetWidth * configObj.getDouble("width_multiplier"));
                                            productSticker.getLayoutParams().width = testWidth;
                                        }
                                        if (configObj.has("height_multiplier")) {
                                            int testHeight = (int) (targetWidth * configObj.getDouble("height_multiplier"));
                                            productSticker.getLayoutParams().height = testHeight;
                                        }
                                        return;
                                    } catch (Exception ex) {
                                        // If sizing fails, the exception is printed and the loop
                                        // continues, so a later matching entry can still be
                                        // applied.
                                        ex.printStackTrace();
                                    }
                                } else {
                                    stickerBackgroundLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Reuses the current adapter when one exists, otherwise builds one with the shared footer
     * view. Either way the list is shown and the category view is made INVISIBLE.
     */
    private void showProductList() {
        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(footerView, this);
            productRecyclerView.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
        productRecyclerView.setVisibility(View.VISIBLE);
        categoryFragmentContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * Only message 4 is handled, through handleRequestStatus, with failures reported instead of
     * thrown. Every other message goes to the default Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    try {
                        handleRequestStatus(msg);
                    } catch (Exception ex) {
                        new ErrorReportTask(SearchProductNewActivity.this,
                                ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, SearchProductNewActivity.this.getClass().getSimpleName()).execute();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Wraps the single categories header view. Each time the adapter creates row type 2, it passes
     * that same view instance.
     */
    public class CategoriesHeaderHolder extends RecyclerView.ViewHolder {

        public CategoriesHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the single keywords header view used for row type 1.
     */
    public class KeywordsHeaderHolder extends RecyclerView.ViewHolder {

        public KeywordsHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One list for headers, products and footer. Positions 0, 1 and 2 are always the keyword,
     * category and title rows. Products start at headerOffset, and the footer sits at
     * productList.size() + headerOffset. For example, with 5 products and headerOffset 3 there are
     * 9 rows: 0 to 2 headers, 3 to 7 products, 8 footer.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int viewType = 1;
        private final Context context;
        private final View footerView;
        private Bitmap likeIcon = null;
        private Bitmap likeIconHover = null;
        private Picasso imageLoader;

        /**
         * Price display flags are read from AppConfig.priceDisplayConfig once, when the adapter is
         * built. A missing or unreadable "show" value keeps the current flag, which starts as
         * true.
         */
        public ProductListAdapter(View view, Context context) {
            // Price display flags are shared activity fields, so building a new adapter also
            // updates them.
            this.context = context;
            this.footerView = view;
            imageLoader = ImageLoaderFactory.getImageLoader(context);
            likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeIconHover = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);

            if (AppConfig.priceDisplayConfig != null) {
                if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                        try {
                            showPercentage = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                        } catch (Exception ignored) {

                        }
                    }
                }
                if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                        try {
                            showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                        } catch (Exception ignored) {

                        }
                    }
                }
                if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                        try {
                            showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }

        /**
         * With products, the footer is the row right after the last product, for example position
         * 8 for 5 products and offset 3. With no products only position 0 qualifies, and
         * getItemViewType has already mapped that position to the keywords header.
         */
        public boolean isFooterPosition(int position) {
            if (productList != null && productList.size() > 0) {
                if (position == productList.size() + headerOffset) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (position == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Checked in order, and the first match wins, so positions 0 to 2 are always headers
         * whatever headerOffset is. Row types: 1 keywords header, 2 categories header, 3 title, 4
         * product, 5 footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (isKeywordsHeader(position)) {
                return 1;
            } else if (isCategoriesHeader(position)) {
                return 2;
            } else if (isProductTitle(position)) {
                return 3;
            } else if (isFooterPosition(position)) {
                return 5;
            } else {
                return 4;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return new KeywordsHeaderHolder(keywordsHeaderView);
                case 2:
                    return new CategoriesHeaderHolder(categoriesHeaderView);
                case 3:
                    return new TitleHolder(productTitleView);
                case 4:
                    // A height of -1 keeps the size given by the row layout. "vertical" and
                    // "square" both use the product_listitem_width dimension, multiplying by 1
                    // leaves it unchanged, and both use the product_list_item_1 layout. Any other
                    // type uses product_list_item at its own size.
                    int height = -1;
                    View view;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "vertical":
                                height = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                height *= 1;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                break;
                            case "square":
                                height = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                break;
                            default:
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                        }
                    } else {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                    }
                    // The same value is passed as width and height, so the product image becomes
                    // square.
                    return new ProductHolder(view, height, height);
                case 5:
                    return new FooterHolder(footerView);
            }
            // Only row types 1 to 5 are produced by getItemViewType. Any other type gets null.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only product rows are bound. Header and footer rows keep the views that were built
            // and filled elsewhere.
            if (holder.getItemViewType() == 4) {
                try {
                    // Maps a list position to a product index. Position 5 with headerOffset 3 is
                    // product 2. An index out of range throws, and the catch below leaves the row
                    // unbound.
                    int newPos = position - headerOffset;
                    if (productsVisible) {
                        final ProductHolder productHolder = (ProductHolder) holder;
                        final ProductModel product = productList.get(newPos);

                        if (product.isOutOfStock()) {
                            // Out-of-stock products are shown at half opacity with the label.
                            // Recycled rows are reset to full opacity otherwise.
                            productHolder.productImage.setAlpha((float) 0.5);
                            productHolder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            productHolder.productImage.setAlpha((float) 1);
                            productHolder.outOfStockText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            // Titles may carry HTML markup, which is rendered rather than shown as
                            // text.
                            productHolder.nameText.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            productHolder.nameText.setText("");
                        }
                        cartUtils.bindProductLabels(product, productHolder.nameText, null, null);
                        productHolder.removeIcon.bringToFront();
                        if (showVideo && !TextUtils.isEmpty(product.getTags())) {
                            // a tag of the form "video|...|...|..." or "youtube|...|...|..." marks a product video
                            String tags[] = product.getTags().split(",");
                            boolean shouldShowVideo = false;
                            for (int i = 0; i < tags.length; i++) {
                                String tag = tags[i];
                                if (tag.contains("|")) {
                                    String videoInfo[] = tag.split("\\|");
                                    if (videoInfo.length == 4) {
                                        try {
                                            String type = videoInfo[0];
                                            if (type.equals("video") || type.equals("youtube")) {
                                                shouldShowVideo = true;
                                                break;
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }
                            }
                            if (shouldShowVideo) {
                                productHolder.videoIcon.setVisibility(View.VISIBLE);
                            } else {
                                productHolder.videoIcon.setVisibility(View.GONE);
                            }
                        } else {
                            productHolder.videoIcon.setVisibility(View.GONE);
                        }
                        loadProductImage(imageLoader, productHolder.productImage, productHolder.imageProgress, product.getImageInfo());
                        // The strike-through is applied to every bound row. Whether the compare-at
                        // price is visible is decided below.
                        productHolder.mrpText.setPaintFlags(productHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        try {
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                // The first variant supplies the price, the discount, the
                                // compare-at price and the sticker conditions. Products without
                                // variants skip all price fields.
                                Variant v = (Variant) product.getVariantList().get(0);
                                float price = v.getPrice();
                                applyProductSticker(productHolder.stickerLayout, productHolder.stickerImage, productHolder.stickerTitle, v, product, productHolder.productImage, productHolder.stickerProgress);

                                if (showPrice) {
                                    // The price is formatted from its float text. A price of 19.5
                                    // is passed as "19.5".
                                    productHolder.discountedPriceText.setText(cartUtils.formatPrice(String.valueOf(price), "product.price"));
                                } else {
                                    productHolder.discountedPriceText.setVisibility(View.GONE);
                                }
                                float percent = v.getTotal_discount();
                                // Only a positive discount shows the percentage and compare-at
                                // price. A total_discount of 20 is formatted from "20.0" and
                                // placed into the percentage-off string.
                                if (percent > 0) {
                                    if (showPercentage) {
                                        String formattedPercent = cartUtils.formatPercentage(String.valueOf(percent));
                                        productHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        productHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), formattedPercent));
                                    }
                                    float mrp = v.getOriginal_price();
                                    if (showOriginalPrice && mrp > 0) {
                                        productHolder.mrpText.setVisibility(View.VISIBLE);
                                        productHolder.mrpText.setText(cartUtils.formatPrice(String.valueOf(mrp), "product.compare_at_price"));
                                    } else {
                                        productHolder.mrpText.setVisibility(View.GONE);
                                    }
                                } else {
                                    productHolder.mrpText.setVisibility(View.GONE);
                                    productHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception ex) {
                            new ErrorReportTask(SearchProductNewActivity.this,
                                    ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                        }
                        productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnalyticsLogger.log(logTag + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                // The product itself travels under "TAG" with ID 0. The detail
                                // screen opens with a scale-up animation starting from this row's
                                // bounds.
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", 0);
                                ActivityOptions options = ActivityOptions
                                        .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                                context.startActivity(intent, options.toBundle());
                            }
                        });
                        // Stores the product index in the holder, and the holder goes into the
                        // view's tag, so code holding the row view can find it.
                        productHolder.imageWidth = newPos;
                        productHolder.itemView.setTag(productHolder);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Products plus header rows plus one footer. With no products the count is headerOffset +
         * 1, for example 4 when headerOffset is 3.
         */
        @Override
        public int getItemCount() {
            if (productList != null && productList.size() > 0) {
                return productList.size() + 1 + headerOffset;
            } else {
                return headerOffset + 1;
            }
        }

        /**
         * Fixed positions, independent of headerOffset.
         */
        public boolean isKeywordsHeader(int position) {
            return position == 0;
        }

        public boolean isCategoriesHeader(int position) {
            return position == 1;
        }

        public boolean isProductTitle(int position) {
            return position == 2;
        }

        /**
         * Holds one product row's views. Width and height of -1 leave the image at its layout
         * size, and the add-to-cart button is always hidden on this screen.
         */
        public class ProductHolder extends RecyclerView.ViewHolder {
            ImageView productImage;
            ImageView shareIcon;
            ImageView removeIcon;
            Button addToCartButton;
            ImageView stickerImage;
            ImageView videoIcon;
            TextView nameText, discountedPriceText, mrpText, discountPercentText, stickerTitle;
            TextView outOfStockText;
            DotProgressBar imageProgress, stickerProgress;
            View itemView;
            int imageWidth;
            LinearLayout actionLayout, stickerLayout;

            public ProductHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                addToCartButton.setVisibility(View.GONE);
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                videoIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
            }
        }

        /**
         * Wraps the shared footer view with the dots and end text, used for row type 5.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Wraps the single product title view used for row type 3.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One adapter class for both suggestion lists. A type of "keywords" reads keywordList; any
     * other type reads categoryList. The list not used by that type may be null.
     */
    public class KeywordCategoryAdapter extends RecyclerView.Adapter {
        private String type = "";
        private List<String> keywordList;
        private List<CategoryModel> categoryList;
        private LayoutInflater inflater;

        KeywordCategoryAdapter(Context context, List<String> keywordList, String type, List<CategoryModel> categoryList) {
            inflater = LayoutInflater.from(context);
            this.keywordList = keywordList;
            this.type = type;
            this.categoryList = categoryList;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SuggestionHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The second argument receives the row type from onCreateViewHolder, but only the
         * adapter's own type chooses the layout.
         */
        public SuggestionHolder createHolder(ViewGroup parent, int position) {
            if (type.equals("keywords")) {
                View v = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new SuggestionHolder(v);
            } else {
                View v = inflater.inflate(R.layout.list_item_category, parent, false);
                return new SuggestionHolder(v);
            }
        }

        public void bindHolder(SuggestionHolder holder, int position) {
            if (type.equals("keywords")) {
                final String keyword = keywordList.get(position);
                holder.titleText.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Tapping the keyword already in the box does nothing. Otherwise
                            // setText fires the TextWatcher, which clears results and schedules
                            // the delayed search, and the block below also starts a search at
                            // once.
                            if (!searchEditText.getText().toString().equalsIgnoreCase(keyword)) {
                                searchEditText.setText(keyword);
                                AnalyticsLogger.log(logTag + "Keyword-setOnClickListener" + keyword);
                                if (networkUtils.isConnected()) {
                                    // Puts the cursor after the inserted keyword before searching.
                                    searchEditText.setSelection(searchEditText.getText().length());
                                    //Canceling pending requests
                                    cancelPendingSearch();
                                    //Calling products request
                                    searchProducts();
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            } else {
                final CategoryModel category = categoryList.get(position);
                holder.titleText.setText(category.getCategory_name());
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // Every row but the last shows a divider. With 3 categories, rows 0 and 1 show one
                // and row 2 does not.
                if (categoryList.size() - 1 > position) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Category rows open the product list only when connected. The category's
                        // id, name and model go as extras, and category analytics are sent first.
                        if (networkUtils.isConnected()) {
                            AnalyticsLogger.log(logTag + "Category-setOnClickListener" + category.getCategory_name());
                            analyticsHelper.sendCategoryAnalytics(getApplicationContext(), category, null);
                            Intent intent = new Intent(getApplicationContext(), ProductActivity.class);
                            intent.putExtra("ID", category.getCategory_id());
                            intent.putExtra(getString(R.string.title), category.getCategory_name());
                            intent.putExtra(getString(R.string.categorymodel), category);
                            startActivity(intent);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the adapter type, so the list for that type must not be null.
            if (type.equals("keywords")) {
                return keywordList.size();
            } else {
                return categoryList.size();
            }
        }

        /**
         * Row views shared by both suggestion layouts. The arrow and divider are only set for
         * category rows.
         */
        public class SuggestionHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView arrowIcon;
            View dividerView;

            SuggestionHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.txtListItem);
                arrowIcon = (ImageView) view.findViewById(R.id.ic_arrow);
                dividerView = view.findViewById(R.id.list_divder);
            }

        }
    }

}
