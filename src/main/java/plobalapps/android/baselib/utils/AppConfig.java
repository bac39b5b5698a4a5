package plobalapps.android.baselib.utils;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import plobalapps.android.baselib.model.AppModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.StoreSettings;

/** Process-wide state of the running store app. */
public class AppConfig {
    /** The current store app. */
    public static AppModel appDetails = new AppModel();
    /** The coupon code the user applied last. */
    public static String couponCode = "";
    /** The gift-card codes applied to the cart. */
    public static final ArrayList<String> appliedGiftCards = new ArrayList<>();
    /** Whether the cart's discount code is still to be taken off the store's cart. */
    public static boolean pendingDiscountRemoval;
    /** Whether the cart's discount still holds, and whether the last checkout's payment completed. */
    public static boolean isDiscountValid;
    public static boolean paymentCompleted;
    /** Whether a coupon is applied to the cart, whether removing it warns first, and whether a checkout result was handled. */
    public static boolean isCouponApplied;
    public static boolean isCouponWarningEnabled = true;
    public static boolean isCheckoutHandled;
    /** Colour of error messages. */
    public static int errorColor = Color.RED;
    /** The app's font, loaded once from its assets. */
    public static Typeface defaultTypeface;

    /** The screens of the app's config (a login screen first, when it has one). */
    public static List<ConfigModel> featureList = new ArrayList<>();
    /** Fragments a main menu shows, the current one last. */
    public static Stack<Fragment> fragmentStack = new Stack<>();
    /** Categories opened one inside another, the current one last. */
    public static List<CategoryModel> categoryStack = new ArrayList<>();
    /** Responses kept for this session, by request. */
    public static Map<String, Object> cachedData = new HashMap<>();
    /** Analytics properties of the current visit, such as the "Source" button that led to an event. */
    public static Map<String, Object> trackingParams = new HashMap<>();

    /** Whether the checkout in progress orders one product bought now instead of the cart. */
    public static boolean isFromBuyNow;
    /** The store's currency and the one of the country a checkout ships to. */
    public static StoreSettings storeSettings = new StoreSettings();

    public static int cartCount;
    public static int notificationCount;
    /** The preference key of the last-modified time of the live stream a user opened. */
    public static final String livestreaming_last_modified = "livestreaming_last_modified";
    public static boolean pullNotificationsEnabled;
    public static boolean showNotificationsInMenu;
    public static boolean showCartBadge;
    public static boolean showBadges;
    /** "yes" while a screen shows the search bar on top. */
    public static String searchOnTopState = "";

    /** A deep link that arrived before a menu could open it. */
    public static String pendingDeepLinkUrl = "";
    /** The last Dynamic Link handled, so it is not handled twice. */
    public static String lastDynamicLink = "";
    public static String utmSource = "";
    public static String utmMedium = "";
    public static String utmCampaign = "";
    public static String utmTerm = "";
    public static String utmContent = "";

    /** Which parts of a price (price, original price, percentage off) are shown. */
    public static PriceDisplayConfig priceDisplayConfig = new PriceDisplayConfig();
    /** How variants are shown on product screens. */
    public static JSONObject variantDisplayConfig;

    public static Limespot limespot = new Limespot();

    public static class PriceDisplayConfig {
        public JSONObject priceConfigJsonObject;
        public JSONObject originalPriceConfigJsonObject;
        public JSONObject percentageConfigJsonObject;
        /** How product grids show their cards (columns, alignment ...). */
        public JSONObject gridConfigJsonObject;
    }

    /** Limespot recommendations: whether they are on, the session key and its sync. */
    public static class Limespot {
        public boolean enabled;
        public String limespotKey = "";
        public boolean syncInProgress;
    }

    /** The wishlist: kept with the customer's account on the shop, or on this device alone. */
    public static class WishlistConfig {
        public static boolean syncWithServer;
    }

    public static class LanguageSettings {
        public static boolean enabled;
        /** Preference that asks for the app's config to be fetched again in the new language. */
        public static final String refreshKey = "language_refresh";
    }

    public static class NotificationSettings {
        public static boolean enabled;
    }

    public static class KlaviyoConfig {
        public static boolean enabled;
    }

    /** The wish list's settings of the current store app. */
    public static class ConfigFlags {
        /** Whether the wish list keeps variants rather than products. */
        public static boolean wishlistByVariant;
        /** Whether adding to the wish list needs a logged-in customer. */
        public static boolean loginRequired;
        /** Whether the wish list is kept on the backend for a logged-in customer. */
        public static boolean isWishlistSyncEnabled;
        /** The categories screen's kind: the app's own categories (category_mobile_categories) or, by another type, the shop's collections page by page. */
        public static String categoryType;
    }

    public static class AppFlags {
        /** Whether the cart is kept on the backend for a logged-in user. */
        public static boolean cartSyncEnabled;
        /** Whether the local cart still has to be synced. */
        public static boolean cartSyncPending;
        public static boolean hasCartItems;
        /** The preference key of the last item put into the cart (its JSON). */
        public static final String KEY_LAST_CART_ITEM = "last_cart_item";
    }
}
