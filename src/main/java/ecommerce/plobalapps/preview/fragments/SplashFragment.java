package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;

/**
 * A store page (container "3"): feature_details.elements_json is the page object of the More
 * page's list (a page, or a policy that opens in the app). The page's HTML, "body_html" before
 * "body", is shown with the shop as its base address, so relative links and images resolve; a
 * page without one loads its "url".
 */
public class SplashFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        JSONObject page = page();
        String html = page.optString("body_html");
        if (TextUtils.isEmpty(html) || html.equals("null")) {
            html = page.optString("body");
        }
        String url = page.optString("url");
        if ((TextUtils.isEmpty(html) || html.equals("null")) && !TextUtils.isEmpty(url) && !url.equals("null")) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL("https://" + AppConfig.appDetails.getMyshopify_domain() + "/",
                    html, "text/html", "UTF-8", null);
        }
        return webView;
    }

    private JSONObject page() {
        try {
            JSONObject details = new JSONObject(requireArguments().getString("feature_details"));
            JSONObject page = details.optJSONObject("elements_json");
            return page != null ? page : new JSONObject();
        } catch (JSONException | NullPointerException | IllegalStateException e) {
            return new JSONObject();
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
