package ecommerce.plobalapps.shopify.network;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import io.reactivex.Observable;

/**
 * Asks the store's discount script (POST of json_data.discount_data, the code) for the shop's
 * price rules that hold a code, and emits its JSON reply (data.shop.priceRules.edges[].node with
 * its discountCodes); a failed request is an error.
 */
public class DiscountReadRequest {
    private final JsonApiRequest request;

    public DiscountReadRequest(Context context, JSONObject body, String url) {
        request = new JsonApiRequest(url, body, null);
    }

    public Observable<JSONObject> request() {
        return request.getObservable().map(JSONObject::new);
    }
}
