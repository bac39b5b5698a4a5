package ecommerce.plobalapps.shopify.api;

import java.util.Iterator;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.MediaType;
import plobalapps.android.baselib.network.RequestClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POSTs a JSON object to a URL (script hooks, deep-link and referral scripts, integration pages)
 * with the given headers, and emits the reply's text: JSON or HTML, as the URL answers. A non-2xx
 * reply or no reply is an error.
 */
public class JsonApiRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final JSONObject params;
    private final JSONObject headers;

    /** headers: name to value, or null for none. */
    public JsonApiRequest(String url, JSONObject params, JSONObject headers) {
        this.url = url;
        this.params = params == null ? new JSONObject() : params;
        this.headers = headers;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(params.toString(), JSON));
            if (headers != null) {
                for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    request.addHeader(name, headers.getString(name));
                }
            }
            return RequestClient.fetch(request.build());
        });
    }
}
