/*
 * Abstract binding for the cart_totals layout, exposing one LinearLayout that the subclass
 * constructor sets. The static inflate overloads go through ViewDataBinding.inflateInternal with
 * cart_totals. bind wraps a view already inflated from that layout and returns the existing
 * binding when there is one.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the cart's integrations block (layout cart_totals, class name set in the layout): the container the integration views are added to.
 */
public abstract class CartTotalsAdapter extends ViewDataBinding {

    @NonNull
    public final LinearLayout integrationsLayout;

    /**
     * localFieldCount is passed straight to ViewDataBinding; the subclass passes 0 because nothing
     * is observed.
     */
    protected CartTotalsAdapter(Object bindingComponent, View root, int localFieldCount
            , LinearLayout integrationsLayout) {
        super(bindingComponent, root, localFieldCount);
        this.integrationsLayout = integrationsLayout;
    }

    @NonNull
    public static CartTotalsAdapter inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartTotalsAdapter inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // With a non-null root, attachToRoot true adds the inflated view to root. With root null,
        // the view is returned detached.
        return ViewDataBinding.<CartTotalsAdapter>inflateInternal(inflater, R.layout.cart_totals, root, attachToRoot, component);
    }

    @NonNull
    public static CartTotalsAdapter inflate(@NonNull LayoutInflater inflater) {
        // Falls back to the default component, which is null unless the app set one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartTotalsAdapter inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<CartTotalsAdapter>inflateInternal(inflater, R.layout.cart_totals, null, false, component);
    }

    public static CartTotalsAdapter bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CartTotalsAdapter bind(@NonNull View view, @Nullable Object component) {
        // A non-null component of any type other than DataBindingComponent throws
        // ClassCastException here.
        return (CartTotalsAdapter) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
