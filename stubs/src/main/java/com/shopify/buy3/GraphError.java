package com.shopify.buy3;

/**
 * Stand-in for the Shopify Buy SDK's GraphError (the SDK is not served here): a failed Storefront
 * call, and its HttpError with the reply's HTTP status.
 */
public abstract class GraphError extends Exception {
    protected GraphError(String message) {
        super(message);
    }

    public static class HttpError extends GraphError {
        private final int statusCode;

        public HttpError(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
