/*
 * Declares the binding for ui_material_mid_text: a TextInputLayout and its EditText. Each
 * non-deprecated factory passes DataBindingUtil's default component to a deprecated overload. That
 * overload takes the component as an Object and then either inflates the layout or binds an
 * existing view.
 */
package plobalapps.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the one-line material text input used for cart integrations.
 */
public abstract class UiMaterialMidTextBinding extends ViewDataBinding {

    @NonNull
    public final EditText editText;

    @NonNull
    public final TextInputLayout inputLayout;

    protected UiMaterialMidTextBinding(Object bindingComponent, View root, int localFieldCount
            , EditText editText
            , TextInputLayout inputLayout) {
        super(bindingComponent, root, localFieldCount);
        this.editText = editText;
        this.inputLayout = inputLayout;
    }

    @NonNull
    public static UiMaterialMidTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // With attachToRoot true the inflated root is added to root; with false, root only
        // supplies the layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static UiMaterialMidTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<UiMaterialMidTextBinding>inflateInternal(inflater, R.layout.ui_material_mid_text, root, attachToRoot, component);
    }

    @NonNull
    public static UiMaterialMidTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false), with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static UiMaterialMidTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the view comes back unattached and without layout parameters from a
        // container.
        return ViewDataBinding.<UiMaterialMidTextBinding>inflateInternal(inflater, R.layout.ui_material_mid_text, null, false, component);
    }

    public static UiMaterialMidTextBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static UiMaterialMidTextBinding bind(@NonNull View view, @Nullable Object component) {
        // A component that is neither null nor a DataBindingComponent fails this cast with a
        // ClassCastException; null passes through.
        return (UiMaterialMidTextBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
