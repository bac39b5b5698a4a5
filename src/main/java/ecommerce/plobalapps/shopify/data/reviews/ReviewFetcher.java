/*
 * Fetches one page of a product's reviews from the backend when subscribed and packs them into a
 * DataPassingModel with the total count and average score. Credentials come from
 * AppDetailsProvider on each subscription. The reply's reviews become ReviewlistModel items in the
 * order received.
 */
package ecommerce.plobalapps.shopify.data.reviews;

import android.content.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.integrations.DataPassingModel;
import plobalapps.android.baselib.model.integrations.ReviewlistModel;
import plobalapps.android.baselib.network.BackendClient;

/**
 * A page of a product's reviews in one review integration (the backend's reviews), with their
 * count and average score.
 */
public class ReviewFetcher {
    private final String productId;
    private final int page;
    private final int count;
    private final Context context;
    private final String integration;

    public ReviewFetcher(String productId, int page, int count, Context context, String integration) {
        this.productId = productId;
        this.page = page;
        this.count = count;
        this.context = context.getApplicationContext();
        this.integration = integration;
    }

    public Observable<DataPassingModel> fetchReviews() {
        return Observable.fromCallable(() -> {
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            // The integration and product id are URL-encoded, while page and count go in as given,
            // e.g. integration=x&product_id=123&page=2&count=10.
            JSONObject reply = new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "reviews", "integration=" + encode(integration) + "&product_id=" + encode(productId)
                            + "&page=" + page + "&count=" + count, null);
            DataPassingModel model = new DataPassingModel();
            JSONArray reviews = reply.getJSONArray("reviews");
            for (int i = 0; i < reviews.length(); i++) {
                // Missing text fields become empty strings and a missing score becomes NaN through
                // optDouble, so a partial review is still listed.
                JSONObject review = reviews.getJSONObject(i);
                ReviewlistModel item = new ReviewlistModel();
                item.display_name = review.optString("display_name");
                item.created_at = review.optString("created_at");
                item.score = review.optDouble("score");
                item.title = review.optString("title");
                item.content = review.optString("content");
                model.getReviewlistModels().add(item);
            }
            // total and average are required: getInt and getDouble throw when either is absent,
            // and the Observable then emits that error instead of a model.
            model.setTotalreview(reply.getInt("total"));
            model.setAvgreview(reply.getDouble("average"));
            return model;
        });
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
