/*
 * Concrete binding for the form layout. viewsWithIds pairs 19 view ids with slots 1 to 19, and
 * mapBindings fills a 20-slot array from the inflated root. The private constructor casts each
 * slot into the matching AbstractFormBinding parameter, with slot 0 becoming rootLayout. No
 * expressions are bound, so the dirty flag only records whether a rebind is pending.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecommerce.plobalapps.preview.R;

public class SignupFormBinding extends AbstractFormBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Slots must stay below the count of 20 passed to mapBindings; slot 0 is not listed here and
     * holds the root view.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.cancel_action_button_textView, 1);
        viewsWithIds.put(R.id.layout_title, 2);
        viewsWithIds.put(R.id.title_textView, 3);
        viewsWithIds.put(R.id.iv_close, 4);
        viewsWithIds.put(R.id.new_border_view, 5);
        viewsWithIds.put(R.id.firstname, 6);
        viewsWithIds.put(R.id.txt_firstname, 7);
        viewsWithIds.put(R.id.firstname_TextInputLayout, 8);
        viewsWithIds.put(R.id.editText_firstname, 9);
        viewsWithIds.put(R.id.lastname, 10);
        viewsWithIds.put(R.id.txt_lastname, 11);
        viewsWithIds.put(R.id.lastname_TextInputLayout, 12);
        viewsWithIds.put(R.id.editText_lastname, 13);
        viewsWithIds.put(R.id.email, 14);
        viewsWithIds.put(R.id.txt_email, 15);
        viewsWithIds.put(R.id.email_TextInputLayout, 16);
        viewsWithIds.put(R.id.editText_email, 17);
        viewsWithIds.put(R.id.btn_login, 18);
        viewsWithIds.put(R.id.btn_cancel, 19);
    }

    public SignupFormBinding(DataBindingComponent bindingComponent, View root) {
        // Builds the array first and forwards it through this(...), since no statement may come
        // before a superclass constructor call.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, includes, viewsWithIds));
    }

    private SignupFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the AbstractFormBinding constructor. For example, slot 19
        // (btn_cancel) becomes btnCancel and slot 18 (btn_login) becomes btnLogin; both are
        // TextViews, so swapping them would compile yet bind the wrong views.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[1]
                , (android.widget.EditText) bindings[17]
                , (android.widget.EditText) bindings[9]
                , (android.widget.EditText) bindings[13]
                , (android.widget.LinearLayout) bindings[14]
                , (com.google.android.material.textfield.TextInputLayout) bindings[16]
                , (android.widget.LinearLayout) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[8]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[10]
                , (com.google.android.material.textfield.TextInputLayout) bindings[12]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[2]
                , (android.view.View) bindings[5]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[11]
        );
        // rootLayout is the inherited field, set from slot 0 by the call above; clearing its tag
        // removes the mark used while mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Replaces any earlier flags with one bit, which is enough because executeBindings
                // does no per-field work.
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
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
