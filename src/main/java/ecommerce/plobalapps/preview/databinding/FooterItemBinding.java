/*
 * Holds the recommendation row's loading view, product list and title, plus a nullable model whose
 * label a subclass writes into the title. Instances come from the static inflate overloads, which
 * always use DataBindingUtil's default component, or from bind on an inflated view. setModel is
 * abstract, so the subclass can both store the model and schedule a rebind.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * Binding of the horizontal_scroll_products_view layout.
 */
public abstract class FooterItemBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout loadingView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView title;

    /** The recommendation row's integration, whose label titles the row. */
    @Nullable
    protected IntegrationsModel mModel;

    /**
     * All three view parameters have distinct types, so putting them in the wrong order fails to
     * compile instead of miswiring the fields.
     */
    protected FooterItemBinding(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout loadingView
            , RecyclerView recyclerView
            , TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.title = title;
    }

    public abstract void setModel(@Nullable IntegrationsModel model);

    @NonNull
    public static FooterItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot false uses root only for layout parameters; true also adds the inflated row
        // to it.
        return ViewDataBinding.<FooterItemBinding>inflateInternal(inflater, R.layout.horizontal_scroll_products_view, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FooterItemBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FooterItemBinding>inflateInternal(inflater, R.layout.horizontal_scroll_products_view, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    public static FooterItemBinding bind(@NonNull View view) {
        // Throws ClassCastException if the view's binding is of another class.
        return (FooterItemBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
