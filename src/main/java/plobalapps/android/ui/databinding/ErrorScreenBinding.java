/*
 * Holds the four views of the error_screen layout and creates or attaches that binding through
 * Android data binding. Each inflate overload loads R.layout.error_screen through inflateInternal,
 * with either the caller's binding component or the default one from DataBindingUtil. bind
 * attaches to a view that already shows the layout.
 */
package plobalapps.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the shared error screen: its container, message, retry button and secondary button.
 */
public abstract class ErrorScreenBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout errorLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final Button secondaryView;

    protected ErrorScreenBinding(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout errorLayout
            , TextView messageText
            , Button retryButton
            , Button secondaryView) {
        // localFieldCount tells the data binding base class how many observable fields it tracks.
        super(bindingComponent, root, localFieldCount);
        this.errorLayout = errorLayout;
        this.messageText = messageText;
        this.retryButton = retryButton;
        this.secondaryView = secondaryView;
    }

    @NonNull
    public static ErrorScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ErrorScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated layout is added to root.
        return ViewDataBinding.<ErrorScreenBinding>inflateInternal(inflater, R.layout.error_screen, root, attachToRoot, component);
    }

    @NonNull
    public static ErrorScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the layout's root gets no layout parameters from a parent and is not
        // attached anywhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ErrorScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ErrorScreenBinding>inflateInternal(inflater, R.layout.error_screen, null, false, component);
    }

    public static ErrorScreenBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ErrorScreenBinding bind(@NonNull View view, @Nullable Object component) {
        // A view from a different binding layout makes this cast throw ClassCastException.
        return (ErrorScreenBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
