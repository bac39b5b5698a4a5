/*
 * Concrete binding for the local delivery picker: two EditTexts show a date and a time taken from
 * a CartLocalDeliveryModel. setModel and invalidateAll each set a dirty bit and request a rebind.
 * executeBindings takes and clears the bits under the lock, then copies the model's two strings
 * into the inputs, skipping an input whose text already matches. A null model empties both inputs.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartLocalDeliveryBindingImpl extends CartLocalDeliveryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root. The two inputs carry expressions, so they are tagged binding_1 and
        // binding_2; the views without expressions are found by id.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ui_datepicker_textinput, 3);
        sViewsWithIds.put(R.id.ui_timePicker_textinput, 4);
        sViewsWithIds.put(R.id.ui_timepicker_btn_progress, 5);
    }
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Bit 0: model changed. Bit 1: invalidateAll. All bits are set until the constructor's
     * invalidateAll narrows them.
     */
    private long mDirtyFlags = -1L;

    public CartLocalDeliveryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root in 0, the two tagged inputs in 1 and 2, and the three id-mapped
        // views in 3 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CartLocalDeliveryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (EditText) bindings[1]
                , (TextInputLayout) bindings[3]
                , (TextInputLayout) bindings[4]
                , (EditText) bindings[2]
                , (DotProgressBar) bindings[5]
        );
        // Clears the binding_1 and binding_2 tags that mapBindings used to find the two inputs.
        this.editText.setTag(null);
        this.secondEditText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
    public void setModel(@Nullable CartLocalDeliveryModel model) {
        this.model = model;
        synchronized (this) {
            // ORing keeps any pending invalidateAll bit. For example, flags of 0x2 after the
            // constructor become 0x3, and the next rebind still refreshes both inputs.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and zeroed in one locked step, so a setModel that arrives during
            // the rebind sets a fresh bit and triggers another pass.
            mDirtyFlags = 0;
        }
        // The model is read after the lock is released, so the model set at this moment is the one
        // shown.
        CartLocalDeliveryModel model = this.model;
        // Mask 0x3 covers both bits, so either a new model or a full invalidation refreshes the
        // same two inputs.
        if ((dirtyFlags & 0x3L) != 0) {
            // android:text="@{model.selected_display_date}" and "@{model.selected_time}"
            String displayDate = model != null ? model.getSelected_display_date() : null;
            String time = model != null ? model.getSelected_time() : null;
            setTextIfChanged(this.editText, displayDate);
            setTextIfChanged(this.secondEditText, time);
        }
    }

    /** Leaves the text (and its cursor) alone when it already reads the same. */
    private static void setTextIfChanged(EditText view, CharSequence text) {
        CharSequence old = view.getText();
        // Null and empty count as equal, so a null value over an empty input skips setText.
        // Otherwise the strings are compared by content; for example, a new "10:00" over an
        // existing "10:00" is skipped. This also keeps TextWatchers from firing.
        boolean same = (text == null || text.length() == 0)
                ? old == null || old.length() == 0
                : text.toString().contentEquals(old);
        if (!same) {
            view.setText(text);
        }
    }
}
