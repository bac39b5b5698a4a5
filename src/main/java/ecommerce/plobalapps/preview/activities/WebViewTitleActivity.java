package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;

/** A web page (the "url" extra) under the "title" extra, such as a product's size chart. */
public class WebViewTitleActivity extends StorePageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
