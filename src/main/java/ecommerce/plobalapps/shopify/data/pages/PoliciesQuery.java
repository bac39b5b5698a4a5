package ecommerce.plobalapps.shopify.data.pages;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;

/**
 * The shop's policies (privacy, refund, terms of service, shipping), in that order, each as
 * {id, handle, title, body, url}; policies the shop lacks are left out.
 */
public class PoliciesQuery {
    static final String[] KINDS = {"privacyPolicy", "refundPolicy", "termsOfService", "shippingPolicy"};
    private static final String QUERY = "query ShopPolicies { shop { privacyPolicy { ...policy } refundPolicy { ...policy } "
            + "termsOfService { ...policy } shippingPolicy { ...policy } } } "
            + "fragment policy on ShopPolicy { id handle title body url }";

    private final GraphClient client;

    public PoliciesQuery(GraphClient client) {
        this.client = client;
    }

    public GraphClient.Call<JSONArray> buildRequest() {
        return client.query(QUERY, null, data -> {
            JSONObject shop = data.getJSONObject("shop");
            JSONArray policies = new JSONArray();
            for (String kind : KINDS) {
                JSONObject policy = shop.optJSONObject(kind);
                if (policy != null) {
                    policies.put(policy);
                }
            }
            return policies;
        });
    }
}
