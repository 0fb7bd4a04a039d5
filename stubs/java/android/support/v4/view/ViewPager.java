/*
 * Pages the adapter's items side by side as a ViewGroup: populate keeps pages instantiated only
 * within offscreenPageLimit of curItem, onLayout places each one at its position times the width,
 * and drags or setCurrentItem move the scroll, with settleStep stepping the Scroller. Listeners
 * get scroll, selection and state callbacks along the way.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for support-v4's ViewPager (the support libraries are not served by the registries here).
 * Lays the adapter's pages side by side, one page wide each, and scrolls to the current one; a
 * horizontal drag moves the pages and on release snaps to the nearest page (or the next one on a fling).
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private PagerAdapter adapter;
    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int curItem;
    private int offscreenPageLimit = 1;
    private int scrollState = SCROLL_STATE_IDLE;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /** Moves a settling page one animation frame on. */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            } else if (scrollState == SCROLL_STATE_SETTLING) {
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
    };
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // This uses the plain scaled touch slop; support ViewPager uses the larger paging touch
        // slop, so a drag starts after less movement in this stub.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.setViewPager(null);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            items.clear();
            removeAllViews();
            curItem = 0;
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.setViewPager(this);
            populate();
        }
        requestLayout();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Number of pages kept on each side of the current one. */
    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, getWidth() > 0);
    }

    private void setCurrentItemInternal(int item, boolean smooth) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        int destX = item * getWidth();
        if (smooth) {
            int dx = destX - getScrollX();
            if (dx != 0) {
                // The settle always lasts 300 ms; support ViewPager derives the duration from the
                // distance and the fling velocity, capped at 600 ms.
                scroller.startScroll(getScrollX(), 0, dx, 0, 300);
                setScrollState(SCROLL_STATE_SETTLING);
                removeCallbacks(settleStep);
                postOnAnimation(settleStep);
            } else {
                setScrollState(SCROLL_STATE_IDLE);
            }
        } else {
            scroller.abortAnimation();
            scrollTo(destX, 0);
        }
        requestLayout();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
        }
    }

    /** Creates the pages within the offscreen limit around the current one and destroys the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, curItem - offscreenPageLimit);
        int last = Math.min(adapter.getCount() - 1, curItem + offscreenPageLimit);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int i = first; i <= last; i++) {
            if (infoForPosition(i) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = i;
                ii.object = adapter.instantiateItem(this, i);
                items.add(ii);
            }
        }
    }

    void dataSetChanged() {
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPos = adapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            } else if (newPos != PagerAdapter.POSITION_UNCHANGED) {
                ii.position = newPos;
            }
        }
        int newCur = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
        boolean changed = newCur != curItem;
        curItem = newCur;
        populate();
        scroller.abortAnimation();
        scrollTo(curItem * getWidth(), 0);
        requestLayout();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(curItem);
            }
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = ii.position * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This jumps straight to the current page and drops any running settle; support ViewPager
        // keeps the scroll offset in proportion to the new width and retargets a running settle
        // instead.
        scroller.abortAnimation();
        scrollTo(curItem * w, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0) {
            int position = l / width;
            int offsetPixels = l - position * width;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
            }
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    // catch the settling page under the finger
                    scroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            trackVelocity(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (dragging) {
                    int maxX = (adapter.getCount() - 1) * getWidth();
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = Math.max(1, getWidth());
                    int page = getScrollX() / width;
                    float offset = (getScrollX() - page * width) / (float) width;
                    int target;
                    // Any release faster than minFlingVelocity counts as a fling, and a slower one
                    // rounds at half a page. Support ViewPager also requires a minimum drag
                    // distance for a fling, and rounds at 0.4 or 0.6 of a page depending on the
                    // drag direction.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target = velocity > 0 ? page : page + 1;
                    } else {
                        target = offset > 0.5f ? page + 1 : page;
                    }
                    endDrag();
                    setCurrentItemInternal(target, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    setCurrentItemInternal(curItem, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void checkStartDrag(MotionEvent ev) {
        if (!dragging) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Here the horizontal movement only has to exceed the vertical one. Support ViewPager
            // requires it to be more than twice the vertical movement, and first lets horizontally
            // scrollable children take the drag.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                lastX = ev.getX();
                startDrag();
            }
        }
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }
}
