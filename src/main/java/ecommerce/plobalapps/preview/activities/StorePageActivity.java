package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import ecommerce.plobalapps.preview.R;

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
        // the page under a toolbar, which takes the screen's title (as the container's pages have it)
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        Toolbar bar = new Toolbar(this);
        bar.setId(R.id.toolbar);
        page.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        page.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(page);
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
