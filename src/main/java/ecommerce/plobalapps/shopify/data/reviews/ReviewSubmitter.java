/*
 * Posts a written review to the backend when subscribed. Gson serializes the review object as the
 * request body, and the integration goes in the query string. Only the application context is
 * kept.
 */
package ecommerce.plobalapps.shopify.data.reviews;

import android.content.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import org.json.JSONObject;

import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.integrations.ReviewWriteModel;
import plobalapps.android.baselib.network.BackendClient;

/** Sends the review a user wrote to a review integration (the backend's reviews); emits true once it is taken. */
public class ReviewSubmitter {
    private final ReviewWriteModel review;
    private final Context context;
    private final String integration;

    public ReviewSubmitter(ReviewWriteModel review, Context context, String integration) {
        this.review = review;
        this.context = context.getApplicationContext();
        this.integration = integration;
    }

    public Observable<Boolean> submitReview() {
        return Observable.fromCallable(() -> {
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            // The reply body is not read. Emitting true depends only on the call returning without
            // throwing, and any thrown error reaches the subscriber as onError.
            new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("POST", "reviews", "integration=" + URLEncoder.encode(integration, StandardCharsets.UTF_8),
                            new Gson().toJson(review));
            return true;
        });
    }
}
