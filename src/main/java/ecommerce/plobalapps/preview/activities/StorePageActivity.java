package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import plobalapps.android.baselib.utils.AppConfig;

/** A page of the store's web shop in a WebView; subclasses say which page. */
public abstract class StorePageActivity extends BaseActivity {
    private WebView webView;

    /** The address of the page to show. */
    protected abstract String pageUrl();

    /** https://<the shop's domain><path>. */
    protected static String shopUrl(String path) {
        return "https://" + AppConfig.appDetails.getMyshopify_domain() + path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
