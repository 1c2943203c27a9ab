// Stand-in for the Handmark pull-to-refresh library: a ListView with pull-to-refresh and a last-item-visible callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    /** Item count when the last item was last reported, or -1 while it is not shown. */
    private int reportedCount;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        return list;
    }

    /**
     * Reports the last item once each time it comes into view, and again when rows were added
     * while it stayed in view.
     */
    private void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reported while scrolling here; the library reports it only when scrolling comes to rest.
        boolean lastShown = totalItemCount > 0 && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (!lastShown) {
            reportedCount = -1;
        } else if (reportedCount != totalItemCount) {
            reportedCount = totalItemCount;
            if (onLastItemVisibleListener != null) {
                onLastItemVisibleListener.onLastItemVisible();
            }
        }
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public final void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
