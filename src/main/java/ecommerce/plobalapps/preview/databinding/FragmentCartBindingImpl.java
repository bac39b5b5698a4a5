/*
 * Connects the cart screen's inflated layout to its binding. Two static tables tell the library's
 * mapBindings which slot of a 31-entry array each view with an id, and each included layout, lands
 * in. The private constructor then hands those slots to the superclass in a fixed order. The
 * layout holds no binding expressions, so the dirty flag only records that a rebind is owed.
 * invalidateAll, hasPendingBindings and executeBindings each also forward to the included error
 * layout and footer, which keeps the three bindings in step.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

public class FragmentCartBindingImpl extends FragmentCartBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The root includes the footer and the error container the error layout; each id below maps to its slot.
        sIncludes = new ViewDataBinding.IncludedLayouts(31);
        // Slot 0, the root, includes cart_footer, whose binding is stored in slot 30. Slot 14,
        // cart_error_container in the id table, includes cart_error_layout, stored in slot 29.
        // These two numbers must match the bindings[29] and bindings[30] casts in the constructor.
        sIncludes.setIncludes(0, new String[] {"cart_footer"}, new int[] {30}, new int[] {R.layout.cart_footer});
        sIncludes.setIncludes(14, new String[] {"cart_error_layout"}, new int[] {29}, new int[] {R.layout.cart_error_layout});
        // Slots 1 to 28 each map one view id, so the array needs 1 root + 28 ids + 2 includes = 31
        // entries. Adding a view needs a new slot, a larger count in the public constructor and a
        // matching cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.shopping_cart_above_lineitem_integration_linearlayout, 1);
        sViewsWithIds.put(R.id.cart_above_total_container, 2);
        sViewsWithIds.put(R.id.layout_place_order, 3);
        sViewsWithIds.put(R.id.cart_content, 4);
        sViewsWithIds.put(R.id.shopping_cart_top_integration_linearlayout, 5);
        sViewsWithIds.put(R.id.layout_shopping_cart_items, 6);
        sViewsWithIds.put(R.id.btn_place_order, 7);
        sViewsWithIds.put(R.id.cart_checkout_layout, 8);
        sViewsWithIds.put(R.id.cart_progressBar, 9);
        sViewsWithIds.put(R.id.cart_content_group, 10);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 11);
        sViewsWithIds.put(R.id.shopping_cart_page_empty_RelativeLayout, 12);
        sViewsWithIds.put(R.id.cart_empty_group, 13);
        sViewsWithIds.put(R.id.cart_error_container, 14);
        sViewsWithIds.put(R.id.cart_error_group, 15);
        sViewsWithIds.put(R.id.cart_integration_error_layout, 16);
        sViewsWithIds.put(R.id.cart_integration_progress, 17);
        sViewsWithIds.put(R.id.txtview_item_count, 18);
        sViewsWithIds.put(R.id.cart_loader_layout, 19);
        sViewsWithIds.put(R.id.cart_loading_group, 20);
        sViewsWithIds.put(R.id.cart_nested_scroll_view, 21);
        sViewsWithIds.put(R.id.product_details_transparent_view, 22);
        sViewsWithIds.put(R.id.cart_retry_group, 23);
        sViewsWithIds.put(R.id.cart_summary_layout, 24);
        sViewsWithIds.put(R.id.shopping_cart_extra_message, 25);
        sViewsWithIds.put(R.id.shopping_cart_extra_message_textview, 26);
        sViewsWithIds.put(R.id.layout_item_rupees, 27);
        sViewsWithIds.put(R.id.txtview_total, 28);
    }

    /**
     * Root LinearLayout from slot 0, kept so its tag can be cleared once mapping is done.
     */
    @NonNull
    private final LinearLayout mboundView0;

    /** All bits are set until the constructor's invalidateAll narrows them. */
    private long mDirtyFlags = -1L;

    /**
     * Maps the view tree under root into the 31-entry array: slot 0 is the root, slots 1 to 28
     * come from the id table, and slots 29 and 30 hold the two include bindings.
     */
    public FragmentCartBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    /**
     * Arguments follow the superclass parameter order, not slot order: the include bindings from
     * slots 29 and 30 sit between slots 15 and 16. A cast throws ClassCastException if a layout
     * change puts a different view type behind an id. A local field count of 0 means no
     * observables are watched.
     */
    private FragmentCartBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (RelativeLayout) bindings[3]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[5]
                , (RecyclerView) bindings[6]
                , (Button) bindings[7]
                , (RelativeLayout) bindings[8]
                , (DotProgressBar) bindings[9]
                , (View) bindings[10]
                , (View) bindings[11]
                , (RelativeLayout) bindings[12]
                , (View) bindings[13]
                , (RelativeLayout) bindings[14]
                , (View) bindings[15]
                , (CartErrorLayoutBinding) bindings[29]
                , (CartFooterBinding) bindings[30]
                , (RelativeLayout) bindings[16]
                , (DotProgressBar) bindings[17]
                , (TextView) bindings[18]
                , (FrameLayout) bindings[19]
                , (View) bindings[20]
                , (NestedScrollView) bindings[21]
                , (RelativeLayout) bindings[22]
                , (View) bindings[23]
                , (RelativeLayout) bindings[24]
                , (RelativeLayout) bindings[25]
                , (TextView) bindings[26]
                , (RelativeLayout) bindings[27]
                , (TextView) bindings[28]
        );
        // Clears the root tag that mapBindings read, then records this binding on root.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This runs last because invalidateAll dereferences errorLayout and footer, which the
        // super constructor has set by now.
        invalidateAll();
    }

    /**
     * Marks this binding dirty and invalidates both includes before requesting a rebind, so the
     * next executeBindings pass covers all three.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        errorLayout.invalidateAll();
        footer.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true if this binding's own flag is set or if either include still owes a bind. The
     * local flag is read under the same lock that executeBindings uses to clear it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (errorLayout.hasPendingBindings()) {
            return true;
        }
        if (footer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * No observable fields are registered (local field count 0), so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout has no expressions: a rebind only clears the flag and rebinds the included layouts.
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Rebinding the includes here binds them in the same pass as the parent.
        executeBindingsOn(errorLayout);
        executeBindingsOn(footer);
    }
}
