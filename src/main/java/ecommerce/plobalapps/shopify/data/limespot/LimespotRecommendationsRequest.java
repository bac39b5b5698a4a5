package ecommerce.plobalapps.shopify.data.limespot;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.requests.LayoutProductsRequest;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * A product page's row (Upsell, CrossSell, BoughtTogether, Related, RecentViews: no layout_model)
 * is for its product (ID), and a product list opened from a Limespot row asks the same way: the
 * reply carries the type, the integration and the products under "list" and, as one last page,
 * under product_list. A page's activity log (type ACTIVTY_LOG: ItemView ...) is posted to limespot-api/events.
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
        if ("ACTIVTY_LOG".equals(type)) {
            Completable.fromAction(() -> RequestClient.fetch(new Request.Builder().url(CurrencyFormatter.getInstance(context).getBaseUrl(context)
                    + "limespot-api/events").header("Authorization", "Bearer " + AppConfig.limespot.limespotKey)
                    .post(RequestBody.create(new JSONObject().put("event", request.getString("ACTIVTY_LOG"))
                            .put("product_id", request.getString("ID")).toString(), MediaType.get("application/json"))).build()))
                    .subscribeOn(Schedulers.io()).onErrorComplete().subscribe();
            return;
        }
        if (layout == null) {
            Serializable integration = request.getSerializable(context.getString(R.string.integrations));
            Observable.fromCallable(() -> LayoutProductsRequest.productsByIds(client,
                            recommendations(type, request.getString("ID"), PRODUCT_ROW_SIZE).getJSONArray("product_ids"), PRODUCT_ROW_SIZE))
                    .subscribeOn(Schedulers.io())
                    .subscribe(products -> replyRow(type, integration, products), error -> replyRow(type, integration, null));
            return;
        }
        Observable.fromCallable(() -> LayoutProductsRequest.productsByIds(client,
                        recommendations(type, null, layout.getLimit()).getJSONArray("product_ids"), layout.getLimit()))
                .subscribeOn(Schedulers.io())
                .subscribe(products -> reply(type, layout, products, true), error -> reply(type, layout, null, false));
    }

    /** A product page row's size. */
    static final int PRODUCT_ROW_SIZE = 10;

    private JSONObject recommendations(String type, String productId, int limit) throws Exception {
        HttpUrl.Builder url = HttpUrl.get(CurrencyFormatter.getInstance(context).getBaseUrl(context) + "limespot-api/recommendations")
                .newBuilder().addQueryParameter("type", type).addQueryParameter("limit", String.valueOf(limit));
        if (productId != null) {
            url.addQueryParameter("product_id", productId);
        }
        Request request = new Request.Builder().url(url.build())
                .header("Authorization", "Bearer " + AppConfig.limespot.limespotKey).build();
        return new JSONObject(RequestClient.fetch(request));
    }

    private void replyRow(String type, Serializable integration, ArrayList<ProductModel> products) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.type), type);
        bundle.putSerializable(context.getString(R.string.integrations), integration);
        bundle.putBoolean("REQUEST_STATUS", products != null);
        bundle.putParcelableArrayList(context.getString(R.string.list), products);
        bundle.putParcelableArrayList(context.getString(R.string.product_list), products);
        bundle.putBoolean("products_end", true);
        ServiceReply.send(replyTo, 59, bundle);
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
