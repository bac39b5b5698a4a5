package ecommerce.plobalapps.shopify.requests.recommendations;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.requests.LayoutProductsRequest;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.RequestClient;
import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * Nosto's recommendations: the product ids of a Nosto slot (an integration's extra details, or a
 * home row's id) for a product (none on the home screen) from Nosto's recommendations API
 * (nosto-api/recommendations at the backend's address), then those products from the shop, at
 * most limit (the integration's value, or the row's limit) of them. Emits the products once.
 */
public class ProductsRequest {
    private final Context context;
    private final String productId;
    private final String slot;
    private final String limit;

    public ProductsRequest(Context context, Bundle extras, String sourceScreen, String productId, String slot, String limit) {
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.slot = slot;
        this.limit = limit;
    }

    public Observable<ArrayList<ProductModel>> execute() {
        return Observable.fromCallable(() -> {
            HttpUrl url = HttpUrl.get(CurrencyFormatter.getInstance(context).getBaseUrl(context) + "nosto-api/recommendations")
                    .newBuilder().addQueryParameter("slot", slot).addQueryParameter("product_id", productId)
                    .addQueryParameter("limit", limit).build();
            JSONObject reply = new JSONObject(RequestClient.fetch(new Request.Builder().url(url).build()));
            SDKUtility.getInstance(context);
            return LayoutProductsRequest.productsByIds(SDKUtility.graphClient(), reply.getJSONArray("product_ids"), Integer.parseInt(limit));
        });
    }
}
