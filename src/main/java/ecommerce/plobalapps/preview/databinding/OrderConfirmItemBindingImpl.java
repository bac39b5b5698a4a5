/*
 * Concrete binding for the order line-item card. The id table puts eight views in slots 1 to 8,
 * and mapBindings fills a nine-entry array from the view tree. The constructor passes slots 1 to 8
 * up in order and keeps the CardView root from slot 0. With no expressions or observed fields, a
 * single long dirty flag is all the state: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

public class OrderConfirmItemBindingImpl extends OrderConfirmItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts. Slot 0 is the root; each id below maps to its slot.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each slot here must match the bindings[i] index and cast in the constructor; for
        // example, tv_price at 7 becomes the seventh view argument.
        sViewsWithIds.put(R.id.item_container, 1);
        sViewsWithIds.put(R.id.iv_product, 2);
        sViewsWithIds.put(R.id.pb_image_loading, 3);
        sViewsWithIds.put(R.id.tv_product_title, 4);
        sViewsWithIds.put(R.id.tv_variant_quantity, 5);
        sViewsWithIds.put(R.id.tv_properties, 6);
        sViewsWithIds.put(R.id.tv_price, 7);
        sViewsWithIds.put(R.id.tv_quantity, 8);
    }

    @NonNull
    private final CardView mboundView0;

    /** All bits are set until the constructor's invalidateAll narrows them. */
    private long mDirtyFlags = -1L;

    /**
     * Nine slots: the root plus eight views with ids.
     */
    public OrderConfirmItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private OrderConfirmItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (ImageView) bindings[2]
                , (ProgressBar) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
        );
        // Clears the root's tag after mapping, records this binding on root, and requests a first
        // rebind.
        this.mboundView0 = (CardView) bindings[0];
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

    /**
     * The flag is read under the lock that is used to set and clear it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observable is registered, so no change is reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
