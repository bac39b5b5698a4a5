/*
 * Concrete row binding: it finds the three identified views once, tags the root with itself and
 * turns each setModel call into a rebind that copies the model's label into the title. A single
 * dirty bit marks a pending rebind. setModel and invalidateAll set that bit and request a rebind,
 * and executeBindings clears it while taking a snapshot of the model under the instance lock.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.IntegrationsModel;

public class FooterItemBindingImpl extends FooterItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts. Slot 0 is the root; each id below maps to its slot.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.horizontal_scroll_products_progressbar_relativelayout, 1);
        sViewsWithIds.put(R.id.horizontal_scroll_products_recyclerView, 2);
        sViewsWithIds.put(R.id.horizontal_scroll_products_textView, 3);
    }

    @NonNull
    private final LinearLayout mboundView0;

    /** All bits are set until the constructor's invalidateAll narrows them. */
    private long mDirtyFlags = -1L;

    public FooterItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at 0 and the three ids at 1 to 3; for example
        // horizontal_scroll_products_textView at slot 3 becomes title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FooterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[1]
                , (RecyclerView) bindings[2]
                , (TextView) bindings[3]
        );
        // Throws ClassCastException unless the layout's root is a LinearLayout.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setModel(@Nullable IntegrationsModel model) {
        this.mModel = model;
        synchronized (this) {
            // OR keeps any bit already pending instead of replacing the whole flag word.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        IntegrationsModel model;
        synchronized (this) {
            mDirtyFlags = 0;
            // The model is read under the same lock that clears the flag, and the view is touched
            // only after the lock is released.
            model = mModel;
        }
        // A null model leaves the title as it was: setModel(null) after a model labelled X keeps X
        // on screen.
        if (model != null) {
            title.setText(model.getLabel());
        }
    }
}
