package ecommerce.plobalapps.preview.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The soft keyboard of a screen. */
public class KeyboardUtils {
    /** Closes the keyboard that view's window shows (the activity's focused view when view is null). */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (target != null && manager != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
