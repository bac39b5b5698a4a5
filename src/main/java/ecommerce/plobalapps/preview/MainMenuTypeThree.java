/*
 * Runs the app's main screen: a tab strip over a pager whose pages come from the configured menu
 * items, with an optional side drawer built from a stored drawer arrangement. Navigation requests
 * arrive as intent extras, deep-link URIs, dynamic links, push payloads and local broadcasts, and
 * are turned into a tab selection or the start of another screen. Selecting a page updates
 * currentTabIndex and currentFragment, after which refreshCurrentFragment fits the toolbar to that
 * page and tells the fragment it is shown. Static fields and the instance reference let other
 * classes read and steer the activity, and a list of tab indices drives back navigation.
 */
package ecommerce.plobalapps.preview;

import com.clevertap.android.sdk.CleverTapAPI;
import androidx.viewpager.widget.ViewPager;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.browser.customtabs.CustomTabsIntent;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecommerce.plobalapps.preview.activities.LauncherActivity;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.LiveStreamingListActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.LoginRegisterActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.activities.TrackOrderActivity;
import ecommerce.plobalapps.preview.adapters.MenuPagerAdapter;
import ecommerce.plobalapps.preview.cart.ShoppingCartFragment;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.helpers.SessionListener;
import ecommerce.plobalapps.preview.fragments.CartAdapter;
import ecommerce.plobalapps.preview.fragments.CartFragment2;
import ecommerce.plobalapps.preview.fragments.CategoriesFragment;
import ecommerce.plobalapps.preview.fragments.CategoryGridFragment;
import ecommerce.plobalapps.preview.fragments.FavoritesFragment;
import ecommerce.plobalapps.preview.fragments.HomeFragment2;
import ecommerce.plobalapps.preview.fragments.HomeLayoutFragment;
import ecommerce.plobalapps.preview.fragments.ImagesGridFragment;
import ecommerce.plobalapps.preview.fragments.MorePageFragment;
import ecommerce.plobalapps.preview.fragments.PullNotificationsFragment;
import ecommerce.plobalapps.preview.fragments.ProfileFragment;
import ecommerce.plobalapps.preview.fragments.ProfileFragment2;
import ecommerce.plobalapps.preview.fragments.SearchFragment;
import ecommerce.plobalapps.preview.view.CustomViewPager;
import ecommerce.plobalapps.preview.view.SlidingTabLayout;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.callbacks.ScreenCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ThemeModel;

