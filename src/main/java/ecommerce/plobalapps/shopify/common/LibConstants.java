package ecommerce.plobalapps.shopify.common;

/** Constants of the store library. */
public class LibConstants {
    public static class URL {
        private static final String API_VERSION = "2024-01";
        /** Path of the shop's GraphQL endpoint, after "https://" + the shop's domain. */
        public static final String GRAPH_QL = "/api/" + API_VERSION + "/graphql.json";

        public static String getApiVersion() {
            return API_VERSION;
        }
    }
}
