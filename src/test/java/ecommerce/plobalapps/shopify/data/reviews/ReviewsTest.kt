/*
 * Fetches reviews of type judgeme with ReviewFetcher, which emits the product's total count, its
 * average and one page of reviews. New reviews are posted with ReviewSubmitter, which emits true
 * or an error. The last two tests show reviews in the UI: ReviewsFragment shown as a sheet on a
 * BaseActivity, and ProductReviewActivity. Both take the product ID and type as Product_id and
 * type, and fill a RecyclerView once the fetch completes.
 */
package ecommerce.plobalapps.shopify.data.reviews

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.StandIn
import android.content.Intent
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.activities.ProductReviewActivity
import ecommerce.plobalapps.preview.fragments.ReviewsFragment
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.integrations.ReviewWriteModel

@RunWith(RobolectricTestRunner::class)
class ReviewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @Test
    fun aPageOfAProductsReviewsWithTheirCountAndAverage() {
        val reviews = ReviewFetcher("gid://shopify/Product/1", 1, 1, context, "judgeme").fetchReviews().blockingFirst()

        // The total and the average cover every review of the product, while the page holds only
        // one, so they are not computed from the list.
        assertEquals(2, reviews.totalreview)
        assertEquals(4.0, reviews.avgreview, 0.001)
        assertEquals("Bob", reviews.reviewlistModels.single().display_name)
    }

    @Test
    fun aWrittenReviewIsListedWithTheProduct() {
        val review = ReviewWriteModel().apply {
            setSku("gid://shopify/Product/3")
            setDisplay_name("Dee")
            setReview_title("Warm")
            setReview_content("Warm enough.")
            review_score = 4
        }

        // After submitReview emits true, a fetch for the same product finds the new review.
        assertTrue(ReviewSubmitter(review, context, "judgeme").submitReview().blockingFirst())

        val reviews = ReviewFetcher("gid://shopify/Product/3", 1, 3, context, "judgeme").fetchReviews().blockingFirst()
        assertEquals("Warm", reviews.reviewlistModels.single().title)
    }

    @Test
    fun aReviewWithoutAScoreIsRefused() {
        // Only the product is set, so the submission is refused with an error instead of emitting
        // false.
        val review = ReviewWriteModel().apply { setSku("gid://shopify/Product/3") }

        val error = ReviewSubmitter(review, context, "judgeme").submitReview().materialize().blockingFirst().error

        assertEquals("A review needs a product and a score from 1 to 5", error!!.message)
    }

    @Test
    fun theReviewsSheetListsTheProductsReviews() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val sheet = ReviewsFragment().apply {
            arguments = Bundle().apply { putString("Product_id", "gid://shopify/Product/1"); putString("type", "judgeme") }
        }
        // show commits the fragment asynchronously and the reviews load afterwards, so the test
        // waits until its RecyclerView has an adapter.
        sheet.show(activity.supportFragmentManager, "reviews")
        StandIn.idleUntil { (sheet.view as? RecyclerView)?.adapter != null }

        assertEquals(2, (sheet.view as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun seeMoreListsAllOfTheProductsReviews() {
        val intent = Intent(context, ProductReviewActivity::class.java)
            .putExtra("Product_id", "gid://shopify/Product/4").putExtra("type", "judgeme")
        val activity = Robolectric.buildActivity(ProductReviewActivity::class.java, intent).setup().get()
        // The activity's content view is the RecyclerView itself, the first child of
        // android.R.id.content.
        val list = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        StandIn.idleUntil { list.adapter != null }

        // Product 4 has one review, so the full list has one row.
        assertEquals(1, list.adapter!!.itemCount)
    }
}
