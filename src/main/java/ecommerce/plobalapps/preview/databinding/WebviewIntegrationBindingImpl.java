/*
 * Builds the concrete binding: mapBindings collects the root and the two id'd views into an array,
 * and the private constructor hands them to the base fields. The layout has no variables, so a
 * single dirty bit only tracks whether a rebind is pending.
 */
package ecommerce.plobalapps.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

public class WebviewIntegrationBindingImpl extends WebviewIntegrationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts. Slot 0 is the root; each id below maps to its slot.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slot numbers index the array that mapBindings returns, so the constructor's
        // bindings[1] is the WebView and bindings[2] is the progress bar.
        sViewsWithIds.put(R.id.webview_1_webview, 1);
        sViewsWithIds.put(R.id.webview_1_progressBar, 2);
    }

    @NonNull
    private final FrameLayout mboundView0;

    /** All bits are set until the constructor's invalidateAll narrows them. */
    private long mDirtyFlags = -1L;

    public WebviewIntegrationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the array size: slot 0 for the root plus the two id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private WebviewIntegrationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked, so the local field count is 0.
        super(bindingComponent, root, 0
                , (WebView) bindings[1]
                , (DotProgressBar) bindings[2]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's layout tag, then setRootTag ties the root to this binding so a later
        // lookup finds it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag this binding uses.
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
        // No observed fields exist, so no change ever asks for a rebind.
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
