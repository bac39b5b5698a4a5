/*
 * Shows the store's home screen: a swipeable pager of smart banners and a column of custom banner
 * images sit in the header of a two-column product grid, and the grid loads more pages as the user
 * scrolls. Requests go to the host BaseActivity with a Messenger, and replies come back to
 * ResponseHandler, which routes them by message code to the handlers below. The product list, both
 * banner lists, pageId and several flags are static, and the AppConfigManager flags
 * productLoading, productsEnded and the four *UpdatesAvailable flags are shared, so a recreated
 * view first shows what an earlier instance loaded. Each fresh response is serialised and compared
 * with JSON cached in preferences. When it differs, it is held back behind a "new updates" notice
 * until newUpdatesClickListener or refreshData applies it. Product tiles build wishlist, share,
 * add-to-cart or quantity controls from a JSON action list stored in preferences.
 */
package ecommerce.plobalapps.preview.fragments;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

@SuppressLint({"ValidFragment", "ClickableViewAccessibility", "NewApi"})
public class HomeFragment2 extends BaseFragment{

    // Paging cursor shared by every instance. It is sent as "TAG" with each product request, and
    // displayProducts replaces it with a response's "TAG" only when that value is non-empty. While
    // it is empty, requestProductList sends SIZE 0 instead of the loaded count.
    public static String pageId = "";
    private RecyclerView productRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private CirclePageIndicator bannerIndicator;
    private LinearLayout customBannerContainer;

