package ecommerce.plobalapps.preview.cache;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging of a list as it scrolls down: once the last visible row is within VISIBLE_THRESHOLD rows
 * of the end, loadMore is called, unless a page is loading or the last page is in.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    public abstract void loadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || isLoading() || isLastPage()) {
            return;
        }
        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            loadMore();
        }
    }
}
