// Stand-in for androidx.databinding:databinding-runtime, which is not served here: written for
// this app's binding classes, with only what they call. The generator writes this class too, in
// this package, to join the mappers of the app and its modules.
package androidx.databinding;

import android.view.View;

/**
 * Entry mapper that DataBindingUtil uses: asks each module's mapper in turn. This app has one.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private final DataBinderMapper[] mappers = {
            new ecommerce.plobalapps.preview.DataBinderMapperImpl()
    };

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }
}
