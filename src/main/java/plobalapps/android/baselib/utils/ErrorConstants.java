package plobalapps.android.baselib.utils;

/** Labels an error report carries. */
public class ErrorConstants {
    public static String appId = "";
    public static String extraInfo = "";
    public static final String ERROR_TYPE = "android";
    public static final String ERROR_SUB_TYPE = "exception";
}
