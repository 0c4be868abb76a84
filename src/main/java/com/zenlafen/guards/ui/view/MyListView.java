package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with a pull-to-refresh header (its only header, so item positions start at 1) and a
 * load-more footer. Pulling down at the top past readyHeight and releasing calls onRefresh;
 * pulling up at the bottom the same way calls onLoadMore.
 */
public class MyListView extends ListView {
    private final PullRefreshHeader header;
    private final LoadMoreFooter footer;
    private final int readyHeight;
    private ListRefreshListener refreshListener;
    private boolean refreshEnabled = true, loadEnabled = true, refreshing, loading;
    /**
     * -1 means no gesture is being tracked.
     */
    private float lastY = -1;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels. Both the header height and the footer margin must pass it for a release
        // to trigger.
        readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new PullRefreshHeader(context);
        footer = new LoadMoreFooter(context);
        footer.setState(LoadMoreState.STATE_NORMAL);
        // Not selectable, so taps on them never reach the item click listener.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
    }

    public void setOnRefreshListener(ListRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (enable) {
            footer.showFooter();
        } else {
            footer.hideFooter();
        }
    }

    public void setNormalTextColor(int color) {
        header.setTxtColor(color);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setState(RefreshState.STATE_NORMAL);
        header.setVisibleHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setState(LoadMoreState.STATE_NORMAL);
    }

    public void loadMore() {
        // Only ends a load in progress; it never starts one.
        stopLoadMore();
    }

    private int headerHeight() {
        // The set height, which getVisibleHeight only reports after the next layout pass.
        return header.headerLayout.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A child may take the DOWN, so the first event seen starts the pull.
        if (lastY < 0 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header follows the finger at half speed. Example: a 100 px drag grows it by
                // 50.
                int deltaY = (int) ((ev.getRawY() - lastY) / 2);
                lastY = ev.getRawY();
                // The header can only start growing from the top of the list. Once it is open,
                // headerHeight() > 0 lets an upward move shrink it again.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
                    int height = Math.max(0, headerHeight() + deltaY);
                    header.setVisibleHeight(height);
                    header.setState(height > readyHeight ? RefreshState.STATE_READY : RefreshState.STATE_NORMAL);
                } else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // deltaY is negative when pulling up, so subtracting it grows the margin.
                    int margin = Math.max(0, footer.getBottomMargin() - deltaY);
                    footer.setBottomMargin(margin);
                    footer.setState(margin > readyHeight ? LoadMoreState.STATE_READY : LoadMoreState.STATE_NORMAL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The next event starts a new gesture from its own position.
                lastY = -1;
                if (refreshEnabled && !refreshing && headerHeight() > readyHeight) {
                    refreshing = true;
                    header.setState(RefreshState.STATE_REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                // Checked after onRefresh, which may already have called stopRefresh.
                header.setVisibleHeight(refreshing ? readyHeight : 0);
                // Checked separately from the header, so one release can start both a refresh and
                // a load.
                if (loadEnabled && !loading && footer.getBottomMargin() > readyHeight) {
                    loading = true;
                    footer.setState(LoadMoreState.STATE_LOADING);
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
                // The footer always snaps back on release. A running load shows only through the
                // footer state.
                footer.setBottomMargin(0);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
