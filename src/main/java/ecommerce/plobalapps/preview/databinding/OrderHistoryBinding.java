/*
 * Holds typed references to five views: a RecyclerView, a DotProgressBar, two RelativeLayout
 * panels and a TextView. A subclass passes them through the protected constructor, which forwards
 * the binding component, root and observed-field count to ViewDataBinding. No inflate method is
 * declared here, so instances come only from a subclass.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.customView.DotProgressBar;

public abstract class OrderHistoryBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final DotProgressBar progressBar;

    @NonNull
    public final RelativeLayout topPanel;

    @NonNull
    public final RelativeLayout bottomPanel;

    @NonNull
    public final TextView titleText;

    /**
     * Views are stored in parameter order, so callers must pass them in exactly this sequence.
     */
    protected OrderHistoryBinding(Object bindingComponent, View root, int localFieldCount,
                                  RecyclerView recyclerView, DotProgressBar progressBar,
                                  RelativeLayout topPanel, RelativeLayout bottomPanel, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.titleText = titleText;
    }
}
