/*
 * Builds a plain RecyclerView in code and starts one review request for page 1 as the view is
 * created. When the answer arrives on the main thread, the list gets a ReviewsAdapter. The
 * request's Disposable is kept so onDestroyView can cancel it. On a failure the base class shows
 * the error message and closes the sheet.
 */
package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ReviewsAdapter;
import ecommerce.plobalapps.shopify.data.reviews.ReviewFetcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A product's reviews in a bottom sheet: the first page of the "Product_id" product's reviews in
 * the "type" review integration; the sheet closes with a message when they can't be had.
 */
public class ReviewsFragment extends BaseBottomSheetFragment {
    /**
     * How many reviews the single page this sheet loads asks for; there is no paging past the
     * first page.
     */
    static final int PAGE_SIZE = 20;
    /**
     * Set in onCreateView and disposed in onDestroyView, so an answer that arrives late does not
     * touch a view that is gone.
     */
    private Disposable reviewsSubscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        Bundle arguments = requireArguments();
        // The fetch runs on the io scheduler and delivers on the main thread, because setAdapter,
        // showMessage and dismissSheet all touch views. requireArguments throws if the sheet was
        // created without arguments.
        reviewsSubscription = new ReviewFetcher(arguments.getString("Product_id"), 1, PAGE_SIZE, requireContext(), arguments.getString("type"))
                .fetchReviews()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviews -> list.setAdapter(new ReviewsAdapter(new View(requireContext()), requireContext(),
                        reviews.getReviewlistModels(), 0, false)), error -> {
                    showMessage(getString(R.string.error_msg));
                    dismissSheet();
                });
        return list;
    }

    @Override
    public void onDestroyView() {
        if (reviewsSubscription != null) {
            reviewsSubscription.dispose();
        }
        super.onDestroyView();
    }
}
