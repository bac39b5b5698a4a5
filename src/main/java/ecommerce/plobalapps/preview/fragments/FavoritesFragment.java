package ecommerce.plobalapps.preview.fragments;

import com.squareup.picasso.Picasso;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.activities.SettingsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.sync.CartSync;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.WishListSyncTask;
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.CustomMarginDecorationList;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

/**
 * Fragment with two tabs: the saved wish list, and a My Account area that is either a web page or
 * a native menu. It talks to the background service through sendRequest and gets replies on
 * messenger. MessageHandler routes the replies by request id: 15 for account setup, 10 for wish
 * list list/add/remove, and 9 for an add-to-cart result.
 */
public class FavoritesFragment extends BaseFragment {
    /**
     * Static, so all instances share it, and each constructor replaces it with an empty list.
     */
    public static ArrayList<ProductModel> products;
    private RemoveItemClickListener removeListener;
    private AddToCartClickListener addToCartListener;

    private PAEventLogger eventLogger;
    private String logTag = "FavPg-";


    private View footerView;
    private DotProgressBar footerProgress;
    private TextView footerText;


    private RelativeLayout buttonsLayout;

    private boolean addToCartEnabled;
    private String featureId;


    /**
     * Filled from the "page_position" argument. onCreateView reads getArguments() without a null
     * check, so the fragment must be created with arguments.
     */
    int pagePosition = -1;

    private AppConfigManager wishListRepository;


    private Messenger messenger;

    private TextView favoriteTab = null;
    private TextView myAccountTab = null;


    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;


    private LinearLayout myAccountLayout = null;
    /**
     * Replaced as a whole by loadWishList and refreshWishList. The adapter reads this field
     * directly, so a new list only appears after notifyDataSetChanged or a new adapter.
     */
    private ArrayList<WishListItem> wishList = null;


    private WishListAdapter adapter = null;
    private FragmentCommunication callback;

    private View rootView = null;
    LayoutInflater inflater = null;


    /**
     * Set to "0" when loadWishList sends a list request.
     */
    private String pageNumber = "";


    private boolean productsEnded = false;
    int favoriteTextColor;
    private RelativeLayout emptyLayout;
    private TextView errorText;
    private DotProgressBar myAccountProgressBar;
    private WebView myAccountWebView;
    private RelativeLayout myAccountContainer;
    private ScrollView scrollView;
    private ImageView errorImage;
    private Button retryButton;
    private ProgressDialog progressDialog = null;
    private boolean isMyAccountSelected = false;
    RelativeLayout transparentView;
    CartService cartService;
    AlertDialog loadingDialog;


    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    private TextView dividerText;

    private boolean isFavouriteOnly = false;
    private ArrayList<WishListItem> wishListCache = new ArrayList<>();

