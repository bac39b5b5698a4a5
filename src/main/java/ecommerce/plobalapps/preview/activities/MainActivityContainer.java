/*
 * Hosts one screen, a fragment chosen by the "container_id" inside the "feature_details" JSON
 * extra, and connects it to toolbar, menu and cart behaviour. onCreate reads the intent extras
 * into fields and registers two local broadcast receivers. onStart, or onServiceConnected for the
 * images list, passes the id through createFragment and then showFragment, which builds the
 * argument bundle, replaces the frame and records currentFragment. The fields containerId and
 * currentFragment are shared state: onResume refreshes, onPrepareOptionsMenu visibility, back
 * handling and forwarded fragment results and events all branch on them. Opening the cart starts a
 * new instance of this same activity with container id "2", and onDestroy unregisters both
 * receivers.
 */
package ecommerce.plobalapps.preview.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cart.ShoppingCartFragment;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.fragments.CartAdapter;
import ecommerce.plobalapps.preview.fragments.CategoriesFragment;
import ecommerce.plobalapps.preview.fragments.CategoryGridFragment;
import ecommerce.plobalapps.preview.fragments.EditProfileFragment;
import ecommerce.plobalapps.preview.fragments.EditProfileInfoFragment;
import ecommerce.plobalapps.preview.fragments.FavoritesFragment;
import ecommerce.plobalapps.preview.fragments.MorePageFragment;
import ecommerce.plobalapps.preview.fragments.PullNotificationsFragment;
import ecommerce.plobalapps.preview.fragments.SearchFragment;
import ecommerce.plobalapps.preview.fragments.SettingsFragment;
import ecommerce.plobalapps.preview.fragments.ExitAnimatedFragment;
import ecommerce.plobalapps.preview.fragments.CartFragment2;
import ecommerce.plobalapps.preview.fragments.ProfileFragment;
import ecommerce.plobalapps.preview.fragments.ProfileFragment2;
import ecommerce.plobalapps.preview.fragments.WebCheckoutFragment;
import ecommerce.plobalapps.preview.fragments.HomeFragment2;
import ecommerce.plobalapps.preview.fragments.HomeLayoutFragment;
import ecommerce.plobalapps.preview.fragments.ImagesGridFragment;
import ecommerce.plobalapps.preview.fragments.ImagesListFragment;
import ecommerce.plobalapps.preview.fragments.SplashFragment;
import ecommerce.plobalapps.preview.fragments.UserProfileDialogFragment;
import ecommerce.plobalapps.preview.fragments.MyOrdersFragment;
import ecommerce.plobalapps.preview.fragments.container.ProductListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.CustomerImageModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

