package ecommerce.plobalapps.shopify.buy3.listener;

/** Results of the store library's repositories. */
public interface ApiCallback {
    /** Hears one request's result on the main thread: the response, or the error. */
    interface Listener<T> {
        void onResponse(T response);

        void onError(Throwable error);
    }
}
