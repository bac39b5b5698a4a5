/*
 * Concrete binding whose root ConstraintLayout includes the error_screen layout next to a
 * RecyclerView and a DotProgressBar. mapBindings fills a four-slot array: slot 0 is the root, slot
 * 1 the included ErrorScreenBinding, and slots 2 and 3 the list and progress bar. The included
 * binding is registered as a contained binding. Invalidating, checking for pending work and
 * executing bindings each handle this binding's own flags first and then pass on to errorScreen.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.ui.databinding.ErrorScreenBinding;

public class TrackOrderBindingImpl extends TrackOrderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The include sits inside slot 0, the root; the include named error_screen fills slot 1
        // from R.layout.error_screen, which is why bindings[1] is an ErrorScreenBinding and not a
        // view.
        sIncludes.setIncludes(0, new String[] {"error_screen"}, new int[] {1}, new int[] {R.layout.error_screen});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerview_track_order, 2);
        sViewsWithIds.put(R.id.track_order_progressBar, 3);
    }
    /**
     * Bit 1 is set when errorScreen reports field 0 changed, and bit 2 is set by invalidateAll.
     * executeBindings clears both together without checking which one was set.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public TrackOrderBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TrackOrderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: errorScreen is local field 0, which onFieldChange routes to
        // onChangeErrorScreen.
        super(bindingComponent, root, 1
                , (ErrorScreenBinding) bindings[1]
                , (RecyclerView) bindings[2]
                , (DotProgressBar) bindings[3]
        );
        this.setContainedBinding(errorScreen);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        errorScreen.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (errorScreen.hasPendingBindings()) {
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeErrorScreen((ErrorScreenBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeErrorScreen(ErrorScreenBinding ErrorScreen, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(errorScreen);
    }
}
