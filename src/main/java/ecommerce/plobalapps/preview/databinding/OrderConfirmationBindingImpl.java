/*
 * Concrete binding for the order confirmation layout. A static table gives each of 38 view ids a
 * slot from 1 to 38. mapBindings walks the inflated hierarchy once and fills a 39-entry array,
 * with slot 0 holding the root NestedScrollView, and the private constructor hands those entries
 * to the parent's final fields. No observable fields are registered, so the dirty-flag cycle is
 * only bookkeeping: invalidateAll marks the binding dirty and requests a rebind, and
 * executeBindings clears the flag without touching any view.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class OrderConfirmationBindingImpl extends OrderConfirmationBinding {

    /**
     * No layouts are included here, so sIncludes stays null and mapBindings collects only plain
     * views by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers index the array returned by mapBindings. For example, the view with id
        // txt_total goes into slot 17, and the constructor passes bindings[17] as the txtTotal
        // argument. A slot changed here must also change in the constructor, or a view lands in
        // the wrong field or fails its cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressBar, 1);
        sViewsWithIds.put(R.id.lnr_main, 2);
        sViewsWithIds.put(R.id.txt_hide_show, 3);
        sViewsWithIds.put(R.id.expand_arrow, 4);
        sViewsWithIds.put(R.id.header_subtotal, 5);
        sViewsWithIds.put(R.id.header_subtotal1, 6);
        sViewsWithIds.put(R.id.lnr_orderhistory, 7);
        sViewsWithIds.put(R.id.recy_order_item, 8);
        sViewsWithIds.put(R.id.sub_total, 9);
        sViewsWithIds.put(R.id.rel_disc, 10);
        sViewsWithIds.put(R.id.discount, 11);
        sViewsWithIds.put(R.id.frame_gift, 12);
        sViewsWithIds.put(R.id.rel_shipping, 13);
        sViewsWithIds.put(R.id.txt_shipping, 14);
        sViewsWithIds.put(R.id.tax_lay, 15);
        sViewsWithIds.put(R.id.txt_tax, 16);
        sViewsWithIds.put(R.id.txt_total, 17);
        sViewsWithIds.put(R.id.img_right, 18);
        sViewsWithIds.put(R.id.txt_order, 19);
        sViewsWithIds.put(R.id.txt_thank_you, 20);
        sViewsWithIds.put(R.id.txt_order_confirm, 21);
        sViewsWithIds.put(R.id.llCustomerDetails, 22);
        sViewsWithIds.put(R.id.txt_contact_info, 23);
        sViewsWithIds.put(R.id.lblShippingAddress, 24);
        sViewsWithIds.put(R.id.txt_shipping_address, 25);
        sViewsWithIds.put(R.id.lblShippingMethod, 26);
        sViewsWithIds.put(R.id.txt_shipping_method, 27);
        sViewsWithIds.put(R.id.txt_pay_method, 28);
        sViewsWithIds.put(R.id.img_card, 29);
        sViewsWithIds.put(R.id.txt_card, 30);
        sViewsWithIds.put(R.id.txt_total_amnt_deduction, 31);
        sViewsWithIds.put(R.id.lblBillingAddress, 32);
        sViewsWithIds.put(R.id.txt_billing_address, 33);
        sViewsWithIds.put(R.id.btn_continue_shopping, 34);
        sViewsWithIds.put(R.id.btn_order, 35);
        sViewsWithIds.put(R.id.txt_need_help, 36);
        sViewsWithIds.put(R.id.txt_contact_us, 37);
        sViewsWithIds.put(R.id.lnr_recommendation, 38);
    }
    @NonNull
    private final NestedScrollView rootLayout;

    /**
     * Starts at -1, so every bit reads as dirty until the constructor's invalidateAll sets it to
     * 1, and 0 means nothing is pending. After construction, every read and write happens while
     * holding this object's monitor.
     */
    private long dirtyFlags = -1L;

    public OrderConfirmationBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 39 is the array size: the root in slot 0 plus slots 1 to 38 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }

    private OrderConfirmationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 0 tells the base class there are no observable local fields to track. The
        // arguments follow the parent's parameter order rather than slot order, which is why the
        // indices jump; for example, slots 34 and 35 come first for the two buttons.
        super(bindingComponent, root, 0
                , (Button) bindings[34]
                , (Button) bindings[35]
                , (TextView) bindings[11]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[12]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (ImageView) bindings[29]
                , (ImageView) bindings[18]
                , (TextView) bindings[32]
                , (TextView) bindings[24]
                , (TextView) bindings[26]
                , (LinearLayout) bindings[22]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[38]
                , (DotProgressBar) bindings[1]
                , (RecyclerView) bindings[8]
                , (RelativeLayout) bindings[10]
                , (RelativeLayout) bindings[13]
                , (TextView) bindings[9]
                , (RelativeLayout) bindings[15]
                , (TextView) bindings[33]
                , (TextView) bindings[30]
                , (TextView) bindings[23]
                , (TextView) bindings[37]
                , (TextView) bindings[3]
                , (TextView) bindings[36]
                , (TextView) bindings[19]
                , (TextView) bindings[21]
                , (TextView) bindings[28]
                , (TextView) bindings[14]
                , (TextView) bindings[25]
                , (TextView) bindings[27]
                , (TextView) bindings[16]
                , (TextView) bindings[20]
                , (TextView) bindings[17]
                , (TextView) bindings[31]
        );
        // Slot 0 always holds the root of the mapped hierarchy, here a NestedScrollView.
        NestedScrollView rootLayout = (NestedScrollView) bindings[0];
        this.rootLayout = rootLayout;
        // Clears the root's plain tag, then setRootTag records this binding on the root view so it
        // can be looked up from that view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the single dirty bit under the lock, then requests a rebind outside it. That rebind
        // leads to executeBindings, which resets the flag to 0.
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts, including the initial -1. So this returns true from
            // construction until executeBindings first runs.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change notification is handled, and only invalidateAll can
        // mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag. No expressions are bound, so no view is written here and each view
        // keeps what the layout or callers gave it.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

}
