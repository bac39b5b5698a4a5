/*
 * Builds the store home screen from a list of layout models shown in a RecyclerView. onCreateView
 * wires the views and singletons, registers two local broadcast receivers, and fetches the home
 * configuration after a half-second delay. Replies come back as Messages to an IncomingHandler,
 * which dispatches them by type to the collection, layout and base handlers. Newer layouts can be
 * held in pendingLayouts until the user taps the updates notice, and some layouts are held in
 * deferredLayouts until a broadcast releases their data requests.
 */
package ecommerce.plobalapps.preview.fragments;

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

/**
 * Home screen fragment.
 */
public class HomeLayoutFragment extends BaseFragment {

    /**
     * Routes the service replies to their handlers by message type.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The nested checks act as a switch: type 10 goes to handleCollectionMessage, 55 to
            // handleLayoutMessage, 59 to handleBaseMessage, and any other type falls through to
            // the default Handler.
            int what = message.what;
            if (what != 10) {
                if (what != 55) {
                    if (what != 59) {
                        super.handleMessage(message);
                    } else {
                        handleBaseMessage(message);
                    }
                } else {
                    handleLayoutMessage(message);
                }
            } else {
                handleCollectionMessage(message);
            }
        }
    }

    /**
     * When this list is already non-empty as the view is created, send_list is false, so the home
     * config request does not ask for the layout list again.
     */
    public ArrayList<LayoutModel> layoutModels;
    private Context context;
    private LayoutAdapter adapter2;
    private Button button;
    private com.g.b.t picasso;
    private TextView newUpdatesText, errorDescription;
    private String logTag = "HomPgNew-";
    private int bannerHeight = 0;
    int bottomMargin = 0;
    private ImageConfigModel imageConfig;
    private RecyclerView recyclerView;
    private View emptyView;
    private PAEventLogger eventLogger;
    private AppDetailsProvider adapter;
    private AppConfigManager dataManager;
    private FragmentCommunication callback;
    private CartService cartService;
    private LocalCart localCart;
    /**
     * Created anew on every onCreateView; LinkedHashMap keeps the row holders in insertion order.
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
    private ProgressDialog progressDialog = null;
    private RelativeLayout searchLayout;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    private String appFeatureId;

    private Gson gson = new Gson();
    private boolean showItemsInline, adEnabled;
    private boolean showOutOfStock = true;
    private JSONObject configJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean showVideoEnabled;
    private Utility utility;
    private int lastSelectedPosition = -1;
    /**
     * Reset to 0 before pending layouts are applied, so the new list is processed from its start.
     */
    private int currentLayoutIndex = 0;
    private boolean isLoadingData = false;
    boolean isLoading = false;
    public boolean hasNewUpdates = false;
    public boolean isRefreshRequested = false;

    /**
     * Pending layouts are applied only when hasNewUpdates is set, but the notice is hidden on
     * every tap. updateLayouts must run before pendingLayouts is set to null, because it reads
     * that list.
     */
    private View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log(logTag + "new_updates_available_click-setOnClickListener");
            if (hasNewUpdates) {
                currentLayoutIndex = 0;
                updateLayouts(pendingLayouts);
                setRefreshing(false);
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
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel model) {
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
     * Messages delivered to this Messenger reach IncomingHandler.handleMessage.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());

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
        eventLogger = PAEventLogger.getInstance(appContext);
        picasso = ImageLoaderFactory.get(appContext);
        dataManager = AppConfigManager.getInstance(appContext);
        adapter = AppDetailsProvider.getInstance();
        emptyView = rootView.findViewById(R.id.error_HomeScreen);
        button = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        newUpdatesText = (TextView) rootView.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        // appContext must implement FragmentCommunication; otherwise this cast throws
        // ClassCastException.
        callback = (FragmentCommunication) appContext;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager layoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        gridDecoration = new CustomMarginDecorationGrid(appContext);
        listDecoration = new CustomMarginDecorationList(appContext);
        showItemsInline = sp.getBoolean(getString(R.string.tag_shopify_currency), false);
        bottomMargin = (int) appContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // The loading dialog is built only once per fragment instance, even if the view is
        // recreated.
        if (alertDialog == null) {
            alertDialog = AnalyticsTracker.Companion.createLoadingDialog(appContext, getString(R.string.please_wait), getLayoutInflater());
        }

        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();

        // The search bar is set up when the menu theme asks for search on top, or when the menu
        // type equals "7", ignoring case. The scroll listener then shows or hides searchLayout as
        // the list scrolls.
        if ((AppConfig.appSettings.getMenuThemeModel() != null && AppConfig.appSettings.getMenuThemeModel().isShow_search_on_top()) || (!TextUtils.isEmpty(AppConfig.appSettings.getMenu_type()) && AppConfig.appSettings.getMenu_type().equalsIgnoreCase("7"))) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            // The barcode icon replaces the default only when the barcode scanner preference is
            // on.
            if (sp.getBoolean(getString(R.string.barcode_scanner), false)) {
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
        progressDialog = new ProgressDialog(appContext);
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
        // IncomingHandler.
        sendRequest3(11, null);
        sendRequest3(38, null);

        // The config is fetched again only when the network is available; otherwise the error text
        // is shown. The button animation runs in both cases, even if the fetch throws.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log(logTag + "mBtnRetry-setOnClickListener");
                    if (networkUtils.isNetworkAvailable()) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        fetchHomeConfig(params);
                    } else showError(getString(R.string.check_internet));
                } catch (Exception ignored){}
                v.startAnimation(buttonAnimation);
            }
        });
        // Registered on every onCreateView against the application-level LocalBroadcastManager.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(homeInitReceiver, new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));

        utility = Utility.getInstance(appContext);
        // Replaces the default of true with the value the utility returns for this key.
        String shopify = getString(R.string.show_out_of_stock_products_home);
        showOutOfStock = utility.showOutOfStockProducts(shopify);
        // imageConfig is assigned only when the app settings provide one; otherwise it stays null.
        if (AppConfig.appSettings.getImageConfigModel() != null) {
            imageConfig = AppConfig.appSettings.getImageConfigModel();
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
        formatter.logScreen(getString(R.string.tag_analytics_home), (Context) Objects.requireNonNull(getActivity()));

        return rootView;
    }

    /**
     * Despite its name, this holds the half-screen width set in onCreateView.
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


}
