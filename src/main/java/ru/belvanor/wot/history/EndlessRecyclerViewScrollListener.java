/*
 * Drives paged loading for a RecyclerView. Subclasses fetch a page in onLoadMore, and a scroll
 * near the end of the list asks for the next page. A loading flag blocks new requests until the
 * caller calls setLoadingFalse, and the caller clears moreDataExist once no pages remain.
 * Construction already requests page 0, and reInit restarts from page 0. The same scroll callback
 * enables pull-to-refresh only while the list is at its very top.
 */
package ru.belvanor.wot.history;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ru.garvezo.utils.Log;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "EndlessRecyclerViewScrollListener";
    // Порог подгрузки и текущая страница
    private int visibleThreshold = 5;
    private int currentPage = 0;

    private boolean loading = false;
    // Отправная страница
    private int startingPageIndex = 0;
    // Есть ли ещё данные для загрузки
    public boolean moreDataExist = true;
    private int previousTotal = 0;

    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, SwipeRefreshLayout swipeRefreshLayout) {
        this.mLinearLayoutManager = layoutManager;
        this.swipeRefreshLayout = swipeRefreshLayout;

        init();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = view.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();

        //Тут проверяется, достигли ли мы конца загруженного списка
        if (!loading && moreDataExist && totalItemCount - visibleItemCount <= (visibleThreshold + firstVisibleItem)) {
            // The counter is incremented before the call, so the first scroll-triggered load asks
            // for page 1, after init's page 0.
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
            Log.d(TAG, "scrolled, currentPage = " + currentPage);
        }

        // An empty list has no first child, and then the refresh layout's enabled state is left
        // unchanged.
        if(mLinearLayoutManager.getChildAt(0) != null){
            int topOfFirstItemVisible = mLinearLayoutManager.getChildAt(0).getTop();
            // A top at or below 0 means the first row is not partly scrolled off the screen.
            boolean atTop = (firstVisibleItem == 0 && topOfFirstItemVisible >= 0);

            swipeRefreshLayout.setEnabled(atTop);
        }

    }

    public void reInit() {
        currentPage = 0;
        moreDataExist = true;
        Log.d(TAG, "reInit");
        init();
    }

    private void init(){
        // Setting the flag first stops scroll events from requesting another page before page 0
        // reports back.
        loading = true;
        onLoadMore(currentPage, 0);
        Log.d(TAG, "init");
    }

    /**
     * Must be called after each load finishes; otherwise onScrolled never requests another page.
     */
    public void setLoadingFalse(){
        Log.d(TAG,"setLoadingFalse");
        loading = false;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
