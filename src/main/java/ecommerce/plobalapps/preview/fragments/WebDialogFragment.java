package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A web page in a dialog: the HTML of "response" with "url" as its base, or the page at "url"
 * when there is no HTML; full screen when "showfullscreen" is set.
 */
public class WebDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requireArguments().getBoolean("showfullscreen")) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = requireArguments().getString("url", "");
        String response = requireArguments().getString("response", "");
        if (TextUtils.isEmpty(response)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, response, "text/html", "UTF-8", null);
        }
        return webView;
    }
}
