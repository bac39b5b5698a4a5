package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.CategoryAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.customView.RecyclerViewUtils;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.listeners.OnItemClickedListener;
import plobalapps.android.baselib.listeners.ScrollListener;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.buy3.requests.CheckoutRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import org.json.JSONArray;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.CollectionRequest;
import ecommerce.plobalapps.shopify.buy3.requests.FilteredProductsFetcher;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.ProductsRequest;
import ecommerce.plobalapps.shopify.data.filters.ShopifyFilterMapper;
import ecommerce.plobalapps.shopify.data.search.BoostCommerceHelper;
import ecommerce.plobalapps.shopify.data.search.SearchSpringHelper;
import ecommerce.plobalapps.shopify.data.search.searchanise.SearchaniseHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONException;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import ecommerce.plobalapps.shopify.api.products.ProductApiProvider;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.CartCounter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.google.gson.Gson;
import ecommerce.plobalapps.preview.fragments.VariantChooserFragment;
import ecommerce.plobalapps.preview.utils.UiHelper;
import plobalapps.android.baselib.model.ProductOptions;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.Paint;
import plobalapps.android.baselib.utils.Logger;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;
import android.view.Gravity;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import plobalapps.android.baselib.customView.FlowLayout;

/**
 * Screen that lists the products of one category. Products load through one of several search
 * integrations, or straight from the Shopify storefront, depending on the configured integration
 * type and whether filters are active.
 *
 * Product listing screen. It receives service replies through MessageHandler and drives cart
 * actions, the variant chooser and sharing from the list rows.
 *
 * Product listing screen. It binds the product grid or list and receives filter, sort and product
 * results as Handler messages.
 *
 * Product list screen. It receives filter results from FilterBottomSheet and API responses through
 * ApiResponseListener.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener,ApiResponseListener {

    /**
     * True from onCreate, and again after reloadSettings, until onDestroy. It is static, so it is
     * shared by every ProductActivity instance and reflects whichever one was created or destroyed
     * last.
     */
    public static boolean enabled = false;
    /**
     * Static handle to the most recent ProductActivity, returned by getInstance. onCreate and
     * reloadSettings point it at this activity; onDestroy clears it only while it still points
     * here, so a newer screen created before this one is destroyed keeps its own reference.
     */
    public static ProductActivity instance;
    /**
     * Settings helper for this context. The adapter asks it for a product's position in the
     * wishlist, and a result of -1 is read as not wishlisted, which picks the unliked icon.
     */
    private AppConfigManager baseHelper;
    /**
     * Two managers for the same RecyclerView: the grid one has 2 spans and a span lookup for
     * full-width rows, the list one has 1 span. onCreate attaches only the grid one, and
     * gridEnabled tells the scroll listener which of the two to ask for the last visible position.
     */
    private PAGridLayoutManager gridLayoutManager, listLayoutManager;
    private RecyclerView productList;
    /**
     * Dot spinner inside footerView, which is the adapter's last row. It is shown while a further
     * page is on its way and hidden when a response, a failure or an offline check ends the wait.
     */
    private DotProgressBar footerProgress;
    /**
     * Text in the same footer row. It shows the end-of-list error text after a failed page or an
     * offline scroll, and successful responses that reach the end hide it.
     */
    private TextView endMessage;
    /**
     * Badge text view taken from the cart menu action each time the menu is prepared;
     * updateCartBadge writes the local cart count into it after each cart change.
     */
    private TextView cartBadge;
    private String title;
    /**
     * Footer row inflated once in onCreate. Each new ProductAdapter receives it and returns it for
     * view type 2, so the footer spinner and end text are the same views whichever adapter is
     * attached.
     */
    private View footerView;
    public AppDetailsProvider productHelper;
    /**
     * Set only when the screen is opened with the "LIMESPOT" tag. Its id and extra details go with
     * service requests, and the cart, timing and detail-screen code check it for null before
     * reading its type.
     */
    private LayoutModel layoutModel;
    private boolean isRefreshing;
    /**
     * Blocking please-wait dialog built once in onCreate. The add-to-cart listener shows it while
     * full product details are fetched before the variant chooser opens, and dismisses it in both
     * callbacks.
     */
    private AlertDialog progressDialog;
    private RecyclerView categoryRecyclerView;
    /**
     * Container of the horizontal category strip. It is made visible only when the intent carries
     * more than one category, and the scroll listener receives it so the strip can slide with
     * scrolling.
     */
    private RelativeLayout categoryLayout;
    /**
     * True when the category strip is shown. The adapter then puts a spacer row at position 0, so
     * each adapter position is one higher than the matching products index, and loadConfig keys
     * the promo block at position 1 instead of 0.
     */
    private boolean hasHeader;
    /**
     * Collection blocks keyed by adapter position. loadConfig puts at most one entry in it, the
     * promo JSON. Its size becomes the adapter's footerCount, which is subtracted from positions
     * when product rows are bound, and its keys get the full row width in the span lookup.
     */
    private HashMap<Integer, JSONObject> collectionConfigs;
    /**
     * Reviews config from the product config. While it is non-null each product row asks
     * productHelper to load reviews into its rating bar and review text, and its metafield
     * identifiers are merged into metafieldIdentifiers.
     */
    private JSONObject extraData;
    /**
     * Scroll listener that moves the category strip and triggers paging near the list end;
     * resetProductList calls its reset whenever the list is emptied for a new sort, filter or
     * category.
     */
    private RecyclerViewUtils.ShowHideToolbarOnScrollingListener scrollListener;
    /**
     * Metafields to request with products, merged from the reviews and promo configs. When it is
     * non-empty, fetched pages also go through loadProductMetafields, and the fetchers receive it
     * as ConfigModel.object1.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    /**
     * Bottom bar that holds the sort and filter buttons. refreshLayoutVisibility and the empty and
     * error screens show or hide it, and applyHeaderLayout pins it to the top or bottom of the
     * screen.
     */
    private LinearLayout bottomBar;
    private LinearLayout bottomContent;
    private LinearLayout bottomPositionBar;
    private LinearLayout topLayout;

    /**
     * Row with the sort and filter buttons and the divider between them; the divider is hidden
     * together with the filter button when filtering is not offered.
     */
    private RelativeLayout buttonsLayout;
    private View buttonsDivider;

    private LayoutInflater inflater;

    /**
     * Cart helper created in onCreate. It stores cart operations and returns their result message,
     * sends cart analytics, and is cleared in onDestroy.
     */
    private CartService cartService;

    /**
     * Full-screen spinner shown while the first page loads. Both product response handlers hide it
     * first, whatever the outcome.
     */
    private DotProgressBar progressBar;

    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    /**
     * Sort label. Tapping it or the sort layout opens the sort choices, and updateSortStyle colors
     * or bolds it while a sort is active.
     */
    TextView titleView = null;
    /**
     * Filter label. It shares the filter click listener with its layout, and updateFilterStyle
     * restyles it from isFiltered.
     */
    TextView subtitleView = null;
    FilterClickListener2 clickListener = null;
    /**
     * Sort dialog built by showSortDialog; its item click dismisses it whether or not the sort was
     * applied.
     */
    AlertDialog dialog = null;
    FilterClickListener filterClickListener = null;

    /**
     * Metafield values from the latest response that carried ConfigModel.object3; a response
     * without them sets it to null. renderMetaFields passes it to the collection block.
     */
    private ArrayList<MetaFieldModel> metaFields;

    /**
     * Empty and error screen that covers the list. showEmptyMessage and showErrorMessage reveal it
     * and set its message; a retry or a new category hides it.
     */
    private RelativeLayout emptyContainer;
    private TextView emptyTitle;
    private TextView emptyMessage;

    /**
     * Category being listed, from the intent or the tapped strip entry. Responses fill in its
     * handle or id when they were missing, and loadProducts reads its id, handle and tags for each
     * page.
     */
    private CategoryModel category;
    /**
     * Filters offered for this category, each with a count of selected values. They come from the
     * service reply with TAG list or from the filter screen result, and a category change clears
     * them.
     */
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView rightIcon;
    /**
     * Retry button on the error screen. Its click hides the screen and repeats the first request,
     * either the "LIMESPOT" listing or the sort-options request; the product result handlers hide
     * the button when they show an empty or error message.
     */
    private Button cartButton;
    private boolean pendingFlag;
    private boolean extraFlag;
    /**
     * Image layout config from the app details. Its image view type, vertical, square or other,
     * picks the row layouts and image sizes in onCreateViewHolder, and its half width sets
     * columnCount.
     */
    private ImageConfigModel imageConfig;

    /**
     * Width in pixels for periodic full-width rows: their image size in onCreateViewHolder and the
     * size requested by loadOriginalImage.
     */
    private int bannerWidth;
    /**
     * Messenger around a MessageHandler. sendServiceRequest passes it with each request, so the
     * service's replies come back to MessageHandler on the main thread, sorted by message code.
     */
    private Messenger messenger;
    /**
     * Pixel size for grid cells and image requests. onCreate starts it at 240 and replaces it with
     * the image config's half width when that is above zero.
     */
    private int columnCount;
    /**
     * Read from preferences in onCreate. When true, pages from the search integrations also go
     * through appendProducts before they are shown.
     */
    private boolean shopifyCurrency;

    /**
     * -1 means no sort is chosen. The sort dialog then opens with nothing checked, and the sort
     * label keeps its unselected style.
     *
     * -1 means no sort item is selected.
     *
     * -1 means no sort option is selected, and sortOrder is empty in that state.
     */
    private int selectedSortIndex = -1;
    /**
     * Products loaded so far, in display order. Pages are appended, resetProductList empties it,
     * and a search intent replaces it. Cart and wishlist listeners index into it with the position
     * stored on the clicked view, so its order must match the rows.
     */
    private ArrayList<ProductModel> products = null;
    /**
     * Sort options from the service reply. The dialog and the sheet list their names in this
     * order, so a picked index is also an index here.
     */
    private ArrayList<SortItems> sortItems = null;
    /**
     * Chooses grid or list: the scroll listener, row layouts, holder view ids, discount styling
     * and image background fallback all branch on it.
     */
    private boolean gridEnabled = true;
    private ProductAdapter productAdapter = null;
    /**
     * True while a page request is running. The scroll listener skips paging while it is set, and
     * the response handlers clear it when the page arrives or fails.
     */
    private boolean isLoading = false;
    /**
     * Set from products_end in each successful response. Once true the scroll listener stops
     * asking for pages, and an empty page shows the empty message instead of starting another
     * request.
     */
    private boolean allProductsLoaded = false;
    /**
     * Id of the listed collection. Shopify responses whose ConfigModel.object1 names another id
     * are dropped, so a late reply for the previous category is not appended to the new list.
     */
    private String collectionId = "";
    /**
     * Sort key sent with each fetch: the sort_by of the chosen option, or an empty string when no
     * sort is chosen.
     */
    private String sortOrder = "";
    /**
     * Whether out-of-stock products are listed. It is sent to the search integrations and the
     * variant chooser, and config reads and service responses replace it.
     */
    private boolean showOutOfStock = true;
    /**
     * From preferences. When true, image, loader, card and category backgrounds use the
     * transparent colors instead of the plain ones.
     */
    private boolean transparentBackground = false;
    private boolean sortApplied = false;
    private int selectedFilterIndex = -1;
    /**
     * True when at least one filter has a selected value. It routes loadProducts to the filtered
     * query, picks the no-results text, and keeps the sort and filter bar visible.
     */
    private boolean isFiltered = false;
    /**
     * Lets the offline alert show only once while the user stays at the list end; scrolling away
     * from the end resets it.
     */
    boolean hasShownConnectionError = false;
    /**
     * Intent TAG value. "LIMESPOT" makes the screen load and retry through service code 59 and
     * hides the filter button.
     */
    private String appSource = "";
    private String pageIndex = "1";
    /**
     * From the PLP settings grid.after; -1 turns periodic full-width rows off. With 4 and no
     * header or collections, adapter positions 4, 9 and 14 give (position + 1) % 5 == 0, so they
     * become type-3 rows spanning both columns.
     */
    private int gridAfter = -1;
    private boolean sortEnabled = true;
    /**
     * Whether the filter button may show; set by the product config's filter flag and again by the
     * service's code 34 reply.
     */
    private boolean filterEnabled = true;
    private boolean headerEnabled = true;
    private int retryCount = 0;
    private boolean firstLoad = true;
    /**
     * Categories for the horizontal strip, from the intent. The extra may be absent, and the strip
     * is shown only with more than one entry.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Index of collectionId in categories, used to scroll the strip to the current entry; it stays
     * 0 when no entry matches.
     */
    private int selectedCategoryPosition = 0;
    private boolean isFilterReset = false;
    /**
     * Style version of the sort and filter bar: "version_1" colors the labels and sizes the bar,
     * "version_2" bolds the labels. It is read from preferences in onCreate and reloadSettings.
     */
    private String layoutId = "version_1";
    private ArrayList<FilterModel> selectedFilters = new ArrayList<>();
    /**
     * Filters mapped for the "shopify_filters" integration. loadProducts rebuilds it on each call,
     * so it is non-empty only while that integration is active and a filter is applied.
     */
    private ArrayList<JSONObject> productFilters = null;

    Utility utility;
    /**
     * Shared local cart. The badge counts it, rows read per-product quantities from it, and failed
     * cart operations are reverted in it.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Primary search integration from the PLP config's object1. Its type decides how filter
     * queries are built and which service fetches filtered pages; null means the shared query
     * builder and ProductsRequest.
     */
    private IntegrationsModel integrations;
    /**
     * TAG value of the last page response, handed to the next fetch. resetProductList sets it back
     * to empty, so the first fetch after a sort, filter or category change is sent without one.
     */
    private String emptyText = "";
    /**
     * When true, the toolbar subtitle shows the number of loaded products after each page.
     */
    private boolean showItemCount = false;
    /**
     * Start of the current visit in milliseconds; onResume sets it and onPause measures the time
     * spent against it.
     */
    private long lastUpdateTime = 0L;
    /**
     * Screen that opened this one, from the SOURCE PAGE extra. Empty means cart and timing events
     * report the category analytics tag instead.
     */
    String sourcePage = "";
    /**
     * Copy of filters kept while a filter is active. It is handed to the filter sheet and cleared
     * when the user goes back.
     */
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    /**
     * Second integration from the PLP config's object2. On the unfiltered route its type "algolia"
     * goes through loadCategoryProducts, and any other type, or none, goes to the Shopify
     * fetchers.
     */
    private IntegrationsModel fallbackIntegration;
    /**
     * Flag from the config key show_default_variant_only, set by config and by the code 34 reply,
     * and passed to the product fetchers and to loadProductDetails.
     */
    private boolean hasSortOption;
    /**
     * -1 until a product is clicked. It is an index into products, not an adapter position.
     *
     * Set by a wishlist tap to the products index of that row before toggleWishList runs.
     *
     * -1 means no wishlist click has been recorded yet.
     */
    private int clickedPosition = -1;
    /**
     * Sort bottom sheet; a pick in SortAdapter dismisses it if it is still showing.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * "2" selects the grid-list look, with action icons in the image corners. List mode treats it
     * as "1" for discount display.
     *
     * "1" is the default. "2" switches grid items to the card style with corner actions.
     */
    private String layoutType = "1";
    /**
     * From the price config's show flag; when false the row price is hidden.
     */
    private boolean showPrice = true;
    /**
     * From the original price config's show flag; when true a discounted row shows its compare-at
     * price struck through.
     */
    private boolean hasFilterHeader = true;
    /**
     * From the percentage config's show flag; when true a discounted row shows its percentage off.
     */
    private boolean isFirstLoad = true;
    /**
     * On "init_update_broadcast", config and settings are reloaded in place. It is registered in
     * onCreate and unregistered in onDestroy.
     *
     * Any broadcast it receives reloads config and then settings; the intent's contents are never
     * read.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            reloadSettings();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        enabled = false;
        // Pairs with the registration in onCreate; without it the broadcast manager would keep the
        // destroyed activity and still call loadConfig on it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (instance == this) {
            instance = null;
        }
        // clearService runs only when onCreate got far enough to create the helper.
        if(cartService != null){
            cartService.clearService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");
        // The list must exist before the scroll listener or the adapter read its size, which can
        // happen before any page arrives.
        products = new ArrayList<>();
        // The toolbar title starts as the activity label; onServiceConnected and product responses
        // may replace it.
        title = getTitle().toString();
        baseHelper = AppConfigManager.getInstance(this);
        cartService = new CartService(this);
        // Fallback cell size. The image config below replaces it only with a positive half width,
        // so a half width of 360 gives 360 and 0 keeps 240.
        columnCount = 240;
        // Built once; the add-to-cart listener shows and dismisses this same dialog.
        if (progressDialog == null) {
            progressDialog = UiHelper.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        instance = this;
        enabled = true;
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                columnCount = imageConfig.getHalf_width_px();
            }
        }

        Intent intent = getIntent();
        // The strip's categories come as a parcelable list extra; when the key is missing, the
        // empty list from the field initializer stays.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        // The preference key is the PLP analytics tag followed by is_transparent_bg.
        transparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        bannerWidth = cartUtils.getBannerWidth();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without being attached; ProductAdapter hands this view back as
        // its footer row.
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgress = (DotProgressBar) footerView
                .findViewById(R.id.home_screen_collections_popular_product_progress);

        endMessage = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        categoryRecyclerView = findViewById(R.id.recyclerview_category_list);
        categoryLayout = findViewById(R.id.relative_layout_category_list);
        // Raised above the list so the strip draws over the rows beneath it.
        categoryLayout.bringToFront();
        // A strip with one category has nothing to switch to, so it stays hidden and hasHeader
        // stays false. This runs before loadConfig, which reads hasHeader to key the promo block.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasHeader = true;
            setupCategoryList();
        }

        productList = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Header and footer rows take the full span; product and collection rows go through
        // computeSpanSize. The lookup only runs once an adapter is attached, which
        // invalidateProductList does on the first non-empty page.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return productAdapter.isFooterPosition(position) || productAdapter.isHeaderPosition(position) ? gridLayoutManager.getSpanCount() : computeSpanSize(position);
            }
        });

        // Kept for list mode; the scroll listener asks it instead of the grid manager when
        // gridEnabled is false.
        listLayoutManager = new PAGridLayoutManager(this, 1);
        productList.setLayoutManager(gridLayoutManager);
        productList.setHasFixedSize(true);
        utility = Utility.getInstance(this.getApplicationContext());

        RelativeLayout rlLoaderContainer = footerView.findViewById(R.id.rlLoaderContainer);
        // With a transparent theme the footer loader and the category strip get the transparent
        // and PLP colors.
        if (transparentBackground) {
            rlLoaderContainer.setBackgroundColor(getResources()
                    .getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }
        // Any config refresh broadcast reloads config and settings while this screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));
        //Callback to decide whether to enable or disable the pagination for the recylerview
        productList.addOnScrollListener(scrollListener = new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks whichever layout manager matches the current mode.
                int lastVisiblePosition = (gridEnabled ? gridLayoutManager.findLastVisibleItemPosition() : listLayoutManager.findLastVisibleItemPosition());
                // Paging starts when the last visible row is within three of the loaded count:
                // with 20 products, a last visible position of 17 triggers it and 16 does not. The
                // positions include any header and collection rows.
                if (lastVisiblePosition + 3 >= products.size()) {
                    try {
                        // A running request or a finished list stops paging here, so the many
                        // scroll events near the end send only one request.
                        if (isLoading || allProductsLoaded)
                            return;
                        if (endMessage.getVisibility() == View.VISIBLE)
                            endMessage.setVisibility(View.GONE);
                        if (networkUtils.isConnected()) {
                            // Only a non-empty list shows the footer spinner; for an empty list
                            // requestProducts shows the full-screen spinner instead.
                            if (products.size() > 0)
                                footerProgress.setVisibility(View.VISIBLE);
                            if (endMessage.getVisibility() == View.VISIBLE) {
                                endMessage.setVisibility(View.GONE);
                            }
                            requestProducts();
                        } else {
                            // Offline at the end of the list, the footer shows the end error text,
                            // and the alert shows only once until the user scrolls away.
                            footerProgress.setVisibility(View.GONE);
                            endMessage.setText(R.string.popular_product_end_error);
                            endMessage.setVisibility(View.VISIBLE);
                            if (!hasShownConnectionError) {
                                showAlert(getString(R.string.check_internet), false, null);
                                hasShownConnectionError = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new plobalapps.android.baselib.utils.ErrorReportTask(ProductActivity.this, ex, plobalapps.android.baselib.utils.ErrorConstants.ERROR_TYPE, plobalapps.android.baselib.utils.ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end the footer spinner hides and the offline alert is armed
                    // again.
                    hasShownConnectionError = false;
                    footerProgress.setVisibility(View.GONE);
                }
            }
        }));
        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        // Replies to sendServiceRequest arrive through this messenger on the main thread.
        messenger = new Messenger(new MessageHandler());
        sortItems = new ArrayList<>();
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        titleView = (TextView) findViewById(R.id.textView_sort);
        subtitleView = (TextView) findViewById(R.id.textView_filter);
        filterIcon = findViewById(R.id.imageview_filter_img);
        rightIcon = findViewById(R.id.imageview_sort_img);
        // The same listener serves the sort layout and its label, and likewise for filter, so
        // tapping either the icon area or the text opens the choices.
        clickListener = new FilterClickListener2();
        sortLayout.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        filterClickListener = new FilterClickListener();
        filterLayout.setOnClickListener(filterClickListener);
        subtitleView.setOnClickListener(filterClickListener);
        productHelper = AppDetailsProvider.getInstance();
        emptyContainer = (RelativeLayout) findViewById(R.id.error_screen_view);
        emptyTitle = (TextView) findViewById(R.id.error_screen_title);
        emptyMessage = (TextView) findViewById(R.id.error_screen_description);
        cartButton = (Button) findViewById(R.id.error_screen_retry_btn);
        bottomPositionBar = findViewById(R.id.line_layout_transparent);
        topLayout = findViewById(R.id.line_layout_top);
        bottomContent = findViewById(R.id.layout_products);
        bottomBar = findViewById(R.id.bottomLayout);
        buttonsLayout = findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        shopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        // Retry from the error screen repeats the request that started the screen: the "LIMESPOT"
        // listing, or the sort-options request (code 12) whose reply reloads products. Offline,
        // the error screen comes back with the connection message.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                emptyContainer.setVisibility(View.GONE);
                productList.setVisibility(View.INVISIBLE);
                if (networkUtils.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (appSource.equals("LIMESPOT")) {
                        Bundle args = new Bundle();
                        args.putString("TAG", "LIMESPOT");
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                            args.putString(getString(R.string.type), layoutModel.getExtra_details());
                        args.putString("ID", layoutModel.getId());
                        args.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendServiceRequest(59, args);
                    } else {
                        Bundle args = new Bundle();
                        sendServiceRequest(12, args);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                v.startAnimation(clickAnimation);
            }
        });
        // layoutId must be read before applyHeaderLayout, which sizes the bar only for
        // "version_1".
        layoutId = preferences.getString("layout_id", "version_1");
        // loadConfig comes after the strip setup because it keys the promo block by hasHeader.
        loadConfig();
        applyHeaderLayout();
        categoryRecyclerView.bringToFront();
    }

    private void reloadSettings() {
        // Runs from refreshReceiver after loadConfig and repeats the settings part of onCreate,
        // without rebuilding views or the adapter.
        instance = this;
        enabled = true;
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                columnCount = imageConfig.getHalf_width_px();
            }
        }
        // This runs before layoutId and transparentBackground are read again, so the bar is laid
        // out with the values that were in effect before the refresh.
        refreshLayoutVisibility();
        layoutId = preferences.getString("layout_id", "version_1");
        transparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        // Re-reads the out-of-stock setting under the PLP key.
        showOutOfStock = Utility.getInstance(this.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    private void setupCategoryList() {
        // This vertical manager is replaced by the horizontal one set further down, before the
        // adapter is attached.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(llm);
        Intent intent = getIntent();
        // collectionId is read from the intent only here, so it stays empty unless the category
        // list is shown.
        if (intent.hasExtra("ID")) {
            collectionId = intent.getStringExtra("ID");
        }
        // CategoryAdapter gets collectionId to mark the current entry, and transparentBackground
        // for its colors.
        CategoryAdapter adapter = new CategoryAdapter(this, categories, collectionId,new OnItemClickedListener() {
            @Override
            public void onClicked(View view, int index) {
                String id = categories.get(index).getCategory_id();
                // Tapping the category that is already selected does nothing. Any tap goes through
                // while collectionId is empty.
                boolean isValid = (TextUtils.isEmpty(collectionId) || !collectionId.equals(id));
                if (isValid) {
                    // A new category resets everything tied to the old one: title, collectionId,
                    // filters, sort index and order, label styles and the loaded list, so the next
                    // request is built for the new id only.
                    category = categories.get(index);
                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));
                    collectionId = categories.get(index).getCategory_id();
                    isFilterReset = false;
                    if (filters != null) {
                        filters.clear();
                    }
                    isFiltered = false;
                    sortOrder = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();
                    // Skipped before the first page, when no adapter exists and the list is
                    // already empty.
                    if (productAdapter != null)
                        resetProductList();
                    // Offline, the new category stays selected but the error screen covers the
                    // list until a retry.
                    if (networkUtils.isConnected()) {
                        endMessage.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        // requestProducts raises isLoading and calls loadProducts, which reads the
                        // new collectionId and category.
                        requestProducts();
                        categoryRecyclerView.smoothScrollToPosition(index);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }
            }
        }, transparentBackground);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(
                ProductActivity.this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(adapter);
        // Finds the strip entry for the opening collection, ignoring case; if several match the
        // last wins, and if none does the strip scrolls to entry 0.
        for (int i = 0; i < categories.size(); i++) {
            if (collectionId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryPosition = i;
            }
        }
        categoryRecyclerView.smoothScrollToPosition(selectedCategoryPosition);
    }

    private int computeSpanSize(int position) {
        // With no periodic rows configured, only collection blocks span both columns.
        if (gridAfter == -1) {
            return getDefaultSpanSize(position);
        }
        // Turns the adapter position into a 1-based count of content rows: +1 without a header,
        // unchanged with one, then minus the collection rows for a non-collection position.
        // Example: gridAfter 4, a header and one block at 1: position 6 gives 6 - 1 = 5, and 5 % 5
        // == 0, so the row spans 2.
        int newPos = position + 1;
        if (hasHeader)
            newPos = position;
        if (collectionConfigs != null && collectionConfigs.size() > 0 && !collectionConfigs.containsKey(position)) {
            newPos -= collectionConfigs.size();
        }
        // Each (gridAfter + 1)th content row is full width; the adapter applies the matching rule
        // to give those rows view type 3.
        if (newPos % (gridAfter + 1) == 0) {
            return 2;
        } else
            return getDefaultSpanSize(position);
    }

    private int getDefaultSpanSize(int position) {
        // Collection blocks fill the row; products take one of the two grid columns.
        if (collectionConfigs != null && collectionConfigs.containsKey(position))
            return 2;
        else
            return 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared the grid/list toggle is hidden, the cart action shown,
        // and the badge refreshed from the local cart.
        MenuItem gridListView = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cart = menu.findItem(R.id.action_cart);
        gridListView.setVisible(false);
        cart.setVisible(true);
        View view = cart.getActionView();
        cartBadge = view.findViewById(R.id.cart_custom_menu_textView);
        updateCartBadge();
        // A custom action view takes the tap itself, so the click handler is set on the view
        // rather than handled as a menu item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    // The cart opens inside MainActivityContainer, driven by a feature_details
                    // JSON string holding the cart feature name and a container id.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                    jsonObject.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    {
                        new plobalapps.android.baselib.utils.ErrorReportTask(ProductActivity.this, e, plobalapps.android.baselib.utils.ErrorConstants.ERROR_TYPE, plobalapps.android.baselib.utils.ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                    }
                }
            }
        });
        return true;
    }

    private void updateCartBadge() {
        if (localCart != null) {
            // An empty cart shows an empty badge rather than 0; the count comes from CartCounter
            // over the shared local cart.
            int localCount = CartCounter.getItemCount(localCart);
            if (localCount > 0)
                cartBadge.setText(String.valueOf(localCount));
            else
                cartBadge.setText("");
        } else cartBadge.setText("");
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        // The filter bottom sheet returns here; its intent is handled the same way as the filter
        // screen's result for request 101.
        applySortFilterResult(data);
    }

    /**
     * Sends each reply to its handler by its what code. Codes that are not listed go to the base
     * Handler.
     *
     * Routes each message code to one handler. Other codes go to Handler's default handleMessage,
     * which does nothing.
     *
     * Handler class used to communicate with main thread
     *
     * Dispatches on msg.what. Any code not listed falls through to the default Handler behaviour.
     */
    // Dispatches replies from the bound service by message code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 10 replies follow wishlist requests; on success only the clicked row is
                // redrawn.
                case 10:
                    refreshProductItem(msg);
                    break;
                case 12:
                    applySortResponse(msg);
                    break;
                // Code 33 carries the filter list and 34 the filter and variant flags. All code 59
                // replies go to the products handler, whether the request was a listing or an
                // activity log.
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterStatus(msg);
                    break;
                case 59:
                    handleProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows, so cart quantities and wishlist icons, which are read from the local
        // cart and the wishlist at bind time, match changes made on other screens.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        // The visit timer starts only when the activity log is on; onPause measures against it.
        if (AppConfig.limespot.enabled) {
            lastUpdateTime = System.currentTimeMillis();
        }

        trackScreenView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time spent on this collection when the Limespot activity log is on
        if (AppConfig.limespot.enabled) {
            // The whole elapsed time in seconds counts, so 125 s elapsed gives 125 and 47 s
            // gives 47, and both are sent.
            long seconds = (System.currentTimeMillis() - lastUpdateTime) / 1000;
            // Visits of 5 seconds or less send nothing. The integer division drops fractions, so
            // 5.9 s counts as 5 and is skipped, while 6.2 s sends 6.
            if (seconds > 5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", collectionId);
                bundle.putString("CollectionTimeSpend", String.valueOf(seconds));
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);
                // The source detail is added only for a "limespot" layout that has extra details.
                if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendServiceRequest(59, bundle);

            }
        }
    }
    private void trackScreenView() {
        try {
            // Sends one screens action for the product listing feature with the platform as a
            // global property; a failure is only reported, not shown.
            JSONObject eventProperties = new JSONObject();
            String feature_name = getString(R.string.tag_analytics_productlisting);
            eventProperties.put(getString(R.string.tag_analytics_feature_name), feature_name);
            eventProperties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> globalProperties = new HashMap<>();
            globalProperties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(globalProperties, eventProperties);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }
    private void showSortDialog() {
        // Names are taken in sortItems order, so the dialog's item index is also the sortItems
        // index.
        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < sortItems.size(); i++) {
            list.add(sortItems.get(i).getName());
        }
        CharSequence[] names = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder alertDialogBuilder;
        // Lollipop and later get the Material light alert theme; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            alertDialogBuilder = new AlertDialog.Builder(ProductActivity.this);

        alertDialogBuilder.setTitle(getString(R.string.sort));

        // selectedSortIndex -1 opens the dialog with nothing checked.
        alertDialogBuilder.setSingleChoiceItems(names, selectedSortIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int itemPosition) {
                        AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);
                        // Offline, the choice is not applied and selectedSortIndex is left as it
                        // was.
                        if (networkUtils.isConnected()) {
                            String previous = "";

                            if (selectedSortIndex != -1) {
                                previous = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = itemPosition;
                            } else {
                                selectedSortIndex = itemPosition;
                            }

                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();

                            // Choosing the active sort again clears it
                            if (!TextUtils.isEmpty(previous) && previous.equalsIgnoreCase(sortOrder)) {
                                sortOrder = "";
                                selectedSortIndex = -1;
                            }

                            // A new sort discards loaded pages: the list is emptied and fetched
                            // again from the first request with the new sortOrder.
                            progressBar.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            resetProductList();
                            requestProducts();
                            // The confirmation names the option only while a sort remains;
                            // clearing the sort shows no message.
                            if (!TextUtils.isEmpty(sortOrder))
                                showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());

                            // Analytics record the tapped name even when the tap cleared the sort.
                            trackSortSelected(names[itemPosition].toString());
                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // The dialog closes and the label style updates whether or not the sort
                        // was applied.
                        dialog.dismiss();
                        updateSortStyle();
                    }
                });

        dialog = alertDialogBuilder.create();
        // Only the window animation is set before the dialog is shown.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.sortDialogAnimation;
        dialog.show();
    }

    private void resetProductList() {
        try {
            // Stops any fling first, so the list is not scrolling while its data drops to no
            // products.
            if (productList != null)
                productList.stopScroll();
            // Resets the scroll listener's own state together with the list. Any exception in this
            // method is ignored, so the caller goes on to request products.
            scrollListener.reset();
            products.clear();
            // Clearing emptyText means the next fetch is sent without the previous page's TAG.
            emptyText = "";
            if (null != productAdapter) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }
    private void trackSortSelected(String param) {
        try {
            // Reports the chosen sort label with the platform and ecommerce platform macros, and
            // the send_nothing macro set to 1.
            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> globalProperties = new HashMap<>();
            globalProperties.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            globalProperties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            globalProperties.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            globalProperties.put(getString(R.string.tag_analytics_macro_sorting_option), param);
            cartUtils.sendAnalyticsEvent(globalProperties, properties);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnalyticsLogger.log("PLPg-onNewIntent");
        // Only search intents are handled; any other new intent leaves the current listing as it
        // is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        // Search results arrive as a ready product list in the intent, so no fetch is made; the
        // list replaces products.
        try {
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));
            setToolbarTitle(title);
            products = intent.getExtras().getParcelableArrayList(getResources().getString(R.string.product_list));

            // An empty or missing result list closes the screen with the back animation.
            if (products != null && products.size() > 0) {
                // invalidateProductList builds the adapter on its first call, so productAdapter is
                // set before it is notified below.
                invalidateProductList(false);

                if (products.size() > 0) {
                    if (showItemCount)
                        toolbar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else
                    progressBar.setVisibility(View.VISIBLE);
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied filters are cleared after the default back handling has run.
        if (appliedFilters != null)
            appliedFilters.clear();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {

        // The first load starts here once the base activity reports the service connected; a
        // search intent shows its bundled results instead.
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleIntent(intent);
        } else {
            // collectionId is taken from the ID extra here even if setupCategoryList already read
            // it.
            collectionId = intent.getStringExtra("ID");

            Bundle bundle;
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = (CategoryModel) intent.getParcelableExtra(getString(R.string.categorymodel));
                // A category that has an id gets its handle blanked. Responses fill the handle
                // from ConfigModel.object4 only when it is empty, and loadProducts takes the id
                // route.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }
            if (intent.hasExtra("SOURCE PAGE")) {
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            }

            // The title is rendered through Html.fromHtml; an empty title clears the default
            // label.
            if (!TextUtils.isEmpty(title)) {
                setToolbarTitle(Html.fromHtml(title));
            } else
                setTitle("");

            if (intent.hasExtra("TAG"))
                appSource = intent.getStringExtra("TAG");

            // The full-screen spinner stays until a product result hides it.
            progressBar.setVisibility(View.VISIBLE);

            // "LIMESPOT" listings come only from the service: the request carries the layout id,
            // its extra details and the source screen, and the reply lands in
            // handleProductsResponse under code 59.
            if (appSource.equals("LIMESPOT")) {
                layoutModel = (LayoutModel) intent.getParcelableExtra("LIMESPOT");
                bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                bundle.putString("ID", layoutModel.getId());
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendServiceRequest(59, bundle);
            } else {

                // Other sources ask for the filter status (34) first, then reload config and ask
                // for sort options (12); the sort reply starts the first loadProducts.
                bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendServiceRequest(34, bundle);

                loadConfig();
                sendServiceRequest(12, new Bundle());
            }
            // With the activity log on, a CollectionView event goes out for each opening, with the
            // same source fields as the time-spent event in onPause.
            if (AppConfig.limespot.enabled) {
                bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", collectionId);
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);
                if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                bundle.putString("ACTIVTY_LOG", "CollectionView");
                sendServiceRequest(59, bundle);
            }
        }
        cartUtils.trackScreenView(getString(R.string.tag_analytics_plp), this);
    }

    private void requestProducts() {
        try {
            if (networkUtils.isConnected()) {
                // The log line carries the current page TAG.
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-" + emptyText);
                // isLoading is raised before loadProducts, so scroll events during the fetch do
                // not start a second request.
                isLoading = true;
                // The full-screen spinner is only for an empty list; later pages use the footer
                // spinner.
                if (products == null || products.size() <= 0)
                    progressBar.setVisibility(View.VISIBLE);
                loadProducts();

            } else {
                // Offline, the loading flag and footer views are cleared, so the next scroll can
                // try again.
                showMessage(getString(R.string.check_internet));
                isLoading = false;
                footerProgress.setVisibility(View.GONE);
                endMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendServiceRequest(int key, Bundle data) {
        // Each request carries this screen's messenger, which is how replies reach MessageHandler.
        sendRequest(key, data, messenger);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        // 101 is the filter screen started by FilterClickListener; its result updates sort and
        // filters and reloads.
        if (requestCode == 101) {
            applySortFilterResult(data);
        }
        // 201 is the login screen started from a wishlist tap. Whatever its result code, a code 10
        // request with TAG list follows, and its reply goes to refreshProductItem.
        if (requestCode == 201) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendServiceRequest(10, bundle);
        }
    }

    private void applySortFilterResult(Intent data) {

        // A null intent changes nothing.
        if (data != null) {
            if (data.hasExtra("sort_order")) {
                // The returned sort order is taken as it is and used by the reload below.
                sortOrder = data.getStringExtra("sort_order");
            }
            if (data.hasExtra(getString(R.string.list))) {
                filters = data.getParcelableArrayListExtra(getString(R.string.list));
                // isFiltered is true when any returned filter has a selected value: counts 0, 2, 0
                // give true, and all zeros give false.
                if (filters != null && filters.size() > 0) {
                    boolean hasSelection = false;
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            hasSelection = true;
                            break;
                        }
                    }
                    isFiltered = hasSelection;

                    // appliedFilters is replaced by a copy of the new list only while a filter is
                    // active, so clearing all selections leaves it empty.
                    if (appliedFilters != null && appliedFilters.size() > 0)
                        appliedFilters.clear();

                    if (isFiltered && appliedFilters != null)
                        appliedFilters.addAll(new ArrayList<>(filters));
                } else
                    isFiltered = false;

                // Any returned filter list, even an unchanged one, empties the list and loads it
                // again from the start.
                resetProductList();
                requestProducts();


                footerProgress.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                endMessage.setVisibility(View.GONE);
                updateFilterStyle();
            } else {
                // Without a list in the result the current filters stay; only when there are none
                // is the filter style reset.
                if (filters == null || filters.size() == 0) {
                    isFiltered = false;
                    updateFilterStyle();
                }
            }
        }
    }

    private void updateSortStyle() {
        try {
            // "version_1" colors the label and icon with the selected or plain color; "version_2"
            // switches the label between bold and normal. Other ids leave the style alone.
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        titleView.setTypeface(AppConfig.defaultTypeface, Typeface.BOLD);
                    }else
                        titleView.setTypeface(AppConfig.defaultTypeface, Typeface.NORMAL);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    private void updateFilterStyle() {
        try {
            // Same rule as updateSortStyle, keyed on isFiltered instead of selectedSortIndex.
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (isFiltered) {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (isFiltered) {
                        subtitleView.setTypeface(AppConfig.defaultTypeface, Typeface.BOLD);
                    } else {
                        subtitleView.setTypeface(AppConfig.defaultTypeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, getClass().getSimpleName()).execute();
        }
    }
    private void showFilterSheet() {
        // Looking up the tag first keeps a quick double tap from stacking two sheets.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment");
        if (prev == null) {
            FilterBottomSheet filterSheet = new FilterBottomSheet();
            Bundle bundle = new Bundle();
            // The sheet gets both the full filter list and the applied copy, the current sort if
            // any, the integration and the category; its result comes back through onResult.
            bundle.putParcelableArrayList(getString(R.string.list), filters);
            bundle.putParcelableArrayList("filters", appliedFilters);
            if (!TextUtils.isEmpty(sortOrder)) {
                bundle.putString("sort_order", sortOrder);
            }
            if (integrations != null) {
                bundle.putSerializable(getString(R.string.integrations), integrations);
            }
            bundle.putParcelable(getString(R.string.categorymodel), category);
            filterSheet.setArguments(bundle);
            filterSheet.setResultListener(this);
            filterSheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }
    }
    private void showLoadingDialog() {
        // Only with cart sync on: a non-cancelable dialog covers the screen until syncCart reports
        // completion or failure.
        if(AppConfig.AppFlags.cartSyncEnabled) {
            final ProgressDialog ad = new ProgressDialog(this);
            ad.setCancelable(false);
            ad.setMessage(getApplicationContext().getString(R.string.please_wait));
            ad.show();
            CartSyncHelper.syncCart(this, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    ad.dismiss();
                }

                @Override
                public void onTaskFailed(Object error) {
                    ad.dismiss();
                }
            });
        }
    }

    private void refreshProductItem(Message inputMessage) {

        try {
            // Only a successful reply redraws; a failed one leaves the row as the tap left it.
            boolean requestStatus = inputMessage.getData().getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                // clickedPosition is a products index; it becomes an adapter position by adding
                // the header row and one more for the collection block. Example: index 3 with a
                // header and a promo block gives 5.
                int position = clickedPosition;

                if (hasHeader) {
                    position += 1;
                }

                if (collectionConfigs != null && collectionConfigs.size() > 0) {
                    position += 1;
                }

                // Redraws only that row, which reads its wishlist state again while binding.
                productAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void applySortResponse(Message inputMessage) {

        try {
            Bundle bundle = inputMessage.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            // A failed reply hides the sort button, and products are then not loaded from here.
            if (requestStatus) {

                // sortOrder is set from the category's sort order through getSortLabel, and the
                // first option whose sort_by equals it becomes selected; with no match the
                // selection stays as it was.
                sortItems = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                sortOrder = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int index = 0; index < sortItems.size(); index++) {
                        SortItems item = sortItems.get(index);

                        if (!TextUtils.isEmpty(item.getSort_by()) && sortOrder.equals(item.getSort_by())) {
                            selectedSortIndex = index;
                            break;
                        }
                    }
                }

                // The first page loads only when no request is running and the device is online;
                // otherwise the spinner gives way to the error screen with the connection message.
                if (!isLoading && networkUtils.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                updateSortStyle();

            } else {
                sortLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {

            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, ProductActivity.this.getClass().getSimpleName()).execute();
        }
    }

    private String getSortLabel(String sortOrder) {
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        // Matching is by substring and the order matters: "created-desc" is tested before the
        // plain "created" test, so "created-desc" maps to the descending label and "created-asc"
        // to the ascending one. "title-descending" shares the alpha-desc label. Anything
        // unmatched, or an empty value, returns the category's sort order unchanged.
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc"))
                return getString(R.string.price_desc);
            else if (sortOrder.contains("price-asc"))
                return getString(R.string.price_asc);
            else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending"))
                return getString(R.string.title_desc);
            else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending"))
                return getString(R.string.title_asc);
            else if (sortOrder.contains("created-desc"))
                return getString(R.string.created_desc);
            else if (sortOrder.contains("created"))
                return getString(R.string.created_asc);
            else if (sortOrder.contains("manual"))
                return getString(R.string.manual_asc);
            else if (sortOrder.contains("best-selling"))
                return getString(R.string.best_selling_desc);
        }
        return category.getSortOrder();
    }

    private void refreshLayoutVisibility() {

        // Decides the sort and filter bar after each result; visibility records whether at least
        // one of the two buttons is usable.
        int visibility = View.GONE;

        // Full-width params with no margin; the list gets them whenever the bar is hidden,
        // removing the space applyHeaderLayout kept for it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;

        if (products != null && products.size() > 0) {

            // A single short final page hides the buttons: with all pages loaded, fewer than 6
            // products and no filter, neither is offered. More pages to come, 6 or more products,
            // or an active filter keep them.
            if (!allProductsLoaded || products.size() >= 6 || isFiltered) {

                // Sort needs options from the service and a connection.
                if (sortItems.size() > 0 && networkUtils.isConnected()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    visibility = View.VISIBLE;
                } else {
                    sortLayout.setVisibility(View.GONE);
                }

                // Filter is hidden for the "LIMESPOT" source or when the config turns it off. The
                // button itself still shows offline, but only online does it make the bar visible.
                if (!appSource.equals("LIMESPOT") && filterEnabled) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    if (networkUtils.isConnected()) {
                        visibility = View.VISIBLE;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    bottomContent.setLayoutParams(params);
                }
            }

            // When the bar is shown, the spacer on its side and the bar layout are applied again.
            if (visibility == View.VISIBLE) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                updateBottomBarVisibility();
                applyHeaderLayout();
            } else {
                buttonsLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomContent.setLayoutParams(params);
            }

        } else {

            // With no products the buttons hide but the bar container stays visible.
            buttonsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomContent.setLayoutParams(params);

        }

        // An active filter always brings the buttons back, even over an empty result, so the
        // filter can still be changed.
        if (isFiltered) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateBottomBarVisibility();
        }

    }

    private void handleFilterResponse(Message inputMessage) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");

            Bundle bundle = inputMessage.getData();

            String tag = bundle.getString("TAG");
            // Only the TAG list reply carries filters; a missing TAG throws and is reported.
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                // While a filter is active the list from the filter screen holds the user's
                // selections, so the service list does not replace it.
                if (!isFiltered) {
                    ArrayList<FilterModel> filters = bundle.getParcelableArrayList(getString(R.string.list));
                    this.filters = filters;
                    // An empty list hides the filter button; a null list leaves it as it is.
                    if (filters != null && filters.size() == 0) {
                        filterLayout.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void handleFilterStatus(Message inputMessage) {

        try {
            Bundle bundle = inputMessage.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // On success the filter button flag and the show_default_variant_only flag come from
            // the reply; on failure the values from config stay.
            if (requestStatus) {
                filterEnabled = bundle.getBoolean(getString(R.string.filter));
                hasSortOption = bundle.getBoolean("show_default_variant_only");

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }

    }

    private void handleProductsResponse(Message inputMessage) {
        // Handles code 59 replies, used by the "LIMESPOT" source, with the same rules as
        // showProductResult. The spinner hides and the list shows first, whatever the outcome.
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {

            Bundle bundle = inputMessage.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // The reply decides out-of-stock display, defaulting to true when the key is absent.
            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            isLoading = false;
            footerProgress.setVisibility(View.GONE);

            if (requestStatus) {
                ArrayList<ProductModel> rxProductList = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                // The end flag and the next TAG come from the reply.
                allProductsLoaded = bundle.getBoolean("products_end");
                emptyText = bundle.getString("TAG");

                // The assignment inside the condition updates the title field as well as the
                // toolbar.
                if (bundle.containsKey(getString(R.string.title)) && !TextUtils.isEmpty(title = bundle.getString(getString(R.string.title)))) {
                    setToolbarTitle(Html.fromHtml(title));
                }

                if (rxProductList != null && rxProductList.size() > 0) {
                    ProductActivity.this.emptyContainer.setVisibility(View.GONE);
                    products.addAll(rxProductList);
                    invalidateProductList(false);
                    if (allProductsLoaded) {
                        endMessage.setVisibility(View.GONE);
                    }
                } else {

                    // Nothing in this page and nothing loaded yet: at the end the empty screen
                    // shows the filter or category text and the bar hides; otherwise the next page
                    // is fetched straight away with loadProducts.
                    if (products == null || products.size() < 1) {

                        if (allProductsLoaded) {
                            String empty_text_msg = isFiltered ? getString(R.string.no_prod_for_filter) : getString(R.string.no_prod_for_category);
                            showEmptyMessage(empty_text_msg);
                            cartButton.setVisibility(View.GONE);

                            buttonsLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);

                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.GONE);
                        }
                    } else {

                        // Products already shown: an empty page either ends the list or fetches
                        // the next page with the footer spinner up.
                        if (allProductsLoaded) {
                            endMessage.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // A failure with a message shows it on the empty screen when filtered or on the
                // error screen otherwise if nothing is loaded; a non-empty list keeps its rows and
                // shows the end error text. A failure without a message changes nothing here.
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));

                    if (products == null || products.size() < 1) {

                        if (isFiltered) {
                            showEmptyMessage(message);
                        } else {
                            showErrorMessage(message);
                        }
                        cartButton.setVisibility(View.GONE);
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(R.string.popular_product_end_error);
                    }
                }
            }

            // The reply can override isFiltered, and the filter label is restyled to match.
            if (bundle.containsKey(getString(R.string.filter))) {
                isFiltered = bundle.getBoolean(getString(R.string.filter));

                updateFilterStyle();
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
        // Runs even after a caught exception, so the bar follows whatever state the handler left.
        refreshLayoutVisibility();
    }

    private void invalidateProductList(boolean refresh) {
        AnalyticsLogger.log("PLPg-invalidateProductList");
        // With products, the adapter is built on the first call, or when refresh is true, and only
        // notified after that. Its constructor copies the header and collection counts and the
        // price settings, so later changes to them are not seen by an existing adapter.
        if (products != null && products.size() > 0) {

            if (productAdapter == null || refresh) {
                productAdapter = new ProductAdapter(footerView, this);
                productList.setAdapter(productAdapter);
            } else {
                productAdapter.notifyDataSetChanged();
            }
            productList.setVisibility(View.VISIBLE);

            // The subtitle counts all loaded products, so two pages of 20 show 40 items.
            if (showItemCount) {
                toolbar.setSubtitle(products.size() + " items");
            }

        } else {
            // An empty list hides the RecyclerView; the caller decides what shows instead.
            productList.setVisibility(View.GONE);
        }
    }

    private void showEmptyMessage(String errorMsg) {
        // Shows the message on the empty screen with no title. Unlike showErrorMessage it leaves
        // the sort and filter bar alone, so filters stay reachable; an empty text keeps the
        // previous message.
        emptyContainer.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(errorMsg)) {
            emptyMessage.setText(errorMsg);
        }

    }

    private void showErrorMessage(String errorMsg) {
        // Same screen as showEmptyMessage, but the bar is hidden too. Offline notices, retry
        // failures and the wishlist notices all go through it.
        emptyContainer.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);

        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(errorMsg)) {
            emptyMessage.setText(errorMsg);
        }
    }

    private void loadImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progress, final ImageInfo image, final boolean skipBackground) {

        // skipBackground is gridEnabled at each call, so grid cells keep their own background and
        // list cells get the gray or transparent fill when loading fails.
        if (image != null) {
            // Copies the current size for the callbacks. With columnCount 360 Picasso is asked for
            // 360 by 360, centred inside.
            final int columnCount = this.columnCount;

            // A source containing .gif goes to loadGif with the same square size, and the spinner
            // is hidden at once.
            if (!TextUtils.isEmpty(image.getSrc()) && image.getSrc().contains(".gif")) {
                AnalyticsTracker.INSTANCE.loadGif(this, imageView, image.getSrc(), progress, columnCount, columnCount);
                progress.setVisibility(View.GONE);
                return;
            }

            picasso.load(image.getSrc()).resize(columnCount, columnCount).transform(new ResizeTransformation(this, columnCount, columnCount)).centerInside().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Retry without resizing before falling back to the placeholder
                    picasso.load(image.getSrc()).transform(new ResizeTransformation(ProductActivity.this, columnCount, columnCount)).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Both attempts failed: fill the background unless it is skipped, hide
                            // the spinner and show the no-image drawable.
                            if (!skipBackground) {
                                if (transparentBackground) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                } else {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            });
        } else {
            // Missing image info gets the same placeholder treatment without any request.
            if (!skipBackground) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);

            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    private void loadOriginalImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progress, final ImageInfo image, final boolean skipBackground) {

        // Used for type-3 rows. No image, or no getOriginalSrc value, shows the placeholder
        // straight away.
        if (image == null || TextUtils.isEmpty(image.getOriginalSrc())) {
            if (!skipBackground) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progress.setVisibility(View.GONE);
            return;
        }

        // Full-width rows use bannerWidth; ImageQueryGenerator builds the request URL for that
        // size from getOriginalSrc.
        final int requiredSize = bannerWidth;
        String finalUrl = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), image.getOriginalSrc(), requiredSize);

        // The built URL, not the source, is checked for .gif.
        if (!TextUtils.isEmpty(finalUrl) && finalUrl.contains(".gif")) {
            AnalyticsTracker.INSTANCE.loadGif(this, imageView, finalUrl, progress, requiredSize, requiredSize);
            progress.setVisibility(View.GONE);
            return;
        }

        picasso.load(finalUrl).resize(requiredSize, requiredSize).transform(new ResizeTransformation(this, requiredSize, requiredSize)).centerInside().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // Fall back to the plain source image before showing the placeholder
                picasso.load(image.getSrc()).transform(new ResizeTransformation(ProductActivity.this, requiredSize, requiredSize)).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (!skipBackground) {
                            if (transparentBackground) {
                                imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                            } else {
                                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            }
                        }
                        progress.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
            }
        });
    }

    private boolean isSubscriptionShown() {
        // Reads the PDP subscription JSON from preferences; only a show flag set to true returns
        // true, and a missing or unparsable value gives false.
        boolean show = false;
        String config = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if(!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                if(jsonObject.has("show")) {
                    return jsonObject.getBoolean("show");
                }
            } catch (Exception e) {

            }
        }
        return show;
    }

    private void loadConfig() {
        // Read from the show_video preference on each config load.
        isRefreshing = preferences.getBoolean(getString(R.string.show_video), false);

        // PLP settings set gridAfter synchronously, so the span lookup and view types see it
        // before the first page; a parse error keeps the previous value.
        String settings = preferences.getString(getString(R.string.tag_analytics_plp) + "settings", "");
        if(!TextUtils.isEmpty(settings)) {
            try {
                JSONObject jsonObject = new JSONObject(settings);
                if(jsonObject.has("grid")) {
                    JSONObject grid = jsonObject.getJSONObject("grid");
                    if(grid.has("after")) {
                        gridAfter = grid.getInt("after");
                    }
                }
            } catch (Exception e) {

            }
        }

        // The product config arrives asynchronously on the main thread; its errors are ignored,
        // which keeps earlier values.
        GetConfigHandler getConfigHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject());
        Disposable disposable = getConfigHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object object) {
                applyConfig((ConfigModel)object);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void applyConfig(ConfigModel configModel) {

                // Out-of-stock display is read again from the PLP key with each config.
                showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                if(configModel.object1 != null) {
                    try{
                        JSONObject configJson = (JSONObject) configModel.object1;

                        // getBoolean throws on a missing key, so without "filter" the catch below
                        // also skips the variant flag and the reviews config.
                        filterEnabled = configJson.getBoolean("filter");
                        hasSortOption = configJson.getBoolean("show_default_variant_only");

                        if(!configJson.isNull("reviews")) {
                            extraData = configJson.getJSONObject("reviews");
                        }

                        // When a reviews config exists, its identifiers are added and the merged
                        // list is passed through distinctIdentifiers.
                        if(extraData != null) {
                            ArrayList list = new ArrayList();
                            list.add(extraData);

                            if(metafieldIdentifiers == null) {
                                metafieldIdentifiers = new ArrayList<>();
                            }

                            metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(list));
                            metafieldIdentifiers = AnalyticsTracker.INSTANCE.distinctIdentifiers(metafieldIdentifiers);
                        }

                    } catch (Exception e) {

                    }

                }
            }
        });

        // Kept in the base activity's disposables with the other subscriptions.
        disposables.add(disposable);

        // Promo config is read synchronously. Only the first entry of data counts; when its show
        // flag is true it becomes the single collection block, at adapter position 1 with the
        // header row or 0 without, and its api object adds metafield identifiers.
        String promo = preferences.getString(getString(R.string.tag_analytics_plp) + "promo", "");
        if(!TextUtils.isEmpty(promo)) {
            try {
                JSONObject jsonObject = new JSONObject(promo);
                if(jsonObject.has("data")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    JSONObject promoJson = array.getJSONObject(0);
                    boolean show = promoJson.getBoolean("show");
                    if(show) {
                        // A shown promo replaces any earlier map instead of adding a second block.
                        collectionConfigs = new HashMap<>();
                        collectionConfigs.put(hasHeader ? 1 : 0, promoJson);

                        if(metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }

                        ArrayList<JSONObject> list = new ArrayList<>();
                        list.add(promoJson.getJSONObject("api"));
                        metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(list));
                        metafieldIdentifiers = AnalyticsTracker.INSTANCE.distinctIdentifiers(metafieldIdentifiers);
                    }
                }
            } catch (Exception e){

            }
        }

        // The PLP config brings the integrations. Until it arrives both stay null, and
        // loadProducts then uses the shared query builder, ProductsRequest and the Shopify
        // fetchers.
        disposables.add(GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object object) {
                applyIntegrations((ConfigModel) object);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void applyIntegrations(ConfigModel configs) {
                try {
                    // object1 is the primary integration and object2 the fallback; an entry of
                    // another type is skipped and the earlier value kept.
                    if (configs.object1 != null && configs.object1 instanceof IntegrationsModel) {
                        integrations = (IntegrationsModel) configs.object1;
                    }

                    if (configs.object2 != null && configs.object2 instanceof IntegrationsModel) {
                        fallbackIntegration = (IntegrationsModel) configs.object2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    private void loadProducts() {
        // Builds and sends one page request from the current sort, TAG, category, filters and
        // integrations.
        String sort = sortOrder;
        if (sort == null) sort = "";

        // TAG and category are read once here, and the callbacks below use these locals.
        String emptyTextValue = emptyText;
        CategoryModel categoryModel = category;

        // Reset on each call, so a previous "shopify_filters" mapping is not reused.
        productFilters = new ArrayList<>();
        String query = "";

        // each search integration builds its own filter query
        if (isFiltered && filters != null) {

            // No integration, "instantsearchplus" or "searchtap" use the shared filter query, and
            // "algolia" uses it too. Types without a case leave the query empty.
            if(integrations==null || integrations.getType().equalsIgnoreCase("instantsearchplus") || integrations.getType().equalsIgnoreCase("searchtap")){
                query = AnalyticsTracker.INSTANCE.buildFilterQuery(filters);
            }else {
                switch (integrations.getType()) {
                    case "searchspring":
                        query = SearchSpringHelper.getInstance().buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        query = BoostCommerceHelper.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        query = SearchaniseHelper.Companion.buildFilterQuery(filters);
                        break;
                    case "algolia":
                        query = AnalyticsTracker.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "shopify_filters":
                        // "shopify_filters" sends no text query; the filters travel as
                        // productFilters instead, which sends this call down the Shopify filtered
                        // route.
                        query = "";
                        productFilters = new ShopifyFilterMapper().toProductFilters(filters);
                        break;

                    default:
                        break;
                }
            }
        }
        String tagValue = "";

        // An empty query means either the Shopify filtered route or, without mapped filters, the
        // unfiltered collection routes.
        if (TextUtils.isEmpty(query)) {
            if (productFilters != null && productFilters.size() > 0) {
                if (integrations!=null && integrations.getType().equalsIgnoreCase("shopify_filters")) {

                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;

                    // Fetches one filtered page of collectionId with the mapped filters, the sort,
                    // the TAG and the category tags; metafieldIdentifiers ride in the ConfigModel.
                    new FilteredProductsFetcher(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),hasSortOption)
                            .fetchFilteredProducts(productFilters, collectionId, configModel, emptyTextValue, sort, categoryModel.getTags(),  new ResponseCallbacks.ProductsCallback() {
                                    @Override
                                    public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                        handleResponse((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        try {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    public void handleResponse(ArrayList<ProductModel> products, String tag, Boolean isProductEnd, ConfigModel configModel) {
                                        try {

                                            boolean show_more = !isProductEnd;
                                            String title = "";
                                            // The response title is used only when the screen has
                                            // a blank title: an empty title with object2 "Shoes"
                                            // sets the title to "Shoes", which showProductResult
                                            // puts in the toolbar. A non-empty title passes "" and
                                            // the toolbar is left alone.
                                            if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                                if (configModel.object2 != null) {
                                                    ProductActivity.this.title = String.valueOf(configModel.object2);
                                                    title = ProductActivity.this.title;
                                                }
                                            }
                                            // a response for another collection is ignored
                                            boolean isSameRequest = true;
                                            if (configModel.object1 != null) {
                                                String id = String.valueOf(configModel.object1);
                                                if (!id.equals(collectionId)) isSameRequest = false;
                                            }
                                            if(configModel!=null) {
                                                // A category with no handle gets it from object4.
                                                if (configModel.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                                    String handle = String.valueOf(configModel.object4);
                                                    ProductActivity.this.category.setHandle(handle);
                                                }
                                            }
                                            // metaFields follow the latest response and are
                                            // cleared when it has none.
                                            if(configModel.object3 != null)
                                                metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                            else metaFields = null;
                                            if (isSameRequest)
                                                showProductResult(true, title, products, isProductEnd, tag);
                                        } catch (Exception e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            );
                }
            } else {

                // The unfiltered route depends on the fallback integration type; an empty type
                // takes the default cases.
                String integrationsType = "";
                if (fallbackIntegration != null) {
                    integrationsType = fallbackIntegration.getType();
                }

                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;

                // A category known only by handle is resolved first. Once a handle response sets
                // the category id, later pages take the id branch below.
                if(categoryModel!=null && TextUtils.isEmpty(categoryModel.getCategory_id()) && !TextUtils.isEmpty(categoryModel.getHandle())){

                    switch (integrationsType) {

                        case "algolia":
                            // For "algolia" the collection is looked up by handle, its handle and
                            // metafields stored, and then loadCategoryProducts fetches the page.
                            if (TextUtils.isEmpty(categoryModel.getCategory_id()))
                            new CollectionRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                                    .fetchCollectionByHandle(categoryModel.getHandle(), configModel, new ShopifyCallbacks.OrderCallback() {
                                        @Override
                                        public void onResponse(Object response1) {
                                            handleOrder((ConfigModel)response1);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        public void handleOrder(ConfigModel configModel) {
                                            try{
                                                if(configModel.object4!=null){
                                                    String handle = String.valueOf(configModel.object4);
                                                    categoryModel.setHandle(handle);
                                                }

                                                if(configModel.object3!= null)
                                                    metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                else metaFields = null;

                                                loadCategoryProducts(categoryModel, emptyTextValue);

                                            }catch (Exception ex){

                                            }

                                        }

                                    });
                            else loadCategoryProducts(categoryModel, emptyTextValue);

                            break;
                        default: {
                            // Other types fetch products by handle directly; the response's
                            // object1 becomes collectionId and the category id.
                            new CheckoutRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),hasSortOption)
                                    .fetchProductsByHandle(categoryModel.getHandle(), configModel, emptyTextValue, new ResponseCallbacks.ProductsCallback() {
                                                @Override
                                                public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                                    handleResponse((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                                                }

                                                @Override
                                                public void onError(Throwable error) {
                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }

                                                public void handleResponse(ArrayList<ProductModel> products, String end, Boolean isProductEnd, ConfigModel configModel) {
                                                    try {

                                                        boolean show_more = !isProductEnd;
                                                        if (configModel.object1 != null) {
                                                            collectionId = String.valueOf(configModel.object1);
                                                            categoryModel.setCategory_id(collectionId);
                                                        }

                                                        if (configModel.object3 != null)
                                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                        else
                                                            metaFields = null;

                                                        // The title passed is the response's object2 as
                                                        // text, so the toolbar shows the collection's title.
                                                        showProductResult(true, String.valueOf(configModel.object2), products, isProductEnd, end);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                    );
                            break;
                        }
                    }

                }else{
                    switch (integrationsType) {

                        case "algolia":
                            // "algolia" needs the handle: without one the collection is looked up
                            // by id first, then loadCategoryProducts fetches the page; with one it
                            // fetches directly.
                            if(TextUtils.isEmpty(categoryModel.getHandle()))
                            new CollectionRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                                    .fetchCollectionById(collectionId,configModel, new ShopifyCallbacks.OrderCallback() {
                                        @Override
                                        public void onResponse(Object response1) {
                                            handleOrder((ConfigModel)response1);
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }

                                        public void handleOrder(ConfigModel configModel) {
                                            try{
                                                if(configModel.object4!=null){
                                                    String handle = String.valueOf(configModel.object4);
                                                    categoryModel.setHandle(handle);
                                                }

                                                if(configModel.object3!= null)
                                                    metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                else metaFields = null;

                                                loadCategoryProducts(categoryModel, emptyTextValue);

                                            }catch (Exception ex){

                                            }

                                        }

                                    });
                            else loadCategoryProducts(categoryModel, emptyTextValue);


                            break;

                        default:
                            // Other types fetch the collection's page by id with sort, TAG and
                            // tags; the callback uses the same title, id and handle rules as the
                            // filtered route.
                            new FilteredProductsFetcher(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),hasSortOption)
                                    .fetchCollectionProducts(collectionId, configModel, emptyTextValue, sort, categoryModel.getTags(), new ResponseCallbacks.ProductsCallback() {
                                                @Override
                                                public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                                    handleResponse((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                                                }

                                                @Override
                                                public void onError(Throwable error) {
                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }

                                                public void handleResponse(ArrayList<ProductModel> products, String tag, Boolean isProductEnd, ConfigModel configModel) {
                                                    try {

                                                        boolean show_more = !isProductEnd;
                                                        String title = "";
                                                        if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                                            if (configModel.object2 != null) {
                                                                ProductActivity.this.title = String.valueOf(configModel.object2);
                                                                title = ProductActivity.this.title;
                                                            }

                                                        }

                                                        // a response for another collection is ignored
                                                        boolean isSameRequest = true;
                                                        if (configModel.object1 != null) {
                                                            String id = String.valueOf(configModel.object1);
                                                            if (!id.equals(collectionId)) isSameRequest = false;
                                                        }
                                                        if(configModel!=null) {
                                                            if (configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                                                String handle = String.valueOf(configModel.object4);
                                                                category.setHandle(handle);
                                                            }
                                                        }
                                                        if(configModel.object3!= null)
                                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                        else metaFields = null;

                                                        if (isSameRequest)
                                                            showProductResult(true, title, products, isProductEnd, tag);
                                                    } catch (Exception e) {
                                                        try {
                                                            e.printStackTrace();
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }

                                    );
                            break;
                    }

                }
            }
        }else {

            try {

                // A non-empty query goes to the integration's own service for "boost_commerce" and
                // "searchspring"; null, "algolia", "instantsearchplus" and "searchtap" go through
                // ProductsRequest below.
                if (integrations != null && (!integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus")&& !integrations.getType().equals("searchtap"))) {

                    switch (integrations.getType()) {
                        case "boost_commerce":
                            // The helper emits a ConfigModel: object1 is the product list, and
                            // object2 a status JSON with REQUEST_STATUS, products_end and TAG.
                            BoostCommerceHelper.getInstance().fetchProducts(getApplicationContext(), integrations, category,
                                    emptyTextValue, query, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                            disposables.add(disposable);
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleConfig((ConfigModel)o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }


                                        public void handleConfig(ConfigModel configModel) {
                                            if(configModel.object1!=null){

                                                try {
                                                    ArrayList<ProductModel> products = (ArrayList<ProductModel>)configModel.object1;
                                                    // When the status JSON is missing or reports
                                                    // failure, the TAG stays "1" and the end flag keeps
                                                    // its current value.
                                                    String tag = "1";
                                                    JSONObject jsonObject = new JSONObject();
                                                    if(configModel.object2!=null){
                                                        jsonObject = (JSONObject)configModel.object2;
                                                        if(jsonObject!=null && jsonObject.length()>0 && jsonObject.getBoolean("REQUEST_STATUS")){
                                                            // Extra loading runs in the background and redraws
                                                            // the list when done: metafields when identifiers
                                                            // exist, otherwise product details when they are
                                                            // enabled, plus appendProducts when shopifyCurrency
                                                            // is on.
                                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                loadProductMetafields(products);
                                                            }else if(utility.isProductDetailsEnabled()) {
                                                                loadMoreProducts(products);
                                                            }
                                                            if(shopifyCurrency){
                                                                appendProducts(products);
                                                            }
                                                            if(jsonObject.has("products_end")) {
                                                                allProductsLoaded = jsonObject.getBoolean("products_end");
                                                            }

                                                            if(jsonObject.has("TAG")) {
                                                                tag = jsonObject.getString("TAG");
                                                            }
                                                        }
                                                    }
                                                    // A list is shown even when it is empty. Only a
                                                    // missing object1 reports no products.
                                                    if(products!=null) {
                                                        showProductResult(true, "", products, allProductsLoaded, tag);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }


                                            }else{
                                                // A result without a product list reports the
                                                // no-products text as a failure.
                                                try {
                                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }

                                            }

                                        }
                                    });

                            break;
                        case "searchspring":
                            // Handled the same way as "boost_commerce", through its own helper.
                            SearchSpringHelper.getInstance().fetchProducts(getApplicationContext(), integrations, category,
                                    emptyTextValue, query, sort, showOutOfStock,getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                            disposables.add(disposable);
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleConfig((ConfigModel)o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        public void handleConfig(ConfigModel configModel) {
                                            if(configModel.object1!=null){

                                                try {
                                                    ArrayList<ProductModel> products = (ArrayList<ProductModel>)configModel.object1;
                                                    String tag = "1";
                                                    JSONObject jsonObject = new JSONObject();
                                                    if(configModel.object2!=null){
                                                        jsonObject = (JSONObject)configModel.object2;
                                                        if(jsonObject!=null && jsonObject.length()>0 && jsonObject.getBoolean("REQUEST_STATUS")){
                                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                loadProductMetafields(products);
                                                            }else if(utility.isProductDetailsEnabled()) {
                                                                loadMoreProducts(products);
                                                            }
                                                            if(shopifyCurrency){
                                                                appendProducts(products);
                                                            }
                                                            if(jsonObject.has("products_end")) {
                                                                allProductsLoaded = jsonObject.getBoolean("products_end");
                                                            }

                                                            if(jsonObject.has("TAG")) {
                                                                tag = jsonObject.getString("TAG");
                                                            }
                                                        }
                                                    }
                                                    if(products!=null) {
                                                        showProductResult(true, "", products, allProductsLoaded, tag);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }


                                            }else{
                                                try {
                                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }

                                            }

                                        }
                                    });
                            break;
                        default:
                            break;
                    }

                }else{
                    // The collection clause is added with no integration and for any type except
                    // "searchtap". Example: query Q, stored key K and category id 42 give "Q AND
                    // (K ==42)".
                    if (integrations == null) {
                        tagValue = getString(R.string.filters_collection_key);
                        tagValue = preferences.getString(tagValue, "");
                        query = query + " AND (" + tagValue + " ==" + categoryModel.getCategory_id() + ")";
                    } else if(integrations.getType().equals("searchtap")){
                        // searchtap queries are sent without the collection clause
                    }else{
                        tagValue = getString(R.string.filters_collection_key);
                        tagValue = preferences.getString(tagValue, "");
                        query = query + " AND (" + tagValue + " ==" + categoryModel.getCategory_id() + ")";
                    }
                    String pageName = getString(R.string.source_screen_plp);
                    // The request body is the app details JSON from productHelper, parsed again
                    // into a JSONObject.
                    String body = this.productHelper.getAppDetails(this).toString();
                    JSONObject jsonObject = new JSONObject(body);
                    ProductsRequest productsRequest;
                    productsRequest = new ProductsRequest(getApplicationContext(), jsonObject, pageName, emptyTextValue, sort, query, category, integrations);
                    productsRequest.fetch()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleBundle((Bundle)o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleBundle(Bundle bundle) {
                                    try {
                                        // A failed bundle shows the no-products text; a good one
                                        // passes its list, end flag and TAG on, after starting
                                        // metafield loading if needed.
                                        if (bundle.getBoolean("REQUEST_STATUS")) {
                                            ArrayList<ProductModel> tempProductList = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));

                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {

                                                loadProductMetafields(tempProductList);

                                            }
                                            showProductResult(true, "", tempProductList, bundle.getBoolean("products_end"), bundle.getString("TAG"));

                                        } else {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void loadCategoryProducts(CategoryModel category, String filterVal) {

        // Fetches one page for the "algolia" fallback by id and handle, with the current
        // sortOrder, the TAG passed in and the search source screen name.
        ProductApiProvider.getInstance().fetchCategoryProducts(getApplicationContext(),
                category.getCategory_id(),
                category.getHandle(),
                sortOrder,
                fallbackIntegration, filterVal,
                getString(R.string.source_screen_search), 6).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new Observer<ConfigModel>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ConfigModel model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(ConfigModel model) {
                        try {
                            // object2 is the status JSON and object1 the product list; an empty
                            // status or a failed request shows nothing here.
                            JSONObject response = null;
                            if (model.object2 != null)
                                response = (JSONObject) model.object2;
                            if (response != null && response.length() > 0) {
                                boolean requestStatus = response
                                        .getBoolean("REQUEST_STATUS");
                                if (response
                                        .has(getString(R.string.keywords)))
                                    response.getString(getString(R.string.keywords));
                                if (requestStatus) {

                                    if (response
                                            .has("products_end")) {
                                        // The end flag set here is also passed on, so
                                        // showProductResult sees the same value.
                                        allProductsLoaded = response
                                                .getBoolean("products_end");
                                    }
                                    // fetch products list
                                    ArrayList<ProductModel> productList = null;
                                    if (model.object1 != null) {
                                        productList = (ArrayList<ProductModel>) model.object1;
                                    }

                                    // The local emptyText shadows the field; showProductResult
                                    // copies it into the field.
                                    String emptyText = "";
                                    if (response.has("TAG")) {
                                        emptyText = response.getString("TAG");
                                    }

                                    // Metafields for the page load in the background and redraw
                                    // the list when they arrive.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        productHelper.loadProductDetails(getApplicationContext(), productList, disposables,
                                                hasSortOption, false,metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object obj) {
                                                        if (productAdapter != null)
                                                            productAdapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object obj) {

                                                    }
                                                });
                                    }

                                    // The title field is passed as the title argument, so a
                                    // non-empty screen title is set on the toolbar again.
                                    showProductResult(true, title, productList, allProductsLoaded, emptyText);

                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * Common end of the fetch routes. productsStatus says whether the request succeeded;
     * errorMessage is the toolbar title on success and the message to show on failure; reachedEnd
     * and emptyTextValue become allProductsLoaded and the next TAG.
     */
    private void showProductResult(boolean productsStatus, String errorMessage, ArrayList<ProductModel> productsList,
                                  boolean reachedEnd, String emptyTextValue) {

        // The spinner hides and the list shows before anything else, so even a failed first load
        // leaves the loading state.
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {

            // Clearing isLoading lets the scroll listener request again.
            isLoading = false;
            footerProgress.setVisibility(View.GONE);
            if (productsStatus) { // got success response
                allProductsLoaded = reachedEnd;
                emptyText = emptyTextValue;
                if (!TextUtils.isEmpty(errorMessage))
                    setToolbarTitle(Html.fromHtml(errorMessage));

                // Products in the page are appended and the adapter refreshed; at the end the end
                // text stays hidden.
                if ((productsList != null) && (productsList.size() > 0)) { // got products

                    emptyContainer.setVisibility(View.GONE);
                    products.addAll(productsList); // add the loaded products into list
                    invalidateProductList(false);
                    if (allProductsLoaded) { // whether loaded all products
                        // hide the load more message
                        endMessage.setVisibility(View.GONE);

                    }
                } else { // no products in response


                    // Empty page with nothing loaded: at the end the empty message shows the
                    // filter or category text and the bar hides; otherwise another request goes
                    // out at once with the new TAG. A first page of 0 products with reachedEnd
                    // false keeps requesting until a page has products or the end comes.
                    if ((products == null) || (products.size() < 1)) { // products list is empty

                        if (allProductsLoaded) {

                            String emptyMessage = isFiltered ?
                                    getString(R.string.no_prod_for_filter) :
                                    getString(R.string.no_prod_for_category);
                            showEmptyMessage(emptyMessage);

                            cartButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);

                        }
                        else {// all products are not loaded
                            requestProducts();
                            footerProgress.setVisibility(View.GONE);
                        }
                    }
                    else { // products list is not empty
                        // Empty page after earlier pages: at the end the end text hides; otherwise
                        // the next page is requested with the footer spinner shown.
                        if (allProductsLoaded) {
                            // hide the load more message
                            endMessage.setVisibility(View.GONE);
                        }
                        else {
                            requestProducts();
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            else { // no success
                // A failure after earlier pages keeps them and shows the end error text in the
                // footer.
                if ((products != null) && (products.size() >= 1)) { // show load more - End of the products

                    footerProgress.setVisibility(View.GONE);
                    endMessage.setVisibility(View.VISIBLE);
                    endMessage.setText(R.string.popular_product_end_error);
                }
                else {
                    // A failure with nothing loaded shows the message on the empty screen when
                    // filtered, keeping the bar, or on the error screen otherwise; the retry
                    // button is hidden either way.
                    if (isFiltered) {
                        showEmptyMessage(errorMessage);
                    } else {
                        showErrorMessage(errorMessage);
                    }
                    cartButton.setVisibility(View.GONE);
                }
            }
            // The filter label is restyled with the current isFiltered.
            updateFilterStyle();
        } catch (Exception e) {
            new ErrorReportTask(this, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }



        // Runs after any outcome, including a caught exception.
        refreshLayoutVisibility();


    }


    /**
     * Shows a sticker over a product image. Stickers come from the product_image_sticker
     * preference as a JSON array and are tested in order; any error is swallowed and leaves the
     * row as it is.
     */
    public void applyProductStickers(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerText,
                                     Variant variant, ProductModel product, ImageView image, DotProgressBar stickerProgress) {
        try {
            String stickerData = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerData)) {
                JSONArray stickerArray = new JSONArray(stickerData);
                Variant selectedVariant = variant;
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject stickerObj = stickerArray.getJSONObject(i);
                    // A sticker counts only when show is true and conditions is present and
                    // non-empty.
                    if (stickerObj.has("show") && stickerObj.getBoolean("show")
                            && !stickerObj.isNull("conditions")) {
                        JSONArray conditionsArray = stickerObj.getJSONArray("conditions");
                        if (conditionsArray.length() > 0) {
                            // Without a given variant, the product's first variant is tested.
                            if (selectedVariant == null) {
                                selectedVariant = product.getVariantList().get(0);
                            }
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = selectedVariant;
                            configModel.object2 = product;
                            // matchesConditions tests the conditions against the variant in
                            // object1 and the product in object2. A match shows the sticker and
                            // hides its text; a later sticker that does not match hides the layout
                            // again, unless an earlier match ended the loop.
                            if (productHelper.matchesConditions(conditionsArray, configModel)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerText.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (stickerObj.has("type")) {
                                    String type = stickerObj.getString("type");
                                    // Only the "image" type loads a picture: the spinner shows
                                    // until the load ends, and the image appears only on success.
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String imageLink = stickerObj.getString("url");
                                        if (!TextUtils.isEmpty(imageLink)) {
                                            stickerProgress.setVisibility(View.VISIBLE);
                                            ImageLoaderFactory.getImageLoader(getApplicationContext())
                                                    .load(imageLink)
                                                    .into(stickerImage, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            stickerImage.setVisibility(View.VISIBLE);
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
                                if (stickerObj.has("position")) {
                                    String position = stickerObj.getString("position");
                                    AnalyticsTracker.INSTANCE.applyPosition(stickerLayout, position, image);
                                }
                                try {
                                    if (stickerObj.has("image_layout")) {
                                        JSONObject imageLayout = stickerObj.getJSONObject("image_layout");
                                        // Sizes scale the image's layout width, for both
                                        // dimensions. Example: width 300 with width_multiplier
                                        // 0.25 and height_multiplier 0.4 gives 75 by 120.
                                        double containerWidth = image.getLayoutParams().width;
                                        if (imageLayout.has("width_multiplier")) {
                                            double widthMultiplier = imageLayout.getDouble("width_multiplier");
                                            int calculatedWidth = (int) (containerWidth * widthMultiplier);
                                            stickerImage.getLayoutParams().width = calculatedWidth;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            double heightMultiplier = imageLayout.getDouble("height_multiplier");
                                            int calculatedHeight = (int) (containerWidth * heightMultiplier);
                                            stickerImage.getLayoutParams().height = calculatedHeight;
                                        }
                                        // a sticker with a sized image ends the search
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                stickerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void applyHeaderLayout() {
        // The default bar height is top_margin_60; "version_1" uses top_margin_45 for the bar, the
        // buttons and the divider, shows both icons, and paints white buttons with a grey divider.
        int topMargin = (int) getResources().getDimension(R.dimen.top_margin_60);
        RelativeLayout.LayoutParams lParams;
        int width_1 = (int) getResources().getDimension(
                R.dimen.top_margin_1);
        if (!TextUtils.isEmpty(layoutId)) {
            if (layoutId.equalsIgnoreCase("version_1")) {
                topMargin = (int) getResources().getDimension(R.dimen.top_margin_45);
                filterIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);
                buttonsLayout.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = buttonsDivider.getLayoutParams();
                params.width = width_1;
                params.height = topMargin;
                buttonsDivider.setLayoutParams(params);
                buttonsLayout.getLayoutParams().height = topMargin;
                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.height = topMargin;
                bottomBar.setLayoutParams(lParams);
                buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
                sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
                filterLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        // The position preference, "bottom" by default, pins the bar: bottom aligns it to the
        // parent bottom and gives the list a bottom margin of the bar height; top aligns it to the
        // top, gives the list a top margin and places the empty screen below the bar. Other values
        // leave the layout as it is.
        String screenPosition = preferences.getString("position", "bottom");
        switch (screenPosition) {
            case ("bottom"): {
                // The bar's params must be RelativeLayout params; the opposite rule is removed
                // first so the two alignments never combine.
                lParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                lParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(lParams);
                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.bottomMargin = topMargin;
                bottomContent.setLayoutParams(lParams);
                break;
            }
            case ("top"): {
                lParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                lParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(lParams);
                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.topMargin = topMargin;
                bottomContent.setLayoutParams(lParams);

                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                lParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                emptyContainer.setLayoutParams(lParams);
                break;
            }

        }

    }

    public void updateBottomBarVisibility() {
        // Shows the spacer on the bar's side: the bottom spacer for "bottom", the top layout for
        // "top"; other values change nothing.
        String screenPosition = preferences.getString("position", "bottom");
        switch (screenPosition) {
            case ("bottom"): {
                bottomPositionBar.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                break;
            }
            case ("top"): {
                topLayout.setVisibility(View.VISIBLE);
                bottomPositionBar.setVisibility(View.GONE);
                break;
            }

        }

    }

    private void renderMetaFields(LinearLayout dynamicMetaView, JSONObject response) {
        // Each bind rebuilds the collection block from the promo JSON and the current metaFields,
        // removing the previous views first.
        dynamicMetaView.setVisibility(View.VISIBLE);
        dynamicMetaView.removeAllViews();
        dynamicMetaView.addView(productHelper.buildMetaFieldView(this, response,
                metaFields));
    }


    @Override
    public void onResponse(Bundle bundle) {
        // An add-to-cart result reported through ApiResponseListener; the bundle carries the cart
        // item, the service message under the add key and the product_position.
        handleCartResult(bundle.getParcelable(getString(R.string.cart_item))
                , R.string.add, bundle.getInt("product_position")
                , bundle.getString(getString(R.string.add)),false,bundle);
    }


    public static ProductActivity getInstance() {
        // Returns null after the last screen has been destroyed.
        return instance;
    }

    public void loadProductMetafields(ArrayList<ProductModel> products) {
        // Loads metafield details for the given products in the background; success redraws the
        // whole list, failure is ignored.
        productHelper.loadProductDetails(getApplicationContext(), products, disposables,
                hasSortOption, false,metafieldIdentifiers, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obj) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object obj) {

                    }
                });
    }

    private void appendProducts(ArrayList<ProductModel> products) {
        // Same loader with both flags true and no metafield identifiers; integration pages use it
        // when shopifyCurrency is on.
        productHelper.loadProductDetails(this, products, disposables, true, true, null, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object obj) {
                if (productAdapter != null)
                    productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object obj) {

            }
        });
    }

    /**
     * This differs from loadProductMetafields only in the boolean passed after hasSortOption.
     */
    public void loadMoreProducts(ArrayList<ProductModel> products) {
        productHelper.loadProductDetails(getApplicationContext(), products, disposables,
                hasSortOption, true,metafieldIdentifiers, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obj) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object obj) {

                    }
                });
    }


    private void handleCartResult(ShoppingCartItem cartItem, int actionType, int pos, String message,boolean isLike,Bundle data) {

        try {
            // pos is a products index; it is moved to an adapter position by the header row and by
            // a collection block keyed at that position. Example: index 0 with a header and the
            // promo at 1 gives 1, then 2.
            if (hasHeader) {
                pos += 1;
            }
            if (collectionConfigs != null && collectionConfigs.size() > 0) {
                if (collectionConfigs.containsKey(pos)) {
                    pos += 1;
                }
            }
            // An add counts as done only when the message equals the added-to-bag text; any other
            // message is shown and the item is reverted in the local cart with its quantity set to
            // zero.
            if (actionType == R.string.add) {
                if (message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                    cartService.sendAnalytics(cartItem,data, actionType);
                    showMessage(getString(R.string.added_to_your_bag));
                } else {
                    showMessage(message);
                    CartCounter.revertItem(localCart, cartItem, "");
                    cartItem.setQuantity(0);

                }
                refreshCartState();
            } else if (actionType == R.string.delete) {
                // A delete only sends analytics here; the local cart was already changed by
                // updateCartItem.
                cartService.sendAnalytics(cartItem,data,actionType);
                refreshCartState();
            } else if (actionType == R.string.tag_update) {
                // An update counts as done only when the message equals the update text; otherwise
                // it is reverted like a failed add.
                if (!message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                    showMessage(message);
                    CartCounter.revertItem(localCart, cartItem, "");
                    cartItem.setQuantity(0);
                } else {
                    cartService.sendAnalytics(cartItem,data,actionType);
                    showMessage(getString(R.string.product_update_to_cart));
                }
                refreshCartState();
            } else {
                // Any other action throws, and the catch below reports it.
                throw new IllegalStateException("Unexpected value: " + appSource);
            }
            // The whole list redraws, then the badge is counted again.
            if ((pos != -1)) {
                productAdapter.notifyDataSetChanged();
            }
            updateCartBadge();


        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    private void updateCartItem(ShoppingCartItem cartItem, int actionType, Integer pos, boolean isUpdateTag, Bundle data)
    {
        // The order matters: the local cart is updated first, then performDBOperation stores the
        // change and returns the message that handleCartResult checks. The excluded_attributes
        // preference shapes the cart key.
        CartCounter.updateItem(localCart, cartItem,
                isUpdateTag, preferences.getString("excluded_attributes", null));
        String message = cartService.performDBOperation(cartItem, actionType, cartItem.getQuantity());
        handleCartResult(cartItem, actionType, pos, message,isUpdateTag,data);
    }

    /*
     * Adapter for showing sorting options
     */
    private class SortAdapter extends RecyclerView.Adapter<ProductActivity.SortAdapter.SortViewHolder> {

        /**
         * Display names in sortItems order.
         */
        private ArrayList<String> items;

        public SortAdapter(ArrayList<String> items) {
            this.items = items;
        }


        @Override
        public ProductActivity.SortAdapter.SortViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
            return inflateViewHolder(group, viewType);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int pos) {
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull ProductActivity.SortAdapter.SortViewHolder holder, int position) {
            bindViewHolderAt(holder, position);
        }

        public SortViewHolder inflateViewHolder(ViewGroup group, int viewType) {
            // Rows are inflated without a parent.
            View rowView = LayoutInflater.from(group.getContext()).inflate(R.layout.list_item_text, null);
            return new SortViewHolder(rowView);
        }

        public void bindViewHolderAt(final SortViewHolder hd, int i) {
            hd.itemText.setText(items.get(i));
            // Only the selected option shows the tick.
            if ((selectedSortIndex!=-1) && ((selectedSortIndex == i))) {
                hd.selectedIcon.setVisibility(View.VISIBLE);
                hd.selectedIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            hd.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Same rules as the sort dialog: the list is reset, scrolled to the top
                        // and fetched again, and the sheet closes. Offline, only a message shows,
                        // and the label style is updated either way.
                        boolean connected = networkUtils.isConnected();
                        if (connected) {

                            String prevSortValue = "";
                            if (selectedSortIndex != -1) {
                                prevSortValue = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = i;
                            } else {
                                selectedSortIndex = i;
                            }

                            //Applying sorting on the products
                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();
                            if ((!TextUtils.isEmpty(prevSortValue)) &&
                                    (prevSortValue.equalsIgnoreCase(sortOrder))) {
                                sortOrder = "";
                                selectedSortIndex = -1;
                            }


                            progressBar.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            resetProductList();
                            // Scroll To Top
                            if (productList != null)
                                productList.scrollToPosition(0);

                            requestProducts();

                            if (!TextUtils.isEmpty(sortOrder))
                                showMessage(getString(R.string.sort_select_message)+ "  "+ sortItems.get(selectedSortIndex).getName());
                            trackSortSelected(items.get(i).toString());
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                                bottomSheetDialog.dismiss();
                        } else {
                            // show message to connect internet
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        updateSortStyle();

                    } catch (Exception e) {
                    }


                }
            });

        }

        public class SortViewHolder extends RecyclerView.ViewHolder {

            TextView itemText;
            ImageView selectedIcon;
            ConstraintLayout itemLayout;

            public SortViewHolder(View convertView) {
                super(convertView);
                itemLayout = (ConstraintLayout) convertView.findViewById(R.id.sort_list_item_main);
                itemText = (TextView) convertView.findViewById(R.id.txtListItem);
                selectedIcon = (ImageView) convertView.findViewById(R.id.imgview_selected);
            }
        }
    }

    /**
     * Click listener that adds a product to the cart or opens the variant chooser.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * true for the add button and icon; false for the stepper's plus, which then updates the
         * existing cart line.
         */
        boolean addAction = false;
        /**
         * Quantity already in the cart, given to the stepper's listener; the plus sends this value
         * plus one.
         */
        private int quantity;

        public AddToCartClickListener(boolean add) {
            addAction = add;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onClick(View v) {
            // The tag is the products index; a view without a tag does nothing.
            final Integer position = (Integer) v.getTag();
            if (position != null) {
                if (networkUtils.isConnected()) {
                    if (products != null && products.size() > 0) {

                        final ProductModel product = products.get(position);
                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());

                        String selectedVariantOption = "";
                        // Builds a label from the first variant's option values, one line each:
                        // options Size and Color with values M and Red give a line "Size : M" then
                        // "Color : Red".
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant selectedVariant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> options = product.getOptionList();
                            ArrayList<ProductOptions> variantoptionlist = selectedVariant.getOptionList();

                            if(variantoptionlist != null && options != null && variantoptionlist.size() > 0 && options.size() > 0){
                                for (int i=0; i < variantoptionlist.size(); i++){
                                    selectedVariantOption += "\n" + options.get(i).getName() + " : " + variantoptionlist.get(i).getName();
                                }
                            }
                        }
                        // The stepper's plus sets the default title label, so it always takes the
                        // direct add path below.
                        if (!addAction) {
                            selectedVariantOption = getResources().getString(R.string.default_title_value);
                        }

                        boolean showProductVariantDialog = true;
                        // The variant display config decides if the chooser may open:
                        // "hide_single_variant" hides it below two variants, "hide" always hides
                        // it, and a read error or unknown value shows it.
                        if (AppConfig.variantDisplayConfig != null) {
                            try {
                                String action = AppConfig.variantDisplayConfig.getString("variant_options_display_type");
                                switch (action) {
                                    case "hide_single_variant":
                                        if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                            showProductVariantDialog = true;
                                        } else {
                                            showProductVariantDialog = false;
                                        }
                                        break;
                                    case "hide_listed_options":
                                        // "hide_listed_options" hides the chooser only when every
                                        // product option is in option_list. With Size and Color
                                        // listed, a product with only Size hides it and one with
                                        // Size and Material shows it; a product with no options
                                        // hides it too.
                                        if (!AppConfig.variantDisplayConfig.isNull("option_list")) {
                                            boolean isContained = true;
                                            JSONArray hideOptionArray = AppConfig.variantDisplayConfig.getJSONArray("option_list");
                                            if (hideOptionArray.length() > 0) {
                                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                                if (productOptions != null && productOptions.size() > 0) {
                                                    boolean matched;
                                                    for (int i = 0; i < productOptions.size(); i++) {
                                                        matched = false;
                                                        for (int j = 0; j < hideOptionArray.length(); j++) {
                                                            final String hiddenOptionName = hideOptionArray.getString(j);
                                                            final String productOptionName = productOptions.get(i).getName();
                                                            if (hiddenOptionName.equals(productOptionName)) {
                                                                matched = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!matched) {
                                                            isContained = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                showProductVariantDialog = !isContained;
                                            }
                                        }
                                        break;
                                    case "hide":
                                        showProductVariantDialog = false;
                                        break;
                                    default:
                                        showProductVariantDialog = true;
                                        break;
                                }
                            } catch (Exception e) {
                                showProductVariantDialog = true;
                            }
                        }

                        // Direct add when the first variant is the default title or the chooser is
                        // hidden.
                        if (selectedVariantOption.contains(getResources().getString(R.string.default_title_value)) ||
                                !showProductVariantDialog) {

                            // A single in-stock variant with a subscription plan still opens the
                            // chooser when subscriptions are shown, so a plan can be picked.
                            if (isSubscriptionShown() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null ) {
                                VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                Bundle arg = new Bundle();
                                arg.putParcelable("TAG", product);
                                arg.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                variantChooserFragment.setArguments(arg);
                                variantChooserFragment.show(getSupportFragmentManager(), variantChooserFragment.getTag());
                                return;
                            }

                            // Direct add of the first variant with quantity 1 and no selling plan.
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setSelling_plan_id("");
                            item.setAvailableForSale(true);
                            item.setAvailQuantity(-1);
                            item.setQuantity(1);
                            item.setVariantIndex(0);
                            item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            int titleId = R.string.add;
                            boolean isUpdate = false;

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));

                            // The stepper's plus with items already in the cart becomes an update:
                            // 2 in the cart sends 3 with ID 2.
                            if (!addAction && quantity > 0) {
                                item.setQuantity(quantity + 1);
                                titleId = R.string.tag_update;
                                bundle.putString("TAG", getString(R.string.tag_update));
                                bundle.putInt("ID", quantity);
                                isUpdate = true;
                            }

                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundle.putParcelable(getString(R.string.cart_item), item);

                            // The item is saved as JSON under the last cart item key before the
                            // operation runs.
                            preferences.edit()
                                    .putString(AppConfig.AppFlags.KEY_LAST_CART_ITEM, new Gson().toJson(item))
                                    .apply();

                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                            } else {
                                bundle.putString("SOURCE PAGE", sourcePage);
                            }

                            if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                }
                            }

                            bundle.putInt("product_position", position);

                            updateCartItem(item, titleId, position, isUpdate, bundle);

                        } else {
                            // Chooser path: out-of-stock products only show a message, and
                            // incomplete products fetch full details first.
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));

                            } else if (!product.isAllDetailsAvailable()) {
                                progressDialog.show();
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafieldIdentifiers;
                                // When details arrive the fetched product replaces the old entry
                                // at the same index, and the chooser opens for it if it has
                                // options.
                                productHelper.fetchProductDetails(getApplicationContext(), product, configModel, getString(R.string.tag_analytics_plp), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        if (progressDialog != null || progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (result == null) {
                                            return;
                                        }

                                        if (result instanceof ProductModel) {
                                            ProductModel productModel = (ProductModel) result;
                                            productModel.setIsAllDetailsAvailable(true);
                                            if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                products.remove(product);
                                                products.add(position, productModel);
                                                VariantChooserFragment objVariantChooserFragment = new VariantChooserFragment();
                                                Bundle argument = new Bundle();
                                                argument.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                                argument.putParcelable("TAG", productModel);
                                                argument.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                objVariantChooserFragment.setArguments(argument);
                                                objVariantChooserFragment.show(getSupportFragmentManager(), objVariantChooserFragment.getTag());
                                            }
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        if (progressDialog != null || progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                            } else {
                                product.setIsAllDetailsAvailable(true);
                            }

                            // Opens the chooser for a product whose details are complete and that
                            // has options.
                            if (product != null && product.isAllDetailsAvailable()) {
                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                    VariantChooserFragment objVariantChooserFragment = new VariantChooserFragment();
                                    Bundle argument = new Bundle();
                                    argument.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    argument.putParcelable("TAG", product);
                                    argument.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    objVariantChooserFragment.setArguments(argument);
                                    objVariantChooserFragment.show(getSupportFragmentManager(), objVariantChooserFragment.getTag());
                                }
                            }

                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }
    }


    /**
     * Row view types: 0 is the header, 1 is a product, 2 is the footer, 3 is the periodic grid
     * row, and 4 is a collection entry.
     *
     * Adapter class to get data and populate the recyclerview
     *
     * View types 1 and 3 are product rows and 4 is a collection block. Other types bind nothing
     * here.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private WishListClickListener actionListener = null;
        private ShareClickListener shareListener = null;
        private final Context context;
        private final int defaultViewType = 1;
        private String contentAlignment = "center";
        /**
         * Rows before the products: 1 with the category strip. It is fixed when the adapter is
         * built.
         */
        private int headerCount = 0;
        /**
         * Count of collection blocks, taken from collectionConfigs at construction; bind subtracts
         * it from each product position, and the footer row comes after them.
         */
        private int footerCount = 0;
        /**
         * Footer view from the activity, returned for view type 2.
         */
        private final View dummyView;
        private Picasso imageLoader;
        /**
         * Liked and unliked icons decoded once and shared by all rows.
         */
        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;
        /**
         * Row actions JSON for the PLP, read once when the adapter is built.
         */
        private String actionsJson;

        private AddToCartClickListener addToCartListener = null;

        public ProductAdapter(View header, Context context) {
            this.context = context;
            dummyView = header;
            imageLoader = ImageLoaderFactory.getImageLoader(context);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            actionListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            actionsJson = preferences.getString(getString(R.string.product_actions_plp), "");
            // Price display settings are copied into the activity fields when an adapter is built:
            // layoutType, contentAlignment, and the percent, compare-at and price show flags. A
            // read error keeps the current value.
            if (AppConfig.priceDisplayConfig != null) {
                if (AppConfig.priceDisplayConfig.gridConfigJsonObject != null && !AppConfig.priceDisplayConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        layoutType = AppConfig.priceDisplayConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.priceDisplayConfig.gridConfigJsonObject != null && !AppConfig.priceDisplayConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfig.priceDisplayConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        isFirstLoad = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null && !AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        hasFilterHeader = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null && !AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
            }

            if (hasHeader) {
                headerCount = 1;
            }
            if (collectionConfigs != null && collectionConfigs.size() > 0) {
                footerCount = collectionConfigs.size();
            }
        }

        public boolean isHeaderPosition(int pos) {
            if (hasHeader && pos == 0) {
                return true;
            }
            return false;
        }

        public boolean isFooterPosition(int position) {
            // The footer is the last row. With 10 products, a header and one collection block it
            // sits at 12 of 13 rows; with no products the only row, 0, is the footer.
            if (products != null && products.size() > 0) {
                if (position == products.size() + headerCount + footerCount) {
                    return true;
                }
            } else {
                if (position == 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is the header and 2 the footer; the rest follow the periodic rule, a 1-based count
            // like computeSpanSize's with the collection rows taken away through footerCount. With
            // gridAfter 2 and no header or blocks, positions 2 and 5 give counts 3 and 6, so they
            // are type 3.
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                if (gridAfter == -1) {
                    return getContentViewType(position);
                } else {
                    int currentPosition = position + 1;
                    if (hasHeader) {
                        currentPosition--;
                    }
                    if (collectionConfigs != null && collectionConfigs.size() > 0) {
                        if (!collectionConfigs.containsKey(position)) {
                            currentPosition -= footerCount;
                        }
                    }
                    if (currentPosition % (gridAfter + 1) == 0) {
                        return 3;
                    } else {
                        return getContentViewType(position);
                    }
                }
            }
        }

        /**
         * Type 4 for positions that hold a collection entry, else the default product type.
         */
        private int getContentViewType(int position) {
            if (collectionConfigs != null && collectionConfigs.containsKey(position)) {
                return 4;
            }
            return defaultViewType;
        }

        /**
         * Expects the clicked view's tag to be an Integer products index. A bad tag or index is
         * reported, not thrown.
         *
         * Click Listener for sharing the product
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // A short haptic tap plays before sharing.
                    performHaptic(v, 6);
                    int position = (int) v.getTag();
                    ProductModel productModel = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, productModel, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            }

        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                // Header spacer at position 0, sized to top_margin_60.
                RelativeLayout dummyLayout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams dummyLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60));

                dummyLayout.setLayoutParams(dummyLp);
            }
        }
        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionViewHolder(View view) {
                super(view);
                collectionsLayout = (LinearLayout) view.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class BasicViewHolder extends RecyclerView.ViewHolder {
            public BasicViewHolder(View view) {
                super(view);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;

            int col_width;
            int col_height;
            // Types 1 and 3 share layouts, but 3 is sized from bannerWidth in the vertical and
            // square cases; 0 is the spacer, 2 the footer, 4 a collection block, and unknown types
            // return null.
            switch (viewType) {
                case 0:

                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    holder = new ProductActivity.ProductAdapter.DummyViewHolder(view);
                    break;
                case 2:
                    view = ProductActivity.ProductAdapter.this.dummyView;
                    holder = new ProductActivity.ProductAdapter.BasicViewHolder(view);
                    break;
                case 1:
                case 3:

                    if (gridEnabled) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {

                                // Vertical: height is 1.5 times width. bannerWidth 720 gives 720
                                // by 1080 for type 3; columnCount 360 gives 360 by 540, less 2.5
                                // item margins, for products.
                                case "vertical":
                                    if (viewType == 3) {
                                        col_width = bannerWidth;
                                        col_height = (int) (bannerWidth * 1.5);
                                    } else {
                                        col_width = columnCount;
                                        col_height = (int) (columnCount * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (layoutType.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;

                                // Square: type 3 is bannerWidth both ways; products are
                                // columnCount wide and that size less 2.5 item margins high.
                                case "square":
                                    if (viewType == 3) {
                                        col_width = bannerWidth;
                                        col_height = col_width;
                                    } else {
                                        col_width = columnCount;
                                        col_height = col_width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (layoutType.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;

                                // Other image types keep the layout's own size (-1, -1), except
                                // layout "2", which uses columnCount and the fixed grid height.
                                default:
                                    if (layoutType.equals("2")) {
                                        col_width = columnCount;
                                        col_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        col_height = -1;
                                        col_width = -1;
                                    }
                                    break;
                            }
                        } else {
                            if (layoutType.equals("2")) {
                                col_width = columnCount;
                                col_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                col_height = -1;
                                col_width = -1;
                            }
                        }
                    } else {
                        // List rows: vertical and square size the image from
                        // product_listitem_width, other types keep the layout size.
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {

                                case "vertical":
                                    col_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    col_height = (int) (col_width * 1.5);
                                    break;

                                case "square":
                                    col_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    col_height = col_width;
                                    break;

                                default:
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    col_width = -1;
                                    col_height = -1;
                                    break;
                            }
                        } else {
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            col_height = -1;
                            col_width = -1;
                        }
                    }
                    // The holder applies the size to its views; -1 leaves them as laid out.
                    holder = new ProductActivity.ProductAdapter.ProductViewHolder(view, col_width, col_height);
                    break;
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    holder = new ProductActivity.ProductAdapter.CollectionViewHolder(view);
                    break;
                default:
                    holder = null;
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int type = holder.getItemViewType();
            switch (type) {
                case 1:
                case 3: {
                    // Turns the adapter position into a products index: minus the header, minus
                    // the collection blocks. With a header and one block, adapter position 2 gives
                    // index 0.
                    position = hasHeader ? position - 1 : position;
                    position = position - footerCount;
                    if (holder instanceof ProductViewHolder) {
                        final ProductViewHolder itemHolder = (ProductViewHolder) holder;
                        final ProductModel pModel = products.get(position);
                        Logger.log("Product list size..",String.valueOf(products.size()));
                        boolean showList = !gridEnabled;
                        if (gridEnabled) {
                            // A promotion config replaces the product card in grid mode: object1
                            // set and object4 null shows a promo banner, object4 "shop_the_look"
                            // shows that block, and anything else falls back to the product card.
                            ConfigModel configModel =
                                    productHelper.getPromotionConfig(ProductActivity.this, pModel);
                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {
                                    itemHolder.itemLayout.setVisibility(View.GONE);
                                    itemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    productHelper.showPromoBanner(ProductActivity.this, configModel, pModel,
                                            itemHolder.promoBannerLayout, itemHolder.promoBannerImage,
                                            itemHolder.promoBannerProgress, columnCount, imageLoader);
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    itemHolder.itemLayout.setVisibility(View.GONE);
                                    itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                    if (itemHolder.shopTheLookButton != null) {
                                        itemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                    }
                                    productHelper.showShopTheLook(ProductActivity.this, configModel, pModel,
                                            itemHolder.shopTheLookLayout, itemHolder.shopTheLookImage,
                                            itemHolder.shopTheLookProgress, columnCount, imageLoader);
                                } else {
                                    showList = true;
                                }
                            } else {
                                showList = true;
                            }
                        }
                        // Recycled holders may still show a banner or shop-the-look block, so the
                        // card views are reset first.
                        if (showList) {
                            try {
                                if (itemHolder.shopTheLookButton != null) {
                                    itemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                itemHolder.promoBannerLayout.setVisibility(View.GONE);
                                itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                itemHolder.itemLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            if (itemHolder.addToCartButton != null) {
                                itemHolder.addToCartButton.setVisibility(View.GONE);
                            }
                            productHelper.showAdditionalLabels(ProductActivity.this,
                                    getString(R.string.tag_analytics_plp),
                                    itemHolder.additionalLabelLayout,
                                    null, pModel, layoutType, contentAlignment);

                            // Out-of-stock products get a half-transparent image and the label; in
                            // grid mode the label is INVISIBLE rather than GONE, so the cell keeps
                            // its height.
                            if (pModel.isOutOfStock()) {
                                itemHolder.productImage.setAlpha(0.5f);
                                itemHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.productImage.setAlpha(1f);
                                if (gridEnabled) {
                                    itemHolder.outOfStockText.setVisibility(View.INVISIBLE);
                                } else {
                                    itemHolder.outOfStockText.setVisibility(View.GONE);
                                }
                            }
                            if (!TextUtils.isEmpty(pModel.getTitle())) {
                                itemHolder.titleText.setText(Html.fromHtml(pModel.getTitle()));
                            } else {
                                itemHolder.titleText.setText("");
                            }
                            if (itemHolder.wishIcon != null) {
                                itemHolder.wishIcon.bringToFront();
                            }

                            // Reviews load per row when the reviews config is present; the review
                            // text is tagged with the product id first.
                            if (extraData != null) {
                                try {
                                    itemHolder.reviewText.setTag(pModel.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = itemHolder.reviewText;
                                    configModel.object4 = itemHolder.ratingBar;
                                    productHelper.loadReviews(getApplicationContext(), pModel, extraData, configModel);
                                } catch (Exception e) {
                                }
                            }
                            cartUtils.bindProductLabels(pModel, itemHolder.titleText, null, null);
                            // Type-3 rows load the getOriginalSrc image at bannerWidth.
                            if (holder.getItemViewType() != 3) {
                                loadImage(imageLoader, itemHolder.productImage, itemHolder.imageProgress, pModel.getImageInfo(), gridEnabled);
                            } else {
                                loadOriginalImage(imageLoader, itemHolder.productImage, itemHolder.imageProgress, pModel.getImageInfo(), gridEnabled);
                            }
                            // The compare-at price is struck through.
                            itemHolder.mrpText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            try {
                                // Corner containers exist only in grid layout "2"; they are
                                // emptied because this bind adds views to them.
                                if (itemHolder.bottomLeftActions != null) {
                                    itemHolder.bottomLeftActions.removeAllViews();
                                    itemHolder.bottomRightActions.removeAllViews();
                                    itemHolder.topRightActions.removeAllViews();
                                    itemHolder.topLeftActions.removeAllViews();
                                }
                                // Price, stickers and discount come from the first variant.
                                if (pModel.getVariantList() != null && pModel.getVariantList().size() > 0) {
                                    Variant mVariant = pModel.getVariantList().get(0);
                                    float price = mVariant.getPrice();
                                    if (mVariant != null) {
                                        applyProductStickers(itemHolder.stickerLayout, itemHolder.stickerImage, itemHolder.stickerTitle,
                                                mVariant, pModel, itemHolder.productImage, itemHolder.stickerProgress);
                                    }
                                    if (showPrice) {
                                        productHelper.applyPriceStyle(ProductActivity.this,
                                                itemHolder.discountedPriceText, mVariant, pModel);
                                        itemHolder.discountedPriceText.setText(cartUtils.formatPrice(
                                                String.valueOf(price), "product.price"));
                                    } else {
                                        itemHolder.discountedPriceText.setVisibility(View.GONE);
                                    }
                                    float discount = mVariant.getTotal_discount();
                                    // Discounted: the compare-at price shows if enabled and above
                                    // zero. The percent label uses the holder's text view for
                                    // layout "1" or list mode; grid layout "2" inflates a badge
                                    // into the corner named by discount_percentage.position.
                                    if (discount > 0.0f) {
                                        String type1 = layoutType;
                                        float comparePrice = mVariant.getOriginal_price();
                                        if (hasFilterHeader && comparePrice > 0) {
                                            itemHolder.mrpText.setVisibility(View.VISIBLE);
                                            itemHolder.mrpText.setText(cartUtils.formatPrice(
                                                    String.valueOf(comparePrice), "product.compare_at_price"));
                                        } else {
                                            itemHolder.mrpText.setVisibility(View.GONE);
                                        }
                                        if (!gridEnabled) {
                                            type1 = "1";
                                        }
                                        if (isFirstLoad && !type1.equals("2") && itemHolder.discountPercentText != null) {
                                            String percentage = cartUtils.formatPercentage(String.valueOf(discount));
                                            itemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                            itemHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                        } else if (gridEnabled && layoutType.equals("2") && isFirstLoad &&
                                                AppConfig.priceDisplayConfig.gridConfigJsonObject.has("discount_percentage")) {
                                            JSONObject discountJson = AppConfig.priceDisplayConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (discountJson.has("position")) {
                                                View inflatedView = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView discountText = (TextView) inflatedView.findViewById(R.id.txt_discount_percent);
                                                String percentage = cartUtils.formatPercentage(String.valueOf(discount));
                                                discountText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                                String discountPosition = discountJson.getString("position");
                                                switch (discountPosition) {
                                                    case "top-left":
                                                        if (itemHolder.topLeftActions != null) {
                                                            itemHolder.topLeftActions.addView(inflatedView);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (itemHolder.topRightActions != null) {
                                                            itemHolder.topRightActions.addView(inflatedView);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (itemHolder.bottomRightActions != null) {
                                                            itemHolder.bottomRightActions.addView(inflatedView);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (itemHolder.bottomLeftActions != null) {
                                                            itemHolder.bottomLeftActions.addView(inflatedView);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        // No discount: the compare-at price hides and the percent
                                        // text is kept INVISIBLE.
                                        itemHolder.mrpText.setVisibility(View.GONE);
                                        if (itemHolder.discountPercentText != null) {
                                            itemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE,
                                        ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                            }

                            try {
                                // Actions are rebuilt on each bind from actionsJson, where each
                                // entry has a type and a layout_id.
                                itemHolder.actionLayout.removeAllViews();
                                if (!TextUtils.isEmpty(actionsJson)) {
                                    boolean isGridList = layoutType.equals("2") && gridEnabled;
                                    JSONArray jsonArray = new JSONArray(actionsJson);
                                    final LayoutInflater inflater = getLayoutInflater();
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                        String element = jsonObject.getString("type");
                                        String type1 = jsonObject.getString("layout_id");
                                        // layout_id "1" adds an icon action; any other id replaces the row with add-to-cart controls
                                        if (!type1.equals("1")) {
                                            itemHolder.actionLayout.setVisibility(View.VISIBLE);
                                            itemHolder.actionLayout.removeAllViews();
                                            itemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            // layout_id "2" is a stepper: plus adds through
                                            // AddToCartClickListener(false) with the in-cart
                                            // count, tapping the count opens the quantity dialog,
                                            // and minus calls removeFromCart; both buttons carry
                                            // the products index. Other ids get one add-to-cart
                                            // button, themed from bg_color and title_color when
                                            // theme is set.
                                            if (type1.equals("2")) {
                                                int inCart = CartCounter.getProductQuantity(localCart, pModel, 0);
                                                View mainLayoutView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                if (!gridEnabled) {
                                                    mainLayoutView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                ImageView plus = (ImageView) mainLayoutView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView deleteCart = (ImageView) mainLayoutView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView cartCount = (TextView) mainLayoutView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                plus.setTag(position);
                                                deleteCart.setTag(position);
                                                cartCount.setText(String.valueOf(inCart));
                                                AddToCartClickListener listener = new AddToCartClickListener(false);
                                                plus.setOnClickListener(listener);
                                                listener.setQuantity(inCart);
                                                // A click on the stepper's container is consumed
                                                // here, so it does not open the product.
                                                itemHolder.actionLayout.setOnClickListener(v -> doNothing(v));
                                                int finalPosition = position;
                                                cartCount.setOnClickListener(view -> showQuantityDialog(cartCount, finalPosition, inCart, view));
                                                deleteCart.setOnClickListener(view -> removeFromCart(cartCount, view));
                                                itemHolder.actionLayout.addView(mainLayoutView);
                                            } else {
                                                View plcAddToCartButton = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                if (jsonObject.has("theme")) {
                                                    JSONObject jsonObject1 = jsonObject.getJSONObject("theme");
                                                    RelativeLayout mainLayout = (RelativeLayout) plcAddToCartButton.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView titleTextView = (TextView) plcAddToCartButton.findViewById(R.id.product_item_addtocart_textView);
                                                    mainLayout.setBackgroundColor(Color.parseColor(jsonObject1.getString("bg_color")));
                                                    titleTextView.setTextColor(Color.parseColor(jsonObject1.getString("title_color")));
                                                }
                                                plcAddToCartButton.setTag(position);
                                                plcAddToCartButton.setOnClickListener(addToCartListener);
                                                itemHolder.actionLayout.addView(plcAddToCartButton);
                                            }
                                        } else {
                                            View view1 = inflater.inflate(R.layout.product_action_item, null);
                                            if (isGridList) {
                                                view1 = inflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            boolean isAdded = true;
                                            final ImageView actionImage = (ImageView) view1.findViewById(R.id.product_action_item_imgView);
                                            // The wishlist icon is liked when the product has a
                                            // wishlist position; with wishlistByVariant that
                                            // lookup uses the first variant and needs a logged-in
                                            // customer. A missing bitmap falls back to the fav
                                            // drawable.
                                            if (element.equals(getString(R.string.product_action_fav))) {
                                                actionImage.setTag("unlike");
                                                int wish = -1;
                                                if (AppConfig.ConfigFlags.wishlistByVariant) {
                                                    if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn()
                                                            && SDKUtility.getCustomer() != null) {
                                                        wish = baseHelper.getWishlistPosition(pModel,
                                                                pModel.getVariantList().get(0).getVariants_Id());
                                                    }
                                                } else wish = baseHelper.getWishlistPosition(pModel);
                                                Bitmap bitmapToSet;
                                                if (wish != -1) {
                                                    bitmapToSet = likeHoverBitmap;
                                                    actionImage.setTag("like");
                                                } else {
                                                    bitmapToSet = likeBitmap;
                                                    actionImage.setTag("unlike");
                                                }
                                                if (bitmapToSet != null) {
                                                    actionImage.setImageBitmap(bitmapToSet);
                                                } else {
                                                    actionImage.setImageResource(R.drawable.fav);
                                                    actionImage.setTag("unlike");
                                                }
                                                // The clicked index is recorded so
                                                // refreshProductItem can redraw this row after the
                                                // reply.
                                                final int pos = position;
                                                view1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        clickedPosition = pos;
                                                        toggleWishList(products.get(pos), actionImage);
                                                    }
                                                });
                                            } else if (element.equals(getString(R.string.product_action_share))) {
                                                actionImage.setImageResource(R.drawable.share);
                                                view1.setOnClickListener(shareListener);
                                            } else if (element.equals(getString(R.string.product_action_addtocart))) {
                                                actionImage.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                view1.setOnClickListener(addToCartListener);
                                            } else {
                                                isAdded = false;
                                            }
                                            // The last action has no divider after it.
                                            if (jsonArray.length() - 1 == index) {
                                                TextView divider = (TextView) view1.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                            }

                                            // The tag carries the products index for the share and
                                            // add listeners.
                                            view1.setTag(position);

                                            if (isAdded) {
                                                // List rows and layout "1" stack actions in the
                                                // action bar; grid layout "2" shrinks each icon and
                                                // puts it in the corner named by position, and an
                                                // entry without a position is not placed.
                                                if (!isGridList) {
                                                    itemHolder.actionLayout.addView(view1);
                                                } else {
                                                    TextView divider = (TextView) view1.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3));
                                                    actionImage.setLayoutParams(params);
                                                    if (jsonObject.has("position")) {
                                                        String actionPosition = jsonObject.getString("position");
                                                        switch (actionPosition) {
                                                            case "top-left":
                                                                if (itemHolder.topLeftActions != null) {
                                                                    itemHolder.topLeftActions.addView(view1);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (itemHolder.topRightActions != null) {
                                                                    itemHolder.topRightActions.addView(view1);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (itemHolder.bottomLeftActions != null) {
                                                                    itemHolder.bottomLeftActions.addView(view1);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (itemHolder.bottomRightActions != null) {
                                                                    itemHolder.bottomRightActions.addView(view1);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A row tap opens the product details screen with the product, the
                            // "limespot" type when set, the first variant id and a scale-up
                            // animation from the row.
                            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + pModel.getProduct_id());
                                    Intent product_details = new Intent(context, ProductDetailsActivity.class);
                                    product_details.putExtra("TAG", pModel);
                                    if (!TextUtils.isEmpty(appSource) && layoutModel != null
                                            && layoutModel.getType().equals("limespot")
                                            && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        product_details.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                    product_details.putExtra("ID", variantIdOf(pModel));
                                    product_details.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                                    Bundle bundle = ActivityOptions.makeScaleUpAnimation(
                                            v,
                                            0,
                                            0,
                                            v.getWidth(),
                                            v.getHeight())
                                            .toBundle();
                                    context.startActivity(product_details, bundle);
                                }
                            });
                            // The holder keeps the products index and is also the row's tag.
                            itemHolder.position = position;
                            itemHolder.itemView.setTag(itemHolder);
                        }
                    }
                    break;
                }
                case 4: {
                    // Collection blocks are looked up by adapter position.
                    CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    JSONObject collectionObj = collectionConfigs.get(position);
                    renderMetaFields(collectionHolder.collectionsLayout, collectionObj);
                    break;
                }
            }
        }


        private static void doNothing(View view) {

        }

        private void showQuantityDialog(final TextView qty, final int pos, final int currentQuantity, final View view_temp) {
            try {
                // Lets the user type a quantity for the row at products index pos; currentQuantity
                // is the count shown on the stepper.
                final Dialog qtyDialog = new Dialog(context);
                qtyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                qtyDialog.setContentView(R.layout.dialog_edit_qty);
                qtyDialog.setCancelable(true);
                final EditText qtyInput = qtyDialog.findViewById(R.id.editText_qty);
                final TextView submitButton = qtyDialog.findViewById(R.id.qty_dialog_button_submit);
                qtyInput.setText(qty.getText().toString());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer position = pos;

                        // An empty entry shows a message and leaves the dialog open; a non-number
                        // throws before dismiss, is swallowed, and also leaves it open.
                        if (TextUtils.isEmpty(qtyInput.getText().toString())) {
                            showErrorMessage(getString(R.string.cart_edit_quantity_empty));
                        } else if (null == position) {
                            //doNothing
                        } else {
                            if (networkUtils.isConnected()) {
                                int quantity = Integer.parseInt(qtyInput.getText().toString());
                                qtyDialog.dismiss();
                                if (products != null && products.size() > 0) {

                                    ProductModel productModel = products.get(position);
                                    ShoppingCartItem cartItemReq = new ShoppingCartItem();

                                    cartItemReq.setProduct(productModel);
                                    cartItemReq.setQuantity(quantity);
                                    cartItemReq.setAvailableForSale(true);
                                    cartItemReq.setSelling_plan_id("");
                                    cartItemReq.setVariantIndex(0);
                                    cartItemReq.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                    cartItemReq.setAvailQuantity(-1);

                                    // The cart key combines variant, custom attributes, product,
                                    // selling plan and the excluded_attributes preference; it
                                    // locates the line in the local cart.
                                    String customAttributeKey = CartCounter.buildCartKey(cartItemReq.getVariant_id(), cartItemReq.getCustomAttributes(), cartItemReq.getProduct(), cartItemReq.getSelling_plan_id(), preferences.getString("excluded_attributes", null));
                                    Bundle bb1 = new Bundle();
                                    int cartIndex = CartCounter.findCartItemIndex(localCart, customAttributeKey);
                                    // Line not found and quantity above zero: an add, or an update
                                    // from currentQuantity if the stepper showed items. A stepper
                                    // at 2 with 5 typed gives an update with ID 2.
                                    if (cartIndex == -1 && quantity > 0) {
                                        int msg;
                                        boolean isUpdate;
                                        if(currentQuantity > 0){
                                            cartItemReq.setQuantity(quantity);
                                            bb1.putString("TAG", getString(R.string.tag_update));
                                            bb1.putInt("ID", currentQuantity);
                                            msg = R.string.tag_update;
                                            isUpdate = true;
                                        }else {
                                            bb1.putString("TAG", getString(R.string.add));
                                            msg = R.string.add;
                                            isUpdate = false;
                                        }
                                        bb1.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));

                                        bb1.putParcelable(getString(R.string.cart_item), cartItemReq);

                                        if (TextUtils.isEmpty(sourcePage))
                                            bb1.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                        else
                                            bb1.putString("SOURCE PAGE", sourcePage);

                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            bb1.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                        }
                                        bb1.putInt("product_position", position);
                                        updateCartItem(cartItemReq, msg, position, isUpdate, bb1);

                                    } else {
                                        // Line found, or zero typed: zero deletes the line, and
                                        // anything above zero updates it from currentQuantity.
                                        int msg;
                                        if (quantity > 0) {
                                            cartItemReq.setQuantity(quantity);
                                            bb1.putString("TAG", getString(R.string.tag_update));
                                            bb1.putInt("ID", currentQuantity);
                                            msg = R.string.tag_update;
                                        } else {
                                            bb1.putString("TAG", getString(R.string.delete));
                                            cartItemReq.setQuantity(quantity);
                                            msg = R.string.delete;
                                        }
                                        if (TextUtils.isEmpty(sourcePage))
                                            bb1.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                        else
                                            bb1.putString("SOURCE PAGE", sourcePage);
                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            bb1.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                        }
                                        bb1.putInt("product_position", position);
                                        bb1.putInt("ID", currentQuantity);
                                        bb1.putBoolean("send_order_details", true);
                                        bb1.putParcelable(getString(R.string.cart_item), cartItemReq);
                                        updateCartItem(cartItemReq, msg, position, true, bb1);

                                    }


                                }
                            } else {
                                showErrorMessage(getResources().getString(R.string.internet_unavailble));
                            }
                        }
                    }
                });
                qtyDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void removeFromCart(final TextView quantity, final View view_temp) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
            try {
                // A count of "0" does nothing. Otherwise one is taken off: 3 becomes an update to
                // 2 with ID 3, and 1 becomes a delete.
                if (!quantity.getText().toString().equals("0")) {
                    // The minus button carries the products index as its tag.
                    final Integer pos = (Integer) view_temp.getTag();
                    if (null == pos) {
                        //doNothing
                    } else {
                        if (networkUtils.isConnected()) {
                            int currentQuantity = Integer.parseInt(quantity.getText().toString());
                            int newQuantity = currentQuantity - 1;
                            if (products != null && products.size() > 0) {
                                ProductModel productModel = products.get(pos);
                                ShoppingCartItem cartItemReq = new ShoppingCartItem();
                                cartItemReq.setProduct(productModel);
                                cartItemReq.setAvailableForSale(true);
                                cartItemReq.setSelling_plan_id("");
                                cartItemReq.setQuantity(newQuantity);
                                cartItemReq.setVariantIndex(0);
                                cartItemReq.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                cartItemReq.setAvailQuantity(-1);
                                Bundle bb = new Bundle();

                                int msg = R.string.tag_update;
                                if (newQuantity > 0) {
                                    bb.putString("TAG", getString(R.string.tag_update));
                                    bb.putInt("ID", currentQuantity);
                                } else {
                                    bb.putString("TAG", getString(R.string.delete));
                                    msg = R.string.delete;
                                }

                                bb.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                bb.putParcelable(getString(R.string.cart_item), cartItemReq);
                                bb.putInt("product_position", pos);
                                updateCartItem(cartItemReq, msg, pos, true, bb);
                            }
                        } else {
                            showErrorMessage(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String variantIdOf(ProductModel productModel) {
            // Returns "0" when the product has no variants, otherwise the first variant's id.
            String variantId = "0";
            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0)
                variantId = productModel.getVariantList().get(0).getVariants_Id();
            return variantId;
        }

        @Override
        public int getItemCount() {
            int count;
            // Products plus the footer, the header and the collection blocks: 10 products with a
            // header and one block give 13. An empty list has only the footer.
            if (products != null && products.size() > 0) {
                count = products.size() + 1 + headerCount + footerCount;
            } else {
                count = 1;
            }
            return count;
        }


        public void toggleWishList(ProductModel productModel, ImageView imgLike) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
            // With login required, a logged-in customer sends a code 10 request with the first
            // variant id and sees the icon flip at once; anyone else goes to login with result
            // 201. Offline shows a message.
            if (AppConfig.ConfigFlags.loginRequired) {
                if (networkUtils.isConnected()) {
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle b = new Bundle();
                        b.putString("TAG", getString(R.string.add));
                        b.putParcelable(getString(R.string.wish_list), productModel);
                        b.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
                        b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendServiceRequest(10, b);

                        String tag = imgLike.getTag().toString();
                        // The icon's tag, like or unlike, decides which way it flips and which
                        // notice shows.
                        if (tag.equalsIgnoreCase("unlike")) {
                            imgLike.setTag("like");
                            imgLike.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showErrorMessage(getResources().getString(R.string.adding_to_wishlist));

                        } else {
                            imgLike.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            imgLike.setTag("unlike");
                            showErrorMessage(getResources().getString(R.string.remove_from_wishlist));

                        }

                    } else {
                        Intent appRegister = new Intent(ProductActivity.this, LoginActivity.class);
                        appRegister.putExtra("is_guest_login", false);
                        appRegister.putExtra("isFromPlaceOrder", true);
                        appRegister.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(appRegister, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showErrorMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // Without login, the notice depends on the current wishlist position, and the
                // request is sent the same way.
                int wishListIndex = baseHelper.getWishlistPosition(productModel);
                if (wishListIndex != -1) {
                    showErrorMessage(getResources().getString(R.string.remove_from_wishlist));

                } else {
                    showErrorMessage(getResources().getString(R.string.adding_to_wishlist));

                }
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putParcelable(getString(R.string.wish_list), productModel);
                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendServiceRequest(10, b);
            }
        }

        /************* WishListClickListener ***********************/

        class WishListClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Reads the products index from the tag and records it for refreshProductItem; the
                // login rules match toggleWishList, but the icon is not changed here.
                clickedPosition = (Integer) view.getTag();
                ProductModel productModel = products.get(clickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
                if (AppConfig.ConfigFlags.loginRequired) {
                    if (networkUtils.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.add));
                            b.putParcelable(getString(R.string.wish_list), productModel);
                            b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendServiceRequest(10, b);
                        } else {
                            Intent appRegister = new Intent(ProductActivity.this, LoginActivity.class);
                            appRegister.putExtra("is_guest_login", false);
                            appRegister.putExtra("isFromPlaceOrder", true);
                            appRegister.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(appRegister, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showErrorMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    b.putParcelable(getString(R.string.wish_list), productModel);
                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendServiceRequest(10, b);
                }
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView discountedPriceText;
            TextView mrpText;
            LinearLayout ratingLayout;
            LinearLayout additionalLabelLayout;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            TextView shopTheLookButton;
            LinearLayout itemLayout;
            TextView titleText;
            ImageView productImage;
            ImageView wishIcon;
            LinearLayout topLeftActions;
            LinearLayout topRightActions;
            LinearLayout bottomLeftActions;
            LinearLayout bottomRightActions;
            Button addToCartButton;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            int position;
            DotProgressBar imageProgress;
            DotProgressBar stickerProgress;
            RatingBar ratingBar;
            TextView reviewText;
            TextView outOfStockText;
            LinearLayout actionLayout;
            ImageView shareIcon;
            ImageView videoPlayIcon;
            TextView discountPercentText;

            /**
             * promoBannerWidth and promoBannerHeight are the sizes from onCreateViewHolder; -1
             * keeps the layout's size.
             */
            public ProductViewHolder(View itemView, int promoBannerWidth, int promoBannerHeight) {
                super(itemView);
                this.itemView = itemView;
                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // Grid and list layouts use different view ids; list rows have no banner,
                // shop-the-look or corner views, so those fields stay null there.
                if (gridEnabled) {
                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    itemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = itemView.findViewById(R.id.imageview_wish_icon);
                    // A given width goes to the banner and shop-the-look images; otherwise the
                    // product and shop-the-look images take columnCount.
                    if (promoBannerWidth != -1) {
                        promoBannerImage.getLayoutParams().width = promoBannerWidth;
                        shopTheLookImage.getLayoutParams().width = promoBannerWidth;
                    } else {
                        productImage.getLayoutParams().width = columnCount;
                        shopTheLookImage.getLayoutParams().width = columnCount;
                    }
                    // The banner gets top_margin_60 of extra height over the given height.
                    if (promoBannerHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = promoBannerHeight;
                        shopTheLookProgress.getLayoutParams().height = promoBannerHeight;
                        promoBannerImage.getLayoutParams().height = promoBannerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerLayout.getLayoutParams().height = promoBannerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerProgress.getLayoutParams().height = promoBannerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }


                    // Only layout "2" has corner containers and the card; a non-center alignment
                    // moves the title, price and labels to the start.
                    if (layoutType.equals("2")) {
                        topLeftActions = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = itemView.findViewById(R.id.flow_layout_price);
                        if (!contentAlignment.equals("center")) {
                            LinearLayout layoutOne = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout layoutTwo = itemView.findViewById(R.id.linear_layout_price);
                            layoutOne.setGravity(Gravity.START);
                            layoutTwo.setGravity(Gravity.START);
                            layoutTwo.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(params);
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(labelParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                        cardView.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        itemLayout.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams cardviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        cardviewParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));

                        cardView.setLayoutParams(cardviewParams);

                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                } else {
                    titleText = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = itemView.findViewById(R.id.imgView_remove_product);
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                }
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);
                // A given size is applied to the product image as well.
                if (promoBannerWidth != -1) {
                    productImage.getLayoutParams().width = promoBannerWidth;
                    productImage.getLayoutParams().height = promoBannerHeight;
                }
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                // prepareImageView sets up the product image together with its spinner.
                AnalyticsTracker.INSTANCE.prepareImageView(context, productImage, imageProgress);
            }
        }
    }

    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-FilterOnClickListener-onClick");
            Intent intent;
            if (networkUtils.isConnected()) {
                try {
                    // The filter screen gets an empty list rather than null when no filters were
                    // loaded.
                    if (filters == null) {
                        filters = new ArrayList<>();
                    }
                    try {
                        intent = null;
                        String filterVersion = preferences.getString("filter_version", "");
                        // "filter_v1.2" shows the in-place sheet; "filter_v1.0" and any other
                        // value, including an empty one, open the filter screen, FilterActivity3.
                        if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        } else if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.2")) {
                            showFilterSheet();
                        } else {
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        }
                        // Only the screen path has an intent, and its result returns under request
                        // 101; the sheet reports through onResult instead.
                        if (intent != null) {
                            intent.putExtra(getString(R.string.list), filters);
                            if (integrations != null) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            intent.putExtra(getString(R.string.categorymodel), category);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            if (!TextUtils.isEmpty(sortOrder)) {
                                intent.putExtra("sort_order", sortOrder);
                            }
                            startActivityForResult(intent, 101);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }

    private class FilterClickListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-SortOnClickListener-onClick");
            // Sort opens only when options exist and at least one product is loaded.
            if ((sortItems.size() > 0) && (products != null) && (products.size() > 0)) {
                String sortLayoutId = preferences.getString("sorting_layout_id", "");
                // "version_1" uses the alert dialog; any other value, including none, uses the
                // bottom sheet.
                if (!TextUtils.isEmpty(sortLayoutId) && sortLayoutId.equalsIgnoreCase("version_1")) {
                    showSortDialog();
                } else {
                    bottomSheetDialog = new BottomSheetDialog(ProductActivity.this);
                    bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                    View sheetView = inflater.inflate(R.layout.item_recyclerview_view, null);
                    RecyclerView optionList = (RecyclerView) sheetView.findViewById(R.id.option_listview);

                    bottomSheetDialog.setContentView(sheetView);

                    // Show the sort options sheet fully expanded
                    bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;

                            BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });

                    ArrayList<String> sortOptionsDisplay = new ArrayList<>();
                    for (int i = 0; i < sortItems.size(); i++) {
                        sortOptionsDisplay.add(sortItems.get(i).getName());
                    }

                    optionList.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
                    optionList.setHasFixedSize(true);
                    // The sheet's names follow sortItems order, so SortAdapter's row index selects
                    // the same option.
                    optionList.setAdapter(new SortAdapter(sortOptionsDisplay));

                    bottomSheetDialog.show();
                }
            }
        }
    }
}
