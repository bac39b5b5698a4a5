/*
 * Binds the one-page checkout layout. A static table pairs 77 view ids with slots 1 to 77, and
 * mapBindings fills a 78-slot array from the inflated root. The private constructor casts each
 * slot into the matching CheckoutBinding parameter and keeps slot 0 as the root RelativeLayout.
 * The toolbar slot holds an included layout and gets its own CustomToolbarBinding. No variables
 * are bound, so the dirty-flag methods only track whether a rebind is pending: invalidateAll sets
 * the flag and requests a rebind, and executeBindings clears it.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;

/**
 * The constructor parameters of CheckoutBinding fix the order of the casts below.
 */
public class CheckoutOnePageBinding extends CheckoutBinding {

    /**
     * Null because the toolbar include is not mapped as an included binding here; the constructor
     * binds it by hand from its slot instead.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps each view id to its slot in the bindings array. Every slot must be unique and below the
     * count of 78 passed to mapBindings; slot 0 is left free and ends up holding the root.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        // Slot 1 is the toolbar include; its view is handed to CustomToolbarBinding.bind rather
        // than cast to a widget.
        viewsWithIds.put(R.id.toolbar_onepage, 1);
        viewsWithIds.put(R.id.checkout_header_divider, 2);
        viewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        viewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        viewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        viewsWithIds.put(R.id.btn_myprofile_login, 6);
        viewsWithIds.put(R.id.textViewProfile_login, 7);
        viewsWithIds.put(R.id.layout_shopping_cart_RelativeLayout, 8);
        viewsWithIds.put(R.id.address_shipping_selected_address_relativeLayout, 9);
        viewsWithIds.put(R.id.layout_address, 10);
        viewsWithIds.put(R.id.address_shipping_selected_address_title_relative, 11);
        viewsWithIds.put(R.id.place_imageView, 12);
        viewsWithIds.put(R.id.address_shipping_selected_address_title_textview, 13);
        viewsWithIds.put(R.id.address_shipping_selected_address_edit_imageView, 14);
        viewsWithIds.put(R.id.address_shipping_selected_address_add_imageView, 15);
        viewsWithIds.put(R.id.address_shipping_selected_address_textview_name, 16);
        viewsWithIds.put(R.id.address_shipping_selected_address_textview, 17);
        viewsWithIds.put(R.id.divder_payment, 18);
        viewsWithIds.put(R.id.layout_payment_view, 19);
        viewsWithIds.put(R.id.payment_title_relative, 20);
        viewsWithIds.put(R.id.card_imageView, 21);
        viewsWithIds.put(R.id.payment_title_textview, 22);
        viewsWithIds.put(R.id.payment_card_edit_imageView, 23);
        viewsWithIds.put(R.id.payment_add_imageView, 24);
        viewsWithIds.put(R.id.payment_textview_name, 25);
        viewsWithIds.put(R.id.credit_card_billing_same_shipping_RelativeLayout, 26);
        viewsWithIds.put(R.id.credit_card_billing_same_shipping_TextView, 27);
        viewsWithIds.put(R.id.credit_card_billing_same_shipping_image, 28);
        viewsWithIds.put(R.id.billing_address, 29);
        viewsWithIds.put(R.id.address_billing_selected_address_title_relative, 30);
        viewsWithIds.put(R.id.icon_address_selected, 31);
        viewsWithIds.put(R.id.address_billing_selected_address_textview_name, 32);
        viewsWithIds.put(R.id.address_billing_selected_address_edit_imageView, 33);
        viewsWithIds.put(R.id.address_billing_selected_address_textview, 34);
        viewsWithIds.put(R.id.free_order_rate_relativeLayout, 35);
        viewsWithIds.put(R.id.free_order_rate_txtview, 36);
        viewsWithIds.put(R.id.layout_order_summary, 37);
        viewsWithIds.put(R.id.address_shipping_selected_rate_relativeLayout, 38);
        viewsWithIds.put(R.id.address_shipping_selected_rate_title_relative, 39);
        viewsWithIds.put(R.id.address_shipping_selected_rate_title_textview, 40);
        viewsWithIds.put(R.id.address_shipping_selected_rate_edit_imageView, 41);
        viewsWithIds.put(R.id.address_shipping_selected_rate_textview, 42);
        viewsWithIds.put(R.id.address_shipping_selected_rate_value_textview, 43);
        viewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 44);
        viewsWithIds.put(R.id.layout_shipping_rate, 45);
        viewsWithIds.put(R.id.shipping_rates_list_recylerView, 46);
        viewsWithIds.put(R.id.view_empty, 47);
        viewsWithIds.put(R.id.summary_discount_relativeLayout, 48);
        viewsWithIds.put(R.id.summary_discount_title_textview, 49);
        viewsWithIds.put(R.id.layout_coupon_code, 50);
        viewsWithIds.put(R.id.img_coupancode, 51);
        viewsWithIds.put(R.id.txtview_couponcode, 52);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 53);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 54);
        viewsWithIds.put(R.id.img_coupon_select, 55);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 56);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 57);
        viewsWithIds.put(R.id.offers_divider, 58);
        viewsWithIds.put(R.id.layout_gift_card, 59);
        viewsWithIds.put(R.id.img_giftcard, 60);
        viewsWithIds.put(R.id.txtview_giftcard, 61);
        viewsWithIds.put(R.id.img_giftcard_select, 62);
        viewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 63);
        viewsWithIds.put(R.id.summary_line_item_relativeLayout, 64);
        viewsWithIds.put(R.id.summary_line_item_title_textview, 65);
        viewsWithIds.put(R.id.summary_line_item_recyclerview, 66);
        viewsWithIds.put(R.id.summary_order_details_relativeLayout, 67);
        viewsWithIds.put(R.id.summary_order_details_title_relative, 68);
        viewsWithIds.put(R.id.summary_order_details_title_textview, 69);
        viewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 70);
        viewsWithIds.put(R.id.line_1, 71);
        viewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 72);
        viewsWithIds.put(R.id.summary_order_details_total_TextView, 73);
        viewsWithIds.put(R.id.summary_order_details_total_value_TextView, 74);
        // Slots 75 and 76 are cast to Button and DotProgressBar. A layout change that gives either
        // of them another widget type makes construction fail with ClassCastException.
        viewsWithIds.put(R.id.checkout_confirm_button, 75);
        viewsWithIds.put(R.id.checkout_confirm_button_progrssBar, 76);
        viewsWithIds.put(R.id.progressBar_main, 77);
    }

    /**
     * Kept apart from the CheckoutBinding fields because slot 0 is not among the views passed to
     * the superclass.
     */
    private final RelativeLayout rootLayout;

