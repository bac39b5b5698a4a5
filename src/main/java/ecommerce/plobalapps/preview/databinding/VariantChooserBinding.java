/*
 * Abstract binding for the fragment_variant_chooser layout. It holds ten final view references,
 * set once by the constructor, plus one inflate factory and one bind factory. Both factories pass
 * DataBindingUtil's default component straight to ViewDataBinding.inflateInternal or
 * DataBindingUtil.bind; there is no overload that takes a component.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Binding of the variant chooser sheet (fragment_variant_chooser): the product's image, title and
 * prices, its options' container and the add-to-cart button.
 */
public abstract class VariantChooserBinding extends ViewDataBinding {

    @NonNull
    public final Button btnAddToCart;

    @NonNull
    public final ImageView ivProduct;

    @NonNull
    public final LinearLayout llOptionsContainer;

    @NonNull
    public final DotProgressBar progressBar;

    @NonNull
    public final TextView tvComparePrice;

    @NonNull
    public final TextView tvDiscount;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvVariantOptions;

    @NonNull
    public final TextView tvViewDetails;

    /**
     * Only the generated subclass calls this, passing the ten views in this parameter order.
     * localFieldCount is the number of observable fields it tracks.
     */
    protected VariantChooserBinding(Object bindingComponent, View root, int localFieldCount
            , Button btnAddToCart
            , ImageView ivProduct
            , LinearLayout llOptionsContainer
            , DotProgressBar progressBar
            , TextView tvComparePrice
            , TextView tvDiscount
            , TextView tvPrice
            , TextView tvTitle
            , TextView tvVariantOptions
            , TextView tvViewDetails) {
        super(bindingComponent, root, localFieldCount);
        this.btnAddToCart = btnAddToCart;
        this.ivProduct = ivProduct;
        this.llOptionsContainer = llOptionsContainer;
        this.progressBar = progressBar;
        this.tvComparePrice = tvComparePrice;
        this.tvDiscount = tvDiscount;
        this.tvPrice = tvPrice;
        this.tvTitle = tvTitle;
        this.tvVariantOptions = tvVariantOptions;
        this.tvViewDetails = tvViewDetails;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the caller adds the view
     * itself. The default component is always used.
     */
    @NonNull
    public static VariantChooserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.<VariantChooserBinding>inflateInternal(inflater, R.layout.fragment_variant_chooser, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    /**
     * Returns the result of DataBindingUtil.bind cast to this type, for a view inflated from
     * fragment_variant_chooser.
     */
    public static VariantChooserBinding bind(@NonNull View view) {
        return (VariantChooserBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
