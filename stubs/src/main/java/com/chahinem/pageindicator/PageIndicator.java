package com.chahinem.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in (stubs/) for the page-indicator library, which no registry serves: with only the calls
 * the app makes. A row of dots, one a page of the attached pager, the current one in the selected
 * colour.
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot = 4 * getResources().getDisplayMetrics().density;
    private int selectedColor = Color.DKGRAY;
    private int count;
    private int selected;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** Follows the pager: a dot a page of its adapter, the current page selected. */
    public void attachTo(ViewPager pager) {
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
                selected = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - (count * 3 - 1) * dot) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : Color.LTGRAY);
            canvas.drawCircle(start + i * 3 * dot + dot / 2, getHeight() / 2f, dot / 2, paint);
        }
    }
}