public class MainMenuTypeThree extends BaseActivity implements FragmentCommunication, SessionListener, ApiResponseListener, ActivityCallbacks, ScreenCallbacks {
    /**
     * Feature id from the last feature_json extra that was routed to a tab rather than to a
     * separate container. When it equals the cart feature id, the next page selection only clears
     * it back to an empty string instead of refreshing the page, so exactly one selection after
     * such an intent skips the fragment refresh and the keyboard hiding. Any other value leaves
     * page selection working normally, and the value is never cleared on other paths.
     */
    public static String featureIdFromIntent = "";
    /**
     * Becomes true once handleFeatureIntent has selected a tab from an intent's menu_position. It
     * is static, so the value outlives this activity instance and other classes can read it;
     * nothing in this class sets it back to false.
     */
    public static boolean tabSelectedFromIntent;
    /**
     * True after onCreate and after each onNewIntent. A back press that reaches tab navigation,
     * meaning neither the start drawer nor the end drawer is open, sets it to false whether the
     * press switches tabs or finishes the activity.
     */
    public static boolean navigationActive;
    /**
     * Set true in onCreate and false in onDestroy, so it follows the activity's whole lifetime
     * rather than each pause and resume; a paused activity still reports true.
     */
    public static boolean isActivityVisible;
    /** A cart reload owed to the cart tab; the cart screen takes it (resets it) when it shows. */
    public static boolean pendingCartRefresh;
    /**
     * Points at the most recently created activity of this class; onCreate assigns it and
     * getInstance returns it for callers outside the activity, such as other screens that need to
     * steer the tabs.
     */
    public static MainMenuTypeThree instance;
    /**
     * Tab history with the most recent entry first, so index 0 is the tab now shown. onCreate
     * resets it to [0], pushTabHistory moves a position to the front, and onBackPressed drops the
     * front entry and shows the new front, finishing the activity once the list is empty. Being
     * static, one list is shared by every instance of this class, and a new instance resets it.
     */
    private static ArrayList<Integer> backStack;
    /**
     * Number of tabs. It starts at 5, but setupViewPager replaces it with the length of the
     * configured menu array, and selectTab ignores any position at or above it.
     */
    private int tabCount = 5;
    /**
     * Non-cancelable wait dialog created once in onCreate and shown when a logout is confirmed;
     * handleLoginResult dismisses it as soon as the reply arrives, whether the request succeeded
     * or not.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Page index of the tab on screen, kept in step with the pager by onPageSelected and
     * selectTab, used as the start tab by setupViewPager, and re-applied to the pager by
     * onNewIntent and handleRequestStatus.
     */
    public int currentTabIndex = 0;
    /**
     * Set when a refresh finds HomeFragment2 on screen; onDestroy then writes next_launch under
     * the is_first_launch preference key, so a launch that showed the home page is recorded as
     * done.
     */
    private boolean homeFragmentActive = false;
    private String pendingTitle = "";
    /**
     * Drawer theme taken from the loaded drawer configuration's object2; its background color
     * paints the drawer, and goBackInSubMenu passes it again when it rebuilds a parent sub-menu.
     */
    private ThemeModel themeModel = null;
    /**
     * Category display settings from the drawer configuration's object3, handed to every drawer
     * adapter and onward to category screens opened from the drawer.
     */
    private CategoryConfigModel categoryConfig = null;
    /**
     * app_feature_id of the tab last selected. setupViewPager uses it to choose the start tab on a
     * rebuild, and trackScreenView sends it with the click event.
     */
    public String appFeatureId = "";
    /**
     * Tab chosen at start-up: 0 unless a menu item's app_feature_id matches appFeatureId, in which
     * case the last matching position is used.
     */
    public int defaultTabIndex = 0;
    /**
     * Shared cart singleton; the tab badge and the header badge both count its items through
     * CartCounter.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * App id and API key read from AppDetailsProvider in onCreate; handleFeatureIntent and
     * onResume pass them when reporting errors, while other methods use the ErrorConstants values
     * instead.
     */
    private String appId = "";
    private String apiKey = "";
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private MenuPagerAdapter pagerAdapter;
    /**
     * Tab descriptions in pager order, so page position i maps to tabsJson entry i; onPageSelected
     * and getTabIndex read it that way. setupViewPager only appends to it, which is why onCreate
     * and initUpdateReceiver replace it with an empty array before each build.
     */
    private JSONArray tabsJson;
    private AppDetailsProvider appHelper;
    /**
     * Menu items as read from the configuration in setupViewPager; its length becomes tabCount and
     * each entry is copied into tabsJson.
     */
    private JSONArray featuresConfigArray;
    /**
     * Drawer panel holding both drawer lists. mainDrawerLayout shows the top-level list and
     * subDrawerLayout a sub-menu; openSubMenu and goBackInSubMenu swap them, hiding the outgoing
     * one when its animation ends.
     */
    private RelativeLayout drawerMenuLayout;
    private RelativeLayout mainDrawerLayout;
    private RelativeLayout subDrawerLayout;
    private RelativeLayout mainRelativeLayout;
    private LinearLayout loginLayout;
    private RecyclerView drawerMenuList;
    private RecyclerView drawerSubList;
    private DrawerLayout drawerLayout;
    /**
     * Links the toolbar's menu icon to the drawer; onPostCreate syncs its icon state and
     * onConfigurationChanged forwards configuration changes to it, so both need it to exist before
     * they run.
     */
    private ActionBarDrawerToggle drawerToggle;
    private AppConfigManager appSession;
    /**
     * Reply channel passed with every request sent through sendMessage. It wraps a
     * MenuMessageHandler created in onCreate, so replies are handled on the main thread's looper.
     */
    private Messenger messenger;
    /**
     * Fragment of the page on screen, set by onPageSelected, the delayed task in onResume and
     * updateCurrentFragment. Receivers, header logic and onFragmentResult branch on its type, so a
     * stale value makes them act for the previous page.
     */
    private Fragment currentFragment;
    private Fragment lastFragment;
    /**
     * True when the menu theme asks for the cart on the header. It gates the header badge refresh
     * in the receivers, onStart, drawer closing and updateSearchVisibility, and changes which
     * search icon setupFragmentHeader shows.
     */
    private boolean showCartCount;
    /**
     * Set by a drawer item click so the next trackScreenView sends its screen event but skips its
     * '<name> Clicked' event once; trackScreenView resets it to false after skipping.
     */
    private boolean skipTrackingNext;
    /**
     * Private preferences file named after the package. It holds the drawer arrangement and
     * version, the deep-link referrer URL, the native profile flag and the my-orders layout ids
     * read below.
     */
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor prefsEditor;
    /**
     * Re-evaluates drawer visibility from the menu theme when a '2ndCall' broadcast carries a
     * count of exactly 2. Any other count, including the default 0 when the extra is missing, is
     * ignored.
     */
    BroadcastReceiver secondCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("2ndCall")) {
                int count = intent.getIntExtra("count", 0);
                if (count == 2) {
                    setLeftMenuVisible(AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().getDrawer());
                }
            }
        }
    };
    /**
     * Rebuilds both the tabs and the drawer when the configuration update broadcast arrives.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reset first because setupViewPager appends to tabsJson; keeping the old entries
            // would double the tab list and make getTabIndex and onPageSelected read descriptions
            // that no longer match page positions.
            tabsJson = new JSONArray();
            setupViewPager();
            loadDrawerArrangement();
        }
    };
    /**
     * Registered with the global registerReceiver rather than LocalBroadcastManager, because
     * handleLoginResult sends user_update_broadcast with the global sendBroadcast.
     */
    private UserUpdateReceiver userUpdateReceiver;
    /**
     * Acts only while the session's pending-refresh flag is set, and does not clear that flag;
     * onResume does. It refreshes the cart UI for a search page, resets the cart header, tracks
     * cart-sync state for a logged-in user with sync enabled, and refreshes the header badge.
     * Exceptions are swallowed, so a failing step silently skips the rest.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (appSession.isPendingRefresh()) {
                    if (currentFragment != null && currentFragment instanceof SearchFragment)
                        refreshCartUi();
                    if (currentFragment != null) {
                        if (currentFragment instanceof CartFragment2) {
                            setupFragmentHeader(true, getString(R.string.config_shop_cart));
                        }

                        if (lastFragment instanceof ShoppingCartFragment) {
                            ((ShoppingCartFragment) lastFragment).onFragmentVisibilityChanged(false);
                        }
                    }
                    Utility appUtil = Utility.getInstance(getApplicationContext());
                    // Cart-sync bookkeeping runs only with sync enabled and a logged-in user. A
                    // cart_sync extra of false marks a sync as pending, true clears it, and a
                    // broadcast without the extra leaves the flag as it was.
                    if (AppConfig.AppFlags.cartSyncEnabled && appUtil.IsUserLoggedIn()) {
                        Log.d("##cartSyncBroadcast..", "I m coming here1");
                        if (intent != null && intent.hasExtra("cart_sync")) {
                            Log.d("##cartSyncBroadcast..", "I m coming here2");
                            if (!intent.getBooleanExtra("cart_sync", true)) {
                                AppConfig.AppFlags.cartSyncPending = true;
                            } else {
                                AppConfig.AppFlags.cartSyncPending = false;
                            }
                        }
                        // A broadcast that names a source screen while the shopping cart page is
                        // shown reloads that page through refreshCurrentFragment, which also
                        // resets its header.
                        if (intent != null && intent.hasExtra("source_screen") && currentFragment != null
                                && currentFragment instanceof ShoppingCartFragment) {
                            Log.d("##devuser..", "I m coming here");
                            refreshCurrentFragment();
                        }
                    }

                    if (showCartCount) {
                        updateCartBadge();
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Clears the header badge when a cart-empty broadcast arrives and the cart really holds no
     * items; if items remain, the broadcast changes nothing.
     */
    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("##__test_sm", "Cart empty");
                if (CartCounter.getItemCount(localCart) == 0) {
                    if (showCartCount) {
                        updateCartBadge();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Unlike cartUpdateReceiver, this runs on every broadcast without checking the pending-refresh
     * flag. It refreshes the cart UI for the search, home-layout and shopping cart pages, resets
     * the cart header for CartFragment2 and tells a shown shopping cart page it is visible.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    refreshCartUi();
                }

                if (currentFragment != null && currentFragment instanceof CartFragment2) {
                    setupFragmentHeader(true, getString(R.string.config_shop_cart));
                }

                if (currentFragment != null && currentFragment instanceof HomeLayoutFragment) {
                    refreshCartUi();
                }

                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    refreshCartUi();
                    ((ShoppingCartFragment) currentFragment).onFragmentVisibilityChanged(true);
                }
                if (showCartCount) {
                    updateCartBadge();
                }

                if (lastFragment != null && AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top() && lastFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) lastFragment).onFragmentVisibilityChanged(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TextView loginTextView;
    private TextView nameTextView;
    private TextView tabDivider;
    private View drawerV3View;
    private PreferenceStore configLoader;
    private TextView titleTextView;
    /**
     * While pull notifications are enabled, redraws the badges of the tabs whose feature ids are
     * 31 and 27 from AppConfig.notificationCount and rebinds the drawer list so its notification
     * badges pick up the new count.
     */
    private BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.pullNotificationsEnabled) {
                updateTabBadge("31", null);
                updateTabBadge("27", null);
                if (drawerMenuList != null && drawerMenuList.getAdapter() != null) {
                    drawerMenuList.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Receives a deferred deep link whose 'data' extra is a string map and routes it through
     * handlePushData, the same path used for push payloads.
     */
    private BroadcastReceiver deepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {
                Map<String, String> pushData = (Map<String, String>) intent.getSerializableExtra("data");
                handlePushData(pushData);
            }
        }
    };

    /**
     * Tears down shared state: marks the session inactive and tracking off, resets HomeFragment2's
     * static load flags and cached data so a later instance loads the home page afresh, and
     * records that a launch which showed the home page has happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appSession.setSessionActive(false);
        appSession.setTrackingEnabled(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(secondCallReceiver);
        HomeFragment2.isLoaded = false;
        HomeFragment2.isLoading = false;
        HomeFragment2.loadedData = "";
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver);
        AppConfigManager.isVisible = false;
        MainMenuTypeThree.isActivityVisible = false;
        if (homeFragmentActive) {
            savePreference("is_first_launch", "next_launch");
        }
        // Kept in a try because the global unregisterReceiver throws IllegalArgumentException for
        // a receiver that was never registered, which happens when onCreate's registration block
        // threw before reaching it.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartEmptyReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initUpdateReceiver);
            unregisterReceiver(userUpdateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the screen in a fixed order: layout, shared fields and views first, then the page
     * listener, tab bar and drawer, then the pager, the receivers and intent handling.
     * setupViewPager has to run before the intent handlers because they select tabs by position.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppConfig.defaultTypeface == null) {
            // The default typeface is loaded from assets only while the shared field is empty, so
            // it is created once per process and reused by later instances.
            AppConfig.defaultTypeface = Typeface.createFromAsset(getAssets(), "default_font.ttf");
        }

        // Menu type '3' picks the type-3 layout; anything else, including an empty type, uses
        // activity_main, so both layouts must contain the view ids looked up below.
        if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("3")) {
            setContentView(R.layout.main_menu_type_3);
        } else {
            setContentView(R.layout.activity_main);
        }
        navigationActive = true;
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.main_relative);
        // History starts at tab 0; handleFeatureIntent may replace that entry with the tab an
        // intent asks for.
        backStack = new ArrayList<>();
        backStack.add(0);
        appHelper = AppDetailsProvider.getInstance();
        instance = this;
        isActivityVisible = true;
        tabsJson = new JSONArray();
        appSession = AppConfigManager.getInstance(this);
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = sharedPreferences.edit();
        appId = appHelper.getAppId();
        apiKey = appHelper.getApiKey();
        messenger = new Messenger(new MainMenuTypeThree.MenuMessageHandler());

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (CustomViewPager) findViewById(R.id.mainViewpager);
        tabDivider = (TextView) findViewById(R.id.main_menu_3_divider);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_drawer_layout);
        drawerMenuLayout = (RelativeLayout) findViewById(R.id.main_menu_drawer_relativeLayout);
        mainDrawerLayout = (RelativeLayout) findViewById(R.id.main_drawer_relativeLayout);
        subDrawerLayout = (RelativeLayout) findViewById(R.id.sub_drawer_relativeLayout);
        loginTextView = (TextView) findViewById(R.id.textView_login);
        nameTextView = (TextView) findViewById(R.id.textView_name);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        FloatingActionButton fb = (FloatingActionButton) findViewById(R.id.fab);
        fb.setVisibility(View.GONE);
        configLoader = PreferenceStore.getInstance();

        LocalBroadcastManager.getInstance(this).registerReceiver(secondCallReceiver, new IntentFilter("2ndCall"));
        // Each page change records the tab index and its feature ids and sends screen analytics,
        // then refreshes the new page's fragment and hides the keyboard. Failures, such as a
        // position without a tabsJson entry, are reported rather than thrown.
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    JSONObject jsonObject = tabsJson.getJSONObject(position);
                    currentTabIndex = position;

                    String featureName = jsonObject.getString("feature_id");
                    appFeatureId = jsonObject.getString("app_feature_id");
                    trackScreenView(jsonObject.getString("feature_name"), featureName);
                    // When the intent's feature was the cart, this selection only clears that
                    // marker, so the fragment refresh and keyboard hiding are skipped once.
                    if (!featureIdFromIntent.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.config_shop_cart))) {
                        if (pagerAdapter != null) {
                            currentFragment = pagerAdapter.getFragmentAt(position);
                            refreshCurrentFragment();

                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hiding the keyboard needs the focused view's window token, so
                            // nothing is done when no view has focus.
                            if (getCurrentFocus() != null) {
                                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    } else {
                        featureIdFromIntent = "";
                    }

                } catch (Exception ex) {
                    new ErrorReportTask(MainMenuTypeThree.this, ex, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Tab dividers are made transparent and the strip takes the configured tab bar color.
        tabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        tabLayout.setBackgroundColor(cartUtils.getTabBarColor());

        ImageView subDrawerBackImageView = (ImageView) findViewById(R.id.sub_drawer_back_ImageView);

        titleTextView = (TextView) findViewById(R.id.textView_title);

        drawerSubList = (RecyclerView) findViewById(R.id.menu_layout_drawer_Sub_ListView);
        subDrawerBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackInSubMenu();
            }
        });
        // Keeps the tab strip drawn above the pager where the two overlap.
        tabLayout.bringToFront();

        // A theme that hides the tab bar also hides its divider and turns off swiping, so pages
        // then change only through code such as selectTab or openFeatureById.
        if (AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().getHide_tabbar()) {
            tabLayout.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        }

        drawerMenuList = (RecyclerView) findViewById(R.id.menu_layout_drawer_ListView);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        refreshLoginView();
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name label doubles as the login button and acts only while it shows the
                // login title. A custom login handler gets the first chance; if it declines,
                // LoginActivity starts with request code 201, whose result onActivityResult
                // handles.
                if (nameTextView.getText().toString().equals(getString(R.string.title_login))) {
                    if (!MyApplication.getInstance().handleCustomLogin(MainMenuTypeThree.this)) {
                        Intent loginIntent = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                        loginIntent.putExtra("is_guest_login", false);
                        startActivityForResult(loginIntent, 201);
                        overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    }
                }
            }
        });

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the login label, which shows the logout text while a user is logged in,
                // asks for confirmation through a dialog that also offers cancel.
                performHaptic(v, 6);
                showLogoutDialog(getString(R.string.dialog_logout_message), true);
            }
        });

        // Must run before onPostCreate, which calls syncState on the toggle created here, and
        // before onConfigurationChanged can forward to it.
        setupDrawerToggle();
        // The drawer is shown only when the menu theme enables it; with no menu theme it is hidden
        // and locked closed. The header cart badge mode is read from the same theme.
        if (AppConfig.appDetails.getMenuThemeModel() != null) {
            try {
                setLeftMenuVisible(AppConfig.appDetails.getMenuThemeModel().getDrawer());
                if (AppConfig.appDetails.getMenuThemeModel().isShow_cart_on_header()) {
                    showCartCount = true;
                }
            } catch (Exception e) {

            }
        } else {
            setLeftMenuVisible(false);
        }

        // The pager is built first so that the intent handlers which follow can select tabs. An
        // exception anywhere in this block skips every step after it, including the later receiver
        // registrations.
        try {
            setupViewPager();
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationsReceiver, new IntentFilter("pull_notifications_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver, new IntentFilter("deferred_deep_link"));
            userUpdateReceiver = new UserUpdateReceiver();
            registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            // The two dynamic-link lookups finish asynchronously, so their routing can happen
            // after handleIntentLinks has already routed the intent's extras and URI.
            resolveDynamicLink(getIntent());
            handleIntentLinks(getIntent());
            handleDynamicLink();
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(cartEmptyReceiver, new IntentFilter("cart_empty_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver, new IntentFilter("payment_polling_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(initUpdateReceiver, new IntentFilter("init_update_broadcast"));
        } catch (Exception e) {
        }
        CurrencyFormatter.init(this, MainMenuTypeThree.this);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the header cart badge each time the activity becomes visible, when header cart
        // mode is on.
        if (showCartCount) {
            updateCartBadge();
        }
    }

    /**
     * Shows the cart's item count on the header badge and clears the text for an empty or absent
     * cart; 3 items show '3', while 0 items show nothing rather than '0'.
     */
    public void updateCartBadge() {
        if (localCart != null) {
            int cartcount = CartCounter.getItemCount(localCart);
            if (cartcount > 0) {
                cartCountView.setText(String.valueOf(cartcount));
            } else {
                cartCountView.setText("");
            }
        } else {
            cartCountView.setText("");
        }
    }

    /**
     * Opening refreshes the login area first so it matches the current user; closing acts only if
     * the start drawer is open, so a closed drawer is left untouched.
     */
    @Override
    public void toggleDrawer(boolean showmenu) {
        if (showmenu) {
            refreshLoginView();
            drawerLayout.openDrawer(drawerMenuLayout);
        } else {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(drawerMenuLayout);
            } else {
                drawerLayout.isDrawerOpen(Gravity.END);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle's icon with the drawer's open state once the activity state has been
        // restored.
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the toggle bound to the toolbar and drawer, with hooks that refresh the options menu
     * and cart badge on close, hide the keyboard and reload the notification count on open, and
     * notify the cart page when a drawer starts to move.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                if (showCartCount) {
                    updateCartBadge();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // State 2 is DrawerLayout.STATE_SETTLING; with neither drawer open, a drawer is
                // settling from closed. If search-on-top left the shared flag at 'yes', the cart
                // page is told it is visible and the flag is set to 'no', so this fires once per
                // 'yes'.
                if (newState == 2 && !drawerLayout.isDrawerOpen(Gravity.END) && !drawerLayout.isDrawerOpen(Gravity.START)) {
                    if (AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top() && lastFragment instanceof ShoppingCartFragment && AppConfig.searchOnTopState.equalsIgnoreCase("yes")) {
                        AppConfig.searchOnTopState = "no";
                        ((ShoppingCartFragment) lastFragment).onFragmentVisibilityChanged(true);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                // Reloads the unread count each time the drawer opens and broadcasts it;
                // notificationsReceiver in this activity then redraws the tab badges and rebinds
                // the drawer list.
                if (AppConfig.pullNotificationsEnabled) {
                    AppConfig.notificationCount = AppConfigManager.getInstance(MainMenuTypeThree.this).getUnreadCount();
                    Intent intent = new Intent("pull_notifications_update_broadcast");
                    LocalBroadcastManager.getInstance(MainMenuTypeThree.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Moves the pager to a tab, ignoring positions at or above tabCount, so with 4 tabs position 4
     * does nothing. A real page change also triggers onPageSelected, which refreshes the page and
     * tracks it.
     */
    private void selectTab(int tab_position) {
        if (tab_position < tabCount) {
            currentTabIndex = tab_position;
            viewPager.setCurrentItem(tab_position);
        }
    }

    /**
     * Tells the page on screen that it is shown and fits the toolbar to it. A first check handles
     * the search and shopping cart pages, then a separate else-if chain picks one action per
     * fragment type, so a fragment matching both is handled twice. Header cart mode then syncs the
     * bottom bar. Errors are reported.
     */
    private void refreshCurrentFragment() {
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof SearchFragment) {
                    // The search page is given a hidden toolbar.
                    setupFragmentHeader(false, "32");
                } else if (currentFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) currentFragment).onFragmentVisibilityChanged(true);
                    setupFragmentHeader(true, getString(R.string.config_shop_cart));
                }
                if (currentFragment instanceof CartFragment2) {
                    ((CartFragment2) currentFragment).loadCart();
                    setupFragmentHeader(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof ProfileFragment2) {
                    ((ProfileFragment2) currentFragment).requestProfileUpdate();
                    setupFragmentHeader(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).refreshUserStatus();
                    setupFragmentHeader(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof HomeLayoutFragment) {
                    ((HomeLayoutFragment) currentFragment).refreshLayouts();
                    setupFragmentHeader(true, getString(R.string.config_shop_home));
                } else if (currentFragment instanceof HomeFragment2) {
                    homeFragmentActive = true;
                } else if (currentFragment instanceof ImagesGridFragment) {
                    ((ImagesGridFragment) currentFragment).refreshGrid();
                } else if (currentFragment instanceof PullNotificationsFragment) {
                    ((PullNotificationsFragment) currentFragment).onVisible();
                } else if (currentFragment instanceof FavoritesFragment) {
                    ((FavoritesFragment) currentFragment).trackFavoriteScreen();
                    setupFragmentHeader(true, getString(R.string.config_shop_fav));
                } else if (currentFragment instanceof MorePageFragment) {
                    setupFragmentHeader(true, getString(R.string.config_shop_more));
                } else if (currentFragment instanceof FavoritesFragment) {
                    setupFragmentHeader(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof CategoryGridFragment) {
                    setupFragmentHeader(true, getString(R.string.config_shop_categories));
                } else if (currentFragment instanceof CategoriesFragment
                        || currentFragment instanceof CartAdapter) {
                    setupFragmentHeader(true, getString(R.string.config_shop_categories));
                }
                if (showCartCount) {
                    updateSearchVisibility();
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the reply to request 14, which onServiceConnected sends when no currency is known;
     * on success the pager is set back to currentTabIndex.
     */
    private void handleRequestStatus(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                viewPager.setCurrentItem(currentTabIndex);
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Switches to the tab whose fragment matches featureId, using the page_position argument that
     * fragment carries. The favourite event on the profile feature selects favourites or readies
     * the profile; the home event falls back to page 0 only when no page was found; the drawer
     * event closes the drawer even without an adapter.
     */
    @Override
    public void openFeatureById(String featureId, String event) {
        try {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragmentByName(featureId);
                boolean navigated = false;
                if (fragment != null) {
                    Bundle arg = fragment.getArguments();
                    if (arg != null && arg.containsKey("page_position")) {
                        int page = arg.getInt("page_position");
                        viewPager.setCurrentItem(page);
                        navigated = true;
                    }
                }

                // A customer account setting of disabled, or no setting at all, means the profile
                // slot shows favourites. Any other setting casts the matched fragment to
                // ProfileFragment2, so a fragment of another type throws ClassCastException into
                // the catch, which reports it.
                if (featureId.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile)) && event.equalsIgnoreCase("change_tab_to_favourite")) {
                    String customer_mode = Utility.getInstance(MainMenuTypeThree.this).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customer_mode)) {
                        if (customer_mode.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            FavoritesFragment fa = new FavoritesFragment();
                            fa.onTabSelected("Favorite");
                        } else {
                            ProfileFragment2 fragment2 = (ProfileFragment2) fragment;
                            fragment2.onProfileReady();
                        }
                    } else {
                        FavoritesFragment fa = new FavoritesFragment();
                        fa.onTabSelected("Favorite");
                    }
                }

                if (!navigated && event.equalsIgnoreCase("change_tab_to_home")) {
                    viewPager.setCurrentItem(0);
                }
            }

            switch (event) {
                case "drawer":
                    toggleDrawer(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same routing as openFeatureById, but a matched HomeLayoutFragment also receives configModel,
     * and there is no drawer event.
     */
    @Override
    public void openFeatureByAppFeatureId(String featureId, String event, ConfigModel configModel) {
        try {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragmentByName(featureId);
                boolean navigated = false;
                if (fragment != null) {
                    Bundle arg = fragment.getArguments();
                    if (arg != null && arg.containsKey("page_position")) {
                        int page = arg.getInt("page_position");
                        viewPager.setCurrentItem(page);
                        navigated = true;
                    }

                    if (fragment instanceof HomeLayoutFragment) {
                        ((HomeLayoutFragment) fragment).applyConfig(configModel);
                    }
                }

                if (featureId.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile)) && event.equalsIgnoreCase("change_tab_to_favourite")) {
                    String customer_mode = Utility.getInstance(MainMenuTypeThree.this).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customer_mode)) {
                        if (customer_mode.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            FavoritesFragment fa = new FavoritesFragment();
                            fa.onTabSelected("Favorite");
                        } else {
                            ProfileFragment2 fragment2 = (ProfileFragment2) fragment;
                            fragment2.onProfileReady();
                        }
                    } else {
                        FavoritesFragment fa = new FavoritesFragment();
                        fa.onTabSelected("Favorite");
                    }
                }

                if (!navigated && event.equalsIgnoreCase("change_tab_to_home")) {
                    viewPager.setCurrentItem(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Closes an open start drawer first and does nothing while the end drawer is open. Otherwise
     * it drops the current tab from history and shows the one before it, finishing only when
     * history is empty: with [2, 0] it shows tab 0, and the next back press finishes with a fade.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(drawerMenuLayout);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
        } else {
            if (backStack.size() > 0) {
                backStack.remove(0);
            }
            if (backStack.size() > 0) {
                viewPager.setCurrentItem(backStack.get(0));
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.shopify_fade_in,
                        R.anim.shopify_fade_out);
            }
            navigationActive = false;
        }
    }

    /**
     * Called by the base class once its service is bound. It asks for store details when no
     * currency is known, whose reply handleRequestStatus handles, then routes the launch intent's
     * feature_json with the launch flag.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {

        final Intent intent = getIntent();

        if (TextUtils.isEmpty(AppConfig.appDetails.getCurrency())) {
            sendMessage(14, null);
        }

        if (intent != null) {
            handleFeatureIntent(intent, false);
        }
    }

    /**
     * Routes a feature_json extra. A feature configured to open separately gets a container id
     * chosen by its feature id and starts MainActivityContainer, except the app-inbox notification
     * layout, which opens the inbox. Any other feature selects the tab at menu_position. The keys
     * app_feature_id, feature_id, layout_id and feature_name are required; a missing one throws
     * and is reported.
     */
    private void handleFeatureIntent(Intent intent, boolean isFromHandleNewIntent) {
        try {
            if (intent.hasExtra("feature_json")) {
                boolean openContainer = false;
                Bundle extras = intent.getExtras();
                String featureJson = extras.getString("feature_json");
                if (!TextUtils.isEmpty(featureJson)) {
                    JSONObject json = new JSONObject(featureJson);
                    String app_feature_id = json.getString("app_feature_id");
                    String featureId = json.getString("feature_id");
                    String layout_id = json.getString("layout_id");
                    String featureName = json.getString("feature_name");
                    if (cartUtils.shouldOpenSeparately(app_feature_id) && !TextUtils.isEmpty(featureId)) {
                        boolean allowToOpen = true;
                        if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                            // Container ids are chosen by feature id; a feature that matches none
                            // of these branches is started with no container id added here.
                            json.put("container_id", "7");
                        } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                            json.put("container_id", "5");
                        } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                            json.put("container_id", "2");
                        } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                            json.put("isSubcategory", false);
                            json.put("container_id", "CONTAINER_CATEGORY");
                        } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                            json.put("container_id", "8");
                        } else if ("31".equalsIgnoreCase(featureId)) {
                            if (!TextUtils.isEmpty(layout_id) && layout_id.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                CleverTapAPI p = CleverTapAPI.getDefaultInstance(this);
                                if (p != null) {
                                    p.initializeInbox();
                                }

                                AnalyticsTracker.openNotificationInbox(this, featureName);

                                // The inbox is opened directly, so the container is not started;
                                // openContainer still becomes true below, so no tab is selected
                                // either.
                                allowToOpen = false;

                            } else {
                                json.put("container_id", "31");
                            }

                        } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                            json.put("container_id", "CONTAINER_WISHLIST");
                        } else if ("32".equalsIgnoreCase(featureId)) {
                            json.put("container_id", "CONTAINER_SEARCH");
                        }

                        if (allowToOpen) {
                            Intent i = new Intent(getApplicationContext(), MainActivityContainer.class);
                            i.putExtra("feature_details", json.toString());
                            startActivity(i);
                        }
                        openContainer = true;
                    }
                    if (!openContainer) {
                        if (json.has("menu_position")) {
                            // On launch, the start entry [0] is removed and the requested tab put
                            // in its place, so history becomes [menuPosition] and back leaves the
                            // activity instead of returning to tab 0. From onNewIntent the history
                            // is left untouched.
                            if (!isFromHandleNewIntent) {
                                backStack.remove(0);
                            }
                            int menuPosition = json.getInt("menu_position");
                            selectTab(menuPosition);
                            if (!isFromHandleNewIntent) {
                                backStack.add(0, menuPosition);
                            }
                            tabSelectedFromIntent = true;
                            Logger.log("Menu position", String.valueOf(menuPosition));
                            featureId = json.getString("feature_id");
                        }

                        if (json.has("feature_id")) {
                            featureIdFromIntent = json.getString("feature_id");
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, appId, apiKey, "").execute();
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Routes a new intent to the existing activity with the new-intent flag, so back history
        // is not rewritten, then re-applies currentTabIndex to the pager. handleDynamicLink reads
        // getIntent(), which still returns the launching intent because setIntent is not called
        // here.
        super.onNewIntent(intent);
        if (intent != null) {
            navigationActive = true;
            handleFeatureIntent(intent, true);
            resolveDynamicLink(intent);
            handleIntentLinks(intent);
            handleDynamicLink();
        }
        viewPager.setCurrentItem(currentTabIndex);
        Logger.log("selected tab", String.valueOf(currentTabIndex));
    }

    @Override
    public void sendMessage(int requestId, Bundle data) {
        // Sends a request through the base class with this activity's messenger as reply target,
        // so the reply arrives in MenuMessageHandler.
        sendRequest(requestId, data, messenger);
    }

    /**
     * Consumes a pending cart refresh, schedules a re-read and refresh of the current page 200 ms
     * later on the main looper, then sends a screen analytics event named after the current
     * fragment's type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appSession.isPendingRefresh()) {
            // Clearing the flag here also stops cartUpdateReceiver from acting until something
            // sets it again.
            appSession.setPendingRefresh(false);
            refreshCartUi();
        }
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        currentFragment = pagerAdapter.getFragmentAt(currentTabIndex);
                        refreshCurrentFragment();
                    }

                }
            }, 200);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Fragment types map to analytics feature names: shopping cart to cart, both home
        // fragments to home, categories to category, then more, favorite and my profile. Any other
        // type sends nothing, and errors are reported with this activity's app id and key.
        try {
            if (pagerAdapter != null) {
                Fragment f = pagerAdapter.getFragmentAt(currentTabIndex);
                if (f instanceof ShoppingCartFragment) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_cart);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                } else if (f instanceof HomeFragment2) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_home);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                } else if (f instanceof HomeLayoutFragment) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_home);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                } else if (f instanceof CategoriesFragment || f instanceof CartAdapter) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_category);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                } else if (f instanceof MorePageFragment) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_more);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                } else if (f instanceof FavoritesFragment) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_favorite);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                } else if (f instanceof ProfileFragment2 || f instanceof ProfileFragment) {
                    JSONObject params = new JSONObject();
                    String tab = getString(R.string.tag_analytics_my_profile);
                    params.put(getString(R.string.tag_analytics_feature_name), tab);
                    params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macroValues = new HashMap<>();
                    macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    cartUtils.sendAnalyticsEvent(macroValues, params);
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * Returns the first tab whose feature_id equals featureId, ignoring case, or -1 when none
     * does; with tabs [home, cart], the cart id gives 1. Entries without feature_id are skipped,
     * and a JSON error is reported and also gives -1.
     */
    public int getTabIndex(String featureId) {
        try {
            for (int i = 0; i < tabsJson.length(); i++) {
                JSONObject ele = tabsJson.getJSONObject(i);

                if (ele.has("feature_id") && featureId.equalsIgnoreCase(ele.getString("feature_id"))) {
                    return i;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
        return -1;
    }

    /**
     * With a cart tab, shows the item count on that tab's badge and refreshes the header badge; 0
     * items hide the tab badge. Without a cart tab, the tab strip is redrawn and the adapter's
     * fragments are cleared and rebuilt. Errors are reported.
     */
    @Override
    public void refreshCartUi() {
        try {
            int index = getTabIndex(getResources().getString(R.string.config_shop_cart));
            if (index != -1) {
                // Tab strip children follow tab order, so the child at the cart's index holds its
                // badge view; the cast requires that tab view to be a RelativeLayout.
                View v = tabLayout.getTabStripView().getChildAt(index);
                RelativeLayout menuLayout = (RelativeLayout) v;
                TextView cartCTV = (TextView) menuLayout.findViewById(R.id.txt_cart_count);
                if (localCart != null) {
                    int cartcount = CartCounter.getItemCount(localCart);
                    if (cartcount > 0) {
                        cartCTV.setVisibility(View.VISIBLE);
                        cartCTV.setText(String.valueOf(cartcount));
                    } else {
                        cartCTV.setVisibility(View.GONE);
                    }
                } else {
                    cartCTV.setVisibility(View.GONE);
                }
                updateCartBadge();

            } else {
                if (tabLayout != null) {
                    tabLayout.invalidate();
                }
                if (pagerAdapter != null) {
                    pagerAdapter.clearFragments();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.refreshFragments();
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Moves a tab to the front of history, first removing its earlier entry so each tab appears at
     * most once: [3, 1, 0] with position 1 becomes [1, 3, 0], and a new position 4 gives [4, 3, 1,
     * 0].
     */
    @Override
    public void pushTabHistory(int position) {
        for (int i = 0; i < backStack.size(); i++) {
            if (position == backStack.get(i)) {
                backStack.remove(i);
                break;
            }
        }
        backStack.add(0, position);
    }

    /**
     * Builds the tabs from the menu configuration: copies each item into tabsJson, picks the start
     * tab, attaches a new adapter whose fragments AppDetailsProvider creates from each tab's JSON,
     * binds the tab strip and brings the start page forward. An empty menu makes the first
     * getJSONObject throw, which is reported.
     */
    private void setupViewPager() {
        try {
            featuresConfigArray = cartUtils.getMenuItems();
            int featuresLength = featuresConfigArray.length();
            // The menu length replaces tabCount, so a 3-item menu gives 3 tabs and selectTab then
            // accepts positions 0 to 2.
            if (featuresLength != tabCount) {
                tabCount = featuresLength;
            }
            defaultTabIndex = 0;
            for (int i = 0; i < tabCount; i++) {
                JSONObject ele = featuresConfigArray.getJSONObject(i);
                tabsJson.put(ele);
                // The loop keeps going after a match, so the last item whose app_feature_id
                // matches appFeatureId wins; with an empty appFeatureId the start tab stays 0.
                if (!appFeatureId.isEmpty()) {
                    String appFeatureIdv2 = ele.getString("app_feature_id");
                    if (appFeatureIdv2.equalsIgnoreCase(appFeatureId)) {
                        defaultTabIndex = i;
                    }
                }
            }
            // Set before the adapter is built so the first getFragmentAt below reads the start
            // tab's fragment.
            currentTabIndex = defaultTabIndex;
            pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager(), this, tabsJson,
                    tab -> appHelper.createFragment(this, tab));
            viewPager.setAdapter(pagerAdapter);


            String tabName = tabsJson.getJSONObject(currentTabIndex).getString("feature_id");

            tabLayout.setViewPager(viewPager);
            Fragment f = pagerAdapter.getFragmentAt(currentTabIndex);

            // currentFragment is read from the adapter only after 300 ms, so until then it still
            // holds whatever it held before the rebuild.
            new android.os.Handler().postDelayed(this::updateCurrentFragment, 300); // 300ms delay

            // Selecting page 0 on a fresh pager is no change, so onPageSelected does not run; the
            // start fragment is therefore notified directly here. Any other start tab goes through
            // selectTab, which does trigger the listener.
            if (currentTabIndex == 0) {
                if (f instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) f).onFragmentVisibilityChanged(true);
                } else if (f instanceof HomeFragment2) {
                    ((HomeFragment2) f).trackScreenView();
                } else if (f instanceof HomeLayoutFragment) {
                    ((HomeLayoutFragment) f).refreshLayouts();
                } else if (f instanceof CategoriesFragment) {
                    ((CategoriesFragment) f).onPageSelected();
                } else if (f instanceof CartAdapter) {
                    ((CartAdapter) f).refresh();
                } else if (f instanceof MorePageFragment) {
                    ((MorePageFragment) f).trackMoreScreen();
                } else if (f instanceof FavoritesFragment) {
                    ((FavoritesFragment) f).trackFavoriteScreen();
                } else if (f instanceof CategoryGridFragment) {
                    ((CategoryGridFragment) f).onTabShown();
                }
            } else {
                selectTab(currentTabIndex);
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    private void updateCurrentFragment() {
        try {
            // An exception is printed and leaves currentFragment unchanged.
            currentFragment = pagerAdapter.getFragmentAt(currentTabIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshMoreFragment() {
        // Refreshes the More page when its fragment exists; a fragment of another type under that
        // name throws ClassCastException, which is reported.
        try {
            Fragment fragment = pagerAdapter.getFragmentByName(getString(R.string.config_shop_more));
            if (fragment != null) {
                ((MorePageFragment) fragment).refreshMore();
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes the links an intent carries. A live-streaming redirect wins and returns. A target_url
     * opens product details for a products path, a product list for a collections path, or
     * handleDeepLink otherwise. The intent's URI, a stored pending link or the saved referrer then
     * goes to handleDeepLink unless its host contains onelink.me.
     */
    private void handleIntentLinks(Intent intent) {
        try {
            SharedPreferences sharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            if (intent != null) {
                String categoryLink = "";
                if (intent.hasExtra("target_url")) {
                    categoryLink = intent.getStringExtra("target_url");
                }

                if (intent.hasExtra("live_streaming_redirect") && intent.getBooleanExtra("live_streaming_redirect", false)) {
                    Intent i = new Intent(this, LiveStreamingListActivity.class);
                    if (intent.hasExtra("stream_id")) {
                        i.putExtra("stream_id", intent.getStringExtra("stream_id"));
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                    return;
                }

                if (!TextUtils.isEmpty(categoryLink)) {
                    Uri data = Uri.parse(categoryLink);
                    String productId = cartUtils.getUrlPathValue(categoryLink, "products");
                    if (!TextUtils.isEmpty(productId)) {
                        Intent productDetailsIntent = new Intent(this, ProductDetailsActivity.class);
                        ProductModel product = new ProductModel();
                        // A link on the shop's own domain carries a handle, so it is stored as
                        // one; any other host's value is taken as an id.
                        if (cartUtils.isShopDomain(this, data.getHost())) {
                            product.setProductHandle(productId);
                        } else {
                            product.setProduct_id(productId);
                        }

                        productDetailsIntent.putExtra("TAG", product);
                        productDetailsIntent.putExtra("ID", 0);
                        startActivity(productDetailsIntent);
                        return;
                    }

                    String collectionId = cartUtils.getUrlPathValue(categoryLink, "collections");
                    if (!TextUtils.isEmpty(collectionId)) {
                        Intent productListIntent = new Intent(this, ProductActivity.class);
                        CategoryModel category = new CategoryModel();
                        if (cartUtils.isShopDomain(this, data.getHost())) {
                            category.setHandle(collectionId);
                        } else {
                            category.setCategory_id(collectionId);
                        }

                        productListIntent.putExtra(getString(R.string.categorymodel), category);
                        String collectionTitle = cartUtils.getUrlQueryValue(categoryLink, "title");
                        if (!TextUtils.isEmpty(collectionTitle)) {
                            productListIntent.putExtra(getString(R.string.title), collectionTitle);
                        }
                        productListIntent.putExtra("ID", category.getCategory_id());
                        startActivity(productListIntent);
                        return;
                    }

                    // A target_url that is neither a product nor a collection does not return, so
                    // the URI steps below also run for the same intent.
                    if (data != null) {
                        handleDeepLink(data, categoryLink);
                    }

                }

                Uri data;
                // A pending deep link stored in AppConfig takes priority over the intent's data
                // and is cleared at once, so it is used only once.
                if (!TextUtils.isEmpty(AppConfig.pendingDeepLinkUrl)) {
                    data = Uri.parse(AppConfig.pendingDeepLinkUrl);
                    AppConfig.pendingDeepLinkUrl = "";
                } else {
                    data = intent.getData();
                }

                // Finishes the launcher screen if it is still alive; any error there is ignored so
                // routing continues.
                try {
                    if (LauncherActivity.isRunning) {
                        if (LauncherActivity.getInstance() != null) {
                            LauncherActivity.getInstance().finish();
                        }
                    }
                } catch (Exception e) {

                }
                // With no URI at all, the referrer URL saved in preferences is used;
                // handleDeepLink clears that preference after opening a product or collection.
                if (data == null) {
                    String url = sharedPrefs.getString(getString(R.string.deeplink_referrer_url), "");
                    Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + url);
                    if (!TextUtils.isEmpty(url)) {
                        data = Uri.parse(url);
                    }
                }

                String host = null;
                if (data != null) {
                    host = data.getHost();
                }

                if (host != null && !data.getHost().contains("onelink.me")) {
                    handleDeepLink(data, "");
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Copies each query parameter into a JSON object with string values: ?q=boots&page=2 gives q
     * 'boots' and page '2'. For a repeated key only the first value is kept, and a
     * non-hierarchical URI makes getQueryParameterNames throw UnsupportedOperationException.
     */
    public JSONObject queryParamsToJson(Uri uri) {
        JSONObject urlParams = new JSONObject();

        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            try {
                urlParams.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return urlParams;
    }

    /**
     * Opens a feature by app feature id. A feature configured to open separately gets a container
     * id and starts MainActivityContainer with the bundle under TAG; one inbox layout opens the
     * inbox instead. Any other feature has its tab selected after 100 ms, with the title set, the
     * drawer closed and a profile redirect passed on. Exceptions are dropped.
     */
    public void openFeatureLink(String appFeatureId, Bundle bundle) {

        try {
            String featureJsonStr = cartUtils.getFeatureJson(appFeatureId);
            if (!TextUtils.isEmpty(featureJsonStr)) {
                final JSONObject featureJson = new JSONObject(featureJsonStr);
                JSONObject existingFeatures = new JSONObject();
                String app_feature_id = featureJson.getString("app_feature_id");
                String featureId = featureJson.getString("feature_id");
                String layout_id = featureJson.getString("layout_id");

                if (cartUtils.shouldOpenSeparately(app_feature_id)) {
                    JSONObject jsonObject = cartUtils.getFeatureByAppFeatureId(app_feature_id);
                    if (!TextUtils.isEmpty(app_feature_id)) {

                        if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "7");
                        } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "5");
                        } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "2");
                        } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                            jsonObject.put("isSubcategory", false);
                            jsonObject.put("container_id", "CONTAINER_CATEGORY");
                        } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "8");
                        } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
                        } else if ("31".equalsIgnoreCase(featureId)) {
                            // The two inbox layouts differ: one opens in the container with id 0,
                            // the other opens the inbox directly and returns without starting
                            // anything.
                            if (layout_id.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                jsonObject.put("container_id", "0");
                            } else if (layout_id.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                openNotificationInbox(featureJson.getString("feature_name"));
                                return;
                            } else {
                                jsonObject.put("container_id", "31");
                            }
                        } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "CONTAINER_WISHLIST");
                        } else if ("32".equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "CONTAINER_SEARCH");
                        }

                        // A null bundle is replaced with an empty one so the app details and
                        // feature id can always be added.
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString("app_details", appHelper.getAppDetails(getApplicationContext()).toString());
                        bundle.putString("app_feature_id", app_feature_id);


                        Intent i = new Intent(getApplicationContext(), MainActivityContainer.class);
                        i.putExtra("TAG", bundle);
                        i.putExtra("feature_details", jsonObject.toString());
                        startActivity(i);

                    } else {

                        // Copied into an effectively final local so the delayed Runnable can
                        // capture it.
                        Bundle finalBundle = bundle;
                        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            int menuPosition = featureJson.getInt("menu_position");
                                            String feature_name = featureJson.getString("feature_name");
                                            setToolbarTitle(feature_name);
                                            selectTab(menuPosition);
                                            toggleDrawer(false);
                                            // Only the profile feature passes the bundle on, and
                                            // only when currentFragment is a ProfileFragment; it
                                            // is read right after selectTab, so the redirect
                                            // reaches the profile only if that page change has
                                            // already updated currentFragment.
                                            if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                if (currentFragment != null) {
                                                    if (currentFragment instanceof ProfileFragment) {
                                                        ProfileFragment profileFragment = (ProfileFragment) currentFragment;
                                                        profileFragment.handleRedirect(finalBundle);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 100);

                    }
                } else {
                    Bundle finalBundle1 = bundle;
                    new android.os.Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int menuPosition = featureJson.getInt("menu_position");
                                        String feature_name = featureJson.getString("feature_name");
                                        setToolbarTitle(feature_name);
                                        selectTab(menuPosition);
                                        toggleDrawer(false);
                                        if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                            if (currentFragment != null) {
                                                if (currentFragment instanceof ProfileFragment) {
                                                    ProfileFragment profileFragment = (ProfileFragment) currentFragment;
                                                    profileFragment.handleRedirect(finalBundle1);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }, 100);


                }


            }

        } catch (Exception e) {
        }
    }

    /**
     * Initializes the inbox of the default CleverTap instance when one exists, then records the
     * inbox opening with the feature name.
     */
    private void openNotificationInbox(String featureName) {
        CleverTapAPI p = CleverTapAPI.getDefaultInstance(this);
        if (p != null) {
            p.initializeInbox();
        }
        AnalyticsTracker.openNotificationInbox(this, featureName);
    }

    /**
     * Sends a screen event whose feature name is derived from the feature id, then a
     * '<featureName> Clicked' event unless a drawer click asked to skip it once. The categories id
     * gives category, the cart id gives cart, the home id gives home, and any unlisted id gives
     * more. Errors are reported with the app id.
     */
    private void trackScreenView(String featureName, String featureId) {
        try {
            HashMap<String, Object> macroValues = new HashMap<>();
            macroValues.put(getString(R.string.tag_analytics_macro_screen_name), featureName);
            String tab = getString(R.string.tag_analytics_home);
            if (featureId.equalsIgnoreCase(getString(R.string.config_shop_home))) {
                tab = getString(R.string.tag_analytics_home);
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
                tab = getString(R.string.tag_analytics_category);
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
                // The profile slot is reported as my profile only when the native profile
                // preference is on and customer accounts are set to something other than disabled;
                // every other case reports favorite.
                boolean isNativeMyProfileEnabled = sharedPreferences.getBoolean(getString(R.string.tag_isNativeMyProfile), false);
                if (isNativeMyProfileEnabled) {
                    String customer_mode = Utility.getInstance(MainMenuTypeThree.this).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customer_mode)) {
                        if (customer_mode.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            tab = getString(R.string.tag_analytics_favorite);
                        } else {
                            tab = getString(R.string.tag_analytics_my_profile);
                        }
                    } else {
                        tab = getString(R.string.tag_analytics_favorite);
                    }
                } else {
                    tab = getString(R.string.tag_analytics_favorite);
                }
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
                tab = getString(R.string.tag_analytics_cart);
            } else {
                tab = getString(R.string.tag_analytics_more);
            }
            JSONObject params = new JSONObject();
            params.put(getString(R.string.tag_analytics_feature_name), tab);
            params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            cartUtils.sendAnalyticsEvent(macroValues, params);

            if (!skipTrackingNext) {
                LinkedHashMap<String, Object> sideMenuFeatureParams = new LinkedHashMap();
                sideMenuFeatureParams.put("app_feature_id", appFeatureId);
                sideMenuFeatureParams.put("feature_name", featureName);
                cartUtils.trackEvent(featureName + " Clicked", sideMenuFeatureParams);
            } else {
                skipTrackingNext = false;
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onFragmentEvent(String eventName, Object object) {
        // Forwards profile events to the page found by the profile feature name. The first two
        // events expect ProfileFragment2 and the '_35' events ProfileFragment; a fragment of the
        // other type throws ClassCastException, which nothing here catches.
        switch (eventName) {
            case "user_profile_page":
                ProfileFragment2 profileFragment2 = (ProfileFragment2) pagerAdapter.getFragmentByName(getResources().getString(R.string.config_shop_profile));
                if (profileFragment2 != null) {
                    profileFragment2.requestProfileUpdate();
                }
                break;
            case "user_profile_page_update_address":
                ProfileFragment2 profileFragment21 = (ProfileFragment2) pagerAdapter.getFragmentByName(getResources().getString(R.string.config_shop_profile));
                if (profileFragment21 != null) {
                    profileFragment21.showAddressList();
                }
                break;
            case "user_profile_page_35":
            case "user_profile_page_update_address_35":
                ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragmentByName(getResources().getString(R.string.config_shop_profile));
                if (profileFragment != null) {
                    profileFragment.openAddresses();
                }
                break;

        }
    }

    /**
     * Lock mode 0 is LOCK_MODE_UNLOCKED and 1 is LOCK_MODE_LOCKED_CLOSED, so a hidden drawer
     * cannot be swiped open. Showing the drawer also reloads its contents from the stored
     * arrangement.
     */
    private void setLeftMenuVisible(boolean visible) {
        if (visible) {
            drawerMenuLayout.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(0, drawerMenuLayout);
            loadDrawerArrangement();
        } else {
            drawerMenuLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(1, drawerMenuLayout);
        }
    }

    /**
     * Loads the drawer from the stored arrangement. An empty arrangement, including the '{}'
     * default, hides the drawer. Otherwise the main list is shown, the login area set up, and
     * DynamicLayoutUtility builds the items on an IO thread, delivering a ConfigModel on the main
     * thread. Parse errors are dropped.
     */
    public void loadDrawerArrangement() {
        String layoutId = "";
        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
        try {
            mainDrawerLayout.setVisibility(View.VISIBLE);
            subDrawerLayout.setVisibility(View.GONE);
            String drawerArrangement = sharedPreferences.getString("drawer_arrangement", "{}");
            JSONObject arrangement = new JSONObject(drawerArrangement);
            String drawerVersion = sharedPreferences.getString("drawer_version", "");
            if (arrangement.length() > 0) {
                if (arrangement.has("layout_id")) {
                    layoutId = arrangement.getString("layout_id");
                }
                if (arrangement.has("show_loginview") && arrangement.getBoolean("show_loginview")) {
                    // drawer_v3 builds the configurable login area; other versions put back the
                    // plain login and name labels if a v3 view had been inserted earlier, then
                    // show the area.
                    if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v3")) {
                        loadLoginView();
                    } else {
                        if (drawerV3View != null) {
                            loginLayout.removeView(drawerV3View);
                            loginLayout.addView(loginTextView);
                            loginLayout.addView(nameTextView);
                        }
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                }
                final String drawerLayoutId = layoutId;
                dynamicLayoutUtility.getDrawerArrangementList(this, arrangement)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableObserver() {
                            @Override
                            public void onNext(Object result) {
                                onDrawerConfigLoaded((ConfigModel) result);
                            }

                            // Theme and category config are stored before the list adapter is
                            // built, because the adapter takes both: colors come from object2,
                            // config from object3 and the items from object1. A missing part
                            // leaves the earlier value in place.
                            public void onDrawerConfigLoaded(ConfigModel model) {
                                if (model.object2 != null) {
                                    MainMenuTypeThree.this.themeModel = (ThemeModel) model.object2;
                                    if (MainMenuTypeThree.this.themeModel.getBg_color() != null) {
                                        drawerMenuLayout.setBackgroundColor(Color.parseColor(MainMenuTypeThree.this.themeModel.getBg_color()));
                                    }
                                }
                                if (model.object3 != null) {
                                    MainMenuTypeThree.this.categoryConfig = (CategoryConfigModel) model.object3;
                                }
                                if (model.object1 != null) {
                                    ArrayList<LayoutModel> drawerItems = (ArrayList<LayoutModel>) model.object1;
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainMenuTypeThree.this,
                                            LinearLayoutManager.VERTICAL, false);
                                    drawerMenuList.setLayoutManager(linearLayoutManager);
                                    drawerMenuList.setHasFixedSize(true);
                                    DrawerMenuAdapter drawerAdapter = new DrawerMenuAdapter(MainMenuTypeThree.this, drawerItems, "list",
                                            0, MainMenuTypeThree.this.themeModel, MainMenuTypeThree.this.categoryConfig,
                                            new CategoryModel(), "0", drawerLayoutId);
                                    drawerMenuList.setAdapter(drawerAdapter);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (AppConfig.appDetails.getMenuThemeModel() != null) {
                                    ThemeModel menuThemeModel = AppConfig.appDetails.getMenuThemeModel();
                                    menuThemeModel.setDrawer(false);
                                    AppConfig.appDetails.setMenuThemeModel(menuThemeModel);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                setLeftMenuVisible(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 201 is the login request code used in this class and 202 handles registration. A login or
     * register extra equal to 10 refreshes the login area; a registration outside the preview app
     * also identifies the user to Intercom by the stored ID and EMAIL values. Errors are reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 201) {
                if (data != null && 10 == data.getIntExtra("login", 0)) {
                    refreshLoginView();
                }

            } else if (requestCode == 202) {
                if (data != null && 10 == data.getIntExtra("register", 0)) {
                    refreshLoginView();
                    if (!AppConfig.appDetails.is_preview_app()) {
                        Utility appUtil = Utility.getInstance(this);
                        String userId = appUtil.getKeyValuePair("ID");
                        if (!TextUtils.isEmpty(userId)) {
                            Intercom.client().registerIdentifiedUser(
                                    Registration.create().withUserId(
                                            userId).withEmail(
                                            appUtil.getKeyValuePair("EMAIL")));
                        }

                    }


                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getApplicationContext(), e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a confirmation dialog. OK shows the wait dialog and sends request 23 with the side
     * panel as source, and handleLoginResult handles its reply. With a cancel button the dialog
     * also becomes cancelable, so back or an outside tap can close it.
     */
    private void showLogoutDialog(String message, boolean showCancelButton) {
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            Bundle data = new Bundle();
                            data.putString(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_analytics_value_side_panel));
                            sendMessage(23, data);
                            dialog.dismiss();
                        }
                    });
            if (showCancelButton) {
                alertDialog.setCancelable(true);
                alertDialog.setNegativeButton(getResources()
                                .getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            alertDialog.create().show();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Dismisses the wait dialog first so it closes on failure too. On success the cart UI is
     * refreshed; a logged-out result resets Intercom outside the preview app, restores the login
     * label and sends logout and user-update broadcasts, while a logged-in result shows the first
     * name and the logout label.
     */
    private void handleLoginResult(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            progressDialog.dismiss();
            if (isSuccess) {
                refreshCartUi();
                boolean isLoggedIn = false;
                if (data.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (!isLoggedIn) {
                    if (!AppConfig.appDetails.is_preview_app()) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    loginTextView.setVisibility(View.GONE);
                    nameTextView.setText(getString(R.string.title_login));
                    // Sent globally, so UserUpdateReceiver, registered globally in onCreate, hears
                    // it and redraws the login area.
                    sendBroadcast(new Intent("logout_broadcast"));
                    sendBroadcast(new Intent("user_update_broadcast"));
                } else {
                    if (SDKUtility.getCustomer().firstName != null) {
                        nameTextView.setText(SDKUtility.getCustomer().firstName);
                    } else {
                        nameTextView.setText("");
                    }

                    loginTextView.setText(getString(R.string.logout));
                    loginTextView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Handles a login-status reply only when its TAG equals the is_user_loged_in string. A
     * logged-in user gets the logout label and full name; otherwise the logout label is hidden.
     */
    private void handleLoginStatus(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")
                    && bundle.getString("TAG").equalsIgnoreCase(
                    getString(R.string.is_user_loged_in))) {
                if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                    loginTextView.setText(getString(R.string.logout));
                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(getCustomerFullName());
                } else {
                    loginTextView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins first and last name with a space only when both are set: first name X with last name Y
     * gives 'X Y', and a missing last name gives an empty string.
     */
    private String getCustomerFullName() {
        String full_name = "";
        if (SDKUtility.getCustomer().firstName != null && SDKUtility.getCustomer().lastName != null) {
            full_name = SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName;
        }
        return full_name;
    }

    @Override
    public void onCustomEvent(String event, Bundle data) {

    }

    /**
     * Rebuilds the v3 login area when that drawer version is stored, then shows the full name and
     * logout label for a logged-in customer, or the login title with the logout label hidden.
     * Errors are dropped.
     */
    public void refreshLoginView() {
        try {
            String drawerVersion = sharedPreferences.getString("drawer_version", "");
            if (!TextUtils.isEmpty(drawerVersion)) {
                if (drawerVersion.equalsIgnoreCase("drawer_v3")) {
                    loadLoginView();
                }
            }
            if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                loginTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(getCustomerFullName());
                loginTextView.setText(CurrencyFormatter.format(getString(R.string.logout)));
            } else {
                nameTextView.setText(CurrencyFormatter.format(getString(R.string.title_login)));
                loginTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void refreshCartUi2() {
        // Delegates to refreshCartUi.
        refreshCartUi();
    }

    @Override
    public void refreshCartUiForAll() {

    }

    @Override
    protected void onRefreshRequested() {
        // The base class's refresh request refreshes the page on screen.
        refreshCurrentFragment();
    }

    /**
     * Shows or hides the toolbar, then sets the header's search icon and edit label for the page
     * named by the tag. The cart tag depends on the current fragment's type; any other tag hides
     * the edit label and shows search unless the header shows the cart.
     */
    public void setupFragmentHeader(boolean showHeader, String tag_fragment_name) {

        if (toolbar != null) {
            if (showHeader) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(tag_fragment_name)) {
            if (tag_fragment_name.equals(getString(R.string.config_shop_cart))) {
                if (currentFragment != null) {
                    if (currentFragment instanceof CartFragment2) {
                        final CartFragment2 cartFragment = (CartFragment2) currentFragment;
                        final ImageView searchImageView = (ImageView) findViewById(R.id.imageView_search_view);
                        final TextView editView = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                        if (searchImageView != null) {
                            searchImageView.setVisibility(View.GONE);

                            // The edit label appears only when the local cart has items; each call
                            // also resets the cart to view mode with the label reading edit.
                            if (getLocalCartItems().size() > 0) {
                                editView.setText(getString(R.string.edit));
                                cartFragment.setEditMode(false);
                                editView.setVisibility(View.VISIBLE);
                            } else {
                                editView.setVisibility(View.GONE);
                            }

                        }
                        // The listener is replaced on every call and flips between edit and done
                        // by comparing the label's text: tapping Edit turns edit mode on and shows
                        // Done, and tapping Done turns it off.
                        editView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (editView.getText().toString().equals(getString(R.string.edit))) {
                                        cartFragment.setEditMode(true);
                                        editView.setText(getString(R.string.done));

                                    } else {
                                        cartFragment.setEditMode(false);
                                        editView.setText(getString(R.string.edit));
                                    }

                                } catch (Exception e) {

                                }
                            }
                        });
                    } else if (currentFragment instanceof ShoppingCartFragment) {
                        final ImageView searchImageView = (ImageView) findViewById(R.id.imageView_search_view);
                        final TextView editView = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                        if (searchImageView != null) {
                            if (!showCartCount) {
                                searchImageView.setVisibility(View.VISIBLE);
                            } else {
                                searchImageView.setVisibility(View.GONE);
                            }
                            editView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                final ImageView searchImageView = (ImageView) findViewById(R.id.imageView_search_view);
                final TextView editView = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                if (searchImageView != null) {
                    if (!showCartCount) {
                        searchImageView.setVisibility(View.VISIBLE);
                        // On the home tag with a layout fragment, the search icon is hidden when
                        // search sits on top of the page.
                        if (tag_fragment_name.equals(getString(R.string.config_shop_home))) {
                            if (currentFragment != null && (currentFragment instanceof HomeLayoutFragment)) {
                                if (AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top()) {
                                    searchImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        searchImageView.setVisibility(View.GONE);
                    }
                    editView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a category's children in the sub-drawer. Forward navigation slides in from the right,
     * backward from the left, and the main list is hidden when the animation ends. The adapter
     * uses view type '2', so its items with children open further sub-drawers.
     */
    private void openSubMenu(final CategoryModel cateogryModel, final ThemeModel theme, final CategoryConfigModel categoryConfig, final int level, boolean animate, String pos) {

        final ArrayList<LayoutModel> category_layouts = cateogryModel
                .getSubCategorieLayoutModels();
        Animation animation = null;
        if (animate) {
            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.shopify_right_in);
        } else {
            animation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.shopify_left_in);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mainDrawerLayout.setVisibility(View.GONE);
            }
        });
        subDrawerLayout.startAnimation(animation);
        subDrawerLayout.setVisibility(View.VISIBLE);
        if (theme.getBg_color() != null) {
            drawerMenuLayout.setBackgroundColor(Color
                    .parseColor(theme.getBg_color()));
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        drawerSubList.setLayoutManager(linearLayoutManager);

        drawerSubList.setHasFixedSize(true);

        DrawerMenuAdapter drawerAdapter = new DrawerMenuAdapter(this, category_layouts, "list", level, theme, categoryConfig, new CategoryModel(), "0", "2");
        drawerSubList.setAdapter(drawerAdapter);
    }

    /**
     * Steps back one level using AppConfig.categoryStack, the categories entered so far. With [A,
     * B], B is dropped and A's sub-menu is shown again; with [A], A is dropped and the sub-drawer
     * slides out to reveal the main list; an empty stack also returns to the main list.
     */
    private void goBackInSubMenu() {
        try {
            if (AppConfig.categoryStack.size() > 0) {
                int lastIndex = AppConfig.categoryStack.size() - 1;
                AppConfig.categoryStack.remove(lastIndex);
                if (lastIndex > 0) {
                    List<CategoryModel> categoryStack = AppConfig.categoryStack;
                    lastIndex--;
                    CategoryModel previousCategory = categoryStack.get(lastIndex);
                    if (!TextUtils.isEmpty(previousCategory.getCategory_name())) {
                        titleTextView.setText(previousCategory.getCategory_name());
                    }
                    // The reopened parent list is built at level 0, and its title is set only when
                    // the category has a name.
                    openSubMenu(previousCategory, themeModel, categoryConfig, 0, false, "0");
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            subDrawerLayout.setVisibility(View.GONE);
                        }
                    });
                    subDrawerLayout.startAnimation(animation);
                    mainDrawerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        subDrawerLayout.setVisibility(View.GONE);
                    }
                });
                subDrawerLayout.startAnimation(animation);
                mainDrawerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the v3 login area from the stored arrangement's loginview_config: after_login for a
     * logged-in customer, otherwise before_login. A block can set an overall split and left and
     * right views with HTML labels, weights, colors, background images and a link action. No
     * stored arrangement fails to parse and leaves the area as it was.
     */
    public void loadLoginView() {
        try {
            String drawerArrangement = sharedPreferences.getString("drawer_arrangement", "");
            JSONObject arrangement = new JSONObject(drawerArrangement);
            String drawerVersion = sharedPreferences.getString("drawer_version", "");
            if (arrangement.length() > 0) {
                if (arrangement.has("show_loginview") && arrangement.getBoolean("show_loginview")) {
                    if (arrangement.has("loginview_config")) {
                        if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v3")) {
                            loginLayout.setVisibility(View.VISIBLE);
                            loginLayout.removeAllViews();
                            drawerV3View = getLayoutInflater().inflate(R.layout.drawer_v3, null);
                            LinearLayout drawerV3Layout = (LinearLayout) drawerV3View.findViewById(R.id.layout_drawer_v3);
                            TextView leftTitle = (TextView) drawerV3View.findViewById(R.id.textView_left_title);
                            ImageView leftImage = (ImageView) drawerV3View.findViewById(R.id.iv_left_view);
                            RelativeLayout leftLayout = (RelativeLayout) drawerV3View.findViewById(R.id.left_view);
                            TextView rightTitle = (TextView) drawerV3View.findViewById(R.id.textView_right_title);
                            ImageView rightImage = (ImageView) drawerV3View.findViewById(R.id.iv_right_view);
                            RelativeLayout rightLayout = (RelativeLayout) drawerV3View.findViewById(R.id.right_view);
                            if (drawerV3View != null) {
                                loginLayout.addView(drawerV3View);
                            }
                            if (arrangement.has("loginview_config")) {
                                JSONObject loginViewConfig = arrangement.getJSONObject("loginview_config");
                                if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn()
                                        && SDKUtility.getCustomer() != null) {
                                    if (loginViewConfig.has("after_login")) {
                                        JSONObject afterLogin = loginViewConfig.getJSONObject("after_login");
                                        if (afterLogin.has("split")) {
                                            // Width 0 with height -1, which is MATCH_PARENT, lets
                                            // the weight decide the width; a left weight of 1 and
                                            // right weight of 2 give one third and two thirds.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                                            params.weight = afterLogin.getInt("split");
                                            drawerV3Layout.setLayoutParams(params);
                                        }
                                        if (afterLogin.has("left_view")) {
                                            final JSONObject leftView = afterLogin.getJSONObject("left_view");
                                            if (leftView.has("label_html")) {
                                                if (leftView.has("label_html") && !TextUtils.isEmpty(leftView.getString("label_html"))) {
                                                    String fullName = getCustomerFullName();
                                                    // REPLACE_NAME in the label is replaced by the
                                                    // customer's full name.
                                                    leftTitle.setText(Html.fromHtml(leftView.getString("label_html")
                                                            .replace("REPLACE_NAME", fullName)));
                                                    leftTitle.setVisibility(View.VISIBLE);
                                                } else {
                                                    // An empty label falls back to the full name alone.
                                                    leftTitle.setText(Html.fromHtml(getCustomerFullName()));
                                                    leftTitle.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            if (leftView.has("weight")) {
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                                                params.weight = leftView.getInt("weight");
                                                leftLayout.setLayoutParams(params);
                                            }
                                            leftLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // A click routes the view's link_type and id through
                                                        // handleLinkAction; a missing key throws and the
                                                        // click is ignored.
                                                        handleLinkAction(getApplicationContext(), leftView.getString("link_type"),
                                                                leftView.getString("id"));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            if (leftView.has("configuration")) {
                                                JSONObject configuration = leftView.getJSONObject("configuration");
                                                if (configuration.has("bg_color")) {
                                                    // Color.parseColor throws for an unreadable color
                                                    // string, which ends the build at this point through
                                                    // the outer catch.
                                                    leftLayout.setBackgroundColor(Color.parseColor(configuration.getString("bg_color")));
                                                }
                                                if (configuration.has("text_color")) {
                                                    leftTitle.setTextColor(Color.parseColor(configuration.getString("text_color")));
                                                }
                                                if (configuration.has("bg_url")
                                                        && !TextUtils.isEmpty(configuration.getString("bg_url"))) {
                                                    ImageLoaderFactory.getImageLoader(getApplicationContext())
                                                            .load(configuration.getString("bg_url"))
                                                            .into(leftImage, new com.squareup.picasso.Callback() {
                                                                @Override
                                                                public void onError(Exception e) {
                                                                }

                                                                @Override
                                                                public void onSuccess() {
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                        if (afterLogin.has("right_view")) {
                                            final JSONObject rightView = afterLogin.getJSONObject("right_view");
                                            if (rightView.has("label_html") && !TextUtils.isEmpty(rightView.getString("label_html"))) {
                                                rightTitle.setText(Html.fromHtml(rightView.getString("label_html")));
                                                rightTitle.setVisibility(View.VISIBLE);
                                            }
                                            rightLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        handleLinkAction(getApplicationContext(), rightView.getString("link_type"),
                                                                rightView.getString("id"));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            if (rightView.has("weight")) {
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                                                params.weight = rightView.getInt("weight");
                                                rightLayout.setLayoutParams(params);
                                            }
                                            // Styling errors of the right view are caught here, so
                                            // its label, click listener and weight set above stay
                                            // in place.
                                            try {
                                                if (rightView.has("configuration")) {
                                                    JSONObject configuration = rightView.getJSONObject("configuration");
                                                    if (configuration.has("bg_color")) {
                                                        rightLayout.setBackgroundColor(Color.parseColor(configuration.getString("bg_color")));
                                                    }
                                                    if (configuration.has("text_color")) {
                                                        rightTitle.setTextColor(Color.parseColor(configuration.getString("text_color")));
                                                    }
                                                    if (configuration.has("bg_url")
                                                            && !TextUtils.isEmpty(configuration.getString("bg_url"))) {
                                                        ImageLoaderFactory.getImageLoader(getApplicationContext())
                                                                .load(configuration.getString("bg_url"))
                                                                .into(rightImage, new com.squareup.picasso.Callback() {
                                                                    @Override
                                                                    public void onError(Exception e) {
                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {
                                                                    }
                                                                });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (loginViewConfig.has("before_login")) {
                                    JSONObject beforeLogin = loginViewConfig.getJSONObject("before_login");
                                    if (beforeLogin.has("split")) {
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                                        params.weight = beforeLogin.getInt("split");
                                        drawerV3Layout.setLayoutParams(params);
                                    }
                                    if (beforeLogin.has("left_view")) {
                                        final JSONObject leftView = beforeLogin.getJSONObject("left_view");
                                        if (leftView.has("label_html")) {
                                            leftTitle.setText(Html.fromHtml(leftView.getString("label_html")));
                                            leftTitle.setVisibility(View.VISIBLE);
                                        }
                                        if (leftView.has("weight")) {
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                                            params.weight = leftView.getInt("weight");
                                            leftLayout.setLayoutParams(params);
                                        }
                                        leftLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    handleLinkAction(getApplicationContext(), leftView.getString("link_type"),
                                                            leftView.getString("id"));
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        if (leftView.has("configuration")) {
                                            JSONObject configuration = leftView.getJSONObject("configuration");
                                            if (configuration.has("bg_color")) {
                                                leftLayout.setBackgroundColor(Color.parseColor(configuration.getString("bg_color")));
                                            }
                                            if (configuration.has("text_color")) {
                                                leftTitle.setTextColor(Color.parseColor(configuration.getString("text_color")));
                                            }
                                            if (configuration.has("bg_url")
                                                    && !TextUtils.isEmpty(configuration.getString("bg_url"))) {
                                                ImageLoaderFactory.getImageLoader(getApplicationContext())
                                                        .load(configuration.getString("bg_url"))
                                                        .into(leftImage, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onError(Exception e) {
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                    if (beforeLogin.has("right_view")) {
                                        final JSONObject rightView = beforeLogin.getJSONObject("right_view");
                                        if (rightView.has("label_html")) {
                                            rightTitle.setText(Html.fromHtml(rightView.getString("label_html")));
                                            rightTitle.setVisibility(View.VISIBLE);
                                        }
                                        if (rightView.has("weight")) {
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
                                            params.weight = rightView.getInt("weight");
                                            rightLayout.setLayoutParams(params);
                                        }
                                        rightLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    handleLinkAction(getApplicationContext(), rightView.getString("link_type"),
                                                            rightView.getString("id"));
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                        if (rightView.has("configuration")) {
                                            JSONObject configuration = rightView.getJSONObject("configuration");
                                            if (configuration.has("bg_color")) {
                                                rightLayout.setBackgroundColor(Color.parseColor(configuration.getString("bg_color")));
                                            }
                                            if (configuration.has("text_color")) {
                                                rightTitle.setTextColor(Color.parseColor(configuration.getString("text_color")));
                                            }
                                            if (configuration.has("bg_url")
                                                    && !TextUtils.isEmpty(configuration.getString("bg_url"))) {
                                                ImageLoaderFactory.getImageLoader(getApplicationContext())
                                                        .load(configuration.getString("bg_url"))
                                                        .into(rightImage, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onError(Exception e) {
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    loginLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a link from the login area. It closes the drawer and acts only when both type and id
     * are set. 'url' opens the link in the web container; 'feature_link' starts login for
     * login_register, or opens the feature in its own container or on its tab. Other types only
     * trigger the transition.
     */
    public void handleLinkAction(Context context, String linkType, String linkId) {
        toggleDrawer(false);
        if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(linkId)) {
            try {
                if (linkType.equalsIgnoreCase("url")) {
                    JSONObject payload = new JSONObject();
                    payload.put("container_id", "4");
                    payload.put("app_details", appHelper.getAppDetails(getApplicationContext()));
                    JSONObject webview = new JSONObject();
                    webview.put("webview_url", linkId);
                    payload.put("elements_json", webview);
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", payload.toString());
                    startActivity(intent);
                } else if (linkType.equalsIgnoreCase("feature_link")) {
                    try {
                        if (!TextUtils.isEmpty(linkId) && linkId.equalsIgnoreCase("login_register")) {
                            if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                Intent loginIntent = new Intent(this, LoginActivity.class);
                                loginIntent.putExtra("isFromPlaceOrder", true);
                                loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                                loginIntent.putExtra("is_guest_login", false);
                                startActivityForResult(loginIntent, 201);
                                overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            }
                        } else {
                            String featureJsonStr = cartUtils.getFeatureJson(linkId);
                            if (!TextUtils.isEmpty(featureJsonStr)) {
                                JSONObject featureJson = new JSONObject(featureJsonStr);
                                // Acts only while the app has active features; otherwise the link
                                // does nothing.
                                if (cartUtils.getActiveFeatures().length() > 0) {
                                    JSONObject existingFeatures = new JSONObject();
                                    String app_feature_id = featureJson.getString("app_feature_id");
                                    String featureId = featureJson.getString("feature_id");
                                    if (cartUtils.shouldOpenSeparately(app_feature_id)) {
                                        JSONObject jsonObject = cartUtils.getFeatureByAppFeatureId(app_feature_id);
                                        if (!TextUtils.isEmpty(app_feature_id)) {
                                            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                jsonObject.put("container_id", "7");
                                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                jsonObject.put("container_id", "5");
                                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                jsonObject.put("container_id", "2");
                                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                jsonObject.put("container_id", "CONTAINER_CATEGORY");
                                            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                jsonObject.put("container_id", "8");
                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("app_details", appHelper.getAppDetails(getApplicationContext()).toString());
                                            bundle.putString("feature_details", jsonObject.toString());
                                            bundle.putString("app_feature_id", app_feature_id);
                                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                            intent.putExtra("feature_details", jsonObject.toString());
                                            startActivity(intent);
                                        } else {
                                            // A feature that does not open separately selects its
                                            // tab and sets its title.
                                            int menuPosition = featureJson.getInt("menu_position");
                                            setToolbarTitle(featureJson.getString("feature_name"));
                                            selectTab(menuPosition);
                                            toggleDrawer(false);
                                        }
                                    } else {
                                        int menuPosition = featureJson.getInt("menu_position");
                                        setToolbarTitle(featureJson.getString("feature_name"));
                                        selectTab(menuPosition);
                                        toggleDrawer(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
            }
            ((Activity) context)
                    .overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
        }
    }

    /**
     * Only features 27 and 31 have tab badges here: their tab's count view shows
     * AppConfig.notificationCount and is hidden at 0. A feature without a tab, or a tab view that
     * is not a RelativeLayout, is left alone.
     */
    public void updateTabBadge(String featureId, JSONObject data) {
        if (!TextUtils.isEmpty(featureId)) {
            if (featureId.equals("27") || featureId.equals("31")) {
                int index = getTabIndex(featureId);
                if (index != -1) {
                    View tabView = tabLayout.getTabStripView().getChildAt(index);
                    if (tabView instanceof RelativeLayout) {
                        TextView badge = (TextView) tabView.findViewById(R.id.txt_cart_count);
                        if (AppConfig.notificationCount == 0) {
                            badge.setVisibility(View.GONE);
                        } else {
                            badge.setText(String.valueOf(AppConfig.notificationCount));
                            badge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentResult(Bundle bundle) {
        // Passes a result bundle to the page on screen according to its fragment type; other
        // types, or no page, ignore it.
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
     * Routes a push payload by priority: feature_link opens a feature, webview opens that URL in
     * the web container, and otherwise deep_link_value is followed. An empty map does nothing, and
     * errors are dropped.
     */
    private void handlePushData(Map<String, String> data) {
        try {
            if (data.size() > 0) {
                if (data.containsKey("feature_link") && !TextUtils.isEmpty(data.get("feature_link"))) {
                    openFeatureLink(data.get("feature_link"), null);
                } else if (data.containsKey("webview") && !TextUtils.isEmpty(data.get("webview"))) {
                    JSONObject params = new JSONObject();
                    params.put("feature_name", " ");
                    params.put("container_id", "4");
                    params.put("is_deeplink", true);

                    JSONObject value = new JSONObject();
                    value.put("webview_url", data.get("webview"));
                    params.put("elements_json", value);

                    Intent intent = new Intent(this, MainActivityContainer.class);
                    intent.putExtra("feature_details", params.toString());
                    startActivity(intent);
                    return;
                } else {
                    handleDeepLinkValue(data.get("deep_link_value"));
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens product details or a product list when the URL has a products or collections path
     * value; any other URL goes to handleDeepLink with the URL as the custom-tab fallback. An
     * empty URL does nothing.
     */
    private void handleDeepLinkValue(String deepLinkUrl) {
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            String productId = cartUtils.getUrlPathValue(deepLinkUrl, "products");
            if (!TextUtils.isEmpty(productId)) {
                Intent productDetailsIntent = new Intent(this, ProductDetailsActivity.class);
                ProductModel product = new ProductModel();
                if (cartUtils.isShopDomain(this, deepLinkUrl)) {
                    product.setProductHandle(productId);
                } else {
                    product.setProduct_id(productId);
                }
                productDetailsIntent.putExtra("TAG", product);
                productDetailsIntent.putExtra("ID", 0);
                startActivity(productDetailsIntent);
                overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
                return;
            }

            String collectionId = cartUtils.getUrlPathValue(deepLinkUrl, "collections");
            if (!TextUtils.isEmpty(collectionId)) {
                Intent productListIntent = new Intent(this, ProductActivity.class);
                CategoryModel category = new CategoryModel();
                if (cartUtils.isShopDomain(this, deepLinkUrl)) {
                    category.setHandle(collectionId);
                } else {
                    category.setCategory_id(collectionId);
                }
                productListIntent.putExtra(getString(R.string.categorymodel), category);
                String collectionTitle = cartUtils.getUrlQueryValue(deepLinkUrl, "title");
                if (!TextUtils.isEmpty(collectionTitle)) {
                    productListIntent.putExtra(getString(R.string.title), collectionTitle);
                }
                productListIntent.putExtra("ID", category.getCategory_id());

                startActivity(productListIntent);
                overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
                return;
            }

            Uri data = Uri.parse(deepLinkUrl);

            if (data != null) {
                handleDeepLink(data, deepLinkUrl);
            }

        }
    }

    /**
     * Reads a dynamic link from the intent. UTM values in its extensions are copied to AppConfig.
     * The first link is stored in lastDynamicLink and handled; a different later link clears the
     * intent's data and is handled; a repeat of the stored link is ignored. Open product screens
     * are finished before routing.
     */
    private void resolveDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData result) {
                        PendingDynamicLinkData data = (PendingDynamicLinkData) result;
                        Uri deepLink = null;
                        if (data != null) {
                            deepLink = data.getLink();
                            if (data.getExtensions() != null && data.getExtensions().size() > 0) {
                                Bundle deepLinkMapSize = data.getExtensions();
                                String utmSource = deepLinkMapSize.getString("utm_source", "");
                                if (!TextUtils.isEmpty(utmSource)) {
                                    AppConfig.utmSource = utmSource;
                                }

                                String utmMedium = deepLinkMapSize.getString("utm_medium", "");
                                if (!TextUtils.isEmpty(utmMedium)) {
                                    AppConfig.utmMedium = utmMedium;
                                }

                                String utmCampaign = deepLinkMapSize.getString("utm_campaign", "");
                                if (!TextUtils.isEmpty(utmCampaign)) {
                                    AppConfig.utmCampaign = utmCampaign;
                                }

                                String utmContent = deepLinkMapSize.getString("utm_content", "");
                                if (!TextUtils.isEmpty(utmContent)) {
                                    AppConfig.utmContent = utmContent;
                                }

                                String utmTerm = deepLinkMapSize.getString("utm_term", "");
                                if (!TextUtils.isEmpty(utmTerm)) {
                                    AppConfig.utmTerm = utmTerm;
                                }
                            }
                        }


                        if (deepLink != null) {
                            if (TextUtils.isEmpty(AppConfig.lastDynamicLink)) {
                                AppConfig.lastDynamicLink = deepLink.toString();
                                if (ProductDetailsActivity.isActive) {
                                    if (ProductDetailsActivity.getInstance() != null) {
                                        ProductDetailsActivity.getInstance().finish();
                                    }
                                }
                                if (ProductActivity.enabled) {
                                    if (ProductActivity.getInstance() != null) {
                                        ProductActivity.getInstance().finish();
                                    }
                                }

                                handleDeepLink(deepLink, "");
                            } else if (!AppConfig.lastDynamicLink.equalsIgnoreCase(deepLink.toString())) {
                                getIntent().setData(null);

                                if (ProductDetailsActivity.isActive) {
                                    if (ProductDetailsActivity.getInstance() != null) {
                                        ProductDetailsActivity.getInstance().finish();
                                    }
                                }
                                if (ProductActivity.enabled) {
                                    if (ProductActivity.getInstance() != null) {
                                        ProductActivity.getInstance().finish();
                                    }
                                }
                                handleDeepLink(deepLink, "");
                            }

                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * The bottom bar is hidden on the shopping cart page and shown on others; the header badge is
     * then refreshed in header cart mode.
     */
    private void updateSearchVisibility() {
        if (currentFragment instanceof ShoppingCartFragment) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (showCartCount) {
            updateCartBadge();
        }
    }

    private void handleDynamicLink() {
        // Looks up the dynamic link of the activity's intent and logs a warning when the lookup
        // fails.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData result) {
                        PendingDynamicLinkData pendingDynamicLinkData = (PendingDynamicLinkData) result;
                        if (pendingDynamicLinkData != null) {
                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Routes a URI inside the app. A link to a language's base path opens home; otherwise UTM
     * parameters are saved, path segments are split into a destination key and value, and the pair
     * picks a screen. Unmatched cases go to AppDetailsProvider.resolveDeepLink, and a URI without
     * segments opens url in a custom tab when url is set. Errors are dropped.
     */
    public void handleDeepLink(Uri data, String url) {
        if (data != null) {
            try {
                boolean handleInApp = true;

                if (!TextUtils.isEmpty(data.toString()) && AppConfig.LanguageSettings.enabled
                        && AppConfig.appDetails.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getCountry_code())
                        && AppConfig.LanguageSettings.enabled && !TextUtils.isEmpty("YOUR_LANGUAGE_JSON_HERE")) {
                    Utility appUtil = Utility.getInstance(this);
                    boolean isRedirectedFromLanguage = false;
                    try {
                        JSONObject responeObj = new JSONObject("YOUR_LANGUAGE_JSON_HERE");
                        if (!responeObj.isNull("languages")) {
                            JSONArray languageArray = responeObj.getJSONArray("languages");
                            if (languageArray.length() > 0) {
                                for (int i = 0; i < languageArray.length(); i++) {
                                    JSONObject object = languageArray.getJSONObject(i);
                                    if (object.has("value")) {
                                        String base_path = "https://" + appUtil.getShop_url() + "/" + object.getString("value") + "/";
                                        String home_base_path = "https://" + appUtil.getShop_url() + "/" + object.getString("value");
                                        if (base_path.equals(data.toString()) || home_base_path.equals(data.toString())) {
                                            isRedirectedFromLanguage = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // A link to a language's home page only opens the home feature
                    if (isRedirectedFromLanguage) {
                        try {
                            String appFeatureId = cartUtils.getFeatureByName(getString(R.string.config_shop_home)).getString("app_feature_id");
                            if (!TextUtils.isEmpty(appFeatureId)) {
                                openFeatureLink(appFeatureId, null);
                            }
                        } catch (Exception e) {
                        }
                        handleInApp = false;
                    }
                }

                if (handleInApp) {
                    Logger.log("Deeplinking", "Deeplinking url = " + data.toString());
                    List<String> segments = data.getPathSegments();
                    String lastSegment = data.getLastPathSegment();
                    String path = data.getPath();
                    String query = data.getQuery();
                    JSONObject urlQueryParams = queryParamsToJson(data);
                    String pageTitle = data.getQueryParameter("title");
                    // Non-empty UTM parameters overwrite the stored campaign values; absent ones
                    // keep the earlier values.
                    String utmSource = data.getQueryParameter("utm_source");
                    if (!TextUtils.isEmpty(utmSource)) {
                        AppConfig.utmSource = utmSource;
                    }

                    String utmMedium = data.getQueryParameter("utm_medium");
                    if (!TextUtils.isEmpty(utmMedium)) {
                        AppConfig.utmMedium = utmMedium;
                    }

                    String utmCampaign = data.getQueryParameter("utm_campaign");
                    if (!TextUtils.isEmpty(utmCampaign)) {
                        AppConfig.utmCampaign = utmCampaign;
                    }

                    String utmTerm = data.getQueryParameter("utm_term");
                    if (!TextUtils.isEmpty(utmTerm)) {
                        AppConfig.utmTerm = utmTerm;
                    }

                    String utmContent = data.getQueryParameter("utm_content");
                    if (!TextUtils.isEmpty(utmContent)) {
                        AppConfig.utmContent = utmContent;
                    }

                    if (segments != null && segments.size() > 0) {
                        String destinationKey = "";
                        String destinationValue = "";

                        // A segment becomes the key when it contains a known word and no key is
                        // set, or equals 'orders'; other segments become the value, the last one
                        // winning. A leading segment containing 'home' is skipped.
                        // /home/collections/sale gives key collections, value sale;
                        // /collections/sale/products/x ends with value x. Matching uses contains,
                        // so 'carts' also counts as cart.
                        for (int size = 0; size < segments.size(); size++) {
                            if (size == 0 && segments.get(size).contains("home")) {
                                continue;
                            }
                            if (segments.get(size).contains("products") || segments.get(size).contains("collections") ||
                                    segments.get(size).contains("pages") || segments.get(size).contains("policies") ||
                                    segments.get(size).contains("account") || segments.get(size).contains("cart") ||
                                    segments.get(size).contains("blogs") || segments.get(size).contains("search") ||
                                    segments.get(size).contains("orders") || segments.get(size).contains("wishlist")) {
                                if (TextUtils.isEmpty(destinationKey) || segments.get(size).equals("orders")) {
                                    destinationKey = segments.get(size);
                                } else {
                                    destinationValue = segments.get(size);
                                }

                            } else {
                                destinationValue = segments.get(size);
                            }
                        }

                        boolean openOnAndroid;
                        // With both key and value: products and collections open their screens and
                        // clear the referrer URL; pages and blogs open search, orders, wishlist or
                        // the web page; account and other keys get their own handling below;
                        // policies open in the web container.
                        if (!TextUtils.isEmpty(destinationKey) && !TextUtils.isEmpty(destinationValue)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (destinationKey.contains("products")) {
                                Intent intent = new Intent(this, ProductDetailsActivity.class);
                                ProductModel model = new ProductModel();
                                if (cartUtils.isShopDomain(this, data.getHost())) {
                                    model.setProductHandle(destinationValue);
                                } else {
                                    model.setProduct_id(destinationValue);
                                }

                                intent.putExtra("TAG", model);
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                                editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                                openOnAndroid = false;

                            } else if (destinationKey.contains("collections")) {
                                Intent intent = new Intent(this, ProductActivity.class);
                                CategoryModel model = new CategoryModel();
                                if (cartUtils.isShopDomain(this, data.getHost())) {
                                    model.setHandle(destinationValue);
                                } else {
                                    model.setCategory_id(destinationValue);
                                }

                                intent.putExtra(getString(R.string.categorymodel), model);
                                if (!TextUtils.isEmpty(pageTitle)) {
                                    intent.putExtra(getString(R.string.title), pageTitle);
                                }
                                intent.putExtra("ID", destinationValue);

                                startActivity(intent);
                                editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                                openOnAndroid = false;
                            } else if (destinationKey.contains("pages") || destinationKey.contains("blogs")) {
                                openOnAndroid = false;
                                // A search-results path becomes an in-app search. The term is the
                                // q parameter when present, otherwise the query with 'q=' removed;
                                // /pages/search-results?q=boots gives 'boots', and with no query
                                // the last segment is used.
                                if (!TextUtils.isEmpty(path) && path.contains("search-results")) {
                                    String searchkey;
                                    if (query != null) {
                                        if (!TextUtils.isEmpty(lastSegment) && lastSegment.equalsIgnoreCase("search")) {
                                            try {
                                                if (urlQueryParams.has("q")) {
                                                    searchkey = urlQueryParams.getString("q");
                                                } else {
                                                    searchkey = query.replaceAll("q=", "");
                                                }
                                            } catch (Exception e) {
                                                searchkey = query.replaceAll("q=", "");
                                            }
                                        } else {
                                            searchkey = urlQueryParams.has("q") ? urlQueryParams.optString("q") : query.replaceAll("q=", "");
                                        }
                                    } else {
                                        searchkey = lastSegment;
                                    }
                                    JSONObject payload = new JSONObject();

                                    payload.put("feature_name", getString(R.string.tag_analytics_search));
                                    payload.put("container_id", "CONTAINER_SEARCH");
                                    // The second feature_name replaces the first, so the container
                                    // receives the search label.
                                    payload.put("feature_name", getString(R.string.search));
                                    payload.put("search_key", searchkey);
                                    payload.put("is_deeplink", true);

                                    Intent intent = new Intent(this, MainActivityContainer.class);

                                    intent.putExtra("feature_details", payload.toString());

                                    startActivity(intent);
                                    overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("orders")) {
                                    // Order links follow the my-orders layout ids stored in
                                    // preferences: getValidLayoutId returning '1' opens the orders
                                    // container, anything else TrackOrderActivity.
                                    String mode_existing = getString(R.string.tag_source_screen_my_orders);
                                    String layout_id_ = sharedPreferences.getString(mode_existing + "layout_id", "0");
                                    String layout_id_fallback_ = sharedPreferences.getString(mode_existing + "fallback_layout_id", "0");
                                    if (AnalyticsTracker.getValidLayoutId(layout_id_, layout_id_fallback_).equals("1")) {
                                        JSONObject payload = new JSONObject();
                                        payload.put("feature_name", getString(R.string.my_orders));
                                        payload.put("container_id", "CONTAINER_MY_ORDERS");
                                        Intent intent = new Intent(this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", payload.toString());
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(this, TrackOrderActivity.class));
                                    }
                                    overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("wishlist")) {
                                    openFavourites();
                                } else {
                                    // Any other page or blog opens the full URI in the web
                                    // container.
                                    JSONObject payload = new JSONObject();
                                    payload.put("feature_name", " ");
                                    payload.put("container_id", "4");
                                    payload.put("app_details", appHelper.getAppDetails(this));
                                    payload.put("is_deeplink", true);

                                    JSONObject value = new JSONObject();
                                    value.put("webview_url", data.toString());

                                    payload.put("elements_json", value);

                                    Intent intent = new Intent(this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", payload.toString());
                                    startActivity(intent);
                                }

                            } else if (!destinationKey.contains("policies")) {
                                if (destinationKey.contains("account")) {
                                    if (TextUtils.isEmpty(destinationValue)) {
                                        openOnAndroid = true;
                                    } else if (destinationValue.equalsIgnoreCase("login")) {
                                        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                            String id = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                            if (!TextUtils.isEmpty(id)) {
                                                openFeatureLink(id, null);
                                            }
                                            openOnAndroid = false;
                                        } else if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                            AnalyticsTracker.trackLoginRedirect(this);
                                            Intent i = new Intent(this, LoginActivity.class);
                                            i.putExtra("app_id", ErrorConstants.appId);
                                            i.putExtra("api_key", ErrorConstants.apiKey);
                                            openOnAndroid = false;
                                            i.putExtra("is_guest_login", false);
                                            startActivity(i);
                                        } else {
                                            openOnAndroid = false;
                                        }
                                    } else {
                                        // Register opens the profile for a logged-in customer or
                                        // the register screen otherwise; addresses opens the
                                        // profile with REDIRECT_TO set; any other account value
                                        // goes to resolveDeepLink.
                                        openOnAndroid = false;
                                        if (destinationValue.equalsIgnoreCase("register")) {
                                            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                String id = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                                if (!TextUtils.isEmpty(id)) {
                                                    openFeatureLink(id, null);
                                                }
                                            } else {
                                                startActivity(new Intent(this, LoginRegisterActivity.class));
                                            }
                                        } else if (!destinationValue.equalsIgnoreCase("addresses")) {
                                            openOnAndroid = true;
                                        } else {
                                            String id = cartUtils.getFeatureByName(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                            if (!TextUtils.isEmpty(id)) {
                                                Bundle extras = new Bundle();
                                                extras.putString("REDIRECT_TO", destinationValue);
                                                openFeatureLink(id, extras);
                                            }
                                        }
                                    }
                                } else {
                                    // Other keys: wishlist opens favourites, orders opens the
                                    // screen chosen by the stored layout, and keys such as search
                                    // or cart with a value go to resolveDeepLink.
                                    openOnAndroid = false;
                                    if (!TextUtils.isEmpty(destinationKey) && destinationKey.contains("wishlist")) {
                                        openFavourites();
                                    } else if (!destinationKey.contains("orders")) {
                                        openOnAndroid = true;
                                    } else {
                                        String mode_existing = getString(R.string.tag_source_screen_my_orders);
                                        String layout_id_ = sharedPreferences.getString(mode_existing + "layout_id", "0");
                                        String layout_id_fallback_ = sharedPreferences.getString(mode_existing + "fallback_layout_id", "0");
                                        if (AnalyticsTracker.getValidLayoutId(layout_id_, layout_id_fallback_).equals("1")) {
                                            JSONObject payload = new JSONObject();
                                            payload.put("feature_name", getString(R.string.my_orders));
                                            payload.put("container_id", "CONTAINER_MY_ORDERS");
                                            Intent intent = new Intent(this, MainActivityContainer.class);
                                            intent.putExtra("feature_details", payload.toString());
                                            startActivity(intent);
                                        } else {
                                            Intent webIntent = new Intent(this, TrackOrderActivity.class);
                                            webIntent.putExtra("webview_url", data.toString());
                                            startActivity(webIntent);
                                        }
                                        overridePendingTransition(R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);
                                    }
                                }
                            } else {
                                // Policy links open the full URI in the web container.
                                JSONObject payload = new JSONObject();
                                payload.put("feature_name", " ");
                                payload.put("container_id", "4");
                                payload.put("app_details", appHelper.getAppDetails(this));
                                payload.put("is_deeplink", true);

                                JSONObject webview = new JSONObject();
                                webview.put("webview_url", data.toString());

                                payload.put("elements_json", webview);

                                Intent intent = new Intent(this, MainActivityContainer.class);

                                intent.putExtra("feature_details", payload.toString());

                                startActivity(intent);
                                openOnAndroid = false;
                            }
                        } else if (!TextUtils.isEmpty(destinationKey)) {
                            if (destinationKey.contains("cart")) {
                                JSONObject feature = cartUtils.getFeatureByName(getString(R.string.config_shop_cart));
                                if (feature != null) {
                                    String id = feature.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(id)) {
                                        openFeatureLink(id, null);
                                    }
                                }
                                openOnAndroid = false;
                            } else if (destinationKey.contains("account")) {
                                JSONObject feature = cartUtils.getFeatureByName(getString(R.string.config_shop_profile));
                                if (feature != null) {
                                    String id = feature.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(id)) {
                                        openFeatureLink(id, null);
                                    }
                                }
                                openOnAndroid = false;
                            } else if (!TextUtils.isEmpty(destinationKey) && destinationKey.contains("wishlist")) {
                                openFavourites();
                                openOnAndroid = false;
                            } else if (destinationKey.contains("orders")) {
                                String mode_existing = getString(R.string.tag_source_screen_my_orders);
                                String layout_id_ = sharedPreferences.getString(mode_existing + "layout_id", "0");
                                String layout_id_fallback_ = sharedPreferences.getString(mode_existing + "fallback_layout_id", "0");
                                String currentMode = AnalyticsTracker.getValidLayoutId(layout_id_, layout_id_fallback_);
                                if (currentMode.equals("1")) {
                                    JSONObject payload = new JSONObject();
                                    payload.put("feature_name", getString(R.string.my_orders));
                                    payload.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent orderIntent = new Intent(this, MainActivityContainer.class);
                                    orderIntent.putExtra("feature_details", payload.toString());
                                    startActivity(orderIntent);
                                } else if (currentMode.equals("2")) {
                                    JSONObject payload = new JSONObject();
                                    payload.put("feature_name", getString(R.string.my_orders));
                                    payload.put("container_id", "CONTAINER_MY_ORDERS");
                                    payload.put("layout_id", sharedPreferences.getString(mode_existing + "layout_id", "0"));
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", payload.toString());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                } else {
                                    startActivity(new Intent(this, TrackOrderActivity.class));
                                }
                                overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                                openOnAndroid = false;
                            } else if ((TextUtils.isEmpty(destinationKey) || !destinationKey.equalsIgnoreCase("search"))
                                    && !destinationKey.equalsIgnoreCase("search-results")) {
                                openOnAndroid = true;
                            } else {
                                // The term defaults to the last segment. With a query it is the q
                                // parameter, or empty when the last segment is 'search' without q;
                                // /search?q=boots gives 'boots'.
                                String searchkey = lastSegment;
                                if (query != null) {
                                    if (!TextUtils.isEmpty(lastSegment) && lastSegment.equalsIgnoreCase("search")) {
                                        try {
                                            if (urlQueryParams.has("q")) {
                                                searchkey = urlQueryParams.getString("q");
                                            } else {
                                                searchkey = "";
                                            }
                                        } catch (Exception e) {
                                            searchkey = query.replaceAll("q=", "");
                                        }
                                    } else {
                                        searchkey = urlQueryParams.has("q") ? urlQueryParams.optString("q") : query.replaceAll("q=", "");
                                    }
                                } else if (lastSegment.equalsIgnoreCase("search")) {
                                    searchkey = query;
                                }
                                JSONObject payload = new JSONObject();

                                payload.put("feature_name", getString(R.string.tag_analytics_search));
                                payload.put("container_id", "CONTAINER_SEARCH");
                                payload.put("feature_name", getString(R.string.search));
                                payload.put("search_key", searchkey);
                                payload.put("is_deeplink", true);

                                Intent intent = new Intent(this, MainActivityContainer.class);

                                intent.putExtra("feature_details", payload.toString());

                                startActivity(intent);
                                overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                                openOnAndroid = false;
                            }
                        } else {
                            openOnAndroid = true;
                        }

                        // Unmatched links are resolved asynchronously to an app feature link,
                        // which openFeatureLink opens; a failure or a null result does nothing.
                        if (openOnAndroid) {
                            appHelper.resolveDeepLink(this, path, urlQueryParams, pageTitle, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object LinkOfAppFeature) {
                                    if (LinkOfAppFeature != null) {
                                        String link = String.valueOf(LinkOfAppFeature);
                                        openFeatureLink(link, null);

                                    }
                                }

                                @Override
                                public void onTaskFailed(Object errorMsgOfResponse) {

                                }
                            });

                        }
                    } else if (!TextUtils.isEmpty(url)) {
                        // A URI without path segments falls back to a custom tab on url, with the
                        // theme color, a title, a back-arrow close icon and the share item; an
                        // empty url opens nothing.
                        Uri uri = Uri.parse(url);
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(cartUtils.getThemeColor());
                        builder.setShowTitle(true);
                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(this, uri);
                        overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);

                    }
                }


            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens favourites: on its tab when the feature does not open separately and has a tab,
     * otherwise in container 6 titled with the feature's name or the default favourite label.
     * Errors are dropped.
     */
    public void openFavourites() {
        try {
            boolean openOnAndroid = false;
            String title = "";
            String featureName = getResources().getString(R.string.config_shop_fav);
            JSONObject feature = cartUtils.getFeatureByName(featureName);
            if (feature != null) {
                String id = feature.getString("app_feature_id");
                if (feature.has("feature_name")) {
                    title = feature.getString("feature_name");
                }
                openOnAndroid = cartUtils.shouldOpenSeparately(id);
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.label_favorite);
            }
            if (!openOnAndroid) {
                int index = getTabIndex(getResources().getString(R.string.config_shop_fav));
                if (index != -1) {
                    selectTab(index);
                } else {
                    openOnAndroid = true;
                }
            }
            if (openOnAndroid) {
                JSONObject payload = new JSONObject();
                payload.put("feature_name", title);
                payload.put("container_id", "6");
                payload.put("favourite", true);

                Intent intent = new Intent(this, MainActivityContainer.class);

                intent.putExtra("feature_details", payload.toString());

                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the instance set by the latest onCreate.
     */
    public static MainMenuTypeThree getInstance() {
        return instance;
    }

    /**
     * Tints the circle background with the feature's color using SRC_ATOP; getColorFromName
     * returning -1 falls back to black.
     */
    private Drawable createCircleBackground(String featureId) {
        Drawable circleDrawable = getResources().getDrawable(R.drawable.circle_background);
        int backgroundColor = cartUtils.getColorFromName(featureId);
        if (backgroundColor == -1) {
            backgroundColor = Color.BLACK;
        }
        circleDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(backgroundColor, BlendModeCompat.SRC_ATOP));
        return circleDrawable;
    }


    /**
     * Redraws the login area whenever user details change.
     */
    public class UserUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLoginView();
            loadLoginView();
        }
    }

    /**
     * Routes request replies by message id: 8 to the login status, 14 to the request status and 23
     * to the logout result; other ids go to the default handler.
     */
    private class MenuMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleLoginStatus(msg);
                    break;
                case 14:
                    handleRequestStatus(msg);
                    break;
                case 23:
                    handleLoginResult(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Lists drawer categories. Top-level adapters use list type 'list'; nested adapters created on
     * expand use 'sub' and a deeper level. A view type of '2' opens children in the sub-drawer
     * panel, while other types expand them inline under the item.
     */
    class DrawerMenuAdapter extends RecyclerView.Adapter {
        private Context context;
        private String viewType;
        private ArrayList<LayoutModel> layoutModels_;
        private CategoryModel parentCategory;
        private String listType, drawerVersion;
        private int level;
        private CurrencyFormatter formatter;
        private ThemeModel theme;
        private CategoryConfigModel categoryConfigValue;
        /**
         * Dash-separated path of positions down to the clicked item, used for click analytics;
         * only a path that is a single number parses into the sent position.
         */
        private String positionPath = "";

        public DrawerMenuAdapter(Context c, ArrayList<LayoutModel> d,
                                 String list_type, int levels, ThemeModel theme,
                                 CategoryConfigModel configurationObject,
                                 CategoryModel parent_category, String path, String viewType) {
            this.context = c;
            this.layoutModels_ = d;
            this.parentCategory = parent_category;
            this.listType = list_type;
            this.positionPath = path;
            this.theme = theme;
            this.level = levels;
            this.categoryConfigValue = configurationObject;
            this.viewType = viewType;
            formatter = CurrencyFormatter.getInstance(c);
            // Drawer version read once per adapter; drawer_v3 adds dividers under sub-drawer rows.
            drawerVersion = sharedPreferences.getString("drawer_version", "");
        }

        @Override
        public int getItemCount() {
            // A null or empty list shows no rows.
            return (null != layoutModels_ && layoutModels_.size() > 0 ? layoutModels_.size() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public DrawerItemHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
            return createItemHolder(parent, viewType);
        }

        public DrawerItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_list_item, null);
            DrawerItemHolder viewHolder = new DrawerItemHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            bindDrawerItem((DrawerItemHolder) holder, position);
        }

        /**
         * Binds one category row: theme, title, notification badge, click handler, background,
         * expand arrow, indent and icon. An exception stops binding that row and is dropped,
         * leaving its remaining views as they were.
         */
        public void bindDrawerItem(final DrawerItemHolder holder,
                                   final int position) {
            final LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
            ThemeModel themeModel = new ThemeModel();
            try {
                final LayoutModel layoutModel = layoutModels_.get(position);
                final CategoryModel cateogryModel = layoutModel.getCategoryModel();
                boolean condition = true;
                // A category's own theme overrides the adapter theme but takes the adapter's
                // submenu depth, so arrows stop at the same level either way.
                if (cateogryModel.getThemeModel() != null) {
                    themeModel = cateogryModel.getThemeModel();
                    themeModel.setSubmenu_levels(this.theme.getSubmenu_levels());
                    condition = false;
                }
                final ThemeModel itemTheme = condition ? this.theme : themeModel;

                if (itemTheme.getText_color() != null && !TextUtils.isEmpty(itemTheme.getText_color())) {
                    holder.titleText.setTextColor(Color.parseColor(itemTheme.getText_color()));
                }
                // The title is left unset only for a multi_store item with children in a top-level
                // list.
                if (TextUtils.isEmpty(layoutModel.getExtra_details()) || !layoutModel.getExtra_details().equalsIgnoreCase("multi_store") || !this.listType.equals("list") ||
                        cateogryModel.getSubCategorieLayoutModels() == null ||
                        cateogryModel.getSubCategorieLayoutModels().size() <= 0) {
                    holder.titleText.setText(CurrencyFormatter.format(cateogryModel.getCategory_name()));
                }


                if (listType.equals("sub")) {
                    holder.headerDivider.setVisibility(View.VISIBLE);
                    // Sub-list titles are drawn at alpha 128 of 255, about half opacity.
                    holder.titleText.setTextColor(holder.titleText.getTextColors().withAlpha(128));
                }
                if (!TextUtils.isEmpty(cateogryModel.getCategoryType()) && cateogryModel.getCategoryType().equalsIgnoreCase("feature_link")) {
                    String featureJsonString = cartUtils.getFeatureJson(cateogryModel.getCategory_id());
                    if (!TextUtils.isEmpty(featureJsonString)) {
                        JSONObject json = new JSONObject(featureJsonString);
                        final String featureId = json.getString("feature_id");
                        String layout_id = json.getString("layout_id");

                        // Only feature links to feature 31 get a badge: the two inbox layouts use
                        // the stored unread count and any other layout uses
                        // AppConfig.notificationCount; counts below 1 hide it.
                        if (featureId.equals("31")) {
                            if (!TextUtils.isEmpty(layout_id) && layout_id.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {

                                int notification_count = AppConfigManager.getInstance(MainMenuTypeThree.this).getUnreadCount();
                                if (notification_count < 1) {
                                    holder.cartBadge.setVisibility(View.GONE);
                                } else {
                                    holder.cartBadge.setText(String.valueOf(notification_count));
                                    holder.cartBadge.setVisibility(View.VISIBLE);

                                    holder.cartBadge.setTextColor(cartUtils.getBadgeColor(featureId));
                                    holder.cartBadge.setBackground(createCircleBackground(featureId));
                                }
                            } else if (!TextUtils.isEmpty(layout_id) && layout_id.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                int notification_count = AppConfigManager.getInstance(MainMenuTypeThree.this).getUnreadCount();
                                if (notification_count < 1) {
                                    holder.cartBadge.setVisibility(View.GONE);
                                } else {
                                    holder.cartBadge.setText(String.valueOf(notification_count));
                                    holder.cartBadge.setVisibility(View.VISIBLE);

                                    holder.cartBadge.setTextColor(cartUtils.getBadgeColor(featureId));
                                    holder.cartBadge.setBackground(createCircleBackground(featureId));
                                }

                            } else if (AppConfig.notificationCount < 1) {
                                holder.cartBadge.setVisibility(View.GONE);
                            } else {
                                holder.cartBadge.setText(String.valueOf(AppConfig.notificationCount));
                                holder.cartBadge.setVisibility(View.VISIBLE);

                                holder.cartBadge.setTextColor(cartUtils.getBadgeColor(featureId));
                                holder.cartBadge.setBackground(createCircleBackground(featureId));
                            }
                        } else {
                            holder.cartBadge.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cartBadge.setVisibility(View.GONE);
                    }
                } else {
                    holder.cartBadge.setVisibility(View.GONE);
                }

                final String viewTypeFinal = viewType;
                final ThemeModel adapterTheme = this.theme;
                holder.itemView.setOnClickListener(v -> onItemClicked(viewTypeFinal, cateogryModel, hashMap, position,
                        adapterTheme, holder, itemTheme, v));
                if (itemTheme.getBg_color() != null && !TextUtils.isEmpty(itemTheme.getBg_color())) {
                    holder.itemView.setBackgroundColor(Color
                            .parseColor(itemTheme.getBg_color()));
                }
                // The arrow shows when the item has children and the theme allows another level:
                // with submenu_levels 2, rows at levels 0 and 1 get arrows and level 2 does not.
                if (cateogryModel.getSubCategorieLayoutModels() != null && itemTheme.getSubmenu_levels() > level) {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    if (itemTheme.getIcon_color() != null && !TextUtils.isEmpty(itemTheme.getIcon_color())) {
                        holder.arrowIcon.setColorFilter(Color.parseColor(itemTheme.getIcon_color()));
                    }
                    if (!TextUtils.isEmpty(viewType) && viewType.equalsIgnoreCase("2")) {
                        holder.arrowIcon.setRotation(0);
                    }

                    int defaultMargin = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    setIconMargins(holder.arrowIcon, defaultMargin);
                }
                if (level == 0) {
                    int margin = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    holder.innerLayout.setPaddingRelative(margin, 0, 0, 0);
                }
                // Nested rows indent by level times the top_margin_35 size, so level 2 indents
                // twice as far as level 1, and the divider takes the same start margin.
                if (level > 0) {
                    int indentPadding = getResources().getDimensionPixelSize(R.dimen.top_margin_35);
                    holder.innerLayout.setPaddingRelative(level * indentPadding, 0, 0, 0);
                    setStartMargin(holder.headerDivider, level * indentPadding);
                }
                if (!TextUtils.isEmpty(drawerVersion) && !TextUtils.isEmpty(viewType)) {
                    if (drawerVersion.equalsIgnoreCase("drawer_v3")) {
                        if (viewType.equalsIgnoreCase("2")) {
                            holder.headerDivider.setVisibility(View.VISIBLE);
                            int defaultMargin = getResources().getDimensionPixelSize(R.dimen.top_margin_21);

                            setStartMargin(holder.headerDivider, level * defaultMargin);
                        }
                    }
                }
                // An icon object with show set to true displays the item icon, tinted by color and
                // loaded from url when those keys are present.
                if (cateogryModel.getIconJsonObject() != null) {
                    JSONObject iconObject = cateogryModel.getIconJsonObject();
                    if (iconObject.has("show") && iconObject.getBoolean("show")) {
                        holder.itemIcon.setVisibility(View.VISIBLE);
                        if (iconObject.has("color")) {
                            holder.itemIcon.setColorFilter(Color.parseColor(iconObject.getString("color")));
                        }
                        if (iconObject.has("url")) {
                            AnalyticsTracker.loadImage(MainMenuTypeThree.this, holder.itemIcon, iconObject.getString("url"));
                        }
                    }
                }


            } catch (Exception e) {
            }

        }

        /**
         * Handles a row click. Inbox rows open the inbox. Sub-drawer rows track the click and open
         * their children or the category, guarded by clickLock for 1500 ms. Other rows track the
         * click, then open a leaf or a row beyond the depth limit, or toggle its inline child
         * list. Errors are dropped.
         */
        private void onItemClicked(String viewType, CategoryModel cateogryModel, LinkedHashMap<String, Object> hashMap,
                                   int position, ThemeModel adapterTheme, DrawerItemHolder holder,
                                   ThemeModel itemTheme, View view) {
            // Set so the next trackScreenView skips its click event for a tab this click may
            // select.
            skipTrackingNext = true;
            try {
                if (!TextUtils.isEmpty(viewType) && viewType.equals(getString(R.string.layout_id_notification_app_inbox))) {
                    AnalyticsTracker.openNotificationInbox(getApplicationContext(), cateogryModel.getCategory_name());
                } else if (!TextUtils.isEmpty(viewType) && viewType.equalsIgnoreCase("2")) {
                    // Ignore repeated taps until the previous one has been handled
                    if (clickLock[0]) return;
                    clickLock[0] = true;

                    Bundle data = new Bundle();
                    hashMap.put("ID",
                            cateogryModel.getCategory_id());
                    hashMap.put("LinkType", cateogryModel.getCategoryType());
                    hashMap.put("Name",
                            cateogryModel.getCategory_name());
                    hashMap.put("ID",
                            cateogryModel.getCategory_id());
                    hashMap.put("LinkType", cateogryModel.getCategoryType());
                    hashMap.put("Name",
                            cateogryModel.getCategory_name());
                    data.putString("item_id",
                            cateogryModel.getCategory_id());
                    data.putString("link_type", cateogryModel.getCategoryType());
                    data.putString("item_name", cateogryModel.getCategory_name());

                    if (level == 0) {
                        hashMap.put("Source", "Side Panel");
                        // Top-level rows start the path with their position; deeper rows append
                        // '-position'. Only a plain number parses below, so '3' sends position 4,
                        // while '3-1' throws NumberFormatException, which is printed, and no
                        // position is sent.
                        this.positionPath = "" + cateogryModel.getPosition();
                        data.putString("source", "Side Panel");
                    } else if (level == 1) {
                        this.positionPath = this.positionPath + "-" + cateogryModel.getPosition();

                    } else if (level == 2) {
                        this.positionPath = this.positionPath + "-" + position;
                    }

                    if (cateogryModel != null && !TextUtils.isEmpty(cateogryModel.getCategory_name())) {
                        hashMap.put("Source", cateogryModel.getCategory_name());
                    } else {
                        hashMap.put("Source", "Side Panel");
                    }
                    data.putString("source", parentCategory.getCategory_name());
                    try {
                        int path = Integer.parseInt(positionPath);
                        hashMap.put("position", path + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cartUtils.trackEvent("Sidepanel Clicked", hashMap);
                    cartUtils.trackEvent("sidepanel_clicked", data);
                    cartUtils.trackEvent("sidepanel_clicked", (Map) hashMap);

                    // Children open in the sub-drawer and the category is pushed onto
                    // AppConfig.categoryStack so goBackInSubMenu can return to it; a leaf opens
                    // through openCategory.
                    if (cateogryModel.getSubCategorieLayoutModels() != null && cateogryModel.getSubCategorieLayoutModels().size() > 0) {
                        titleTextView.setText(cateogryModel.getCategory_name());
                        openSubMenu(cateogryModel, adapterTheme, categoryConfigValue, this.level + 1, true, positionPath);
                        AppConfig.categoryStack.add(cateogryModel);
                        if (adapterTheme.getBg_color() != null) {
                            drawerMenuLayout.setBackgroundColor(Color
                                    .parseColor(adapterTheme.getBg_color()));
                        }

                    } else {
                        openCategory(context, cateogryModel, categoryConfigValue);
                    }

                    // The lock is released 1500 ms later on the main thread, so taps in between
                    // return at once.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLock[0] = false;
                        }
                    }, 1500);
                } else {
                    if (cateogryModel != null) {
                        Bundle data = new Bundle();
                        hashMap.put("ID", cateogryModel.getCategory_id());
                        hashMap.put("LinkType", cateogryModel.getCategoryType());
                        hashMap.put("Name", cateogryModel.getCategory_name());
                        data.putString("item_id", cateogryModel.getCategory_id());
                        data.putString("link_type", cateogryModel.getCategoryType());
                        data.putString("item_name", cateogryModel.getCategory_name());
                        // A parent without a name marks a top-level row, so the source is the side
                        // panel and the path starts over.
                        if (parentCategory.getCategory_name() == null) {
                            hashMap.put("Source", "Side Panel");
                            data.putString("source", "Side Panel");
                            this.positionPath = "" + cateogryModel.getPosition();
                        } else {
                            if (level == 1) {
                                this.positionPath = parentCategory.getPosition() + "-" + cateogryModel.getPosition();
                            } else if (level == 2) {
                                this.positionPath = this.positionPath + "-" + position;
                            }
                            hashMap.put("Source", parentCategory.getCategory_name());
                            data.putString("source", parentCategory.getCategory_name());
                        }

                        try {
                            int path = Integer.parseInt(positionPath);
                            hashMap.put("position", path + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cartUtils.trackEvent("Sidepanel Clicked", hashMap);
                        cartUtils.trackEvent("sidepanel_clicked", data);
                        cartUtils.trackEvent("sidepanel_clicked", (Map) hashMap);
                    }
                    if (cateogryModel.getSubCategorieLayoutModels() == null
                            || cateogryModel.getSubCategorieLayoutModels().size() == 0) {
                        openCategory(context, cateogryModel, categoryConfigValue);
                    } else {
                        if (adapterTheme.getSubmenu_levels() > level) {
                            // Rotation 90 means collapsed: the click expands the row with a bold
                            // title, the arrow at 270 and a new 'sub' adapter one level deeper.
                            // Any other rotation collapses it back to 90 and hides the child list.
                            if (holder.arrowIcon.getRotation() == 90) {
                                if (adapterTheme.getBg_color() != null) {
                                    holder.subLayout.setBackgroundColor(Color
                                            .parseColor(itemTheme.getBg_color()));
                                }
                                holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
                                holder.titleText.setTextColor(Color.parseColor(itemTheme.getText_color()));
                                holder.arrowIcon.setRotation(270);
                                holder.subList.setVisibility(View.VISIBLE);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                                        context,
                                        LinearLayoutManager.VERTICAL,
                                        false);
                                holder.subList.setLayoutManager(linearLayoutManager);
                                holder.subList.setHasFixedSize(true);
                                DrawerMenuAdapter mdrawerAdapter = new DrawerMenuAdapter(
                                        context,
                                        cateogryModel.getSubCategorieLayoutModels(),
                                        "sub", (level + 1), adapterTheme, categoryConfigValue,
                                        cateogryModel, positionPath, viewType);
                                holder.subList.setAdapter(mdrawerAdapter);
                            } else {
                                holder.arrowIcon.setRotation(90);
                                holder.subList.setVisibility(View.GONE);
                                if (!listType.equals("sub")) {
                                    if (cateogryModel.getSubCategorieLayoutModels() == null || cateogryModel.getSubCategorieLayoutModels().size() == 0) {
                                        holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
                                    }

                                } else {
                                    holder.titleText.setTypeface(Typeface.DEFAULT);
                                    holder.titleText.setTextColor(holder.titleText.getTextColors().withAlpha(128));
                                }

                            }

                        } else {
                            openCategory(context, cateogryModel, categoryConfigValue);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Changes only views whose layout params carry margins; others are left as they are.
         */
        private void setStartMargin(View view, int amount) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMarginStart(amount);
                view.requestLayout();
            }
        }

        private void setIconMargins(ImageView icon, int marginPx) {
            if (icon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) icon.getLayoutParams())
                        .setMargins(marginPx, 0, marginPx, 0);
                icon.requestLayout();
            }
        }

        /**
         * Per-adapter click lock, held in a one-element array so the delayed Runnable can reset
         * it.
         */
        final boolean clickLock[] = {false};

        /**
         * Opens a drawer category and closes the drawer. A category with children opens the
         * category container with its list and config. A leaf opens by type: category or group a
         * product list, product its details, webview a custom tab, app_feature an element inside a
         * feature, feature_link a feature, and multi_store nothing.
         */
        public void openCategory(Context context, CategoryModel model, CategoryConfigModel categoryConfigValue) {

            String categoryType = model.getCategoryType();
            toggleDrawer(false);
            try {
                if (model.getSubCategorieLayoutModels() != null
                        && model.getSubCategorieLayoutModels().size() > 0) {
                    JSONObject payload = new JSONObject();
                    payload.put("feature_name", model.getCategory_name());
                    payload.put("isSubcategory", false);
                    payload.put("container_id", "CONTAINER_CATEGORY");

                    Intent i = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                    i.putExtra("feature_details", payload.toString());
                    Bundle categoryObj = new Bundle();
                    categoryObj.putParcelableArrayList(context.getString(R.string.list), model.getSubCategorieLayoutModels());
                    // The category's own configuration is merged over the passed config when
                    // present.
                    if (!TextUtils.isEmpty(model.getConfigurationJsonObject())) {
                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                        JSONObject configObject = new JSONObject(model.getConfigurationJsonObject());
                        CategoryConfigModel categoryConfig = dynamicLayoutUtility.getCategoryThemeConfig(configObject, categoryConfigValue);
                        categoryObj.putParcelable(context.getString(R.string.config), categoryConfig);
                    } else {
                        categoryObj.putParcelable(context.getString(R.string.config), categoryConfigValue);
                    }
                    i.putExtra("TAG", categoryObj);
                    context.startActivity(i);
                } else {
                    if (categoryType
                            .equalsIgnoreCase(context
                                    .getString(R.string.category))) {
                        Intent intent = new Intent(context,
                                ProductActivity.class);

                        intent.putExtra("ID", model.getCategory_id());

                        intent.putExtra(context.getString(R.string.title),
                                model.getCategory_name());

                        intent.putExtra(context.getString(R.string.categorymodel), model);
                        context.startActivity(intent);
                    } else if (categoryType
                            .equalsIgnoreCase(context
                                    .getString(R.string.product))) {
                        try {
                            Intent intent = new Intent(context,
                                    ProductDetailsActivity.class);
                            intent.putExtra("TAG", appHelper.toProductBundle(model));
                            intent.putExtra("ID", 0);
                            context.startActivity(intent);
                        } catch (Exception e1) {
                            new ErrorReportTask(context, e1, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
                        }

                    } else if (categoryType
                            .equalsIgnoreCase(context
                                    .getString(R.string.webview))) {
                        try {
                            // The tags field holds the link, which buildWebUrl turns into the full
                            // URL opened in a custom tab.
                            String categoryLink = model.getTags();
                            if (!TextUtils.isEmpty(categoryLink)) {
                                CurrencyFormatter helper = CurrencyFormatter.getInstance(context.getApplicationContext());
                                String webViewUrl = helper.buildWebUrl(categoryLink);
                                Uri uri = Uri.parse(webViewUrl);
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(cartUtils.getThemeColor());
                                builder.setShowTitle(true);
                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl((Activity) context, uri);
                            }

                        } catch (Exception e) {
                            new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
                        }
                    } else if (categoryType.equalsIgnoreCase("multi_store")) {
                        // Multi-store links are not opened from the drawer
                    } else if (categoryType.equalsIgnoreCase("group")) {
                        Intent intent = new Intent(context,
                                ProductActivity.class);

                        intent.putExtra("ID", model.getCategory_id());

                        intent.putExtra(context.getString(R.string.title),
                                model.getCategory_name());

                        intent.putExtra(context.getString(R.string.categorymodel), model);
                        context.startActivity(intent);

                    } else if (categoryType.equalsIgnoreCase("app_feature")) {
                        CurrencyFormatter helper = CurrencyFormatter.getInstance(this.context);
                        // The id is a feature id followed by '/'-separated steps. For the
                        // categories feature the steps walk elements_json: a key picks an object's
                        // child, a number picks an array entry, and configuration blocks met on
                        // the way refine the category config. 'F/items/0' reaches
                        // elements_json.items[0]; other features keep elements_json itself.
                        String[] ids = model.getCategory_id().split("/");
                        String featureJsonString = cartUtils.getFeatureJson(ids[0]);
                        if (!TextUtils.isEmpty(featureJsonString)) {
                            JSONObject featureJson = new JSONObject(featureJsonString);
                            DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                            CategoryModel categoryModelFinal = model;
                            try {
                                JSONObject elementsJson = featureJson.getJSONObject("elements_json");
                                String featureId = featureJson.getString("feature_id");
                                Object configObject = elementsJson;

                                // Walk the path segments of the id down the feature's elements
                                for (int i = 1; i < ids.length; i++) {
                                    if (featureId.equals(this.context.getString(R.string.config_shop_categories))) {
                                        // A first step naming an object takes that object's
                                        // category config, replacing the passed one.
                                        if (i == 1 && !elementsJson.isNull(ids[i])) {
                                            Object element = elementsJson.get(ids[i]);
                                            if (element instanceof JSONObject) {
                                                categoryConfigValue = dynamicLayoutUtility.getCategoryThemeConfig(elementsJson.getJSONObject(ids[1]), null);
                                            }
                                        }

                                        if (configObject instanceof JSONObject) {
                                            JSONObject currentObject = (JSONObject) configObject;
                                            configObject = currentObject.get(ids[i]);

                                            if (!currentObject.isNull("configuration")) {
                                                categoryConfigValue = dynamicLayoutUtility.getCategoryThemeConfig(currentObject.getJSONObject("configuration"), categoryConfigValue);
                                            }
                                        } else if (configObject instanceof JSONArray) {
                                            JSONArray array = (JSONArray) configObject;
                                            // A non-numeric step on an array leaves the position
                                            // unchanged.
                                            if (ids[i].matches("[0-9]+")) {
                                                configObject = array.get(Integer.parseInt(ids[i]));
                                            }
                                        }
                                    }
                                }

                                // The walk's end becomes the category to open: an object directly,
                                // an array through its first element.
                                if (configObject instanceof JSONObject) {
                                    categoryModelFinal = dynamicLayoutUtility.getCategoryType(this.context.getApplicationContext(), 0, (JSONObject) configObject, "-1");
                                } else if (configObject instanceof JSONArray) {
                                    LayoutModel layoutModel = (LayoutModel) dynamicLayoutUtility.getCategoryElementsList(this.context, (JSONArray) configObject, "-1").get(0);
                                    categoryModelFinal = layoutModel.getCategoryModel();
                                }
                                appHelper.openCategoryLink(this.context, categoryModelFinal, categoryConfigValue, "", "", "");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (categoryType
                            .equalsIgnoreCase("feature_link")) {

                        openFeatureLink(model.getCategory_id(), null);
                    }

                }

            } catch (Exception e) {
                new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
            }
            ((Activity) context)
                    .overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
        }

        /**
         * Caches the views of one drawer_list_item row so binding does not look them up again.
         */
        public class DrawerItemHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView arrowIcon;
            ImageView itemIcon;
            TextView titleText;
            RecyclerView subList;
            View headerDivider;
            LinearLayout innerLayout;
            RelativeLayout subLayout;
            TextView cartBadge;

            public DrawerItemHolder(View itemLayoutView) {
                super(itemLayoutView);
                rootView = itemLayoutView;
                arrowIcon = (ImageView) itemLayoutView
                        .findViewById(R.id.drawer_icon_imageview);
                itemIcon = (ImageView) itemLayoutView
                        .findViewById(R.id.item_icon);
                titleText = (TextView) itemLayoutView
                        .findViewById(R.id.drawer_title_textView);
                cartBadge = (TextView) itemLayoutView
                        .findViewById(R.id.drawer_cart_count);
                subList = (RecyclerView) itemLayoutView
                        .findViewById(R.id.menu_layout_drawer_subListView);
                headerDivider = (View) itemLayoutView
                        .findViewById(R.id.drawer_header_divider);
                innerLayout = (LinearLayout) itemLayoutView.findViewById(R.id.drawer_inner_linear_layout);
                subLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.layout_submenu);
            }
        }
    }
}
