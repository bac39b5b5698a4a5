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
import plobalapps.android.baselib.helpers.AppConfig;
import plobalapps.android.baselib.helpers.AppConfigManager;
import plobalapps.android.baselib.helpers.CartHelper;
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

public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener,ApiResponseListener {

    public static boolean enabled = false;
    public static ProductActivity instance;
    private AppConfigManager baseHelper;
    private PAGridLayoutManager gridLayoutManager, listLayoutManager;
    private RecyclerView productList;
    private DotProgressBar footerProgress;
    private TextView endMessage,cartBadge;
    private String title;
    private View footerView;
    public AppDetailsProvider productHelper;
    private LayoutModel layoutModel;
    private boolean isRefreshing;
    private com.google.android.material.bottomsheet.a_2 bottomSheet;
    private AlertDialog progressDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> collectionConfigs;
    private JSONObject extraData;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private IntegrationsModel integrationsModel;
    private IntegrationsModel otherIntegrationsModel;

    private LinearLayout bottomBar;
    private LinearLayout bottomContent;
    private LinearLayout bottomPositionBar;
    private LinearLayout topLayout;

    private RelativeLayout buttonsLayout;
    private View buttonsDivider;

    private LayoutInflater inflater;

    private CartService cartService;

    private DotProgressBar progressBar;

    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    TextView titleView = null;
    TextView subtitleView = null;
    FilterClickListener2 clickListener = null;
    AlertDialog dialog = null;
    FilterClickListener filterClickListener = null;

    private ArrayList<MetaFieldModel> metaFields;

    private RelativeLayout emptyContainer;
    private TextView emptyTitle;
    private TextView emptyMessage;

    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private Button cartButton;
    private boolean pendingFlag;
    private boolean extraFlag;
    private ImageConfigModel imageConfig;

    private int bannerWidth;
    private Messenger messenger;
    private int columnCount;
    private boolean shopifyCurrency;

    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean gridEnabled = true;
    private ProductAdapter productAdapter = null;
    private String filterQuery = "";
    private boolean isLoading = false;
    private boolean allProductsLoaded = false;
    private String collection_id = "";
    private String sortOrder = "";
    private boolean showOutOfStock = true;
    private boolean transparentBackground = false;
    private boolean sortApplied = false;
    private int selectedFilterIndex = -1;
    private boolean isFiltered = false;
    boolean hasShownConnectionError = false;
    private long lastClickTime = 0L;
    private String appSource = "";
    String screenName = "";
    private String pageIndex = "1";
    private int gridAfter = -1;
    private boolean sortEnabled = true;
    private boolean filterEnabled = true;
    private boolean headerEnabled = true;
    private int retryCount = 0;
    private boolean firstLoad = true;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryPosition = 0;
    private boolean isFilterReset = false;
    private String layoutId = "version_1";
    private ArrayList<FilterModel> selectedFilters = new ArrayList<>();
    private ArrayList<Storefront.ProductFilter> productFilters = null;

    Utility utility;
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * On "init_update_broadcast", config and settings are reloaded in place. It is registered in
     * onCreate and unregistered in onDestroy.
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
        // enabled is static, and it is set true in onCreate and in reloadSettings.
        enabled = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // Releases the cart service created in onCreate. The null check covers a destroy that
        // happens before onCreate reaches that line.
        if(cartService != null){
            cartService.clearService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");
        products = new ArrayList<>();
        title = getTitle().toString();
        baseHelper = AppConfigManager.getInstance(this);
        cartService = new CartService(this);
        // Default of 240, replaced by the configured half width only when that value is positive.
        // reloadSettings applies the same rule.
        columnCount = 240;
        // The progress dialog is created only once per activity instance.
        if (progressDialog == null) {
            progressDialog = AnalyticsTracker.Companion.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        instance = this;
        enabled = true;
        if (AppConfig.config.getImageConfigModel() != null) {
            imageConfig = AppConfig.config.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                columnCount = imageConfig.getHalf_width_px();
            }
        }

        Intent intent = getIntent();
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        // The preference key is the PLP analytics tag string with "is_transparent_bg" appended. It
        // defaults to false.
        transparentBackground = sharedPrefs.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        bannerWidth = cartUtils.getBannerWidth();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgress = (DotProgressBar) footerView
                .findViewById(R.id.home_screen_collections_popular_product_progress);

        endMessage = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        categoryRecyclerView = findViewById(R.id.recyclerview_category_list);
        categoryLayout = findViewById(R.id.relative_layout_category_list);
        // Brought to front so the strip draws above the product list, which scrolls beneath it.
        categoryLayout.bringToFront();
        // The category strip appears only with two or more categories. hasHeader then changes the
        // span numbering in computeSpanSize.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasHeader = true;
            setupCategoryList();
        }

        productList = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer and header rows always take the whole row in both grid and list mode.
                // productAdapter must be set before the first layout pass, or this lookup throws.
                return productAdapter.isFooterPosition(position) || productAdapter.isHeaderPosition(position) ? gridLayoutManager.getSpanCount() : computeSpanSize(position);
            }
        });

        listLayoutManager = new PAGridLayoutManager(this, 1);
        productList.setLayoutManager(gridLayoutManager);
        productList.setHasFixedSize(true);
        utility = Utility.getInstance(this.getApplicationContext());

        RelativeLayout rlLoaderContainer = footerView.findViewById(R.id.rlLoaderContainer);
        if (transparentBackground) {
            rlLoaderContainer.setBackgroundColor(getResources()
                    .getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));
        //Callback to decide whether to enable or disable the pagination for the recylerview
        productList.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisiblePosition = (gridEnabled ? gridLayoutManager.findLastVisibleItemPosition() : listLayoutManager.findLastVisibleItemPosition());
                // Asks for the next page once the last visible item is within 3 of the end of the
                // loaded list. For example, with 20 products, reaching position 17 starts a load.
                // onScrolled fires many times per gesture, so the isLoading and allProductsLoaded
                // checks are what stop duplicate requests.
                if (lastVisiblePosition + 3 >= products.size()) {
                    try {
                        if (isLoading || allProductsLoaded)
                            return;
                        if (endMessage.getVisibility() == View.VISIBLE)
                            endMessage.setVisibility(View.GONE);
                        if (connectivity.isConnected()) {
                            // The footer spinner is shown only when products already exist, so the
                            // first, empty load does not show it.
                            if (products.size() > 0)
                                footerProgress.setVisibility(View.VISIBLE);
                            if (endMessage.getVisibility() == View.VISIBLE) {
                                endMessage.setVisibility(View.GONE);
                            }
                            loadProducts2();
                        } else {
                            footerProgress.setVisibility(View.GONE);
                            endMessage.setText(R.string.popular_product_end_error);
                            endMessage.setVisibility(View.VISIBLE);
                            // The connectivity dialog is shown once each time the user nears the
                            // end. The flag resets at the else branch below when the user scrolls
                            // away.
                            if (!hasShownConnectionError) {
                                showConnectionError(getString(R.string.check_internet));
                                hasShownConnectionError = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new plobalapps.android.baselib.helpers.ErrorReportTask(ProductActivity.this, ex, plobalapps.android.baselib.helpers.ErrorConstants.PRIMARY_TAG, plobalapps.android.baselib.helpers.ErrorConstants.SECONDARY_TAG, getClass().getSimpleName()).execute();
                    }
                } else {
                    hasShownConnectionError = false;
                    footerProgress.setVisibility(View.GONE);
                }
            }
        }));
        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        // The Messenger delivers replies to MessageHandler. The handler is created in onCreate, so
        // it runs on the main thread.
        messenger = new Messenger(new MessageHandler());
        sortItems = new ArrayList<>();
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        titleView = (TextView) findViewById(R.id.textView_sort);
        subtitleView = (TextView) findViewById(R.id.textView_filter);
        filterIcon = findViewById(R.id.imageview_filter_img);
        rightIcon = findViewById(R.id.imageview_sort_img);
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
        shopifyCurrency = sharedPrefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                emptyContainer.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the list's space in the layout while the retry
                // runs.
                productList.setVisibility(View.INVISIBLE);
                if (connectivity.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // When the source is "LIMESPOT", the retry sends message 59 with the layout ID
                    // and, if present, the extra details. layoutModel must be non-null on this
                    // path. Any other source sends message 12 with an empty bundle.
                    if (appSource.equals("LIMESPOT")) {
                        Bundle args = new Bundle();
                        args.putString("TAG", "LIMESPOT");
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                            args.putString(getString(R.string.type), layoutModel.getExtra_details());
                        args.putString("ID", layoutModel.getId());
                        args.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendMessage(59, args);
                    } else {
                        Bundle args = new Bundle();
                        sendMessage(12, args);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                // The click animation runs whether or not the device is connected.
                v.startAnimation(clickAnimation);
            }
        });
        layoutId = sharedPrefs.getString("layout_id", "version_1");
        loadConfig();
        applyHeaderLayout();
        categoryRecyclerView.bringToFront();
    }

    /**
     * Re-reads image, layout, background and out-of-stock settings. It does not rebuild the
     * category list or the adapters.
     */
    private void reloadSettings() {
        instance = this;
        enabled = true;
        if (AppConfig.config.getImageConfigModel() != null) {
            imageConfig = AppConfig.config.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                columnCount = imageConfig.getHalf_width_px();
            }
        }
        refreshLayoutVisibility();
        layoutId = sharedPrefs.getString("layout_id", "version_1");
        transparentBackground = sharedPrefs.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(this.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    private void setupCategoryList() {
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(llm);
        Intent intent = getIntent();
        // collection_id is read from the intent only here, so it stays empty unless the category
        // list is shown.
        if (intent.hasExtra("ID")) {
            collection_id = intent.getStringExtra("ID");
        }
        CategoryAdapter adapter = new CategoryAdapter(this, categories, collection_id,new OnItemClickedListener() {
            @Override
            public void onClicked(View view, int index) {
                String id = categories.get(index).getCategory_id();
                // Tapping the category that is already selected does nothing. Any tap goes through
                // while collection_id is empty.
                boolean isValid = (TextUtils.isEmpty(collection_id) || !collection_id.equals(id));
                if (isValid) {
                    category = categories.get(index);
                    updateTitle(Html.fromHtml(category.getCategory_name()));
                    collection_id = categories.get(index).getCategory_id();
                    // Switching category clears filters and sort, so the new collection loads
                    // unsorted and unfiltered. The style updates keep the sort and filter buttons
                    // in line with that.
                    isFilterReset = false;
                    if (filters != null) {
                        filters.clear();
                    }
                    isFiltered = false;
                    sortOrder = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();
                    if (productAdapter != null)
                        resetProductList();
                    if (connectivity.isConnected()) {
                        endMessage.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        loadProducts2();
                        categoryRecyclerView.e(index);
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
        // Uses the last case-insensitive match. If no category matches, the selection stays at
        // position 0.
        for (int i = 0; i < categories.size(); i++) {
            if (collection_id.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryPosition = i;
            }
        }
        categoryRecyclerView.e(selectedCategoryPosition);
    }

    /**
     * Picks the column span for a product cell. A gridAfter of -1 turns the pattern off, so every
     * cell falls back to the default span. Otherwise every (gridAfter + 1)-th cell takes the full
     * row. For example, with gridAfter = 3, no header and no collection configs, positions 3, 7
     * and 11 give newPos 4, 8 and 12, so each gets span 2 and the cells between get span 1.
     */
    private int computeSpanSize(int position) {
        if (gridAfter == -1) {
            return getDefaultSpanSize(position);
        }
        // Without the category header, position 0 is the first product, so one is added to make
        // the count start at 1. When the header is shown it already fills position 0, so the raw
        // position is used.
        int newPos = position + 1;
        if (hasHeader)
            newPos = position;
        // For a position that is not a config row, the total number of config rows is taken off
        // before the modulo test. The subtraction uses the whole map size, not only the configs
        // that come before this position.
        if (collectionConfigs != null && collectionConfigs.size() > 0 && !collectionConfigs.containsKey(position)) {
            newPos -= collectionConfigs.size();
        }
        if (newPos % (gridAfter + 1) == 0) {
            // A span of 2 fills the full row only because the grid manager is built with 2
            // columns.
            return 2;
        } else
            return getDefaultSpanSize(position);
    }

    private int getDefaultSpanSize(int position) {
        // Rows that have a collection config always take the full width.
        if (collectionConfigs != null && collectionConfigs.containsKey(position))
            return 2;
        else
            return 1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gridListView = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cart = menu.findItem(R.id.action_cart);
        // The grid/list toggle is always hidden and the cart item is always shown. cartBadge is
        // looked up here, so updateCartBadge needs the menu to be prepared first.
        gridListView.setVisible(false);
        cart.setVisible(true);
        View view = cart.getActionView();
        cartBadge = view.findViewById(R.id.cart_custom_menu_textView);
        updateCartBadge();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject jsonObject = new JSONObject();
                    // Opens the cart through MainActivityContainer, passing the cart feature name
                    // and container id "2" as a JSON string.
                    jsonObject.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                    jsonObject.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    {
                        new plobalapps.android.baselib.helpers.ErrorReportTask(ProductActivity.this, e, plobalapps.android.baselib.helpers.ErrorConstants.PRIMARY_TAG, plobalapps.android.baselib.helpers.ErrorConstants.SECONDARY_TAG, this.getClass().getSimpleName()).execute();
                    }
                }
            }
        });
        return true;
    }

    /**
     * Shows the item count only when it is above zero. A zero count or a null cart leaves the
     * badge empty.
     */
    private void updateCartBadge() {
        if (localCart != null) {
            int localCount = CartHelper.CartCounter.count(localCart);
            if (localCount > 0)
                cartBadge.setText(String.valueOf(localCount));
            else
                cartBadge.setText("");
        } else cartBadge.setText("");
    }

    /**
     * resultCode is ignored, and only the returned Intent is applied.
     */
    @Override
    public void onResult(int resultCode, Intent data) {
        applySortFilterResult(data);
    }

    /**
     * Sends each reply to its handler by its what code. Codes that are not listed go to the base
     * Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleProductsResponse(msg);
                    break;
                case 12:
                    handleFilterResponse(msg);
                    break;
                case 33:
                    handleFilterStatus(msg);
                    break;
                case 34:
                    applySortResponse(msg);
                    break;
                case 59:
                    refreshProductItem(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