    /**
     * mapBindings walks the view tree under root and returns a 78-slot array. Each slot holds the
     * view matched for it, or null where nothing matched.
     */
    public CheckoutOnePageBinding(DataBindingComponent bindingComponent, View root) {
        // The mapped array must exist before super can run. It is built here and forwarded through
        // this(...), which is the only way to compute an argument ahead of a superclass
        // constructor call.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 78, includes, viewsWithIds));
    }

    private CheckoutOnePageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because no observable fields are tracked. Each cast pairs a slot
        // with its parameter; for example, slot 33
        // (address_billing_selected_address_edit_imageView) becomes the first ImageView argument.
        // Reordering these lines silently swaps views of the same type.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[33]
                , (android.widget.TextView) bindings[34]
                , (android.widget.TextView) bindings[32]
                , (android.widget.RelativeLayout) bindings[30]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[16]
                , (android.widget.RelativeLayout) bindings[11]
                , (android.widget.TextView) bindings[13]
                , (android.widget.ImageView) bindings[41]
                , (DotProgressBar) bindings[44]
                , (android.widget.RelativeLayout) bindings[38]
                , (android.widget.TextView) bindings[42]
                , (android.widget.RelativeLayout) bindings[39]
                , (android.widget.TextView) bindings[40]
                , (android.widget.TextView) bindings[43]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.TextView) bindings[6]
                , (android.widget.ImageView) bindings[21]
                , (android.widget.Button) bindings[75]
                , (DotProgressBar) bindings[76]
                , (android.view.View) bindings[2]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.RelativeLayout) bindings[26]
                , (android.widget.TextView) bindings[27]
                , (android.widget.TextView) bindings[18]
                , (android.widget.RelativeLayout) bindings[35]
                , (android.widget.TextView) bindings[36]
                , (android.widget.ImageView) bindings[31]
                , (android.widget.ImageView) bindings[51]
                , (android.widget.ImageView) bindings[55]
                , (android.widget.ImageView) bindings[60]
                , (android.widget.ImageView) bindings[62]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.RelativeLayout) bindings[50]
                , (android.widget.RelativeLayout) bindings[59]
                , (android.widget.RelativeLayout) bindings[37]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.RelativeLayout) bindings[45]
                , (android.widget.RelativeLayout) bindings[8]
                , (android.widget.RelativeLayout) bindings[71]
                , (android.widget.TextView) bindings[58]
                , (android.widget.ImageView) bindings[24]
                , (android.widget.ImageView) bindings[23]
                , (FlowLayout) bindings[63]
                , (android.widget.TextView) bindings[25]
                , (android.widget.RelativeLayout) bindings[20]
                , (android.widget.TextView) bindings[22]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.RelativeLayout) bindings[77]
                , (androidx.recyclerview.widget.RecyclerView) bindings[46]
                , (android.widget.TextView) bindings[56]
                , (android.widget.TextView) bindings[57]
                , (android.widget.TextView) bindings[54]
                , (android.widget.RelativeLayout) bindings[53]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (android.widget.RelativeLayout) bindings[48]
                , (android.widget.TextView) bindings[49]
                , (androidx.recyclerview.widget.RecyclerView) bindings[66]
                , (android.widget.RelativeLayout) bindings[64]
                , (android.widget.TextView) bindings[65]
                , (android.widget.LinearLayout) bindings[70]
                , (android.widget.RelativeLayout) bindings[67]
                , (android.widget.RelativeLayout) bindings[68]
                , (android.widget.TextView) bindings[69]
                , (android.widget.RelativeLayout) bindings[72]
                , (android.widget.TextView) bindings[73]
                , (android.widget.TextView) bindings[74]
                , (android.widget.TextView) bindings[7]
                , bindings[1] != null ? CustomToolbarBinding.bind((android.view.View) bindings[1]) : null
                , (android.widget.TextView) bindings[52]
                , (android.widget.TextView) bindings[61]
                , (android.widget.LinearLayout) bindings[47]
        );
        // Slot 0 is the root view; it is read only after super returns, since Java allows no
        // statement before the superclass call.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag left on the root layout, so the view no longer carries it once mapping is
        // done.
        this.rootLayout.setTag(null);
        // Records this binding on root, so the root view can later be resolved back to this
        // binding object.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, so hasPendingBindings reports
        // true until executeBindings has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigned rather than OR-ed because a single bit is enough: executeBindings has
                // no per-field work that would need separate flags.
                mDirtyFlags = 0x1L;
        }
        // Runs outside the lock and schedules a pass that ends in executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the all-ones starting value. The
            // toolbar holder is not a ViewDataBinding, so no other binding needs to be checked.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field because the binding registers no observables; a true
        // result would trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag: the layout binds no expressions, so views keep whatever the
        // calling code sets on them.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
