package plobalapps.android.baselib.utils;

/** Labels an error report carries, and the app's credentials that reports (and some requests) send. */
public class ErrorConstants {
    public static String appId = "";
    /** The app's API key, beside appId. */
    public static String apiKey = "";
    public static String extraInfo = "";
    public static final String ERROR_TYPE = "android";
    public static final String ERROR_SUB_TYPE = "exception";
    /** The checkout version of the store's config ("version_1" opens the checkout sheet); empty until set. */
    public static String checkoutVersion = "";
}
