package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Stand-in for support-v4's ScrollerCompat (the support libraries are not served by the registries here;
 * hellocharts calls it). Wraps a framework OverScroller.
 */
public class ScrollerCompat {
    private final OverScroller scroller;

    ScrollerCompat(OverScroller scroller) {
        this.scroller = scroller;
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(new OverScroller(context));
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }
}
