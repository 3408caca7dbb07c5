package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView that pages its data: getPosition() is the offset of the next page ("0" first),
 * getDataCount() the page size. When the last row comes into view and another page may exist, the
 * load-more action runs once until that page is complete.
 */
public class PagedListView extends ListView {

    private static final int PAGE_SIZE = 20;

    private int position;
    private boolean loading;
    private boolean hasMore = true;
    private Runnable onLoadMore;

    public PagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && !loading && hasMore && onLoadMore != null) {
                    loading = true;
                    onLoadMore.run();
                }
            }
        });
    }

    public void setOnLoadMoreListener(Runnable onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    public String getPosition() {
        return String.valueOf(position);
    }

    public String getDataCount() {
        return String.valueOf(PAGE_SIZE);
    }

    public void notifyLoadingStarted(ArrayList<?> list) {
        loading = true;
    }

    /** The page is in the list: the next one starts after it; a short page was the last. */
    public void onLoadingComplete(ArrayList<?> list) {
        hasMore = list.size() - position >= PAGE_SIZE;
        position = list.size();
        loading = false;
    }

    /** A failed page is not asked for again by scrolling; a refresh (resetPosition) starts over. */
    public void showLoadingError() {
        loading = false;
        hasMore = false;
    }

    public void resetPosition() {
        position = 0;
        hasMore = true;
        loading = false;
    }
}
