/*
 * Abstract binding for the fragment_pull_notifications layout. It holds final references to six
 * views found by id, and its static factories either inflate that layout or attach to a view that
 * is already inflated. Each factory without a component argument looks up DataBindingUtil's
 * default component and passes it to the deprecated overload that takes one. Every path therefore
 * ends in ViewDataBinding.inflateInternal or DataBindingUtil.bind.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the notifications list: the list, its progress bar, and the error screen (icon,
 * message, retry button).
 */
public abstract class FragmentPullNotificationsBinding extends ViewDataBinding {

    @NonNull
    public final Button retryButton;

    @NonNull
    public final LinearLayout errorLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView errorImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView notificationsList;

    /**
     * Only the generated subclass calls this, passing the views in this parameter order.
     * localFieldCount is the number of observable fields the subclass tracks.
     */
    protected FragmentPullNotificationsBinding(Object bindingComponent, View root, int localFieldCount

            , Button retryButton
            , LinearLayout errorLayout
            , TextView messageText
            , ImageView errorImage
            , ProgressBar progressBar
            , RecyclerView notificationsList) {
        super(bindingComponent, root, localFieldCount);
        this.retryButton = retryButton;
        this.errorLayout = errorLayout;
        this.messageText = messageText;
        this.errorImage = errorImage;
        this.progressBar = progressBar;
        this.notificationsList = notificationsList;
    }

    /**
     * With attachToRoot true the inflated view is also added to root. With false, root only
     * supplies layout parameters.
     */
    @NonNull
    public static FragmentPullNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPullNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentPullNotificationsBinding>inflateInternal(inflater, R.layout.fragment_pull_notifications, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the returned binding's
     * root view itself.
     */
    @NonNull
    public static FragmentPullNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPullNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentPullNotificationsBinding>inflateInternal(inflater, R.layout.fragment_pull_notifications, null, false, component);
    }

    /**
     * Binds to a view already inflated from this layout, using the default component.
     */
    public static FragmentPullNotificationsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The Object component is cast to DataBindingComponent, so a non-null value of any other type
     * throws ClassCastException. The result of DataBindingUtil.bind is cast to this type.
     */
    @Deprecated
    public static FragmentPullNotificationsBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentPullNotificationsBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
