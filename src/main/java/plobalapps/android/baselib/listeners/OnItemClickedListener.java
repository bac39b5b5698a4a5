package plobalapps.android.baselib.listeners;

import android.view.View;

/** A tap on a list's row: its view and its position. */
public interface OnItemClickedListener {
    void onClicked(View view, int index);
}
