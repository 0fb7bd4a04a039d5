package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for recyclerview-v7's RecyclerView (the support libraries are not served by the registries here).
 * A scrolling vertical list: one ViewHolder per adapter item, created and bound when the adapter is set
 * or notifies a change; moved items keep their holder (no rebind), as in the real list.
 */
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // This rebinds every item at once; the real RecyclerView waits for its next
                // layout.
                recyclerView.bindAll();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            if (recyclerView != null) {
                recyclerView.moveItem(fromPosition, toPosition);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** Position of this holder's item in the adapter, NO_POSITION once it left the list. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Arranges the items; this stand-in always stacks them vertically. */
    public abstract static class LayoutManager {
    }

    /** Gets the list's touch events before its items and its own scrolling (used by ItemTouchHelper). */
    public interface OnItemTouchListener {
        /** @return true to take over the gesture; the events then go to onTouchEvent */
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }

    private final LinearLayout list;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // The manager is only stored here. Items show as a vertical list even with no layout
        // manager, while the real RecyclerView shows nothing without one.
        this.layoutManager = layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        list.removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        bindAll();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Every item in range has a holder here; the real RecyclerView gives null for items that
        // are not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    /** Makes the list show the adapter's current items, reusing the holders it has. */
    @SuppressWarnings("unchecked")
    private void bindAll() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.position = NO_POSITION;
            list.removeView(holder.itemView);
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                holder = adapter.onCreateViewHolder(list, 0);
                holders.add(holder);
                list.addView(holder.itemView);
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
    }

    private void moveItem(int from, int to) {
        ViewHolder holder = holders.remove(from);
        holders.add(to, holder);
        list.removeViewAt(from);
        list.addView(holder.itemView, to);
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (OnItemTouchListener listener : itemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, ev)) {
                // a taken-over event other than DOWN is not passed on to onTouchEvent by the framework
                if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    listener.onTouchEvent(this, ev);
                }
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (OnItemTouchListener listener : itemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, ev)) {
                listener.onTouchEvent(this, ev);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
