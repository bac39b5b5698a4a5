package ecommerce.plobalapps.shopify.data.reviews

import ecommerce.plobalapps.preview.StandIn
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

        assertTrue(ReviewSubmitter(review, context, "judgeme").submitReview().blockingFirst())

        val reviews = ReviewFetcher("gid://shopify/Product/3", 1, 3, context, "judgeme").fetchReviews().blockingFirst()
        assertEquals("Warm", reviews.reviewlistModels.single().title)
    }

    @Test
    fun aReviewWithoutAScoreIsRefused() {
        val review = ReviewWriteModel().apply { setSku("gid://shopify/Product/3") }

        val error = ReviewSubmitter(review, context, "judgeme").submitReview().materialize().blockingFirst().error

        assertEquals("A review needs a product and a score from 1 to 5", error!!.message)
    }
}
