/*
 * Makes every scroll started through either startScroll overload last mDuration milliseconds,
 * whatever duration the caller passes; setDuration changes it for scrolls started later.
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always take the set duration (ViewPager picks its own otherwise).
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Defaults to 600 ms until setDuration is called.
     */
    private int mDuration = 600;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
