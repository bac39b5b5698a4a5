/*
 * Declares the binding for the ui_checkbox layout: a check box and its label, held as final fields
 * that the generated subclass's constructor fills. The static methods either inflate the layout or
 * wrap a view that is already inflated, and all of them use DataBindingUtil's default component.
 */
package plobalapps.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the ui_checkbox layout.
 */
public abstract class UiCheckboxBinding extends ViewDataBinding {

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView label;

    protected UiCheckboxBinding(Object bindingComponent, View root, int localFieldCount
            , CheckBox checkBox
            , TextView label) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.label = label;
    }

    @NonNull
    public static UiCheckboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated root is added to root; with false, root only
        // supplies the layout parameters.
        return ViewDataBinding.<UiCheckboxBinding>inflateInternal(inflater, R.layout.ui_checkbox, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static UiCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters from XML are not applied, and the view
        // comes back unattached.
        return ViewDataBinding.<UiCheckboxBinding>inflateInternal(inflater, R.layout.ui_checkbox, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    public static UiCheckboxBinding bind(@NonNull View view) {
        // The view must already be the root of an inflated ui_checkbox layout, because the cast
        // assumes the binding found is of this type.
        return (UiCheckboxBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
