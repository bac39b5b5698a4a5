package ecommerce.plobalapps.shopify.providers.shopify;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/**
 * The keyword search of the shop's Storefront API (products(query:)), a page at a time: the
 * search's ConfigModel gets the products (object1, ArrayList of ProductModel), whether more pages
 * follow (object2, Boolean) and the cursor of the next page (object3, the tag to pass back).
 */
public class ShopifyProductSearch {
    static final int PAGE_SIZE = 20;
    /** The product fields that the app's product rows and cards show. */
    public static final String PRODUCT_FIELDS = "id handle title vendor productType description tags availableForSale"
            + " createdAt options { name values } images(first: 10) { edges { node { id url } } }"
            + " variants(first: 50) { edges { node { id title price { amount } compareAtPrice { amount }"
            + " availableForSale quantityAvailable selectedOptions { name value } image { id url } } } }";
    private static final String QUERY = "query($query: String, $first: Int, $after: String) {"
            + " products(first: $first, after: $after, query: $query) { edges { node { " + PRODUCT_FIELDS
            + " } } pageInfo { hasNextPage endCursor } } }";

    private final GraphClient client;
    private final boolean defaultVariantOnly;

    public ShopifyProductSearch(GraphClient client, Context context, boolean defaultVariantOnly) {
        this.client = client;
        this.defaultVariantOnly = defaultVariantOnly;
    }

    /** The page after tag (the first page for an empty tag) of the products that match query. */
    public GraphClient.Call<ConfigModel> search(String query, ConfigModel config, String tag) {
        JSONObject variables = new JSONObject();
        try {
            variables.put("query", query).put("first", PAGE_SIZE);
            if (tag != null && !tag.isEmpty()) {
                variables.put("after", tag);
            }
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return client.query(QUERY, variables, data -> {
            JSONObject products = data.getJSONObject("products");
            ConfigModel result = config != null ? config : new ConfigModel();
            result.object1 = toProducts(products.getJSONArray("edges"), defaultVariantOnly);
            JSONObject pageInfo = products.getJSONObject("pageInfo");
            result.object2 = pageInfo.getBoolean("hasNextPage");
            result.object3 = pageInfo.optString("endCursor", "");
            return result;
        });
    }

    /** The products of a connection's edges; with defaultVariantOnly, each keeps its first variant alone. */
    public static ArrayList<ProductModel> toProducts(JSONArray edges, boolean defaultVariantOnly) throws JSONException {
        ArrayList<ProductModel> list = new ArrayList<>();
        for (int i = 0; i < edges.length(); i++) {
            list.add(toProduct(edges.getJSONObject(i).getJSONObject("node"), defaultVariantOnly));
        }
        return list;
    }

    /**
     * One Storefront product (of PRODUCT_FIELDS) as ProductListParser gives it, its first variant
     * chosen; with defaultVariantOnly, that variant alone.
     */
    public static ProductModel toProduct(JSONObject node, boolean defaultVariantOnly) throws JSONException {
        ProductModel product = new ProductListParser(null).parseProduct(node, "", false);
        ArrayList<Variant> variants = product.getVariantList();
        if (defaultVariantOnly && variants.size() > 1) {
            variants.subList(1, variants.size()).clear();
        }
        if (!variants.isEmpty()) {
            product.selectedVariantId = variants.get(0).getVariants_Id();
        }
        return product;
    }
}
