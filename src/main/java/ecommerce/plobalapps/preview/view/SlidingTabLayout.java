package ecommerce.plobalapps.preview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab bar of a ViewPager: one view per page in a row that fills the width (and scrolls when
 * the tabs don't fit), the selected one marked by a line under it and by its selected state.
 * A tap on a tab shows its page. The adapter makes the tab views when it is a TabViewProvider;
 * otherwise each tab is a TextView with the page's title.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Makes the view of the tab at position; implemented by pager adapters with their own tabs. */
    public interface TabViewProvider {
        View createTabView(ViewGroup parent, int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The row that holds the tab views, in page order. */
    public LinearLayout getTabStripView() {
        return tabStrip;
    }

    /** Colours of the lines between tabs; the first one is used. */
    public void setDividerColors(int... colors) {
        if (colors.length == 0) {
            tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            return;
        }
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(colors[0]);
        divider.setSize(dp(1), dp(1));
        tabStrip.setDividerDrawable(divider);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /** Colour of the line under the selected tab. */
    public void setSelectedIndicatorColors(int color) {
        tabStrip.indicatorPaint.setColor(color);
        tabStrip.invalidate();
    }

    /** Shows the pages of viewPager as tabs and follows its page changes. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof TabViewProvider) {
                tab = ((TabViewProvider) adapter).createTabView(tabStrip, i);
            } else {
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setPadding(dp(12), dp(12), dp(12), dp(12));
                title.setText(adapter.getPageTitle(i));
                tab = title;
            }
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.selected = position;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private final class TabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint();
        int selected;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorPaint.setColor(0xFF33B5E5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab != null) {
                canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), indicatorPaint);
            }
        }
    }
}
