package plobalapps.android.baselib.utils;

import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.model.StoreModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
    /** The one item a buy-now checkout orders instead of the cart. */
    private ShoppingCartItem buyNowItem;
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

    /** The item of the buy-now checkout in progress (the product page holds it here). */
    public ShoppingCartItem getBuyNowItem() {
        return buyNowItem;
    }

    public void setBuyNowItem(ShoppingCartItem item) {
        buyNowItem = item;
    }

    /** Takes the line at this position out of the device's cart (LocalCart). */
    public void removeItem(int position) {
        ArrayList<ShoppingCartItem> items = LocalCart.getInstance().getItems();
        synchronized (items) {
            items.remove(position);
        }
    }

    /** CleverTap for the store's account, or null when the app has none. */
    /** Makes the picked store of a multi-store app the current one (its app id), its state cleared. */
    public static void loadStore(Context context, StoreModel store) {
        AppConfig.appDetails.setApp_id(store.getApp_id());
        AppConfigManager manager = getInstance(context);
        manager.clear();
        manager.resetCategories();
        manager.saveSmartBanners(new ArrayList<BannerModel>());
        manager.saveCustomBanners(new ArrayList<BannerModel>());
        manager.setBuyNowItem(null);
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

    /** The ID of a wishlist reply whose product was added (any other ID: removed). */
    public static final int WISHLIST_ID = 1;
    private static final String WISH_LIST = "wish_list_items";

    /** The wishlist kept on this device, in the order its items were added. */
    public ArrayList<WishListItem> getWishList() {
        ArrayList<WishListItem> list = new Gson().fromJson(preferences.getString(WISH_LIST, "[]"),
                new TypeToken<ArrayList<WishListItem>>() { }.getType());
        return list == null ? new ArrayList<WishListItem>() : list;
    }

    /** The wishlist index of the product (by its id), or -1. */
    public int getWishlistPosition(ProductModel product) {
        ArrayList<WishListItem> list = getWishList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProduct().getProduct_id().equals(product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    /** The wishlist index of the product saved with this variant, or -1. */
    public int getWishlistPosition(ProductModel product, String variantId) {
        int index = getWishlistPosition(product);
        return index >= 0 && variantId != null && variantId.equals(getWishList().get(index).getVariant_id()) ? index : -1;
    }

    /** Adds the product (with the variant) to the wishlist, or removes it if there; true when added. */
    public boolean toggleWishList(ProductModel product, String variantId) {
        ArrayList<WishListItem> list = getWishList();
        int index = getWishlistPosition(product);
        if (index >= 0) {
            list.remove(index);
        } else {
            WishListItem item = new WishListItem();
            item.setProduct(product);
            item.setVariant_id(variantId);
            item.setAvailable_onStore(true);
            list.add(item);
        }
        saveWishList(list);
        return index < 0;
    }

    public void saveWishList(ArrayList<WishListItem> list) {
        preferences.edit().putString(WISH_LIST, new Gson().toJson(list)).apply();
    }

    public void clearWishList() {
        preferences.edit().remove(WISH_LIST).apply();
    }

    /** The older home screen's banners (smart and custom collections) as last received. */
    private ArrayList<BannerModel> smartBanners = new ArrayList<>();
    private ArrayList<BannerModel> customBanners = new ArrayList<>();

    public ArrayList<BannerModel> getSmartBanners() {
        return smartBanners;
    }

    public void saveSmartBanners(ArrayList<BannerModel> banners) {
        smartBanners = new ArrayList<>(banners);
    }

    public ArrayList<BannerModel> getCustomBanners() {
        return customBanners;
    }

    public void saveCustomBanners(ArrayList<BannerModel> banners) {
        customBanners = new ArrayList<>(banners);
    }

    /** The categories screen's data: the categories and collections received, and the update waiting to be shown. */
    private final ArrayList<CategoryModel> categories = new ArrayList<>();
    private final ArrayList<CategoryModel> collections = new ArrayList<>();
    private final ArrayList<String> collectionPages = new ArrayList<>();
    private final ArrayList<CategoryModel> pendingCategories = new ArrayList<>();
    private ArrayList<CategoryModel> receivedCategories = new ArrayList<>();
    private String pendingCategoryType = "";
    private boolean requestInProgress;
    private boolean newUpdateAvailable;
    private boolean customCollectionsComplete;
    private boolean smartCollectionsComplete;

    public ArrayList<CategoryModel> getCategories() {
        return categories;
    }

    public ArrayList<CategoryModel> getCollections() {
        return collections;
    }

    public ArrayList<String> getCollectionPages() {
        return collectionPages;
    }

    public ArrayList<CategoryModel> getPendingCategories() {
        return pendingCategories;
    }

    /** The categories of the last category reply, which its broadcast announces. */
    public ArrayList<CategoryModel> getReceivedCategories() {
        return receivedCategories;
    }

    /** Takes a category reply: the store's categories, with its collections all fetched. */
    public void setReceivedCategories(ArrayList<CategoryModel> received) {
        receivedCategories = received;
        categories.clear();
        categories.addAll(received);
        customCollectionsComplete = true;
        smartCollectionsComplete = true;
        categoriesLoaded = true;
        customCollectionsLoaded = true;
        smartCollectionsLoaded = true;
        categoriesEmpty = received.isEmpty();
    }

    public String getPendingCategoryType() {
        return pendingCategoryType;
    }

    public void setPendingCategoryType(String type) {
        pendingCategoryType = type;
    }

    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    public void setRequestInProgress(boolean inProgress) {
        requestInProgress = inProgress;
    }

    public boolean isNewUpdateAvailable() {
        return newUpdateAvailable;
    }

    public void setNewUpdateAvailable(boolean available) {
        newUpdateAvailable = available;
    }

    public boolean hasCategoryResponse() {
        return !categories.isEmpty() || !collections.isEmpty();
    }

    public boolean isCustomCollectionsComplete() {
        return customCollectionsComplete;
    }

    public boolean isSmartCollectionsComplete() {
        return smartCollectionsComplete;
    }

    /** Whether more collection pages can be fetched. */
    public boolean canLoadMore() {
        return !smartCollectionsComplete && !requestInProgress;
    }

    /** Where the next page of custom (or smart) collections starts: the last page's end, none for the first page. */
    public String getCollectionsCursor(boolean smart) {
        int pages = smart ? smartPageNo : customPageNo;
        return pages == 0 || collectionPages.isEmpty() ? null : collectionPages.get(collectionPages.size() - 1);
    }

    /**
     * Takes a page of custom (or smart) collections: they join the collections and are the ones
     * received; the last page completes its kind, and with both kinds complete all are loaded.
     */
    public void addCollectionsPage(boolean smart, ArrayList<CategoryModel> page, String endCursor, boolean hasNextPage) {
        collections.addAll(page);
        receivedCategories = page;
        if (endCursor != null) {
            collectionPages.add(endCursor);
        }
        if (smart) {
            smartPageNo++;
            smartCollectionsComplete = !hasNextPage;
            smartCollectionsLoaded = !hasNextPage;
        } else {
            customPageNo++;
            customCollectionsComplete = !hasNextPage;
        }
        customCollectionsLoaded = customCollectionsComplete && smartCollectionsComplete;
        categoriesEmpty = categories.isEmpty() && collections.isEmpty();
    }

    /** Forgets the categories received, so that the next request fetches them anew. */
    public void resetCategories() {
        categories.clear();
        collections.clear();
        collectionPages.clear();
        pendingCategories.clear();
        receivedCategories = new ArrayList<>();
        pendingCategoryType = "";
        requestInProgress = false;
        newUpdateAvailable = false;
        customCollectionsComplete = false;
        smartCollectionsComplete = false;
        categoriesLoaded = false;
        customCollectionsLoaded = false;
        smartCollectionsLoaded = false;
        smartPageNo = 0;
        customPageNo = 0;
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
