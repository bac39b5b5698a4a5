/*
 * Builds the store home screen from a list of layout models shown in a RecyclerView. onCreateView
 * wires the views and singletons, registers two local broadcast receivers, and fetches the home
 * configuration after a half-second delay. Replies come back as Messages to a MessageHandler,
 * which dispatches them by request code to the wishlist, collection and Limespot handlers. Newer
 * layouts can be held in pendingLayouts until the user taps the updates notice, and some layouts
 * are held in deferredLayouts until a broadcast releases their data requests.
 *
 * Builds the home screen's banner and collection rows from LayoutModel data. Each populate method
 * inflates one image view per BannerModel that has a non-empty URL, sizes it from containerHeight
 * or the screen width, loads the image, and wires a click that passes the banner and its position
 * to handleBannerClick. Banner rows split the width evenly by weight and may nest child layouts
 * recursively, while collection rows cap the count at the model's limit and pick a template by
 * layout id. Image loading falls back from a first request to a ResizeTransformation retry and
 * then to a placeholder drawable.
 */
package ecommerce.plobalapps.preview.fragments;

import androidx.viewpager.widget.ViewPager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.Disposable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import androidx.browser.customtabs.CustomTabsIntent;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.preview.utils.UiHelper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.CustomMarginDecorationGrid;
import plobalapps.android.baselib.customView.CustomMarginDecorationList;
import plobalapps.android.baselib.customView.PALinearLayoutManager;
import plobalapps.android.baselib.customView.RecyclerViewUtils;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.Logger;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.CustomTabsHelper;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import org.json.JSONArray;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import android.os.CountDownTimer;
import androidx.core.content.ContextCompat;
import io.reactivex.Observer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import java.util.Map;
import org.json.JSONException;
import plobalapps.android.baselib.model.ShoppingCartItem;
import android.util.Log;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter;
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import android.widget.FrameLayout;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import plobalapps.android.baselib.utils.CartCounter;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import plobalapps.android.baselib.customView.FlowLayout;
import android.graphics.Typeface;
import androidx.recyclerview.widget.GridLayoutManager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import android.content.pm.PackageManager;
import com.squareup.picasso.Callback;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.requests.GetLayoutRequest;
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper;
import ecommerce.plobalapps.shopify.sync.CartSync;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery;

/**
 * Home screen fragment.
 */
public class HomeLayoutFragment extends BaseFragment {

    /**
     * Routes responses by their what code. 55 is the code sent by requestCollectionProducts and 59
     * the code sent by requestLimespotModel. Any other code goes to the base Handler.
     * 10 is the wishlist reply to the requests that WishListClickListener and onWishListClick send;
     * 56, sent by requestProductsByIds, carries its layout model and product list back as 55 does.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_WISHLIST:
                    handleWishListMessage(msg);
                    break;
                case HANDLE_COLLECTIONS:
                case 56:
                    handleCollectionMessage(msg);
                    break;
                case HANDLE_LIMESPOT:
                    handleLimespotMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
    /**
     * Section list shared by the adapter and every loader below. Entries are addressed by adapter
     * position, so removing or inserting one shifts the positions of all later sections.
     */
    public ArrayList<LayoutModel> layoutModels;
    /**
     * Left null until populateBanners finds it empty and copies activity into it; it is then used
     * to obtain the LayoutInflater for banner views.
     */
    private Context context;
    private LayoutAdapter adapter2;
    private Button button;

    /**
     * Image loader passed to loadProductImage, showPromoBanner and showShopTheLook for every card
     * and banner drawn by the adapters.
     */
    private Picasso picasso;
    private TextView newUpdatesText, errorDescription;
    /**
     * Prefix for every AnalyticsLogger entry written from card clicks, so the log lines from this
     * screen can be told apart.
     */
    private String logTag = "HomPgNew-";
    /**
     * Zero means not yet known. Set by the first ArrowViewHolder from its height argument, or by
     * the measured height of a horizontal_scroll item, and then reused as the arrow cell height so
     * arrow and products share one height.
     */
    private int bannerHeight = 0;
    /**
     * Pixel gap placed under most rows, passed straight into setMargins. It starts at 0, so rows
     * touch until it is assigned.
     */
    int bottomMargin = 0;
    /**
     * When null, every layout falls back to its default item layout, and fixed heights are only
     * computed when it is present.
     */
    private ImageConfigModel imageConfig;
    private RecyclerView recyclerView;

    /**
     * Hidden whenever a non-empty list is displayed.
     */
    private View emptyView;
    private PAEventLogger eventLogger;
    /**
     * Shared helper that supplies promo config per product, draws promo banners and shop-the-look
     * tiles, adds product labels, loads reviews and styles the price view.
     */
    private AppDetailsProvider appDetailsProvider;
    /**
     * Consulted for wishlist membership when the favourite action is drawn, either by product
     * alone or by product plus first variant id.
     */
    private AppConfigManager dataManager;
    private FragmentCommunication callback;
    private CartService cartService;
    /**
     * Cart snapshot read for the quantity shown in each stepper and for finding an existing line
     * by cart key; binding shows whatever this snapshot holds at that moment.
     */
    private LocalCart localCart;

    /**
     * Written while binding product rows (view types 3, 8, 19 and 4): the holder whose
     * innerAdapter was just set, keyed by String.valueOf of the adapter position. Rebinding a
     * position replaces its entry, and a row with an unknown layout_id stores nothing. put is
     * called on it directly, so it must be non-null before any such row binds.
     */
    private LinkedHashMap<String, LayoutAdapter.RowAdapterHolder> adapterByPosition;
    private boolean isUpdatePending = false,isDataLoaded=false;
    /**
     * Holds newer layouts until the updates notice is tapped; it is cleared to null only after
     * updateLayouts has used it.
     */
    private ArrayList<LayoutModel> pendingLayouts;
    // Layouts whose data is requested once the limespot API broadcast arrives.
    private List<LayoutModel> deferredLayouts = new ArrayList<>();
    private android.app.AlertDialog alertDialog;

    /**
     * Shown with no null check on the direct add-to-cart path, so it must be created before such a
     * click arrives.
     */
    private ProgressDialog progressDialog = null;
    private RelativeLayout searchLayout;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    private String appFeatureId;

    private Gson gson = new Gson();
    private boolean showItemsInline, adEnabled;
    /**
     * Forwarded to every VariantChooserFragment under the show-out-of-stock key, and true unless
     * something sets it otherwise.
     */
    private boolean showOutOfStock = true;

    /**
     * Review configuration handed to loadReviews; while it is null no card requests reviews and
     * the review views keep whatever they last showed.
     */
    private JSONObject configJson;
    /**
     * When non-null and non-empty, handleProducts requests product details with these identifiers
     * and skips the second details request that utility.isProductDetailsEnabled would otherwise
     * trigger.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    /**
     * Set from the show_video preference in loadShowVideoSetting.
     */
    private boolean showVideoEnabled;
    private Utility utility;
    /**
     * Starts at -1, meaning no row has been chosen yet; both wishlist paths overwrite it with the
     * clicked position before they index into products.
     */
    private int lastSelectedPosition = -1;
    /**
     * Reset to 0 before pending layouts are applied, so the new list is processed from its start.
     */
    private int currentLayoutIndex = 0;

    /**
     * These flags start false, and bottomMargin starts at 0; nothing in this class changes them.
     */
    boolean isLoading = false;
    /**
     * Set from the config's is_new_updates_available flag. When true, handleConfig keeps the new
     * layouts in pendingLayouts and shows newUpdatesText.
     */
    public boolean hasNewUpdates = false;
    /**
     * Set from the config's tap_to_refresh flag in handleConfig; it selects which branch reads the
     * new-updates flag.
     */
    public boolean isRefreshRequested = false;

