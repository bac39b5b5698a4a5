/*
 * Holds the bottom sheet's dismiss button and offers static factories that inflate
 * fragment_bottom_sheet or bind a view that is already inflated. The non-deprecated inflate and
 * bind overloads forward to deprecated ones with DataBindingUtil's default component. Those then
 * hand the work to ViewDataBinding.inflateInternal or DataBindingUtil.bind.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the bottom sheet with its dismiss button.
 */
public abstract class FragmentBottomSheetBinding extends ViewDataBinding {

    @NonNull
    public final Button dismissButton;

    protected FragmentBottomSheetBinding(Object bindingComponent, View root, int localFieldCount
            , Button dismissButton) {
        super(bindingComponent, root, localFieldCount);
        this.dismissButton = dismissButton;
    }

    @NonNull
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot true adds the new view to root; false uses root only for layout parameters,
        // and root may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_bottom_sheet, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root's layout attributes have no container to resolve against, and
        // the caller attaches getRoot() itself.
        return ViewDataBinding.<FragmentBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_bottom_sheet, null, false, component);
    }

    public static FragmentBottomSheetBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentBottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast throws ClassCastException for a non-null component that is not a
        // DataBindingComponent, and also for a view bound to another binding class.
        return (FragmentBottomSheetBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
