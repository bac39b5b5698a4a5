package ecommerce.plobalapps.shopify.common;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import plobalapps.android.baselib.network.RequestClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small client of the shop's GraphQL endpoint: POSTs {query, variables} as JSON with the
 * storefront token header and hands back the reply's data.
 */
public class GraphClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final String token;

    public GraphClient(String url, String token) {
        this.url = url;
        this.token = token;
    }

    /** Turns a reply's data object into what a call emits. */
    public interface Parser<T> {
        T parse(JSONObject data) throws Exception;
    }

    /** A query or mutation ready to send; execute() sends it on subscription. */
    public class Call<T> {
        private final String query;
        private final JSONObject variables;
        private final Parser<T> parser;

        Call(String query, JSONObject variables, Parser<T> parser) {
            this.query = query;
            this.variables = variables;
            this.parser = parser;
        }

        /** Emits the parsed data once, or an error for a failed request or a reply with errors. */
        public Observable<T> execute() {
            return Observable.fromCallable(() -> parser.parse(send(query, variables)));
        }
    }

    public <T> Call<T> query(String query, JSONObject variables, Parser<T> parser) {
        return new Call<>(query, variables, parser);
    }

    /** Sends one request and returns its data; throws for a non-2xx reply or any GraphQL error. */
    public JSONObject send(String query, JSONObject variables) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("query", query);
        if (variables != null) {
            body.put("variables", variables);
        }
        Request request = new Request.Builder().url(url)
                .addHeader("X-Shopify-Storefront-Access-Token", token == null ? "" : token)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        String text = RequestClient.fetch(request);
        JSONObject reply = new JSONObject(text);
        JSONArray errors = reply.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            throw new IOException("GraphQL: " + errors.getJSONObject(0).optString("message"));
        }
        return reply.getJSONObject("data");
    }
}
