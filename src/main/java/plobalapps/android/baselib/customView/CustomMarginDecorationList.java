package plobalapps.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even spacing around the cards of a product list (4dp on each side). */
public class CustomMarginDecorationList extends RecyclerView.ItemDecoration {
    private final int margin;

    public CustomMarginDecorationList(Context context) {
        margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
