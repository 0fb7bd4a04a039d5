package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for support-v4's PagerAdapter (the support libraries are not served by the registries here).
 * Supplies the pages of a {@link ViewPager}.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private ViewPager viewPager;

    public abstract int getCount();

    /** Adds the page for position to container and returns the key object for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page with the given key object from container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * New position of an item after {@link #notifyDataSetChanged()}: POSITION_UNCHANGED keeps it,
     * POSITION_NONE destroys it.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Only the attached ViewPager hears this. Support-v4 also calls its registered
     * DataSetObservers.
     */
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            viewPager.dataSetChanged();
        }
    }

    void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
