package ecommerce.plobalapps.shopify.network;

import android.content.Context;

import org.json.JSONObject;


import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import plobalapps.android.baselib.network.RequestClient;
import plobalapps.android.baselib.utils.Logger;

/**
 * The order calls of the shop's Admin REST API that cancelling an order makes: cancel it,
 * calculate its refund, create the refund. Each POSTs JSON to its URL with the shop's access
 * token and emits the reply's body; a reply that is not 2xx is an error with the reply's text.
 */
public class OrderRequests {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** A POST of body to url; source is the screen that sends it, for the logs. */
    abstract static class AdminRequest {
        private final Context context;
        private final String url;
        private final String source;
        private final JSONObject body;

        AdminRequest(Context context, String url, String source, JSONObject body) {
            this.context = context.getApplicationContext();
            this.url = url;
            this.source = source;
            this.body = body;
        }

        public Observable<String> execute() {
            return Observable.fromCallable(() -> {
                Logger.log("OrderRequests", source + ": " + url);
                Request request = new Request.Builder().url(url)
                        .header("X-Shopify-Access-Token", Utility.getInstance(context).getApp_token())
                        .post(RequestBody.create(JSON, body.toString())).build();
                return RequestClient.fetch(request);
            });
        }
    }

    /** Cancels the order; the reply holds the order with its line items. */
    public static class CancelOrderRequest extends AdminRequest {
        public CancelOrderRequest(Context context, String url, String source) {
            super(context, url, source, new JSONObject());
        }
    }

    /** Calculates the refund of the lines that body names; the reply holds the refund's transactions. */
    public static class CalculateRefundRequest extends AdminRequest {
        public CalculateRefundRequest(Context context, String url, String source, JSONObject body) {
            super(context, url, source, body);
        }
    }

    /** Creates the refund that body gives. */
    public static class CreateRefundRequest extends AdminRequest {
        public CreateRefundRequest(Context context, String url, String source, JSONObject body) {
            super(context, url, source, body);
        }
    }
}
