package plobalapps.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import plobalapps.android.baselib.model.ResponseModel;

/** Blocking HTTP calls, for code that already runs off the main thread. */
public class HttpConnectionHelper {
    private static HttpConnectionHelper instance;
    private final OkHttpClient client = RequestClient.CLIENT;

    public static synchronized HttpConnectionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpConnectionHelper();
        }
        return instance;
    }

    /**
     * Sends body with the given content type and method (the query is appended to the URL when
     * not empty) and returns the status code and the body's text.
     */
    public ResponseModel request(String url, String contentType, String method, String query, String body,
                                 ContentValues headers) throws IOException {
        Request.Builder request = new Request.Builder().url(query == null || query.isEmpty() ? url : url + "?" + query);
        if (headers != null) {
            for (String name : headers.keySet()) {
                request.addHeader(name, headers.getAsString(name));
            }
        }
        RequestBody requestBody = "GET".equals(method) ? null : RequestBody.create(body, MediaType.parse(contentType));
        request.method(method, requestBody);
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseModel model = new ResponseModel();
            model.setResponse_code(response.code());
            model.setResponse(response.body() != null ? response.body().string() : "");
            return model;
        }
    }
}
