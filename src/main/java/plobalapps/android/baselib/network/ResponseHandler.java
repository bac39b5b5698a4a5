package plobalapps.android.baselib.network;

import org.apache.http.Header;

/** Receives the outcome of a RequestClient call on the main thread. */
public abstract class ResponseHandler {
    /** A 2xx reply. */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /** Any other reply (with its body), or no reply at all (status 0, null body). */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
