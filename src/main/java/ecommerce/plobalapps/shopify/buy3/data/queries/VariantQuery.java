package ecommerce.plobalapps.shopify.buy3.data.queries;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import plobalapps.android.baselib.model.ProductModel;

/**
 * One variant by its id (the shop's node(id:)) as its product with that variant alone, the form a
 * cart line takes; an id that is no variant of the shop is an error.
 */
public class VariantQuery {
    private final GraphClient graphClient;
    private final Context context;

    public VariantQuery(GraphClient graphClient, Context context) {
        this.graphClient = graphClient;
        this.context = context;
    }

    public GraphClient.Call<ArrayList<ProductModel>> forVariant(String variantId) {
        return graphClient.query("query($id: ID!) { node(id: $id) { ... on ProductVariant { id title sku"
                        + " availableForSale quantityAvailable price { amount } compareAtPrice { amount }"
                        + " selectedOptions { name value } product { id handle title vendor productType descriptionHtml"
                        + " tags availableForSale createdAt options { name values } images(first: 1) { edges { node { id url } } } } } } }",
                new JSONObject(Map.of("id", variantId)), data -> {
                    JSONObject node = data.optJSONObject("node");
                    if (node == null || !node.has("product")) {
                        throw new IOException("No variant with the id " + variantId);
                    }
                    // the product with this variant as its only one
                    JSONObject productNode = node.getJSONObject("product").put("variants",
                            new JSONObject().put("edges", new JSONArray().put(new JSONObject().put("node", node))));
                    ProductModel product = new ProductListParser(context).parseProduct(productNode, "", true);
                    ArrayList<ProductModel> products = new ArrayList<>();
                    products.add(product);
                    return products;
                });
    }
}
