package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.preview.R;

/**
 * Order tracking: the "webview_url" the caller gives (a tracking link), otherwise the shop's
 * account page with the customer's orders and their status.
 */
public class TrackOrderActivity extends StorePageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.track_order_activity_title);
    }

    @Override
    protected String pageUrl() {
        String url = getIntent().getStringExtra("webview_url");
        return TextUtils.isEmpty(url) ? shopUrl("/account") : url;
    }
}
