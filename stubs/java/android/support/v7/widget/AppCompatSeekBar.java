package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for appcompat-v7's AppCompatSeekBar (appcompat-v7 is not served by the registries here).
 */
public class AppCompatSeekBar extends SeekBar {

    /**
     * This is the only constructor here; the real class also has one- and two-argument ones.
     */
    public AppCompatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
