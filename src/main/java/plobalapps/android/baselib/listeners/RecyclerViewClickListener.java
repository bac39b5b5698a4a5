package plobalapps.android.baselib.listeners;

import android.view.View;

/** A tap on a row of a list: the view tapped and the row's position. */
public interface RecyclerViewClickListener {
    void onClicked(View view, int position);
}
