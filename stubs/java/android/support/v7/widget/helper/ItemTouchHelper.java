/*
 * Drags one RecyclerView item up or down after startDrag. Each move shifts a stored top that is
 * clamped to the list and applied as translationY, again after every relayout. When the item's
 * centre passes the centre of the adjacent item in an allowed direction, onMove is called, and UP
 * or CANCEL drops the item.
 */
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for recyclerview-v7's ItemTouchHelper (the support libraries are not served by the registries
 * here). Drag to reorder: after {@link #startDrag} the item follows the finger, and when its centre
 * passes the centre of its neighbour in an allowed direction the Callback's onMove is called with both
 * holders. Swiping and long-press drags are not done by this stand-in (the app turns both off).
 */
public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;

    public abstract static class Callback {

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
            return true;
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        /** Packs the drag directions (bits 16-23) and swipe directions (bits 8-15). */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            // Unlike the support library, which also fills bits 0-7 (the idle state) with swipe
            // and drag directions, this stub leaves them zero.
            return (dragFlags << 16) | (swipeFlags << 8);
        }
    }

    private final Callback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder selected;
    private int dragFlags;
    private float downY;
    private float lastY;
    /** Where the dragged item's top should be drawn, in the list's coordinates. */
    private float dragTop;

    private final View.OnLayoutChangeListener relayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            applyTranslation();
        }
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
    }

    /** Starts dragging the holder's item with the touch that is going on (the one whose DOWN came last). */
    public void startDrag(RecyclerView.ViewHolder holder) {
        if (recyclerView == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        int flags = (callback.getMovementFlags(recyclerView, holder) >> 16) & 0xff;
        if (flags == 0) {
            return;
        }
        endDrag();
        selected = holder;
        dragFlags = flags;
        lastY = downY;
        dragTop = holder.itemView.getTop();
        holder.itemView.setTranslationZ(8 * recyclerView.getResources().getDisplayMetrics().density);
        holder.itemView.addOnLayoutChangeListener(relayoutListener);
        if (recyclerView.getParent() != null) {
            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        return selected != null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (selected == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View itemView = selected.itemView;
                dragTop += e.getY() - lastY;
                lastY = e.getY();
                View list = (View) itemView.getParent();
                if (list != null) {
                    dragTop = Math.max(0, Math.min(dragTop, list.getHeight() - itemView.getHeight()));
                }
                applyTranslation();
                // positions are only compared once the last move has been laid out
                if (!rv.isLayoutRequested()) {
                    checkSwap();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
    }

    private void checkSwap() {
        int position = selected.getAdapterPosition();
        float center = dragTop + selected.itemView.getHeight() / 2f;
        RecyclerView.ViewHolder target = null;
        if ((dragFlags & DOWN) != 0) {
            RecyclerView.ViewHolder next = recyclerView.findViewHolderForAdapterPosition(position + 1);
            if (next != null && center > next.itemView.getTop() + next.itemView.getHeight() / 2f) {
                target = next;
            }
        }
        if (target == null && (dragFlags & UP) != 0) {
            RecyclerView.ViewHolder prev = recyclerView.findViewHolderForAdapterPosition(position - 1);
            if (prev != null && center < prev.itemView.getTop() + prev.itemView.getHeight() / 2f) {
                target = prev;
            }
        }
        if (target != null && callback.canDropOver(recyclerView, selected, target)) {
            // In this stub only the previous or next adapter position is tried, LEFT and RIGHT are
            // never used, onMove's result is ignored and onMoved is never called, unlike the
            // support library.
            callback.onMove(recyclerView, selected, target);
        }
    }

    private void applyTranslation() {
        if (selected != null) {
            selected.itemView.setTranslationY(dragTop - selected.itemView.getTop());
        }
    }

    private void endDrag() {
        if (selected != null) {
            View itemView = selected.itemView;
            itemView.removeOnLayoutChangeListener(relayoutListener);
            itemView.setTranslationY(0);
            itemView.setTranslationZ(0);
            selected = null;
        }
    }
}
