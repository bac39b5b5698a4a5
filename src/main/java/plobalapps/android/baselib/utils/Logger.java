/*
 * Writes debug-level log lines; a null message is logged as "null".
 */
package plobalapps.android.baselib.utils;

import android.util.Log;

/** Debug logging. */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
