package plobalapps.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONObject;

import plobalapps.android.baselib.model.ResponseModel;
import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * Blocking calls to the store builder's backend (the base_url setting + a path) with the headers
 * InitRequest sends; for code that already runs off the main thread.
 */
public class BackendClient {
    private final Context context;
    private final String appId;
    private final String apiKey;

    public BackendClient(Context context, String appId, String apiKey) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.apiKey = apiKey;
    }

    /**
     * Sends the request (body: JSON, for methods other than GET) and returns the reply's JSON;
     * throws for no base URL, a non-2xx reply or a reply whose error is not 0, with the reply's
     * message.
     */
    public JSONObject call(String method, String path, String query, String body) throws IOException {
        String baseUrl = CurrencyFormatter.getInstance(context).getBaseUrl(context);
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IOException("No backend address");
        }
        ContentValues headers = new ContentValues();
        headers.put("Api-Key", apiKey);
        headers.put("App-Id", appId);
        headers.put("sdk", "true");
        headers.put("Code-Version", "131");
        headers.put("Version-No", String.valueOf(785L));
        headers.put("Platform", "ANDROID");
        ResponseModel response = HttpConnectionHelper.getInstance(context).request(baseUrl + path,
                "application/json; charset=utf-8", method, query, body, headers);
        JSONObject reply;
        try {
            reply = new JSONObject(response.getResponse());
        } catch (Exception e) {
            throw new IOException("HTTP " + response.getResponse_code() + ": not JSON");
        }
        if (response.getResponse_code() < 200 || response.getResponse_code() >= 300 || reply.optInt("error", 0) != 0) {
            throw new IOException(reply.optString("message", "HTTP " + response.getResponse_code()));
        }
        return reply;
    }
}
