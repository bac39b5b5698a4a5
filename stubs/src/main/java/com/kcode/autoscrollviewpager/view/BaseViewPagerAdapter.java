package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unserved AutoScrollViewPager library (only what the app calls): one page, an
 * ImageView (grey until its image comes), per item; the subclass loads each page's image, and a
 * tap hands the item to the listener.
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {
    private final Context context;
    private final List<T> items;
    private final OnAutoViewPagerItemClickListener<T> listener;
    private ViewPager viewPager;

    public interface OnAutoViewPagerItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public BaseViewPagerAdapter(Context context, List<T> items, OnAutoViewPagerItemClickListener<T> listener) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
        this.listener = listener;
    }

    /** Loads the image of the item at position into the page's view. */
    public abstract void loadImage(ImageView view, int position, T item);

    /** The pager that shows these pages (set when an AutoScrollViewPager takes the adapter). */
    public ViewPager getViewPager() {
        return viewPager;
    }

    void attach(ViewPager pager) {
        viewPager = pager;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // the page's place until its image comes (the subclass loads it)
        view.setBackgroundColor(0xFFE0E0E0);
        final T item = items.get(position);
        loadImage(view, position, item);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
