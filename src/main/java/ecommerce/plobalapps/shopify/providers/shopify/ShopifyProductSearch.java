package ecommerce.plobalapps.shopify.providers.shopify;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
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

    /** One Storefront product (of PRODUCT_FIELDS) as the app's ProductModel. */
    public static ProductModel toProduct(JSONObject node, boolean defaultVariantOnly) throws JSONException {
        ProductModel product = new ProductModel();
        product.setProduct_id(node.getString("id"));
        product.setProductHandle(node.optString("handle"));
        product.setTitle(node.optString("title"));
        product.setVendor(node.optString("vendor"));
        product.shopProductType = node.optString("productType");
        product.setDescription(node.optString("description"));
        product.setCreated_at(node.optString("createdAt"));
        JSONArray tags = node.optJSONArray("tags");
        product.setTags(tags == null ? "" : join(tags));
        product.isOutOfStock = !node.optBoolean("availableForSale", true);

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionNodes = node.optJSONArray("options");
        for (int i = 0; optionNodes != null && i < optionNodes.length(); i++) {
            ProductOptions option = new ProductOptions();
            option.setName(optionNodes.getJSONObject(i).getString("name"));
            option.setPosition(i + 1);
            option.setValues(strings(optionNodes.getJSONObject(i).getJSONArray("values")));
            options.add(option);
        }
        product.setOptionList(options);

        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageEdges = node.has("images") ? node.getJSONObject("images").getJSONArray("edges") : new JSONArray();
        for (int i = 0; i < imageEdges.length(); i++) {
            JSONObject image = imageEdges.getJSONObject(i).getJSONObject("node");
            ImageInfo info = new ImageInfo();
            info.setImageId(image.optString("id"));
            info.setSrc(image.getString("url"));
            info.setOriginalSrc(image.getString("url"));
            images.add(info);
        }
        product.setImageInfoList(images);
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }

        ArrayList<Variant> variants = new ArrayList<>();
        JSONArray variantEdges = node.has("variants") ? node.getJSONObject("variants").getJSONArray("edges") : new JSONArray();
        for (int i = 0; i < variantEdges.length() && !(defaultVariantOnly && i > 0); i++) {
            JSONObject v = variantEdges.getJSONObject(i).getJSONObject("node");
            Variant variant = new Variant();
            variant.setVariants_Id(v.getString("id"));
            variant.setTitle(v.optString("title"));
            variant.setPrice(Float.parseFloat(v.getJSONObject("price").getString("amount")));
            JSONObject compareAt = v.optJSONObject("compareAtPrice");
            variant.setOriginal_price(compareAt == null ? variant.getPrice() : Float.parseFloat(compareAt.getString("amount")));
            ArrayList<ProductOptions> selected = new ArrayList<>();
            JSONArray selectedNodes = v.optJSONArray("selectedOptions");
            for (int j = 0; selectedNodes != null && j < selectedNodes.length(); j++) {
                // a variant's option by its name as the value it has ("M"), as ProductListParser gives it
                ProductOptions option = new ProductOptions();
                option.setName(selectedNodes.getJSONObject(j).getString("value"));
                option.setPosition(j + 1);
                ArrayList<String> value = new ArrayList<>();
                value.add(selectedNodes.getJSONObject(j).getString("value"));
                option.setValues(value);
                selected.add(option);
            }
            variant.setOptionList(selected);
            if (v.optJSONObject("image") != null) {
                variant.setImageInfoArrayList(new ArrayList<>(java.util.Collections.singletonList(ProductListParser.image(v.getJSONObject("image")))));
            }
            variants.add(variant);
        }
        product.setVariantList(variants);
        if (!variants.isEmpty()) {
            product.selectedVariantId = variants.get(0).getVariants_Id();
        }
        product.setIsAllDetailsAvailable(false);
        return product;
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static String join(JSONArray array) throws JSONException {
        return String.join(",", strings(array));
    }
}
