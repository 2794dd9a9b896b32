/*
 * Drives page-by-page loading for a RecyclerView laid out by a LinearLayoutManager. Each scroll
 * reads the visible and total item counts. Once the total has grown, the pending load is treated
 * as finished. When the last visible item comes within the threshold of the end, the listener asks
 * the subclass for the next page. resetData puts the paging state back to its starting values, for
 * example when the list is reloaded.
 */
package com.torsarix.android.views.widget.cardview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("unused")
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so nothing more is requested until the first page's items have raised the item
     * count above previousTotalItemCount.
     */
    private boolean isLoading = true;
    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int firstPageIndex;
    private LinearLayoutManager layoutManager;

    // The item count reported by the layout manager on the last scroll
    int totalItemCount;
    // The number of child views currently shown
    int visibleItemCount;
    int firstVisibleItem;

    public EndlessScrollListener(int firstPageIndex, LinearLayoutManager linearLayoutManager) {
        this.currentPage = firstPageIndex;
        this.firstPageIndex = firstPageIndex;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // A load counts as finished only when the count grows; if a page adds no items, the flag
        // stays set and no further page is requested.
        if (isLoading){
            if(totalItemCount > previousTotalItemCount) {
                isLoading = false;
                previousTotalItemCount = totalItemCount;
            }
        }

        // Example: 30 items, 8 visible, first visible 18 gives 22 <= 23, so page currentPage+1 is
        // requested and loading is marked pending again.
        if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            isLoading = true;
        }
    }

    /**
     * Call this before the adapter is refilled from the start, so the growth check compares
     * against zero again.
     */
    public void resetData() {
        this.previousTotalItemCount = 0;
        this.isLoading = true;
        // The page returns to the firstPageIndex the listener was made with.
        this.currentPage = firstPageIndex;
    }

    public abstract void onLoadMore(int page);
}
