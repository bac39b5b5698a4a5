package plobalapps.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** The app's grid of product and category cards: a vertical grid of spanCount columns. */
public class PAGridLayoutManager extends GridLayoutManager {
    public PAGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
