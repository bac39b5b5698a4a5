package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page (the "url" extra) under the "title" extra, such as a product's size chart. */
public class WebViewTitleActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
