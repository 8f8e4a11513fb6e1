/*
 * Calls onLoadMore on a scroll that brings the end of the list into view, as long as the subclass
 * reports no load running, more pages left and at least getVisibleThreshold items loaded. The
 * subclass owns all loading state; this listener only reads it through the abstract checks.
 */
package cn.pelletor.studio.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    LinearLayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void onLoadMore();

    public abstract int getVisibleThreshold();

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();


        // load more by threshold
        if (!isLoading() && !isLastPage()) {
            // Example: 20 items, first visible 16, 4 visible gives 16+4=20 >= 20, so a load fires;
            // a first position of -1 (nothing laid out) is rejected.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= getVisibleThreshold()) {
                onLoadMore();
            }
        }

    }
}
