// Stand-in for jwenfeng pulltorefresh's PullToRefreshLayout (the library is not served by the registries here).
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling child: pulling down at its top calls refresh(), pulling up at its end calls loadMore().
 */
public class PullToRefreshLayout extends FrameLayout {

    private BaseRefreshListener refreshListener;
    private boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loading;

    private TextView header;
    private TextView footer;
    private int barHeight;
    private int touchSlop;

    private float downY;
    // 1 = pulling down (refresh), -1 = pulling up (load more), 0 = not dragging
    private int dragDir;
    private float offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = makeBar(Gravity.TOP);
        footer = makeBar(Gravity.BOTTOM);
    }

    private TextView makeBar(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(INVISIBLE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return tv;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            reset();
        }
    }

    public void finishLoadMore() {
        if (loading) {
            loading = false;
            reset();
        }
    }

    // true if some content child can still scroll in the given direction (-1 up, 1 down)
    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer && child.getVisibility() == VISIBLE
                    && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private void moveContent(float y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                child.setTranslationY(y);
            }
        }
    }

    private void reset() {
        moveContent(0);
        header.setVisibility(INVISIBLE);
        footer.setVisibility(INVISIBLE);
    }

    // starts a drag when the gesture pulls past the content's edge
    private boolean checkDragStart(MotionEvent ev) {
        // nothing to pull for while busy or when no listener was set (TypeDeviceActivity)
        if (refreshing || loading || refreshListener == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        if (dy > touchSlop && !contentCanScroll(-1)) {
            dragDir = 1;
        } else if (dy < -touchSlop && canLoadMore && !contentCanScroll(1)) {
            dragDir = -1;
        }
        return dragDir != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDir = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0 && checkDragStart(ev)) {
                    downY = ev.getY();
                    return true;
                }
                break;
        }
        return dragDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDir = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0) {
                    if (checkDragStart(ev)) {
                        downY = ev.getY();
                    }
                    return true;
                }
                float y = (ev.getY() - downY) / 2;
                if (dragDir == 1) {
                    y = Math.max(0, Math.min(y, barHeight * 2));
                    header.setVisibility(VISIBLE);
                    header.setText(y >= barHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    y = Math.min(0, Math.max(y, -barHeight * 2));
                    footer.setVisibility(VISIBLE);
                    footer.setText(-y >= barHeight ? "释放立即加载" : "上拉加载更多");
                }
                moveContent(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dir = dragDir;
                dragDir = 0;
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(offset) >= barHeight;
                if (dir == 1 && released) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    moveContent(barHeight);
                    refreshListener.refresh();
                } else if (dir == -1 && released) {
                    loading = true;
                    footer.setText("正在加载...");
                    moveContent(-barHeight);
                    refreshListener.loadMore();
                } else if (dir != 0) {
                    reset();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
