/*
 * Sends requests through the one shared OkHttpClient. Callers add headers to an instance, then get
 * or post enqueues the request. On OkHttp's worker thread the callback reads the status, the body
 * bytes and the headers, then closes the response. It posts the matching ResponseHandler call to
 * the main thread. The static fetch instead blocks the calling thread and returns the body text.
 */
package plobalapps.android.baselib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends one HTTP request off the main thread and hands the reply to a ResponseHandler. */
public class RequestClient {
    /** The app's one HTTP client (one connection pool), which the other network classes use too. */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    /**
     * The content type of every body post sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final ResponseHandler handler;
    /**
     * One builder per instance, so headers must be added before get or post. The builder is never
     * reset, so a second call on the same instance sends the earlier headers again and only
     * replaces the URL.
     */
    private final Request.Builder request = new Request.Builder();
    /**
     * Handler callbacks are posted here so they always run on the main thread, whichever thread
     * OkHttp calls back on.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public RequestClient(ResponseHandler handler) {
        this.handler = handler;
    }

    /** Sends the request on this thread; the reply's body, or an IOException ("HTTP code: body") for a non-2xx reply. */
    public static String fetch(Request request) throws IOException {
        // Try-with-resources closes the response, which returns its connection to the pool even
        // when an exception is thrown.
        try (Response response = CLIENT.newCall(request).execute()) {
            // The body is read before the status check so the error can quote it. A 404 with body
            // "Not found" throws "HTTP 404: Not found".
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + text);
            }
            return text;
        }
    }

    public void addHeader(String name, String value) {
        request.addHeader(name, value);
    }

    public void get(String url) {
        send(request.url(url).get().build());
    }

    /** POSTs a JSON body. */
    public void post(Context context, String url, String json) {
        send(request.url(url).post(RequestBody.create(json, JSON)).build());
    }

    private void send(Request built) {
        CLIENT.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No reply arrived, so the handler gets status 0, no headers and a null body, as
                // ResponseHandler documents.
                mainThread.post(() -> handler.onFailure(0, new Header[0], null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                byte[] body;
                try {
                    // Reads the whole body on the worker thread, because it cannot be read once
                    // the response is closed. A read failure still reports the status code already
                    // received.
                    body = response.body() != null ? response.body().bytes() : null;
                } catch (IOException e) {
                    response.close();
                    mainThread.post(() -> handler.onFailure(code, new Header[0], null, e));
                    return;
                }
                List<Header> headers = new ArrayList<>();
                // Copies each header pair into the Apache Header form that ResponseHandler takes.
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new BasicHeader(response.headers().name(i), response.headers().value(i)));
                }
                Header[] headerArray = headers.toArray(new Header[0]);
                // Closed only after the body and headers are copied out.
                response.close();
                mainThread.post(() -> {
                    // Only 200 to 299 counts as success. A 500 reply goes to onFailure with its
                    // body and an IOException reading "HTTP 500".
                    if (code >= 200 && code < 300) {
                        handler.onSuccess(code, headerArray, body);
                    } else {
                        handler.onFailure(code, headerArray, body, new IOException("HTTP " + code));
                    }
                });
            }
        });
    }
}
