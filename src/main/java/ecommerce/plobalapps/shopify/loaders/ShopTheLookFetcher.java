package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

/**
 * The product page's images by variant, when its config has a variant_image_automator: the
 * product's images from the shop, each given to the variants one of whose option values its alt
 * text names (as whole words, case aside). Emits the map of variant id to its images once; a
 * variant that no image names is left out, and the page shows the product's images for it.
 */
public class ShopTheLookFetcher {
    private final Context context;
    private final ProductModel product;

    /** config is the page's variant_image_automator, which switches this on and sets nothing else here. */
    public ShopTheLookFetcher(Context context, ProductModel product, JSONObject config) {
        this.context = context;
        this.product = product;
    }

    public Observable<HashMap<String, ArrayList<ImageInfo>>> fetch() {
        SDKUtility.getInstance(context);
        return SDKUtility.graphClient().query("query($id: ID!) { product(id: $id) { images(first: 250) { edges { node { id url altText } } } } }",
                new JSONObject(Map.of("id", product.getProduct_id())), data -> {
                    if (data.isNull("product")) {
                        throw new IOException("No product with the id " + product.getProduct_id());
                    }
                    return byVariant(data.getJSONObject("product").getJSONObject("images").getJSONArray("edges"));
                }).execute();
    }

    private HashMap<String, ArrayList<ImageInfo>> byVariant(JSONArray edges) throws org.json.JSONException {
        HashMap<String, ArrayList<ImageInfo>> images = new HashMap<>();
        for (int i = 0; i < edges.length(); i++) {
            JSONObject node = edges.getJSONObject(i).getJSONObject("node");
            String words = " " + node.optString("altText").toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
            for (Variant variant : product.getVariantList()) {
                for (ProductOptions option : variant.getOptionList()) {
                    String value = option.getName().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
                    if (!value.isEmpty() && words.contains(" " + value + " ")) {
                        ImageInfo image = new ImageInfo();
                        image.setId(node.getString("id"));
                        image.setImageId(node.getString("id"));
                        image.setSrc(node.getString("url"));
                        image.setOriginalSrc(node.getString("url"));
                        images.computeIfAbsent(variant.getVariants_Id(), id -> new ArrayList<>()).add(image);
                        break;
                    }
                }
            }
        }
        return images;
    }
}
