package plobalapps.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.listeners.ScrollListener;

/** Helpers for the app's lists. */
public class RecyclerViewUtils {

    /**
     * Slides a bar over a list (a search bar, a category strip) out of sight while the list
     * scrolls down and back while it scrolls up, moving with the scroll by at most its own height;
     * at the top of the list the bar shows whole. A listener, when given, is told of each scroll
     * after that.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {
        private final View toolbar;
        private final ScrollListener listener;

        public ShowHideToolbarOnScrollingListener(View toolbar, ScrollListener listener) {
            this.toolbar = toolbar;
            this.listener = listener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.computeVerticalScrollOffset() == 0) {
                reset();
            } else {
                toolbar.setTranslationY(Math.max(-toolbar.getHeight(), Math.min(0, toolbar.getTranslationY() - dy)));
            }
            if (listener != null) {
                listener.onScrolled(recyclerView, dx, dy);
            }
        }

        /** Shows the bar whole again (the list starts over). */
        public void reset() {
            toolbar.setTranslationY(0);
        }
    }
}
