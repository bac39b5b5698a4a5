package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the cart footer; the cart code only passes it around, so it binds no views.
 */
public abstract class CartFooterBinding extends ViewDataBinding {

    protected CartFooterBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @NonNull
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CartFooterBinding>inflateInternal(inflater, R.layout.cart_footer, root, attachToRoot, component);
    }

    @NonNull
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<CartFooterBinding>inflateInternal(inflater, R.layout.cart_footer, null, false, component);
    }

    public static CartFooterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CartFooterBinding bind(@NonNull View view, @Nullable Object component) {
        return (CartFooterBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
