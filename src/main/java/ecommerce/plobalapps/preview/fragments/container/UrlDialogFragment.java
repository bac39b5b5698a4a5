/*
 * Creates a JavaScript-enabled WebView in code as the bottom sheet's content and loads the "url"
 * argument into it.
 */
package ecommerce.plobalapps.preview.fragments.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce.plobalapps.preview.fragments.BaseBottomSheetFragment;

/** The page at the "url" argument in a bottom sheet; links open in the same sheet. */
public class UrlDialogFragment extends BaseBottomSheetFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, tapped links load in this sheet instead of opening another
        // app.
        webView.setWebViewClient(new WebViewClient());
        // A missing "url" loads the empty string; requireArguments throws if no arguments were
        // set.
        webView.loadUrl(requireArguments().getString("url", ""));
        return webView;
    }
}
