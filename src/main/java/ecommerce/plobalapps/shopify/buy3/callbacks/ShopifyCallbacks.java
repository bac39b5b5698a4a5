package ecommerce.plobalapps.shopify.buy3.callbacks;

/** The store library's callbacks for requests that answer once. */
public interface ShopifyCallbacks {
    /** One answer of a request, or its error. */
    interface OrderCallback {
        void onResponse(Object response);

        void onError(Throwable error);
    }
}