    /**
     * Pending layouts are applied only when hasNewUpdates is set, but the notice is hidden on
     * every tap. populateRecyclerView must run before pendingLayouts is set to null, because it reads
     * that list.
     */
    private View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log(logTag + "new_updates_available_click-setOnClickListener");
            if (hasNewUpdates) {
                currentLayoutIndex = 0;
                populateRecyclerView(pendingLayouts);
                dismissDialogs();
                pendingLayouts = null;
                hasNewUpdates = false;
            }
            newUpdatesText.setVisibility(View.GONE);
        }
    };

    /**
     * Unlike onCreateView, always sends send_list true, so the full layout list is requested
     * again; app_feature_id is added only when non-empty. A JSON failure is swallowed and skips
     * the fetch.
     */
    private BroadcastReceiver homeInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject params = new JSONObject();
                if (!TextUtils.isEmpty(appFeatureId)) {
                    params.put("app_feature_id", appFeatureId);
                }
                params.put("send_list", true);
                fetchHomeConfig(params);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Forwards the banner position and model to handleBannerClick, tagged with the banner type
     * string.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel> bannerClickListener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel>() {
        @Override
        public void onItemClick(int position, BannerModel model) {
            handleBannerClick(getString(R.string.tag_type_banner), model, position);
        }
    };

    /**
     * Each deferred layout gets one requestLayoutData call, then the list is cleared so a repeated
     * broadcast does not request them again; with two deferred layouts, two requests go out and
     * the list ends empty.
     */
    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deferredLayouts != null && deferredLayouts.size() > 0) {
                for (int i = 0; i < deferredLayouts.size(); i++) {
                    LayoutModel model = deferredLayouts.get(i);
                    requestLayoutData(model);
                }
                deferredLayouts.clear();
            }
        }
    };

    /**
     * Messages delivered to this Messenger reach MessageHandler.handleMessage.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.home_screen_new, null);
        AnalyticsLogger.log(logTag + "onCreateView");
        // Half of the full screen width, e.g. 540 on a 1080-pixel-wide display.
        containerHeight = getHalfScreenWidth();
        Logger.log(logTag, "Half Screen Width : " + containerHeight);
        adapter2 = new LayoutAdapter();
        eventLogger = PAEventLogger.getInstance(context);
        picasso = ImageLoaderFactory.getImageLoader(context);
        dataManager = AppConfigManager.getInstance(context);
        appDetailsProvider = AppDetailsProvider.getInstance();
        emptyView = rootView.findViewById(R.id.error_HomeScreen);
        button = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        newUpdatesText = (TextView) rootView.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        // context must implement FragmentCommunication; otherwise this cast throws
        // ClassCastException.
        callback = (FragmentCommunication) context;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager layoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        gridDecoration = new CustomMarginDecorationGrid(context);
        listDecoration = new CustomMarginDecorationList(context);
        showItemsInline = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        bottomMargin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // The loading dialog is built only once per fragment instance, even if the view is
        // recreated.
        if (alertDialog == null) {
            alertDialog = AnalyticsTracker.INSTANCE.createLoadingDialog(context, getString(R.string.please_wait), getLayoutInflater());
        }

        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();

        // The search bar is set up when the menu theme asks for search on top, or when the menu
        // type equals "7", ignoring case. The scroll listener then shows or hides searchLayout as
        // the list scrolls.
        if ((AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top()) || (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7"))) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            // The barcode icon replaces the default only when the barcode scanner preference is
            // on.
            if (preferences.getBoolean(getString(R.string.barcode_scanner), false)) {
                imageView.setImageResource(R.drawable.barcode_search);
            }
            imageView.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });
            recyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchLayout, null));
        }
        adapterByPosition = new LinkedHashMap<>();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        // Final so the delayed fetch and the retry button send the same parameters.
        final JSONObject params = new JSONObject();
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing key gives null, and putting a null value in a JSONObject leaves
                // app_feature_id out of the request.
                appFeatureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
                params.put("app_feature_id", appFeatureId);
            }
            if (this.layoutModels != null && this.layoutModels.size() > 0) {
                params.put("send_list", false);
            } else {
                params.put("send_list", true);
            }
        } catch (Exception ignored) {
        }
        // The adapter is attached before the delayed fetch, so the rows that arrive later have a
        // list to fill.
        recyclerView.setAdapter(adapter2);
        // The fetch runs about 500 ms later on the RecyclerView's message queue, not inside
        // onCreateView.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchHomeConfig(params);
            }
        }, 500);


        // Two service requests, with codes 11 and 38 and no payload; any reply is routed by
        // MessageHandler.
        sendRequest(11, null);
        sendRequest(38, null);

        // The config is fetched again only when the network is available; otherwise the error text
        // is shown. The button animation runs in both cases, even if the fetch throws.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log(logTag + "mBtnRetry-setOnClickListener");
                    if (networkUtils.isConnected()) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        fetchHomeConfig(params);
                    } else showError(getString(R.string.check_internet));
                } catch (Exception ignored){}
                v.startAnimation(clickAnimation);
            }
        });
        // Registered on every onCreateView against the application-level LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(homeInitReceiver, new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(context).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));

        utility = Utility.getInstance(context);
        // Replaces the default of true with the value the utility returns for this key.
        String shopify = getString(R.string.show_out_of_stock_products_home);
        showOutOfStock = utility.showOutOfStockProducts(shopify);
        // imageConfig is assigned only when the app settings provide one; otherwise it stays null.
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
        }

        Bundle bundle = getArguments();
        // adEnabled changes only when the flag is present; otherwise it keeps its default of
        // false.
        if (bundle != null && bundle.containsKey("is_MainActivityContainer")) {
            adEnabled = bundle.getBoolean("is_MainActivityContainer", false);
        }

        loadShowVideoSetting();

        // requireNonNull throws NullPointerException if the fragment is no longer attached to an
        // activity.
        cartUtils.trackScreenView(getString(R.string.tag_analytics_home), Objects.requireNonNull(getActivity()));

        return rootView;
    }

    /**
     * Height budget for a banner row. populateBanners halves it for image heights and subtracts
     * bottom-margin dimensions from it, so every banner height is derived from this value at the
     * time the row is built.
     */
    private int containerHeight;

    /**
     * @return half of the screen width in pixels
     */
    private int getHalfScreenWidth() {
        // Uses the system display metrics, so the value is the width of the whole screen, not of
        // the fragment. Integer division truncates: 1081 pixels gives 540.
        return Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Only shows the error view; the retry button hides it again and shows the list.
     */
    private void showError(String error) {
        emptyView.setVisibility(View.VISIBLE);
        errorDescription.setText(error);

    }

    /**
     * Adds nothing to the base class; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {

        super.onStart();
    }

    private void addWebView(final LinearLayout framelayout, final LayoutModel displayItem, boolean isExternalFeature) {
        framelayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;

        if (!TextUtils.isEmpty(displayItem.getUrl())) {
            View view = inflater.inflate(R.layout.webview_1_layout, null);
            final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            webView.setLayoutParams(layoutParams);

            UiHelper.setWebContentsDebugging(mActivity);

            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            view.setVisibility(View.VISIBLE);

            webView.addJavascriptInterface(new LayoutItemHelper(mActivity), "AndroidBridge");
            JSONObject deviceInfo = appDetailsProvider.getCustomerDetails(mActivity.getApplicationContext(), (AddressModel) null);
            JSONObject body = new JSONObject();
            try {
                deviceInfo.put("x-plobal-shop-url", AppConfig.appDetails.getMyshopify_domain());
                deviceInfo.put("screen", "home_page");
                body.put("json_data", deviceInfo);
            } catch (Exception e) {

            }
            String mAction = "POST";
            if (!TextUtils.isEmpty(displayItem.getExtra_details())) {
                mAction = displayItem.getExtra_details();
            }
            switch (mAction) {
                case "GET":
                    webView.loadUrl(displayItem.getUrl());
                    break;
                case "POST":
                    JSONObject headers = new JSONObject();
                    try {
                        headers.put("Version-No", String.valueOf(785L));
                    } catch (Exception e) {

                    }
                    new JsonApiRequest(displayItem.getUrl(), body, headers)
                            .getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                            new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {
                                    String string = (String) o;
                                    if (!TextUtils.isEmpty(string)) {
                                        webView.loadDataWithBaseURL(displayItem.getUrl(), string, "text/html; charset=UTF-8", null, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (UiHelper.isSameOrigin(url, displayItem.getUrl())) {
                        view.addJavascriptInterface(new LayoutItemHelper(mActivity), "AndroidBridge");
                    } else {
                        view.removeJavascriptInterface("AndroidBridge");
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView failedView, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    super.onReceivedError(failedView, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView failedView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(failedView, request, error);
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            });
            framelayout.addView(view);
        }
    }

    private void handleBannerClick(String isTracking, BannerModel bannerModel, int position) {
        Intent intent = null;
        try {
            JSONObject featureDetails = null;
            if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    featureDetails = new JSONObject();
                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        featureDetails.put("feature_name", bannerModel.getBanner_name());
                    } else
                        featureDetails.put("feature_name", " ");
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appDetailsProvider.getAppDetails(mActivity));
                    JSONObject elements_json = new JSONObject();

                    elements_json.put("webview_url", bannerModel.getWeb_url());
                    featureDetails.put("elements_json", elements_json);
                    intent = new Intent(mActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    Uri webpage = Uri.parse(bannerModel.getWeb_url());
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(cartUtils.getThemeColor());
                    builder.setShowTitle(true);
                    Bitmap backButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                    builder.setCloseButtonIcon(backButton);
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), webpage);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                intent = new Intent(mActivity, ProductDetailsActivity.class);
                intent.putExtra("TAG", appDetailsProvider.getProductFromBanner(bannerModel));
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                intent = new Intent(mActivity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories)) || bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                intent = new Intent(mActivity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase("app_feature")) {
                CurrencyFormatter pref = CurrencyFormatter.getInstance(mActivity.getApplicationContext());
                String bannerId = bannerModel.getBanner_id();
                String[] banner_id = bannerId.split("/");
                String default_json = cartUtils.getFeatureJson(banner_id[0]);
                if (!TextUtils.isEmpty(default_json)) {
                    JSONObject featureJson = new JSONObject(default_json);
                    String layout_id = "";
                    if (featureJson.has("layout_id")) {
                        layout_id = featureJson.getString("layout_id");
                        if (!layout_id.equalsIgnoreCase(mActivity.getString(R.string.layout_id_category_3))) {
                            layout_id = "";
                        }
                    }
                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                    try {
                        JSONObject elementsJson = featureJson.getJSONObject("elements_json");
                        String effectId = featureJson.getString("feature_id");
                        // source of the categories, taken from the configuration's type
                        String categorySource = "local";
                        if (elementsJson.has("configuration")) {
                            JSONObject configurationJson = elementsJson.getJSONObject("configuration");
                            if (configurationJson.has("type")) {
                                categorySource = configurationJson.getString("type");
                            }
                        }
                        CategoryConfigModel categoryConfigModel = null;
                        Object itemObj = elementsJson;
                        for (int i = 1; i < banner_id.length; i++) {
                            if (effectId.equals(getString(R.string.config_shop_categories))) //categories
                            {
                                if (i == 1) {
                                    //identify the theme saved in configuration
                                    if (!elementsJson.isNull(banner_id[1])) {
                                        if (elementsJson.get(banner_id[1]) instanceof JSONObject) {
                                            JSONObject categoryJsonObj = elementsJson.getJSONObject(banner_id[1]);
                                            categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(categoryJsonObj, null);
                                        }
                                    }
                                }
                                if (itemObj instanceof JSONObject) {
                                    JSONObject objectdata = ((JSONObject) itemObj);
                                    itemObj = objectdata.get(banner_id[i]);
                                    if (!objectdata.isNull("configuration")) {
                                        categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(objectdata.getJSONObject("configuration"), categoryConfigModel);
                                    }
                                } else if (itemObj instanceof JSONArray) {
                                    JSONArray arrayObj = ((JSONArray) itemObj);
                                    if (banner_id[i].matches("[0-9]+") && arrayObj != null && arrayObj.length() > 0) {
                                        int pos = Integer.parseInt(banner_id[i]);
                                        itemObj = arrayObj.get(pos);
                                    }

                                }
                            }
                        }

                        CategoryModel internalCategory = null;
                        if (itemObj instanceof JSONObject) {
                            internalCategory = dynamicLayoutUtility.getCategoryType(mActivity.getApplicationContext(), 0, (JSONObject) (itemObj), "-1");
                        } else if (itemObj instanceof JSONArray) {
                            JSONArray arrayObj = ((JSONArray) itemObj);
                            if (arrayObj != null && arrayObj.length() > 0) {
                                ArrayList<LayoutModel> items = dynamicLayoutUtility.getCategoryElementsList(mActivity, arrayObj, "-1");
                                internalCategory = items.get(0).getCategoryModel();
                            }
                        }
                        if (effectId.equals(getString(R.string.config_shop_categories)) && categorySource.equals("api")) {
                            // categories served by the API
                            if (internalCategory == null) {
                                internalCategory = new CategoryModel();
                            }
                            internalCategory.setCategoryType("sub_category");
                        }
                        appDetailsProvider.openCategoryLink(mActivity, internalCategory, categoryConfigModel, layout_id, bannerModel.getBanner_id(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase("feature_link")) {

                try {
                    String banner_id = bannerModel.getBanner_id();
                    if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                        String[] split = banner_id.split("/");
                        banner_id = split[0];
                    }
                    String feature_data = cartUtils.getFeatureJson(banner_id);
                    if (!TextUtils.isEmpty(feature_data)) {
                        JSONObject feature_json = new JSONObject(feature_data);
                        String id = feature_json.getString("app_feature_id");
                        String featureStrId = feature_json.getString("feature_id");
                        if (cartUtils.isContainerFeature(id)) {
                            if (!TextUtils.isEmpty(id)) {
                                Bundle bundle = new Bundle();
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "7");
                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "5");
                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "2");
                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "CONTAINER_CATEGORY");
                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "8");
                                    if (feature_json.has("layout_id")) {
                                        String layoutId = feature_json.getString("layout_id");
                                        if (!TextUtils.isEmpty(layoutId) && layoutId.contains(getString(R.string.layout_id_home_3))) {
                                            banner_id = bannerModel.getBanner_id();
                                            if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                                                String[] split = banner_id.split("/");
                                                for (int j = 1; j < split.length; j++) {
                                                    String id_feature = split[j];
                                                    if (!id_feature.equals("configuration") && !id_feature.equals("arrangement")) {
                                                        if (j == split.length - 1) {
                                                            bundle.putString("_selectedapp_feature_id", id_feature);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "CONTAINER_IMAGES_GRID");
                                } else if ("32".equalsIgnoreCase(featureStrId)) {
                                    feature_json.put("container_id", "CONTAINER_SEARCH");
                                }
                                bundle.putString("app_details", appDetailsProvider.getAppDetails(mActivity).toString());
                                bundle.putString("feature_details", feature_json.toString());
                                bundle.putString("app_feature_id", id);
                                intent = new Intent(mActivity, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature_json.toString());
                                intent.putExtra("TAG", bundle);
                                mActivity.startActivity(intent);
                                if (!isTracking.equals("no_event")) {
                                    this.eventLogger.sendFeatureLinkedEvent(mActivity, id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                                }
                            } else {
                                openFeature(feature_json, featureStrId, id, new ConfigModel());
                                if (!isTracking.equals("no_event")) {
                                    this.eventLogger.sendFeatureLinkedEvent(mActivity, id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                                }
                            }
                        } else {
                            ConfigModel configModel = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(featureStrId)) {
                                feature_json.put("container_id", "8");
                                if (feature_json.has("layout_id")) {
                                    String layoutId = feature_json.getString("layout_id");
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.contains(getString(R.string.layout_id_home_3))) {
                                        banner_id = bannerModel.getBanner_id();
                                        if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                                            String[] split = banner_id.split("/");
                                            for (int j = 1; j < split.length; j++) {
                                                String id_feature = split[j];
                                                if (!id_feature.equals("configuration") && !id_feature.equals("arrangement")) {
                                                    if (j == split.length - 1) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("_selectedapp_feature_id", id_feature);
                                                        bundle.putString("app_feature_id", id);
                                                        configModel.object1 = bundle;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                            openFeature(feature_json, featureStrId, id, configModel);
                            if (!isTracking.equals("no_event")) {
                                this.eventLogger.sendFeatureLinkedEvent(mActivity, id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                CustomTabsHelper.INSTANCE.openUrl(getActivity(), bannerModel.getWeb_url());
            }

            if (!isTracking.equals("no_event")) {
                eventLogger.sendBannerPromoAnalytics(mActivity, isTracking, bannerModel, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    public void openFeature(JSONObject feature_details, String feature_unique_id, String feature_ab_id, ConfigModel configModel) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("32".equalsIgnoreCase(feature_unique_id)) {
                feature_details.put("container_id", "CONTAINER_SEARCH");
            }
            if (adEnabled) {
                //activity container
                Bundle bundle = new Bundle();
                if (configModel != null) {
                    if (configModel.object1 != null) {
                        bundle = (Bundle) configModel.object1;
                    }
                }
                bundle.putString("app_details", appDetailsProvider.getAppDetails(mActivity).toString());
                bundle.putString("feature_details", feature_details.toString());
                bundle.putString("app_feature_id", feature_ab_id);
                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                intent.putExtra("feature_details", feature_details.toString());
                mActivity.startActivity(intent);
            } else {
                callback.openFeatureByAppFeatureId(feature_ab_id, "home_page", configModel);

            }
        } catch (Exception e) {

        }
    }
    private RelativeLayout containerLayout;
    /**
     * Counts rows that came back empty or failed, but only as an unbroken run starting at position
     * 0, because a row is counted only when its position equals the current count. For example,
     * empty responses for position 0 and then position 1 give 2. If position 1 arrives empty
     * before position 0, it is skipped, and position 0 then brings the count only to 1.
     */
    private int emptyPositionCount=0;

    /**
     * populates banner layout
     *
     */
	private void populateBanners(final LinearLayout bannerLayout, final LayoutModel sp_layout_model) {
        // A null or empty banner list hides the whole row; nothing is inflated in that case.
        ArrayList<BannerModel> bannerModels = sp_layout_model.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            // The inflater below needs a Context, so the host activity stands in when the field
            // was never set.
            if (context == null) {
                context = mActivity;
            }
            // Clearing first makes the method safe to call again on the same row, which the
            // start-countdown onFinish does; without it the rebuilt banners would be appended
            // after the old ones.
            bannerLayout.removeAllViews();
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int width = metrics.widthPixels;
            // Shared by the "fit" layouts and the non-fit image height; for example a
            // containerHeight of 400 px gives 200 px.
            final int halfHeight = containerHeight / 2;
            final Picasso loader = ImageLoaderFactory.getImageLoader(getContext());
            // Splits the row evenly among the banners: a limit of 2 gives each view weight 0.5, a
            // limit of 4 gives 0.25. A limit of 0 leaves weight at 0, and the loop below then does
            // not run.
            float weight = 0;
            if (sp_layout_model.getLimit() > 0)
                weight = ((float) 1) / sp_layout_model.getLimit();
            // The loop runs getLimit() times and reads bannerModels by that same index, so it
            // relies on the list holding at least getLimit() entries.
            for (int i = 0; i < sp_layout_model.getLimit(); i++) {
                final BannerModel item = bannerModels.get(i);
                final String banner_url = item.getBanner_url();
                // A banner with no URL gets no view, no timer and no click handler, so it simply
                // leaves a gap in the count of added children.
                if (!TextUtils.isEmpty(banner_url)) {

                    View view = null;
                    // Layout id "2" uses the second announcement layout; every other id, including
                    // unknown ones, uses the first.
                    if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = inflater.inflate(R.layout.home_page_announcement_1_layout, null);
                    }

                    final ImageView imageView = (ImageView) view.findViewById(R.id.popular_offer_1);
                    final TextView dayTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView dayTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    final TextView hrTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView hrTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    final TextView minTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView minTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    final TextView secTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView secTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView textTextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);
                    String layout_alignment_type ="";
                    // An absent or unparsable extra-details JSON leaves layout_alignment_type
                    // empty, which sends the banner down the non-"fit" sizing paths below.
                    if (!TextUtils.isEmpty(sp_layout_model.getExtra_details())) {
                        try {
                            JSONObject extra = new JSONObject(sp_layout_model.getExtra_details());
                            if (extra.has("layout_alignment_type")) {
                                layout_alignment_type = extra.getString("layout_alignment_type");
                            }
                        } catch (Exception e) {

                        }
                    }
                    // On screens of density 2 or lower, both layouts get top_margin_5 margins on
                    // the inner RelativeLayout. Layout 1 also gets a bottom margin on its title
                    // text.
                    if(metrics.density<=2){
                        if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                            RelativeLayout relativeLayout = (RelativeLayout) view
                                    .findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            ViewGroup.LayoutParams imageParams = relativeLayout.getLayoutParams();
                            // This cast requires that in layout 2 the inner RelativeLayout sits
                            // inside a LinearLayout. In layout 1 the same view id is cast to
                            // RelativeLayout params instead, so the two XML layouts must keep
                            // those parents.
                            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) imageParams;
                            textViewLayoutParams.setMargins((int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5),
                                    (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(textViewLayoutParams);
                        } else {
                            ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) textTextView.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) textParams;
                            textViewLayoutParams.setMargins(0,0,0,(int) getResources()
                                    .getDimension(R.dimen.top_margin_5));
                            textTextView.setLayoutParams(textViewLayoutParams);
                            RelativeLayout relativeLayout = (RelativeLayout) view
                                    .findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            ViewGroup.LayoutParams imageParams = relativeLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams1 = (RelativeLayout.LayoutParams) imageParams;
                            textViewLayoutParams1.setMargins((int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5),
                                    (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(textViewLayoutParams1);
                        }


                    }else {
                        // On denser screens only a layout 1 banner with the "fit" alignment gets
                        // margins, the larger top_margin_12 on every side; all other combinations
                        // keep the XML margins.
                        if (layout_alignment_type.equals("fit")&&sp_layout_model.getLayout_id().equalsIgnoreCase("1")) {
                            RelativeLayout relativeLayout = (RelativeLayout) view
                                    .findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            ViewGroup.LayoutParams imageParams = relativeLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) imageParams;
                            textViewLayoutParams.setMargins((int) getResources()
                                            .getDimension(R.dimen.top_margin_12), (int) getResources()
                                            .getDimension(R.dimen.top_margin_12), (int) getResources()
                                            .getDimension(R.dimen.top_margin_12),
                                    (int) getResources().getDimension(R.dimen.top_margin_12));
                            relativeLayout.setLayoutParams(textViewLayoutParams);
                        }
                    }
                    // The index is read back in the click listener as the banner's position.
                    view.setTag(i);
                    LinearLayout.LayoutParams bannerParams = null;
                    // Starts at the full container height; only the non-fit branch reduces it. The
                    // reduced value is also the height used when loading the image.
                    int height = containerHeight;
                    bannerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Width and height wrap their content, so the row's division of space comes
                    // from the weight computed above.
                    bannerParams.weight = weight;
                    // "fit" banners get a white background and a top_margin_9 bottom margin on
                    // their inner layout, and their image is set to half the container height.
                    if(layout_alignment_type.equals("fit")) {
                        if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout innerLayout = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                            innerLayout.setBackgroundColor(ContextCompat.getColor(
                                    mActivity, R.color.white));
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) params;
                            textViewLayoutParams.setMargins(0,0,0,(int) getResources()
                                    .getDimension(R.dimen.top_margin_9));
                            innerLayout.setLayoutParams(textViewLayoutParams);
                            // For layout 2 both the inner layout and the image are half the
                            // container height, for example 200 px each from 400 px.
                            innerLayout.getLayoutParams().height = halfHeight;

                            imageView.getLayoutParams().height = halfHeight;
                        } else {
                            imageView.getLayoutParams().height = halfHeight;
                            RelativeLayout innerLayout = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            innerLayout.setBackgroundColor(ContextCompat.getColor(
                                    mActivity, R.color.white));
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) params;
                            textViewLayoutParams.setMargins(0,0,0,(int) getResources()
                                    .getDimension(R.dimen.top_margin_9));
                            innerLayout.setLayoutParams(textViewLayoutParams);
                            // For layout 1 the image is half height while its inner layout keeps
                            // the full container height, leaving the lower half for the countdown
                            // and title.
                            innerLayout.getLayoutParams().height = height;


                        }
                    } else {
                        // Non-fit sizing subtracts margins from the half height. If top_margin_2
                        // resolved to 4 px and containerHeight were 400, imageHeight would be 196.
                        int imageHeight = halfHeight
                                - (int) mActivity
                                .getResources().getDimension(
                                        R.dimen.top_margin_2);
                        height = height
                                - (int) mActivity
                                .getResources().getDimension(
                                        R.dimen.home_layout_2_margin_bottom);
                        // Layout 2 subtracts top_margin_2 once more, so the container and image
                        // would both be 192 in that example. Layout 1 uses imageHeight for the
                        // image and the reduced full height for its inner layout.
                        if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout imagesContainer = (LinearLayout) view
                                    .findViewById(R.id.home_page_announcement_layout);
                            imagesContainer.getLayoutParams().height = imageHeight
                                    - (int) mActivity.getResources().getDimension(
                                    R.dimen.top_margin_2);
                            imageView.getLayoutParams().height = imageHeight
                                    - (int) mActivity.getResources().getDimension(
                                    R.dimen.top_margin_2);
                        } else {
                            imageView.getLayoutParams().height = imageHeight;
                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            relativeLayout.getLayoutParams().height = height;
                        }
                    }
                    // Params are applied before the view is added, so the weight takes effect when
                    // it joins bannerLayout.
                    view.setLayoutParams(bannerParams);
                    final String url = banner_url;
                    final int finalHeight = height;
                    // Loads banner_url into the image with the computed height. Only the error
                    // callback does work: it retries once with a ResizeTransformation sized to
                    // screen width and finalHeight, then shows the no-image drawable if that also
                    // fails.
                    loader
                            .load(url)
                            .resize(0, height)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    // The retry is skipped once the fragment is detached, since
                                    // activity and its resources may no longer be usable.
                                    if(isAdded()){
                                        ResizeTransformation resizeTransformation = new ResizeTransformation(mActivity, width, finalHeight);
                                        loader.load(url).transform(resizeTransformation).into(imageView,
                                                new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }

                                }

                            });

                    // Timing applies only when both start and end are present; a banner with only
                    // one of them is shown with no countdown.
                    if ((!TextUtils.isEmpty(item.getStart_time())) && (!TextUtils.isEmpty(item.getEnd_time()))) {


                        try {
                            // Times are expected as epoch milliseconds in string form. Formatting
                            // them in GMT and parsing them back yields Dates truncated to whole
                            // seconds.
                            DateFormat dateFormat = new SimpleDateFormat(
                                    "MM/dd/yyyy HH:mm:ss");
                            TimeZone timeZone = TimeZone.getTimeZone("GMT");
                            dateFormat.setTimeZone(timeZone);
                            Date startDate = dateFormat.parse(dateFormat.format(Long.parseLong(item.getStart_time())));
                            Date endDate = dateFormat.parse(dateFormat.format(Long.parseLong(item.getEnd_time())));
                            // Current time as a Date; the GMT calendar does not change the
                            // instant, only how it would be displayed.
                            Calendar c = Calendar.getInstance(timeZone);
                            Date currentDate = c.getTime();
                            // Each timed banner falls into one of three cases. It has ended and is
                            // skipped before being added. It has not started yet and counts down
                            // to the start. Or it is running and counts down to the end.
                            if (currentDate.after(endDate)) {
                                // expired banners are not shown
                                continue;
                            }else if (startDate.after(currentDate)) {
                                // Milliseconds until the start; the timer ticks every second
                                // across that span.
                                long diff = startDate.getTime() - currentDate.getTime();
                                CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {

                                    public void onTick(final long millisUntilFinished) {


                                        final long days = millisUntilFinished / 86400000; // 1 Day is equal to 86400 Seconds which is equal to 86400000 milliseconds
                                        final long hours = (millisUntilFinished % 86400000) / 3600000; // 1 Hour is equal to 3600 Seconds which is equal to 3600000 milliseconds.
                                        // For example 90061000 ms remaining yields 1 day, 1 hour,
                                        // 1 minute and 1 second.
                                        final long minutes = ((millisUntilFinished % 86400000) % 3600000) / 60000;
                                        final long seconds = (((millisUntilFinished % 86400000) % 3600000) % 60000) / 1000;

                                        // Each unit is shown as two single-digit views: a value of
                                        // two or more digits is split into its first two
                                        // characters (45 shows "4","5"), and a single digit gets a
                                        // leading "0" (7 shows "0","7"). A zero unit writes "0"
                                        // only to the second view.
                                        if (days != 0) {
                                            String daystr = String.valueOf(days);
                                            if (daystr.length() > 1) {
                                                String d1 = String.valueOf(daystr.charAt(0));
                                                String d2 = String.valueOf(daystr.charAt(1));
                                                dayTextView1.setText(d1);
                                                dayTextView2.setText(d2);
                                            } else {
                                                dayTextView1.setText("0");
                                                dayTextView2.setText(daystr);
                                            }


                                        } else {
                                            dayTextView2.setText("0");
                                        }
                                        if (hours != 0) {
                                            String hourstr = String.valueOf(hours);
                                            if (hourstr.length() > 1) {
                                                String h1 = String.valueOf(hourstr.charAt(0));
                                                String h2 = String.valueOf(hourstr.charAt(1));
                                                hrTextView1.setText(h1);
                                                hrTextView2.setText(h2);

                                            } else {
                                                hrTextView1.setText("0");
                                                hrTextView2.setText(hourstr);
                                            }


                                        } else {
                                            hrTextView2.setText("0");
                                        }
                                        if (minutes != 0) {
                                            String minutestr = String.valueOf(minutes);
                                            if (minutestr.length() > 1) {
                                                String m1 = String.valueOf(minutestr.charAt(0));
                                                String m2 = String.valueOf(minutestr.charAt(1));
                                                minTextView1.setText(m1);
                                                minTextView2.setText(m2);
                                            } else {
                                                minTextView1.setText("0");
                                                minTextView2.setText(minutestr);
                                            }


                                        } else {
                                            minTextView2.setText("0");
                                        }
                                        if (seconds != 0) {
                                            String secondstr = String.valueOf(seconds);
                                            if (secondstr.length() > 1) {
                                                String s1 = String.valueOf(secondstr.charAt(0));
                                                String s2 = String.valueOf(secondstr.charAt(1));
                                                secTextView1.setText(s1);
                                                secTextView2.setText(s2);
                                            } else {
                                                secTextView1.setText("0");
                                                secTextView2.setText(secondstr);
                                            }


                                        } else {
                                            secTextView2.setText("0");
                                        }

                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the start arrives the whole row is rebuilt, so this
                                        // banner is re-classified as running and gets an end
                                        // countdown. The rebuild only happens while the fragment
                                        // is attached, and any exception from it is swallowed.
                                        try {
                                            if(isAdded()){
                                                populateBanners(bannerLayout, sp_layout_model);
                                            }

                                        } catch (Exception e) {

                                        }


                                    }
                                }.start();
                            } else if (endDate.after(currentDate)) {
                                // Only running banners get the "sale ends in" title; banners
                                // waiting to start keep the title from their XML layout.
                                textTextView.setText(getString(R.string.sale_ends_in));
                                long diff = endDate.getTime() - currentDate.getTime();

                                // Captured so that onFinish can remove exactly this banner's view
                                // from the row.
                                final View finalView = view;
                                CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {

                                    public void onTick(final long millisUntilFinished) {


                                        final long days = millisUntilFinished / 86400000; // 1 Day is equal to 86400 Seconds which is equal to 86400000 milliseconds
                                        final long hours = (millisUntilFinished % 86400000) / 3600000; // 1 Hour is equal to 3600 Seconds which is equal to 3600000 milliseconds.
                                        final long minutes = ((millisUntilFinished % 86400000) % 3600000) / 60000;
                                        final long seconds = (((millisUntilFinished % 86400000) % 3600000) % 60000) / 1000;

                                        if (days != 0) {
                                            String daystr = String.valueOf(days);
                                            if (daystr.length() > 1) {
                                                String d1 = String.valueOf(daystr.charAt(0));
                                                String d2 = String.valueOf(daystr.charAt(1));
                                                dayTextView1.setText(d1);
                                                dayTextView2.setText(d2);
                                            } else {
                                                dayTextView1.setText("0");
                                                dayTextView2.setText(daystr);
                                            }


                                        } else {
                                            dayTextView2.setText("0");
                                        }
                                        if (hours != 0) {
                                            String hourstr = String.valueOf(hours);
                                            if (hourstr.length() > 1) {
                                                String h1 = String.valueOf(hourstr.charAt(0));
                                                String h2 = String.valueOf(hourstr.charAt(1));
                                                hrTextView1.setText(h1);
                                                hrTextView2.setText(h2);

                                            } else {
                                                hrTextView1.setText("0");
                                                hrTextView2.setText(hourstr);
                                            }


                                        } else {
                                            hrTextView2.setText("0");
                                        }
                                        if (minutes != 0) {
                                            String minutestr = String.valueOf(minutes);
                                            if (minutestr.length() > 1) {
                                                String m1 = String.valueOf(minutestr.charAt(0));
                                                String m2 = String.valueOf(minutestr.charAt(1));
                                                minTextView1.setText(m1);
                                                minTextView2.setText(m2);
                                            } else {
                                                minTextView1.setText("0");
                                                minTextView2.setText(minutestr);
                                            }


                                        } else {
                                            minTextView2.setText("0");
                                        }
                                        if (seconds != 0) {
                                            String secondstr = String.valueOf(seconds);
                                            if (secondstr.length() > 1) {
                                                String s1 = String.valueOf(secondstr.charAt(0));
                                                String s2 = String.valueOf(secondstr.charAt(1));
                                                secTextView1.setText(s1);
                                                secTextView2.setText(s2);
                                            } else {
                                                secTextView1.setText("0");
                                                secTextView2.setText(secondstr);
                                            }


                                        } else {
                                            secTextView2.setText("0");
                                        }

                                    }

                                    @Override
                                    public void onFinish() {

                                        // When the sale ends the banner's view is removed without
                                        // rebuilding the rest of the row.
                                        bannerLayout.removeView(finalView);

                                    }
                                }.start();

                            }


                        } catch (Exception e) {
                            // A number or date parse failure lands here. The banner is still added
                            // below, just without a countdown.
                            e.getMessage();

                        }
                    }


                    // Expired banners never reach this point because of the continue above, so
                    // only shown banners are clickable.
                    final BannerModel bannerModel = item;
                    View.OnClickListener gridOnclickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int pos = 0;
                            try {
                                // Falls back to position 0 if the tag is missing or not numeric.
                                pos = Integer.parseInt(v.getTag().toString());

                            } catch (Exception e) {

                            }
                            // Every banner click is reported with the announcement tag type and
                            // the clicked banner's model.
                            handleBannerClick(getString(R.string.tag_type_announcement), bannerModel, pos);
                        }
                    };
                    view.setOnClickListener(gridOnclickListener);
                    bannerLayout.addView(view);
                }
            }

        } else {
            // Hidden only when there is no list at all. A list whose entries all have empty URLs
            // or have all expired keeps the row visible but empty.
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * load products for product list
     *
     * @param sp_layout_model
     */
    private void loadProducts(final LayoutModel sp_layout_model, final LayoutAdapter.RowAdapterHolder holder) {
        // Without a connection no request is made, and the row is treated as empty: the flags are
        // reset, the count may advance and the content is hidden.
        if (networkUtils.isConnected()) {
            // Requests up to the layout's current limit of products for the layout's id; the limit
            // is passed as a string.
            ProductsRequest productsRequest = new ProductsRequest(mActivity, new Bundle(), "", "", sp_layout_model.getId(), String.valueOf(sp_layout_model.getLimit()));
            // The request's result is delivered to the observer below. Only onNext and onError do
            // work; onSubscribe and onComplete are empty.
            productsRequest.execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object response) {
                            // The response is assumed to be an ArrayList of ProductModel. A null
                            // list fails inside handleProducts and takes its catch path.
                            handleProducts((ArrayList<ProductModel>) response);
                        }

                        /**
                         * handles the product list response
                         *
                         * @param productModels
                         */
                        private void handleProducts(ArrayList<ProductModel> productModels) {
                            try {
                                // An empty or null result, or any exception while handling it,
                                // resets both request flags, may advance emptyPositionCount and
                                // hides the row.
                                if (productModels.size() > 0) {
                                    AnalyticsLogger.log(logTag + "_handleProductResponse");
                                    sp_layout_model.setProductModel(productModels);
                                    // The limit is overwritten with the number actually returned.
                                    // If 10 were requested and 6 came back, later readers of
                                    // getLimit see 6.
                                    sp_layout_model.setLimit(productModels.size());
                                    // The adapter is handed the whole layout model, so it reads
                                    // the products and limit just stored on it.
                                    holder.innerAdapter.setLayoutModel(sp_layout_model);
                                    holder.innerAdapter.notifyDataSetChanged();
                                    if (sp_layout_model.getProductModel() != null && sp_layout_model.getProductModel().size() > 0) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        boolean loadCollection = true;
                                        // Metafield identifiers take priority. That request runs
                                        // with its own flags, and loadCollection is cleared so
                                        // that the collection-flagged request below is not also
                                        // sent.
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            appDetailsProvider.loadProductDetails(mActivity.getApplicationContext(), productModels, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object result) {
                                                    if (holder.innerAdapter != null)
                                                        holder.innerAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onTaskFailed(Object error) {

                                                }
                                            });
                                            loadCollection = false;
                                        }
                                        // Runs only when no metafield request was made and product
                                        // details are enabled; its failure closes any open dialog.
                                        if (loadCollection && utility.isProductDetailsEnabled()) {
                                            appDetailsProvider.loadProductDetails(mActivity.getApplicationContext(), productModels, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object result) {
                                                    if (holder.innerAdapter != null)
                                                        holder.innerAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onTaskFailed(Object error) {
                                                    dismissDialogs();
                                                }
                                            });
                                        }
                                        // Prices are loaded only for rows configured to show items
                                        // inline, using the same product list.
                                        if (showItemsInline) {
                                            loadProductPrices(productModels, holder.innerAdapter, true, null, null);
                                        }
                                    } else {
                                        // The else branch mirrors the empty-response handling even
                                        // though the size was already checked above.
                                        if (sp_layout_model.getPosition() == emptyPositionCount) {
                                            emptyPositionCount++;
                                        }
                                        holder.contentLayout.setVisibility(View.GONE);
                                    }
                                    // On success only is_request_sent is cleared;
                                    // is_api_request_sent keeps its value, whereas every failure
                                    // path clears both flags.
                                    sp_layout_model.setIs_request_sent(false);
                                } else {
                                    sp_layout_model.setIs_request_sent(false);
                                    sp_layout_model.setIs_api_request_sent(false);
                                    if (sp_layout_model.getPosition() == emptyPositionCount) {
                                        emptyPositionCount++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                sp_layout_model.setIs_request_sent(false);
                                sp_layout_model.setIs_api_request_sent(false);
                                if (sp_layout_model.getPosition() == emptyPositionCount) {
                                    emptyPositionCount++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors that arrive after the fragment is detached are ignored, so
                            // the flags on the model stay set in that case.
                            if(isAdded()){
                                sp_layout_model.setIs_request_sent(false);
                                sp_layout_model.setIs_api_request_sent(false);
                                if (sp_layout_model.getPosition() == emptyPositionCount) {
                                    emptyPositionCount++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                        }

                    });
        } else {
            sp_layout_model.setIs_request_sent(false);
            sp_layout_model.setIs_api_request_sent(false);
            if (sp_layout_model.getPosition() == emptyPositionCount) {
                emptyPositionCount++;
            }
            holder.contentLayout.setVisibility(View.GONE);

        }


    }

    /**
     * dismiss dialogs
     *
     */
    final void dismissDialogs() {
        // Each dialog is dismissed only if it exists and is showing, so the method can be called
        // at any time, even when no dialog was ever created.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The first request sizes by (0, height) only; if it fails, a second request reshapes the
     * image with ResizeTransformation to the caller's exact width and height.
     */
    public void loadBannerImage(String banner_url, final ImageView imageView, final DotProgressBar progressBar, final int width, final int height) {
        picasso.load(banner_url)
                .resize(0, height)
                .into(imageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                // The progress bar is only hidden, never removed, so the slot
                                // keeps its size.
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {

                                // The retry runs only while the fragment is still attached; a
                                // failure that arrives after detaching leaves the progress bar
                                // showing and the image empty.
                                if (isAdded()) {
                                    picasso.load(banner_url)
                                            .transform(new ResizeTransformation(mActivity, width, height))
                                            .into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    // Both attempts failed, so the no-image placeholder
                                                    // fills the slot instead of leaving it blank.
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                }

                            }
                        });
    }

    /**
     * Asks each stored row's inner adapter to rebind, then hands over to checkLayoutsLoaded(true);
     * any exception along the way is reported rather than thrown.
     */
    public void refreshLayouts() {
        try {
            for (Map.Entry<String, LayoutAdapter.RowAdapterHolder> holder : adapterByPosition.entrySet()) {
                holder.getValue().innerAdapter.notifyDataSetChanged();
            }
            checkLayoutsLoaded(true);
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Shows the home feature that a feature link picked: object1 is a Bundle whose
     * "_selectedapp_feature_id" (else "app_feature_id") names it, and that feature's home config is
     * fetched.
     */
    public void applyConfig(ConfigModel configModel) {
        if (configModel == null || !(configModel.object1 instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) configModel.object1;
        try {
            JSONObject params = new JSONObject();
            params.put("app_feature_id", bundle.getString("_selectedapp_feature_id", bundle.getString("app_feature_id")));
            params.put("send_list", true);
            fetchHomeConfig(params);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads the cart item, the "product_position" int and the string stored under the R.string.add
     * key, and passes them with R.string.add as the action to handleCartResult; the resource
     * lookups need the fragment to be attached.
     */
    public void onBundleReceived(Bundle bundle) {
        ShoppingCartItem product = bundle.getParcelable(getString(R.string.cart_item));
        handleCartResult(product, R.string.add,
                bundle.getInt("product_position"),
                bundle.getString(getString(R.string.add)), bundle);
    }

    /**
     * Rebuilds all size dots on every call, and only the dot at index position gets the primary
     * colour; for example size 4, position 1 highlights the second dot, while a position outside
     * 0..size-1 (such as -1) highlights none.
     */
    public void addPageIndicators(LinearLayout indicatorLayout, int size, int position) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView bullet = new ImageView(mActivity.getApplicationContext());
            // Each dot is a square sized from the banner_circular_indicator dimension, and its
            // left margin of 12 is in raw pixels.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int) mActivity.getResources().getDimension(R.dimen.banner_circular_indicator), (int) mActivity.getResources().getDimension(R.dimen.banner_circular_indicator));
            layoutparams.leftMargin = 12;
            bullet.setLayoutParams(layoutparams);
            if (i == position) {
                int color = cartUtils.getThemeColor();
                Drawable circle = new GradientDrawable();
                ((GradientDrawable) circle).setColor(color);
                ((GradientDrawable) circle).setShape(GradientDrawable.OVAL);
                bullet.setBackground(circle);
            } else {
                // Every dot other than the selected one gets the same fixed colour.
                int color = Color.parseColor("#FFBBBBBB");
                Drawable circle = new GradientDrawable();
                ((GradientDrawable) circle).setColor(color);
                ((GradientDrawable) circle).setShape(GradientDrawable.OVAL);
                bullet.setBackground(circle);
            }
            indicatorLayout.addView(bullet);
        }
    }

    /**
     * Each child LayoutModel of the row becomes one column; the weight sum of 2 with weight 1 per
     * column splits the row into two equal halves. Sizes come from the full display width: with
     * width 1080, "full" is 540 by 540 plus the adjust dimension, "horizantal_large" is 540x270,
     * "normal" is 270x270 and "vertical_large" is 270x540. A view_type matching none of these adds
     * nothing.
     */
    private void populateStaggeredLayout(LayoutAdapter.GridHolder holder, LayoutModel row) {
        try {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = row.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int i = 0; i < layoutModels.size(); i++) {
                ArrayList<BannerModel> bannerModelArrayList = layoutModels.get(i).getList();

                LinearLayout linearLayoutVertical = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // Column height equals a "full" banner's height, so a column holding one full
                // banner and a column holding two stacked 270-high rows line up.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width / 2, (int) (width / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                linearLayoutParams.weight = 1;
                linearLayoutVertical.setLayoutParams(linearLayoutParams);
                for (int j = 0; j < bannerModelArrayList.size(); j++) {
                    BannerModel item = bannerModelArrayList.get(j);
                    String viewtype = item.getView_type();
                    int imageWidth = 0;
                    int imageHeight = 0;

                    // The view_type strings are compared without regard to case, but otherwise
                    // must match exactly as spelled, including "horizantal_large".
                    if (viewtype.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 2;
                        imageHeight = (int) (width / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutVertical.addView(view);
                    } else if (viewtype.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 2;
                        imageHeight = width / 4;
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutVertical.addView(view);

                    } else if (viewtype.equalsIgnoreCase("normal")) {

                        //add horizontal layout
                        LinearLayout linearLayoutHorizontal = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        // A weight sum of 2 with weight 1 per child lets two "normal" banners
                        // share the row equally.
                        linearLayoutHorizontal.setWeightSum(2);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 4;
                        imageHeight = width / 4;
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        LinearLayout.LayoutParams layoutParamsLinearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParamsLinearLayout.weight = 1.0f;
                        view.setLayoutParams(layoutParamsLinearLayout);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutHorizontal.addView(view);


                        // a following "normal" banner shares the same row
                        if ((j + 1) < bannerModelArrayList.size()) {
                            BannerModel item1 = bannerModelArrayList.get(j + 1);
                            if (item1.getView_type().equalsIgnoreCase("normal")) {
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageWidth = width / 4;
                                imageHeight = width / 4;
                                layoutParams1.width = imageWidth;
                                layoutParams1.height = imageHeight;
                                View view1 = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                DotProgressBar progressBar1 = (DotProgressBar) view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageViewBanner1 = (ImageView) view1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageViewBanner1.setLayoutParams(layoutParams1);
                                LinearLayout.LayoutParams layoutParamsLinearLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParamsLinearLayout1.weight = 1.0f;
                                view1.setLayoutParams(layoutParamsLinearLayout1);
                                bindBannerClick(imageViewBanner1, item1, j);
                                AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner1, progressBar1);
                                loadBannerImage(item1.getBanner_url(), imageViewBanner1, progressBar1,
                                        imageWidth, imageHeight);
                                linearLayoutHorizontal.addView(view1);
                                j++;
                            }

                        }

                        linearLayoutVertical.addView(linearLayoutHorizontal);
                    } else if (viewtype.equalsIgnoreCase("vertical_large")) {
                        // "vertical_large" banners pair the same way as "normal" ones: two
                        // consecutive ones share one horizontal row, and a lone one stands by
                        // itself.
                        LinearLayout linearLayoutHorizontal = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 4;
                        imageHeight = width / 2;
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutHorizontal.addView(view);


                        // The j++ below consumes the second banner so it is not laid out again on
                        // the next pass of the loop.
                        if ((j + 1) < bannerModelArrayList.size()) {
                            BannerModel item1 = bannerModelArrayList.get(j + 1);
                            if (item1.getView_type().equalsIgnoreCase("vertical_large")) {
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageWidth = width / 4;
                                imageHeight = width / 2;
                                layoutParams1.width = imageWidth;
                                layoutParams1.height = imageHeight;
                                View view1 = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                DotProgressBar progressBar1 = (DotProgressBar) view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageViewBanner1 = (ImageView) view1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageViewBanner1.setLayoutParams(layoutParams1);
                                bindBannerClick(imageViewBanner1, item1, j);
                                AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner1, progressBar1);
                                loadBannerImage(item1.getBanner_url(), imageViewBanner1, progressBar1,
                                        imageWidth, imageHeight);
                                linearLayoutHorizontal.addView(view1);
                                j++;
                            }
                        }

                        linearLayoutVertical.addView(linearLayoutHorizontal);
                    }
                }

                // The column is attached only after all its banners are added; an exception midway
                // through skips this step, so a partly built column is never shown.
                holder.horizontalLayout.addView(linearLayoutVertical);
            }

        } catch (Exception e) {
            new ErrorReportTask(mActivity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Like the staggered grid, but every banner is stacked as a width/2 by width/4 tile whatever
     * its view_type, so the banners in a column always line up.
     */
    private void populateVerticalGrid(LayoutAdapter.GridHolder holder, LayoutModel row) {
        try {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = row.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int i = 0; i < layoutModels.size(); i++) {
                ArrayList<BannerModel> bannerModelArrayList = layoutModels.get(i).getList();

                LinearLayout linearLayoutVertical = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // This local value, which hides the field of the same name, is the column height
                // before the adjust dimension: width 1080 with 3 banners gives 270 * 3 = 810.
                float bottomMargin = (float) (width / 4) * bannerModelArrayList.size();
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width / 2, (int) (bottomMargin + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                linearLayoutParams.weight = 1;
                linearLayoutVertical.setLayoutParams(linearLayoutParams);

                for (int j = 0; j < bannerModelArrayList.size(); j++) {
                    BannerModel item = bannerModelArrayList.get(j);
                    String viewtype = item.getView_type();
                    int imageWidth = 0;
                    int imageHeight = 0;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageWidth = width / 2;
                    imageHeight = width / 4;
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    View view = (View) mActivity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                    imageViewBanner.setLayoutParams(layoutParams);
                    bindBannerClick(imageViewBanner, item, j);
                    AnalyticsTracker.INSTANCE.prepareImageView(mActivity, imageViewBanner, progressBar);
                    loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                            imageWidth, imageHeight);
                    linearLayoutVertical.addView(view);
                }

                holder.horizontalLayout.addView(linearLayoutVertical);
            }


        } catch (Exception e) {
            new ErrorReportTask(mActivity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }


    /**
     * Trims the row to its limit, reads the row's extra details and configuration JSON, and then
     * builds a horizontal RecyclerView with optional page dots that follow scrolling.
     */
    private void populateCollection(final LayoutAdapter.CollectionViewHolder holder, LayoutModel row) {
        try {

            ArrayList<BannerModel> featureitemModelArrayList = row.getList();

            int limitSize = featureitemModelArrayList.size();
            // Keeps only the first getLimit() items, so 10 items with limit 6 become 6; a limit of
            // 0 or less leaves an empty list.
            if (limitSize > row.getLimit()) {
                ArrayList temp = new ArrayList();
                for (int i = 0; i < row.getLimit(); i++)
                    temp.add(featureitemModelArrayList.get(i));
                limitSize = temp.size();
                featureitemModelArrayList = temp;
            }
            // Returns before touching the holder, so views from an earlier bind of this holder
            // stay as they were.
            if (limitSize <= 0)
                return;
            String indicator_position_value = "";
            // Any parse error in extra_details is swallowed; indicator_position then stays empty
            // and view-all gets no click listener.
            if (!TextUtils.isEmpty(row.getExtra_details())) {
                try {
                    JSONObject jsonObject = new JSONObject(row.getExtra_details());
                    if (jsonObject.has("indicator_position")) {
                        indicator_position_value = jsonObject.getString("indicator_position");
                    }

                    final JSONObject finalJsonObject = jsonObject;
                    holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link is wrapped in a new BannerModel typed "feature_link", so it
                            // takes the same path as a tapped banner, with event "no_event" and
                            // position 0.
                            if (finalJsonObject.has("feature_link")) {
                                String url = null;
                                try {
                                    url = finalJsonObject.getString("feature_link");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    BannerModel bunnerModel = new BannerModel();
                                    bunnerModel.setBanner_id(url);
                                    bunnerModel.setType_of_banner("feature_link");
                                    handleBannerClick("no_event", bunnerModel, 0);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }

            String corner_value = "";
            String ratio_value = "";
            boolean view_all_show_value = false;
            // getString and getBoolean throw when a key holds the wrong type, which lands in the
            // outer catch and hides the whole collection.
            if (row.getConfigurationBanner() != null) {
                JSONObject payload = row.getConfigurationBanner();
                if (payload != null) {
                    if (payload.has("corner")) {
                        corner_value = payload.getString("corner");
                    }
                    if (payload.has("ratio")) {
                        ratio_value = payload.getString("ratio");
                    }
                    if (payload.has("view_all_show")) {
                        view_all_show_value = payload.getBoolean("view_all_show");
                    }
                    // View-all visibility is only set when a configuration exists; without one it
                    // keeps whatever state the holder already had.
                    if (view_all_show_value) {
                        holder.viewAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewAllLayout.setVisibility(View.GONE);
                    }
                }
            }

            holder.collectionsLayout.removeAllViews();

            // Base item width is half the screen less the top_margin_9 dimension;
            // currentVisibleItemPadding is the offset used for the first scroll position.
            int imageWidth = CurrencyFormatter.getInstance(mActivity).getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
            int currentVisibleItemPadding = (int) getResources().getDimension(R.dimen.top_margin_100);
            float ratio_height = 1f;
            float ratio_width = 1f;


            // A ratio "a:b" sets ratio_height to a and ratio_width to b; if the string is
            // malformed, the parse stops there and any value not yet parsed keeps its default of
            // 1.
            if (!TextUtils.isEmpty(ratio_value)) {
                try {
                    String[] ratio_value_float_array = ratio_value.split(":");
                    ratio_height = Float.parseFloat(ratio_value_float_array[0]);
                    ratio_width = Float.parseFloat(ratio_value_float_array[1]);

                    // 2:1 collections use narrower items and a smaller start offset
                    if (ratio_value.equals("2:1")) {
                        // For example, a base width of 400 becomes 300 here.
                        imageWidth = (int) (imageWidth * 0.75);
                        try {
                            currentVisibleItemPadding = (int) getResources().getDimension(R.dimen.top_margin_50);
                        } catch (Exception e) {

                        }

                    }
                } catch (Exception e) {

                }
            }

            // The chained assignment sets the container's height and also keeps it for the
            // adapter; for "2:1" with imageWidth 300, this is 1 * 300 = 300.
            int collectionHeight = holder.collectionsLayout.getLayoutParams().height = (int) (ratio_width * imageWidth);

            // A new RecyclerView is inflated on every bind, so scroll listeners added below never
            // build up on a reused one.
            View recyclerview_view = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
            RecyclerView product_recycler_view = (RecyclerView) recyclerview_view.findViewById(R.id.product_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            // Set before the adapter is attached, this position is held and applied on the first
            // layout, so the list opens on item 1 offset by the padding.
            linearLayoutManager.scrollToPositionWithOffset(1, currentVisibleItemPadding);
            product_recycler_view.setLayoutManager(linearLayoutManager);
            product_recycler_view.setHasFixedSize(true);
            // The adapter gets the trimmed list, the corner value, the height minus 30, and
            // imageWidth times the first ratio number (300 * 2 = 600 for "2:1").
            CardBannerAdapter productRowAdapter = new CardBannerAdapter(featureitemModelArrayList, corner_value, collectionHeight - 30, (int) (imageWidth * ratio_height));
            product_recycler_view.setAdapter(productRowAdapter);
            holder.collectionsLayout.addView(recyclerview_view);


            // "bottom_overlap" pins the dots over the bottom edge of the collection, centred, with
            // a top_margin_10 gap; "bottom" leaves them in the holder's own position and brings
            // them to the front.
            if (!TextUtils.isEmpty(indicator_position_value)) {
                switch (indicator_position_value) {
                    case "bottom_overlap":
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.removeRule(RelativeLayout.BELOW);
                        params.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.top_margin_10);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.collectionsLayout.getId());
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.indicatorLayout.setLayoutParams(params);
                        // Index 1 is highlighted first to match the initial scroll to item 1.
                        addPageIndicators(holder.indicatorLayout, limitSize, 1);
                        break;
                    case "bottom":
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        addPageIndicators(holder.indicatorLayout, limitSize, 1);
                        holder.indicatorLayout.bringToFront();
                }
                // Any non-empty indicator value, even one matching neither case, resets
                // bannerLayout to full width with no margins.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                holder.bannerLayout.setLayoutParams(params);
            }


            // The check reads the view's current state, so dots made visible by an earlier bind of
            // this holder also get the listener.
            if (holder.indicatorLayout.getVisibility() == View.VISIBLE) {

                // The effectively final copy lets the anonymous listener capture the trimmed size.
                int finalLimitSize = limitSize;

                product_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // When scrolling stops, the last fully visible item is highlighted; if
                            // no item is fully visible, the result is -1 and no dot is lit.
                            int currentVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                            addPageIndicators(holder.indicatorLayout, finalLimitSize, currentVisibleItem);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                    }
                });
            }

        } catch (Exception e) {
            // On any failure, both the collection and its dots are hidden so a half-built row is
            // not shown.
            holder.collectionsLayout.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);
            new ErrorReportTask(mActivity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }
    /**
     * Limespot layouts waiting for a token. requestLimespotLayout adds to this list, and it is
     * drained in insertion order when the token task delivers a result.
     */
    private List<LayoutModel> pendingLayoutModels=new ArrayList<>();

    /**
     * Replaces the holder's content with one tab banner: a row of tab titles above a square pager,
     * where choosing a tab loads that child layout's banners into the pager. The pager's tag holds
     * the index of the selected tab, and that tag links the title selectors, the page listener and
     * the caption. Any exception while building is sent to ErrorReportTask and nothing is added to
     * the holder. This includes a division by zero when the tab list is empty.
     */
    private void bindTabBanner(final LayoutAdapter.CollectionViewHolder holder, final LayoutModel tabLayout) {

        try {

            final ArrayList<LayoutModel> layoutList = tabLayout.getLayoutModels();

            holder.collectionsLayout.removeAllViews();
            View bannerLayout = getLayoutInflater().inflate(
                    R.layout.viewtype_tab_banner, null);
            final TextView titleTextView = (TextView) bannerLayout
                    .findViewById(R.id.tab_banner_title_textView);
            final TextView selectedBannerTitleTextView = (TextView) bannerLayout
                    .findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout itemTitleLL = (LinearLayout) bannerLayout
                    .findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager viewPager = (AutoScrollViewPager) bannerLayout
                    .findViewById(R.id.tab_banner_item_viewPager);
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            // The height is set to the screen width so the pager is square.
            params.height = CurrencyFormatter.getInstance(mActivity).getScreenWidth();
            final ImageView startArrowImageView = (ImageView) bannerLayout
                    .findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView endArrowImageView = (ImageView) bannerLayout
                    .findViewById(R.id.tab_banner_item_end_imageView);

            // To MaintainZ Order
            startArrowImageView.bringToFront();
            endArrowImageView.bringToFront();

            titleTextView.setText(tabLayout.getName());

            // Each title's width is an equal share of the screen minus a margin. For example, a
            // 1080 px screen with 3 tabs and a 36 px margin gives 360 - 36 = 324. The integer
            // division runs first, then the float margin is subtracted and the result is cast back
            // to int.
            int textViewMaxWidth = (int)
                    ((CurrencyFormatter.getInstance(mActivity).getScreenWidth() / layoutList.size())
                            - getResources().getDimension(R.dimen.top_margin_12));

            for (int i = 0; i < layoutList.size(); i++) {

                final LayoutModel layoutModel = layoutList.get(i);
                View titleLayout = getLayoutInflater().inflate(
                        R.layout.text_title, null);
                RelativeLayout textTitleRL = (RelativeLayout) titleLayout
                        .findViewById(R.id.text_title_RelativeLayout);
                TextView titleTV = (TextView) titleLayout
                        .findViewById(R.id.text_title_textView);
                titleTV.setMaxWidth(textViewMaxWidth);
                final TextView selectorTV = (TextView) titleLayout
                        .findViewById(R.id.text_title_selector_textView);

                titleTV.setText(layoutModel.getName());
                // This index tag is later copied onto the pager, so the pager records which tab is
                // selected.
                titleLayout.setTag(i);

                final AutoScrollViewPager subViewPager = viewPager;

                titleLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Builds a new adapter for the tapped tab's layout. The pager restarts at
                        // page 0 and the caption shows that layout's first banner.
                        BaseViewPagerAdapter<BannerModel> pagerAdapter = new BaseViewPagerAdapter<BannerModel>(context, layoutModel.getList(), bannerClickListener) {
                            @Override
                            public void loadImage(ImageView iv, int position, BannerModel bannerModel) {

                            }



                        };

                        // Hide the selector of the previously selected title
                        try {
                            // The pager's tag holds the index of the previously selected tab, and
                            // that tab's selector is hidden before the new one is shown. The
                            // bounds check and the catch keep a stale or bad tag from stopping the
                            // switch.
                            if (subViewPager.getTag() != null) {

                                int previousSelected = (Integer) subViewPager
                                        .getTag();
                                if (previousSelected < (itemTitleLL
                                        .getChildCount())) {
                                    final View child = itemTitleLL
                                            .getChildAt(previousSelected);
                                    TextView selectorTextView = (TextView)
                                            child.findViewById(R.id.text_title_selector_textView);
                                    selectorTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }

                        subViewPager.setAdapter(pagerAdapter, 0);
                        selectorTV.setVisibility(View.VISIBLE);
                        pagerAdapter.notifyDataSetChanged();
                        // This must run after the old selector is hidden, because that step reads
                        // the previous tag.
                        subViewPager.setTag(view.getTag());

                        selectedBannerTitleTextView
                                .setText(layoutModel.getList().get(0)
                                        .getBanner_name());
                    }

                });

                // The first tab is loaded without a click, so the pager has content and a tag from
                // the start. The back arrow starts dimmed to 0.3 and disabled because page 0 has
                // nothing before it.
                if (i == 0) { // Initialization of First Indicator

                    BaseViewPagerAdapter<BannerModel> pagerAdapter = new BaseViewPagerAdapter<BannerModel>(
                            context, layoutModel.getList(), bannerClickListener) {
                        @Override
                        public void loadImage(ImageView target,
                                                            int position, BannerModel model) {

                        }


                    };

                    viewPager.setAdapter(pagerAdapter, 0);
                    selectorTV.setVisibility(View.VISIBLE);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setTag(titleLayout.getTag());
                    startArrowImageView.setAlpha((float) .3);
                    startArrowImageView.setEnabled(false);

                    selectedBannerTitleTextView.setText(layoutModel.getList()
                            .get(0).getBanner_name());
                }

                itemTitleLL.addView(titleLayout);
            }

            final AutoScrollViewPager subViewPager = viewPager;

            subViewPager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }


                @Override
                public void onPageScrolled(int arg0, float arg1,
                                           int arg2) {

                }
                @Override
                public void onPageSelected(int curPos) {

                    try {

                        // Without a tag no tab is selected, so the page change is ignored.
                        if (subViewPager.getTag() != null) {

                            int subPos = (Integer) subViewPager
                                    .getTag();

                            if (subPos < layoutList.size()) {
                                LayoutModel layoutModel = layoutList
                                        .get(subPos);

                                // The back arrow is dimmed and disabled only on page 0 and is
                                // fully shown on every later page.
                                if (curPos == 0) {
                                    startArrowImageView.setAlpha((float) .3);
                                    startArrowImageView.setEnabled(false);
                                } else {
                                    startArrowImageView.setAlpha((float) 1.0);
                                    startArrowImageView.setEnabled(true);
                                }
                                // The page index is reduced modulo the layout's limit to pick the
                                // banner whose name is shown. For example, limit 5 and page 7 give
                                // banner 2. A limit of 0 or a list that is too short throws, and
                                // the catch below leaves the caption unchanged.
                                int curPosition = curPos
                                        % layoutModel.getLimit();
                                selectedBannerTitleTextView.setText(layoutModel
                                        .getList().get(curPosition).getBanner_name());
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            });

            // Moves the pager one page back from its current item. This arrow is disabled on page
            // 0.
            startArrowImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    subViewPager.getViewPager().setCurrentItem(
                            subViewPager.getViewPager().getCurrentItem() - 1,
                            true);
                }
            });

            // Moves the pager one page forward from its current item. Nothing here ever disables
            // this arrow.
            endArrowImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    subViewPager.getViewPager().setCurrentItem(
                            subViewPager.getViewPager().getCurrentItem() + 1,
                            true);
                }
            });
            // The banner is added only after every listener is set, so an exception above leaves
            // the cleared holder empty.
            holder.collectionsLayout.addView(bannerLayout);
        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(
                    context,
                    e,
                    plobalapps.android.baselib.utils.ErrorConstants.ERROR_TYPE,
                    plobalapps.android.baselib.utils.ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends a click on a staggered banner image to handleBannerClick with the staggered type tag
     * and the banner's position.
     */
    private void bindBannerClick(ImageView view, final BannerModel model, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBannerClick(getString(R.string.tag_type_staggered), model, position);
            }
        });
    }




    /**
     * Sends a products-by-ids request with code 56, unless caching is allowed and a request for
     * this layout has already gone out. Both sent flags are set before sending, so a second call
     * for the same model is skipped until is_api_request_sent is cleared again.
     */
    private void requestProductsByIds(final LayoutModel layoutModel) {
        if(layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()){
            Bundle bundle = new Bundle();
            bundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", toMetafieldsJson(this.metafieldIdentifiers).toString());
            }
            sendRequest(56, bundle);
            Logger.log(logTag,"sendProductsIdsRequest : "+layoutModel.getId());
        }
    }
    /**
     * Requests a collection's products with code 55; handleCollectionMessage handles the answer.
     * The request is sent only when caching is disabled or no request has gone out yet. That
     * handler clears the two flags set here again, but clears the API flag only on failure.
     */
    private void requestCollectionProducts(final LayoutModel layoutModel) {

        if(layoutModel.isCache_disabled() ||  !layoutModel.isIs_api_request_sent() ){
            Bundle map = new Bundle();
            map.putString("TAG", "0");
            map.putParcelable("layout_model", layoutModel);
            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                map.putString("metafields", toMetafieldsJson(this.metafieldIdentifiers).toString());
            }
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendRequest(HANDLE_COLLECTIONS, map);
            Logger.log(logTag,"sendCollectionProductsRequest : "+layoutModel.getId());
        }

    }
    /**
     * Requests a Limespot layout once a token is usable, and does nothing when Limespot is
     * disabled. A token counts only if it is non-empty and the current time is before the stored
     * expiry; an absent expiry reads as 0, so it always counts as expired. Otherwise the model is
     * queued and at most one token task is started. The shared in-progress flag in AppConfig
     * guards this, so later calls only add to the queue.
     */
    private void requestLimespotLayout(final LayoutModel layoutModel) {
       if(AppConfig.limespot.enabled){
          boolean isPendingTokenMsg=true;
           long currentTimeInMillis=System.currentTimeMillis();
           long expTime=preferences.getLong("LIMESPOTEXPIRE_DATE",0);
           if(!TextUtils.isEmpty(AppConfig.limespot.limespotKey)){
              if(currentTimeInMillis<expTime){
                  isPendingTokenMsg=false;
                  requestLimespotModel(layoutModel);
              }
           }
           // The model is queued even when a token task is already running, so that task's result
           // also serves it.
           if(isPendingTokenMsg){
                pendingLayoutModels.add(layoutModel);
                if(!AppConfig.limespot.syncInProgress){
                    AppConfig.limespot.syncInProgress=true;
                    new LimespotApiTask(context.getApplicationContext())
                            .getObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {

                                @Override
                                public void onError(Throwable e) {
                                    // The flag is cleared so the next call can start a new task.
                                    // Queued models stay in the list and are requested after a
                                    // later task succeeds.
                                    AppConfig.limespot.syncInProgress=false;
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResult((Bundle) o);
                                }

                                public void handleResult(Bundle resultData) {
                                    // This only acts while the fragment is attached, since
                                    // requestLimespotModel reads string resources through the
                                    // fragment.
                                    if(isAdded()){
                                        AppConfig.limespot.syncInProgress=false;
                                        for(int i=0;i<pendingLayoutModels.size();i++){
                                            LayoutModel pendingModel=pendingLayoutModels.get(i);
                                            requestLimespotModel(pendingModel);
                                        }
                                        // The queue is cleared after the loop, so each queued
                                        // model is requested once.
                                        pendingLayoutModels.clear();
                                        // Once the queue is flushed, an intent named
                                        // limespot_apicall_broadcast is passed on through a_2.
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                }


                            });
                }
           }
       }
    }
    /**
     * Builds the Limespot request with code 59. It carries the layout's id and, when present, its
     * extra details under the type key; handleLimespotMessage reads the type back from the
     * response under that same key. The same sent-flag guard as the other requests applies.
     */
    private void requestLimespotModel(final LayoutModel layoutModel) {
        if(layoutModel.isCache_disabled() ||  !layoutModel.isIs_api_request_sent() ){
            Bundle map = new Bundle();
            map.putString("TAG", "LIMESPOT");
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                map.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            map.putString("ID", layoutModel.getId());
            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                map.putString("metafields", toMetafieldsJson(this.metafieldIdentifiers).toString());
            }
            map.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            // Marks the home screen as the source screen for analytics.
            map.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest(HANDLE_LIMESPOT, map);
        }

    }

    /**
     * Turns each identifier into a one-key object that maps namespace to key, keeping list order.
     * For example, namespace "custom" with key "size" gives [{"custom":"size"}]. If put throws, an
     * empty object is still appended, so the array length always equals the list size.
     */
    private JSONArray toMetafieldsJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
        JSONArray metafields = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier identifier : metafieldIdentifiers) {
            JSONObject newObject = new JSONObject();
            try {
                newObject.put(identifier.getNamespace(),identifier.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7",newObject.toString());
            metafields.put(newObject);
        }
        return metafields;
    }

    /**
     * Lists the variant's option values as lines of "option name : value", pairing the two lists
     * by index. For example, options Size and Color with values M and Red give "\nSize : M\nColor
     * : Red". Each line starts with a newline, so a non-empty result begins with one. The result
     * is an empty string when either list is null or empty.
     */
    private String buildVariantOptionsText(ProductModel model, Variant variant) {
        String variantOptionsText = "";
        ArrayList<ProductOptions> optionsList = model.getOptionList();
        ArrayList<ProductOptions> variantOptionList = variant.getOptionList();
        if (variantOptionList!=null && optionsList!=null && variantOptionList.size() > 0 && optionsList.size() > 0){
            for (int i = 0; i < variantOptionList.size(); i++) {
                variantOptionsText = variantOptionsText + "\n" + optionsList.get(i).getName()+" : "+variantOptionList.get(i).getName();
            }
        }

        return variantOptionsText;
    }

    /**
     * Decides from AppConfig.variantDisplayConfig whether a product's variant options are shown,
     * returning true when the settings are absent or the type is unknown. "hide" gives false.
     * "hide_listed_options" hides only when every product option name appears in option_list.
     * "hide_single_variant" hides unless there are at least two variants. Any exception, such as
     * an absent type key, keeps the value held so far.
     */
    private boolean shouldShowVariantOptions(ProductModel model) {
        boolean shouldShowVariantOptions=true;

        if (AppConfig.variantDisplayConfig!=null){
            try {
                String type= AppConfig.variantDisplayConfig.getString("variant_options_display_type");
                switch (type) {
                    case "hide":
                        shouldShowVariantOptions=false;
                        break;
                    case "hide_listed_options":
                        if(!AppConfig.variantDisplayConfig.isNull("option_list")) {
                            JSONArray Js=AppConfig.variantDisplayConfig.getJSONArray("option_list");
                            // An empty or null option_list leaves the default, so options are
                            // shown.
                            if(Js.length()>0) {
                                // Hidden only when every option of the product is listed
                                boolean shouldHide = true;
                                ArrayList<ProductOptions> modelOptionList = model.getOptionList();
                                // A product with no options keeps shouldHide true, so its options
                                // are hidden.
                                if (modelOptionList != null && modelOptionList.size() > 0) {
                                    // The label lets the first unlisted option end the whole
                                    // search at once. For example, option_list ["Size"] with
                                    // product options Size and Color leaves Color unlisted, so
                                    // options are shown.
                                    outerloop: {
                                        for (int i = 0; i < modelOptionList.size(); i++) {
                                            ProductOptions option = modelOptionList.get(i);
                                            boolean isListed = false;
                                            for (int j = 0; j < Js.length(); j++) {
                                                String optionName = Js.getString(j);
                                                if (optionName.equals(option.getName())) {
                                                    isListed = true;
                                                    break;
                                                }
                                            }
                                            if (!isListed) {
                                                shouldHide = false;
                                                break  outerloop ;
                                            }
                                        }
                                    }
                                }
                                if(!shouldHide){
                                    shouldShowVariantOptions=true;
                                } else {
                                    shouldShowVariantOptions=false;
                                }
                            }
                        }
                        break;
                    case "hide_single_variant":
                        if(model.getVariantList()!=null && model.getVariantList().size()>=2 ){
                            shouldShowVariantOptions=true;
                        } else {
                            shouldShowVariantOptions=false;
                        }
                        break;
                    default:
                        shouldShowVariantOptions= true;
                        break;
                }
            } catch (Exception e) {

            }
        }
        return shouldShowVariantOptions;
    }
    /**
     * Loads the image into the view at the home item height and hides the progress bar on success.
     * On failure it retries once with only the resize transformation, and only if the fragment is
     * still attached. A second failure or a null image shows the no-image icon. Design type "1"
     * keeps the view's background, while other types get the gray one.
     */
    private void loadProductImage(final Picasso picasso,final ImageView imageView,
                                  final DotProgressBar dotProgressBar, final ImageInfo image, final String designType){

        if(image!=null){
            final int dimen= (int) context.getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(image.getSrc()).resize(dimen, dimen).transform(new ResizeTransformation(context.getApplicationContext(),dimen,dimen)).centerInside().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    dotProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    if(isAdded()){
                        picasso.load(image.getSrc())
                                .transform(new ResizeTransformation(context.getApplicationContext(),dimen,dimen)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                dotProgressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onError(Exception e) {
                                // designType must be non-null here, because equals is called on
                                // it.
                                if(!designType.equals("1")){
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                                dotProgressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }

                        });
                    }
                }
            });
        } else{

            if(!designType.equals("1")){
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            dotProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cart service is released only if one was created.
        if(cartService!=null){
            cartService.clearService();
        }

    }
    @Override
    public void onDestroy() {

        // Both receivers are passed to a_2 inside a try whose errors are ignored, so
        // super.onDestroy always runs.
        try {
            AnalyticsLogger.log(logTag+"onDestroy");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(homeInitReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(apiCallReceiver);
        } catch (Exception e){

        }
        super.onDestroy();
    }





    /**
     * Handles Limespot responses. Only the types YouMayLike, Popular and NewArrival update a row,
     * which is found in adapterByPosition by the layout's position. On success the adapter gets the
     * returned model. Rows with products hide their spinner and, when metafield identifiers exist,
     * load metafields and refresh when that finishes; empty rows are hidden and counted. Any
     * exception, including a null type, is swallowed and skips checkLayoutsLoaded.
     */
    private void handleLimespotMessage(Message msg) {
        try {
            Bundle resultData = msg.getData();
            final boolean didSuccess = resultData.getBoolean("REQUEST_STATUS");
            String type = resultData.getString(getString(R.string.type));
            switch (type) {
                case "YouMayLike":
                case "Popular":
                case "NewArrival":
                    LayoutModel layoutModel = resultData.getParcelable("layout_model");
                    final LayoutAdapter.RowAdapterHolder holder = adapterByPosition.get(String.valueOf(layoutModel.getPosition()));
                    if (didSuccess) {
                        AnalyticsLogger.log(logTag+"_handleProductResponse");
                        Logger.log(logTag,"Name : " + layoutModel.getName());
                        Logger.log(logTag,"Size : " + layoutModel.getProductModel().size());
                        holder.innerAdapter.setLayoutModel(layoutModel);
                        holder.innerAdapter.notifyDataSetChanged();

                        if (layoutModel.getProductModel() != null
                                && layoutModel.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);
                            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                                appDetailsProvider.loadProductDetails(context.getApplicationContext(),
                                        layoutModel.getProductModel(), null,
                                        true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        // The adapter may be gone by the time metafields finish
                                        // loading, so it is checked before refreshing.
                                        if (holder.innerAdapter!=null){
                                            holder.innerAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object result) {

                                    }
                                });
                            }
                        } else {
                            // The row is counted only when it extends the run of empty rows from
                            // position 0.
                            if(layoutModel.getPosition()==emptyPositionCount){
                                emptyPositionCount++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // Only the in-flight flag is cleared. is_api_request_sent stays set, so a
                        // later request for this model goes out only when caching is disabled.
                        layoutModel.setIs_request_sent(false);

                    } else {
                        // A failure clears both flags, so the next request call sends again.
                        layoutModel.setIs_request_sent(false);
                        layoutModel.setIs_api_request_sent(false);
                        if(layoutModel.getPosition()==emptyPositionCount){
                            emptyPositionCount++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // This runs for every response type, not only the three that change a row.
            checkLayoutsLoaded(true);
        } catch (Exception E) {

        }

    }

    /**
     * Handles collection product responses with code 55 in the same way as Limespot rows, but
     * without loading metafields. It does nothing when the fragment is detached. Exceptions are
     * reported through ErrorReportTask instead of being ignored.
     */
    private void handleCollectionMessage(Message msg) {
        Logger.log(logTag,"_handleProductResponse");


        if (!isAdded()) {
            return;
        }
        try {
            Bundle resultData = msg.getData();
            LayoutModel layoutModel = resultData.getParcelable("layout_model");
            final LayoutAdapter.RowAdapterHolder holder = adapterByPosition.get(String.valueOf(layoutModel.getPosition()));
            final boolean didSuccess = resultData.getBoolean("REQUEST_STATUS");
            Logger.log(logTag,"didReceiveProductList : " + didSuccess);
            if (didSuccess) {
                AnalyticsLogger.log(logTag+"_handleProductResponse");
                Logger.log(logTag,"Name : " + layoutModel.getName());
                Logger.log(logTag,"Size : " + layoutModel.getProductModel().size());
                holder.innerAdapter.setLayoutModel(layoutModel);
                holder.innerAdapter.notifyDataSetChanged();
                if (layoutModel.getProductModel() != null
                        && layoutModel.getProductModel().size() > 0) {
                    holder.progressBar.setVisibility(View.GONE);

                } else {
                    if(layoutModel.getPosition()==emptyPositionCount){
                        emptyPositionCount++;
                    }
                    holder.contentLayout.setVisibility(View.GONE);
                }
                // Only the in-flight flag is cleared on success, so with caching on, the
                // collection is not fetched again.
                layoutModel.setIs_request_sent(false);

            } else {
                // A failure clears both flags, so requestCollectionProducts will send the request
                // again.
                layoutModel.setIs_request_sent(false);
                layoutModel.setIs_api_request_sent(false);
                if(layoutModel.getPosition()==emptyPositionCount){
                    emptyPositionCount++;
                }
                holder.contentLayout.setVisibility(View.GONE);
            }
            // This is called after every response that gets this far, success or failure, so the
            // loaded check sees each row settle.
            checkLayoutsLoaded(true);

        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(
                    context,
                    e,
                    plobalapps.android.baselib.utils.ErrorConstants.ERROR_TYPE,
                    plobalapps.android.baselib.utils.ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds one horizontal or vertical product strip from a single LayoutModel, choosing the item
     * layout and pixel size from the layout id, the image view type and the column setting.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Shared listener attached to the icon-style add-to-cart action and to the single
         * add-to-cart button; it reads the product from the tapped view's position tag.
         */
        private AddToCartListener addToCartListener = null;
        /**
         * Any value other than "center" gives two-column layout id 1 cells start gravity for
         * title, prices and labels.
         */
        private String alignment = "center";
        /**
         * Kept as a string; the value "2" switches cards to the compact two-column form: carousel
         * labels shrink, the discount moves to a corner slot, and action icons go into corner
         * slots.
         */
        private String columns = "1";
        /**
         * Added to the layout limit in getItemCount; at 0 the count equals the limit.
         */
        private int  cornerRadius = 0;
        /**
         * Bitmap shown for the favourite action when the product is already in the wishlist; when
         * null the icon falls back to the fav drawable tagged "unlike".
         */
        private Bitmap defaultBitmap = null;

        /**
         * Bitmap shown for the favourite action when the product is not in the wishlist; when null
         * the fav drawable is used instead.
         */
        private Bitmap likeBitmap = null;
        /**
         * One shared share listener for all cards; it works because each action wrapper view
         * carries its own position tag.
         */
        private ShareClickListener shareClickListener = null;
        /**
         * When false, no percentage badge is added, whether in the discountPercent view or in a
         * corner slot.
         */
        private boolean showDiscount = true;
        /**
         * When false, the struck-through original price is hidden, and in two-column cards without
         * a discount it is removed (GONE) instead of kept as invisible space.
         */
        private boolean showOriginalPrice = true;
        /**
         * When false, the discounted price view is hidden instead of being styled and filled.
         */
        private boolean showPrice = true;
        /**
         * JSON array text describing the card actions; each entry has "type" and "layout_id", with
         * optional "position" and "theme". When empty, no action views are built or cleared during
         * binding.
         */
        private String actionsJson;
        private WishListClickListener clickListener = null;
        private LayoutModel layoutModel;
        /**
         * Products of this section; every position tag set during binding indexes into this list,
         * and cart and share handlers call get on it with that index.
         */
        private ArrayList<ProductModel> products;

        public class ArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout gridItemLayout;

            /**
             * bannerHeight is filled from height only while it is still below 1, so the first
             * known height wins and later arrow cells reuse it. The extra pixel of width matches
             * the width+1 given to horizontal product cells. Example: width 300 with bannerHeight
             * already 480 from a measured scroll item gives a 301 x 480 arrow cell, whatever
             * height is passed.
             */
            public ArrowViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tint is resolved through the application context, so the arrow takes the app's
                // register_button_color.
                arrowImage.setColorFilter(ContextCompat.getColor(context.getApplicationContext(), R.color.register_button_color));
                gridItemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                if (bannerHeight < 1) {
                    bannerHeight = height;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width + 1, bannerHeight);
                gridItemLayout.setLayoutParams(layoutParams);
            }
        }

        /**
         * Logs the share action and passes the tapped product to AnalyticsTracker.shareProduct. A
         * missing or non-Integer tag, or an index past the list, is caught and sent through
         * ErrorReportTask, so the tap fails quietly.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(mActivity, product, getString(R.string.tag_analytics_home));
                } catch (Exception ex) {
                    new ErrorReportTask(mActivity, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Decodes both like bitmaps once per adapter, not once per item. The wishlist listener is
         * bound to the layout's position on the page. After that, each product-config value
         * replaces its field default only when its JSON object exists and the key is present and
         * not null. A getString or getBoolean failure is swallowed and leaves the default in
         * place.
         */
        public ProductAdapter(LayoutModel model) {
            this.products = model.getProductModel();
            this.layoutModel = model;
            this.likeBitmap = BitmapFactory.decodeResource(HomeLayoutFragment.this.context.getResources(), R.drawable.like_icon);
            this.defaultBitmap = BitmapFactory.decodeResource(HomeLayoutFragment.this.context.getResources(), R.drawable.like_icon_hover);
            this.clickListener = new WishListClickListener(model.getPosition());
            this.addToCartListener = new AddToCartListener(model, true);
            this.shareClickListener = new ShareClickListener();
            // Falls back to an empty string when the preference has never been saved.
            this.actionsJson = HomeLayoutFragment.this.preferences.getString(HomeLayoutFragment.this.getString(R.string.product_actions_home), "");
            if (AppConfig.priceDisplayConfig != null) {
                // Layout id "2" is the vertical list layout, so it keeps the default columns and
                // alignment. The discount and price flags below apply to every layout.
                if (!model.getLayout_id().equals("2")) {
                    if (!(AppConfig.priceDisplayConfig.gridConfigJsonObject == null || AppConfig.priceDisplayConfig.gridConfigJsonObject.isNull("layout_id"))) {
                        try {
                            this.columns = AppConfig.priceDisplayConfig.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception e) {
                        }
                    }
                    if (!(AppConfig.priceDisplayConfig.gridConfigJsonObject == null || AppConfig.priceDisplayConfig.gridConfigJsonObject.isNull("content_alignment"))) {
                        try {
                            this.alignment = AppConfig.priceDisplayConfig.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception e) {
                        }
                    }
                }
                if (!(AppConfig.priceDisplayConfig.percentageConfigJsonObject == null || AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show"))) {
                    try {
                        this.showDiscount = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e2) {
                    }
                }
                if (!(AppConfig.priceDisplayConfig.originalPriceConfigJsonObject == null || AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show"))) {
                    try {
                        this.showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e3) {
                    }
                }
                if (!(AppConfig.priceDisplayConfig.priceConfigJsonObject == null || AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show"))) {
                    try {
                        this.showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e4) {
                    }
                }
            }
        }

        /**
         * Runs the full configuration in the one-argument constructor first, then overrides only
         * the corner radius.
         */
        public ProductAdapter(LayoutModel model, int cornerRadius) {
            this(model);
            this.cornerRadius = cornerRadius;
        }

        /**
         * Exactly one position can be the footer. With limit 6, positions 0 to 5 are products and
         * position 6 is the footer; a limit of 0 or less never produces one.
         */
        public boolean isLimitReached(int position) {
            return this.layoutModel.getLimit() > 0 && position == this.layoutModel.getLimit();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 2 builds an ArrowViewHolder and type 1 builds a ProductViewHolder;
            // onCreateViewHolder depends on this pairing.
            if (isLimitReached(position)) {
                return 2;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            int width;
            int height;
            switch (viewType) {
                case 1:
                    v = null;
                    width = -1;
                    // Turns the layout id string into a small index so the sizing switch below can
                    // group the three horizontal styles together.
                    String layout_id = this.layoutModel.getLayout_id();
                    int layoutType;
                    switch (layout_id) {
                        case "1":
                            layoutType = 0;
                            break;
                        case "2":
                            layoutType = 1;
                            break;
                        case "horizontal_grid":
                            layoutType = 2;
                            break;
                        case "horizontal_scroll":
                            layoutType = 3;
                            break;
                        case "horizontal_carousel":
                            layoutType = 4;
                            break;
                        default:
                            layoutType = -1;
                            break;
                    }
                    switch (layoutType) {
                        case 0:
                            // Both sizes derive from containerHeight. With containerHeight 400, a
                            // bottom margin of 20 and item_margin 8, vertical gives width 380 and
                            // height 570 - 20 = 550, because (int)(8 * 2.5) is 20.
                            if (HomeLayoutFragment.this.imageConfig != null) {
                                String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                                if (image_view_type.equals("vertical")) {
                                    int marginBottom = (int) HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                    width = HomeLayoutFragment.this.containerHeight - marginBottom;
                                    height = (int) ((HomeLayoutFragment.this.containerHeight - marginBottom) * 1.5) - (int) (HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    v = this.columns.equals("2")
                                            ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                } else if (image_view_type.equals("square")) {
                                    // Square uses the same width, minus the same 2.5 item margins,
                                    // so the numbers above give 380 by 360.
                                    width = HomeLayoutFragment.this.containerHeight - (int) HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                    height = width - (int) (HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    v = this.columns.equals("2")
                                            ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                } else {
                                    v = this.columns.equals("2")
                                            ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    // Other image types keep width at -1, and this -1 height is
                                    // passed on to ProductViewHolder unchanged.
                                    height = -1;
                                }
                                // Only leaves the case when imageConfig is set; otherwise control
                                // continues to the default layout choice below.
                                break;
                            }
                            v = this.columns.equals("2")
                                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            height = -1;
                            break;
                        case 1:
                            // The list layout takes its width from the product_listitem_width
                            // dimension, not from containerHeight.
                            if (HomeLayoutFragment.this.imageConfig != null) {
                                String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                                if (image_view_type.equals("vertical")) {
                                    width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.product_listitem_width);
                                    // A 120 px width gives a 180 px height.
                                    height = (int) (width * 1.5);
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                } else {
                                    if (image_view_type.equals("square")) {
                                        width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.product_listitem_width);
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    } else {
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    }
                                    // For square this makes the item square. For any other image
                                    // type width is still -1, so height also becomes -1.
                                    height = width;
                                }
                                break;
                            }
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            height = -1;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            // All three horizontal styles share one fixed width taken from the
                            // item_grid_original_height dimension.
                            width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_grid_original_height);
                            if (HomeLayoutFragment.this.imageConfig != null) {
                                String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                                if (image_view_type.equals("vertical")) {
                                    // With width 200 and item_margin 8, height is 300 - 20 = 280.
                                    // Square gives 200 - 20 = 180, and other types or no
                                    // imageConfig give 200.
                                    height = (int) (width * 1.5) - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                } else if (image_view_type.equals("square")) {
                                    height = width - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                } else {
                                    height = width;
                                }
                            } else {
                                height = width;
                            }
                            v = this.columns.equals("2")
                                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                            break;
                        // An unrecognised layout id leaves v null and both sizes at -1 when the
                        // holder is built.
                        default:
                            height = -1;
                            break;
                    }
                    return new ProductViewHolder(v, width, height);
                case 2:
                    // Footer item shown once the layout's product limit is reached
                    width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_grid_original_height);
                    // Uses the same sizing as the horizontal product cards, so the footer lines up
                    // with them. Only the height depends on image type; the inflated layout is
                    // always the same footer card.
                    if (HomeLayoutFragment.this.imageConfig != null) {
                        String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                        if (image_view_type.equals("vertical")) {
                            height = (int) (width * 1.5) - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                        } else if (image_view_type.equals("square")) {
                            height = width - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                        } else {
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                            height = width;
                        }
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                        height = width;
                    }
                    return new ArrowViewHolder(v, width, height);
                // getItemViewType only ever returns 1 or 2, so this branch is not reached through
                // that method.
                default:
                    return null;
            }
        }


        /**
         * Fills a recycled holder for a position. Type 1 builds a product card, or swaps in a
         * promo banner or shop-the-look tile for horizontal layouts when the promo config asks for
         * it. Type 2 wires the arrow tile to open the full product list. Since holders are reused,
         * every view that one product might hide or fill is reset here. Any exception is printed
         * and leaves the card partly bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            try {

                // Promo banners and shop-the-look tiles replace the regular product card in horizontal layouts.
                boolean showNormal = true;

                // View type 1 means a ProductViewHolder and 2 an ArrowViewHolder; any other type
                // binds nothing.
                switch (holder.getItemViewType()) {
                    case 1:

                        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                        final ProductModel product = products.get(position);
                        // Promo replacement is considered only for the horizontal layout family:
                        // id "1", horizontal_scroll, horizontal_grid and horizontal_carousel.
                        // Vertical sections always show the normal card.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")
                                || layoutModel.getLayout_id().equals("horizontal_scroll")
                                || layoutModel.getLayout_id().equals("horizontal_grid")
                                || layoutModel.getLayout_id().equals("horizontal_carousel")) {

                            // The returned ConfigModel decides the tile. object1 set with object4
                            // null gives a promo banner; object4 equal to "shop_the_look" gives a
                            // shop-the-look tile; any other object4 value leaves the normal card.
                            ConfigModel configModel = appDetailsProvider.getPromotionConfig(mActivity, product);

                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {

                                    // Hides the product card before the banner is drawn so the
                                    // recycled holder never shows both at once.
                                    productViewHolder.itemLayout.setVisibility(View.GONE);
                                    productViewHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    showNormal = false;
                                    appDetailsProvider.showPromoBanner(mActivity, configModel, product, productViewHolder.promoBannerLayout,
                                            productViewHolder.promoBannerImage, productViewHolder.promoBannerProgress, containerHeight, picasso);

                                } else {

                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        showNormal = false;

                                        productViewHolder.itemLayout.setVisibility(View.GONE);
                                        productViewHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        // The shop-the-look button is optional in the layout, so
                                        // it is touched only when this holder's view has one.
                                        if (productViewHolder.shopTheLookButton != null) {

                                            productViewHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        }
                                        productViewHolder.shopTheLookProgress.setVisibility(View.VISIBLE);

                                        appDetailsProvider.showShopTheLook(mActivity, configModel, product, productViewHolder.shopTheLookLayout,
                                                productViewHolder.shopTheLookImage, productViewHolder.shopTheLookProgress, containerHeight, picasso);
                                    }
                                }

                            }
                        }
                        // Runs for every normal card, because a holder reused from a promo or
                        // shop-the-look position still has its card hidden and those layouts
                        // visible.
                        if (showNormal) {

                            // Failures while restoring visibility are swallowed so the rest of the
                            // card still binds.
                            try {
                                productViewHolder.shopTheLookLayout.setVisibility(View.GONE);
                                productViewHolder.promoBannerLayout.setVisibility(View.GONE);
                                productViewHolder.itemLayout.setVisibility(View.VISIBLE);
                                if (productViewHolder.shopTheLookButton != null) {

                                    productViewHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e1) {

                            }
                            // The layout's own add-to-cart button is always hidden; cart controls
                            // come only from the actions JSON further down.
                            if (productViewHolder.addToCartButton != null) {

                                productViewHolder.addToCartButton.setVisibility(View.GONE);
                            }
                            // Labels are added into labelLayout by the shared helper, which is
                            // given the column count and alignment so it can size them.
                            appDetailsProvider.showAdditionalLabels(mActivity, getString(R.string.tag_analytics_home), productViewHolder.labelLayout, null, product, columns, alignment);
                            // In a two-column carousel each label's discount message is forced to
                            // one line at 9sp. This assumes every label child contains
                            // txt_discount_message.
                            if (layoutModel.getLayout_id().equals("horizontal_carousel") && columns.equals("2")) {
                                int childCount = productViewHolder.labelLayout.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    TextView discountView = productViewHolder.labelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                                    discountView.setLines(1);
                                    discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                                }
                            }
                            // Out-of-stock products get a half-transparent image and the
                            // out-of-stock text. The else branch resets both, since the holder may
                            // have shown an out-of-stock product before.
                            boolean isOutOfStock = product.isOutOfStock();
                            if (isOutOfStock) {
                                productViewHolder.productImage.setAlpha(0.5f);
                                productViewHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                productViewHolder.productImage.setAlpha(1.0f);
                                productViewHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            // Titles are parsed as HTML, so tags in the title render rather than
                            // show; an empty or null title clears the text left by a previous
                            // product.
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                productViewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                            } else {
                                productViewHolder.productName.setText("");
                            }
                            if (showItemsInline) {
                                ArrayList<ProductModel> itemList = new ArrayList<>();
                                itemList.add(product);
                                loadProductPrices(itemList, this, false, productViewHolder.discountedPrice, productViewHolder.mrpPrice);
                            }

                            // The formatter runs after the raw title is set and receives the
                            // TextView, so its result is what the card finally shows.
                            cartUtils.bindProductLabels(product, productViewHolder.productName, null, null);
                            if (configJson != null) {

                                try {
                                    // The review count view is tagged with the product id, and
                                    // both review views travel to loadReviews in ConfigModel slots
                                    // object3 and object4.
                                    productViewHolder.reviewCountText.setTag(product.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = productViewHolder.reviewCountText;
                                    configModel.object4 = productViewHolder.ratingBar;
                                    appDetailsProvider.loadReviews(mActivity.getApplicationContext(), product, configJson, configModel);
                                } catch (Exception e1) {

                                }
                            }
                            // The overlay is brought to the front after the other views are
                            // filled, so it stays drawn above them.
                            if (productViewHolder.stickerLayout != null) {
                                productViewHolder.stickerLayout.bringToFront();
                            }
                            // The section's layout id is passed along so the image loader can
                            // choose how to size or crop for that layout.
                            loadProductImage(picasso, productViewHolder.productImage, productViewHolder.imageProgress, product.getImageInfo(), layoutModel.getLayout_id());
                            // The strike-through flag is ORed in, so other paint flags already on
                            // the view are kept.
                            productViewHolder.mrpPrice.setPaintFlags(productViewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // Corner action slots are emptied because a recycled holder still
                            // carries the badges and icons added for its previous product; only
                            // layouts that have these slots get cleared.
                            if (productViewHolder.bottomLeftActions != null) {
                                productViewHolder.bottomLeftActions.removeAllViews();
                                productViewHolder.bottomRightActions.removeAllViews();
                                productViewHolder.topRightActions.removeAllViews();
                                productViewHolder.topLeftActions.removeAllViews();
                            }

                            try {

                                // Sticker, prices and discount all come from the first variant
                                // only. A product with no variants skips this block and keeps
                                // whatever these views held before.
                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                                    Variant variant = product.getVariantList().get(0);

                                    try {
                                        // A failing sticker is ignored so prices still render.
                                        applyProductSticker(productViewHolder.stickerLayout, productViewHolder.stickerImage, productViewHolder.stickerTitle,
                                                variant, product, productViewHolder.productImage, productViewHolder.stickerProgress
                                        );
                                    } catch (Exception e1) {}
                                    final float total_discount = variant.getTotal_discount();
                                    final float price = variant.getPrice();
                                    final float original_price = variant.getOriginal_price();
                                    // An original price of 0 or less means there is nothing to
                                    // strike through, so the view is hidden; for example 0.0 hides
                                    // it, while 49.0 is shown via formatOriginalPrice("49.0").
                                    if (showOriginalPrice && original_price > 0.0F) {
                                        productViewHolder.mrpPrice.setVisibility(View.VISIBLE);
                                        String originalText = cartUtils.formatPrice(String.valueOf(original_price), "product.compare_at_price");
                                        productViewHolder.mrpPrice.setText(originalText);
                                    } else {
                                        productViewHolder.mrpPrice.setVisibility(View.GONE);
                                    }
                                    if (showPrice) {

                                        // The price view is styled from the variant before its
                                        // text is set; the price goes through formatPrice with the
                                        // "product.price" key.
                                        appDetailsProvider.applyPriceStyle(mActivity, productViewHolder.discountedPrice, variant, product);
                                        String priceString = cartUtils.formatPrice(String.valueOf(price), "product.price");
                                        productViewHolder.discountedPrice.setText(priceString);
                                    } else {
                                        productViewHolder.discountedPrice.setVisibility(View.GONE);
                                    }
                                    // The discount goes to a corner slot instead of the
                                    // discountPercent view when discounts are off, the card has
                                    // two columns, or the holder has no discountPercent view. Of
                                    // those cases only two-column cards do anything below.
                                    if (!showDiscount || columns.equals("2") || productViewHolder.discountPercent == null) {
                                        if (columns.equals("2")) {


                                            if (total_discount > 0.0F) {
                                                // Corner placement needs the theme's grid config to
                                                // have "discount_percentage" with a "position". For
                                                // example a 20.0 discount with position "top-left"
                                                // adds an inflated badge to topLeftActions. An
                                                // unknown position adds nothing.
                                                if (showDiscount && AppConfig.priceDisplayConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                    JSONObject jsonObject = AppConfig.priceDisplayConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                    if (jsonObject.has("position")) {
                                                        View discountView = mActivity.getLayoutInflater().inflate(R.layout.discount_textview, null);
                                                        TextView textView = discountView.findViewById(R.id.txt_discount_percent);
                                                        // The discount number is formatted first and then
                                                        // inserted into the msg_percentage_off string.
                                                        String discount = cartUtils.formatDiscount(String.valueOf(total_discount));
                                                        textView.setText(String.format(getString(R.string.msg_percentage_off), discount));
                                                        String discountPosition = jsonObject.getString("position");
                                                        switch (discountPosition) {
                                                            case "top-right":
                                                                if (productViewHolder.topRightActions != null) {
                                                                    productViewHolder.topRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (productViewHolder.topLeftActions != null) {
                                                                    productViewHolder.topLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (productViewHolder.bottomRightActions != null) {
                                                                    productViewHolder.bottomRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (productViewHolder.bottomLeftActions != null) {
                                                                    productViewHolder.bottomLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            } else if (showOriginalPrice) {
                                                productViewHolder.mrpPrice.setVisibility(View.INVISIBLE);
                                            } else {
                                                productViewHolder.mrpPrice.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                   else{
                                        // Single-column cards write the percentage into their own
                                        // discountPercent view. A zero discount hides both that
                                        // view and the original price, overriding the visibility
                                        // chosen above.
                                        if(total_discount > 0.0F){
                                            String discount = cartUtils.formatDiscount(String.valueOf(total_discount));
                                            productViewHolder.discountPercent.setVisibility(View.VISIBLE);
                                            productViewHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discount));
                                        }
                                            else {
                                            productViewHolder.mrpPrice.setVisibility(View.GONE);
                                            productViewHolder.discountPercent.setVisibility(View.GONE);
                                        }



                                    }
                                }
                            } catch (Exception e1) {

                            }
                            // Actions are rebuilt only when this section has an actions JSON;
                            // actionLayout is cleared first because recycled holders keep their
                            // old action views.
                            if (!TextUtils.isEmpty(actionsJson)) {
                                try {
                                    productViewHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        JSONArray jsonArray = new JSONArray(actionsJson);
                                        LayoutInflater inflater = mActivity.getLayoutInflater();
                                        // Two columns in any horizontal layout puts icon actions
                                        // into the card corners instead of the action row. The
                                        // name mentions carousel but the check covers all four
                                        // horizontal layout ids.
                                        boolean isTwoColumnHorizontalCarousel = columns.equals("2") && (
                                                layoutModel.getLayout_id().equals("1") ||
                                                        layoutModel.getLayout_id().equals("horizontal_scroll")
                                                        || layoutModel.getLayout_id().equals("horizontal_grid")
                                                        || layoutModel.getLayout_id().equals("horizontal_carousel")
                                        );
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String type = jsonObject.getString("type");
                                            boolean actionLayoutVisible = true;
                                            View wrapperView = null;
                                            String layoutId = jsonObject.getString("layout_id");

                                            // Action layout_id "1" is an icon action (favourite,
                                            // share or add to cart); any other id is a cart
                                            // control, either a quantity stepper for "2" or a
                                            // single button.
                                            if (layoutId.equals("1")) {
                                                wrapperView = inflater.inflate(R.layout.product_action_item, null);
                                                if (isTwoColumnHorizontalCarousel) {
                                                    // In the two-column horizontal case the compact item
                                                    // layout replaces the one inflated just above.
                                                    wrapperView = inflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                ImageView iconImageView = wrapperView.findViewById(R.id.product_action_item_imgView);
                                                // Action types are matched against string resources,
                                                // so the JSON values must equal those resource
                                                // strings exactly.
                                                if (type.equals(getString(R.string.product_action_fav))) {
                                                    boolean alreadyLiked = false;
                                                    // With wishlist sync on, a product counts as liked
                                                    // only for a logged-in user with a customer record
                                                    // whose wishlist holds the first variant's id.
                                                    // Otherwise a local lookup by product is enough.
                                                    if (AppConfig.ConfigFlags.isWishlistSyncEnabled) {
                                                        alreadyLiked = Utility.getInstance(mActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null
                                                                && dataManager.getWishlistPosition(product, product.getVariantList().get(0).getVariants_Id()) != -1;
                                                    } else {
                                                        alreadyLiked = dataManager.getWishlistPosition(product) != -1;
                                                    }
                                                    Bitmap imageBitmap = null;
                                                    // Liked products show defaultBitmap and others
                                                    // likeBitmap. The "like" or "unlike" tag records the
                                                    // state shown, so the wishlist handler can see it
                                                    // from the icon it receives.
                                                    imageBitmap = alreadyLiked ? defaultBitmap : likeBitmap;
                                                    if (alreadyLiked) {
                                                        iconImageView.setTag("like");
                                                    } else {
                                                        iconImageView.setTag("unlike");
                                                    }
                                                    if (imageBitmap != null)
                                                        iconImageView.setImageBitmap(imageBitmap);
                                                    else {
                                                        iconImageView.setImageResource(R.drawable.fav);
                                                        iconImageView.setTag("unlike");
                                                    }
                                                    // The handler gets the card position, the section's
                                                    // position and the icon view, so it can find the
                                                    // product and update the icon it was given.
                                                    wrapperView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            onWishListClick(position, layoutModel.getPosition(), iconImageView);
                                                        }
                                                    });
                                                } else if (type.equals(getString(R.string.product_action_share))) {

                                                    iconImageView.setImageResource(R.drawable.share);
                                                    // One shared listener serves every card; it reads
                                                    // the position tag set on this wrapper below.
                                                    wrapperView.setOnClickListener(shareClickListener);
                                                } else if (type.equals(getString(R.string.product_action_addtocart))) {

                                                    iconImageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    wrapperView.setOnClickListener(addToCartListener);
                                                } else {
                                                    // Unrecognised action types are still inflated but
                                                    // never added to the card.
                                                    actionLayoutVisible = false;
                                                }

                                                // The last entry in the JSON hides its divider so
                                                // the action row does not end with a separator, even
                                                // when that last entry is not added.
                                                if (jsonArray.length() - 1 == i) {
                                                    TextView divider = wrapperView.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                }
                                                // The position tag is what the shared share and
                                                // add-to-cart listeners read to find the product in
                                                // products.
                                                wrapperView.setTag(position);
                                                if (actionLayoutVisible) {
                                                    if (!isTwoColumnHorizontalCarousel) {
                                                        productViewHolder.actionLayout.addView(wrapperView);
                                                    } else {
                                                        // Corner icons drop their divider and get a fixed
                                                        // small square size with equal top_margin_3 margins
                                                        // on every side. Entries without a "position" are
                                                        // not added anywhere.
                                                        TextView divider = wrapperView.findViewById(R.id.product_action_item_divider);
                                                        divider.setVisibility(View.GONE);

                                                        RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams((int) mActivity.getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                (int) mActivity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        textlp.setMargins((int) mActivity.getResources().getDimension(R.dimen.top_margin_3),

                                                                (int) mActivity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) mActivity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) mActivity.getResources().getDimension(R.dimen.top_margin_3));
                                                        iconImageView.setLayoutParams(textlp);
                                                        if (jsonObject.has("position")) {
                                                            String actionPosition = jsonObject.getString("position");

                                                            switch (actionPosition) {
                                                                case "top-right":
                                                                    if (productViewHolder.topRightActions != null) {
                                                                        productViewHolder.topRightActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                                case "top-left":
                                                                    if (productViewHolder.topLeftActions != null) {
                                                                        productViewHolder.topLeftActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (productViewHolder.bottomRightActions != null) {
                                                                        productViewHolder.bottomRightActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                                case "bottom-left":
                                                                    if (productViewHolder.bottomLeftActions != null) {
                                                                        productViewHolder.bottomLeftActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Cart controls clear actionLayout again, so any
                                                // action views added earlier from this same array
                                                // are removed and the cart control replaces them.
                                                productViewHolder.actionLayout.setVisibility(View.VISIBLE);
                                                productViewHolder.actionLayout.removeAllViews();
                                                // Left-to-right direction keeps the minus, quantity
                                                // and plus order fixed even under a right-to-left
                                                // locale.
                                                productViewHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                if (layoutId.equals("2")) {
                                                    // The quantity shown comes from the local cart
                                                    // snapshot as it is when the card is bound.
                                                    int quantity = CartCounter.getProductQuantity(localCart, product, 0);
                                                    // The grid stepper layout is the default; sections
                                                    // with layout id "2" use the list version instead.
                                                    View addToCartGroupLayout = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                        addToCartGroupLayout = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                    }
                                                    ImageView plusImage = addToCartGroupLayout.findViewById(R.id.product_item_addtocart_plus);
                                                    ImageView minusImage = addToCartGroupLayout.findViewById(R.id.product_item_addtocart_minus);
                                                    final TextView quantitytTextView = addToCartGroupLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                    // Layouts other than "1" and "2" give the quantity
                                                    // text a fixed top_margin_40 width.
                                                    if (!(layoutModel.getLayout_id().equals("1") || layoutModel.getLayout_id().equals("2"))) {
                                                        quantitytTextView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                    }
                                                    // Both buttons carry the product position; the minus
                                                    // handler reads it back from its own tag.
                                                    plusImage.setTag(position);
                                                    minusImage.setTag(position);
                                                    quantitytTextView.setText(String.valueOf(quantity));
                                                    // Plus gets its own listener bound to this section's
                                                    // layoutModel, separate from the adapter's shared
                                                    // addToCartListener.
                                                    AddToCartListener addToCartListener = new AddToCartListener(layoutModel, false);
                                                    plusImage.setOnClickListener(addToCartListener);
                                                    addToCartListener.setPosition(quantity);
                                                    // An empty listener makes the action row clickable,
                                                    // so taps between the stepper buttons are consumed
                                                    // there and do not reach the card's click that opens
                                                    // product details.
                                                    productViewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {


                                                        }
                                                    });
                                                    // Tapping the quantity opens a dialog where the
                                                    // buyer types an exact quantity instead of stepping
                                                    // by one.
                                                    quantitytTextView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {

                                                                final Dialog dialog = new Dialog(mActivity);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.setContentView(R.layout.dialog_edit_qty);
                                                                dialog.setCancelable(true);
                                                                final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                                final TextView submit = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                // The dialog is prefilled with the quantity
                                                                // currently shown on the card.
                                                                text.setText(quantitytTextView.getText().toString());
                                                                submit.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {

                                                                        // Empty input shows a message and leaves the dialog
                                                                        // open; offline submission shows the no-internet
                                                                        // message.
                                                                        if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                            Integer productPosition = position;
                                                                            if (productPosition != null) {
                                                                                if (networkUtils.isConnected()) {

                                                                                    // The dialog is dismissed once the number is read
                                                                                    // and before the cart item is built, so it closes
                                                                                    // even if the products list turns out to be empty.
                                                                                    int requestedQuantity = Integer.parseInt(text.getText().toString());
                                                                                    dialog.dismiss();
                                                                                    if (products != null && products.size() > 0) {
                                                                                        // The product is fetched again from products by
                                                                                        // position rather than taken from the bound
                                                                                        // variable.
                                                                                        final ProductModel product = products.get(productPosition);
                                                                                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                                                        // The item is built as available with an unknown
                                                                                        // stock level of -1, always for the first variant.
                                                                                        shoppingCartItem.setAvailQuantity(-1);
                                                                                        shoppingCartItem.setAvailableForSale(true);
                                                                                        // A null selling plan becomes an empty string before
                                                                                        // the cart key is built, because the key includes
                                                                                        // the selling plan.
                                                                                        if (shoppingCartItem.getSelling_plan_id() == null) {
                                                                                            shoppingCartItem.setSelling_plan_id("");
                                                                                        }
                                                                                        shoppingCartItem.setProduct(product);
                                                                                        shoppingCartItem.setQuantity(requestedQuantity);
                                                                                        boolean isUpdate = false;
                                                                                        shoppingCartItem.setVariantIndex(0);
                                                                                        shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                                        // The key combines variant id, custom attributes,
                                                                                        // product, selling plan and the
                                                                                        // "excluded_attributes" preference, so it finds the
                                                                                        // same cart line the cart itself uses.
                                                                                        String cartKey = CartCounter.buildCartKey(shoppingCartItem.getVariant_id(),
                                                                                                shoppingCartItem.getCustomAttributes(),
                                                                                                shoppingCartItem.getProduct(),
                                                                                                shoppingCartItem.getSelling_plan_id(),
                                                                                                preferences.getString("excluded_attributes", null)
                                                                                        );
                                                                                        Bundle properties = new Bundle();
                                                                                        int cartIndex = CartCounter.findCartItemIndex(localCart, cartKey);
                                                                                        int resuourceId = R.string.tag_update;
                                                                                        // A line not yet in the cart with a positive request
                                                                                        // is an add. For example, a card showing 0 and input
                                                                                        // 3 sends TAG add with isUpdate false. If the card
                                                                                        // showed a quantity above 0 but the key was not
                                                                                        // found, the same request is sent as an update.
                                                                                        if (cartIndex == -1 && requestedQuantity > 0) {
                                                                                            int addResourceId;
                                                                                            if (quantity > 0) {
                                                                                                shoppingCartItem.setQuantity(requestedQuantity);
                                                                                                properties.putString("TAG", getString(R.string.tag_update));
                                                                                                properties.putInt("ID", quantity);
                                                                                                isUpdate = true;
                                                                                                addResourceId = R.string.tag_update;
                                                                                            } else {
                                                                                                properties.putString("TAG", getString(R.string.add));
                                                                                                addResourceId = R.string.add;
                                                                                            }
                                                                                            properties.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                            properties.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                            properties.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                            // Limespot sections pass their extra details as
                                                                                            // "SOURCE" so the cart action can attribute the add.
                                                                                            if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                                                                                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                                    properties.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                                }

                                                                                            }
                                                                                            // Section and product positions let the cart result
                                                                                            // find and refresh this exact card.
                                                                                            properties.putInt("adapter_position", layoutModel.getPosition());
                                                                                            properties.putInt("product_position", productPosition);
                                                                                            performCartAction(shoppingCartItem, addResourceId, productPosition, isUpdate, properties, requestedQuantity);
                                                                                        } else {
                                                                                            // An existing line, or a request of 0 or less, is an
                                                                                            // update or delete. For example, input 5 on a line
                                                                                            // holding 2 sends TAG update with ID 2. Input 0
                                                                                            // sends TAG delete with the item quantity set to the
                                                                                            // current cart quantity.
                                                                                            if (requestedQuantity > 0) {
                                                                                                shoppingCartItem.setQuantity(requestedQuantity);
                                                                                                properties.putString("TAG", getString(R.string.tag_update));
                                                                                                properties.putInt("ID", quantity);
                                                                                            } else {
                                                                                                properties.putString("TAG", getString(R.string.delete));
                                                                                                shoppingCartItem.setQuantity(CartCounter.getProductQuantity(localCart, product, 0));
                                                                                                resuourceId = R.string.delete;
                                                                                            }
                                                                                            // "ID" always ends up holding the quantity the card
                                                                                            // showed when bound, whatever branch ran above.
                                                                                            properties.putInt("ID", quantity);
                                                                                            properties.putBoolean("send_order_details", true);
                                                                                            properties.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                            properties.putInt("product_position", productPosition);
                                                                                            properties.putInt("adapter_position", layoutModel.getPosition());
                                                                                            // This path always passes isUpdate true and asks for
                                                                                            // order details to be sent with the action.
                                                                                            performCartAction(shoppingCartItem, resuourceId, productPosition, true, properties, requestedQuantity);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    showMessage(getResources().getString(R.string.internet_unavailble));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    }
                                                                });
                                                                dialog.show();
                                                            } catch (Exception e1) {

                                                            }

                                                        }
                                                    });
                                                    // Minus lowers the shown quantity by one; a card
                                                    // already showing "0" ignores the tap.
                                                    minusImage.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {

                                                                AnalyticsLogger.log(logTag + "product_action_LinearLayout-removeCartLayout");
                                                                if (!quantitytTextView.getText().toString().equals("0")) {
                                                                    // The position comes from the tag set on minusImage,
                                                                    // not from the bound position variable.
                                                                    final Integer position = (Integer) v.getTag();

                                                                    if (position != null) {


                                                                        if (networkUtils.isConnected()) {
                                                                            // The new quantity is derived from the text on
                                                                            // screen. For example, "3" gives 2 and sends an
                                                                            // update with ID 3, while "1" gives 0 and sends a
                                                                            // delete.
                                                                            final int oldquantity = Integer.parseInt(quantitytTextView.getText().toString());
                                                                            final int requestedQuantity = oldquantity - 1;
                                                                            if (products != null && products.size() > 0) {

                                                                                final ProductModel product = products.get(position);
                                                                                // The progress dialog is shown before the cart
                                                                                // action starts; performCartAction is not called
                                                                                // here when offline or when products is empty.
                                                                                progressDialog.setMessage(getResources().getString(
                                                                                        R.string.please_wait));
                                                                                progressDialog.show();

                                                                                ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                                                shoppingCartItem.setProduct(product);
                                                                                shoppingCartItem.setAvailQuantity(-1);
                                                                                shoppingCartItem.setAvailableForSale(true);
                                                                                if (shoppingCartItem.getSelling_plan_id() == null) {
                                                                                    shoppingCartItem.setSelling_plan_id("");
                                                                                }

                                                                                shoppingCartItem.setQuantity(requestedQuantity);
                                                                                shoppingCartItem.setVariantIndex(0);
                                                                                // The minus path always targets the first variant
                                                                                // and builds no cart key, unlike the quantity
                                                                                // dialog.
                                                                                shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                                                                Bundle properties = new Bundle();
                                                                                int resourceId = R.string.tag_update;

                                                                                if (requestedQuantity > 0) {
                                                                                    properties.putString("TAG", getString(R.string.tag_update));
                                                                                    properties.putInt("ID", oldquantity);
                                                                                } else {
                                                                                    properties.putString("TAG", getString(R.string.delete));
                                                                                    resourceId = R.string.delete;
                                                                                }
                                                                                properties.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                properties.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                properties.putInt("adapter_position", layoutModel.getPosition());
                                                                                properties.putInt("product_position", position);
                                                                                // Minus always goes through the update path with
                                                                                // isUpdate true, with the tag choosing between
                                                                                // update and delete.
                                                                                performCartAction(shoppingCartItem, resourceId, position, true, properties, requestedQuantity);


                                                                            }
                                                                        } else {
                                                                            // Offline taps dismiss any open dialogs before
                                                                            // showing the no-internet message.
                                                                            dismissDialogs();
                                                                            showMessage(getResources().getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e1) {

                                                                // Any failure in the minus handler dismisses dialogs
                                                                // so a progress dialog is not left on screen.
                                                                dismissDialogs();
                                                            }
                                                        }
                                                    });
                                                    productViewHolder.actionLayout.addView(addToCartGroupLayout);
                                                } else {
                                                    // Other cart layout ids show a single add-to-cart
                                                    // button handled by the shared addToCartListener.
                                                    View productCartLayout = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                    if (jsonObject.has("theme")) {
                                                        JSONObject ThemeJsonObject = jsonObject.getJSONObject("theme");
                                                        RelativeLayout mainLayout = productCartLayout.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView countText = productCartLayout.findViewById(R.id.product_item_addtocart_textView);

                                                        // Theme colours are parsed from "bg_color" and
                                                        // "title_color"; a malformed colour throws, and the
                                                        // catch below then stops building the remaining
                                                        // actions for this card.
                                                        mainLayout.setBackgroundColor(Color.parseColor(ThemeJsonObject.getString("bg_color")));

                                                        countText.setTextColor(Color.parseColor(ThemeJsonObject.getString("title_color")));
                                                    }
                                                    // The position tag lets the shared addToCartListener
                                                    // find this card's product.
                                                    productCartLayout.setTag(position);
                                                    productCartLayout.setOnClickListener(addToCartListener);
                                                    productViewHolder.actionLayout.addView(productCartLayout);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e1) {
                                    // A failure in the actions JSON only loses the card's actions;
                                    // prices and text bound above stay as they are.
                                    e1.printStackTrace();
                                }
                            }
                            final ProductModel productModel = product;
                            // Tapping the card opens product details with the product under "TAG"
                            // and "ID" 0, scaling up from the tapped card's bounds.
                            productViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.log(logTag + "gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                                    Intent intent = new Intent(mActivity.getApplicationContext(), ProductDetailsActivity.class);
                                    intent.putExtra("TAG", productModel);
                                    // Only limespot sections add their extra details as "TYPE"
                                    // plus the home page as "SOURCE PAGE".
                                    if (layoutModel.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);
                                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                                    Bundle bundle = options.toBundle();
                                    mActivity.startActivity(intent, bundle);
                                }
                            });

                            // The holder records its position and is stored as the root view's
                            // tag, so code holding only the root view can get back to the holder.
                            productViewHolder.position = position;
                            productViewHolder.rootView.setTag(productViewHolder);
                        }
                        break;

                    case 2:
                        ArrowViewHolder arrowViewHolder = (ArrowViewHolder) holder;
                        // The arrow tile opens the section's full list with its category, title
                        // and id.
                        arrowViewHolder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(mActivity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel),
                                        layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                // For limespot sections a fresh LayoutModel is filled field by
                                // field from this section's values and sent as "LIMESPOT", with
                                // "TAG" set to "LIMESPOT" and the home page as the source.
                                if (layoutModel.getType().equals("limespot")) {

                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel layout_model = new LayoutModel();
                                    layout_model.setLimit(layoutModel.getLimit());
                                    layout_model.setType(layoutModel.getType());
                                    layout_model.setOriginalLimit(layoutModel.getOriginalLimit());
                                    layout_model.setId(layoutModel.getId());
                                    layout_model.setLayout_id(layoutModel.getLayout_id());
                                    layout_model.setName(layoutModel.getName());
                                    layout_model.setExtra_details(layoutModel.getExtra_details());
                                    layout_model.setCategoryModel(layoutModel.getCategoryModel());
                                    layout_model.setPosition(layoutModel.getPosition());
                                    layout_model.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", layout_model);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }


                                startActivity(intent);
                                // Replaces the default activity transition with a right-in,
                                // left-out slide.
                                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);

                            }
                        });
                        break;
                }
            } catch (Exception e1) {
                // Bind failures are printed instead of thrown, so one bad product leaves a partly
                // filled card rather than crashing the list.
                e1.printStackTrace();
            }
        }

        /**
         * Takes the product list from the layout. After this call, the listeners index into that
         * list.
         */
        public void setLayoutModel(LayoutModel layout) {

            this.products = layout.getProductModel();

        }

        /**
         * Reports zero rows for a null or empty list. Otherwise the count is the products that
         * came, at most the layout limit, plus cornerRadius, so a limit of 6 with 4 products and
         * cornerRadius 0 gives 4 rows.
         */
        @Override
        public int getItemCount() {
            if (products == null || products.size() == 0) {
                return 0;
            }
            return (Math.min(layoutModel.getLimit(), products.size()) + cornerRadius);
        }

        /**
         * Handles a wishlist tap from a row. position picks the product and becomes
         * lastSelectedPosition, while listposition is sent on as the adapter position so the reply
         * can find the row. There are two modes: a customer wishlist that needs the network and a
         * signed-in customer, and a device wishlist that needs neither.
         */
        public void onWishListClick(int position, int listposition, ImageView imgWish) {
            lastSelectedPosition = position;
            ProductModel product = products.get(lastSelectedPosition);
            AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // Customer-wishlist mode. With no network it only shows the offline toast and sends
            // nothing.
            if (AppConfig.WishlistConfig.syncWithServer) {
                if (networkUtils.isConnected()) {
                    // If either the login flag or the SDK customer is missing, the login screen
                    // opens with request code 201 and no wishlist request is sent, so the tap has
                    // no effect until the user signs in.
                    if (!Utility.getInstance(mActivity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        // The request always carries TAG "add", whether the item is being added or
                        // removed. VARIANT takes the first variant's id, so the product must have
                        // at least one variant.
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putInt("adapter_position", listposition);
                        bundle.putInt("product_position", lastSelectedPosition);
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        sendRequest(HANDLE_WISHLIST, bundle);
                        // The icon and its "like"/"unlike" tag flip at once, before any reply
                        // comes back. The view's tag must be set, or toString fails.
                        if (imgWish.getTag().toString().equalsIgnoreCase("unlike")) {
                            imgWish.setTag("like");
                            imgWish.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            isPrefetchDone = true;
                        } else {
                            imgWish.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.like_icon));
                            imgWish.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            isPrefetchDone = true;
                        }
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // Device-wishlist mode. A position of -1 means the product is not yet saved, so
                // the toast says adding; any other position means it is being removed. The request
                // sent after this has no VARIANT key.
                if (dataManager.getWishlistPosition(product) != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    isPrefetchDone = true;
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    isPrefetchDone = true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", listposition);
                bundle.putInt("product_position", lastSelectedPosition);
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest(HANDLE_WISHLIST, bundle);
            }
        }

        /**
         * Same wishlist flow as onWishListClick. Here the row position fixed at construction is
         * sent as adapter_position, and the product index is read from the view tag.
         */
        class WishListClickListener implements View.OnClickListener {
            int position;

            public WishListClickListener(int position1) {
                position = position1;
            }

            @Override
            public void onClick(View v) {
                // Unlike onWishListClick, this path never changes the icon or shows a toast in
                // customer mode; it only sends the request.
                lastSelectedPosition = (Integer) v.getTag();
                ProductModel product = products.get(lastSelectedPosition);
                AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                if (AppConfig.WishlistConfig.syncWithServer) {
                    if (networkUtils.isConnected()) {
                        if (!Utility.getInstance(mActivity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(intent, 201);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putInt("adapter_position", position);
                            bundle.putInt("product_position", lastSelectedPosition);
                            bundle.putParcelable(getString(R.string.wish_list), product);
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                            sendRequest(HANDLE_WISHLIST, bundle);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    if (dataManager.getWishlistPosition(product) != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        isPrefetchDone = true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        isPrefetchDone = true;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putInt("adapter_position", position);
                    bundle.putInt("product_position", lastSelectedPosition);
                    bundle.putParcelable(getString(R.string.wish_list), product);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest(HANDLE_WISHLIST, bundle);
                }
            }
        }

        /**
         * Decides on a tap whether a product can go straight into the cart or needs the variant
         * chooser. If it needs the chooser but lacks full details, it fetches them first.
         */
        class AddToCartListener implements View.OnClickListener {

            private LayoutModel layout;
            private int currentPosition;
            int adapterPosition;
            boolean useVariantTitle;

            /**
             * Captures the layout's position once as adapterPosition; the selectable flag decides
             * whether the variant options text becomes the variant title.
             */
            public AddToCartListener(LayoutModel layout, boolean selectable) {
                adapterPosition = layout.getPosition();
                this.layout = layout;
                useVariantTitle = selectable;
            }

            /**
             * Sets the value that turns a plain add into a quantity update in onClick.
             */
            public void setPosition(int currentPosition) {
                this.currentPosition = currentPosition;
            }

            @Override
            public void onClick(View v) {
                // Views with no Integer tag are ignored, and so are empty product lists.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (networkUtils.isConnected()) {
                        if (products != null && products.size() > 0) {
                            ProductModel product = products.get(position);
                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String variantID = "";
                            String variantOptions = "";
                            // Only the first variant is looked at. With no variants, variantID and
                            // variantOptions stay empty, so the direct-add test can pass only
                            // through a missing hasOptions.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant smartVariants = product.getVariantList().get(0);
                                if (smartVariants.getVariants_Id() != null) {
                                    variantID = smartVariants.getVariants_Id();
                                }
                                variantOptions = buildVariantOptionsText(product, smartVariants);
                            }


                            String variantTitle;
                            // When the title is not taken from the options, the default title
                            // string is used, which makes the contains test below true.
                            if (useVariantTitle) {
                                variantTitle = variantOptions;
                            } else {
                                variantTitle = getResources().getString(R.string.default_title_value);
                            }

                            boolean hasOptions = shouldShowVariantOptions(product);
                            // Add straight to the cart when there is no variant to choose
                            if ((!TextUtils.isEmpty(variantID) && variantTitle.contains(getResources().getString(R.string.default_title_value))) || !hasOptions) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();

                                boolean isUpdate = false;
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(1);
                                // The item always starts as the first variant with quantity 1,
                                // available quantity -1 and for-sale true; a missing selling plan
                                // becomes an empty string.
                                item.setAvailQuantity(-1);
                                item.setAvailableForSale(true);
                                if (item.getSelling_plan_id() == null) {
                                    item.setSelling_plan_id("");
                                }
                                item.setVariantIndex(0);
                                // This reads variant 0 directly, so a product with no variants
                                // that reaches here through the missing-options case must still
                                // have one variant.
                                item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle bundle = new Bundle();
                                int type;
                                bundle.putString("TAG", getString(R.string.add));
                                int messageId = R.string.add;
                                // Example: with useVariantTitle false and currentPosition 2, type
                                // becomes 3, the quantity is set to 3, TAG becomes the update tag
                                // with ID 2, and isUpdate is true. If currentPosition is 0, type
                                // stays 1 and the request is a plain add.
                                if (!useVariantTitle && currentPosition > 0) {
                                    type = currentPosition + 1;
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", currentPosition);
                                    item.setQuantity(type);
                                    messageId = R.string.tag_update;
                                    isUpdate = true;
                                } else {
                                    type = 1;
                                }

                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), item);
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                // Limespot layouts add their extra details as SOURCE, so the cart
                                // request keeps where the product came from; blank details are
                                // left out.
                                if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                // Hands the finished item, the message id, the row positions and
                                // the quantity type to the shared cart action.
                                performCartAction(item, messageId, position, isUpdate, bundle, type);
                            } else {
                                // Chooser branch. An out-of-stock product only gets a toast and
                                // does not start a fetch.
                                if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else {
                                    // Incomplete products show alertDialog, unless the activity is
                                    // finishing, and request full details. Errors from showing the
                                    // dialog are printed and then ignored.
                                    if (!product.isAllDetailsAvailable()) {//show progress bar to download remaining data
                                        if (!requireActivity().isFinishing()) {
                                            try {
                                                alertDialog.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ConfigModel configModel = new ConfigModel();
                                        configModel.object1 = metafieldIdentifiers;
                                        // The callback swaps the fetched product into the list at
                                        // the same position and opens the chooser only if it has
                                        // options. A non-product result just closes the dialogs.
                                        appDetailsProvider.fetchProductDetails(mActivity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object object) {
                                                if (alertDialog != null || alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }

                                                if (progressDialog != null || progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                if (object != null && (object instanceof ProductModel)) {
                                                    ProductModel productNew = (ProductModel) object;
                                                    productNew.setIsAllDetailsAvailable(true);
                                                    if (productNew.getOptionList() != null && productNew.getOptionList().size() > 0) {
                                                        // Removing by object and then inserting at position
                                                        // keeps the row order, so later taps on this row
                                                        // read the complete product.
                                                        products.remove(product);
                                                        products.add(position, productNew);
                                                        if (alertDialog != null || alertDialog.isShowing()) {
                                                            alertDialog.dismiss();
                                                        }
                                                        if (productNew.getOptionList() != null && productNew.getOptionList().size() > 0) {
                                                            VariantChooserFragment smartVariantsFragment = new VariantChooserFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                            bundle.putParcelable("TAG", productNew);
                                                            smartVariantsFragment.setArguments(bundle);
                                                            smartVariantsFragment.show(mActivity.getSupportFragmentManager(), smartVariantsFragment.getTag());
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object object) {
                                                // On failure only the dialogs close; the product
                                                // stays incomplete, so the next tap fetches again.
                                                dismissDialogs();
                                            }
                                        });
                                    } else {
                                        // Already complete, so the check below opens the chooser
                                        // at once, without a fetch.
                                        product.setIsAllDetailsAvailable(true);
                                    }

                                }

                                // Runs right after the fetch has started. A product still being
                                // fetched is incomplete here, so only products that were already
                                // complete open the chooser at this point.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        VariantChooserFragment smartVariantsFragment = new VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        smartVariantsFragment.setArguments(bundle);
                                        smartVariantsFragment.show(mActivity.getSupportFragmentManager(), smartVariantsFragment.getTag());

                                    }
                                }
                            }

                        }
                    } else {
                        // With no network, any open dialogs close and the offline toast shows;
                        // nothing is added.
                        dismissDialogs();
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int position;
            ImageView productImage;
            TextView productName;
            TextView discountedPrice;
            TextView mrpPrice;
            LinearLayout ratingLayout;
            LinearLayout itemLayout;
            LinearLayout labelLayout;

            LinearLayout actionLayout;
            LinearLayout topLeftActions;
            LinearLayout topRightActions;
            LinearLayout bottomLeftActions;
            LinearLayout bottomRightActions;
            ImageView removeIcon;
            TextView outOfStockText;
            ImageView playIcon;
            TextView discountPercent;
            DotProgressBar imageProgress;
            Button addToCartButton;
            View rootView;

            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            TextView shopTheLookButton;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            DotProgressBar stickerProgress;

            TextView stickerTitle;
            RatingBar ratingBar;
            TextView reviewCountText;


            /**
             * Binds views by id, then adapts sizes and styles to layoutModel's layout id and to
             * columns. A width or height of -1 means no size was given, and the matching sizing
             * steps are skipped.
             */
            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                rootView = itemView;
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                labelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);

                // Layout id 1 and the three horizontal ids use the grid item's view ids. Every
                // other id takes the list ids in the else branch, and there itemLayout and the
                // promo and shop-the-look views stay null.
                if (layoutModel.getLayout_id().equalsIgnoreCase("1") ||
                        layoutModel.getLayout_id().equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {

                    productName = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    itemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);

                    // Two-column layout id 1 grids get four corner action slots, an even card
                    // margin and alignment handling for title and prices.
                    if (columns.equals("2") && layoutModel.getLayout_id().equalsIgnoreCase("1") ) {

                        topLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);


                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // The same top_margin_1 dimension is used on all four sides, so
                            // neighbouring cards in both columns are spaced evenly.
                            params.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1));
                            cardView.setLayoutParams(params);
                        }

                        FlowLayout priceLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Start alignment moves title, price row, price flow and labels to the
                        // left edge and lays prices out side by side. Labels are stretched to full
                        // width first so their gravity has room to act.
                        if (!alignment.equals("center")) {
                            LinearLayout titleLinear = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinear = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);

                            titleLinear.setGravity(Gravity.START);
                            priceLinear.setGravity(Gravity.START);
                            priceLinear.setOrientation(LinearLayout.HORIZONTAL);
                        priceLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams priceParams = (FlowLayout.LayoutParams) mrpPrice.getLayoutParams();
                            mrpPrice.setLayoutParams(priceParams);
                            if (labelLayout != null) {
                                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                labelLayout.setLayoutParams(labelParams);
                                labelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceLayout.setGravity(Gravity.CENTER);
                        }
                        // The rating row stays centred in both alignment modes.
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);

                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);

                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    // Corner action slots are bound for every two-column cell of the grid-style
                    // ids, not only for layout id 1.
                    if (columns.equals("2")) {

                        topLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }

                    // The promo banner is made taller than the product image by the top_margin_50
                    // dimension. For example, height 400 with that dimension resolving to 150 px
                    // gives a 550 px banner, while shop-the-look keeps exactly 400.
                    if (height!=-1) {
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        shopTheLookImage.getLayoutParams().height = height;

                    }
                    // Promo and shop-the-look widths match the product cell, so all variants
                    // occupy the same slot in a row.
                    if (width!=-1) {
                        promoBannerImage.getLayoutParams().width = width;
                        promoBannerLayout.getLayoutParams().width = width;
                        shopTheLookLayout.getLayoutParams().width = width;
                    }
                } else {
                    // List-style cells use different ids for name, image and remove icon.
                    productName = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                }

                // These views are looked up for every layout id. Any id missing from the inflated
                // layout leaves its field null.
                stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);

                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewCountText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                playIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);

                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);

                try {

                    // With a width, the image gets a fixed width x height. With -1, only the width
                    // changes, taking containerHeight, and the height stays as inflated. Any
                    // exception here is caught so that holder creation still completes.
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    } else {
                        productImage.getLayoutParams().width = containerHeight;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                // Scroll items are one pixel wider than requested and fill the row's height.
                if (layoutModel.getLayout_id().equals("horizontal_scroll")) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    // The measured item height is reused for the arrow cell
                    itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so each holder writes
                            // bannerHeight once, after its first full layout pass.
                            itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            itemLayout.getMeasuredWidth();
                            // Shared field: each scroll item that lays out overwrites it, so arrow
                            // cells created afterwards use the most recent measured height.
                            bannerHeight = itemLayout.getMeasuredHeight();
                        }
                    });
                    // Two-column scroll rows shrink text to 12 sp for the name and discounted
                    // price and 10 sp for the list price. Each label's txt_discount_message
                    // becomes a single 9 sp line.
                    if (columns.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        int childCount = labelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView labelText = (TextView) labelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            labelText.setLines(1);
                            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                }else if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {

                    // Two-column cells fill their frame in both directions. Single-column cells
                    // fill the width and wrap their height.
                    if (columns.equals("2")) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        itemLayout.setLayoutParams(layoutParams);

                    }else{
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayout.setLayoutParams(layoutParams);
                    }
                }else if ((layoutModel.getLayout_id().equals("horizontal_carousel") || layoutModel.getLayout_id().equals("horizontal_grid"))) {
                    // With start alignment configured, labels get full width, a 10 px left margin
                    // and start gravity.
                    if(!alignment.equals("center")&&labelLayout!=null){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 0, 0, 0);
                        labelLayout.setLayoutParams(layoutParams);
                        labelLayout.setGravity(Gravity.START);
                    }
                    if(ratingLayout!=null){
                        // Fixing the rating row to the top_margin_15 height keeps it the same
                        // height in every cell.
                        ratingLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_15);
                    }
                    // Width gets one extra pixel, as in the scroll layout, to match the arrow
                    // cell.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width+1, FrameLayout.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    // Same text shrinking as two-column scroll rows, and both prices are also
                    // limited to one line.
                    if (columns.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        mrpPrice.setLines(1);
                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        discountedPrice.setLines(1);

                        int childCount = labelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                             TextView labelText = (TextView) labelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            labelText.setLines(1);
                            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                    // The shop-the-look label is set to 7 sp. Any exception thrown here is
                    // ignored.
                    try{
                        if(shopTheLookButton!=null){
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                        }
                    }catch (Exception e){

                    }

                }

                // Runs for every layout id, after the image has been sized.
                AnalyticsTracker.prepareImageView(context, productImage, imageProgress);
            }
        }
    }
    /**
     * Set to true after each wishlist toast, whether the item was being added or removed.
     */
    private boolean isPrefetchDone = false;

    /**
     * Binding switches on holder.getItemViewType(), and each case casts the holder to a fixed
     * class. CollectionViewHolder serves types 0, 1, 6, 7, 10, 11, 13, 14, 16 and 18;
     * BannerViewHolder serves 2 and 12; RowAdapterHolder serves 3, 4, 8 and 19; GridHolder serves
     * 5. A holder of another class throws ClassCastException, which is caught only in cases 11 and
     * 18.
     */
    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds only the strip whose background type 5 colours; the grid populate methods receive
         * the whole holder.
         */
        public class GridHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public GridHolder(View v) {
                super(v);
                horizontalLayout = (LinearLayout) v.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holds no views. onBindViewHolder never casts to it, so any row given this holder must
         * carry a view type that reaches the default branch.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Shared by most section types, which differ only in the layout they inflate: rectangular
         * promo or circle promo.
         */
        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout bannerLayout;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * rootView is kept for setTag, and bannerPager's id anchors the bottom_overlap indicator
         * rule.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            AutoScrollViewPager bannerPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View view) {
                super(view);
                rootView = view;
                bannerPager = (AutoScrollViewPager) view.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);

            }
        }
        private int currentPosition = 0;

        @Override
        public int getItemViewType(int position) {
            // The type string of the section at this position decides the view type. Layout id
            // only matters for promo.
            LayoutModel model = layoutModels.get(position);
            String type = model.getType();
            switch (type) {
                case "banner_grid":
                    return 16;
                case "data_source_api":
                    return 18;
                case "animated_promo":
                    return 7;
                case "banner":
                    return 2;
                case "banner_dynamic_shelf":
                    return 12;
                case "products":
                    return 4;
                case "tab_banner":
                    return 13;
                case "productcollection":
                    return 3;
                case "nosto":
                    return 19;
                // Promo with layout id 1 or square, compared without case so "SQUARE" also
                // matches, gets 0, the rectangular banner. Any other id, for example "circle",
                // gets 1, the circle layout.
                case "promo":
                    if (model.getLayout_id().equalsIgnoreCase("1")) {
                        return 0;
                    }
                    if (model.getLayout_id().equalsIgnoreCase("square")) {
                        return 0;
                    }
                    return 1;
                case "card_banner":
                    return 14;
                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
                case "dynamic_shelf":
                    return 10;
                case "announcement_promo":
                    return 6;
                case "limespot":
                    return 8;
                case "webview":
                    return 11;
                case "staggered":
                    return 5;
                // Unrecognised types render as a rectangular promo banner (0) rather than being
                // dropped.
                default:
                    return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every layout is inflated with a null parent, so the layout_ attributes on each XML
            // root are not applied at inflate time.
            switch (viewType) {
                case 0:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 1:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner_circle, null);
                        return new CollectionViewHolder(view);
                    }
                // banner and banner_dynamic_shelf share the auto-scrolling pager holder.
                case 2:
                case 12:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_banner, null);
                        return new BannerViewHolder(view);
                    }
                // productcollection, products, limespot and nosto share the collection product row
                // holder.
                case 3:
                case 4:
                case 8:
                case 19:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_collectionproducts, null);
                        return new RowAdapterHolder(view);
                    }
                case 5:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_staggred_view_horizontal_main, null);
                        return new GridHolder(view);
                    }
                // announcement_promo, animated_promo, dynamic_shelf, webview, tab_banner,
                // card_banner, banner_grid and data_source_api all use the rectangular promo
                // layout with a CollectionViewHolder.
                case 6:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 7:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 9:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_dummy_search_layout, null);
                        return new EmptyViewHolder(view);
                    }
                case 10:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 11:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 13:
                case 14:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 16:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                case 18:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new CollectionViewHolder(view);
                    }
                // Only 15 and 17 reach here among the gaps in the numbering, and getItemViewType
                // never returns them.
                default:
                    return null;
            }
        }


        /**
         * Number of extra cells counted on top of the models; at 0 the item count equals the model
         * count.
         */
        private int cellPosition =0;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Final because the click listeners created below capture it and read it later, when
            // the user taps.
            final LayoutModel layout = layoutModels.get(position);
            switch (holder.getItemViewType()) {
                // Everything in this case runs inside the try, so a wrong holder class, a cast of
                // the layout params or a failure in addWebView leaves the row half-bound instead
                // of ending the bind.
                case 11:
                    try {
                        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        if (layout.getLimit() == 0) {
                            collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                            if (layout.getPosition() == emptyPositionCount)
                                emptyPositionCount++;
                        } else {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            // The first visible row gets the home_layout_2_margin_bottom dimension
                            // as top margin; other rows get only bottomMargin beneath.
                            if (position == emptyPositionCount)
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                            else
                                param.setMargins(0, 0, 0, bottomMargin);
                            collectionViewHolder.collectionsLayout.setLayoutParams(param);
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                            // Children are cleared before addWebView, so a reused holder does not
                            // keep views built for an earlier row.
                            collectionViewHolder.collectionsLayout.removeAllViews();
                            addWebView(collectionViewHolder.collectionsLayout, layout, false);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // and this case has no try, so a bad bg_color ends the bind here. An empty or null
                // colour keeps the current background.
                case 10:
                    CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        // Unlike the other strips, the first visible row here gets the dimension
                        // both above and below, rather than bottomMargin below.
                        if (position == emptyPositionCount)
                            param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        else
                            param.setMargins(0, 0, 0, bottomMargin);
                        collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // The old children are removed first, so populateBannerLayout always
                        // starts from an empty vertical LinearLayout.
                        collectionViewHolder.collectionsLayout.removeAllViews();
                        populateBannerLayout(collectionViewHolder.collectionsLayout, layout, true);
                    }
                    break;
                // Types 0, 1 and 7 share one binding and differ only in what
                // populateCollectionLayout does with the row. Only the first visible row gets its
                // params rewritten; other rows keep the params they already had.
                case 0:
                case 1:
                case 7:
                    CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        collectionHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionHolder.collectionsLayout.getLayoutParams();
                            // layout_id "2" gets the dimension on all four sides and a horizontal
                            // strip. Any other id gets a top margin only and a vertical strip.
                            // equalsIgnoreCase is called on the id, so a null layout_id throws
                            // here.
                            if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                param.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            }
                            collectionHolder.collectionsLayout.setLayoutParams(param);
                        }
                        if (layout.getLayout_id().equalsIgnoreCase("2")) {
                            collectionHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        populateCollectionLayout(collectionHolder.collectionsLayout, layout);
                    }
                    break;
                // Both banner types bind the same way; only a layout type of
                // "banner_dynamic_shelf" changes the sizing.
                case 2:
                case 12:
                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                    // Marking the holder non-recyclable keeps it, and the page listener added
                    // below, bound to this one row.
                    bannerViewHolder.setIsRecyclable(false);
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        bannerViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    } else {
                        bannerViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    }
                    // A zero limit hides only the pager and its dots. The bannerLayout keeps its
                    // background and still takes space from its own params.
                    if (layout.getLimit() == 0) {
                        bannerViewHolder.bannerPager.setVisibility(LinearLayout.GONE);
                        bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (layout.getType().equals("banner_dynamic_shelf")) {
                            // Integer division sizes the shelf. Example: containerHeight 800 and
                            // shelf_multiplier 2 give 800 / 4 = 200 and then 400 pixels; 803 would
                            // also give 200 before scaling. The limit is non-zero here, so the
                            // multiplier applies to any positive limit, and a negative limit keeps
                            // the plain quarter height.
                            int height = containerHeight / 4;
                            if (layout.getLimit() > 0) {
                                height = height * layout.getShelf_multiplier();
                            }
                            bannerViewHolder.bannerPager.getLayoutParams().height = height;
                        } else {
                            // A "square" banner takes the display width in pixels as its height.
                            // Every other id uses containerHeight unchanged.
                            if (layout.getLayout_id().equalsIgnoreCase("square")) {
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int displayWidth = displayMetrics.widthPixels;
                                bannerViewHolder.bannerPager.getLayoutParams().height = displayWidth;
                            } else {
                                bannerViewHolder.bannerPager.getLayoutParams().height = containerHeight;
                            }
                        }
                        // extra_details is parsed as JSON. indicator_position "none" hides the
                        // dots. "bottom_overlap" gives the dots fresh wrap-content params that
                        // align them with the pager's bottom edge, centred, lifted by
                        // top_margin_2. Any other value, or a missing key, leaves the dots as they
                        // are, and malformed JSON is caught and dropped.
                        if (!TextUtils.isEmpty(layout.getExtra_details())) {
                            try {
                                JSONObject jsonObject = new JSONObject(layout.getExtra_details());
                                if (!jsonObject.isNull("indicator_position")) {
                                    switch (jsonObject.getString("indicator_position")) {
                                        case "none":
                                            bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                        case "bottom_overlap":
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.removeRule(RelativeLayout.BELOW);
                                            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.top_margin_2);
                                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerViewHolder.bannerPager.getId());
                                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            bannerViewHolder.indicatorLayout.setLayoutParams(layoutParams);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // The timer string becomes an int. An empty string or one that
                        // Integer.parseInt rejects gives 0. The value is multiplied by 1000 before
                        // it reaches the pager, so "5" becomes 5000.
                        int timer;
                        if (!TextUtils.isEmpty(layout.getTimer())) {
                            try {
                                timer = Integer.parseInt(layout.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                timer = 0;
                            }
                        } else {
                            timer = 0;
                        }

                        // New params replace whatever bannerLayout had: full width, wrap height
                        // and bottomMargin underneath, on every bind with a non-zero limit.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, bottomMargin);
                        bannerViewHolder.bannerLayout.setLayoutParams(params);
                        // A new adapter is built on every bind from the context, this row and the
                        // shared bannerClickListener. Its single overridden method has an empty body.
                        BaseViewPagerAdapter<BannerModel> bannerAdapter = new BaseViewPagerAdapter<BannerModel>(HomeLayoutFragment.this.context, layout.getList(), bannerClickListener) {
                            @Override
                            public void loadImage(ImageView imageView, int layoutSize, BannerModel model) {
                            }

                        };
                        bannerViewHolder.bannerPager.setAdapter(bannerAdapter, timer * 1000);

                        bannerAdapter.notifyDataSetChanged();


                        // The dots are first drawn as limit dots with the first one selected; a
                        // negative limit skips this.
                        if (layout.getLimit() > 0) {
                            addPageIndicators(bannerViewHolder.indicatorLayout, layout.getLimit(), 0);
                        }

                        bannerAdapter.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                // The selected dot is the page position modulo limit, so with a
                                // limit of 3, page 7 selects dot 1. A new listener is added on
                                // each bind of this row.
                                addPageIndicators(bannerViewHolder.indicatorLayout, layout.getLimit(), position % layout.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }
                        });
                    }
                    // The holder is stored as the root view's tag, so code holding only the view
                    // can get the holder back.
                    bannerViewHolder.rootView.setTag(bannerViewHolder);
                    break;
                // Types 3, 8 and 19 bind the same header, arrangement and progress state. They
                // differ only in the click extras and in which load call runs at the end.
                case 3:
                case 8:
                case 19:

                    RowAdapterHolder rowAdapterHolder = (RowAdapterHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        rowAdapterHolder.contentLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        // An empty or null name hides the title and leaves the header to the
                        // view-all label.
                        if (!TextUtils.isEmpty(layout.getName())) {
                            rowAdapterHolder.titleText.setVisibility(View.VISIBLE);
                            rowAdapterHolder.titleText.setText(layout.getName());
                        } else {
                            rowAdapterHolder.titleText.setVisibility(View.GONE);
                        }
                        // The label text comes from the "lable" key, spelled as stored. A blank
                        // label hides the view-all text, and a missing key leaves its visibility
                        // unchanged. A row with no extra_details object always shows the view-all
                        // text.
                        if (layout.getExtra_details_object() != null) {
                            try {
                                JSONObject jsonObject = layout.getExtra_details_object();
                                if (jsonObject.has("lable")) {
                                    if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                        rowAdapterHolder.viewAllText.setVisibility(View.VISIBLE);
                                        rowAdapterHolder.viewAllText.setText(jsonObject.getString("lable"));
                                    } else {
                                        rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        } else {
                            rowAdapterHolder.viewAllText.setVisibility(View.VISIBLE);
                        }
                        // The header row collapses only when there is neither a title nor a
                        // visible label. Nothing in this case sets it visible again.
                        if (TextUtils.isEmpty(layout.getName()) && rowAdapterHolder.viewAllText.getVisibility() == View.GONE) {
                            rowAdapterHolder.titleLayout.setVisibility(View.GONE);
                        }

                        // The first visible row gets the dimension on left, top and right, with
                        // bottomMargin below. The "1" and horizontal branches below replace
                        // contentLayout's params, so this margin lasts only for layout_id "2" and
                        // unknown ids.
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rowAdapterHolder.contentLayout.getLayoutParams();
                            int dimen = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            param.setMargins(dimen, dimen, dimen, bottomMargin);
                            rowAdapterHolder.contentLayout.setLayoutParams(param);
                        }
                        // The view-more tap opens ProductActivity with the row's category model,
                        // name and ID, using the right-in/left-out transition. For view type 8 it
                        // also adds a tag, the source page and a new LayoutModel copied field by
                        // field. That copy carries limit, type, original limit, id, layout id,
                        // name, extra details, category model, position and timer, but not the
                        // product list or the colour.
                        rowAdapterHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layout.getName());
                                intent.putExtra("ID", layout.getId());
                                if (holder.getItemViewType() == 8) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    final LayoutModel layout1 = new LayoutModel();
                                    layout1.setLimit(layout.getLimit());
                                    layout1.setType(layout.getType());
                                    layout1.setOriginalLimit(layout.getOriginalLimit());
                                    layout1.setId(layout.getId());
                                    layout1.setLayout_id(layout.getLayout_id());
                                    layout1.setName(layout.getName());
                                    layout1.setExtra_details(layout.getExtra_details());
                                    layout1.setCategoryModel(layout.getCategoryModel());
                                    layout1.setPosition(layout.getPosition());
                                    layout1.setTimer(layout.getTimer());
                                    intent.putExtra("LIMESPOT", layout1);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        // Clearing the product list sends cache-disabled rows to the null branch
                        // of the progress check below. That branch shows the spinner and content
                        // while the request runs.
                        if (layout.isCache_disabled()) {
                            layout.setProductModel(null);
                        }
                        // layout_id selects the arrangement. "1" is a two-column grid, "2" a
                        // single column, "horizontal_scroll" a horizontal list, "horizontal_grid"
                        // a horizontal grid with rowCount rows, and "horizontal_carousel" the
                        // centre-zoom scroller instead of the RecyclerView. Each branch stores its
                        // adapter in the holder and in adapterByPosition. An unknown id leaves the
                        // holder's previous setup in place.
                        switch (layout.getLayout_id()) {
                            case "1":
                                final ProductAdapter innerProductAdapter = new ProductAdapter(layout);
                                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(gridLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                // Locale layout direction is applied only when a language is
                                // selected; the horizontal arrangements always force
                                // left-to-right.
                                if (AppConfig.appDetails.getSelectedLanguage() != null) {
                                    rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                rowAdapterHolder.productRecyclerView.setAdapter(innerProductAdapter);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.viewAllLayout.setVisibility(View.VISIBLE);
                                // This branch checks the label again so it can also toggle
                                // viewMoreLayout. With no extra_details, view-more is shown while
                                // the label text stays hidden from the line above.
                                if (layout.getExtra_details_object() != null) {
                                    try {
                                        JSONObject jsonObject = layout.getExtra_details_object();
                                        if (jsonObject.has("lable")) {
                                            if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                                rowAdapterHolder.viewAllText.setVisibility(View.VISIBLE);
                                                rowAdapterHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                                rowAdapterHolder.viewAllText.setText(jsonObject.getString("lable"));
                                            } else {
                                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);
                                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                } else {
                                    rowAdapterHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                }
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.NORMAL);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                rowAdapterHolder.productRecyclerView.setLayoutParams(params);

                                // Fresh params give the content the dimension on both sides, zero
                                // top and bottomMargin below. This drops any first-row top margin
                                // set earlier.
                                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contentLayoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contentLayoutParams);


                                rowAdapterHolder.innerAdapter = innerProductAdapter;
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "2":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter innerAdapter = new ProductAdapter(layout);
                                final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(layoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                if (AppConfig.appDetails.getSelectedLanguage() != null) {
                                    rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setAdapter(innerAdapter);
                                rowAdapterHolder.innerAdapter = innerAdapter;
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.NORMAL);
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "horizontal_scroll":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter horizontalProductAdapter = new ProductAdapter(layout, 1);
                                final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.productRecyclerView.setAdapter(horizontalProductAdapter);
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.NORMAL);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                // The horizontal list wraps its width and gets top_margin_10 on
                                // the left and bottom and top_margin_5 on the right.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams);

                                rowAdapterHolder.innerAdapter = horizontalProductAdapter;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                // Horizontal rows drop the side margins and keep only
                                // bottomMargin. When no colour is given, they set an explicit
                                // white background so a reused holder does not keep an earlier
                                // row's colour.
                                RelativeLayout.LayoutParams contendLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }

                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);

                                break;

                            case "horizontal_grid":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter horizontalProductAdapter_2 = new ProductAdapter(layout);
                                // The row count becomes the number of grid rows stacked along the
                                // horizontal scroll. Any value of 1 or less, including 0 or a
                                // negative one, gives a single row, while 3 gives three.
                                int rowCount = 1;
                                if (layout.getRowCount() > 1) {
                                    rowCount = layout.getRowCount();
                                }
                                final GridLayoutManager horizontalLayoutManager_2 = new GridLayoutManager(context, rowCount, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager_2);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.productRecyclerView.setAdapter(horizontalProductAdapter_2);
                                RelativeLayout.LayoutParams layoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams_2.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_2);

                                // Horizontal grid and carousel titles are bold, and the other
                                // arrangements set the title style to NORMAL.
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);

                                rowAdapterHolder.innerAdapter = horizontalProductAdapter_2;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_2.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_2);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }

                                // Unlike the other listeners, this one looks up the model again
                                // through getAdapterPosition at tap time, so it follows
                                // whichever row the holder shows when tapped. The extras are built
                                // the same way as in the view-more listener.
                                rowAdapterHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        LayoutModel collectionViewModel = layoutModels.get(holder.getAdapterPosition());
                                        Intent intent = new Intent(context, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), collectionViewModel.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), collectionViewModel.getName());
                                        intent.putExtra("ID", collectionViewModel.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            final LayoutModel layout1 = new LayoutModel();
                                            layout1.setLimit(collectionViewModel.getLimit());
                                            layout1.setType(collectionViewModel.getType());
                                            layout1.setOriginalLimit(collectionViewModel.getOriginalLimit());
                                            layout1.setId(collectionViewModel.getId());
                                            layout1.setLayout_id(collectionViewModel.getLayout_id());
                                            layout1.setName(collectionViewModel.getName());
                                            layout1.setExtra_details(collectionViewModel.getExtra_details());
                                            layout1.setCategoryModel(collectionViewModel.getCategoryModel());
                                            layout1.setPosition(collectionViewModel.getPosition());
                                            layout1.setTimer(collectionViewModel.getTimer());
                                            intent.putExtra("LIMESPOT", layout1);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                });

                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);

                                break;

                            case "horizontal_carousel":

                                final ProductAdapter carouselProductAdapter = new ProductAdapter(layout);
                                // The carousel swaps visibility so that only the centre-zoom
                                // scroller shows. Items move with a 150 ms transition, and the
                                // initial item comes from the row's selected position.
                                rowAdapterHolder.productRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);
                                rowAdapterHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                                rowAdapterHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.centerZoomRecyclerView.setAdapter(carouselProductAdapter);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                                        .setMinScale(0.8f)
                                        .build());
                                rowAdapterHolder.centerZoomRecyclerView.scrollToPosition(layout.getSelected_postion());

                                RelativeLayout.LayoutParams layoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_3);

                                rowAdapterHolder.innerAdapter = carouselProductAdapter;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_3.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_3);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }
                                // The whole header opens ProductActivity for the carousel, using
                                // the row captured at bind time rather than a fresh lookup.
                                rowAdapterHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), layout.getName());
                                        intent.putExtra("ID", layout.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            final LayoutModel layout1 = new LayoutModel();
                                            layout1.setLimit(layout.getLimit());
                                            layout1.setType(layout.getType());
                                            layout1.setOriginalLimit(layout.getOriginalLimit());
                                            layout1.setId(layout.getId());
                                            layout1.setLayout_id(layout.getLayout_id());
                                            layout1.setName(layout.getName());
                                            layout1.setExtra_details(layout.getExtra_details());
                                            layout1.setCategoryModel(layout.getCategoryModel());
                                            layout1.setPosition(layout.getPosition());
                                            layout1.setTimer(layout.getTimer());
                                            intent.putExtra("LIMESPOT", layout1);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                });
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            default:
                                break;
                        }
                        // Progress state follows the product list. An empty list shows the
                        // spinner, and a non-empty one hides it and shows the content. A null list
                        // changes the view only when caching is off, showing both spinner and
                        // content; otherwise earlier visibility stays.
                        if (layout.getProductModel() != null) {
                            if (layout.getProductModel().size() == 0) {
                                rowAdapterHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                rowAdapterHolder.progressBar.setVisibility(View.GONE);
                                rowAdapterHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (layout.isCache_disabled()) {
                                rowAdapterHolder.progressBar.setVisibility(View.VISIBLE);
                                rowAdapterHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // A load is started on every bind, including when a row scrolls back into
                        // view. Type 8 goes to requestLimespotLayout. Type 19 goes to loadProducts
                        // with the holder and also hides view-more, overriding earlier settings.
                        // Everything else in this case, type 3, goes to requestCollectionProducts.
                        if (holder.getItemViewType() == 8) {
                            requestLimespotLayout(layout);
                        } else if (holder.getItemViewType() == 19) {
                            loadProducts(layout, rowAdapterHolder);
                            rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                        } else {
                            requestCollectionProducts(layout);
                        }
                    }
                    break;
                // Type 4 shares the holder with the product rows but always shows the name as the
                // title with view-more hidden. It has no colour, label or click setup, and ends
                // with requestProductsByIds.
                case 4:
                    rowAdapterHolder = (RowAdapterHolder) holder;
                    if (layout.getLimit() == 0) {
                        rowAdapterHolder.contentLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rowAdapterHolder.contentLayout.getLayoutParams();
                            int dimen = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            param.setMargins(dimen, dimen, dimen, bottomMargin);
                            rowAdapterHolder.contentLayout.setLayoutParams(param);
                        }
                        rowAdapterHolder.titleText.setText(layout.getName());
                        rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);
                        // One adapter is built before the switch and used by "1", "2" and
                        // "horizontal_scroll"; the grid and carousel branches build their own.
                        ProductAdapter productAdapter = new ProductAdapter(layout);
                        switch (layout.getLayout_id()) {
                            case "1":
                                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(gridLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.viewAllLayout.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                rowAdapterHolder.productRecyclerView.setLayoutParams(params);
                                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contentLayoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contentLayoutParams);
                                // Rows for "1", "2" and "horizontal_scroll" are flagged as
                                // decorated on the model before their adapter is attached.
                                layout.setIs_item_decorated(true);
                                rowAdapterHolder.productRecyclerView.setAdapter(productAdapter);
                                rowAdapterHolder.innerAdapter = productAdapter;
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "2":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(layoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                layout.setIs_item_decorated(true);
                                rowAdapterHolder.productRecyclerView.setAdapter(productAdapter);
                                rowAdapterHolder.innerAdapter = productAdapter;
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            // Unlike type 3, no locale direction is applied in this case;
                            // horizontal arrangements force left-to-right.
                            case "horizontal_scroll":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                layout.setIs_item_decorated(true);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams);
                                rowAdapterHolder.productRecyclerView.setAdapter(productAdapter);
                                rowAdapterHolder.innerAdapter = productAdapter;
                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams contentLayoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contentLayoutParams_2.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contentLayoutParams_2);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "horizontal_grid":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter horizontalProductAdapter_2 = new ProductAdapter(layout);
                                int rowCount = 1;
                                if (layout.getRowCount() > 1) {
                                    rowCount = layout.getRowCount();
                                }
                                final GridLayoutManager horizontalLayoutManager_2 = new GridLayoutManager(context, rowCount, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager_2);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.productRecyclerView.setAdapter(horizontalProductAdapter_2);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams_2.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_2);

                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);

                                rowAdapterHolder.innerAdapter = horizontalProductAdapter_2;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_3.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_3);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "horizontal_carousel":
                                final ProductAdapter carouselProductAdapter = new ProductAdapter(layout);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);
                                rowAdapterHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                                rowAdapterHolder.centerZoomRecyclerView.setAdapter(carouselProductAdapter);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                                        .setMinScale(0.8f)
                                        .build());
                                RelativeLayout.LayoutParams layoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams_3.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));

                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_3);

                                rowAdapterHolder.innerAdapter = carouselProductAdapter;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_2.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_2);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }

                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            default:
                                break;
                        }
                        // Only a non-null product list changes the progress state here. There is
                        // no cache-disabled branch as in type 3.
                        if (layout.getProductModel() != null) {
                            if (layout.getProductModel().size() == 0) {
                                rowAdapterHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                rowAdapterHolder.progressBar.setVisibility(View.GONE);
                                rowAdapterHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        requestProductsByIds(layout);
                    }
                    break;
                // A zero-limit grid still advances emptyPositionCount but is not hidden; the
                // populate methods receive it as is.
                case 5:
                    GridHolder gridHolder = (GridHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        gridHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0 && layout.getPosition() == emptyPositionCount) {
                        emptyPositionCount++;
                    }
                    // The id is matched exactly and case-sensitively, with the spelling
                    // "horizantal_large"; every other id, including a differently spelled one,
                    // gets the staggered grid.
                    if (layout.getLayout_id().equals("horizantal_large")) {
                        populateVerticalGrid(gridHolder, layout);
                    } else {
                        populateStaggeredLayout(gridHolder, layout);
                    }
                    break;
                // For the first visible row, layout_id "2" gets a top margin only, while other ids
                // also get bottomMargin below.
                case 6:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            } else {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        }
                        // Any exception from populateBanners is dropped, leaving the section
                        // as far as it got.
                        try {
                            populateBanners(collectionViewHolder.collectionsLayout, layout);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Nested grids always get the dimension as bottom margin and no top margin,
                // whatever their position.
                case 16:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        param.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        populateNestedGrid(collectionViewHolder, layout);
                    }
                    break;
                // A zero-limit tab banner is not hidden, and bindTabBanner runs for every row
                // regardless of its limit. This reverses the usual rule: the first visible row
                // gets no top margin, and later rows get the dimension above.
                case 13:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        if (position == emptyPositionCount)
                            param.setMargins(0, 0, 0, bottomMargin);
                        else
                            param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                    }
                    bindTabBanner(collectionViewHolder, layout);
                    break;
                // For layout_id "2", the first visible row gets the dimension on all sides and a
                // horizontal strip; other ids get it above and below and a vertical strip. The
                // main banner area falls back to white when there is no colour.
                case 14:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                param.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        }
                        if (layout.getLayout_id().equalsIgnoreCase("2")) {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                            collectionViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                        } else {
                            collectionViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                        }
                        populateCollection(collectionViewHolder, layout);
                    }
                    break;
                // Any exception here, from the cast, the network check or the load, is dropped and
                // the row stays empty.
                case 18:
                    try {
                        collectionViewHolder = (CollectionViewHolder) holder;
                        // load the row from its url only when a connection is available
                        if (networkUtils.isConnected()) {
                            loadDynamicLayout(layout.getUrl(), position, collectionViewHolder);
                        } else {
                            // Offline, populateRecyclerView is called with null instead of a fetched
                            // result.
                            populateRecyclerView(null);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;


            }
        }

        @Override
        public int getItemCount() {
            // With 3 models and cellPosition 0 this returns 3; with a null or empty list it
            // returns cellPosition alone, so at 0 the list shows no rows.
            return (layoutModels != null && layoutModels.size() > 0) ? layoutModels.size() + cellPosition : cellPosition;
        }

        public class RowAdapterHolder extends RecyclerView.ViewHolder {

            ProductAdapter innerAdapter;
            RecyclerView productRecyclerView;
            DiscreteScrollView centerZoomRecyclerView;
            TextView titleText;
            TextView viewAllText;
            ImageView arrowImage;
            RelativeLayout viewAllLayout;
            RelativeLayout viewMoreLayout;
            RelativeLayout titleLayout;
            DotProgressBar progressBar;
            RelativeLayout contentLayout;
            TextView topSeparator ;

            public RowAdapterHolder(View itemView) {
                super(itemView);

                productRecyclerView =  itemView.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecyclerView = itemView.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText =  itemView.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = itemView.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout =  itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                viewAllLayout = itemView.findViewById(R.id.view_all_layout);
                titleLayout =  itemView.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar =  itemView.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout =  itemView.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage =  itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tints the arrow with a resource color resolved through the inherited activity
                // field, so that field must be set before holders are created.
                arrowImage.setColorFilter(ContextCompat.getColor(mActivity.getApplicationContext(),R.color.register_button_color));
                topSeparator = (TextView)itemView.findViewById(R.id.view_top_seperator) ;
                // Forces the content view to full width and wrap-content height; any exception is
                // swallowed, for example when the inflated layout has no home_content_view and
                // findViewById returns null, leaving the row with its inflated params.
                try{
                    RelativeLayout rLayout = (RelativeLayout) itemView.findViewById(R.id.home_content_view);
                    rLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                catch (Exception ex){}
            }
        }
    }


    /**
     * Message codes compared against Message.what in MessageHandler; any other code goes to the
     * base Handler.
     */
    private static final int HANDLE_LIMESPOT = 59;
    private static final int HANDLE_COLLECTIONS = 55;
    private static final int HANDLE_WISHLIST = 10;


    int containerMarginBottomValue = 0;

    /**
     * Fills layout with one horizontal row per leaf LayoutModel. When the model has child layouts,
     * it recurses into each with isNestedBanner false and ignores its own list, so every child
     * adds its own row. The layout is not cleared first, so each call appends to what is already
     * there.
     */
    private void populateBannerLayout(LinearLayout layout, LayoutModel layoutModel, boolean isNestedBanner) {
        layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenwidth = getResources().getDisplayMetrics().widthPixels;

        final Picasso picasso = ImageLoaderFactory.getImageLoader(getContext());


        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            // Nested layouts are rendered one after another into the same container
            for (int i = 0; i < layoutModel.getLayoutModels().size(); i++) {
                populateBannerLayout(layout, (LayoutModel) layoutModel.getLayoutModels().get(i), false);

            }
        } else {

            // Integer division: with containerHeight 803, tempHeight is 200; a limit of 2 gives
            // 400 px, and a limit of zero or below keeps 200.
            int tempHeight = (containerHeight) / 4;
            int height = 0;
            if (layoutModel.getLimit() > 0) {
                height = tempHeight * layoutModel.getLimit();
            } else {
                height = tempHeight;
            }

            LinearLayout outLayout = new LinearLayout(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            outLayout.setLayoutParams(param);
            outLayout.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<BannerModel> bannerModels = layoutModel.getList();

            if (bannerModels != null && bannerModels.size() > 0) {
                // Each view gets weight 1 against a sum equal to the list size, so four banners
                // take a quarter of the width each; entries skipped for an empty URL still count
                // in that sum.
                outLayout.setWeightSum(bannerModels.size());
                for (int j = 0; j < bannerModels.size(); j++) {
                    final BannerModel model = bannerModels.get(j);

                    final String bannerUrl = model.getBanner_url();
                    // Banners without a URL get no view and no click handler.
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        View view = inflater.inflate(R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;

                        view.setLayoutParams(layoutParams);

                        final ImageView iv = (ImageView) view.findViewById(R.id.popular_offer_1);
                        final int imageHeight = height;
                        // The loop index is stored as the tag so the click listener can recover
                        // the banner's position.
                        view.setTag(j);
                        iv.getLayoutParams().height = imageHeight;
                        // Banners whose image type is gif go through the Glide chain with the
                        // placeholder drawable; all others go through the loader held in picasso
                        // with imageHeight passed along.
                        if (!TextUtils.isEmpty(model.getImage_type()) && model.getImage_type().equals("gif")) {
                            Glide.with(this)
                                    .load(bannerUrl)
                                    .timeout(30000)
                                    .error(R.drawable.icon_product_no_image)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(iv);
                        } else {
                            picasso.load(bannerUrl).resize(0, imageHeight).into(iv, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    // Retry with a resizing transformation before showing the placeholder
                                    if (isAdded()) {
                                        // isAdded guards the retry because this error callback can
                                        // arrive after the fragment has been detached, when
                                        // context can no longer be relied on.
                                        picasso.load(bannerUrl).transform(new ResizeTransformation(context, screenwidth, imageHeight)).into(iv, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // Both attempts failed, so the placeholder drawable
                                                // is shown instead.
                                                iv.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int index = 0;
                                try {
                                    // Reads back the index stored by setTag(j); model is captured
                                    // per iteration, so each view reports its own banner.
                                    index = Integer.parseInt(view.getTag().toString());
                                } catch (Exception ex) {
                                    // falls back to the first banner
                                }
                                handleBannerClick(getString(R.string.tag_type_promo), model, index);

                            }
                        });
                        // Nested banners skip the row and go straight into layout; the recursive
                        // call always passes false, so only an outside caller passing true reaches
                        // this branch.
                        if (isNestedBanner) {
                            layout.addView(view);
                        } else {
                            outLayout.addView(view);
                        }
                    }

                }
                if (!isNestedBanner) {
                    layout.addView(outLayout);
                }
            } else {

                // A leaf with no banners hides the whole layout, even if earlier siblings have
                // already added rows to it.
                layout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fills layout with up to getLimit() collection tiles, clearing it first; a null or empty list
     * hides the layout and returns before anything is removed.
     */
    private void populateCollectionLayout(LinearLayout layout, LayoutModel layoutModel) {

        ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            return;
        }

        layout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenwidth = getResources().getDisplayMetrics().widthPixels;

        final Picasso picasso = ImageLoaderFactory.getImageLoader(getContext());


        // Each tile's weight is 1/limit, so a limit of 3 gives about 0.333 each; with a limit of
        // zero or less the weight stays 0 and the loop below adds no tiles, even though the layout
        // is visible.
        float weight = 0;
        if (layoutModel.getLimit() > 0) {
            weight = 1.0f / layoutModel.getLimit();
        }
        // Stops at the smaller of limit and list size: limit 3 with 5 banners yields 3 tiles, and
        // limit 5 with 2 banners yields 2.
        for (int j = 0; j < layoutModel.getLimit() && j < bannerModels.size(); j++) {
            final BannerModel model = bannerModels.get(j);

            final String bannerUrl = model.getBanner_url();
            if (!TextUtils.isEmpty(bannerUrl)) {
                View view;
                    // Layout id "2" selects the circle template and shows the banner name;
                    // getLayout_id() is dereferenced directly, so it must not be null.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                    } else {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }

                    TextView textView = (TextView) view.findViewById(R.id.home_page_collection_image_layout_textView);
                    // Circle layout shows the banner name
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        textView.setText(model.getBanner_name());
                        textView.setVisibility(View.VISIBLE);
                    }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = weight;   // with a limit of 1 the single collection takes the full width

                view.setLayoutParams(layoutParams);

                final ImageView iv = (ImageView) view.findViewById(R.id.popular_offer_1);
                view.setTag(j);
                // Default height is containerHeight minus the bottom-margin dimension, truncated
                // to int. It is set on the view only for id "1", but for every id other than
                // square it is still the height passed to the loaders.
                int height = containerHeight - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                // If layout id = 1 then the height = container height - margin
                if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                    iv.getLayoutParams().height = height;
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                    // Square layout: height = screen width - both margins
                    int squareScreenHeight = screenwidth - ((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    // If the margin dimension resolves to 24 px on a 1080 px wide screen, the
                    // square height is 1080 - (24 + 24) = 1032.
                    height = squareScreenHeight;
                    iv.getLayoutParams().height = squareScreenHeight;
                }
                // Copied into a final local so the loader error callbacks below can read it.
                final int imageHeight = height;
                if (!TextUtils.isEmpty(model.getImage_type()) && model.getImage_type().equals("gif")) {
                    Glide.with(this)
                            .load(bannerUrl)
                            .timeout(30000)
                            .error(R.drawable.icon_product_no_image)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(iv);
                } else {
                    // Same fallback as the banner rows: the first request, then a
                    // ResizeTransformation retry while the fragment is attached, then the
                    // placeholder drawable.
                    picasso.load(bannerUrl).resize(0, imageHeight).into(iv, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // Retry with a resizing transformation before showing the placeholder
                            if (isAdded()) {
                                picasso.load(bannerUrl).transform(new ResizeTransformation(context, screenwidth, imageHeight)).into(iv, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        iv.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = 0;
                        try {
                            index = Integer.parseInt(view.getTag().toString());
                        } catch (Exception ex) {
                            // falls back to the first banner
                        }
                        handleBannerClick(getString(R.string.tag_type_promo), model, index);

                    }
                });

                // Tiles with an empty URL are skipped, so fewer than limit tiles can appear while
                // each still keeps weight 1/limit.
                layout.addView(view);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline with a data_source_api section present, the list goes through
        // populateRecyclerView(null). Otherwise the existing adapter is told to rebind, so views
        // pick up changes made while the fragment was paused.
        if (hasDataSourceLayout()) {
            populateRecyclerView(null);
        } else {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Forwards a request code and its bundle to the hosting BaseActivity, passing messenger so the
     * reply is delivered to MessageHandler. Nothing is sent while the fragment has no activity.
     */
    public void sendRequest(int key,
                             Bundle bundle) {

        // Key 2 is the top banner request, and it is not repeated once data is loaded.
        if (key == 2 && isDataLoaded) return;

        String message = "sendRequest : ";

        // Builds the label for the log line only; it has no effect on the request. For example key
        // 18 gives "sendRequest : HOME_FEATURED_PRODUCT_REQUEST", and an unlisted key such as 7
        // gives "sendRequest : NOT FOUND".
        message = (key == 11 ? message += "MORE_PAGE_INFO_REQUEST" :
                key == 38 ? message += "MORE_PAGE_MORE_REQUEST" :
                        key == 29 ? message += "PRODUCT_TITLE_REQUEST" :
                                key == 2 ? message += "TOP_BANNER_DATA" :
                                        key == 10 ? message += "WISHLIST_REQUEST" :
                                                key == 18 ? message += "HOME_FEATURED_PRODUCT_REQUEST" :
                                                        (message += "NOT FOUND"));


        Logger.log(logTag, message);
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.sendRequest(key, bundle, messenger);
        }
    }

    /**
     * Counts the sections that need no further loading. When the count equals the section total,
     * it saves an empty "home_arrangement" cache entry for appFeatureId and calls
     * populateRecyclerView(null). An empty list also matches, because 0 equals 0.
     */
    private void checkLayoutsLoaded(boolean skipProductQuery) {
        if (layoutModels != null) {
            int length = layoutModels.size();
            int count = 0;
            for (int i = 0; i < length; i++) {
                LayoutModel layoutModel = layoutModels.get(i);
                // The search bar placeholder never loads data, so it always counts as settled.
                if (!layoutModel.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    // Banner, promo, staggered and shelf types count only when their limit is 0.
                    if (layoutModel.getType().equalsIgnoreCase("card_banner") ||
                            layoutModel.getType().equalsIgnoreCase("banner") ||
                            layoutModel.getType().equalsIgnoreCase("promo") ||
                            layoutModel.getType().equalsIgnoreCase("announcement_promo") ||
                            layoutModel.getType().equalsIgnoreCase("staggered") ||
                            layoutModel.getType().equalsIgnoreCase("dynamic_shelf") ||
                            layoutModel.getType().equalsIgnoreCase("banner_dynamic_shelf")) {
                        if (layoutModel.getLimit() == 0) {
                            count++;
                        }
                    } else if (layoutModel.getLimit() == 0 || (skipProductQuery && ((layoutModel.getProductModel() == null && !layoutModel.isIs_request_sent()) || (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() == 0 && !layoutModel.isIs_request_sent())))) {
                        // Every other type counts when its limit is 0. When skipProductQuery is
                        // true, it also counts when its product list is null or empty and no
                        // request was sent for it. Example: a search bar, a banner with limit 0,
                        // and a section with limit 4, null products and no request sent. This
                        // gives a count of 3 of 3 with skipProductQuery true, but 2 of 3 with
                        // false.
                        count++;
                    }
                } else {
                    count++;
                }

            }
            if (count == length) {
                saveCache("caching", "home_arrangement" + appFeatureId, "");
                populateRecyclerView(null);
            }
        }
    }

    /** Stores value under key in the preferences file of that name (the More page clears "caching"). */
    private void saveCache(String file, String key, String value) {
        mActivity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Sends the products request of a deferred row by its type: Limespot's, products by id, or a collection's. */
    private void requestLayoutData(LayoutModel model) {
        switch (model.getType()) {
            case "limespot":
                requestLimespotLayout(model);
                break;
            case "products":
                requestProductsByIds(model);
                break;
            case "productcollection":
                requestCollectionProducts(model);
                break;
        }
    }

    // Shows a blocking progress dialog while the cart is synced
    private void clearCacheWithDialog() {
        // Does nothing unless cart sync is enabled in AppConfig.
        if (AppConfig.AppFlags.cartSyncEnabled) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            // Not cancelable, so the dialog stays up until syncCart reports back.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHelper.INSTANCE.syncCart(mActivity, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {
                    progressDialog.dismiss();
                }

                // The dialog is dismissed on failure too; otherwise the non-cancelable dialog
                // would stay on screen.
                @Override
                public void onTaskFailed(Object obj) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Replaces layoutModels only when a list is passed. A non-empty list refreshes the adapter and
     * shows the RecyclerView. Null or empty keeps the current list, hides the RecyclerView and
     * shows an error text.
     */
    private void populateRecyclerView(ArrayList<LayoutModel> arrayList) {
        if (arrayList != null)
            this.layoutModels = arrayList;
        if ((arrayList != null) && arrayList.size() > 0) {
            adapter2.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            AnalyticsLogger.log(logTag + "populateRecyclerView-arrayList-size-0");
            recyclerView.setVisibility(android.view.View.GONE);
            // When offline the error is check_internet; when online it is the generic error_msg.
            if (networkUtils.isConnected())
                showError(getString(R.string.error_msg));
            else
                showError(getString(R.string.check_internet));
        }
    }

    /**
     * Handles reply code 10. On a successful request it may show a wishlist toast. It then redraws
     * only the changed product inside the nested adapter stored in adapterByPosition under the
     * section's adapter position.
     */
    private void handleWishListMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                if (!isPrefetchDone) {
                    int id = bundle.getInt("ID");
                    // The toast text depends on the returned ID. Equal to dataManager.WISHLIST_ID
                    // shows adding_to_wishlist; anything else shows remove_from_wishlist.
                    if (id != dataManager.WISHLIST_ID)
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                    else
                        showMessage(getResources().getString(R.string.adding_to_wishlist));


                    isPrefetchDone = false;
                }
                int adapterPosition = bundle.getInt("adapter_position");
                int productPosition = bundle.getInt("product_position");
                // Only the single product item is rebound, not the whole home list. If no holder
                // is stored for that position, the map returns null and the resulting exception is
                // reported below.
                adapterByPosition.get(String.valueOf(adapterPosition)).innerAdapter.notifyItemChanged(productPosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and sent to ErrorReportTask instead of propagating out of the
            // handler.
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Copies the show_video preference, default false, into showVideoEnabled.
     */
    private void loadShowVideoSetting() {
        showVideoEnabled = preferences.getBoolean(getString(R.string.show_video), false);
    }
    /**
     * Requests the "home_page" config with the given JSON and applies each ConfigModel it emits in
     * handleConfig. Errors only change the search bar.
     */
    private void fetchHomeConfig(final JSONObject jsonObject) {

        new GetConfigHandler(mActivity.getApplicationContext(), "home_page", jsonObject)
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }


                    public void handleConfig(final ConfigModel configModel) {
                        try {
                            // The reply may arrive after the fragment has left its activity, and
                            // touching views or resources then would fail, so the method stops
                            // here.
                            if (!HomeLayoutFragment.this.isAdded())
                                return;

                            if (!adEnabled) {
                                // The toolbar title is the feature_name of feature "24".
                                JSONObject jsonObject = cartUtils.getFeatureByAppFeatureId("24");
                                ((BaseActivity) mActivity).setToolbarTitle(jsonObject.getString("feature_name"));
                            }



                        // The bar appears after a 200 ms delay through showSearchBar, which also
                        // wires the tap to openSearch. Otherwise the bar is hidden.
                        if(AppConfig.appDetails.getMenuThemeModel()!=null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top())
                        searchLayout.postDelayed(this::showSearchBar, 200);
                       else
                            searchLayout.setVisibility(View.GONE);

                            // object4 carries flags. tap_to_refresh is read only when present and
                            // not null; otherwise isRefreshRequested keeps its previous value.
                            JSONObject object = null;
                            if (configModel.object4 != null && configModel.object4 instanceof JSONObject) {
                                object = (JSONObject) configModel.object4;
                                if (!object.isNull("tap_to_refresh"))
                                    isRefreshRequested = object.getBoolean("tap_to_refresh");
                            }

                            // Both branches display object1 and then run
                            // checkLayoutsLoaded(false). Only the refresh branch reads
                            // is_new_updates_available and may store object3 in pendingLayouts.
                            if (isRefreshRequested) {
                                if (object != null && !object.isNull("is_new_updates_available")) {
                                    hasNewUpdates = object.getBoolean("is_new_updates_available");
                                    if (hasNewUpdates && configModel.object3 != null) {
                                        pendingLayouts = (ArrayList<LayoutModel>) configModel.object3;
                                    }
                                }
                                if (configModel.object1 != null) {
                                    ArrayList<LayoutModel> arrayList = (ArrayList<LayoutModel>) configModel.object1;
                                    populateRecyclerView(arrayList);
                                    checkLayoutsLoaded(false);
                                }
                            } else {
                                if (configModel.object1 != null) {
                                    ArrayList<LayoutModel> arrayList = (ArrayList<LayoutModel>) configModel.object1;
                                    populateRecyclerView(arrayList);
                                    checkLayoutsLoaded(false);
                                }
                            }
                            // object2 may carry a "reviews" object, which is wrapped in a one-item
                            // list for parseReviews. Parse errors are ignored, leaving the earlier
                            // configJson and metafieldIdentifiers in place.
                            if (configModel.object2 != null) {
                                try {
                                    JSONObject jsonObject1 = (JSONObject) configModel.object2;
                                    if (!jsonObject1.isNull("reviews")) {
                                        configJson = jsonObject1.getJSONObject("reviews");
                                    }
                                    if (configJson != null) {
                                        ArrayList<JSONObject> reviewList = new ArrayList<>();
                                        reviewList.add(configJson);
                                        metafieldIdentifiers = AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(reviewList);
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            // Brought to the front so the updates notice sits above the list.
                            if (hasNewUpdates) {
                                newUpdatesText.setVisibility(View.VISIBLE);
                                newUpdatesText.bringToFront();
                            }

                            // When offline with a data_source_api section, the list goes through
                            // populateRecyclerView(null) again after the config is applied.
                            if (hasDataSourceLayout()) {
                                populateRecyclerView(null);
                            }
                        } catch (Exception ignored) {
                        }

                    }

                    // Makes the bar visible in the theme background colour, raises it above the
                    // list and opens search on tap.
                    private void showSearchBar() {
                        searchLayout.setVisibility(View.VISIBLE);
                        searchLayout.setBackgroundColor(cartUtils.getThemeColor());
                        searchLayout.bringToFront();
                        searchLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openSearch();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a config error the bar is still shown when the theme asks for it on
                        // top or the menu type is "7". No click listener is attached on this path.
                        if(AppConfig.appDetails.getMenuThemeModel()!=null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top()||
                                (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7"))) {
                            searchLayout.setVisibility(View.VISIBLE);
                            searchLayout.setBackgroundColor(cartUtils.getThemeColor());
                            searchLayout.bringToFront();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Chooses between the barcode scanner and the search screen. With barcode search off, or the
     * stored camera flag false, it opens MainActivityContainer with search feature details.
     * Otherwise it starts BarcodeCaptureActivity with autofocus on and flash off.
     */
    private void openSearch() {
        boolean isBarcodeSearchEnabled = preferences.getBoolean(getString(R.string.barcode_scanner), false);
        String searchLayoutID = preferences.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        if (isBarcodeSearchEnabled) {
            // rc is compared below with PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
            int rc = ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA);

            // The stored flag is synced to the current permission state only when the flag already
            // exists. For example, stored false with rc granted becomes true, and stored true with
            // rc denied becomes false.
            if (preferences.contains(getString(R.string.has_camera_permission))) {
                if (!preferences.getBoolean(getString(R.string.has_camera_permission), true) && rc == PackageManager.PERMISSION_GRANTED) {
                    saveBooleanPreference(getString(R.string.has_camera_permission), true);
                } else if (preferences.getBoolean(getString(R.string.has_camera_permission), true) && rc == PackageManager.PERMISSION_DENIED) {
                    saveBooleanPreference(getString(R.string.has_camera_permission), false);
                }
            }
            // With no stored flag the default true applies, so the scanner opens.
            if (preferences.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent = new Intent(mActivity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);
            } else {
                try {
                    // The search screen is described by a JSON string under feature_details
                    // holding container_id and feature_name.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                    jsonObject.put("feature_name", getString(R.string.search));
                    Intent intent = new Intent(mActivity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ignored) {
                }

                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("container_id", "CONTAINER_SEARCH");
                jsonObject.put("feature_name", getString(R.string.search));
                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ignored) {

            }

            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }
    }

    /**
     * Replaces the section at position with one built from the layout fetched for redirect_id, or
     * drops it. The holder's layout is shown while the fetch runs and hidden once a non-empty
     * response is handled.
     */
    private void loadDynamicLayout(String redirect_id, final int position, final LayoutAdapter.CollectionViewHolder holder) {
        // An empty redirect_id or no connection skips the fetch and removes the section straight
        // away in the else branch.
        if (!TextUtils.isEmpty(redirect_id) && networkUtils.isConnected()) {
            holder.collectionsLayout.setVisibility(View.VISIBLE);
            GetLayoutRequest getLayout = new GetLayoutRequest();
            getLayout.fetch(redirect_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    handleDynamicLayout((String) o);
                }

                public void handleDynamicLayout(String response) {
                    // An empty response leaves both the list and the holder unchanged.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            holder.collectionsLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                            CartSync cartSync = CartSync.getInstance(mActivity.getApplicationContext());
                            LayoutModel model = new LayoutModel();
                            model.setPosition(position);
                            // A fresh LayoutModel carrying only the position is passed in. A null
                            // result means the JSON gave no usable section, and the entry is
                            // removed.
                            LayoutModel layoutModel = dynamicLayoutUtility.getHomeLayoutModel(mActivity, model, jsonObject, cartSync);
                            if (layoutModel != null) {
                                // Removing and then adding at the same index keeps the list size
                                // and the positions of all later sections unchanged.
                                layoutModels.remove(position);
                                if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7"))
                                    layoutModels.add(position, layoutModel);
                                else
                                    layoutModels.add(position, layoutModel);
                            } else {
                                // Removal shifts every later section down one index. For example,
                                // removing index 2 of 5 moves indices 3 and 4 to 2 and 3.
                                layoutModels.remove(position);
                            }
                            adapter2.notifyDataSetChanged();
                        } catch (Exception e) {
                            layoutModels.remove(position);
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Skipped once the fragment is detached, since its list and views may no
                    // longer be in use.
                    if (isAdded()) {
                        try {
                            layoutModels.remove(position);
                            adapter2.notifyDataSetChanged();
                            holder.collectionsLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            try {
                layoutModels.remove(position);
                adapter2.notifyDataSetChanged();
                // Clears any earlier content from the holder before hiding it.
                holder.collectionsLayout.removeAllViews();
                holder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }

    }

    // Only the first sticker whose conditions match is applied
    public void applyProductSticker(LinearLayout bottomLayoutProduct, ImageView stickerOverlay,
                                    TextView imageTitle,
                                    Variant variant,
                                    ProductModel productModel,
                                    ImageView productImage,
                                    DotProgressBar stickerLoader) {
        // The whole body is guarded, so a JSON or view error leaves the views as they were at that
        // point.
        try {
            // Stickers come from the product_image_sticker preference as a JSON array; an empty
            // value means no sticker handling.
            String productStickers = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(productStickers)) {
                JSONArray productStickersArray = new JSONArray(productStickers);
                for (int i = 0; i < productStickersArray.length(); i++) {
                    JSONObject stickerObject = productStickersArray.getJSONObject(i);
                    // A sticker is considered only with show true, a non-null and non-empty
                    // conditions array, and a non-null variant.
                    if (stickerObject.has("show") && stickerObject.getBoolean("show")) {
                        if (!stickerObject.isNull("conditions")) {
                            JSONArray conditionsJsonArray = stickerObject.getJSONArray("conditions");
                            if (conditionsJsonArray.length() > 0 && variant != null) {
                                // The variant in object1 and the product in object2 are the inputs
                                // for matchesConditions.
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = variant;
                                configModel.object2 = productModel;
                                boolean conditionMatch = appDetailsProvider.matchesConditions(conditionsJsonArray, configModel);
                                if (conditionMatch) {
                                    bottomLayoutProduct.setVisibility(View.VISIBLE);
                                    // The title is hidden so the sticker container takes its place
                                    // above the image.
                                    imageTitle.setVisibility(View.GONE);
                                    bottomLayoutProduct.bringToFront();
                                    if (stickerObject.has("type")) {
                                        String type = stickerObject.getString("type");
                                        if (!TextUtils.isEmpty(type)) {
                                            if (type.equalsIgnoreCase("image")) {
                                                String url = stickerObject.getString("url");
                                                if (!TextUtils.isEmpty(url)) {
                                                    // The loader stays visible until the image load
                                                    // reports back. Success shows the overlay; failure
                                                    // only hides the loader.
                                                    stickerLoader.setVisibility(View.VISIBLE);
                                                    ImageLoaderFactory.getImageLoader(mActivity).load(url).into(stickerOverlay, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // The isAdded check avoids touching views after the
                                                            // fragment is detached.
                                                            if (isAdded()) {
                                                                stickerOverlay.setVisibility(View.VISIBLE);
                                                                stickerLoader.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                            if (isAdded()) {
                                                                stickerLoader.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    // Position errors are ignored so sizing still runs.
                                    if (stickerObject.has("position")) {
                                        try {
                                            String stickerPosition = stickerObject.getString("position");
                                            AnalyticsTracker.INSTANCE.applyPosition(bottomLayoutProduct, stickerPosition, productImage);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    try {

                                        if (stickerObject.has("image_layout")) {
                                            JSONObject imageLayoutJsonObject = stickerObject.getJSONObject("image_layout");
                                            // Both sizes scale from the image's layout-param
                                            // width. For example, width 300 with width_multiplier
                                            // 0.25 gives 75, and height_multiplier 0.2 gives 60.
                                            double productImageWidth = productImage.getLayoutParams().width;
                                            if (imageLayoutJsonObject.has("width_multiplier")) {
                                                double widthMultiplier = imageLayoutJsonObject.getDouble("width_multiplier");
                                                int stickerWidth = (int) (widthMultiplier * productImageWidth);
                                                stickerOverlay.getLayoutParams().width = stickerWidth;
                                            }
                                            if (imageLayoutJsonObject.has("height_multiplier")) {
                                                double heightMultiplier = imageLayoutJsonObject.getDouble("height_multiplier");
                                                int stickerHeight = (int) (productImageWidth * heightMultiplier);
                                                stickerOverlay.getLayoutParams().height = stickerHeight;
                                            }
                                        }

                                    } catch (Exception e) {
                                        Logger.log("error", e.getMessage());
                                    }
                                    break;
                                } else {
                                    // A non-matching sticker hides the container, but the loop
                                    // goes on, so a later match can show it again.
                                    bottomLayoutProduct.setVisibility(View.GONE);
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
     * Puts a two-column grid of the section's banners into the holder when at least one banner
     * falls within the limit. The grid adapter receives the whole LayoutModel.
     */
    private void populateNestedGrid(LayoutAdapter.CollectionViewHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> bannerModels = layoutModel.getList();
            int finalSize = bannerModels.size();
            // finalSize becomes the smaller of list size and limit. For example, 5 banners with
            // limit 4 give 4, and 3 banners with limit 10 give 3. Limit 0 gives 0, and nothing is
            // inflated.
            if (finalSize > layoutModel.getLimit()) {
                finalSize = layoutModel.getLimit();
                ArrayList<BannerModel> twoItemsList = new ArrayList<>();
                for (int j = 0; j < finalSize; j++) {
                    twoItemsList.add(bannerModels.get(j));
                }
                finalSize = twoItemsList.size();
            }
            if (finalSize > 0) {
                // Clears earlier content so a rebound holder does not stack grids.
                holder.collectionsLayout.removeAllViews();
                View gridLayout = getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView product_recyclerview = gridLayout.findViewById(R.id.product_recyclerview);
                product_recyclerview.setLayoutManager(new PAGridLayoutManager(mActivity, 2));
                product_recyclerview.setHasFixedSize(true);
                BannerGridAdapter bannerGridAdapter = new BannerGridAdapter(layoutModel);
                product_recyclerview.setAdapter(bannerGridAdapter);
                holder.collectionsLayout.addView(gridLayout);
            }
        } catch (Exception e) {
            // Errors such as a null banner list hide the section and are reported.
            holder.collectionsLayout.setVisibility(View.GONE);
            new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * True only when offline and at least one section has type data_source_api; always false while
     * connected.
     */
    private boolean hasDataSourceLayout() {
        boolean isNetAvailable = networkUtils.isConnected();
        if (!isNetAvailable) {
            if (layoutModels != null && layoutModels.size() > 0) {
                boolean hasDSLayout = false;
                for (int k = 0; k < layoutModels.size(); k++) {
                    if (layoutModels.get(k).getType().equalsIgnoreCase("data_source_api")) {
                        hasDSLayout = true;
                        break;
                    }
                }
                return hasDSLayout;
            }
        }
        return false;
    }

    /**
     * Starts a price fetch for products and returns the adapter's current product list right away,
     * or null without an adapter, rather than the list handed to the callback.
     */
    private ArrayList<ProductModel> loadProductPrices(ArrayList<ProductModel> products, final ProductAdapter productAdapter, final boolean refresh, final TextView offerPrice, final TextView originalPrice) {
        appDetailsProvider.loadProductDetails(mActivity.getApplicationContext(), products, null, true, true, metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object obj) {

                // With an adapter and refresh true, the adapter redraws. In every other case the
                // two TextViews get prices from the first variant of the first returned product,
                // so the result must hold at least one product with a variant.
                if (productAdapter != null && refresh) {
                    productAdapter.notifyDataSetChanged();
                } else {
                    originalPrice.setText(CurrencyFormatter.format(String.valueOf(((Variant) ((ArrayList<ProductModel>) obj).get(0).getVariantList().get(0)).getOriginal_price())));

                    String priceText = CurrencyFormatter.format(String.valueOf(((Variant) ((ArrayList<ProductModel>) obj).get(0).getVariantList().get(0)).getPrice()));
                    // An empty formatted price hides the offer price view instead of showing blank
                    // text.
                    if (!TextUtils.isEmpty(priceText)) {
                        offerPrice.setText(priceText);
                    } else {
                        offerPrice.setVisibility(View.GONE);
                    }
                }

            }

            // A failed fetch changes nothing on screen.
            @Override
            public void onTaskFailed(Object obj) {

            }
        });
        return productAdapter != null ? productAdapter.products : null;
    }
    private boolean dataRequested;
    boolean viewLoaded = false;
    public boolean userVisible = false;
    public boolean needsRefresh = false;
    private ProgressDialog mProgressDialog = null;

    final void performCartAction(ShoppingCartItem model, int tag,
                                 Integer position, boolean add, Bundle bundle, int quantity) {
        CartCounter.updateItem(localCart, model, add, preferences.getString("excluded_attributes", null));
        String err = cartService.performDBOperation(model, tag, quantity);
        handleCartResult(model, tag, position, err, bundle);
    }

    private void handleCartResult(ShoppingCartItem model, int tag,
                                  int position, String err, Bundle bundle) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
            int productsPosition = -1;
            if (bundle != null)
                productsPosition = bundle.getInt("adapter_position");
            switch (tag) {
                case R.string.add:
                    LayoutAdapter.RowAdapterHolder holder;
                    if (err.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        callback.updateCartBadge();
                        showMessage(getString(R.string.added_to_your_bag));
                        clearCacheWithDialog();
                        cartService.sendAnalytics(model, bundle, tag);
                        holder = adapterByPosition.get(productsPosition + "");
                        if (holder == null) {
                            if (adapterByPosition != null && adapterByPosition.size() > 0) {
                                ArrayList<String> list = new ArrayList<>(
                                        adapterByPosition.keySet());
                                String key = list.get(0);
                                holder = adapterByPosition.get(key);
                            }
                        }
                        if (holder != null)
                            holder.innerAdapter.notifyItemChanged(position);
                    } else {
                        CartCounter.revertItem(localCart, model, "");
                        showMessage(err);
                    }
                    break;
                case R.string.delete:
                    model.setQuantity(0);
                    callback.updateCartBadge();
                    holder = adapterByPosition.get(productsPosition + "");
                    holder.innerAdapter.notifyItemChanged(position);
                    clearCacheWithDialog();
                    cartService.sendAnalytics(model, bundle, tag);
                    break;
                case R.string.tag_update:
                    holder = adapterByPosition.get(productsPosition + "");
                    if (err.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        callback.updateCartBadge();
                        showMessage(getString(R.string.product_update_to_cart));
                        clearCacheWithDialog();
                        cartService.sendAnalytics(model, bundle, tag);
                        holder = adapterByPosition.get(productsPosition + "");
                        if (holder == null) {
                            if (adapterByPosition != null && adapterByPosition.size() > 0) {
                                ArrayList<String> list = new ArrayList<>(
                                        adapterByPosition.keySet());
                                String key = list.get(0);
                                holder = adapterByPosition.get(key);
                            }
                        }
                        if (holder != null)
                            holder.innerAdapter.notifyItemChanged(position);
                    } else {
                        CartCounter.revertItem(localCart, model, "");
                        showMessage(err);
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + tag);
            }
        } catch (Exception e) {
            dismissDialogs();
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private class BannerGridAdapter extends RecyclerView.Adapter {

        private ArrayList<BannerModel> banners;
        private LayoutModel layoutModel;

        public BannerGridAdapter(LayoutModel layoutModel) {
            banners = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGridViewHolder((BannerGridViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        public BannerGridViewHolder createGridViewHolder(ViewGroup parent,
                                                         int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.home_pager_grid_item, null);
            return new BannerGridViewHolder(view);
        }

        public void bindGridViewHolder(final BannerGridViewHolder holder,
                                       final int position) {
            final BannerModel model = banners.get(position);
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.bannerTitle.setVisibility(View.VISIBLE);
                holder.bannerTitle.setText(model.getBanner_name());
            } else {
                holder.bannerTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).into(
                        holder.bannerImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.bannerImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                if (isAdded()) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.bannerImage.setVisibility(View.VISIBLE);
                                    holder.bannerImage
                                            .setImageResource(R.drawable.icon_product_no_image);
                                }
                            }
                        });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // *****************Call on Banner click ********************//
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBannerClick(
                                    getString(R.string.tag_grid_banner),
                                    model, position);
                        }
                    });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class BannerGridViewHolder extends RecyclerView.ViewHolder {

            private ImageView bannerImage;
            private TextView bannerTitle;
            private DotProgressBar progressBar;
            private RelativeLayout progressLayout;

            public BannerGridViewHolder(View itemView) {
                super(itemView);
                bannerImage = (ImageView) itemView.findViewById(R.id.pager_item_imageView);
                bannerTitle = (TextView) itemView.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.pager_item_progressBar);
                progressLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item_progressBar);
                progressLayout.getLayoutParams().height = CurrencyFormatter.getInstance(mActivity).getScreenWidth() / 2;
                progressLayout.getLayoutParams().width = CurrencyFormatter.getInstance(mActivity).getScreenWidth() / 2;
                bannerImage.getLayoutParams().height = CurrencyFormatter.getInstance(mActivity).getScreenWidth() / 2;
                bannerImage.getLayoutParams().width = CurrencyFormatter.getInstance(mActivity).getScreenWidth() / 2;
            }
        }
    }

    private class CardBannerAdapter extends RecyclerView.Adapter {
        private ArrayList<BannerModel> banners;
        private String imageStyle;
        int imageHeight;
        int imageWidth;

        public CardBannerAdapter(ArrayList<BannerModel> list, String imageStyle,
                                 int imageHeight, int imageWidth) {
            this.banners = list;
            this.imageStyle = imageStyle;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCardViewHolder((CardBannerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        public CardBannerViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.list_item_card_banner_image, null);
            return new CardBannerViewHolder(view);
        }

        public void bindCardViewHolder(final CardBannerViewHolder holder, int position) {
            final BannerModel model = banners.get(position);

            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).resize(imageWidth, imageHeight).into(holder.cardImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.cardImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.cardImage.setVisibility(View.VISIBLE);
                            holder.cardImage
                                    .setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else holder.progressBar.setVisibility(View.GONE);

            // *****************Call on Banner click ********************//
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBannerClick(
                                    getString(R.string.tag_type_card_banner),
                                    model, position);
                        }
                    });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView cardImage;
            private CardView cardView;
            private DotProgressBar progressBar;

            public CardBannerViewHolder(View itemView) {
                super(itemView);
                cardImage = (ImageView) itemView
                        .findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) itemView
                        .findViewById(R.id.products_progressbar);
                cardView = (CardView) itemView.findViewById(R.id.cardView_product);
                if (!TextUtils.isEmpty(imageStyle) &&
                        imageStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(radius);
                    cardImage.setBackground(drawable);
                }
                progressBar.getLayoutParams().width = imageWidth;
                cardImage.getLayoutParams().width = imageWidth;
                cardImage.getLayoutParams().height = imageHeight;
            }
        }
    }

    public class LayoutItemHelper extends BaseListItem {

        private Context context;

        public LayoutItemHelper(Context context) {
            super(context);
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void redirectTo(String redirectionJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(redirectionJson);
                if (jsonObject.has("app_feature_id")) featureId = jsonObject.getString("app_feature_id");
                switch (featureId) {
                    case "loginscreen":
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(intent, 201);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        intent = new Intent(mActivity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void addToCart(String variantId) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                VariantQuery variantQuery = new VariantQuery(SDKUtility.graphClient(), mActivity.getApplicationContext());
                variantQuery.forVariant(variantId).execute()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {

                    @Override
                    public void onNext(Object productModels) {
                        addProducts((ArrayList<ProductModel>) productModels);
                    }

                    public void addProducts(ArrayList<ProductModel> productModels) {
                        try {
                            for (int i = 0; i < productModels.size(); i++) {
                                try {
                                    ProductModel productModel = productModels.get(i);
                                    final ShoppingCartItem model = new ShoppingCartItem();
                                    model.setAvailQuantity(-1);
                                    model.setAvailableForSale(true);
                                    if (model.getSelling_plan_id() == null)
                                        model.setSelling_plan_id("");
                                    model.setProduct(productModel);
                                    model.setQuantity(1);
                                    model.setVariantIndex(0);
                                    model.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", getString(R.string.add));
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                    bundle.putParcelable(getString(R.string.cart_item), model);
                                    performCartAction(model, R.string.add, 0, true, bundle, 1);
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name",
                        cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                jsonObject.put("container_id", "2");
                Intent intent = new Intent(mActivity.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void openURLNew(String openUrlJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(openUrlJson);
                String type = "";
                String url = "";
                if (jsonObject.has("type"))
                    type = jsonObject.getString("type");
                if (jsonObject.has("url")) url = jsonObject.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uriUrl = Uri.parse(url);
                            Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                            intentBuilder.setToolbarColor(cartUtils.getThemeColor());
                            intentBuilder.setShowTitle(true);
                            intentBuilder.setCloseButtonIcon(backArrow);
                            intentBuilder.addDefaultShareMenuItem();
                            CustomTabsIntent customTabsIntent = intentBuilder.build();
                            customTabsIntent.launchUrl(mActivity, uriUrl);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;

                        case "in_app":

                            try {
                                String title = "";
                                String request_method = "";
                                if (!jsonObject.isNull("title"))
                                    title = jsonObject.getString("title");
                                if (jsonObject.has("request_method"))
                                    request_method = jsonObject.getString("request_method");
                                JSONObject jsonObject1 = new JSONObject();
                                if (!TextUtils.isEmpty(title)) {
                                    jsonObject1.put("feature_name", title);
                                } else jsonObject1.put("feature_name", "");
                                jsonObject1.put("container_id", "4");
                                jsonObject1.put("app_details", appDetailsProvider.getAppDetails(mActivity));
                                JSONObject requestParams = new JSONObject();
                                if (!TextUtils.isEmpty(request_method) && request_method.equalsIgnoreCase("POST")) {
                                    requestParams = appDetailsProvider.getCustomerDetails(mActivity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        requestParams.put("x-plobal-shop-url", AppConfig.appDetails.getMyshopify_domain());
                                        requestParams.put("screen", "home_page");
                                        requestParams.put("request_method", request_method);
                                    } catch (Exception e) {

                                    }
                                }
                                requestParams.put("webview_url", url);
                                requestParams.put("url", url);
                                jsonObject1.put("elements_json", requestParams);
                                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObject1.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case "dialog":
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