/**
 * Fragments talk to this activity through the FragmentCommunication and ActivityCallbacks methods
 * below. The activity answers by checking currentFragment against the concrete type it expects and
 * casting it, so a fragment type that is not listed in a given method is simply not notified.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, FragmentCommunication, ApiResponseListener, ActivityCallbacks {
    /**
     * Taken from the "SOURCE PAGE" extra. The value "Splash Screen" hides the cart icon in onStart
     * and makes showFragment forward response_data to the fragment.
     */
    public String sourceScreen;
    /**
     * Replaced with a new empty list each time the service connects.
     */
    ArrayList<CustomerImageModel> cartItems;
    /**
     * Singleton that supplies the app details JSON passed to fragments, and that builds the
     * profile fragment for container "5".
     */
    private AppDetailsProvider containerFactory;
    /** Whether the screen shows the web checkout, whose leaving asks first. */
    private boolean isWebCheckout;
    /**
     * Last fragment committed by showFragment. For several ids createFragment hands back this same
     * instance when its type already matches, so showing a screen again keeps the fragment's
     * state.
     */
    private Fragment currentFragment;
    private AppConfigManager appConfigManager;
    /**
     * Read from the "payment_amount" float extra, defaulting to 0. It is passed to fragments and
     * to every cart-opening intent this class builds.
     */
    private float paymentAmount;
    private String orderId;
    private JSONObject featureDetails;
    private String pendingTitle = "", pendingSubtitle = "", pendingTag = "";
    /**
     * Starts as "" so that the equalsIgnoreCase calls in onStart and onServiceConnected cannot
     * throw when parsing failed. createFragment overwrites it, and showFragment uses it as the
     * fragment tag that onBackPressed looks up.
     */
    private String containerId = "";
    private String responseData;
    /**
     * Default false. It is forwarded to fragments under the tag_is_from_buy_now key.
     */
    private boolean isFromBuyNow = false;
    /**
     * Sent to fragments as "is_MainActivityContainer" in the full-argument branch of showFragment.
     */
    private boolean isMainActivityContainer = true;
    protected FragmentManager fragmentManager;
    private PaymentOptionsModel paymentModel;
    private boolean isSubcategory = false;
    /**
     * The "TAG" bundle extra. When present, showFragment writes extra keys straight into this
     * object and uses it as the fragment's arguments.
     */
    private Bundle tagBundle = null;
    /**
     * Filled by createFragment for config lookups and by showFragment from featureObject. The
     * search and product list containers forward it.
     */
    private String appFeatureId = "";
    /**
     * Read only in onServiceConnected. showFragment adds it to the bundle only when it is greater
     * than zero.
     */
    private int position = 0;
    private String layoutId = "";
    private String path = "";
    private boolean isFavourite = false;
    private boolean isDeeplink = false;
    /**
     * From the "support_chat" extra. When it is true, onCartAction does not open the cart.
     */
    private boolean supportChat = false;
    /**
     * Cleared when feature_name is empty or "null". A deep-linked search then receives
     * is_title=false.
     */
    private boolean showTitle = true;
    private String searchKey = "";
    /**
     * Shared cart instance. CartCounter uses it for the badge count in the my orders menu.
     */
    private final LocalCart localCart = LocalCart.getInstance();

    /**
     * Registered for "cart_update_broadcast". Every step runs only when the cart feature is
     * enabled, and any exception is swallowed, so a failed update leaves the UI as it was.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if(appConfigManager.isCartEnabled()) {

                    // While CartFragment2 is shown, the edit label tracks whether the local cart
                    // has any lines: with 0 lines it is hidden, with 1 or more it is visible.
                    if (currentFragment != null && currentFragment instanceof CartFragment2) {
                        if (getLocalCartItems().size() > 0) {
                            cartEditView.setVisibility(View.VISIBLE);
                        } else {
                            cartEditView.setVisibility(View.GONE);
                        }
                    }

                    // The "cart_sync" extra sets the pending flag to its inverse, so false marks a
                    // sync as pending and true clears it. Without the extra the flag keeps its
                    // value.
                    if (AppConfig.AppFlags.cartSyncEnabled) {
                        Log.d("##cartSyncBroadcast..", "I m coming here3");
                        if (intent != null && intent.hasExtra("cart_sync")) {
                            Log.d("##cartSyncBroadcast..", "I m coming here4");
                            if (!intent.getBooleanExtra("cart_sync", true)) {

                                AppConfig.AppFlags.cartSyncPending = true;
                            } else {
                                AppConfig.AppFlags.cartSyncPending = false;
                            }
                        }


                        // Only the presence of "source_screen" is checked, not its value. It
                        // triggers a reload of the shopping cart when that fragment is shown.
                        if (intent != null && intent.hasExtra("source_screen")) {
                            if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                                ((ShoppingCartFragment) currentFragment).refreshCart();
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Registered for "payment_polling_broadcast". It reloads the shopping cart only while
     * ShoppingCartFragment is the current fragment, calling onRequestStarted first.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    onRequestStarted();
                    ((ShoppingCartFragment) currentFragment).refreshCart();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Reads the launch extras into fields. It never shows a fragment itself; that happens in
     * onStart or onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);

        Intent intent = getIntent();
        // The key is a string resource, so the sender must use the same resource value for the
        // flag to be seen.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            this.isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(this.isFromBuyNow));

        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            // Logging calls getName on the parcel, so a present but null model throws here, before
            // containerFactory and the later fields are set.
            this.paymentModel = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }

        containerFactory = AppDetailsProvider.getInstance();
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        orderId = getIntent().getStringExtra("orderId");

        // The floating button and the live streaming container are always hidden on this screen.
        FloatingActionButton fabBtn = (FloatingActionButton) findViewById(R.id.fab);
        RelativeLayout containerForLiveStreaming = (RelativeLayout) findViewById(R.id.layout_live_Streaming_button);
        fabBtn.setVisibility(View.GONE);
        containerForLiveStreaming.setVisibility(View.GONE);

        appConfigManager = AppConfigManager.getInstance(this);

        try {
            if (intent != null) {
                // getExtras is called without a null check, and "container_id" is read with
                // getString, which throws when the key is absent. Either failure jumps to the
                // catch, and the optional keys after it are not read.
                String contentResult = intent.getExtras().getString("feature_details");

                featureDetails = new JSONObject(contentResult);

                containerId = featureDetails.getString("container_id");
                if (featureDetails.has("favourite")) {
                    isFavourite = featureDetails.getBoolean("favourite");
                }
                if (featureDetails.has("is_deeplink")) {
                    isDeeplink = featureDetails.getBoolean("is_deeplink");
                }
                // Unlike its neighbours, support_chat comes from a boolean intent extra rather
                // than from the feature JSON.
                if (intent.hasExtra("support_chat")) {
                    supportChat = intent.getBooleanExtra("support_chat", false);
                }
                if (featureDetails.has("search_key")) {
                    searchKey = featureDetails.getString("search_key");

                }
                if (featureDetails.has("isSubcategory")) {
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                }
                if (featureDetails.has("path")) {
                    path = featureDetails.getString("path");
                }
                if (featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }
                // Re-read again in onServiceConnected.
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }

                if (intent.hasExtra("SOURCE PAGE")) {
                    sourceScreen = intent.getStringExtra("SOURCE PAGE");
                }

                if (intent.hasExtra("response_data")) {
                    responseData = intent.getStringExtra("response_data");
                }
            }

            // Registration sits in the same try after the parsing, so it runs only when parsing
            // succeeded. The matching unregister calls are in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver, new IntentFilter("payment_polling_broadcast"));

        } catch (Exception e) {
            // Failures are sent as an error report instead of crashing the activity.
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs on every start, so returning to the activity calls showFragment again. Because
     * createFragment reuses currentFragment for many ids, this re-commits the same instance rather
     * than creating a new screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!TextUtils.isEmpty(sourceScreen)) {
            // Screens opened from the splash hide the toolbar cart icon.
            if (sourceScreen.equalsIgnoreCase("Splash Screen")) {
                cartIconView.setVisibility(View.GONE);
            }
        }

        // The images list is left to onServiceConnected, which first reads the "position" extra
        // that this screen receives.
        if (!containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
            showFragment(createFragment(containerId), featureDetails, tagBundle, position);
        }
    }

    /**
     * Refreshes the data of whichever fragment is current, because its content may have changed
     * while the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) currentFragment).refreshCart();
                    // Passing the cart config name to updateToolbar shows the cart icon and hides
                    // the search image.
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof CartFragment2) {
                    ((CartFragment2) currentFragment).loadCart();
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof EditProfileFragment) {
                    // "31" also hides the search image in updateToolbar, so the edit profile
                    // screen shows no search.
                    updateToolbar(true, "31");
                } else if (currentFragment instanceof ProfileFragment2) {
                    ((ProfileFragment2)currentFragment).requestProfileUpdate();
                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment)currentFragment).refreshUserStatus();
                } else if (currentFragment instanceof FavoritesFragment) {
                    ((FavoritesFragment)currentFragment).loadWishList();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Suppressed while support chat is on. Otherwise it opens a new cart screen.
     */
    @Override
    public void onCartAction() {
        if(!supportChat) {
            openCart(null);
        }
    }

    @Override
    public void onError(String errorCode, Bundle errorMessage) {

    }

    @Override
    public void onResponse(String methodName, String response, ConfigModel configModel) {
    }

    /**
     * Re-reads the TAG bundle and position. Only the images list container is shown from here; all
     * other containers are shown in onStart.
     */
    @Override
    protected void onServiceConnected(ComponentName className,
                                      IBinder service) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String contentResult = intent.getExtras().getString("feature_details");
                // Parsing here throws if feature_details is missing or invalid, which sends
                // control to the catch before any field is changed.
                new JSONObject(contentResult).getString("container_id");
                cartItems = new ArrayList<>();
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                // A bad "position" extra is ignored and position keeps its earlier value, without
                // aborting the rest of the method.
                try
                {
                    if (intent.hasExtra("position")) {
                        position = intent.getIntExtra("position", 0);
                    }
                }catch (Exception e) {

                }
            }
            if (containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
                showFragment(createFragment(containerId), featureDetails, tagBundle, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the fragment's arguments in one of two ways. A category screen with a caller bundle
     * only gains layout, path and feature keys; every other screen gets a full argument set. The
     * method then commits a replace into the main frame and records the fragment as current. A
     * null fragment is only logged.
     */
    public void showFragment(Fragment fragment, JSONObject featureObject, Bundle bundle, int position) {
        try {
            if (fragment != null) {

                // Marks that the web checkout is on screen.
                if(fragment instanceof WebCheckoutFragment) {
                    isWebCheckout = true;
                }

                // When a bundle is passed, arguments is that same object, so every put on
                // arguments below also lands in bundle.
                Bundle arguments = new Bundle();
                if (bundle != null)
                    arguments = bundle;
                // feature_name is required; a missing key throws and the fragment is not shown. A
                // JSON null comes back from getString as the text "null", which is why the check
                // below compares against it.
                String title = featureObject.getString("feature_name").trim();

                if (TextUtils.isEmpty(title) || title.toString().equals("null")) {
                    setTitle("");
                    showTitle = false;
                } else {
                    // fromHtml renders markup in the name, so for example "Tea &amp; Cakes" shows
                    // as "Tea & Cakes".
                    setToolbarTitle(Html.fromHtml(title));
                }

                //Incase its favourite list
                if (isFavourite) {
                    arguments.putBoolean("favourite", isFavourite);
                }
                // A splash-opened screen receives the preloaded response data so it can use it
                // directly.
                if (!TextUtils.isEmpty(sourceScreen)) {
                    if (sourceScreen.equalsIgnoreCase("Splash Screen")) {
                        arguments.putString("response_data", responseData);
                        arguments.putString("SOURCE PAGE", "Splash Screen");
                    }
                }

                // Both the search container and the "4" product list container receive the feature
                // id. Deep-link keys are added only when the screen was opened from a deep link.
                if (this.containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {

                    if (!TextUtils.isEmpty("app_feature_id")) {
                        arguments.putString("app_feature_id", appFeatureId);
                    }
                    if (isDeeplink) {
                        arguments.putBoolean("is_deeplink", isDeeplink);
                        if (!TextUtils.isEmpty(searchKey))
                            arguments.putString("search_key", searchKey);
                        if (!showTitle)
                            arguments.putBoolean("is_title", showTitle);
                    }
                }

                // This branch applies only when a caller bundle exists. It adds the layout id only
                // for category layouts 3, 4 and 5, and leaves out app_details, feature_details and
                // the payment data that the other branch adds.
                if (bundle != null && containerId.equals("CONTAINER_CATEGORY")) {
                    if (!TextUtils.isEmpty(layoutId) && (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))) {
                        bundle.putString("layout_id", layoutId);
                    }
                    if (this.isSubcategory)
                        bundle.putBoolean("isSubcategory", this.isSubcategory);
                    if (!TextUtils.isEmpty(path))
                        bundle.putString("path", path);

                    if (!TextUtils.isEmpty(appFeatureId)) {
                        bundle.putString("app_feature_id", appFeatureId);
                    }


                } else {
                    //send containerId-specific ConfigData as bundle
                    arguments.putString("app_details", containerFactory.getAppDetails(this).toString());
                    // The whole feature JSON is forwarded so the fragment can read any key it
                    // needs.
                    arguments.putString("feature_details", featureObject.toString());
                    arguments.putFloat("payment_amount", paymentAmount);
                    arguments.putString("orderId", orderId);

                    // A feature id in featureObject also overwrites the field, so later calls use
                    // the id of the screen shown last.
                    if (featureObject.has("app_feature_id")) {
                        arguments.putString("app_feature_id", featureObject.getString("app_feature_id"));
                        appFeatureId = featureObject.getString("app_feature_id");
                    }
                    arguments.putBoolean("is_MainActivityContainer", isMainActivityContainer);
                    arguments.putString("typeOfCart", "secondary");
                    arguments.putBoolean(getString(R.string.tag_is_from_buy_now), this.isFromBuyNow);
                    arguments.putParcelable(getString(R.string.tag_payment_model), this.paymentModel);

                    // After this line, bundle and arguments refer to the same object, so the puts
                    // below reach the fragment in both branches.
                    bundle = arguments;
                }
                // A position of 0 is never written, so the fragment sees the key as missing rather
                // than as 0.
                if (position > 0) {
                    bundle.putInt("position", position);
                }

                // Both product_id and variant_id must be present; with only one, neither is
                // forwarded.
                if(getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")){
                    bundle.putString("product_id",getIntent().getStringExtra("product_id"));
                    bundle.putString("variant_id",getIntent().getStringExtra("variant_id"));
                }

                if (containerId.equals("CONTAINER_MY_ORDERS")) {
                    bundle.putString("layout_id", layoutId);
                }
                // onBackPressed relies on this assignment. Until the first showFragment it stays
                // unset.
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replace with no back stack entry keeps exactly one fragment in the frame, so
                // back leaves the activity. The tag lets onBackPressed find the fragment by
                // containerId.
                fragmentTransaction.replace(R.id.main_frame_container, fragment, containerId);
                fragmentTransaction.commit();
                // Recorded after commit. The receivers, onResume, the menu and the result
                // forwarding all read it.
                currentFragment = fragment;
            } else {
                // Reached when createFragment returned null, either for an id it does not list or
                // after a failed lookup for "5".
                Logger.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onRequestStarted() {

    }

    @Override
    public void onRequestFinished() {

    }

    /**
     * Only subTitle reaches the toolbar. An empty value or the text "null" clears the title.
     */
    @Override
    public void onTitleReceived(String title, String subTitle) {

        if (TextUtils.isEmpty(subTitle) || subTitle.toString().equals("null")) {
            setTitle("");
        } else {
            setToolbarTitle(Html.fromHtml(subTitle));
        }
    }

    /**
     * Also stores the id in this.containerId, which later drives the menu, the fragment tag and
     * back handling. The local layoutId shadows the field, so layouts looked up here never change
     * the field.
     */
    private Fragment createFragment(String containerId) {
        Logger.log("appdebug", "container_id " + containerId);
        this.containerId = containerId;
        Fragment f = null;
        String layoutId = "";
        switch (containerId) {
            // Returns the existing web checkout fragment when one is current, so its page state
            // survives a reshow.
            case "1": {
                if (currentFragment != null && currentFragment instanceof WebCheckoutFragment) {
                    f = currentFragment;
                } else {
                    f = new WebCheckoutFragment();
                }
                break;
            }
            // The layout id comes from the cart config, found by app feature id when the JSON has
            // one and otherwise by the cart feature name. A failed lookup leaves layoutId as ""
            // and the fragment is still built.
            case "2": {
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject configDetails = cartUtils.getFeatureByAppFeatureId(appFeatureId);
                        layoutId = configDetails.getString("layout_id");
                    } else {
                        JSONObject configDetails = cartUtils.getFeatureByName(getString(R.string.config_shop_cart));
                        layoutId = configDetails.getString("layout_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    f = currentFragment;
                } else {
                    f = new ShoppingCartFragment(layoutId);
                }
                break;
            }
            // Both the named wishlist id and "6" map to the favourites screen.
            case "CONTAINER_WISHLIST":
            case "6": {
                if (currentFragment != null && currentFragment instanceof FavoritesFragment) {
                    f = currentFragment;
                } else {
                    f = new FavoritesFragment();
                }
                break;
            }
            // The factory picks the profile fragment from the config. If the lookup throws, f
            // stays null and showFragment only logs an error.
            case "5": {
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject configDetails = cartUtils.getFeatureByAppFeatureId(appFeatureId);
                        f = containerFactory.createFragment(this.getApplicationContext(), configDetails);
                    } else {
                        JSONObject configDetails = cartUtils.getFeatureByName(getString(R.string.config_shop_profile));
                        f = containerFactory.createFragment(this.getApplicationContext(), configDetails);
                    }
                } catch (Exception e) {

                }
                break;
            }
            // A fresh More page is built on every call, with no reuse.
            case "7": {
                f = new MorePageFragment();
                break;
            }
            case "8": {
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject configDetails = cartUtils.getFeatureByAppFeatureId(appFeatureId);
                        layoutId = configDetails.getString("layout_id");
                    } else {
                        JSONObject configDetails = cartUtils.getFeatureByName(getString(R.string.config_shop_home));
                        layoutId = configDetails.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                // home_3 and home_2 give HomeLayoutFragment. Any other value, including "" after a
                // failed config lookup, gives HomeFragment2.
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_3))) {
                    f = new HomeLayoutFragment();
                } else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_2))) {
                    f = new HomeLayoutFragment();
                } else {
                    f = new HomeFragment2();
                }
                break;
            }
            case "3": {
                f = new SplashFragment();
                break;
            }
            // Updates the toolbar at selection time, before the fragment is committed.
            case "0":
                updateToolbar(true, "31");
                if (currentFragment != null && currentFragment instanceof EditProfileFragment) {
                    f = currentFragment;
                } else {
                    f = new EditProfileFragment();
                }
                break;
            // layout_id_category_4 selects the grid. Layouts 2 and 3 select CartAdapter. Any other
            // value, including "" after a failed lookup, selects CategoriesFragment.
            case "CONTAINER_CATEGORY": {
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject configDetails = cartUtils.getFeatureByAppFeatureId(appFeatureId);
                        layoutId = configDetails.getString("layout_id");
                    } else {
                        JSONObject configDetails = cartUtils.getFeatureByName(getString(R.string.config_shop_categories));
                        layoutId = configDetails.getString("layout_id");
                    }
                } catch (Exception e) {
                }
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                    if (currentFragment != null && currentFragment instanceof CategoryGridFragment) {
                        f = currentFragment;
                    } else {
                        f = new CategoryGridFragment();
                    }

                } else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_2)) || layoutId.equals(getString(R.string.layout_id_category_3))) {
                    if (currentFragment != null && currentFragment instanceof CartAdapter) {
                        f = currentFragment;
                    } else {
                        f = new CartAdapter();
                    }
                } else {
                    f = new CategoriesFragment();
                }
                break;
            }
            // Invalidating the menu makes onPrepareOptionsMenu run its "4" case, which shows the
            // cart action.
            case "4": {
                invalidateOptionsMenu();
                if (currentFragment != null && currentFragment instanceof ProductListFragment) {
                    f = currentFragment;
                } else {
                    f = new ProductListFragment();
                }
                break;
            }
            case "31": {
                f = new PullNotificationsFragment();
                break;
            }
            case "CONTAINER_SEARCH": {
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    f = currentFragment;
                } else {
                    f = new SearchFragment();
                }
                break;
            }
            case "CONTAINER_SETTINGS": {
                f = new SettingsFragment();
                break;
            }
            case "CONTAINER_MY_ORDERS": {
                if (currentFragment != null && currentFragment instanceof MyOrdersFragment) {
                    f = currentFragment;
                } else {
                    f = new MyOrdersFragment();
                }
                break;
            }
            case "phone_number_verification": {
                if (currentFragment != null && currentFragment instanceof EditProfileInfoFragment) {
                    f = currentFragment;
                } else {
                    f = new EditProfileInfoFragment();
                }
                break;
            }
            case "CONTAINER_IMAGES_GRID": {
                f = new ImagesGridFragment();
                break;
            }
            case "CONTAINER_IMAGES_LIST": {
                f = new ImagesListFragment();
                break;
            }
            case "edit_profile_info": {
                f = new EditProfileInfoFragment();
                break;
            }
        }
        // There is no default case, so an unknown id returns null.
        return f;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The visible menu depends on containerId. Most cases return early after setting visibility;
     * "0" and "2" fall through to the shared block after the switch. An empty id skips the switch
     * and returns true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!TextUtils.isEmpty(this.containerId)) {
            switch (this.containerId) {
                case "31": {
                    MenuItem itemSearch = menu.findItem(R.id.action_search);
                    itemSearch.setVisible(false);
                    return true;
                }
                // The toolbar cart icon is shown here, while the menu's own cart and search items
                // are hidden.
                case "phone_number_verification":
                case "edit_profile_info":
                case "CONTAINER_IMAGES_LIST": {
                    cartIconView.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    return true;
                }
                case "0": {
                    if (currentFragment != null && currentFragment instanceof EditProfileFragment) {
                        MenuItem itemSearch = menu.findItem(R.id.action_search);
                        itemSearch.setVisible(false);
                    }
                    break;
                }
                case "CONTAINER_IMAGES_GRID": {
                    cartIconView.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    return true;
                }
                case "2": {
                    break;
                }
                // Any failure in finding the item or its action view is printed and the menu is
                // still shown.
                case "4": {
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(v -> openCart(v));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The badge counts cart lines, not quantities. For example, two lines with
                // quantity 3 each show "2". An empty cart hides the badge.
                case "CONTAINER_SEARCH": {
                    cartIconView.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);

                    MenuItem item = menu.findItem(R.id.action_cart);
                    View actionView = item.getActionView();
                    TextView cartCountTextView = (TextView) actionView.
                            findViewById(R.id.cart_custom_menu_textView);
                    cartCountTextView.setTextColor(cartUtils.getTextColor());

                    ArrayList<ShoppingCartItem> lineItems = getLocalCartItems();
                    if (lineItems.size() > 0) {
                        cartCountTextView.setText(String.valueOf(lineItems.size()));
                        cartCountTextView.setVisibility(View.VISIBLE);

                    } else {
                        cartCountTextView.setVisibility(View.GONE);
                    }

                    // Opens a new cart screen in the same way openCart does. A failure is ignored
                    // and the tap does nothing.
                    actionView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            try {
                                JSONObject shoppingCart = new JSONObject();
                                shoppingCart.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                                shoppingCart.put("container_id", "2");
                                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                intent.putExtra("feature_details", shoppingCart.toString());
                                intent.putExtra("payment_amount", paymentAmount);
                                startActivity(intent);
                            } catch (Exception e) {
                                //can't open cart..
                            }
                        }
                    });
                    return true;
                }
                case "CONTAINER_MY_ORDERS": {
                    menu.findItem(R.id.action_search).setVisible(false);
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);

                        MenuItem item = menu.findItem(R.id.action_cart);
                        View actionView = item.getActionView();
                        TextView cartCountTextView = (TextView) actionView.
                                findViewById(R.id.cart_custom_menu_textView);
                        cartCountTextView.setTextColor(cartUtils.getTextColor());
                        // Here the count comes from CartCounter over the shared cart instead of
                        // the list size used by the search case.
                        int cartCount = CartCounter.getItemCount(localCart);
                        if (cartCount > 0) {
                            cartCountTextView.setText(String.valueOf(cartCount));
                            cartCountTextView.setVisibility(View.VISIBLE);
                        } else {
                            cartCountTextView.setVisibility(View.GONE);
                        }
                        actionView.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                try {
                                    JSONObject shoppingCart = new JSONObject();
                                    shoppingCart.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                                    shoppingCart.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", shoppingCart.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    //can't open cart..
                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                case "CONTAINER_WISHLIST":
                case "CONTAINER_CATEGORY":
                case "5":
                case "6":
                case "7":
                case "8": {

                    // For the home container with HomeLayoutFragment, the toolbar search is hidden when
                    // the theme puts search at the top. This avoids showing two search entries.
                    if (this.containerId.equals("8") && currentFragment != null && currentFragment instanceof HomeLayoutFragment && AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top()) {
                        MenuItem itemSearch = menu.findItem(R.id.action_search);
                        itemSearch.setVisible(false);
                    }
                    return true;
                }
                default:
                    return true;
            }

            // Only the "0" and "2" containers reach this point
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
            // The label's text is the edit state: it reads edit while not editing and done while
            // editing.
            if (currentFragment != null && currentFragment instanceof CartFragment2) {
                MenuItem itemSearch = menu.findItem(R.id.action_search);
                itemSearch.setVisible(false);
                ArrayList<ShoppingCartItem> lineItems  = getLocalCartItems();
                MenuItem item = menu.findItem(R.id.action_cart_edit);
                View actionView = item.getActionView();
                cartEditView = (TextView) actionView.
                        findViewById(R.id.cart_edit_custom_menu_textView);
                cartEditView.setTextColor(cartUtils.getTextColor());
                // The item is made visible only when the cart has lines. With an empty cart its
                // visibility is left as the menu resource defines it.
                if (lineItems.size() > 0) {
                    cartEditView.setVisibility(View.VISIBLE);
                    item.setVisible(true);
                }
                actionView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        try {
                            CartFragment2 fragment = (CartFragment2) currentFragment;
                            // Comparing the label with R.string.edit decides the direction: edit
                            // turns edit mode on and relabels to done, and done turns it off and
                            // relabels back to edit.
                            if (cartEditView.getText().toString().equals(getString(R.string.edit))) {
                                fragment.setEditMode(true);
                                cartEditView.setText(getString(R.string.done));
                            } else {
                                fragment.setEditMode(false);
                                cartEditView.setText(getString(R.string.edit));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Starts a new instance of this activity with container "2" and the current payment amount,
     * rather than swapping the fragment in place.
     */
    private void openCart(android.view.View v) {
        try {
            JSONObject shoppingCart = new JSONObject();
            shoppingCart.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
            shoppingCart.put("container_id", "2");
            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", shoppingCart.toString());
            intent.putExtra("payment_amount", paymentAmount);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the current fragment first say over back. ProductListFragment can consume the press,
     * and web checkout asks for confirmation. Otherwise the activity finishes with RESULT_OK and a
     * slide-out animation.
     */
    @Override
    public void onBackPressed() {
        try {
            // If no fragment was ever shown, fragmentManager is unset and the call throws. The
            // catch then lets back proceed normally.
            Fragment current = fragmentManager.findFragmentByTag(this.containerId);
            if (current != null) {
                if (current instanceof ProductListFragment) {
                    if (((ProductListFragment) current).handleBackPressed())
                        return;
                } else if (current instanceof WebCheckoutFragment) {
                    showLeaveDialog();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * A yes answer leaves the page and a no answer only closes the dialog.
     */
    private void showLeaveDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.leave_page_message_title)
                .setMessage(R.string.leave_page_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> onLeaveConfirmed(dialog, which))
                .setNegativeButton(R.string.no_button, (dialog, which) -> onLeaveCancelled(dialog, which))
                .show();

    }

    /**
     * Calls super.onBackPressed directly, skipping this class's override; otherwise confirming
     * would find the web checkout again and reopen the dialog.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Static because it needs only the dialog, not the activity.
     */
    private static void onLeaveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Pairs with the registrations in onCreate, so neither receiver outlives the activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver);
        super.onDestroy();
    }

    /**
     * Hands the bundle to the current fragment when it is one of the four handled types. For any
     * other fragment the result is dropped.
     */
    @Override
    public void onFragmentResult(Bundle bundle) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment) {
                ((SearchFragment) currentFragment).addItemFromBundle(bundle);
            } else if (currentFragment instanceof HomeLayoutFragment) {
                ((HomeLayoutFragment) currentFragment).onBundleReceived(bundle);
            } else if (currentFragment instanceof FavoritesFragment) {
                ((FavoritesFragment) currentFragment).handleAddToCartResponse(bundle);
            } else if (currentFragment instanceof ProfileFragment2) {
                ((ProfileFragment2) currentFragment).handleAddToCartResult(bundle);
            }
        }
    }

    /**
     * Only ExitAnimatedFragment gets an exit call, followed by a transition in the opposite
     * direction to the one used on back.
     */
    public void onFragmentExit(Fragment fragment) {
        try {
            if (fragment instanceof ExitAnimatedFragment) {
                ((ExitAnimatedFragment) fragment).exit();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {
        }
    }


    /**
     * All four profile and address events open the same dialog. Other ids are ignored.
     */
    @Override
    public void onFragmentEvent(String id, Object params) {
        switch (id) {
            case "user_profile_page":
            case "user_profile_page_35":
            case "user_profile_page_update_address":
            case "user_profile_page_update_address_35":
                showUserProfileDialog();
                break;
        }
    }

    /**
     * A new dialog fragment has no tag before it is shown, so getTag returns null here and the
     * dialog is shown without a tag.
     */
    public void showUserProfileDialog() {
        UserProfileDialogFragment userProfileDialogFragment = new UserProfileDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        userProfileDialogFragment.setArguments(bundle);
        userProfileDialogFragment.show(getSupportFragmentManager(), userProfileDialogFragment.getTag());
    }

    /**
     * The containerId parameter shadows the field. The cart config name or "31" hides the search
     * image, any other non-empty value shows it, and an empty value leaves it as it is.
     */
    public void updateToolbar(boolean isCartIconVisible, String containerId) {

        if (cartIconView != null) {
            if (isCartIconVisible) {
                cartIconView.setVisibility(View.VISIBLE);
            } else {
                cartIconView.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(containerId)) {
            if (containerId.equals(getString(R.string.config_shop_cart))) {
                ImageView searchView = this.findViewById(R.id.imageView_search_view);
                if (searchView != null) {
                    searchView.setVisibility(View.GONE);
                }
            } else if (containerId.equals("31")) {
                ImageView searchView = this.findViewById(R.id.imageView_search_view);
                if (searchView != null) {
                    searchView.setVisibility(View.GONE);
                }
            } else {
                ImageView searchView = this.findViewById(R.id.imageView_search_view);
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Re-runs onPrepareOptionsMenu so that cart badges and item visibility match the current
     * state.
     */
    @Override
    protected void onResumeRefresh() {
        invalidateOptionsMenu();
    }

}
