/*
 * Binds the webview_integrations layout and exposes its WebView and DotProgressBar as final
 * fields, which the subclass constructor sets once. The static inflate overloads create the view
 * tree and its binding together through ViewDataBinding.inflateInternal with the default binding
 * component. bind wraps a view tree that has already been inflated.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Binding of the webview_integrations layout.
 */
public abstract class WebviewIntegrationBinding extends ViewDataBinding {

    @NonNull
    public final WebView webView;

    @NonNull
    public final DotProgressBar loadingLayout;

    protected WebviewIntegrationBinding(Object bindingComponent, View root, int localFieldCount
            , WebView webView
            , DotProgressBar loadingLayout) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
        this.loadingLayout = loadingLayout;
    }

    @NonNull
    public static WebviewIntegrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout params and the new tree is not added
        // to it.
        return ViewDataBinding.<WebviewIntegrationBinding>inflateInternal(inflater, R.layout.webview_integrations, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WebviewIntegrationBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the layout's root params are not resolved against a container.
        return ViewDataBinding.<WebviewIntegrationBinding>inflateInternal(inflater, R.layout.webview_integrations, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    public static WebviewIntegrationBinding bind(@NonNull View view) {
        // The cast holds only for a view inflated from webview_integrations.
        return (WebviewIntegrationBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
