package ecommerce.plobalapps.shopify.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.LinkedHashMap;

import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;

import plobalapps.android.baselib.utils.Logger;

/**
 * Stand-in: the app's analytics events. No analytics service is here (it is an outside service that
 * can't be had): each event only goes to the log.
 */
public class PAEventLogger {
    private static PAEventLogger instance;

    public static synchronized PAEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new PAEventLogger();
        }
        return instance;
    }

    public void setUsersNotification(Activity activity, boolean enabled) {
        Logger.log("PAEventLogger", "notifications " + enabled);
    }

    /** A feature opened from a link of a screen (More, Account ...). */
    public void sendFeatureLinkedEvent(Activity activity, String appFeatureId, String title, String sourceScreen) {
        Logger.log("PAEventLogger", "feature " + appFeatureId + " (" + title + ") from " + sourceScreen);
    }

    /** A tapped banner (a promotion) of a screen, at its position in its row. */
    public void sendBannerPromoAnalytics(Context context, String screen, plobalapps.android.baselib.model.BannerModel banner, int position) {
        Logger.log("PAEventLogger", "banner " + banner.getBanner_id() + " (" + banner.getType_of_banner()
                + ") at " + position + " on " + screen);
    }

    /** A paid order (response: order id, amount, title), with one bundle per line item. */
    public void sendPaymentSuccessAnalytics(Context context, JSONObject response, PaymentOptionsModel payment,
                                            String event, LinkedHashMap<Integer, Bundle> lineItems) {
        Logger.log("PAEventLogger", event + " " + response + " by " + (payment == null ? null : payment.getId())
                + ", " + (lineItems == null ? 0 : lineItems.size()) + " items");
    }

    public void sendPaymentFailAnalytics(Context context, String amount, PaymentOptionsModel payment) {
        Logger.log("PAEventLogger", "payment of " + amount + " failed by " + (payment == null ? null : payment.getId()));
    }

    /** An order's items put in the cart again (reorder) from the order's page. */
    public void sendReOrderAnalytics(Activity activity, String orderName) {
        Logger.log("PAEventLogger", "reorder of " + orderName);
    }

    /** A search of the search screen, with its words. */
    public void sendSearchAnalytics(Context context, String keywords) {
        Logger.log("PAEventLogger", "search " + keywords);
    }

    /** A category (and its sub-category, or none) opened from the search screen. */
    public void sendCategoryAnalytics(Context context, CategoryModel category, CategoryModel subCategory) {
        Logger.log("PAEventLogger", "category " + category.getCategory_name()
                + (subCategory == null ? "" : " / " + subCategory.getCategory_name()));
    }

    /** A product shared from a screen. */
    public void logProductShareAnalytics(Activity activity, ProductModel product, String sourceScreen) {
        Logger.log("PAEventLogger", "shared " + product.getProduct_id() + " from " + sourceScreen);
    }

    public void sendInAppUpdateClickedEvent(Activity activity, String screen, int versionCode) {
        Logger.log("PAEventLogger", "in-app update clicked on " + screen + " at " + versionCode);
    }
}
