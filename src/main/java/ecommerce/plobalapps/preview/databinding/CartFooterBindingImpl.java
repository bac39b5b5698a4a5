/*
 * Concrete binding for the cart footer: the constructor chain maps the tree into seven slots,
 * hands six of them to the base class and keeps the root. With no expressions and no observed
 * fields, rebinding only resets the single dirty bit.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

public class CartFooterBindingImpl extends CartFooterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts. Slot 0 is the root; each id below maps to its slot.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cart_footer_container, 1);
        sViewsWithIds.put(R.id.cart_footer_gift_card_divider, 2);
        sViewsWithIds.put(R.id.cart_footer_gift_card_layout, 3);
        sViewsWithIds.put(R.id.cart_footer_integrations_container, 4);
        sViewsWithIds.put(R.id.cart_footer_price_layout, 5);
        sViewsWithIds.put(R.id.cart_footer_integrations_layout, 6);
    }

    @NonNull
    private final LinearLayout mboundView0;

    /** All bits are set until the constructor's invalidateAll narrows them. */
    private long mDirtyFlags = -1L;

    public CartFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root in slot 0 and the six ids from sViewsWithIds in slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CartFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order, so slot 6 goes
        // to integrationsLayout and slot 5 to priceLayout. Swapping two LinearLayout or two
        // RelativeLayout slots would still compile and cast, and would bind the wrong view.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (View) bindings[2]
                , (RelativeLayout) bindings[3]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[6]
                , (RelativeLayout) bindings[5]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's ordinary tag, which mapping relied on. The binding itself is stored on
        // the root by setRootTag next.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Queues executeBindings for later instead of running it now; executePendingBindings runs
        // pending work at once.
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
    protected void executeBindings() {
        // The layout has no expressions: a rebind only clears the flag.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
