package ecommerce.plobalapps.shopify.common;

/** Constants of the store library. */
public class LibConstants {
    public static class URL {
        private static final String API_VERSION = "2024-01";
        /** Path of the shop's GraphQL endpoint, after "https://" + the shop's domain. */
        public static final String GRAPH_QL = "/api/" + API_VERSION + "/graphql.json";
        /** Paths of the shop's Admin REST API for an order ("{order_id}": its numeric id). */
        public static final String ORDER_CANCEL_URL = "/admin/api/" + API_VERSION + "/orders/{order_id}/cancel.json";
        public static final String REFUND_CALCULATE = "/admin/api/" + API_VERSION + "/orders/{order_id}/refunds/calculate.json";
        public static final String REFUND_CREATE = "/admin/api/" + API_VERSION + "/orders/{order_id}/refunds.json";

        public static String getApiVersion() {
            return API_VERSION;
        }
    }
}
