package ecommerce.plobalapps.shopify.common;

import android.app.Activity;
import android.content.Context;

import plobalapps.android.baselib.utils.Logger;

/** Analytics events of the app; the analytics service itself is not part of this build: events are logged. */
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

    public void sendInAppUpdateClickedEvent(Activity activity, String screen, int versionCode) {
        Logger.log("PAEventLogger", "in-app update clicked on " + screen + " at " + versionCode);
    }
}
