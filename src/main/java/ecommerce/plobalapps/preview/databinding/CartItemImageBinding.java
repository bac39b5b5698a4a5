/*
 * Abstract binding for the cart_item_image layout, with a single ImageView field set once by the
 * subclass constructor. The static factories either inflate the layout through
 * ViewDataBinding.inflateInternal or wrap an already-inflated view through DataBindingUtil.bind.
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

/**
 * Binding of a cart line's image cell.
 */
public abstract class CartItemImageBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivProductImage;

    protected CartItemImageBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView ivProductImage) {
        super(bindingComponent, root, localFieldCount);
        this.ivProductImage = ivProductImage;
    }

    @NonNull
    public static CartItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // If root is not null, it gives the inflated root its layout params, and attachToRoot true
        // also makes the view root's child.
        return ViewDataBinding.<CartItemImageBinding>inflateInternal(inflater, R.layout.cart_item_image, root, attachToRoot, component);
    }

    @NonNull
    public static CartItemImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartItemImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Builds a detached view with no parent.
        return ViewDataBinding.<CartItemImageBinding>inflateInternal(inflater, R.layout.cart_item_image, null, false, component);
    }

    public static CartItemImageBinding bind(@NonNull View view) {
        // Uses DataBindingUtil's default component, which is null unless the app set one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CartItemImageBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the existing binding when view already has one. component must be null or a
        // DataBindingComponent for this cast to pass.
        return (CartItemImageBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
