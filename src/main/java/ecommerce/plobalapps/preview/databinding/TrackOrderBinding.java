/*
 * Holds typed references to an included error-screen binding, a RecyclerView and a DotProgressBar.
 * The included layout is kept as its own ErrorScreenBinding, so callers reach its views through
 * errorScreen. TrackOrderBindingImpl fills all three from its mapped-view array.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.ui.databinding.ErrorScreenBinding;

public abstract class TrackOrderBinding extends ViewDataBinding {

    @NonNull
    public final ErrorScreenBinding errorScreen;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final DotProgressBar progressBar;

    protected TrackOrderBinding(Object bindingComponent, View root, int localFieldCount, ErrorScreenBinding errorScreen,
                                RecyclerView recyclerView, DotProgressBar progressBar) {
        super(bindingComponent, root, localFieldCount);
        this.errorScreen = errorScreen;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
    }
}
