// Stand-in for androidx.databinding:databinding-runtime, which is not served here: written for
// this app's binding classes, with only what they call.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the generated-style bindings: holds the root view, collects the layout's views into
 * slots (mapBindings) and runs executeBindings once after each invalidation, posted to the main
 * thread or forced by executePendingBindings.
 */
public abstract class ViewDataBinding {

    private static final String LAYOUT_TAG = "layout/";
    private static final String BINDING_TAG = "binding_";

    /** Root view to binding; a weak map so that no view tag key is needed. */
    private static final Map<View, ViewDataBinding> bindingsByRoot = new WeakHashMap<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final View root;
    /** The binding that includes this one; it runs this one's bindings. */
    private ViewDataBinding containingBinding;
    private boolean rebindPosted;
    private boolean executing;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            rebindPosted = false;
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /** The outermost view of the layout. */
    public View getRoot() {
        return root;
    }

    /** Marks every expression dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** True while some expression still waits for executeBindings. */
    public abstract boolean hasPendingBindings();

    /** Called when the observed object in local field {@code localFieldId} changed. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Writes the dirty expressions into the views. */
    protected abstract void executeBindings();

    /**
     * Runs the pending bindings now, on the calling thread, instead of on the next main-thread
     * turn. An included binding hands this to the binding that includes it.
     */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    private void executeBindingsInternal() {
        if (executing || !hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /** Runs an included binding's pending bindings as part of this one's. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /** Schedules executePendingBindings on the main thread, once per batch of changes. */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        mainHandler.post(rebindRunnable);
    }

    /** Makes {@code included} a child: its rebinds run through this binding. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    /** Records this binding as the binding of {@code view}, for DataBindingUtil.getBinding. */
    protected void setRootTag(View view) {
        synchronized (bindingsByRoot) {
            bindingsByRoot.put(view, this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        synchronized (bindingsByRoot) {
            return bindingsByRoot.get(view);
        }
    }

    /** Inflates {@code layoutId} and returns its binding, as DataBindingUtil.inflate does. */
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /**
     * Collects the views of a freshly inflated layout into {@code numBindings} slots: the root's
     * "layout/&lt;name&gt;_N" tag and a view's "binding_N" tag give slot N, a view whose id is in
     * {@code viewsWithIds} gets that slot, and an included binding layout (its root tagged
     * "layout/&lt;included&gt;_0") is bound through the mapper into its slot from
     * {@code includes}. The views of an included binding layout belong to its binding and are not
     * visited.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view,
            Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds,
            boolean isRoot) {
        if (!isRoot && getBinding(view) != null) {
            return; // already bound elsewhere
        }
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        boolean mapped = false;
        if (tagText != null && tagText.startsWith(LAYOUT_TAG)) {
            if (!isRoot) {
                bindInclude(bindingComponent, view, tagText, bindings, includes);
                return;
            }
            int slot = parseSlot(tagText, tagText.lastIndexOf('_') + 1);
            if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
                bindings[slot] = view;
                mapped = true;
            }
        } else if (tagText != null && tagText.startsWith(BINDING_TAG)) {
            int slot = parseSlot(tagText, BINDING_TAG.length());
            if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
                bindings[slot] = view;
                mapped = true;
            }
        }
        if (!mapped && viewsWithIds != null && view.getId() != View.NO_ID) {
            int slot = viewsWithIds.get(view.getId(), -1);
            if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
                bindings[slot] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(bindingComponent, group.getChildAt(i), bindings, includes,
                        viewsWithIds, false);
            }
        }
    }

    /** Binds an included layout whose root carries {@code tag} into its slot, if declared. */
    private static void bindInclude(DataBindingComponent bindingComponent, View includeRoot,
            String tag, Object[] bindings, IncludedLayouts includes) {
        if (includes == null) {
            return;
        }
        int end = tag.lastIndexOf('_');
        String name = end > LAYOUT_TAG.length() ? tag.substring(LAYOUT_TAG.length(), end) : "";
        for (int i = 0; i < includes.layouts.length; i++) {
            String[] names = includes.layouts[i];
            if (names == null) {
                continue;
            }
            for (int j = 0; j < names.length; j++) {
                int slot = includes.indexes[i][j];
                if (name.equals(names[j]) && bindings[slot] == null) {
                    bindings[slot] = DataBindingUtil.bind(bindingComponent, includeRoot,
                            includes.layoutIds[i][j]);
                    return;
                }
            }
        }
    }

    private static int parseSlot(String text, int start) {
        if (start <= 0 || start >= text.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * The binding layouts that a layout includes: for the view in slot {@code index}, the names
     * of the layouts it includes, the slots their bindings go to and their layout ids.
     */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
