/*
 * Builds a JavaScript-enabled WebView in code and loads the URL read from the feature_details
 * argument. The webView field is shared with handleBackPressed, which lets the host step back
 * through the page's history before leaving the screen.
 */
package ecommerce.plobalapps.preview.fragments.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/** A web page in the app: feature_details.elements_json.webview_url. */
public class ProductListFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = pageUrl();
        // When no URL can be read, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    private String pageUrl() {
        try {
            JSONObject details = new JSONObject(getArguments().getString("feature_details"));
            return details.getJSONObject("elements_json").getString("webview_url");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Goes back within the page's history; false when there is none. */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
