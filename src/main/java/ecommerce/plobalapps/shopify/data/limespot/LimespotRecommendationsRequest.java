package ecommerce.plobalapps.shopify.data.limespot;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.requests.LayoutProductsRequest;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.RequestClient;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * Request 59 with TAG "LIMESPOT": a Limespot row's recommendations (its type: YouMayLike,
 * Popular, NewArrival) from Limespot's recommendations API (limespot-api/recommendations at the
 * backend's address, with the session's token), then those products from the shop. The reply
 * (code 59) carries the type, the row with its products under "layout_model" and REQUEST_STATUS.
 */
public class LimespotRecommendationsRequest {
    private final Context context;
    private final GraphClient client;
    private final Messenger replyTo;

    public LimespotRecommendationsRequest(Context context, GraphClient client, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.replyTo = replyTo;
    }

    public void send(Bundle request) {
        request.setClassLoader(LayoutModel.class.getClassLoader());
        LayoutModel layout = request.getParcelable("layout_model");
        String type = request.getString(context.getString(R.string.type));
        Observable.fromCallable(() -> LayoutProductsRequest.productsByIds(client,
                        recommendations(type, layout.getLimit()).getJSONArray("product_ids"), layout.getLimit()))
                .subscribeOn(Schedulers.io())
                .subscribe(products -> reply(type, layout, products, true), error -> reply(type, layout, null, false));
    }

    private JSONObject recommendations(String type, int limit) throws Exception {
        HttpUrl url = HttpUrl.get(CurrencyFormatter.getInstance(context).getBaseUrl(context) + "limespot-api/recommendations")
                .newBuilder().addQueryParameter("type", type).addQueryParameter("limit", String.valueOf(limit)).build();
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + AppConfig.limespot.limespotKey).build();
        return new JSONObject(RequestClient.fetch(request));
    }

    private void reply(String type, LayoutModel layout, ArrayList<ProductModel> products, boolean success) {
        if (products != null) {
            layout.setProductModel(products);
        }
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.type), type);
        bundle.putParcelable("layout_model", layout);
        bundle.putBoolean("REQUEST_STATUS", success);
        ServiceReply.send(replyTo, 59, bundle);
    }
}
