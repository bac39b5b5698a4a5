package plobalapps.android.baselib.utils;

import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.StoreModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's state of the running store app that screens share: what is waiting to be shown again
 * (refresh, menu and data updates), the unread notifications, and the pages and policies the More
 * page got before it was on screen.
 */
public class AppConfigManager {
    private static AppConfigManager instance;

    /** Whether a main menu is on screen. */
    public static boolean isVisible;
    /** Info pages (request 11) that arrived while the More page was away. */
    public static JSONArray pendingPageResponse;
    /** Store policies that arrived while the More page was away. */
    public static JSONArray pendingPolicyResponse;

    /** The older home screen's state: featured products paged to the end or loading, and rows whose data changed. */
    public static boolean productsEnded;
    public static boolean productLoading;
    public static boolean featuredUpdatesAvailable;
    public static boolean productUpdatesAvailable;
    public static boolean smartBannerUpdatesAvailable;
    public static boolean customBannerUpdatesAvailable;
    /** Whether the home's cached JSON may be replaced by newer data, and whether it is cached at all. */
    public static boolean jsonUpdatesEnabled;
    public static boolean cacheEnabled;
    /** The categories screen's state: the collection pages fetched (smart and custom) and what has loaded. */
    public static int smartPageNo;
    public static int customPageNo;
    public static boolean categoriesLoaded;
    public static boolean categoriesEmpty;
    public static boolean smartCollectionsLoaded;
    public static boolean customCollectionsLoaded;

    private static final String UNREAD_COUNT = "notification_unread_count";

    private final Context context;
    private final SharedPreferences preferences;
    private boolean pendingRefresh;
    private boolean menuUpdatePending;
    private boolean dataUpdatePending;
    private boolean sessionActive;
    private boolean trackingEnabled;
    /** The logged-in customer's addresses as the shop last listed them. */
    private final List<AddressModel> addresses = new ArrayList<>();

    private AppConfigManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized AppConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigManager(context);
        }
        return instance;
    }

    /** CleverTap for the store's account, or null when the app has none. */
    /** Makes the picked store of a multi-store app the current one (its app id), its state cleared. */
    public static void loadStore(Context context, StoreModel store) {
        AppConfig.appDetails.setApp_id(store.getApp_id());
        getInstance(context).clear();
    }

    public static CleverTapAPI getCleverTap(Context context) {
        return CleverTapAPI.getDefaultInstance(context.getApplicationContext());
    }

    /** Notifications the user has not opened yet. */
    public int getUnreadCount() {
        return preferences.getInt(UNREAD_COUNT, 0);
    }

    public void setUnreadCount(int count) {
        preferences.edit().putInt(UNREAD_COUNT, Math.max(0, count)).apply();
    }

    /** Whether the cart changed while the menu was away: it shows the cart again. */
    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /** Whether the menu's items changed (a new config) while the menu was away. */
    public boolean isMenuUpdatePending() {
        return menuUpdatePending;
    }

    public void setMenuUpdatePending(boolean menuUpdatePending) {
        this.menuUpdatePending = menuUpdatePending;
    }

    /** Whether the screens' data changed while the menu was away. */
    public boolean isDataUpdatePending() {
        return dataUpdatePending;
    }

    public void setDataUpdatePending(boolean dataUpdatePending) {
        this.dataUpdatePending = dataUpdatePending;
    }

    /** Whether a main menu's session runs (it ends when the menu is destroyed). */
    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    /** Whether the session's screen events are tracked. */
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    /** Whether the store's app has a cart (its shop_cart feature is on). */
    public boolean isCartEnabled() {
        JSONObject cart = CartUtils.getInstance(context).getFeatureByName("shop_cart");
        return cart != null && cart.optBoolean("enabled", true);
    }

    /** The logged-in customer's addresses as the shop last listed them (a copy). */
    public List<AddressModel> getAddresses() {
        return new ArrayList<>(addresses);
    }

    public void setAddresses(List<AddressModel> list) {
        addresses.clear();
        addresses.addAll(list);
    }

    /** Forgets the user's state: after a logout or a store switch. */
    public void clear() {
        addresses.clear();
        pendingRefresh = false;
        menuUpdatePending = false;
        dataUpdatePending = false;
        pendingPageResponse = null;
        pendingPolicyResponse = null;
        preferences.edit().remove(UNREAD_COUNT).apply();
    }
}