    public FavoritesFragment() {
        products = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log(logTag + "onCreateView");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // Starts empty so showFavorites and onResume can call size() before the first load.
        // onResume treats size 0 as not loaded yet and loads.
        wishList = new ArrayList<WishListItem>();
        // Service replies arrive on this Messenger's handler, which is bound to the thread running
        // onCreateView.
        messenger = new Messenger(new MessageHandler());
        pagePosition = getArguments().getInt("page_position");
        this.inflater = inflater;
        callback = (FragmentCommunication) mActivity;
        rootView = inflater.inflate(R.layout.profile_page, null);
        wishListRepository = AppConfigManager.getInstance(mActivity);
        eventLogger = PAEventLogger.getInstance(mActivity);
        // Registered here and again after a login result (request 201). onDestroy unregisters it
        // and catches the IllegalArgumentException thrown when it is not registered.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(wishListReceiver,
                new IntentFilter("update_on_wishlist_api_response"));
        removeListener = new RemoveItemClickListener();
        addToCartListener = new AddToCartClickListener();
        scrollView = (ScrollView) rootView.findViewById(R.id.profile_page_scrollview);
        appDetailsProvider = AppDetailsProvider.getInstance();
        if (loadingDialog == null) {
            loadingDialog = AnalyticsTracker.INSTANCE.createLoadingDialog(mActivity, getString(R.string.please_wait),
                    getLayoutInflater());
        }
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclelist_layout_favorite);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new CustomMarginDecorationList(mActivity));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration
                (requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // adapter is still null on a fresh fragment. The real adapter is set once loadWishList or
        // refreshWishList finds at least one item.
        recyclerView.setAdapter(adapter);
        myAccountLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_account);
        myAccountContainer = (RelativeLayout) rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        buttonsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_buttons);
        dividerText = (TextView) rootView.findViewById(R.id.txtView_divider);
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);
        favoriteTab = (TextView) rootView.findViewById(R.id.txtView_Favorite);
        // Stores the layout's default text color before recoloring, so the tab handlers can
        // restore the unselected look.
        favoriteTextColor = favoriteTab.getTextColors().getDefaultColor();
        favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log(logTag + "mTxtFavorite-setOnClickListener");
                isMyAccountSelected = false;
                showFavorites();
            }
        });
        errorText = (TextView) rootView.findViewById(R.id.error_screen_description);
        retryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn_login);
        errorImage = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
        myAccountTab = (TextView) rootView.findViewById(R.id.txtView_My_Account);
        // Inflated against recyclerView but not attached. The footer texts are updated when a list
        // request fails.
        footerView = inflater.inflate(R.layout.home_page_footer, recyclerView, false);
        footerProgress = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        cartService = new CartService(requireContext());
        myAccountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMyAccountSelected = true;
                recyclerView.setVisibility(View.GONE);
                showMyAccount();
                emptyLayout.setVisibility(View.GONE);
                myAccountTab.setTextColor(getResources().getColor(R.color.title_background_color));
                favoriteTab.setTextColor(favoriteTextColor);
            }
        });
        // This flag chooses between a web page, whose URL arrives in the request 15 reply, and a
        // native menu. showMyAccount and hideMyAccount branch on the same flag, so it must stay
        // constant while the view lives.
        if (AppConfig.appDetails.is_myaccount_webview()) {
            initMyAccountWebView();
        } else {
            initMyAccountMenu();
        }
        // Only when hosted by MainActivityContainer is the host told about this fragment and a
        // screen view tracked. The class name is compared as a string, ignoring case.
        try {
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentExit(this);
                trackFavoriteScreen();
            }
        } catch (Exception e) {
            new ErrorReportTask(mActivity, e, ErrorConstants.appId,
                    ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
        loadAddToCartSetting();
        // Request 15 asks the service for account settings. Its reply, handled in handleResponse,
        // shows or hides the tab buttons and loads the account URL.
        sendRequest(15, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            featureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;

            if (bundle.containsKey("favourite")) {
                isFavouriteOnly = bundle.getBoolean("favourite");
            }
        }
        // Runs after featureId is read from the arguments; with no feature id it changes nothing.
        hideForConfiguredFeature();

        // Favourite-only mode leaves just the list and the empty state; every tab and account view
        // is hidden.
        if (isFavouriteOnly) {
            myAccountTab.setVisibility(View.GONE);
            dividerText.setVisibility(View.GONE);
            favoriteTab.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            myAccountLayout.setVisibility(View.GONE);
            myAccountContainer.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
        cartUtils.trackScreenView(getString(R.string.tag_analytics_favorite), getActivity());
        return rootView;
    }

    public void trackFavoriteScreen(){
        sendScreenAnalytics();
    }

    /**
     * Sends one screen-view event with the feature name, the action and the platform macro. Any
     * failure, including a JSON error, goes to ErrorReportTask instead of being thrown.
     */
    private void sendScreenAnalytics()
    {
        try
        {
            JSONObject properties=new JSONObject();
            String features_name = getString(R.string.tag_analytics_favorite);
            properties.put(getString(R.string.tag_analytics_feature_name),features_name);
            properties.put(getString(R.string.tag_analytics_action),getString(R.string.tag_analytics_screens));
            HashMap<String,Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macroMap,properties);
        }
        catch (Exception e)
        {
            new ErrorReportTask(getActivity(),e,
                    AppConfig.appDetails.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only "Favorite", in any case, switches the view; other tab names are ignored.
     */
    public void onTabSelected(String tabSelected) {
        if (tabSelected.equalsIgnoreCase("Favorite")) {
            isMyAccountSelected = false;
            showFavorites();
        }
    }

    private void showMyAccount() {
        if (AppConfig.appDetails.is_myaccount_webview()) {
            myAccountContainer.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            myAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMyAccount() {
        if (AppConfig.appDetails.is_myaccount_webview()) {
            myAccountContainer.setVisibility(View.GONE);
        } else {
            myAccountLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list and hides My Account. If wishList is empty, the empty state then hides the
     * list again.
     */
    public void showFavorites() {

        recyclerView.setVisibility(View.VISIBLE);
        hideMyAccount();


        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (wishList.size() == 0) {
            showEmptyState();
        }


        favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        myAccountTab.setTextColor(favoriteTextColor);
    }


    private void initMyAccountWebView() {
        AnalyticsLogger.log(logTag + "initMyAccountWebView");
        myAccountProgressBar = (DotProgressBar) rootView.findViewById(R.id.profile_page_my_account_progressBar);
        myAccountWebView = (WebView) rootView.findViewById(R.id.profile_page_my_account_webview);
        myAccountWebView.getSettings().setJavaScriptEnabled(true);
        myAccountWebView.getSettings().setUserAgentString(myAccountWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));


        myAccountWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                myAccountProgressBar.setVisibility(View.GONE);
                myAccountWebView.setVisibility(View.VISIBLE);
            }
        });
    }


    private void initMyAccountMenu() {
        RelativeLayout myOrders = (RelativeLayout) rootView.findViewById(R.id.layout_my_orders);
        myOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        RelativeLayout myAddresses = (RelativeLayout) rootView.findViewById(R.id.layout_my_addresses);
        myAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        RelativeLayout mySettings = (RelativeLayout) rootView.findViewById(R.id.layout_my_settings);
        mySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext().getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log(logTag + "onResume");
        // Loads only while the list is empty, so returning to a filled list keeps the current
        // items without a new fetch.
        if (networkUtils.isConnected()) {
            if (wishList.size() == 0) {
                transparentView.setVisibility(View.VISIBLE);
                loadWishList();
            }
        } else {
            transparentView.setVisibility(View.GONE);
            showNoInternet();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Network error screen. The retry button checks the connection again. It reloads when both
     * user and customer are present, and asks for login otherwise. Does nothing while the fragment
     * is detached.
     */
    void showNoInternet() {
        if (isAdded()) {
            recyclerView.setVisibility(View.GONE);
            transparentView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.internet_unavailble));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_arrow));
            retryButton.setBackground(getResources().getDrawable(R.drawable.rectangle_corner_radius_blue));
            retryButton.setText(getString(R.string.tryagain));
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (networkUtils.isConnected()) {

                        if (Utility.getInstance(mActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            loadWishList();
                        } else {
                            showLoginRequired();
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                }

            });
        }
    }


    /**
     * With My Account selected the empty layout stays hidden so it does not cover the account
     * views. The list is hidden in both cases.
     */
    void showEmptyState() {
        if (isAdded()) {
            transparentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorImage.invalidate();
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            if (isMyAccountSelected) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.no_favorite_item_added));
                retryButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The login button opens LoginActivity with request code 201, and onActivityResult handles
     * that code by reloading.
     */
    void showLoginRequired() {
        if (isAdded()) {
            transparentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            retryButton.invalidate();
            errorText.setText(getString(R.string.login_error_message_fav_list));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            retryButton.setText(getString(R.string.login));
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setBackground(getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (networkUtils.isConnected()) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_analytics_favorite));
                        startActivityForResult(intent, 201);
                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log(logTag + "onActivityResult-requestCode" + requestCode);
            if (data != null) {
                switch (requestCode) {
                    // returning from the login screen
                    case 201:
                        LocalBroadcastManager.getInstance(mActivity).registerReceiver(wishListReceiver,
                                new IntentFilter("update_on_wishlist_api_response"));
                        loadWishList();
                        break;


                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Works in two modes. With server sync it needs a connection and a logged-in customer: it
     * shows the stored list at once, then sends request 10 (TAG list, page 0) for the server copy.
     * With sync on and no connection it does nothing. Without sync it shows the stored list and
     * pushes it with WishListSyncTask.
     */
    public void loadWishList() {
        if (AppConfig.WishlistConfig.syncWithServer) {
            if (networkUtils.isConnected()) {
                if (Utility.getInstance(mActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    wishList = wishListRepository.getWishList();

                    if (wishList != null && wishList.size() > 0) {
                        if (adapter == null) {
                            adapter = new WishListAdapter(getActivity());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        showEmptyState();
                    }
                    transparentView.setVisibility(View.GONE);
                    // Stays true until the list reply in handleProductListResponse clears it.
                    isLoading = true;

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.list));
                    pageNumber = "0";
                    // Covers the list until the reply arrives; handleProductListResponse hides it
                    // again.
                    transparentView.setVisibility(View.VISIBLE);
                    bundle.putString("pageNumber", pageNumber);
                    sendRequest(10, bundle);
                } else {
                    showLoginRequired();
                }
            }
        } else {
            wishList = wishListRepository.getWishList();

            if (wishList != null && wishList.size() > 0) {
                new WishListSyncTask(-1, null, mActivity, wishList, "").start();

                if (adapter == null) {
                    adapter = new WishListAdapter(getActivity());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                showEmptyState();
            }
            transparentView.setVisibility(View.GONE);
        }
    }

    /**
     * Rereads wishList from the repository after a broadcast or a service reply. The first
     * non-empty load creates the adapter and shows the list. Later loads clear the recycled view
     * pool and rebind every row from the new list.
     */
    private void refreshWishList() {
        wishList = wishListRepository.getWishList();
        if (wishList != null && wishList.size() > 0) {
            if (adapter == null) {
                adapter = new WishListAdapter(getActivity());
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);
                recyclerView.bringToFront();
            } else {
                // Dropping cached holders means no row keeps views bound to an item that moved or
                // was removed.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            showEmptyState();
        }
    }

    private boolean isLoading = false;

    /**
     * When not -1, this overrides the tapped row in AddToCartClickListener and is reset there.
     */
    private int pendingItemIndex = -1;
    private boolean pendingAddToCart = false;
    /**
     * Row that was added to the cart and should then leave the wish list. handleAddToCartResponse
     * removes it after a successful add, and paths that end without an add reset it to -1.
     */
    private int pendingAddPosition = -1;

    BroadcastReceiver wishListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_on_wishlist_api_response")) {
                FavoritesFragment.this.refreshWishList();
            }
        }
    };

    /**
     * The row tag holds its bound position. A missing or negative tag is ignored; otherwise the
     * user is asked to confirm.
     */
    private class RemoveItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            AnalyticsLogger.log(logTag + "RemoveItemClickListener-onClick-position-" + position);
            if (position != null) {
                if (position >= 0) {
                    confirmRemoveItem(position);
                }
            }
        }
    }

    /**
     * Adds the tapped row's product to the cart. If a variant must be chosen, it opens
     * VariantChooserFragment, first fetching full product details when they are missing. Whether a
     * choice is needed depends on variant_options_display_type and the product's option text.
     * Otherwise it adds the first displayable variant directly, with quantity 1.
     */
    class AddToCartClickListener implements View.OnClickListener {

        private AddToCartClickListener() {
        }

        @Override
        public void onClick(View v) {

            if (networkUtils.isConnected()) {

                Integer position = (Integer) v.getTag();

                // Recorded before any check, so the row can be removed from the wish list once the
                // add succeeds.
                pendingAddPosition = position;

                if (pendingItemIndex != -1) {
                    position = pendingItemIndex;
                    pendingAddPosition = pendingItemIndex;
                    pendingItemIndex = -1;
                }


                if (position != null) {

                    // A tag past the end of the current list is ignored; this happens when the
                    // list shrank after the row was bound.
                    if (wishList.size() > position) {
                        ProductModel product = wishList.get(position).getProduct();
                        AnalyticsLogger.log(logTag + "AddToCartClickListener-onClick-id-" + product.getProduct_id());

                        // Builds "\nName : Value" lines by pairing product option i with the first
                        // variant's option i. Example: options Size and Color with variant values
                        // M and Red give "\nSize : M\nColor : Red". The loop runs over the
                        // variant's options, so the product needs at least as many options or
                        // get(i) throws.
                        String variantName = "";

                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant defaultVariant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> productOptions = product.getOptionList();
                            ArrayList<ProductOptions> productOptions2 = defaultVariant.getOptionList();
                            if (productOptions2 != null && productOptions != null && productOptions2.size() > 0 && productOptions.size() > 0) {

                                for (int i = 0; i < productOptions2.size(); i++) {
                                    variantName = variantName +
                                            "\n" + productOptions.get(i).getName() + " : " + productOptions2.get(i).getName();
                                }
                            }

                        }


                        // Decides from the app config whether the variant chooser is shown before adding
                        boolean show_variant_chooser = true;
                        if (AppConfig.variantDisplayConfig != null) {
                            try {
                                // "hide" never shows the chooser. "hide_listed_options" hides it
                                // only when every product option name appears in option_list: with
                                // option_list ["Size","Color"], a product with Size and Color
                                // hides it, while Size and Material shows it. A product with no
                                // options also hides it. "hide_single_variant" hides it when fewer
                                // than two variants are available. Any other value, or a JSON
                                // error, keeps the chooser.
                                String variantOptionsDisplay = AppConfig.variantDisplayConfig.getString("variant_options_display_type");
                                switch (variantOptionsDisplay) {
                                    case "hide":

                                        show_variant_chooser = false;
                                        break;
                                    case "hide_listed_options":

                                        if (!AppConfig.variantDisplayConfig.isNull("option_list")) {
                                            JSONArray options = AppConfig.variantDisplayConfig.getJSONArray("option_list");
                                            if (options.length() > 0) {
                                                boolean show_variant_option = true;

                                                ArrayList<ProductOptions> optionList = product.getOptionList();
                                                if (optionList != null && optionList.size() > 0) {
                                                    for (int i = 0; i < optionList.size(); i++) {
                                                        show_variant_option = false;
                                                        for (int j = 0; j < options.length(); j++) {
                                                            if (options.getString(j).equals(optionList.get(i).getName())) {
                                                                show_variant_option = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!show_variant_option)
                                                            break;
                                                    }
                                                }
                                                if (show_variant_option) {
                                                    show_variant_chooser = false;
                                                }
                                            }
                                        }
                                        break;
                                    case "hide_single_variant":

                                        ArrayList<Variant> availVariant = getAvailableVariants(product);
                                        if (availVariant == null || availVariant.size() < 2) {
                                            show_variant_chooser = false;
                                        }
                                        break;
                                }
                            } catch (Exception ex) {
                            }
                        }


                        // The chooser path is taken only when the option text lacks the default
                        // title string and the config allows the chooser. Otherwise the first
                        // displayable variant goes straight to the cart.
                        if (!variantName.contains(getResources().getString(R.string.default_title_value)) && show_variant_chooser) {

                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else if (!product.isAllDetailsAvailable()) {

                                loadingDialog.show();
                                ConfigModel configModel = new ConfigModel();
                                final Integer finalPosition = position;
                                appDetailsProvider.fetchProductDetails(mActivity, product,
                                        configModel,
                                        getString(R.string.tag_analytics_favorite), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {

                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }

                                                if (result != null && result instanceof ProductModel) {
                                                    ProductModel finalProduct = (ProductModel) result;
                                                    finalProduct.setIsAllDetailsAvailable(true);

                                                    finalProduct.setIsAllDetailsAvailable(true);

                                                    if (finalProduct.getOptionList() != null &&
                                                            finalProduct.getOptionList().size() > 0) {
                                                        VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                                        Bundle mBundle = new Bundle();
                                                        mBundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                                                showOutOfStock);
                                                        mBundle.putParcelable("TAG", finalProduct);
                                                        mBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));

                                                        variantChooserFragment.setArguments(mBundle);
                                                        variantChooserFragment.show(mActivity.getSupportFragmentManager(),
                                                                variantChooserFragment.getTag());
                                                    }


                                                    wishList.get(finalPosition).setProduct(finalProduct);
                                                }

                                            }

                                            @Override
                                            public void onTaskFailed(Object error) {
                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }

                                                showMessage(("Something went wrong"));

                                            }
                                        });


                            } else {
                                product.setIsAllDetailsAvailable(true);
                            }

                            // Reached for products already marked complete at the line above, and
                            // right after starting a fetch.
                            if (product != null &&
                                    product.isAllDetailsAvailable()) {


                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }


                                if (product.getOptionList() != null &&
                                        product.getOptionList().size() > 0) {
                                    VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                            showOutOfStock);
                                    bundle.putParcelable("TAG", product);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));

                                    variantChooserFragment.setArguments(bundle);
                                    variantChooserFragment.show(mActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                } else {
                                    // There is nothing to choose, so no add is pending for this
                                    // row.
                                    pendingAddPosition = -1;
                                }
                            }
                        } else {
                            // Direct add; handleAddToCartResponse dismisses this dialog.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();

                            ShoppingCartItem cartItem = new ShoppingCartItem();

                            cartItem.setProduct(product);
                            cartItem.setQuantity(1);
                            cartItem.setAvailQuantity(-1);
                            cartItem.setAvailableForSale(true);
                            if (cartItem.getSelling_plan_id() == null)
                                cartItem.setSelling_plan_id("");

                            cartItem.setVariantIndex(0);

                            // With out-of-stock products shown, the first variant is used.
                            // Otherwise it takes the first variant without a quantity check or in
                            // stock, falling back to the first variant when none qualifies. The
                            // product needs at least one variant here, or get(0) throws.
                            if (showOutOfStock) {

                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                            } else {
                                Variant displayVariant = getDisplayVariant(product);
                                if (displayVariant != null) {
                                    cartItem.setVariant_id(displayVariant.getVariants_Id());
                                } else {
                                    cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                }


                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));

                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                    getString(R.string.tag_analytics_favorite));

                            bundle.putParcelable(getString(R.string.cart_item), cartItem);

                            // Adds locally and reports the result synchronously through
                            // handleAddToCartResponse.
                            addItemToCart(cartItem, bundle);
                        }
                    }
                } else {
                    pendingAddPosition = -1;
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }


            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Sends request 10 with TAG add for the row's product and saved variant. removeFromCart is
     * inverted into the remove-from-cart analytics key. deleteAfterAddToCart and
     * deleteAfterMessage are passed through to the service. With server sync the user must be
     * online with a logged-in customer. Otherwise LoginActivity opens (request 201, started on the
     * activity) and nothing is sent.
     */
    private void addOrRemoveItem(int position, boolean removeFromCart, boolean deleteAfterAddToCart, boolean deleteAfterMessage) {


        boolean isLoggedIn = false;

        if (AppConfig.WishlistConfig.syncWithServer) {

            if (!networkUtils.isConnected()) {
                showMessage(getString(R.string.internet_unavailble));
            } else if (Utility.getInstance(mActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                isLoggedIn = true;
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("is_guest_login", false);
                intent.putExtra("isFromPlaceOrder", true);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                        getString(R.string.tag_analytics_favorite));
                mActivity.startActivityForResult(intent, 201);
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }

        } else {
            isLoggedIn = true;
        }

        if (isLoggedIn) {
            if (networkUtils.isConnected()) {
                loadingDialog.show();
                // handleProductListResponse passes this to notifyItemRemoved when the delete reply
                // arrives.
                pendingPosition = position;
                WishListItem product = wishList.get(position);
                Bundle bundle1 = new Bundle();
                bundle1.putString("TAG", getString(R.string.add));
                if (deleteAfterMessage) {
                    bundle1.putBoolean("delete_after_message", true);
                }
                bundle1.putBoolean("delete_after_addtocart", deleteAfterAddToCart);

                bundle1.putParcelable(getString(R.string.wish_list), product.getProduct());
                bundle1.putBoolean(getString(R.string.send_remove_from_cart_analytics), !removeFromCart);
                bundle1.putString(getString(R.string.tag_analytics_feature_name),
                        getString(R.string.tag_analytics_favorite));
                bundle1.putString("VARIANT", product.getVariant_id());
                sendRequest(10, bundle1);
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }


    /**
     * Dispatches service replies by request id: 15 is account setup, 10 is wish list, 9 is an
     * add-to-cart result. Other ids are ignored.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    handleResponse(msg);
                    break;

                case 10:
                    handleProductListResponse(msg);
                    break;

                case 9:
                    handleDataMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts true. List replies update it, and variant and price selection read it.
     */
    private boolean showOutOfStock = true;

    /**
     * Reply to request 15. On success the server flag decides whether the account buttons show,
     * and in web view mode the "TAG" value is loaded as the page URL. On failure the stored wish
     * list and cart sync data are cleared and the empty state is shown. The reply is ignored once
     * the fragment is detached.
     */
    private void handleResponse(Message msg) {
        try {

            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                if (success) {
                    showMyAccount = bundle.getBoolean(getString(R.string.tag_my_account_show), true);
                    if (showMyAccount) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        if (AppConfig.appDetails.is_myaccount_webview()) {
                            String myAccountURL = bundle.getString("TAG");
                            myAccountWebView.loadUrl(myAccountURL);
                        } else {
                            myAccountLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.GONE);
                        }

                    } else {
                        myAccountContainer.setVisibility(View.GONE);
                        myAccountLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                    }
                } else {
                    wishListRepository.clearWishList();
                    CartSync.getInstance(mActivity).clear();
                    showEmptyState();
                }
            }


        } catch (Exception ex) {
            new ErrorReportTask(mActivity, ex, ErrorConstants.appId,
                    ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    private int pendingPosition;

    /**
     * Reply to request 10 (list, add or remove). With no connection it shows the network error
     * screen. A reply holding "deleted" is a removal; on success it notifies the removal of
     * pendingPosition. Any other reply updates showOutOfStock and refreshes from the repository. A
     * failed reply marks the end of the list in the footer. The finally block always refreshes and
     * hides the overlay, even after an exception.
     */
    private void handleProductListResponse(Message msg) {
        try {
            if (transparentView.getVisibility() == View.VISIBLE) {
                transparentView.setVisibility(View.GONE);
            }
            if (networkUtils.isConnected()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }


                isLoading = false;
                progressDialog.dismiss();
                boolean isUpdated = false;
                Bundle bundle = msg.getData();
                if (bundle != null && bundle.containsKey("deleted")) {
                    isUpdated = true;
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }
                if (isAdded() && isUpdated) {

                    if (bundle.getBoolean("REQUEST_STATUS")) {

                        showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                true);
                        if (wishList.size() == 0) {
                            showEmptyState();
                        } else {
                            adapter.notifyItemRemoved(pendingPosition);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        if (networkUtils.isConnected()) {
                            footerText.setText(getString(R.string.product_list_end));
                            productsEnded = true;
                        } else {
                            footerText.setText(getString(R.string.internet_unavailble));
                        }
                        if (wishList.size() == 0) {
                            showEmptyState();
                        }
                    }
                }

                else {
                    isLoading = false;
                    if (bundle.getBoolean("REQUEST_STATUS")) {

                        if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                    true);
                        }
                        if (bundle.containsKey("products")) {
                            ArrayList<ProductModel> products = bundle.getParcelableArrayList("products");
                            if (products.size() > 0) {
                                refreshWishList();



                            }
                        } else {
                            recyclerView.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        if (networkUtils.isConnected()) {
                            footerText.setText(getString(R.string.product_list_end));
                            productsEnded = true;
                        } else {
                            footerText.setText(getString(R.string.internet_unavailble));
                        }
                        if (wishList.size() == 0) {
                            showEmptyState();
                        }
                    }

                    if (pendingAddToCart) {
                        pendingAddToCart = false;
                        ((Button) getActivity().findViewById(R.id.btn_add_to_cart)).performClick();
                    }
                }
            } else {
                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
                showNoInternet();
            }
        } catch (Exception ex) {
            new ErrorReportTask(mActivity, ex, ErrorConstants.appId,
                    ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
        finally {
            // Runs on every path, so the list is reread even when the reply failed or threw.
            refreshWishList();
            this.transparentView.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing while detached. The host must be a BaseActivity or the cast throws. Replies
     * come back on messenger.
     */
    public void sendRequest(int requestId, Bundle bundle) {

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(requestId, bundle, messenger);
        }
    }

    /**
     * Request 9 reply; exceptions thrown while handling it are swallowed.
     */
    private void handleDataMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleAddToCartResponse(bundle);
        } catch (Exception ex) {
        }
    }

    /**
     * Handles an add-to-cart result, either from request 9 or directly from addItemToCart. It
     * first refreshes the cart count. On a successful "add" it sends analytics and, when
     * pendingAddPosition is set, removes that row from the wish list through addOrRemoveItem; it
     * then runs cart sync. The message stored under the add key is shown as a toast.
     * pendingAddPosition is -1 whenever this returns normally.
     */
    public void handleAddToCartResponse(Bundle mBundle) {
        try {

            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            boolean isSuccess = mBundle.getBoolean("REQUEST_STATUS");

            callback.updateCartBadge();

            if (mBundle.containsKey("TAG") && mBundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {


                if (isSuccess) {
                    cartService.sendAnalytics((ShoppingCartItem) mBundle.getParcelable(getString(R.string.cart_item)), mBundle, R.string.add);
                    adapter.notifyDataSetChanged();
                    if (wishList.size() == 0) {
                        showEmptyState();
                    }
                    // Must run before the reset below. addOrRemoveItem sends the removal with
                    // delete_after_addtocart set to true.
                    if (pendingAddPosition != -1) {
                        addOrRemoveItem(pendingAddPosition, true, true, false);
                        pendingAddPosition = -1;
                    }
                    showCartSyncDialog();
                }

                if (mBundle.containsKey(getString(R.string.add))) {
                    showMessage(mBundle.getString(getString(R.string.add)));
                }
                if (mBundle.containsKey("REQUEST_STATUS")) {
                    if (!mBundle.getBoolean("REQUEST_STATUS")) {
                        pendingAddPosition = -1;

                    }
                }
            }

            pendingAddPosition = -1;


        } catch (Exception ex) {
            new ErrorReportTask(mActivity, ex, ErrorConstants.appId,
                    ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs only with cart sync enabled. A non-cancelable dialog blocks input until the sync
     * callback reports success or failure.
     */
    private void showCartSyncDialog() {
        if (AppConfig.AppFlags.cartSyncEnabled) {

            final ProgressDialog syncDialog = new ProgressDialog(mActivity);
            syncDialog.setCancelable(false);
            syncDialog.setMessage(getString(R.string.please_wait));
            syncDialog.show();

            CartSyncHelper.syncCart(mActivity, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    syncDialog.dismiss();
                }

                @Override
                public void onTaskFailed(Object error) {
                    syncDialog.dismiss();
                }
            });

        }
    }


    /**
     * Removal happens only on Yes. The flags request remove-from-cart analytics and
     * delete_after_message.
     */
    private void confirmRemoveItem(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addOrRemoveItem(position, false, false, true);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cartService is created in onCreateView and released here together with the view.
        if (cartService != null)
            cartService.clearService();
    }

    @Override
    public void onDestroy() {
        try {
            // requireActivity throws if the fragment is no longer attached.
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(wishListReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Adapter over the fragment's wishList field, which it reads live at bind time. Every row
     * reports view type 1.
     */
    public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private Picasso imageLoader;
        private AddToCartClickListener adapterAddToCartListener = null;
        private ShareProductClickListener adapterShareListener = null;
        private ImageConfigModel imageConfig;

        public WishListAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoaderFactory.getImageLoader(context);
            adapterAddToCartListener = new AddToCartClickListener();
            Logger.log(logTag, "WishListRecyclerDataAdapter created in constructor");
            adapterShareListener = new ShareProductClickListener();
            if (AppConfig.appDetails.getImageConfigModel() != null) imageConfig = AppConfig.appDetails.getImageConfigModel();

            // Price display flags come from config. A missing or null "show" key, or a read error,
            // keeps the current value, which starts as true. These are fragment fields, so
            // creating an adapter changes them for the whole fragment.
            if (AppConfig.priceDisplayConfig != null) {
                if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                        try {
                            showPercentage = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                        } catch (Exception ex) {

                        }
                    }
                }
                if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null) {

                    if (!AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                        try {
                            showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                        } catch (Exception ex) {
                        }
                    }
                }

                if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null) {
                    if (!AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                        try {
                            showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                // "square" makes the image width by width, and "vertical" makes it 1.5 times as
                // tall: a width of 200 px gives a height of 300. Other types, or no config, leave
                // -1, which the holder treats as keeping the layout size.
                case 1: {
                    int width = -1, height = -1;
                    if (imageConfig != null) {
                        String imageViewType = imageConfig.getImage_view_type();
                        switch (imageViewType) {
                            case "square":
                                width = (int) mActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) width;
                                break;
                            case "vertical":
                                width = (int) mActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            default:
                                break;
                        }
                    }
                    // Inflated without a parent, so the layout params set on the XML root are not
                    // applied.
                    view = LayoutInflater.from(mActivity).inflate(R.layout.wishlist_item, null);
                    return new WishListItemViewHolder(view, width, height);
                }

                case 2: {
                    return new FooterViewHolder(footerView);
                }

                default:
                    break;

            }
            // View types other than 1 and 2 return null.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == 1) {
                final WishListItemViewHolder listItemHolder = (WishListItemViewHolder) holder;
                final ProductModel product = wishList.get(position).getProduct();
                boolean isAvailable_onStore = wishList.get(position).isAvailable_onStore();
                listItemHolder.removeImage.setColorFilter(getResources()
                        .getColor(R.color.img_remove_color));
                // Image choice in order: the first image of the saved variant (the last matching
                // variant wins), then the product image, then the first variant's image when it
                // has exactly one. Lookup errors are printed and fall through to the next choice.
                ImageInfo info = null;
                try {
                    if (product.getVariantList().size() > 0) {
                        List<Variant> listVariants = product.getVariantList();
                        for (int i = 0; i < listVariants.size(); i++) {
                            if (wishList.get(position).getVariant_id().equalsIgnoreCase(listVariants.get(i).getVariants_Id())) {
                                info = (ImageInfo) listVariants.get(i).getImageInfoArrayList().get(0);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (info == null) {
                    info = product.getImageInfo();
                }

                try {
                    if (info == null) {
                        if (wishList.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().size() == 1) {
                            info = (ImageInfo) wishList.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().get(0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                listItemHolder.imageProgressBar.setVisibility(View.GONE);
                if (info != null) {
                    AnalyticsTracker.INSTANCE.loadImage(requireContext(), listItemHolder.productImage, info.getSrc());
                }

                if (!TextUtils.isEmpty(product.getTitle())) {
                    listItemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                } else {
                    listItemHolder.productName.setText("");
                }


                cartUtils.bindProductLabels(product, listItemHolder.productName, null, null);


                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    Variant variant = null;

                    // When out-of-stock items are hidden, the price comes from the first variant
                    // that has no quantity check or a quantity of at least 1. Otherwise it comes
                    // from variant 0.
                    int priceVariantIndex = 0;
                    try {

                        if (!showOutOfStock) {
                            for (int i = 0; i < product.getVariantList().size(); i++) {
                                Variant curr_variant = product.getVariantList().get(i);
                                if (!curr_variant.isQuantityCheck() || curr_variant.getQuantity() >= 1) {
                                    priceVariantIndex = i;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }

                    variant = product.getVariantList().get(priceVariantIndex);

                    float compareAtPrice = variant.getOriginal_price();
                    float price = variant.getPrice();
                    if (showPrice) {
                        listItemHolder.priceText.setText(cartUtils.formatPrice("" + price, "product.price"));
                    } else {
                        listItemHolder.priceText.setVisibility(View.GONE);
                    }
                    float discount = variant.getTotal_discount();
                    if (showOriginalPrice && compareAtPrice > 0) {
                        listItemHolder.originalPriceText.setVisibility(View.VISIBLE);
                        listItemHolder.originalPriceText.setText(cartUtils.formatPrice("" + compareAtPrice, "product.compare_at_price"));
                    } else {
                        listItemHolder.originalPriceText.setVisibility(View.GONE);
                    }

                    // The discount text appears only for a positive total discount. With no
                    // discount, the original price is hidden even if it was shown above.
                    if (discount > 0) {

                        if (showPercentage) {
                            String discountPercent = cartUtils.formatPercentage("" + discount);
                            listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                            listItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), discountPercent));
                        }
                    } else {
                        listItemHolder.originalPriceText.setVisibility(View.GONE);
                        listItemHolder.discountPercentText.setVisibility(View.GONE);
                    }

                    // Not on the store gives a disabled "not available" button, and out of stock
                    // gives a disabled "out of stock" button. Otherwise "add to cart" shows only
                    // when that setting is enabled.
                    if (isAvailable_onStore) {
                        if (product.isOutOfStock()) {
                            listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                            listItemHolder.addToCartButton.setText(R.string.outOfStock);
                            listItemHolder.addToCartButton.setEnabled(false);
                            listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                        } else {
                            if (addToCartEnabled) {
                                listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                                listItemHolder.addToCartButton.setText(R.string.addToCart);
                                listItemHolder.addToCartButton.setEnabled(true);
                                listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                            } else {
                                listItemHolder.addToCartButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                        listItemHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                        listItemHolder.addToCartButton.setEnabled(false);
                        listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    }

                    // Holders are reused, so the strike-through is set again on every bind of a
                    // row with variants.
                    listItemHolder.originalPriceText.setPaintFlags(listItemHolder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }


                // Joins the saved variant's option names with " / ", skipping names that contain
                // the default title. Red and Large give "Red / Large"; if the last name is
                // skipped, the text ends in " / ".
                String selectedVariant = wishList.get(position).getVariant_id();
                if (!TextUtils.isEmpty(selectedVariant)) {
                    Variant variant = null;

                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        ArrayList<Variant> allVariantList = product.getVariantList();


                        for (int i = 0; i < allVariantList.size(); i++) {

                            if (!TextUtils.isEmpty(allVariantList.get(i).getVariants_Id()) &&
                                    !TextUtils.isEmpty(selectedVariant)
                                    && selectedVariant.equalsIgnoreCase(allVariantList.get(i).getVariants_Id())) {

                                variant = allVariantList.get(i);
                            }

                        }
                    }

                    String variantName = "";
                    if (variant != null) {
                        ArrayList<ProductOptions> productOptions = variant.getOptionList();

                        if (productOptions != null) {

                            for (int i = 0; i < productOptions.size(); i++) {
                                String name = productOptions.get(i).getName();

                                if (!name.contains(getResources().getString(R.string.default_title_value))) {

                                    variantName = variantName + name;

                                    if (i < productOptions.size() - 1) {
                                        variantName = variantName + " / ";
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(variantName)) {
                            listItemHolder.variantOptionText.setVisibility(View.VISIBLE);
                            listItemHolder.variantOptionText.setText(Html.fromHtml(variantName));
                        } else {
                            listItemHolder.variantOptionText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    listItemHolder.variantOptionText.setVisibility(View.GONE);
                }
                // The tags carry the bound position, and the listeners read wishList at that index
                // when clicked.
                listItemHolder.removeImage.setTag(position);
                listItemHolder.removeImage.setOnClickListener(removeListener);
                listItemHolder.addToCartButton.setTag(position);
                listItemHolder.addToCartButton.setOnClickListener(adapterAddToCartListener);
                listItemHolder.mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row tap opens details only when the button text is not the "not
                        // available on store" string.
                        if (!listItemHolder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {

                            AnalyticsLogger.log(logTag + "listItemHolder-mainRelativeLayout-onClick-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            intent.putExtra("SOURCE PAGE", "fav");
                            intent.putExtra("selected_variant", wishList.get(position).getVariant_id());
                            intent.putExtra("ID", 0);
                            context.startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                });
                listItemHolder.itemPosition = position;
                listItemHolder.containerView.setTag(listItemHolder);
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero for a null or empty list.
            if (wishList != null && wishList.size() > 0) {
                return wishList.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {

            return 1;

        }

        /**
         * A productWidth of -1 keeps the layout's image size and sets a background color instead.
         */
        public class WishListItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainRelativeLayout;
            DotProgressBar imageProgressBar;
            ImageView productImage;
            TextView priceText;
            TextView originalPriceText;
            TextView discountPercentText;
            TextView productName;
            TextView variantOptionText;
            ImageView removeImage;
            ImageView shareIcon;
            View containerView;
            Button addToCartButton;
            int itemPosition;
            RelativeLayout actionLayout;

            public WishListItemViewHolder(View view, int productWidth, int productHeight) {
                super(view);
                this.containerView = view;

                mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_favorite_item);
                imageProgressBar = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                priceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                originalPriceText = (TextView) view.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) view.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);
                variantOptionText = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                productName = (TextView) view.findViewById(R.id.txtView_product_name);
                removeImage = (ImageView) view.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                actionLayout = (RelativeLayout) view.findViewById(R.id.actionLayout);

                if (productWidth != -1) {
                    productImage.getLayoutParams().width = productWidth;
                    productImage.getLayoutParams().height = productHeight;
                } else {
                    productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color));
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


    /**
     * Created by the adapter. Errors are reported through ErrorReportTask instead of thrown.
     */
    private class ShareProductClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Integer position = (Integer) v.getTag();
                ProductModel product = wishList.get(position).getProduct();
                AnalyticsLogger.log(logTag + "ShareProductClickListener-onClick-id-" + product.getProduct_id());
                AnalyticsTracker.INSTANCE.shareProduct(mActivity, product, getString(R.string.tag_analytics_my_profile));

            } catch (Exception e) {
                new ErrorReportTask(mActivity, e, ErrorConstants.appId,
                        ErrorConstants.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Reads the add-to-cart flag stored under the "account" prefix; the default true shows the
     * button.
     */
    private void loadAddToCartSetting() {
        this.addToCartEnabled = this.preferences.getBoolean(
                "account" + getString(R.string.product_action_addtocart), true);
    }

    /**
     * With out-of-stock products shown, returns the first variant; otherwise the first variant
     * without a quantity check or in stock. Returns null when there are no variants or none qualify.
     */
    private Variant getDisplayVariant(ProductModel product) {
        AnalyticsLogger.log(logTag + "hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

            if (showOutOfStock) {
                return product.getVariantList().get(0);
            } else {

                ArrayList<Variant> currVariants = product.getVariantList();
                Variant variant;
                for (int i = 0; i < currVariants.size(); i++) {
                    variant = currVariants.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {

                        return variant;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns all variants when out-of-stock products are shown, otherwise only those without a
     * quantity check, which may be an empty list. Returns null when the product has no variants;
     * hide_single_variant treats null and a size under 2 the same way.
     */
    private ArrayList<Variant> getAvailableVariants(ProductModel product) {
        AnalyticsLogger.log(logTag + "hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {

            if (!showOutOfStock) {

                ArrayList<Variant> currVariants = product.getVariantList();
                Variant variant;
                ArrayList<Variant> availableVariants = new ArrayList<>();
                for (int i = 0; i < currVariants.size(); i++) {
                    variant = currVariants.get(i);
                    if (!variant.isQuantityCheck()) {
                        availableVariants.add(variant);
                    }
                }
                return availableVariants;
            } else {
                return product.getVariantList();

            }

        }
        return null;
    }

    /**
     * Hides the tabs and account views when the feature id resolves to the shop favourites
     * feature. Errors are ignored and leave the views unchanged.
     */
    private void hideForConfiguredFeature() {

        try {
            if (!TextUtils.isEmpty(featureId)) {

                JSONObject featureObject = cartUtils.getFeatureByAppFeatureId(featureId);

                if (featureObject != null &&
                        featureObject.has("feature_id") &&
                        featureObject.getString("feature_id").
                                equalsIgnoreCase(getString(R.string.config_shop_fav))) {

                    RelativeLayout buttonsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_buttons);
                    buttonsLayout.setVisibility(View.GONE);

                    myAccountTab.setVisibility(View.GONE);
                    dividerText.setVisibility(View.GONE);
                    favoriteTab.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    myAccountLayout.setVisibility(View.GONE);
                    myAccountContainer.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {

        }
    }

    private boolean showMyAccount = true;

    private AppDetailsProvider appDetailsProvider;

    /**
     * Adds the item to the in-memory LocalCart and the database. It then reports straight to
     * handleAddToCartResponse with the database message as the toast text, and REQUEST_STATUS is
     * always true.
     */
    void addItemToCart(ShoppingCartItem cartItem, Bundle bundle) {
        CartCounter.updateItem(LocalCart.getInstance(), cartItem, false,
                preferences.getString("excluded_attributes", null));
        String message = this.cartService.performDBOperation(cartItem, R.string.add, cartItem.getQuantity());
        bundle.putString(getString(R.string.add), message);
        bundle.putBoolean("REQUEST_STATUS", true);
        handleAddToCartResponse(bundle);
    }


}
