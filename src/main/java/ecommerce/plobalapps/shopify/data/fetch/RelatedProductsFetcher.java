/*
 * Looks up to 50 of the shop's products whose title matches a prefix search built from another
 * product's title. The results are parsed with an empty source screen.
 */
package ecommerce.plobalapps.shopify.data.fetch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import plobalapps.android.baselib.model.ProductModel;

/** The products whose title starts like a product's (the shop's products search by title), for the related swatches. */
public class RelatedProductsFetcher {
    private final GraphClient graphClient;
    private final Context context;

    public RelatedProductsFetcher(GraphClient graphClient, Context context) {
        this.graphClient = graphClient;
        this.context = context;
    }

    public GraphClient.Call<ArrayList<ProductModel>> fetchByTitle(String title) {
        // The title is trimmed and its double quotes are removed, because a quote would end the
        // quoted phrase early. It is then wrapped with a trailing wildcard, so ` Blue "Classic"
        // Tee ` becomes title:"Blue Classic Tee*". A null title throws here.
        String query = "title:\"" + title.trim().replace("\"", "") + "*\"";
        return graphClient.query("query($query: String!) { products(first: 50, query: $query) { edges { node { "
                + ProductByIdRequest.PRODUCT_FIELDS + " } } } }", new JSONObject(Map.of("query", query)),
                data -> new ProductListParser(context).parseProducts(data.getJSONObject("products").toString(), ""));
    }
}
