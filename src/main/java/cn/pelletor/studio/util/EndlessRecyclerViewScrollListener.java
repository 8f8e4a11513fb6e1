package cn.pelletor.studio.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.u {

    LinearLayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void onLoadMore();

    public abstract int getVisibleThreshold();

    public abstract boolean isLoading();

    public abstract boolean isLastPage();

    @Override
    public void b(RecyclerView recyclerView, int dx, int dy) {
        super.b(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.T();
        int totalItemCount = layoutManager.i0();
        int firstVisibleItemPosition = layoutManager.h2();


        // load more by threshold
        if (!isLoading() && !isLastPage()) {
            // Fires when the last item is visible: with 5 visible from position 15 out of 20
            // items, 5 + 15 >= 20. A negative first position is skipped, as are lists shorter than
            // the threshold. This runs on every call, so onLoadMore repeats until isLoading or
            // isLastPage turns true.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= getVisibleThreshold()) {
                onLoadMore();
            }
        }

    }
}
