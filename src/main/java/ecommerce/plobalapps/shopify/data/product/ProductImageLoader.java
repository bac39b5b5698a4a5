/*
 * Builds a GraphQL call for one product by handle and turns the answer into that product's image
 * list. The request selects the shared product fields. The parse step rejects a missing product,
 * and also a sold-out one when out-of-stock products are hidden. It then hands the product JSON to
 * ProductListParser and returns the parsed images.
 */
package ecommerce.plobalapps.shopify.data.product;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import plobalapps.android.baselib.model.ImageInfo;

/**
 * The images of a product by its handle, for a related product's swatch; an unknown product, or
 * one sold out while sold-out products are hidden, is an error.
 */
public class ProductImageLoader {
    private final GraphClient graphClient;
    private final Context context;

    public ProductImageLoader(GraphClient graphClient, Context context) {
        this.graphClient = graphClient;
        this.context = context;
    }

    /**
     * handle must not be null, because Map.of rejects null values.
     */
    public GraphClient.Call<ArrayList<ImageInfo>> loadProductImages(String handle, boolean showOutOfStock, String cropType) {
        return graphClient.query("query($handle: String!) { product(handle: $handle) { "
                + ProductByIdRequest.PRODUCT_FIELDS + " } }", new JSONObject(Map.of("handle", handle)), data -> {
            JSONObject product = data.optJSONObject("product");
            if (product == null) {
                throw new IOException("No product with the handle " + handle);
            }
            // A product without availableForSale counts as available, because optBoolean falls
            // back to true.
            if (!showOutOfStock && !product.optBoolean("availableForSale", true)) {
                throw new IOException("The product " + handle + " is sold out");
            }
            return new ProductListParser(context).parseProduct(product, "", true).getImageInfoList();
        });
    }
}
