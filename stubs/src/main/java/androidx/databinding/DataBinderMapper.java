// Stand-in for androidx.databinding:databinding-runtime, which is not served here: written for
// this app's binding classes, with only what they call.
package androidx.databinding;

import android.view.View;

/**
 * Finds the binding class for a layout. The generator writes one per module; DataBindingUtil asks
 * androidx.databinding.DataBinderMapperImpl, which asks the app's mapper.
 */
public abstract class DataBinderMapper {

    /**
     * Creates the binding for {@code view}, the root of the inflated layout {@code layoutId}, or
     * returns null when this mapper does not know the layout.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    /**
     * Returns the layout id for a binding layout's root tag ("layout/coupon_0"), or 0.
     */
    public abstract int getLayoutId(String tag);
}
