package ecommerce.plobalapps.preview.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import plobalapps.android.baselib.utils.Logger;

/**
 * Base of the JavaScript bridges ("AndroidBridge") that the store's integration pages (register
 * form fields, profile integrations, web checkout) call. Subclasses add the calls of their screen;
 * these are the ones every page may use.
 */
public class BaseListItem {
    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseListItem(Context context) {
        this.context = context;
    }

    /** Shows a short message of the page. */
    @JavascriptInterface
    public void showToast(final String message) {
        mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /** Shares a text of the page through the system's share sheet. */
    @JavascriptInterface
    public void shareData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A line of the page's log, in the app's log. */
    @JavascriptInterface
    public void log(String message) {
        Logger.log("AndroidBridge", message);
    }
}
