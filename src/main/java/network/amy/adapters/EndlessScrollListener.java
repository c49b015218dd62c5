/*
 * Requests the next page once scrolling nears the end of the loaded rows. The loading flag blocks
 * further requests until the layout manager reports more items than previousTotal, so each page is
 * asked for once. reset returns to page 0 with the flag set.
 */
package network.amy.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    private boolean loading = true;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int visibleThreshold = 3;
    private int currentPage = 0;
    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void reset() {
        this.currentPage = 0;
        this.loading = true;
        this.previousTotal = 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example with threshold 3: 20 items, 5 children and first visible 12 give 20 - 5 = 15 <=
        // 12 + 3, so page currentPage + 1 is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
