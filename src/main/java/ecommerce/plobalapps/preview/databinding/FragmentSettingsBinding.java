/*
 * Abstract binding for the fragment_settings layout, exposing its one switch. Its static factories
 * inflate the layout or bind a view that is already inflated. The overloads without a component
 * supply DataBindingUtil's default component and defer to the deprecated overloads that accept
 * one.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the settings screen: the notifications switch.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {

    @NonNull
    public final SwitchCompat notificationSwitch;

    /**
     * Called by the generated subclass with the switch it found by id. localFieldCount is the
     * number of fields the subclass observes.
     */
    protected FragmentSettingsBinding(Object bindingComponent, View root, int localFieldCount
            , SwitchCompat notificationSwitch) {
        super(bindingComponent, root, localFieldCount);
        this.notificationSwitch = notificationSwitch;
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller adds the root view to a
     * hierarchy itself.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, null, false, component);
    }

    public static FragmentSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * A non-null component that is not a DataBindingComponent fails the cast with
     * ClassCastException. The bind result is cast to this type.
     */
    @Deprecated
    public static FragmentSettingsBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentSettingsBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
