// Stand-in for baoyz SwipeMenuListView's SwipeMenuListView (the library is not served by the registries here).
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows reveal a menu (built by the SwipeMenuCreator) when swiped left.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        // return false to close the menu after the click
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private int touchSlop;
    private float downX;
    private float downY;
    private MenuRow touchRow;
    private MenuRow openRow;
    private int startScrollX;
    private boolean swiping;
    // the gesture only closed an open menu and is ignored otherwise
    private boolean eatGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void onMenuClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            smoothScroll(row, 0);
        }
    }

    private void smoothScroll(MenuRow row, int x) {
        ObjectAnimator.ofInt(row, "scrollX", x).setDuration(200).start();
        if (x == 0 && openRow == row) {
            openRow = null;
        } else if (x > 0) {
            openRow = row;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        eatGesture = false;
        touchRow = null;
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow) {
            touchRow = (MenuRow) child;
        }
        if (openRow != null) {
            // a touch on the open row's menu goes to the menu item; any other touch just closes it
            boolean onMenu = touchRow == openRow && downX >= openRow.getRight() - openRow.getScrollX();
            if (!onMenu) {
                smoothScroll(openRow, 0);
                eatGesture = true;
            }
        }
        if (touchRow != null) {
            startScrollX = touchRow.getScrollX();
        }
    }

    // a mostly horizontal drag on a row with a menu becomes a swipe
    private boolean checkSwipeStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!swiping && touchRow != null && touchRow.menuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            eatGesture = false;
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            boolean intercept = super.onInterceptTouchEvent(ev);
            return intercept || eatGesture;
        }
        if (action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // the DOWN was already seen by onInterceptTouchEvent (startTouch)
        int action = ev.getActionMasked();
        if (!swiping && action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            // stop the list's own press / scroll handling
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                int x = (int) (startScrollX - (ev.getX() - downX));
                touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.menuWidth())), 0);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                // Here only the row's final scroll past half the menu width opens the menu; the
                // library also opens it on a fast leftward fling.
                boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
                smoothScroll(touchRow, open ? touchRow.menuWidth() : 0);
            }
            return true;
        }
        if (eatGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                eatGesture = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A list row: the adapter's view at full width, with the menu item views laid out to its right.
     */
    private class MenuRow extends ViewGroup {

        View content;
        SwipeMenu menu;
        int position;

        MenuRow(Context context) {
            super(context);
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        void buildMenu() {
            menu = new SwipeMenu();
            menuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                if (item.getIcon() != null) {
                    ImageView iv = new ImageView(getContext());
                    iv.setImageDrawable(item.getIcon());
                    itemView.addView(iv);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(MenuRow.this, index);
                    }
                });
                addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            int w = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    w += item.getWidth();
                }
            }
            return w;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            int height = content.getMeasuredHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != content) {
                    child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = r - l;
            content.layout(0, 0, x, content.getMeasuredHeight());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != content) {
                    child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                    x += child.getMeasuredWidth();
                }
            }
        }
    }

    /**
     * Wraps the caller's adapter so every row view sits inside a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.scrollTo(0, 0);
                if (openRow == row) {
                    openRow = null;
                }
                row.setContent(adapter.getView(position, row.content, parent));
            } else {
                row = new MenuRow(parent.getContext());
                row.setContent(adapter.getView(position, null, parent));
            }
            if (row.menu == null && menuCreator != null) {
                row.buildMenu();
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
