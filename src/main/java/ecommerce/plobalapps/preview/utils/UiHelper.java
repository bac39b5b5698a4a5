package ecommerce.plobalapps.preview.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import ecommerce.plobalapps.preview.cache.AnalyticsTracker;

import plobalapps.android.baselib.ImageLoaderFactory;

/**
 * Views the order screens show while they wait: a progress dialog, an image with its loader; and
 * the web views' debugging switch and their same-origin check.
 */
public class UiHelper {

    /** Web contents debugging, one switch for all of the app's web views, is on only in a debuggable build. */
    public static void setWebContentsDebugging(Context context) {
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Two URLs count as the same origin only when scheme, host and port all match, with scheme and
     * host compared ignoring case. An empty or null URL on either side gives false.
     */
    public static boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /** A progress dialog with the message, shown at once; the caller dismisses it. */
    public static AlertDialog createProgressDialog(Activity activity, String message, LayoutInflater inflater) {
        AlertDialog dialog = AnalyticsTracker.createLoadingDialog(activity, message, inflater);
        dialog.show();
        return dialog;
    }

    /** Loads the image at url into imageView; progress shows until the load ends. */
    public static void loadImageWithProgress(Context context, ImageView imageView, String url, View progress) {
        if (TextUtils.isEmpty(url)) {
            progress.setVisibility(View.GONE);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        ImageLoaderFactory.getImageLoader(context).load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
