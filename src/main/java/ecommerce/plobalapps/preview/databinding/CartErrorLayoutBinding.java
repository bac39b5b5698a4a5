/*
 * Holds the views of the cart_error_layout layout: a button, an image and a text view, as final
 * fields. The static inflate and bind methods obtain instances through ViewDataBinding and
 * DataBindingUtil with the default binding component. The concrete binding is left to a subclass.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the cart_error_layout layout.
 */
public abstract class CartErrorLayoutBinding extends ViewDataBinding {

    @NonNull
    public final Button errorButton;

    @NonNull
    public final ImageView errorImage;

    @NonNull
    public final TextView errorMessage;

    protected CartErrorLayoutBinding(Object bindingComponent, View root, int localFieldCount
            , Button errorButton
            , ImageView errorImage
            , TextView errorMessage) {
        // localFieldCount is handed to ViewDataBinding, which uses it to size its tracking of
        // observed fields.
        super(bindingComponent, root, localFieldCount);
        this.errorButton = errorButton;
        this.errorImage = errorImage;
        this.errorMessage = errorMessage;
    }

    @NonNull
    public static CartErrorLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<CartErrorLayoutBinding>inflateInternal(inflater, R.layout.cart_error_layout, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CartErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller adds the root view itself.
        return ViewDataBinding.<CartErrorLayoutBinding>inflateInternal(inflater, R.layout.cart_error_layout, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    public static CartErrorLayoutBinding bind(@NonNull View view) {
        // DataBindingUtil returns the binding for a view already inflated from this layout; the
        // cast assumes the view came from cart_error_layout.
        return (CartErrorLayoutBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
