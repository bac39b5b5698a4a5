/*
 * Concrete coupon binding: it finds the five identified views in the inflated tree once, hands
 * them to the parent constructor and tags the root with itself. The layout binds no expressions,
 * so its only state is a dirty flag. invalidateAll sets that flag, hasPendingBindings reads it and
 * executeBindings clears it, each under the instance lock.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

public class CouponBindingImpl extends CouponBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts. Slot 0 is the root; each id below maps to its slot.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.til_coupon_code, 2);
        sViewsWithIds.put(R.id.et_coupon_code, 3);
        sViewsWithIds.put(R.id.tv_proceed_button, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
    }

    @NonNull
    private final LinearLayout mboundView0;

    /** All bits are set until the constructor's invalidateAll narrows them. */
    private long mDirtyFlags = -1L;

    public CouponBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array, slot 0 for the root plus one slot per id in
        // sViewsWithIds; for example et_coupon_code lands in bindings[3], which becomes
        // etCouponCode.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CouponBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in field order, not slot order; localFieldCount 0 means no observable
        // fields are tracked.
        super(bindingComponent, root, 0
                , (EditText) bindings[3]
                , (DotProgressBar) bindings[5]
                , (TextInputLayout) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[1]
        );
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view, after the line above has cleared the root's own
        // tag.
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
        // There are no observed fields, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout has no expressions: a rebind only clears the flag.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
