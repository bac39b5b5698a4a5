/*
 * Abstract binding for the order_confirm_item layout. It holds final references to eight views
 * found by id, set once by the constructor, plus static factories that inflate the layout or bind
 * a view already inflated. Factories without a component supply DataBindingUtil's default
 * component and defer to the deprecated overloads. Inflation goes through
 * ViewDataBinding.inflateInternal, and binding goes through DataBindingUtil.bind, whose result is
 * cast to this type.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of a line-item card of an order: its image (with a loading spinner), title, variant and
 * quantity, properties and price.
 */
public abstract class OrderConfirmItemBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout itemContainer;

    @NonNull
    public final ImageView ivProduct;

    @NonNull
    public final ProgressBar pbImageLoading;

    @NonNull
    public final TextView tvProductTitle;

    @NonNull
    public final TextView tvVariantQuantity;

    @NonNull
    public final TextView tvProperties;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final TextView tvQuantity;

    /**
     * Only the generated subclass calls this, passing the eight views in this parameter order.
     * localFieldCount is the number of observable fields it tracks.
     */
    protected OrderConfirmItemBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout itemContainer
            , ImageView ivProduct
            , ProgressBar pbImageLoading
            , TextView tvProductTitle
            , TextView tvVariantQuantity
            , TextView tvProperties
            , TextView tvPrice
            , TextView tvQuantity) {
        super(bindingComponent, root, localFieldCount);
        this.itemContainer = itemContainer;
        this.ivProduct = ivProduct;
        this.pbImageLoading = pbImageLoading;
        this.tvProductTitle = tvProductTitle;
        this.tvVariantQuantity = tvVariantQuantity;
        this.tvProperties = tvProperties;
        this.tvPrice = tvPrice;
        this.tvQuantity = tvQuantity;
    }

    /**
     * With attachToRoot true the inflated view is also added to root. With false, root only
     * supplies layout parameters.
     */
    @NonNull
    public static OrderConfirmItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OrderConfirmItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<OrderConfirmItemBinding>inflateInternal(inflater, R.layout.order_confirm_item, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so the caller attaches the returned root view itself.
     */
    @NonNull
    public static OrderConfirmItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OrderConfirmItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<OrderConfirmItemBinding>inflateInternal(inflater, R.layout.order_confirm_item, null, false, component);
    }

    /**
     * Binds a view already inflated from order_confirm_item, using the default component.
     */
    public static OrderConfirmItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Casting a non-null component of another type throws ClassCastException.
     */
    @Deprecated
    public static OrderConfirmItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (OrderConfirmItemBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
