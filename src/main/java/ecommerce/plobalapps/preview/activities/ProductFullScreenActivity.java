/*
 * Builds a ViewPager in code; its adapter creates one ImageView per URL when the pager asks for
 * that page and removes it when the page is dropped. All pages share one scale factor computed in
 * onCreate, and the pager moves to the requested page only after the adapter is set.
 */
package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import plobalapps.android.baselib.ImageLoaderFactory;

/**
 * A product's images full screen, one a page ("imageUrls"), opened at "position"; "scalePer", the
 * store's zoom setting in percent, enlarges each image by that much.
 */
public class ProductFullScreenActivity extends BaseActivity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        // Turns the percentage into a factor: a scalePer of 25 gives 1.25, and a missing extra
        // gives 1, the image's own size.
        float scale = 1f + getIntent().getIntExtra("scalePer", 0) / 100f;
        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing URL list gives zero pages, so instantiateItem is never called for it.
                return imageUrls == null ? 0 : imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so comparing
                // identities is enough here.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(ProductFullScreenActivity.this);
                image.setScaleX(scale);
                image.setScaleY(scale);
                ImageLoaderFactory.getImageLoader(ProductFullScreenActivity.this).load(imageUrls.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // setCurrentItem needs the adapter already set; ViewPager limits a position past the last
        // page to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
