package plobalapps.android.baselib.listeners;

import androidx.recyclerview.widget.RecyclerView;

/** Told of each scroll of a list (after the scrolling helper has acted on it). */
public interface ScrollListener {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
