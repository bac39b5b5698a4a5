package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the unserved AutoScrollViewPager library (only what the app calls): a ViewPager
 * that, given an interval, moves on to the next page (after the last, the first) at that interval.
 */
public class AutoScrollViewPager extends FrameLayout {
    private final ViewPager viewPager;
    private int intervalMillis;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount(), true);
            }
            postDelayed(this, intervalMillis);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Shows the adapter's pages; a positive interval (ms) scrolls them on by itself. */
    public void setAdapter(BaseViewPagerAdapter<?> adapter, int intervalMillis) {
        adapter.attach(viewPager);
        viewPager.setAdapter(adapter);
        this.intervalMillis = intervalMillis;
        removeCallbacks(next);
        if (intervalMillis > 0) {
            postDelayed(next, intervalMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
