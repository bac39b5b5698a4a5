package plobalapps.android.baselib.utils;

import android.graphics.Color;

import plobalapps.android.baselib.model.AppModel;

/** Process-wide state of the running store app. */
public class AppConfig {
    /** The current store app. */
    public static AppModel appDetails = new AppModel();
    /** The coupon code the user applied last. */
    public static String couponCode = "";
    /** Colour of error messages. */
    public static int errorColor = Color.RED;

    public static class LanguageSettings {
        public static boolean enabled;
    }

    public static class NotificationSettings {
        public static boolean enabled;
    }
}
