package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for support-v4's ViewCompat (the support libraries are not served by the registries here;
 * hellocharts calls it).
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
