package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in (stubs/) for the ViewPagerIndicator library's circle indicator, which no registry
 * serves: with only the calls the app makes. A row of circles, one a page of the attached pager,
 * the current one filled; with snap the filled circle jumps when a page is selected, else it
 * follows the scroll.
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 3 * getResources().getDisplayMetrics().density;
    private int fillColor = Color.DKGRAY;
    private boolean snap;
    private ViewPager pager;
    private int currentPage;
    private float offset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** The page the indicator shows as current. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Follows the pager: a circle a page of its adapter. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!snap) {
                    currentPage = position;
                    offset = positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                offset = 0;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float step = radius * 3;
        float start = (getWidth() - (count - 1) * step) / 2;
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, y, radius, paint);
        }
        if (count > 0) {
            paint.setColor(fillColor);
            canvas.drawCircle(start + (currentPage + offset) * step, y, radius, paint);
        }
    }
}
