/*
 * Shows a RecyclerView built in code and fills it from one ReviewFetcher request. The reviews are
 * fetched on an IO thread and given to a new ReviewsAdapter on the main thread.
 */
package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ReviewsAdapter;
import ecommerce.plobalapps.shopify.data.reviews.ReviewFetcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** All the reviews of a product ("Product_id") in a review integration ("type"), as "see more" opens them. */
public class ProductReviewActivity extends BaseActivity {
    /**
     * Passed to the fetcher together with 1 for the only request this screen makes.
     */
    static final int PAGE_SIZE = 100;
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reviews);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        // The subscription goes into the inherited disposables. On error the general message
        // shows, and the list is left without an adapter, so it stays blank.
        disposables.add(new ReviewFetcher(getIntent().getStringExtra("Product_id"), 1, PAGE_SIZE, this,
                getIntent().getStringExtra("type")).fetchReviews()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviews -> list.setAdapter(new ReviewsAdapter(new View(this), this,
                        reviews.getReviewlistModels(), 0, false)), error -> showMessage(getString(R.string.error_msg))));
    }
}
