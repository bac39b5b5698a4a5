package ecommerce.plobalapps.shopify.buy3.client;

/**
 * The store library's shop client that requests take along; the shop's GraphQL client itself is
 * SDKUtility.graphClient().
 */
public class ShopifyClient {
    private static final ShopifyClient INSTANCE = new ShopifyClient();

    public static ShopifyClient getInstance() {
        return INSTANCE;
    }
}
