/*
 * Holds typed references to the coupon layout's views and offers static ways to get one: inflate
 * the coupon layout with or without a parent, or bind a view that is already inflated. Each
 * non-deprecated factory only forwards to its deprecated twin with DataBindingUtil's default
 * component. The deprecated ones then hand the work to ViewDataBinding.inflateInternal or
 * DataBindingUtil.bind. The view fields are final and set once in the constructor, so callers read
 * them but never swap them.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Binding of the coupon bottom sheet: title, code input, apply button and its progress dots.
 */
public abstract class CouponBinding extends ViewDataBinding {

    @NonNull
    public final EditText etCouponCode;

    @NonNull
    public final DotProgressBar progressBar;

    @NonNull
    public final TextInputLayout tilCouponCode;

    @NonNull
    public final TextView tvProceedButton;

    @NonNull
    public final TextView tvTitle;

    /**
     * Arguments are positional, and tvProceedButton and tvTitle share a type, so swapping them
     * would compile yet wire each field to the other view.
     */
    protected CouponBinding(Object bindingComponent, View root, int localFieldCount
            , EditText etCouponCode
            , DotProgressBar progressBar
            , TextInputLayout tilCouponCode
            , TextView tvProceedButton
            , TextView tvTitle) {
        super(bindingComponent, root, localFieldCount);
        this.etCouponCode = etCouponCode;
        this.progressBar = progressBar;
        this.tilCouponCode = tilCouponCode;
        this.tvProceedButton = tvProceedButton;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static CouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false the inflated view is not added to root, which then only supplies
        // layout parameters; root may also be null.
        return ViewDataBinding.<CouponBinding>inflateInternal(inflater, R.layout.coupon, root, attachToRoot, component);
    }

    @NonNull
    public static CouponBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent and attachToRoot false the view comes back detached, so the caller must
        // add getRoot() to a container itself.
        return ViewDataBinding.<CouponBinding>inflateInternal(inflater, R.layout.coupon, null, false, component);
    }

    public static CouponBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CouponBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast throws ClassCastException for a non-null component that is not a
        // DataBindingComponent, and also when the view's binding is of another class.
        return (CouponBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
