/*
 * Reads and writes long and string values in private SharedPreferences files named on each call,
 * through one shared instance that keeps no state, so every call picks its own file.
 */
package plobalapps.android.baselib.utils;

import android.content.Context;

/** Values kept in named preference files (the app's own file, the store list's ...). */
public class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public long getLong(Context context, String file, String key, long defaultValue) {
        try {
            return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void putLong(Context context, String file, String key, long value) {
        // apply() saves on disk in the background, but later reads of the same file see the new
        // value at once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
