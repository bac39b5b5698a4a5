package ecommerce.plobalapps.shopify.data.pages;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GraphClient;

/**
 * The shop's pages (the More page's info section), each as {id, handle, title, body_html, url};
 * url is the page's address on the shop's site, empty when it has none.
 */
public class PagesQuery {
    private static final String QUERY = "query ShopPages { pages(first: 50) { edges { node { "
            + "id handle title body onlineStoreUrl } } } }";

    private final GraphClient client;

    public PagesQuery(GraphClient client) {
        this.client = client;
    }

    public GraphClient.Call<JSONArray> buildRequest() {
        return client.query(QUERY, null, data -> {
            JSONArray edges = data.getJSONObject("pages").getJSONArray("edges");
            JSONArray pages = new JSONArray();
            for (int i = 0; i < edges.length(); i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                pages.put(new JSONObject().put("id", node.getString("id")).put("handle", node.getString("handle"))
                        .put("title", node.getString("title")).put("body_html", node.getString("body"))
                        .put("url", node.isNull("onlineStoreUrl") ? "" : node.getString("onlineStoreUrl")));
            }
            return pages;
        });
    }
}