    private ProductListParser productParser;
    // Static, so loaded products and the two banner lists below outlive this fragment's view.
    // onCreateView creates them only while they are null, so later views reuse them. The grid
    // adapter and the pager adapter read these fields directly on every call.
    public static ArrayList<ProductModel> productList = null;
    public static ArrayList<BannerModel> smartBanners = null;
    public static ArrayList<BannerModel> customBanners = null;
    private AppDetailsProvider productHelper;
    private AppConfigManager productCache;
    // Index into productList of the tile whose wishlist state was last toggled. It stays -1 until
    // the first toggle. handleWishlistResponse adds 1 to it to skip the header row when refreshing
    // that row.
    private int wishlistPosition = -1;
    private DotProgressBar emptyProgressBar;
    private TextView footerText;
    private Button retryButton;
    private TextView errorDescription;
    private TextView popularProductsTitle;
    private RelativeLayout popularProductsView;
    // Keeps the offline toast from repeating on every scroll event near the end of the list. The
    // scroll listener sets it back to false once the user scrolls away from the end.
    boolean internetErrorShown = false;
    // True while the grid shows products parsed from preferences rather than a live page.
    // requestProductList then sends SIZE 0, so the cached items are not counted as an offset.
    // handleProductListResponse clears it when the first non-empty live page arrives.
    private boolean usingCachedProducts = false;
    private FragmentCommunication fragmentCommunication;
    // Null when the app details carry no image config. onCreateViewHolder then inflates the
    // default product layout with no fixed image size.
    private ImageConfigModel imageConfig;
    private View errorView;
    private DotProgressBar footerProgressBar;
    private View noMoreProductDivider;
    private PAEventLogger eventLogger;
    private TextView newUpdatesText;
    /** The main menu's record of the home data it loaded; it clears them when it closes. */
    public static boolean isLoaded;
    public static boolean isLoading;
    public static String loadedData = "";
    public static boolean hasFeaturedProducts;
    public static boolean featuredCached;
    // Set in onCreateView right after the first banner request. While it is set, sendRequest drops
    // further tag-2 requests, and an empty custom banner list alone does not trigger the error
    // screen. handleCustomCollectionResponse clears it.
    private boolean productRequestPending = false;
    private ProgressDialog progressDialog = null;
    private ProductGridAdapter productAdapter;
    private Utility utility;
    // Product image width in pixels used for the square and vertical tile shapes. It is 240 unless
    // the image config gives a positive half_width_px.
    private int imageHalfWidth;
    private RelativeLayout searchLayout;
    private AlertDialog loadingDialog;
    // Passed to VariantSelectionDialog. It is read from Utility only on the onCreateView path that
    // does not return early, and otherwise keeps its default of true.
    private boolean showOutOfStock = true;
    // Serialises fresh product and banner lists so they can be compared as strings with the JSON
    // cached in preferences.
    private Gson gson = new Gson();
    // Applies the updates the response handlers held back. Each handler has already written the
    // new data to preferences and set a flag in AppConfigManager. This rebuilds the shared lists
    // from those preferences and then clears each flag it handled.
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.logEvent("HomPg-new_updates_available_click");
            newUpdatesText.setVisibility(View.GONE);
            if (AppConfigManager.productUpdatesAvailable || AppConfigManager.featuredUpdatesAvailable) {

                // The cached string is the page handleProductListResponse serialised. An empty
                // string leaves the local list null, and displayProducts treats that as an empty
                // page. The local productList shadows the static field, so the shared list is
                // reached through the class name.
                String response = getStringPreference(getString(R.string.home_product_cached_list_json), "");
                ArrayList<ProductModel> productList = null;
                if (!TextUtils.isEmpty(response)) {
                    productList = productParser.parseProducts(response, getString(R.string.source_screen_home));
                }
                // productsEnded is reset and the shared list emptied before display, so the parsed
                // page replaces the grid rather than extending it and scrolling may request more
                // pages.
                AppConfigManager.productsEnded = false;
                HomeFragment2.productList.clear();
                // pageId is passed as the source, so the cursor keeps its value. With nothing
                // parsed, displayProducts finds an empty list and, because productsEnded is now
                // false, shows the section and calls requestProductList.
                displayProducts(true, productList, "", pageId);

                // If the list is still empty after display, the section title and footer text are
                // hidden. This overrides what displayProducts just made visible.
                if (HomeFragment2.productList.size() == 0) {
                    popularProductsView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
                // Both product flags are cleared only after the rebuild, so requestProductList,
                // which returns early while either is set, starts working again from here on.
                AppConfigManager.productUpdatesAvailable = false;
                AppConfigManager.featuredUpdatesAvailable = false;
            }

            if (AppConfigManager.smartBannerUpdatesAvailable) {
                // An empty stored response means the banners were withdrawn, so the list is
                // emptied and showSmartBanners(true) then hides the pager. Refilling with clear
                // and addAll keeps the same shared list object.
                String response = getStringPreference(getString(R.string.smart_banner_response), "");
                if (!TextUtils.isEmpty(response)) {
                    ArrayList<BannerModel> smartBanners = productParser.parseBanners(response);
                    HomeFragment2.smartBanners.clear();
                    HomeFragment2.smartBanners.addAll(smartBanners);
                } else {
                    HomeFragment2.smartBanners.clear();
                }
                showSmartBanners(true);
                AppConfigManager.smartBannerUpdatesAvailable = false;
            }

            // Same handling for the custom banners. An empty stored response empties the list, and
            // showCustomBanners(true) then hides and clears the banner column.
            if (AppConfigManager.customBannerUpdatesAvailable) {
                String response = getStringPreference(getString(R.string.custom_banner_response), "");
                if (!TextUtils.isEmpty(response)) {
                    ArrayList<BannerModel> customBanners = productParser.parseBanners(response);
                    HomeFragment2.customBanners.clear();
                    HomeFragment2.customBanners.addAll(customBanners);
                } else {
                    HomeFragment2.customBanners.clear();
                }
                showCustomBanners(true);
                AppConfigManager.customBannerUpdatesAvailable = false;
            }
            // Runs after every list is rebuilt, so the full-screen error appears only if all of
            // them ended up empty.
            showErrorScreenIfRequired();
        }
    };

    // Handles clicks on rows built by renderCustomBanners. The view tag is the loop index over the
    // full customBanners list, so rows skipped for lacking an image do not shift later indices.
    // The banner type picks the screen to open, and a type that matches no branch does nothing.
    private final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.logEvent("HomPg-imageClickListener");
            // parseInt relies on the tag that renderCustomBanners sets on every row it adds.
            int position = Integer.parseInt(view.getTag().toString());

            if (position != -1) {
                if (customBanners != null) {
                    BannerModel banner = customBanners.get(position);
                    // Category and sub-category banners open ProductActivity with the same three
                    // extras (banner id, name and category model) and a slide transition.
                    if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                        Intent intent = new Intent(view.getContext(), ProductActivity.class);
                        intent.putExtra("ID", customBanners.get(position).getBanner_id());
                        intent.putExtra(getString(R.string.title), customBanners.get(position).getBanner_name());
                        intent.putExtra(getString(R.string.categorymodel), banner.getCategoryModel());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                        Intent intent = new Intent(view.getContext(), ProductActivity.class);
                        intent.putExtra("ID", customBanners.get(position).getBanner_id());
                        intent.putExtra(getString(R.string.title), customBanners.get(position).getBanner_name());
                        intent.putExtra(getString(R.string.categorymodel), banner.getCategoryModel());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                        // productHelper builds a ProductModel from the banner for the details
                        // screen. Any exception is reported through ErrorReportTask and nothing
                        // opens.
                        try {
                            Intent productDetailsIntent = new Intent(mActivity, ProductDetailsActivity.class);
                            productDetailsIntent.putExtra("TAG", productHelper.getProductFromBanner(banner));
                            productDetailsIntent.putExtra("ID", 0);
                            startActivity(productDetailsIntent);

                        } catch (Exception e) {
                            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                        }
                    } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                        try {
                            // Nothing happens when the banner URL is empty or the literal text
                            // "null".
                            if (!TextUtils.isEmpty(banner.getBanner_url()) && !banner.getBanner_url().equalsIgnoreCase("null")) {
                                // Builds the feature_details JSON that MainActivityContainer
                                // receives. It holds feature_name (a single space when the banner
                                // has no name), container_id "4", app_details and
                                // elements_json.webview_url.
                                JSONObject webViewObject = new JSONObject();
                                if (!TextUtils.isEmpty(banner.getBanner_name())) {
                                    webViewObject.put("feature_name", banner.getBanner_name());
                                } else {
                                    webViewObject.put("feature_name", " ");
                                }
                                webViewObject.put("container_id", "4");
                                webViewObject.put("app_details", productHelper.getAppDetails(mActivity));

                                JSONObject elementsJsonObject = new JSONObject();
                                elementsJsonObject.put("webview_url", banner.getBanner_url());
                                webViewObject.put("elements_json", elementsJsonObject);

                                Intent viewIntent = new Intent(mActivity, MainActivityContainer.class);
                                viewIntent.putExtra("feature_details", webViewObject.toString());
                                startActivity(viewIntent);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                        }
                    } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                        Intent intent = new Intent(mActivity, ProductActivity.class);
                        intent.putExtra("ID", banner.getBanner_id());
                        intent.putExtra(getString(R.string.title), banner.getBanner_name());
                        intent.putExtra(getString(R.string.categorymodel), banner.getCategoryModel());
                        startActivity(intent);
                    }
                }
            }
        }
    };
    // Reply channel passed with every request. A no-argument Handler binds to the looper of the
    // thread that constructs the fragment, so ResponseHandler runs its replies on that thread.
    private final Messenger messenger = new Messenger(new ResponseHandler());

    /** Shows the data that changed while the screen was away (the parked updates). */
    public void refreshData() {
        newUpdatesClickListener.onClick(newUpdatesText);
    }

    public void trackScreenView() {
        sendScreenAnalytics();
    }

    // Sends one screen event through cartUtils: the JSON names the home feature and the screens
    // action, and the map carries the platform macro. A failure is reported with the app id
    // instead of the error constants the other handlers use.
    private void sendScreenAnalytics(){
        try {
            JSONObject jsonObject = new JSONObject();

            String homeAnalytics = getString(R.string.tag_analytics_home);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), homeAnalytics);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> eventProperties = new HashMap<>();

            eventProperties.put(getString(R.string.tag_analytics_macro_platform),getString(R.string.tag_analytics_macro_value_platform));

            cartUtils.sendAnalyticsEvent(eventProperties,jsonObject);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.logEvent("HomPg-onCreateView");
        getArguments();
        View rootView = inflater.inflate(
                R.layout.home_screen_page, null);
        // The lists are created only on first use. Later views keep the items an earlier instance
        // loaded, which displayCachedResponse relies on when it refills only empty lists.
        if (productList == null) {
            productList = new ArrayList<>();
        }
        if (customBanners == null)
            customBanners = new ArrayList<>();
        if (smartBanners == null) {
            smartBanners = new ArrayList<>();
        }
        // The "new updates" notice. The response handlers make it visible when they hold back a
        // change, and its listener applies the change.
        newUpdatesText = rootView.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        eventLogger = PAEventLogger.getInstance(mActivity);
        // Created once per fragment instance. AddToCartClickListener shows it while full product
        // details are fetched before the variant dialog opens.
        if (loadingDialog == null) {
            loadingDialog = AnalyticsTracker.createLoadingDialog(mActivity, getString(R.string.please_wait), getLayoutInflater());
        }

        //Homescreen page footer
        View footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreProductDivider = footerView.findViewById(R.id.no_more_product_divider);
        // Non-cancelable dialog shown during cart requests. handleCartResponse dismisses it when
        // the reply arrives.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCancelable(false);
        // The host activity must implement FragmentCommunication, or this cast throws
        // ClassCastException. It is used to refresh the cart badge after cart replies.
        fragmentCommunication = (FragmentCommunication) mActivity;


        productRecyclerView = rootView.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Products fill one of the two columns. The span lookup set below makes the header and
        // footer rows take the full width.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2); // 2 columns per row
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setHasFixedSize(true);

        productParser = new ProductListParser(mActivity);
        // Default tile width in pixels, replaced only by a positive half_width_px from the image
        // config.
        imageHalfWidth = 240;
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                imageHalfWidth = imageConfig.getHalf_width_px();
            }
        }
        // The header search bar appears only when the menu type equals "7", case-insensitively. It
        // is drawn in the theme color and brought to front over the grid.
        if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7")) {
            searchLayout = rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setBackgroundColor(cartUtils.getThemeColor());
            searchLayout.bringToFront();
            ImageView searchImageView = rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);

            // The search icon becomes a barcode icon when the barcode scanner preference is on,
            // matching the branch openSearch takes.
            if (preferences.getBoolean(getString(R.string.barcode_scanner), false)) {
                searchImageView.setImageResource(R.drawable.barcode_search);
            }
            searchImageView.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });

        }

        // Drives infinite scrolling and the footer state. Each scroll event near the end of the
        // list may request the next page, and events elsewhere refresh the footer message.
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition counts the header as row 0. With 20 products (rows 0
                // to 21), a last visible row of 17 gives 17 + 3 = 20 ≥ 20, so the next page is
                // requested three rows before the end.
                int visibleItemCount = gridLayoutManager.findLastVisibleItemPosition();

                if (!productList.isEmpty()) {
                    if ((visibleItemCount + 3) >= productList.size()) {
                        try {
                            // The loading and ended flags stop duplicate requests, since this
                            // check runs on every scroll event while near the end.
                            if (!AppConfigManager.productLoading && !AppConfigManager.productsEnded) {
                                if (networkUtils.isConnected()) {
                                    requestProductList();
                                } else {
                                    // When offline, the footer spinner is hidden and the toast
                                    // shows once. internetErrorShown blocks repeats until the user
                                    // scrolls away from the end.
                                    footerProgressBar.setVisibility(View.GONE);
                                    if (!internetErrorShown) {
                                        showMessage(getString(R.string.check_internet));
                                        internetErrorShown = true;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                        }

                    } else {
                        // Away from the end, the toast is re-armed. When offline, the error text
                        // is set only if the footer is hidden, so text already shown is not
                        // overwritten. When the list has ended, the end-of-list text is shown.
                        internetErrorShown = false;
                        if (!networkUtils.isConnected()) {
                            footerProgressBar.setVisibility(View.GONE);
                            if (footerText.getVisibility() == View.GONE) {
                                setFooterText(R.string.popular_product_end_error);
                            }
                        } else if (AppConfigManager.productsEnded) {
                            setFooterText(R.string.product_list_end);
                        }
                    }
                } else {
                    internetErrorShown = false;
                    if (!networkUtils.isConnected()) {
                        footerProgressBar.setVisibility(View.GONE);
                        if (footerText.getVisibility() == View.GONE) {
                            setFooterText(R.string.popular_product_end_error);
                        }
                    } else if (AppConfigManager.productsEnded) {
                        setFooterText(R.string.product_list_end);
                    }
                }
            }
        });
        //Homescreen header
        View  header = inflater.inflate(
                R.layout.home_page_header, productRecyclerView, false);

        // The header holds the banners and section title, and the footer holds the paging spinner
        // and end text. The adapter places them at row 0 and at the row after the last product.
        productAdapter = new ProductGridAdapter(header, footerView, mActivity, true);
        productRecyclerView.setAdapter(productAdapter);
        popularProductsTitle = header.findViewById(R.id.home_screen_collections_popular_product_textview);
        bannerPager = header.findViewById(R.id.pager);
        // Banner views start hidden. showBannerPager, renderCustomBanners and the show methods
        // reveal them only when there is data.
        bannerPager.setVisibility(View.GONE);
        customBannerContainer = header.findViewById(R.id.home_screen_collections_LinearLayout);
        customBannerContainer.setVisibility(View.GONE);
        popularProductsView = header.findViewById(R.id.home_screen_popularproducts_view);
        bannerAdapter = new BannerPagerAdapter(getActivity());
        productHelper = AppDetailsProvider.getInstance();
        productCache = AppConfigManager.getInstance(mActivity);
        bannerIndicator = header
                .findViewById(R.id.indicator);
        bannerIndicator.setVisibility(View.GONE);
        // Header and footer rows take the full span count (2), and product rows take one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                return (!productAdapter.isHeaderPosition(i) && !productAdapter.isFooterPosition(i))
                        ? 1
                        : gridLayoutManager.getSpanCount();
            }
        });

        bannerIndicator.setSnap(true);
        bannerIndicator.setFillColor(cartUtils.getThemeColor());
        bannerIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));

        emptyProgressBar = rootView
                .findViewById(R.id.home_screen_progressBar);
        errorView = rootView
                .findViewById(R.id.error_HomeScreen);
        retryButton = rootView
                .findViewById(R.id.error_screen_retry_btn);
        errorDescription = rootView
                .findViewById(R.id.error_screen_description);

        // sendRequest logs these two codes as MORE_PAGE_INFO_REQUEST and MORE_PAGE_MORE_REQUEST.
        sendRequest(11, null);
        sendRequest(38, null);


        // Retry on the error screen. When online, it shows the empty spinner, hides the error and
        // restarts both the banner and product loads. When offline, the error stays with the
        // check-internet text.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("HomPg-mBtnRetry-setOnClickListener");
                if (networkUtils.isConnected()) {
                    showEmptyProgress();

                    errorView.setVisibility(View.GONE);
                    // sendRequest drops tag 2 while productRequestPending is set, so a retry
                    // during the first load re-requests only the products.
                    sendRequest(2, null);
                    AppConfigManager.productsEnded = false;

                    Bundle b = new Bundle();
                    b.putString("TAG", "");
                    b.putInt("SIZE", 0);
                    // Sends tag 18 directly with TAG "" and SIZE 0. This skips
                    // requestProductList's guards and does not set productLoading.
                    sendRequest(18, b);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorDescription.setText(getResources().getString(R.string.check_internet));
                }
                v.startAnimation(clickAnimation);
            }
        });

        // When products survive from an earlier instance, the section title is requested right
        // away. The flag tells the service whether the cached list was a featured one.
        if (productList != null && productList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(getString(R.string.get_featured_title),
                    getBooleanPreference(getString(R.string.home_product_cached_list_is_featured), false));
            sendRequest(29, bundle);
        }

        // Updates are waiting from an earlier visit, so the current static lists are shown with
        // the notice and nothing is fetched.
        if (isNewUpdatesAvailable()) {
            newUpdatesText.setVisibility(View.VISIBLE);

            showSmartBanners(true);
            showCustomBanners(true);
            productAdapter.notifyDataSetChanged();
            productRecyclerView.setVisibility(View.VISIBLE);
            // This early return also skips the Utility and showOutOfStock setup and the screen
            // tracking at the end of this method.
            return rootView;

        } else {
            // Cached preferences fill any empty list first. displayCurrentState then restores the
            // footer, spinner and banners from the shared flags.
            displayCachedResponse();
            displayCurrentState();

            if (networkUtils.isConnected()) {
                // The banner request goes out before productRequestPending is set, so this first
                // tag-2 request passes the check in sendRequest.
                sendRequest(2, null);
                productRequestPending = true;
                requestProductList();
            }
        }
        utility = Utility.getInstance(mActivity);
        // Reads whether out-of-stock variants should be offered on the home screen. The value is
        // handed to VariantSelectionDialog.
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));

        cartUtils.trackScreenView(getString(R.string.tag_analytics_home), getActivity());
        return rootView;
    }

    // True when any of the four parked-update flags is set, meaning some response was held back
    // behind the notice.
    private boolean isNewUpdatesAvailable() {
        AnalyticsLogger.logEvent("HomPg-isNewUpdatesAvailable");
        return (AppConfigManager.productUpdatesAvailable || AppConfigManager.featuredUpdatesAvailable
                || AppConfigManager.smartBannerUpdatesAvailable || AppConfigManager.customBannerUpdatesAvailable);
    }

    // Sets the footer text and shows it with the divider. The spinner is left as it is.
    private void setFooterText(int message) {
        footerText.setText(message);
        footerText.setVisibility(View.VISIBLE);
        noMoreProductDivider.setVisibility(View.VISIBLE);
    }

    // Restores the view from the shared flags after recreation. An ended list triggers the error
    // check, and a request in flight brings back the empty spinner.
    private void displayCurrentState() {
        Logger.log("HomPg-", "displayCurrentState");
        AnalyticsLogger.logEvent("HomPg-displayTextOnFooter");

        if (AppConfigManager.productsEnded) {
            showErrorScreenIfRequired();
        } else if (AppConfigManager.productLoading) {
            showEmptyProgress();
        }
        /**
         * Displays footer according to list and error
         */
        Logger.log("HomPg-", "displayAppropriateTextOnFooter");
        // The footer message is chosen only when no product request is in flight, so it does not
        // cover the footer spinner of a running page load.
        if (!AppConfigManager.productLoading) {
            displayFooterMessage();
        }

        // Rebinds products that survived from an earlier instance. Both banner lists are then
        // re-rendered, and the show methods hide and clear any list that is empty.
        if (productList != null && productList.size() > 0) {
            productAdapter.notifyDataSetChanged();
            productRecyclerView.setVisibility(View.VISIBLE);
        }
        showCustomBanners(true);
        showSmartBanners(true);
    }


    // Fills only the lists that are still empty, from JSON cached in preferences, falling back to
    // AppConfigManager's banner lists. Data shown this way is replaced or confirmed when the live
    // responses arrive.
    private void displayCachedResponse() {
        AnalyticsLogger.logEvent("HomPg-displayCachedResponse");
        Logger.log("HomPg-", "displayCachedResponse");
        if (productList.size() == 0) {
            String response = getStringPreference(getString(R.string.home_product_cached_list_json), "");
            if (!TextUtils.isEmpty(response)) {
                productList.clear();
                // featuredCached is reset so the next live first page is compared with this cache
                // and stored again. usingCachedProducts makes requestProductList send SIZE 0.
                featuredCached = false;
                usingCachedProducts = true;
                ArrayList<ProductModel> productModels = productParser.parseProducts(response, getString(R.string.source_screen_home));
                AppConfigManager.productsEnded = false;
                // Empty source, so displayProducts keeps the current pageId.
                displayProducts(true, productModels, "", "");
            }
        }

        if (smartBanners.size() == 0) {
            String response = getStringPreference(getString(R.string.smart_banner_response), "");
            if (!TextUtils.isEmpty(response)) {
                // Parsing assigns a new list to the static field here, whereas the other handlers
                // refill the existing list with clear and addAll.
                smartBanners = productParser.parseBanners(response);
            } else {
                smartBanners = filterBannersWithImages(productCache.getSmartBanners());
            }
            if (smartBanners.size() > 0) {
                showSmartBanners(true);
            }
        }

        if (customBanners.size() == 0) {
            String response = getStringPreference(getString(R.string.custom_banner_response), "");
            if (!TextUtils.isEmpty(response)) {
                // Custom banners from preferences are rendered here. Those taken from
                // AppConfigManager are rendered later by displayCurrentState's
                // showCustomBanners(true).
                customBanners = productParser.parseBanners(response);
                showCustomBanners(true);
            } else {
                customBanners = filterBannersWithImages(productCache.getCustomBanners());
            }
        }
    }

    // Requests the next product page unless a request is in flight, an update is waiting, or the
    // list has ended. productLoading is set before sending and cleared in
    // handleProductListResponse.
    private void requestProductList() {
        {
            try {
                AnalyticsLogger.logEvent("HomPg-callProductList");
                if (networkUtils.isConnected()) {
                    // A waiting product update blocks paging. The footer then says new updates are
                    // available, and the user has to tap the notice first.
                    if (AppConfigManager.productLoading || AppConfigManager.featuredUpdatesAvailable ||
                            AppConfigManager.productUpdatesAvailable || AppConfigManager.productsEnded) {
                        if (AppConfigManager.productUpdatesAvailable || AppConfigManager.featuredUpdatesAvailable) {
                            footerText.setText(getString(R.string.msg_new_updates_available));
                            footerProgressBar.setVisibility(View.GONE);
                            footerText.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        AppConfigManager.productLoading = true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", pageId);
                    // SIZE is the count to continue from. With pageId "p2" and 20 live products it
                    // is 20. It is 0 when the list is empty, pageId is empty, or the shown items
                    // came from the cache.
                    if (productList != null && productList.size() > 0) {
                        footerProgressBar.setVisibility(View.VISIBLE);
                        if (usingCachedProducts) {
                            bundle.putInt("SIZE", 0);
                        } else {
                            if (TextUtils.isEmpty(pageId)) {
                                bundle.putInt("SIZE", 0);
                            } else {
                                bundle.putInt("SIZE", productList.size());
                            }
                        }
                    } else {
                        bundle.putInt("SIZE", 0);
                    }
                    if (productList != null && productList.size() > 0) {

                        // The current list goes with the request as a Serializable extra, and only
                        // when it is non-empty.
                        bundle.putSerializable(getString(R.string.list), productList);
                    }
                    Logger.log("HomPg-", "Get Products : " + pageId);
                    sendRequest(18, bundle);
                    // The footer text is hidden while the page loads. showEmptyProgress shows the
                    // centre spinner only if no products or banners are on screen.
                    hideTextInFooter();
                    showEmptyProgress();
                } else {
                    // When offline, no request is sent, and the error screen shows if every list
                    // is empty.
                    showErrorScreenIfRequired();
                }
            } catch (Exception e) {
                new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }
        }
    }

    private void hideTextInFooter() {
        AnalyticsLogger.logEvent("HomPg-hideTextInFooter");

        footerText.setVisibility(View.GONE);
        noMoreProductDivider.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Chooses the footer state when no request is in flight. If the list has ended, the text shows
    // with whatever message it already holds. If online and not ended, the text is hidden. If
    // offline, an error message shows; the empty-grid case uses the internet-unavailable text.
    private void displayFooterMessage() {
        AnalyticsLogger.logEvent("HomPg-displayAppropriateTextOnFooter");

        if (productList != null && productList.size() > 0) {
            if (AppConfigManager.productsEnded) {
                footerText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else if (networkUtils.isConnected()) {
                footerText.setVisibility(View.GONE);
                noMoreProductDivider.setVisibility(View.GONE);
            } else {
                footerText.setText(getString(R.string.popular_product_end_error));
                footerText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (AppConfigManager.productsEnded) {
                footerText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else if (!networkUtils.isConnected()) {
                footerText.setText(getString(R.string.internet_unavailble));
                footerText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showBannerPager() {
        productRecyclerView.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.VISIBLE);
        // Setting the adapter on every call makes the pager read smartBanners.size() again, so a
        // refilled list shows without a separate notify.
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setVisibility(View.VISIBLE);
        // The indicator is bound after the adapter is set because CirclePageIndicator.setViewPager
        // rejects a pager that has no adapter.
        bannerIndicator.setViewPager(bannerPager);
    }

    // Rebuilds the custom banner column from the given list. Each banner with an image URL becomes
    // a fixed-height clickable row. Banners without an image URL are skipped, but their index
    // still counts toward the tags of later rows.
    private void renderCustomBanners(ArrayList<BannerModel> customBanners) {

        int colorGreen = this.getResources().getColor(R.color.home_green_color);
        int colorBlue = this.getResources().getColor(R.color.home_blue_color);
        int colorRed = this.getResources().getColor(R.color.home_red_color);
        int colorYellow = this.getResources().getColor(R.color.home_yellow_color);

        if (customBanners != null && customBanners.size() > 0) {

            customBannerContainer.setVisibility(View.VISIBLE);
            productRecyclerView.setVisibility(View.VISIBLE);
            // Old rows are removed first, so repeated calls from the show and refresh paths do not
            // stack duplicate banners.
            customBannerContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final Picasso imageLoader = ImageLoaderFactory.getImageLoader(getContext());
            for (int i = 0; i < customBanners.size(); i++) {
                View view;
                ImageView item;
                if (customBanners.get(i).getImageInfo() != null) {
                    final String imageUrl = customBanners.get(i).getImageInfo().getSrc();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        view = inflater.inflate(R.layout.home_page_collection_image_layout, null);
                        item = view.findViewById(R.id.popular_offer_1);
                        RelativeLayout customBannerRl = view.findViewById(R.id.home_page_collection_image_layout);
                        // Every row gets the height of home_page_item_height and the full parent
                        // width, whatever the image's own proportions.
                        customBannerRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.home_page_item_height)));
                        // The tag is the index in the full list. bannerClickListener reads it back
                        // to look up the banner.
                        view.setTag(i);
                        final ImageView finalItem = item;

                        // The first try scales the image to fit inside screen width by row height.
                        // On error it loads again with ResizeTransformation, and a second failure
                        // shows the no-image placeholder.
                        imageLoader.load(imageUrl).resize(screenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerInside().into(item, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // The retry runs only while the fragment is attached, because
                                // getResources() throws once the fragment is detached and a load
                                // callback can arrive after that.
                                if(isAdded()){
                                    imageLoader.load(imageUrl).transform(new ResizeTransformation(mActivity, screenWidth,
                                            (int)
                                                    getResources().getDimension(R.dimen.home_page_item_height))).into(finalItem, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            finalItem.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                                }
                            }
                        });

                        view.setOnClickListener(bannerClickListener);
                        customBannerContainer.addView(view);
                    }
                }
            }
        } else {
            customBannerContainer.setVisibility(View.GONE);
        }
    }

    // Loads a product tile image into a square of home_page_item_height. It makes the same two
    // tries as the banners and shows the placeholder if both fail. The tile spinner is hidden on
    // every outcome, including a null image, which gets the placeholder at once.
    private void loadBannerImage(final Picasso imageLoader, final ImageView imageView,
                                 final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int size = (int) mActivity.getResources().getDimension(R.dimen.home_page_item_height);
            imageLoader.load(imageInfo.getSrc()).resize(size, size).transform(new ResizeTransformation(mActivity, size, size)).centerInside().into(imageView,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            if (isAdded()) {
                                imageLoader.load(imageInfo.getSrc()).transform(new ResizeTransformation(mActivity, size, size))
                                        .into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                progressBar.setVisibility(View.GONE);
                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.logEvent("HomPg-onActivityResult-requestCode" + requestCode);

        } catch (Exception e) {
        }
    }

    // Pager over the static smartBanners list, one page per banner. Pages load their image on
    // creation and open the same kinds of screens as custom banner rows when tapped.
    public class BannerPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;
        private Picasso imageLoader;

        public BannerPagerAdapter(Context activity) {
            this.context = activity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoaderFactory.getImageLoader(activity);
        }

        @Override
        public int getCount() {

            // The count is read live from the static list. When the list changes, the adapter is
            // set again in showBannerPager.
            return smartBanners.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the page view itself as the key, so a page matches its
            // object by identity.
            return arg0 == ((View) arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View pagerItemLayout = inflater.inflate(R.layout.home_pager_item, container, false);
            ImageView imageView = pagerItemLayout
                    .findViewById(R.id.pager_item_imageView);
            final DotProgressBar progressBar = pagerItemLayout
                    .findViewById(R.id.pager_item_progressBar);

            // With a null image or a detached fragment, no load starts, and only the tag and click
            // handler are set on the page.
            ImageInfo imageInfo = smartBanners.get(position).getImageInfo();
            if(imageInfo != null && isAdded()){
                if (!TextUtils.isEmpty(imageInfo.getSrc())) {
                    final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    final ImageInfo finalImageInfo = imageInfo;
                    final ImageView finalImageView = imageView;
                    // The first try scales the image to fit inside screen width by
                    // home_page_item_height. The error path retries with ResizeTransformation and
                    // then falls back to the placeholder, and the page spinner is hidden on each
                    // outcome.
                    imageLoader.load(imageInfo.getSrc()).resize(screenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerInside().into(imageView,
                            new Callback() {
                                @Override public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError(Exception e) {
                                    if(isAdded()){
                                        imageLoader.load(finalImageInfo.getSrc()).transform(new ResizeTransformation
                                                (context,screenWidth , (int) getResources()
                                                        .getDimension(R.dimen.home_page_item_height)))
                                                .into(finalImageView, new Callback() {
                                                    @Override public void onSuccess() {
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override public void onError(Exception e) {
                                                        progressBar.setVisibility(View.GONE);
                                                        finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }
                                }
                            });
                } else {
                    // An empty image source gets the placeholder straight away.
                    imageView.setImageResource(R.drawable.icon_product_no_image);
                }

            }
            // The page index is stored as the tag so the click handler can look up its banner in
            // smartBanners.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the index back from the tag. Banners are looked up by index at click
                    // time, so the list must not have shrunk below that index since the page was
                    // made.
                    int position = Integer.parseInt(v.getTag().toString());

                    if (position != -1) {
                        if (smartBanners != null) {
                            BannerModel banner = smartBanners.get(position);
                            AnalyticsLogger.logEvent("HomPg-ViewPagerAdapter-imageView-setOnClickListener-id-" + banner.getBanner_id());

                            // Same type dispatch as bannerClickListener, applied to smart banners
                            // and without transition overrides. Unknown types do nothing.
                            if(banner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))){
                                Intent intent = new Intent(v.getContext(), ProductActivity.class);
                                intent.putExtra("ID", banner.getBanner_id());
                                intent.putExtra(getString(R.string.title), banner.getBanner_name());
                                intent.putExtra(getString(R.string.categorymodel), banner.getCategoryModel());
                                startActivity(intent);

                            }else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                                Intent intent = new Intent(v.getContext(), ProductActivity.class);
                                intent.putExtra("ID", banner.getBanner_id());
                                intent.putExtra(getString(R.string.title), banner.getBanner_name());
                                intent.putExtra(getString(R.string.categorymodel), banner.getCategoryModel());
                                startActivity(intent);

                            }else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                                try {
                                    Intent productDetailsIntent = new Intent(mActivity, ProductDetailsActivity.class);
                                    productDetailsIntent.putExtra("TAG", productHelper.getProductFromBanner(banner));
                                    productDetailsIntent.putExtra("ID", 0);
                                    startActivity(productDetailsIntent);

                                } catch (Exception e) {
                                    new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                                }
                            }else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                                // Builds the same feature_details JSON as the custom-banner branch
                                // and skips banners whose URL is empty or the text "null".
                                try {
                                    if (!TextUtils.isEmpty(banner.getBanner_url()) && !banner.getBanner_url().equalsIgnoreCase("null")) {
                                        JSONObject webViewObject = new JSONObject();
                                        if (!TextUtils.isEmpty(banner.getBanner_name())) {
                                            webViewObject.put("feature_name", banner.getBanner_name());
                                        } else {
                                            webViewObject.put("feature_name", " ");
                                        }
                                        webViewObject.put("container_id", "4");
                                        webViewObject.put("app_details", productHelper.getAppDetails(mActivity));
                                        JSONObject elementsJsonObject = new JSONObject();
                                        elementsJsonObject.put("webview_url", banner.getBanner_url());
                                        webViewObject.put("elements_json", elementsJsonObject);
                                        Intent viewIntent = new Intent(mActivity, MainActivityContainer.class);
                                        viewIntent.putExtra("feature_details", webViewObject.toString());
                                        startActivity(viewIntent);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                                }
                            }else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                                Intent intent = new Intent(v.getContext(), ProductActivity.class);
                                intent.putExtra("ID", banner.getBanner_id());
                                intent.putExtra(getString(R.string.title), banner.getBanner_name());
                                intent.putExtra(getString(R.string.categorymodel), banner.getCategoryModel());
                                startActivity(intent);
                            }
                        }
                    }
                }
            });

            // The page must be added to the container here, because destroyItem removes exactly
            // this view.
            container.addView(pagerItemLayout);

            return pagerItemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Routes each reply by message code: 2 smart banners, 3 custom banners, 9 cart, 10 wishlist,
    // 18 product page, 29 section title. Any other code goes to the Handler default.
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    handleSmartCollectionResponse(msg);
                    break;

                case 3:
                    handleCustomCollectionResponse(msg);
                    break;

                case 9:
                    handleCartResponse(msg);
                    break;

                case 10:
                    handleWishlistResponse(msg);
                    break;

                case 18:
                    handleProductListResponse(msg);
                    break;

                case 29:
                    handleMessageResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    // After a successful wishlist reply, shows a toast chosen by the returned ID (-1 means adding,
    // any other value means removing) and rebinds the toggled tile. Failures are reported without
    // changing the UI.
    private void handleWishlistResponse(Message msg) {
        try {

            Bundle b = msg.getData();
            if (b.getBoolean("REQUEST_STATUS")) {
                if (productAdapter != null) {
                    int id = b.getInt("ID");
                    if (id != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                    }

                    // Row 0 is the header, so the tile's row is wishlistPosition + 1. For example,
                    // product 4 sits at row 5.
                    if (productAdapter.getItemViewType(0) == 0) {
                        //Header
                        productAdapter.notifyItemChanged(wishlistPosition + 1);
                    } else {
                        productAdapter.isHeaderPosition(wishlistPosition);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    // Sets the product section title from the "message" field of the returned config JSON. An
    // empty message hides the whole section header. The isAdded check comes first because
    // getString needs an attached fragment.
    private void handleMessageResponse(Message msg) {
        try {
            if(isAdded()){
                Bundle b = msg.getData();
                if (b.getBoolean("REQUEST_STATUS")) {
                    String response = b.getString(getString(R.string.config));
                    JSONObject json = new JSONObject(response);
                    String message = json.getString(getString(R.string.message));
                    if(TextUtils.isEmpty(message)){
                        popularProductsView.setVisibility(View.GONE);
                    }else{
                        popularProductsView.setVisibility(View.VISIBLE);
                        popularProductsTitle.setText(message);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logEvent("HomPg-onResume");

        // The pager is moved back to the page the indicator last recorded, so both agree after the
        // view resumes.
        bannerPager.setCurrentItem(bannerIndicator.getCurrentPage());

        if (productAdapter != null) {
            // Rebinds every tile so cart quantities and wishlist icons changed on other screens
            // show up.
            productAdapter.notifyDataSetChanged();
        }
    }

    // Handles a product page reply. The first non-empty live page is compared with the cached
    // first page: if it matches, the next page is requested; if it differs, the change is held
    // back behind the notice. Otherwise the page is appended through displayProducts.
    private void handleProductListResponse(Message msg) {
        try {
            // Cleared before any parsing, so a failure below cannot leave paging blocked.
            AppConfigManager.productLoading = false;
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");

            Logger.log("HomPg-", "_handleProductListResponse Page/Product_ID : " + pageId + "\n Status :" + status);

            if (status) {
                ArrayList<ProductModel> productModels = b.getParcelableArrayList(getString(R.string.product_list));

                if(productModels != null){
                    Logger.log("HomPg-", "List Size : " + productModels.size());
                }else{
                    Logger.log("HomPg-", "List Not Received");
                }

                // Whether the page is a featured list. It is stored with the cache, and a change
                // in it sets featuredUpdatesAvailable.
                boolean isFeaturedProducts = false;
                if (b.containsKey("is_featured_product")) {
                    isFeaturedProducts = b.getBoolean("is_featured_product");
                }

                Logger.log("HomPg-", "Is featured products : " + isFeaturedProducts);
                // The server's end flag replaces the shared value. The scroll listener and
                // requestProductList stop paging on it.
                AppConfigManager.productsEnded = b.getBoolean("products_end");
                Logger.log("HomPg-", "is_products_ends : " + AppConfigManager.productsEnded);
                String source = b.getString("TAG");


                // hasFeaturedProducts is static and set only here, once a live page has items.
                // After that the grid is no longer treated as cache-only.
                if(!hasFeaturedProducts && productModels != null && productModels.size() > 0) {
                    usingCachedProducts = false;
                    hasFeaturedProducts = true;
                }

                // Runs once per cache cycle. featuredCached is reset by displayCachedResponse, so
                // only the first live page after showing the cache is compared and stored.
                if (hasFeaturedProducts && !featuredCached) {
                    Logger.log("HomPg-", "Storing product json");
                    featuredCached = true;
                    String existingJson = getStringPreference(getString(R.string.home_product_cached_list_json), "");
                    // The new page is saved over the old cache before the comparison, so the
                    // notice path later reads the new data from preferences.
                    String argumentJson = gson.toJson(productModels);
                    savePreference(getString(R.string.home_product_cached_list_json), argumentJson);
                    boolean storedFeatured = getBooleanPreference(getString(R.string.home_product_cached_list_is_featured), false);
                    saveBooleanPreference(getString(R.string.home_product_cached_list_is_featured), isFeaturedProducts);
                    if (!TextUtils.isEmpty(existingJson)) {
                        // The cursor moves to this page's TAG before either branch returns, so the
                        // next request continues after it.
                        pageId = b.getString("TAG");
                        // A match means the cached items already on screen are current. The page
                        // is not appended, and requestProductList fetches the one after it.
                        if (existingJson.equalsIgnoreCase(argumentJson)) {
                            AppConfigManager.productUpdatesAvailable = false;
                            requestProductList();
                            Logger.log("HomPg-", "Already added calling next page");
                            return;
                        } else {
                            // A difference means the held-back page is shown only through the
                            // notice. featuredUpdatesAvailable is set only when the featured flag
                            // changed between the old and new cache.
                            AppConfigManager.featuredUpdatesAvailable = storedFeatured != isFeaturedProducts;
                            AppConfigManager.productUpdatesAvailable = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            Logger.log("HomPg-", "Some thing is changed in json");
                            return;
                        }

                    } else {
                        // No earlier cache exists, so the page falls through and is displayed
                        // directly.
                        Logger.log("HomPg-", "This is first time");
                    }
                }

                // The list has ended without any live page being cached. A remaining cache then
                // means the products were withdrawn, so the cache is cleared and the change waits
                // behind the notice. With no cache, the error screen may show.
                if (!featuredCached && AppConfigManager.productsEnded) {
                    String existingJson = getStringPreference(getString(R.string.home_product_cached_list_json), "");
                    if (!TextUtils.isEmpty(existingJson)) {
                        savePreference(getString(R.string.home_product_cached_list_json), "");
                        AppConfigManager.productUpdatesAvailable = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        Logger.log("HomPg-", "Some thing is changed in json");
                        return;
                    } else {
                        showErrorScreenIfRequired();
                    }
                }
                // The optional "status" extra reaches displayProducts as s. There "no_api_call"
                // hides the footer error text on an empty grid.
                displayProducts(status, productModels,
                        b.containsKey(getString(R.string.status)) ? b.getString(getString(R.string.status)) : "",
                        source);
            } else {
                showErrorScreenIfRequired();
            }
            // Reached only when no branch returned early. It hides the centre spinner if any
            // content exists.
            hideEmptyProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Appends a product page or updates the section and footer for an empty or failed reply. It is
    // used for live replies and for pages parsed from the cache. Nothing happens when the fragment
    // is detached.
    private void displayProducts(boolean status, ArrayList<ProductModel> productModels, String s, String source) {
        try {
            Logger.log("HomPg-", "Displaying products");

            if(isAdded()){
                if (status) {

                    // The cursor is replaced only by a non-empty source, so cached pages (source
                    // "") leave it alone.
                    if (!TextUtils.isEmpty(source)) {
                        pageId = source;
                    }
                    if (productModels != null && productModels.size() > 0) {

                        footerProgressBar.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean(getString(R.string.get_featured_title),
                                getBooleanPreference(getString(R.string.home_product_cached_list_is_featured), false));
                        // The section title is requested again with each non-empty page, using the
                        // featured flag stored with the cache.
                        sendRequest(29, bundle);

                        // The page is appended to the list. Callers that need a replacement clear
                        // the list first, as the notice listener does.
                        productList.addAll(productModels);
                        productAdapter.notifyDataSetChanged();
                        productRecyclerView.setVisibility(View.VISIBLE);
                        popularProductsTitle.setVisibility(View.VISIBLE);

                    } else {
                        // An empty page with items already shown either marks the end or asks for
                        // the next page. requestProductList's guards stop a repeat while
                        // productsEnded is set.
                        if (productList != null && productList.size() != 0) {
                            if (AppConfigManager.productsEnded) {
                                footerText.setVisibility(View.VISIBLE);
                                noMoreProductDivider.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.product_list_end));
                                footerProgressBar.setVisibility(View.GONE);

                            } else {
                                requestProductList();
                            }
                        } else {
                            // Nothing to show at all. An ended list hides the section. Otherwise
                            // the section stays visible and another page is requested.
                            productAdapter.notifyDataSetChanged();

                            if (AppConfigManager.productsEnded) {
                                footerText.setVisibility(View.GONE);
                                popularProductsView.setVisibility(View.GONE);
                                popularProductsTitle.setVisibility(View.GONE);
                            } else {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                popularProductsView.setVisibility(View.VISIBLE);
                                popularProductsTitle.setVisibility(View.VISIBLE);
                                requestProductList();
                            }
                        }
                    }
                } else {
                    // A failed reply keeps existing items and shows the error text in the footer.
                    // On an empty grid, the section header is hidden.
                    if (productList != null && productList.size() != 0) {
                        footerProgressBar.setVisibility(View.GONE);
                        footerText.setText(getString(R.string.popular_product_end_error));
                        footerText.setVisibility(View.VISIBLE);
                    } else {
                        popularProductsView.setVisibility(View.GONE);
                        popularProductsTitle.setVisibility(View.GONE);
                        noMoreProductDivider.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);
                        if (s.equalsIgnoreCase("no_api_call")) {
                            footerText.setVisibility(View.GONE);
                        } else {
                            footerText.setText(getString(R.string.popular_product_end_error));
                            footerText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }catch (Exception e){
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    // Handles the smart banner reply. The fresh list is compared with the JSON cached in
    // preferences. A change is held back behind the notice and the method returns. Otherwise the
    // shared list is refilled and shown, or hidden when the reply's "SHOW" extra is false.
    void handleSmartCollectionResponse(Message msg) {
        hideEmptyProgress();
        Logger.log("HomPg-", "_handleSmartCollectionResponse");
        Bundle b = msg.getData();
        boolean status = b.getBoolean("REQUEST_STATUS");
        // Defaults to true when the reply carries no "SHOW" extra.
        boolean isToBeShown = true;
        if (b.containsKey("SHOW"))
            isToBeShown = b.getBoolean("SHOW");

        try {
            // Replies that arrive while the fragment is detached or offline are ignored after the
            // spinner check above.
            if (isAdded() && networkUtils.isConnected()) {
                ArrayList<BannerModel> customBanners = null;

                if (status) {
                    // The reply data is read from AppConfigManager, keeping only banners that have
                    // an image. The local name customBanners here holds these smart banners.
                    customBanners = filterBannersWithImages(productCache.getSmartBanners());
                    String existingJson = getStringPreference(getString(R.string.smart_banner_response), "");

                    if (customBanners.size() > 0) {

                        String argumentJson = gson.toJson(customBanners);
                        // The new JSON is always saved first. A change is then applied later from
                        // preferences by the notice listener.
                        savePreference(getString(R.string.smart_banner_response), argumentJson);

                        if (!TextUtils.isEmpty(existingJson)) {
                            // Comparing JSON strings means any difference in order or content
                            // counts as an update.
                            if (!existingJson.equals(argumentJson)) {
                                AppConfigManager.smartBannerUpdatesAvailable = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                Logger.log("HomPg-", "Smart collections new updates available");
                                return;
                            } else {
                                // Unchanged data is copied into the shared list in place and shown
                                // below.
                                AppConfigManager.smartBannerUpdatesAvailable = false;
                                smartBanners.clear();
                                smartBanners.addAll(customBanners);
                                Logger.log("HomPg-", "Smart collections received are same");
                            }
                        } else {
                            // existingJson is empty on this branch, so the nested isEmpty test is
                            // false and control always reaches the first-time copy below.
                            if (!getStringPreference("is_first_launch", "is_first_launch").equals("is_first_launch")) {
                                if (!TextUtils.isEmpty(existingJson)) {
                                    AppConfigManager.smartBannerUpdatesAvailable = true;
                                    newUpdatesText.setVisibility(View.VISIBLE);
                                    Logger.log("HomPg-", "Smart collections new updates available");
                                    return;
                                }
                            }
                            Logger.log("HomPg-", "Smart collections received first time");
                            smartBanners.clear();
                            smartBanners.addAll(customBanners);
                        }
                    } else {
                        Logger.log("HomPg-", "Smart collections list size 0");
                        // An empty reply with a cached list means every banner was withdrawn. The
                        // cache is cleared and the removal waits behind the notice.
                        if (!TextUtils.isEmpty(existingJson)) {
                            Logger.log("HomPg-", "Smart collections all hided");
                            savePreference(getString(R.string.smart_banner_response), "");
                            AppConfigManager.smartBannerUpdatesAvailable = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // A failed reply while banners are on screen also clears the cache and waits
                    // behind the notice, rather than hiding the pager at once.
                    if (smartBanners.size() > 0) {
                        Logger.log("HomPg-", "Smart collections all hided");
                        savePreference(getString(R.string.smart_banner_response), "");
                        AppConfigManager.smartBannerUpdatesAvailable = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Shows the pager, or, when isToBeShown is false or the list is empty, hides it
                // and wipes the stored banners.
                showSmartBanners(isToBeShown);
                hideEmptyProgress();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    // Shows the pager when asked and banners exist. Otherwise hiding is destructive: the list is
    // cleared and the empty state is saved to AppConfigManager and preferences. A later call
    // therefore has nothing to show until new data arrives.
    private void showSmartBanners(boolean isToBeShown) {
        if (isToBeShown) {
            //Show pager if banners available else for sure we have to hide views
            if (smartBanners.size() > 0) {
                showBannerPager();
            } else {
                isToBeShown = false;
            }
        }

        if (!isToBeShown) {
            bannerIndicator.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            smartBanners.clear();
            productCache.saveSmartBanners(smartBanners);
            savePreference(getString(R.string.smart_banner_response), "");
        }
    }

    // Keeps banners whose image info exists with a source that is neither empty nor the text
    // "null". For example, [A with a URL, B with no info, C with src "null"] gives [A]. The input
    // list must not be null.
    private ArrayList<BannerModel> filterBannersWithImages(ArrayList<BannerModel> arrayList) {
        ArrayList<BannerModel> filteredBanners = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            BannerModel banner = arrayList.get(i);
            ImageInfo info = banner.getImageInfo();
            if (info != null) {
                String src = info.getSrc();
                if (!TextUtils.isEmpty(src) && !src.equalsIgnoreCase("null")) {
                    filteredBanners.add(banner);
                }
            }
        }
        return filteredBanners;
    }

    // Handles cart replies for add, update and delete, identified by "TAG". On success it
    // refreshes the cart badge through the host and rebinds the tile at product_position, which
    // already includes the header offset.
    private void handleCartResponse(Message msg) {
        try {
            if(progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Bundle bundle = msg.getData();

            boolean status = bundle.getBoolean("REQUEST_STATUS");

            if (bundle.containsKey("TAG")) {
                String source = bundle.getString("TAG");
                if (source.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        try {
                            fragmentCommunication.refreshCartUi();
                            // A failure in the refresh is swallowed, so the add message below
                            // still shows.
                            productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                        } catch (Exception e) {
                        }
                    }
                    if (bundle.containsKey(getString(R.string.add))) {

                        // The service's message for an add comes back under the "add" key and is
                        // shown as is, whatever the status.
                        showMessage(bundle.getString(getString(R.string.add)));
                    }
                    if (bundle.containsKey("REQUEST_STATUS")) {
                        status = bundle.getBoolean("REQUEST_STATUS");
                    }
                } else if (source.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        fragmentCommunication.refreshCartUi();
                        productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                    }
                } else if (source.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        fragmentCommunication.refreshCartUi();
                        productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    // Handles the custom banner reply, with the same compare-and-hold logic as the smart banners.
    // It also clears productRequestPending, so tag-2 requests are accepted again.
    private void handleCustomCollectionResponse(Message msg) {
        try {

            hideEmptyProgress();
            // Cleared before the attached and online checks, so even an ignored reply releases the
            // block in sendRequest.
            productRequestPending = false;
            Logger.log("HomPg-", "_handleCustomCollectionResponse");

            if (isAdded() && networkUtils.isConnected()) {
                ArrayList<BannerModel> customBanners = null;
                Bundle b = msg.getData();
                boolean status = b.getBoolean("REQUEST_STATUS");
                boolean isToBeShown = true;
                if (b.containsKey("SHOW"))
                    isToBeShown = b.getBoolean("SHOW");

                if (status) {
                    customBanners = filterBannersWithImages(productCache.getCustomBanners());
                    String existingJson = getStringPreference(getString(R.string.custom_banner_response), "");

                    if (customBanners.size() > 0) {

                        String argumentJson = gson.toJson(customBanners);
                        //Store latest json object in cache
                        savePreference(getString(R.string.custom_banner_response), argumentJson);
                        if (!TextUtils.isEmpty(existingJson)) {
                            if (!existingJson.equals(argumentJson)) {
                                AppConfigManager.customBannerUpdatesAvailable = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                Logger.log("HomPg-", "Custom collections new updates available");
                                return;
                            } else {
                                AppConfigManager.customBannerUpdatesAvailable = false;
                                HomeFragment2.customBanners.clear();
                                HomeFragment2.customBanners.addAll(customBanners);
                                Logger.log("HomPg-", "Custom collections received are same");
                            }
                        } else {
                            // getStringPreference returns its default "is_first_launch" when the
                            // key is absent, and showErrorScreenIfRequired stores that same value.
                            // So the list is adopted directly unless another value has been stored
                            // under the key.
                            if (getStringPreference("is_first_launch", "is_first_launch").equals("is_first_launch")) {
                                Logger.log("HomPg-", "Custom collections received first time");
                                HomeFragment2.customBanners.clear();
                                HomeFragment2.customBanners.addAll(customBanners);
                            } else {
                                AppConfigManager.customBannerUpdatesAvailable = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                Logger.log("HomPg-", "Custom collections new updates available");
                                return;
                            }
                        }
                    } else {
                        Logger.log("HomPg-", "Custom collections list size 0");
                        if (!TextUtils.isEmpty(existingJson)) {
                            Logger.log("HomPg-", "Custom collections all hided");
                            savePreference(getString(R.string.custom_banner_response), "");
                            AppConfigManager.customBannerUpdatesAvailable = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // A failed reply while banners are shown clears the cache and waits behind the
                    // notice.
                    if (HomeFragment2.customBanners.size() > 0) {
                        Logger.log("HomPg-", "Custom collections all hided");
                        savePreference(getString(R.string.custom_banner_response), "");
                        AppConfigManager.customBannerUpdatesAvailable = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                showCustomBanners(isToBeShown);
                hideEmptyProgress();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    // Renders the custom banner column, or, when told to hide or when the list is empty, removes
    // its rows and saves an empty list to AppConfigManager and preferences.
    private void showCustomBanners(boolean isToBeShown) {
        if (isToBeShown) {
            if (customBanners.size() > 0) {
                renderCustomBanners(customBanners);
            } else {
                isToBeShown = false;
            }
        }

        if (!isToBeShown) {
            customBannerContainer.setVisibility(View.GONE);
            customBannerContainer.removeAllViews();
            customBanners.clear();
            productCache.saveCustomBanners(customBanners);
            savePreference(getString(R.string.custom_banner_response), "");
        }
    }

    // The centre spinner is shown only when the screen has no smart banners, no custom banners and
    // no products. With any content present, the footer spinner shows progress instead.
    private void showEmptyProgress() {
        if (HomeFragment2.smartBanners == null || HomeFragment2.smartBanners.size() == 0) {
            if (HomeFragment2.customBanners == null ||
                    HomeFragment2.customBanners.size() == 0) {
                if (productList == null || productList.size() == 0) {
                    emptyProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Hides the centre spinner only when some content exists. With all lists empty it stays up,
    // and showErrorScreenIfRequired hides it when it shows the error view.
    private void hideEmptyProgress() {
        if (HomeFragment2.smartBanners == null || HomeFragment2.smartBanners.size() <= 0) {
            if (HomeFragment2.customBanners == null || HomeFragment2.customBanners.size() <= 0) {
                if (HomeFragment2.productList == null || HomeFragment2.productList.size() <= 0) {
                    return;
                }
            }
        }
        emptyProgressBar.setVisibility(View.GONE);
    }

    // Forwards a request to the host BaseActivity with this fragment's messenger as the reply
    // channel. Tag 2 is dropped while productRequestPending is set. Nothing is sent when the
    // fragment has no activity.
    public void sendRequest(int tag, Bundle bundle) {
        if (tag == 2) {
            if (productRequestPending) {
                return;
            }
        }

        Logger.log("HomPg-", "sendRequest : "
                + (tag == 11 ? "MORE_PAGE_INFO_REQUEST" : tag == 38 ?
                "MORE_PAGE_MORE_REQUEST" : tag == 29 ?
                "PRODUCT_TITLE_REQUEST" : tag == 2 ?
                "TOP_BANNER_DATA" : tag == 10 ?
                "WISHLIST_REQUEST" : tag == 18 ?
                "HOME_FEATURED_PRODUCT_REQUEST" : "NOT FOUND"));

        // The host must be a BaseActivity, or the cast throws ClassCastException.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(tag, bundle, messenger);
        }
    }

    // Shows the full-screen error when nothing can be displayed, and otherwise makes sure the
    // error is hidden and the grid visible.
    private void showErrorScreenIfRequired() {
        AnalyticsLogger.logEvent("HomPg-showErrorScreenIfRequired");

        if (HomeFragment2.smartBanners == null || HomeFragment2.smartBanners.size() == 0) {
            // && binds tighter than ||, so this reads customBanners == null || (customBanners
            // empty && no request pending). While the first load is pending, an empty custom list
            // alone does not allow the error screen.
            if (HomeFragment2.customBanners == null || HomeFragment2.customBanners.size() == 0 && !productRequestPending) {
                if (productList == null || productList.size() == 0) {

                    if (!networkUtils.isConnected()) {
                        errorDescription.setText(getString(R.string.check_internet));
                    } else {
                        errorDescription.setText(getString(R.string.error_msg));
                        // An online failure stores the first-launch marker.
                        // handleCustomCollectionResponse compares that value with its default.
                        savePreference("is_first_launch", "is_first_launch");
                    }
                    errorView.setVisibility(View.VISIBLE);
                    emptyProgressBar.setVisibility(View.GONE);
                    productRecyclerView.setVisibility(View.GONE);
                    return;
                }
            }
        }
        errorView.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
    }

    // Opens the barcode scanner when the scanner preference is on and camera access is recorded as
    // allowed. Otherwise it opens the search feature through MainActivityContainer with
    // container_id CONTAINER_SEARCH.
    private void openSearch(){
        boolean iSBarcodeEnabled = preferences.getBoolean(getString(R.string.barcode_scanner), false);
        String searchLayoutId = preferences.getString(getString(R.string.integrations) + getString(R.string.search)
                + "layout_id", "");
        if(iSBarcodeEnabled){
            int hasCameraPermission = ContextCompat
                    .checkSelfPermission(mActivity, Manifest.permission.CAMERA);

            // The stored camera flag is synced with the real permission only once it has been
            // stored. Stored false with permission granted becomes true, and stored true with
            // permission denied becomes false.
            if (preferences.contains(getString(R.string.has_camera_permission))) {
                if (!preferences.getBoolean(getString(R.string.has_camera_permission), true)
                        && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                    saveBooleanPreference(getString(R.string.has_camera_permission),true);
                } else if (preferences.getBoolean(getString(R.string.has_camera_permission), true)
                        && hasCameraPermission == PackageManager.PERMISSION_DENIED) {
                    saveBooleanPreference(getString(R.string.has_camera_permission),false);
                }
            }

            // With no stored flag, the default true sends the user to the scanner.
            if (preferences.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent2 = new Intent(mActivity, BarcodeCaptureActivity.class);
                intent2.putExtra("AutoFocus", true);
                intent2.putExtra("UseFlash", false);
                startActivity(intent2);
            }else{
                try {
                    JSONObject feature = new JSONObject();
                    feature.put("container_id", "CONTAINER_SEARCH");
                    feature.put("feature_name", getString(R.string.search));
                    Intent intent = new Intent(mActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", feature.toString());
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                }
            }
        }else {
            try {
                JSONObject feature = new JSONObject();
                feature.put("container_id", "CONTAINER_SEARCH");
                feature.put("feature_name", getString(R.string.search));
                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                intent.putExtra("feature_details", feature.toString());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
            }
            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }


    // Grid adapter with one header row, one row per product and one footer row. For n products
    // there are n + 2 rows, and an empty list still has 2 rows: the header and the footer at row
    // 1. View types are 0 for the header, 1 for products and 2 for the footer.
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int headerViewType = 1;
        private final int footerViewType = 1;
        private final View headerView;
        private final View footerView;
        private final Context context;
        private Picasso imageLoader;
        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;
        private boolean showWishlistIcon;
        private AddToCartClickListener addToCartListener = null;
        private String productActionsJson;
        private WishListClickListener wishListListener = null;
        private ShareClickListener shareListener = null;

        /**
         * The header view is required and the constructor throws on null. The like bitmaps, the
         * shared listeners and the product action JSON are read once here, so a later change to
         * that preference shows only in a new adapter.
         */
        public ProductGridAdapter(View headerView, View footerView, Context context, boolean showWishlistIcon) {
            this.showWishlistIcon = true;
            this.context = context;
            if (headerView == null)
                throw new IllegalArgumentException
                        ("header may not be null");
            this.headerView = headerView;
            this.footerView = footerView;
            this.showWishlistIcon = showWishlistIcon;
            imageLoader = ImageLoaderFactory.getImageLoader(context);

            likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon_hover);
            wishListListener = new WishListClickListener();

            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            productActionsJson = preferences.getString(getString(R.string.product_actions_home), "");
        }

        /**
         * Row 0 is always the header.
         */
        public boolean isHeaderPosition(int position) {
            return position == 0 ? true : false;
        }

        /**
         * The footer follows the last product. With 20 products it is row 21, and with none it is
         * row 1.
         */
        public boolean isFooterPosition(int position) {
            if (productList != null && productList.size() > 0) {
                return position == productList.size() + 1 ? true : false;
            } else {
                return position == 1 ? true : false;
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (isHeaderPosition(position))
                return 0;

            if (isFooterPosition(position)) {
                return 2;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            RecyclerView.ViewHolder holder = null;
            switch (position) {
                case 0:
                    holder = new FooterViewHolder(headerView);
                    break;
                case 1:
                    int width = -1;
                    int height = -1;
                    View view;
                    //Product grid view
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            // Square tiles use imageHalfWidth as width and that width minus 2.5
                            // item margins as height. With 240 px and an 8 px margin, 240 − 20 =
                            // 220.
                            case "square":
                                width = imageHalfWidth;
                                height = imageHalfWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                break;
                            // Vertical tiles are 1.5 times taller before the margin. With 240 px
                            // and an 8 px margin, 360 − 20 = 340.
                            case "vertical":
                                width = imageHalfWidth;
                                height = (int) (imageHalfWidth * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                break;
                            // Horizontal, unknown or missing config keeps the layout's own image
                            // size. ProductViewHolder treats width -1 as "do not resize".
                            case "horizontal":
                                width = -1;
                                height = -1;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                break;
                            default:
                                width = -1;
                                height = -1;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                break;
                        }
                    } else {
                        width = -1;
                        height = -1;
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                    }
                    holder = new ProductViewHolder(view, width, height);
                    break;
                case 2:
                    holder = new HeaderViewHolder(footerView);
                    break;
                default:
                    break;
            }

            return holder;
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    // Rows are shifted by one for the header, so row 1 shows productList[0].
                    final int productPosition = position - 1;
                    ProductViewHolder gridHolder = (ProductViewHolder) holder;
                    final ProductModel product = productList.get(productPosition);
                    // Out-of-stock tiles dim the image to half opacity and show the label. Both
                    // states are set explicitly because holders are recycled.
                    if (product.isOutOfStock()) {
                        gridHolder.productImage.setAlpha(.5f);
                        gridHolder.outOfStockText.setVisibility(View.VISIBLE);
                    } else {
                        gridHolder.productImage.setAlpha(1f);
                        gridHolder.outOfStockText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(product.getTitle())) {
                        gridHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        gridHolder.titleText.setText("");
                    }
                    // Keeps the wish icon above the image when the layout overlaps them.
                    gridHolder.wishIcon.bringToFront();

                    // Load product image
                    loadBannerImage(imageLoader, gridHolder.productImage, gridHolder.imageProgress, (product.getImageInfo()));

                    try {
                        // Actions are rebuilt from the JSON on every bind, so a recycled holder
                        // starts empty and never piles up old buttons.
                        gridHolder.actionsLayout.removeAllViews();
                        if (productActionsJson != null && !TextUtils.isEmpty(productActionsJson)) {
                            JSONArray productActionsArray = new JSONArray(productActionsJson);
                            LayoutInflater inflater;

                            inflater = getLayoutInflater();
                            boolean hasActions;
                            for (int i = 0; i < productActionsArray.length(); i++) {

                                hasActions = false;
                                JSONObject productActionsObject = productActionsArray.getJSONObject(i);
                                // Each action entry needs "type" and "layout_id". getString throws
                                // if either is missing, and the catch below then stops building
                                // the rest of the row.
                                String productActionType = productActionsObject.getString("type");
                                String layoutId = productActionsObject.getString("layout_id");

                                // Layout "1" adds one icon per entry for favourite, share or add
                                // to cart. An entry whose type matches none of them is inflated
                                // but not added.
                                if (layoutId.equals("1")) {
                                    View actionItemView = inflater.inflate(R.layout.product_action_item, null);
                                    ImageView imageView = actionItemView.findViewById(R.id.product_action_item_imgView);

                                    // The icon's tag records its state ("like" or "unlike").
                                    // toggleWishlist flips the icon and chooses its message based
                                    // on this tag.
                                    if (productActionType.equals(getString(R.string.product_action_fav))) {
                                        hasActions = true;
                                        imageView.setTag("unlike");

                                        // When login is required, a tile shows its real wishlist
                                        // state only for a connected, logged-in customer.
                                        // Otherwise it shows the empty icon, and a tap goes to
                                        // toggleWishlist, which handles login.
                                        if (AppConfig.ConfigFlags.loginRequired) {
                                            if (networkUtils.isConnected() && Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                                                // AppConfigManager returns -1 for a product not in
                                                // the wishlist, which selects the empty icon and the
                                                // "unlike" tag.
                                                int index = productCache.getWishlistPosition(product);
                                                Bitmap bitmap = index != - 1 ? likeHoverBitmap : likeBitmap;
                                                imageView.setTag(index != - 1? "like" : "unlike");
                                                if (bitmap != null) {
                                                    imageView.setImageBitmap(bitmap);
                                                } else {
                                                    imageView.setImageResource(R.drawable.fav);
                                                    imageView.setTag("unlike");
                                                }

                                                actionItemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        toggleWishlist(productPosition, imageView);
                                                    }
                                                });
                                            } else {
                                                if (likeBitmap != null) {
                                                    imageView.setImageBitmap(likeBitmap);
                                                } else {
                                                    imageView.setImageResource(R.drawable.fav);
                                                }
                                                actionItemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        toggleWishlist(productPosition, imageView);
                                                    }
                                                });
                                            }
                                        } else {
                                            int index = productCache.getWishlistPosition(product);
                                            Bitmap bitmap = index != - 1 ? likeHoverBitmap : likeBitmap;
                                            imageView.setTag(index != - 1? "like" : "unlike");
                                            if (bitmap != null) {
                                                imageView.setImageBitmap(bitmap);
                                            } else {
                                                imageView.setImageResource(R.drawable.fav);
                                                imageView.setTag("unlike");
                                            }

                                            actionItemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    toggleWishlist(productPosition, imageView);
                                                }
                                            });
                                        }
                                    } else if (productActionType.equals(getString(R.string.product_action_share))) {
                                        hasActions = true;
                                        imageView.setImageResource(R.drawable.share);
                                        actionItemView.setOnClickListener(shareListener);
                                    } else if (productActionType.equals(getString(R.string.product_action_addtocart))) {
                                        hasActions = true;
                                        imageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                        actionItemView.setOnClickListener(addToCartListener);
                                    }

                                    TextView lineLayout = actionItemView.findViewById(R.id.product_action_item_divider);
                                    // The divider after the last configured action is hidden.
                                    if (i == (productActionsArray.length() - 1)) {
                                        lineLayout.setVisibility(View.GONE);
                                    }
                                    // The product index, without the header offset, is what the
                                    // shared listeners read back.
                                    actionItemView.setTag(productPosition);

                                    if (hasActions) {
                                        gridHolder.actionsLayout.addView(actionItemView);
                                    }
                                } else {
                                    // Any other layout id turns the row into a quantity stepper.
                                    // It clears the row first, so the stepper replaces icons added
                                    // by earlier entries in the same loop.
                                    gridHolder.actionsLayout.removeAllViews();
                                    // The quantity shown is the local cart count for this
                                    // product's first variant.
                                    int cartQuantity = CartCounter.getProductQuantity(LocalCart.getInstance(), product, 0);

                                    final View actionItemView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                    final ImageView addOneToCartImg = actionItemView
                                            .findViewById(R.id.product_item_addtocart_plus);
                                    final ImageView removeOneFromCartImg = actionItemView
                                            .findViewById(R.id.product_item_addtocart_minus);

                                    final TextView productQuantityInCart = actionItemView
                                            .findViewById(R.id.product_item_addtocart_total_quantity);


                                    addOneToCartImg.setTag(productPosition);
                                    removeOneFromCartImg.setTag(productPosition);
                                    productQuantityInCart.setText(String.valueOf(cartQuantity));

                                    // The plus button uses a listener with fromSingleAdd false,
                                    // which always adds one unit of the first variant without the
                                    // variant dialog.
                                    addOneToCartImg.setOnClickListener(new AddToCartClickListener(false));

                                    // An empty click listener makes the action row consume its own
                                    // taps, so taps between the buttons do not open the product
                                    // details.
                                    gridHolder.actionsLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });

                                    removeOneFromCartImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AnalyticsLogger.logEvent("HomPg-product_action_LinearLayout-removeCartLayout");

                                            try {
                                                // A displayed quantity of 0 does nothing. Otherwise
                                                // the shown number is decremented and sent to the
                                                // cart service.
                                                if (productQuantityInCart.getText().toString().equals("0"));
                                                else {

                                                    Integer position = (Integer) view.getTag();
                                                    if (position != null) {
                                                        if (networkUtils.isConnected()) {
                                                            int currentQuantity = Integer.parseInt(productQuantityInCart.getText().toString());
                                                            currentQuantity = currentQuantity - 1;
                                                            if (productList != null && productList.size() > 0) {
                                                                final ProductModel product = productList.get(position);
                                                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                progressDialog.show();
                                                                ShoppingCartItem dataModelShoppingCartItem = new ShoppingCartItem();
                                                                dataModelShoppingCartItem.setProduct(product);
                                                                dataModelShoppingCartItem.setQuantity(currentQuantity);
                                                                dataModelShoppingCartItem.setVariantIndex(0);
                                                                dataModelShoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());


                                                                Bundle bundle = new Bundle();
                                                                // A remaining quantity above 0 is sent as an update
                                                                // with the new count in "ID". Reaching 0 sends a
                                                                // delete carrying the full quantity from the local
                                                                // cart. For example, 3 becomes an update to 2, and 1
                                                                // becomes a delete.
                                                                if (currentQuantity > 0) {
                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                    bundle.putInt("ID", currentQuantity);
                                                                } else {
                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                    dataModelShoppingCartItem.setQuantity(CartCounter.getProductQuantity(LocalCart.getInstance(), product, 0));

                                                                }
                                                                bundle.putString(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_home));

                                                                bundle.putParcelable(getString(R.string.cart_item), dataModelShoppingCartItem);
                                                                // The +1 converts back to the adapter row, so
                                                                // handleCartResponse can rebind the right tile.
                                                                bundle.putInt("product_position", position + 1);
                                                                sendRequest(9, bundle);
                                                            }
                                                        } else {
                                                            showMessage(getResources().getString(R.string.internet_unavailble));
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    gridHolder.actionsLayout.addView(actionItemView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The MRP text is always struck through. Whether it is visible is decided
                    // below from the price data.
                    gridHolder.mrpText.setPaintFlags(gridHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    try {
                        // Stickers and prices come from the first variant only. A product without
                        // variants keeps whatever the recycled holder last showed.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);

                            applyProductStickers(gridHolder.stickerLayout, gridHolder.stickerImage, gridHolder.stickerTitle,
                                    variant, product, gridHolder.productImage, gridHolder.stickerProgress);

                            float priceMrp = variant.getOriginal_price();
                            float priceDiscounted = variant.getPrice();
                            // The MRP shows only when the original price is positive.
                            if (priceMrp > 0) {
                                gridHolder.mrpText.setVisibility(View.VISIBLE);
                                gridHolder.mrpText.setText(cartUtils.formatPrice(String.valueOf(priceMrp), "product.compare_at_price"));
                            } else {
                                gridHolder.mrpText.setVisibility(View.GONE);
                            }

                            gridHolder.discountedPrice.setText(cartUtils.formatPrice(String.valueOf(priceDiscounted), "product.price"));

                            // A positive discount shows the percentage label. Otherwise the MRP is
                            // hidden too, and the label is made INVISIBLE, which keeps its space
                            // in the layout.
                            float percentOff = variant.getTotal_discount();

                            if (percentOff > 0) {
                                String percentage = cartUtils.formatDiscount(String.valueOf(percentOff));
                                gridHolder.discountPercent.setVisibility(View.VISIBLE);
                                gridHolder.discountPercent.setText(String
                                        .format(getString(R.string.msg_percentage_off), percentage));

                            } else {
                                gridHolder.mrpText.setVisibility(View.GONE);
                                gridHolder.discountPercent.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                    }

                    // Opens the details screen for this tile's product, with a scale-up animation
                    // from the tile's bounds.
                    gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsLogger.logEvent("HomPg-gridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            intent.putExtra("ID", 0);
                            ActivityOptions options = ActivityOptions.
                                    makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                            context.startActivity(intent, options.toBundle());
                        }
                    });

                    // The holder keeps its product index, and the item view stores the holder as
                    // its tag.
                    gridHolder.position = productPosition;
                    gridHolder.itemView.setTag(gridHolder);
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            if (productList != null && productList.size() > 0) {
                return productList.size() + 1 + 1;
            } else {
                return 2;
            }
        }

        /**
         * Toggles a product's wishlist state. The request goes out with tag 10, and the icon and
         * toast flip straight away from the icon's tag, without waiting for the reply. When login
         * is required and no customer is logged in, LoginActivity opens instead.
         */
        public void toggleWishlist(int position, ImageView imageView) {
            wishlistPosition = position;
            ProductModel product = productList.get(wishlistPosition);
            AnalyticsLogger.logEvent("HomPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());

            if (!AppConfig.ConfigFlags.loginRequired) {

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name),
                        getString(R.string.tag_analytics_home));

                // The colour sent is the first variant's option value at the index of the product
                // option named "Color", compared case-insensitively. The loop stops at the first
                // such option.
                for (int index = 0; index < product.getOptionList().size(); index++) {
                    if (product.getOptionList().get(index).getName().equalsIgnoreCase("Color")) {
                        String color = product.getVariantList().get(0).getOptionList().get(index).getName();
                        if (!TextUtils.isEmpty(color)) {
                            bundle.putString("Color", color);
                        }
                        break;
                    }
                }
                // Only this path sends the first variant's id under "id". The logged-in path below
                // does not add it.
                bundle.putString("id", product.getVariantList().get(0).getVariants_Id());
                sendRequest(10, bundle);

                if (imageView.getTag().toString().equalsIgnoreCase("unlike")) {
                    imageView.setTag("like");
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.like_icon_hover));
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.like_icon));
                    imageView.setTag("unlike");
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }
            } else {

                if (networkUtils.isConnected()) {
                    if (Utility.getInstance(mActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        bundle.putString(getString(R.string.tag_analytics_feature_name),
                                getString(R.string.tag_analytics_home));

                        for (int index = 0; index < product.getOptionList().size(); index++) {
                            if (product.getOptionList().get(index).getName().equalsIgnoreCase("Color")) {
                                String color = product.getVariantList().get(0).getOptionList().get(index).getName();
                                if (!TextUtils.isEmpty(color)) {
                                    bundle.putString("Color", color);
                                }
                                break;
                            }
                        }
                        sendRequest(10, bundle);

                        if (imageView.getTag().toString().equalsIgnoreCase("unlike")) {
                            imageView.setTag("like");
                            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));

                        } else {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon));
                            imageView.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        // A guest is sent to login, started for result 201, and the toggle is not
                        // repeated after returning.
                        Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_analytics_home));
                        startActivityForResult(loginIntent, 201);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        }

        public class HeaderViewHolder
                extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder
                extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds a product tile's views. They are looked up only when showWishlistIcon is set,
         * which this file's single construction passes as true.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            DotProgressBar imageProgress;
            TextView titleText;
            ImageView productImage;
            ImageView wishIcon;
            TextView outOfStockText;
            View itemView;
            int position;
            LinearLayout actionsLayout;
            ImageView shareIcon;
            TextView discountedPrice;
            TextView mrpText;
            TextView discountPercent;
            LinearLayout additionalLabelLayout;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgress;

            public ProductViewHolder(View view, int width, int height) {
                super(view);
                itemView = view;
                if (showWishlistIcon) {
                    imageProgress = view.findViewById(
                            R.id.product_grid_item_image_progressBar);
                    titleText = view
                            .findViewById(R.id.txt_product_title);
                    productImage = view
                            .findViewById(R.id.imageview_product);
                    wishIcon = view
                            .findViewById(R.id.imageview_wish_icon);
                    outOfStockText = view.findViewById(R.id.out_of_stock);
                    actionsLayout = view.findViewById(
                            R.id.product_action_linearLayout);
                    shareIcon = view
                            .findViewById(R.id.imageview_share_icon);
                    discountedPrice = view.findViewById(R.id.txt_price_discounted);
                    mrpText = view.findViewById(R.id.txt_price_mrp);
                    discountPercent = view.findViewById(R.id.txt_discount_percent);
                    additionalLabelLayout = view.findViewById(R.id.layout_addtional_lable);

                    // Width -1 from onCreateViewHolder means the layout's image size is kept. Any
                    // other value sets both image dimensions.
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    }

                    stickerLayout = view.findViewById(R.id.layout_sticker);
                    stickerImage = view.findViewById(R.id.pdp_image_sticker);
                    stickerTitle = view.findViewById(R.id.txt_sticker_title);
                    stickerProgress = view.findViewById(R.id.progressbar_pdp_image_sticker);

                    AnalyticsTracker.prepareImageView(mActivity, productImage, imageProgress);

                }
            }

        }

        /**
         * Sends the same wishlist request as toggleWishlist, taking the product index from the
         * clicked view's tag, but leaves the icon and messages unchanged.
         */
        class WishListClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                wishlistPosition = (Integer) v.getTag();
                ProductModel product = productList.get(wishlistPosition);
                AnalyticsLogger.logEvent("HomPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());

                if (!AppConfig.ConfigFlags.loginRequired) {

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), product);
                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                            getString(R.string.tag_analytics_home));


                    for (int index = 0; index < product.getOptionList().size(); index++) {
                        if (product.getOptionList().get(index).getName().equalsIgnoreCase("Color")) {
                            String color = product.getVariantList().get(0).getOptionList().get(index).getName();
                            if (!TextUtils.isEmpty(color)) {
                                bundle.putString("Color", color);
                            }
                            break;
                        }
                    }

                    bundle.putString("id", product.getVariantList().get(0).getVariants_Id());
                    sendRequest(10, bundle);
                } else {
                    if (networkUtils.isConnected()) {
                        if (Utility.getInstance(mActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putParcelable(getString(R.string.wish_list), product);
                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                    getString(R.string.tag_analytics_home));
                            for (int index = 0; index < product.getOptionList().size(); index++) {
                                if (product.getOptionList().get(index).getName().equalsIgnoreCase("Color")) {
                                    String color = product.getVariantList().get(0).getOptionList().get(index).getName();
                                    if (!TextUtils.isEmpty(color)) {
                                        bundle.putString("Color", color);
                                    }
                                    break;
                                }
                            }
                            bundle.putString("id", product.getVariantList().get(0).getVariants_Id());
                            sendRequest(10, bundle);
                        } else {
                            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                            loginIntent.putExtra("is_guest_login", false);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_analytics_home));
                            startActivityForResult(loginIntent, 201);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Adds a product to the cart. A product whose first variant carries the default title, or
         * any tap from the stepper, adds one unit of the first variant directly. Other products
         * open the variant dialog, fetching full details first when needed.
         */
        private class AddToCartClickListener implements View.OnClickListener {

            /**
             * True for the add-to-cart icon and false for the stepper's plus button, which skips
             * the variant check.
             */
            boolean fromSingleAdd;

            public AddToCartClickListener(boolean fromSingleAdd) {
                this.fromSingleAdd = fromSingleAdd;

            }

            @Override
            public void onClick(View view) {

                Integer position = (Integer) view.getTag();

                if (position != null) {
                    if (networkUtils.isConnected()) {
                        if (productList != null && productList.size() > 0) {
                            final ProductModel product = productList.get(position);
                            AnalyticsLogger.logEvent("HomPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());


                            // Lists the first variant's options as lines of "name : value". For
                            // options Size and Color with values M and Red this gives "\nSize :
                            // M\nColor : Red". Names and values are paired by index.
                            String defaultTitle = "";
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                                Variant variant1 = product.getVariantList().get(0);

                                ArrayList<ProductOptions> optionNameList = product.getOptionList();
                                ArrayList<ProductOptions> optionValueList = variant1.getOptionList();

                                if (null != optionValueList && null != optionNameList && optionValueList.size() > 0 && optionNameList.size() > 0) {
                                    for (int index = 0; index < optionValueList.size(); index++) {
                                        defaultTitle += "\n" + optionNameList.get(index).getName() + " : " + optionValueList.get(index).getName();
                                    }
                                }
                            }

                            if (!fromSingleAdd)
                                defaultTitle = getResources().getString(R.string.default_title_value);

                            // A title containing the default title string leads to a direct add of
                            // quantity 1 of the first variant.
                            if (defaultTitle.contains(getResources().getString(R.string.default_title_value))) {

                                /**
                                 * Add request to cart
                                 */
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem dataModelShoppingCartItem = new ShoppingCartItem();
                                dataModelShoppingCartItem.setProduct(product);
                                dataModelShoppingCartItem.setQuantity(1);
                                dataModelShoppingCartItem.setVariantIndex(0);

                                dataModelShoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                bundle.putString(getString(R.string.tag_analytics_feature_name),
                                        getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), dataModelShoppingCartItem);

                                bundle.putInt("product_position", position + 1);
                                sendRequest(9, bundle);

                            } else {

                                // When details are incomplete, the full product is fetched, the
                                // list entry is replaced with the complete copy, and the variant
                                // dialog opens from the callback.
                                if (!product.isAllDetailsAvailable()) {
                                    loadingDialog.show();
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = null;

                                    /**
                                     * Calling product full details and then showing variant dialog
                                     */
                                    productHelper.fetchProductDetails(mActivity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object data) {
                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            // Only a ProductModel result with options leads to the
                                            // dialog. Any other result just closes the loading
                                            // dialog.
                                            if (data != null && data instanceof ProductModel) {
                                                ProductModel product1 = (ProductModel) data;
                                                product1.setIsAllDetailsAvailable(true);

                                                if (product1.getOptionList() != null && product1.getOptionList().size() > 0) {
                                                    /*
                                                     * Replace the list entry with the full product
                                                     */
                                                    productList.remove(product);
                                                    // The full product goes back in at the same index,
                                                    // so later taps on this tile find the complete copy.
                                                    productList.add(position, product1);


                                                    if (loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                    /**
                                                     * Launch variant selection dialog.
                                                     */
                                                    if (product1.getOptionList() != null && product1.getOptionList().size() > 0) {
                                                        // The dialog gets the product index and the adapter
                                                        // row (index + 1). Its ShoppingCartItem result is
                                                        // sent as an add with tag 9.
                                                        new VariantSelectionDialog(mActivity, getString(R.string.tag_analytics_home), showOutOfStock, product1, position, position+1, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object data) {
                                                                if (data != null && data instanceof ShoppingCartItem) {
                                                                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) data;
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("TAG", getString(R.string.add));
                                                                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                            getString(R.string.tag_analytics_home));
                                                                    bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                    bundle.putInt("product_position", position + 1);
                                                                    sendRequest(9, bundle);
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object data) {

                                                            }
                                                        }).show();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object data) {
                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    // Nothing needs fetching, so the product is marked complete
                                    // and the check below opens the dialog.
                                    product.setIsAllDetailsAvailable(true);
                                }

                                // After a fetch was started, product itself keeps its false flag,
                                // because the callback marks only the fetched copy. So this branch
                                // opens the dialog only for products that were already complete.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    /**
                                     * Launch variant selection dialog.
                                     */
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        new VariantSelectionDialog(mActivity, getString(R.string.tag_analytics_home), showOutOfStock, product, position, position+1, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object data) {
                                                if (data != null && data instanceof ShoppingCartItem) {
                                                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) data;
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("TAG", getString(R.string.add));
                                                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                            getString(R.string.tag_analytics_home));
                                                    bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                    bundle.putInt("product_position", position + 1);
                                                    sendRequest(9, bundle);
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object data) {

                                            }
                                        }).show();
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
         * Shares the product at the clicked view's tag index through AnalyticsTracker. Any failure
         * is reported rather than thrown.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    ProductModel product = productList.get(position);
                    AnalyticsLogger.logEvent("HomPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());

                    AnalyticsTracker.shareProduct(mActivity, product, getString(R.string.tag_analytics_home));

                } catch (Exception e) {
                    new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            }
        }
    }

    // Shows the first sticker from the "product_image_sticker" preference whose show flag is true
    // and whose conditions match this variant and product. The sticker's image, position and size
    // are applied, and any exception is swallowed.
    public void applyProductStickers(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerTitle,
                                     Variant variant, ProductModel product, ImageView productImage,
                                     DotProgressBar stickerProgress) {
        try {
            String productStickerJson = preferences.getString("product_image_sticker", "");

            if (!TextUtils.isEmpty(productStickerJson)) {
                JSONArray stickerArray = new JSONArray(productStickerJson);

                JSONObject stickerJson;
                for (int i = 0; i < stickerArray.length(); i++) {
                    stickerJson = stickerArray.getJSONObject(i);

                    if (stickerJson.has("show")) {
                        boolean show = stickerJson.getBoolean("show");
                        // Stickers without a true show flag, or with null conditions, are skipped
                        // without touching the layout.
                        if (show && !stickerJson.isNull("conditions")) {
                            JSONArray conditions = stickerJson.getJSONArray("conditions");

                            // An empty condition list or a null variant also skips the sticker, so
                            // a sticker needs at least one condition to appear.
                            if (conditions.length() > 0 && variant != null) {
                                AppDetailsProvider helper = new AppDetailsProvider();
                                ConfigModel config = new ConfigModel();
                                config.object1 = variant;
                                config.object2 = product;
                                // AppDetailsProvider evaluates the conditions against the variant
                                // (object1) and the product (object2).
                                if (helper.matchesConditions(conditions, config)) {
                                    stickerLayout.setVisibility(View.VISIBLE);
                                    // The sticker title is hidden, and an image sticker makes only
                                    // its image visible once the load succeeds.
                                    stickerTitle.setVisibility(View.GONE);
                                    stickerLayout.bringToFront();

                                    if (stickerJson.has("type")) {
                                        String stickerType = stickerJson.getString("type");

                                        if (!TextUtils.isEmpty(stickerType) && stickerType.equalsIgnoreCase("image")) {
                                            String url = stickerJson.getString("url");

                                            if(!TextUtils.isEmpty(url)) {
                                                stickerProgress.setVisibility(View.VISIBLE);
                                                ImageLoaderFactory.getImageLoader(mActivity).load(url).into(stickerImage, new Callback() {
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

                                    // The "position" value is handed to AnalyticsTracker to place
                                    // the sticker relative to the product image.
                                    if (stickerJson.has("position")) {
                                        String position = stickerJson.getString("position");
                                        AnalyticsTracker.applyPosition(stickerLayout, position, productImage);
                                    }

                                    // The first matching sticker is applied unless its layout fails
                                    try {
                                        if (stickerJson.has("image_layout")) {
                                            JSONObject imageLayoutJson = stickerJson.getJSONObject("image_layout");

                                            // Both multipliers scale the product image's layout
                                            // width. With a width of 240, width_multiplier 0.25
                                            // gives 60, and height_multiplier 0.5 gives 120.
                                            double w = productImage.getLayoutParams().width;

                                            if (imageLayoutJson.has("width_multiplier")) {
                                                int width = (int) (w * imageLayoutJson.getDouble("width_multiplier"));
                                                stickerImage.getLayoutParams().width = width;
                                            }

                                            if (imageLayoutJson.has("height_multiplier")) {
                                                int height = (int) (w * imageLayoutJson.getDouble("height_multiplier"));
                                                stickerImage.getLayoutParams().height = height;
                                            }
                                        }
                                        // Returning here stops the loop, so no later sticker can
                                        // replace the one applied.
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A non-matching sticker hides the layout, and the loop goes
                                    // on to test the next entry.
                                    stickerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
