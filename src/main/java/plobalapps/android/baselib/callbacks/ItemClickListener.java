package plobalapps.android.baselib.callbacks;

import android.view.View;

/** A click on an item of a list. */
public interface ItemClickListener {
    void onClicked(View view, int position);
}
