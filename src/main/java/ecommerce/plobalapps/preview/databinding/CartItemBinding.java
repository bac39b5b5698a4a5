/*
 * Abstract binding for the cart_item layout, holding a DotProgressBar and an ImageView that the
 * subclass constructor supplies once. Its static inflate and bind factories hand off to the data
 * binding library, which builds the concrete subclass for cart_item or reuses the binding already
 * attached to a view.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Binding of a cart line: the product image and its loading dots.
 */
public abstract class CartItemBinding extends ViewDataBinding {

    @NonNull
    public final DotProgressBar dotProgressBar;

    @NonNull
    public final ImageView ivProductImage;

    /**
     * Subclasses must pass the views in this parameter order. Both views are stored without a
     * check.
     */
    protected CartItemBinding(Object bindingComponent, View root, int localFieldCount
            , DotProgressBar dotProgressBar
            , ImageView ivProductImage) {
        super(bindingComponent, root, localFieldCount);
        this.dotProgressBar = dotProgressBar;
        this.ivProductImage = ivProductImage;
    }

    @NonNull
    public static CartItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // A non-null root gives the inflated root its layout params, and with attachToRoot true it
        // also receives the view as a child.
        return ViewDataBinding.<CartItemBinding>inflateInternal(inflater, R.layout.cart_item, root, attachToRoot, component);
    }

    @NonNull
    public static CartItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is used and nothing is attached.
        return ViewDataBinding.<CartItemBinding>inflateInternal(inflater, R.layout.cart_item, null, false, component);
    }

    public static CartItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CartItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the existing binding if view has one. The cast fails with ClassCastException for
        // a non-null component that is not a DataBindingComponent.
        return (CartItemBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
