package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

/**
 * One product of the shop by its id (the shop's product(id:)), with its options, variants and
 * images, as a ProductModel; a product the shop does not have is an error.
 */
public class ProductByIdRequest {
    /** The product fields the product page shows. */
    public static final String PRODUCT_FIELDS = "id handle title vendor productType descriptionHtml tags"
            + " availableForSale createdAt options { name values } images(first: 50) { edges { node { id url } } }"
            + " variants(first: 100) { edges { node { id title sku availableForSale quantityAvailable"
            + " price { amount } compareAtPrice { amount } selectedOptions { name value } } } }";

    private final GraphClient graphClient;
    private final Context context;
    private final String sourceScreen;

    public ProductByIdRequest(ShopifyClient client, GraphClient graphClient, Context context, String sourceScreen) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    public Observable<ProductModel> fetch(String productId) throws JSONException {
        return graphClient.query("query($id: ID!) { product(id: $id) { " + PRODUCT_FIELDS + " } }",
                new JSONObject().put("id", productId), data -> {
                    JSONObject product = data.optJSONObject("product");
                    if (product == null) {
                        throw new IOException("No product with the id " + productId);
                    }
                    return toProductModel(product);
                }).execute();
    }

    /** Fetches the product and hands it (or the error) to the callback on the main thread. */
    public void fetchById(String productId, ConfigModel config, int selectedIndex, ShopifyCallbacks.OrderCallback callback) {
        try {
            deliver(fetch(productId), callback);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    static void deliver(Observable<?> request, ShopifyCallbacks.OrderCallback callback) {
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }

    /** A product of the shop's GraphQL reply (PRODUCT_FIELDS) as the app's model. */
    public static ProductModel toProductModel(JSONObject node) throws JSONException {
        ProductModel product = new ProductModel();
        product.setProduct_id(node.getString("id"));
        product.setProductHandle(node.optString("handle"));
        product.setTitle(node.optString("title"));
        product.setVendor(node.optString("vendor"));
        product.setProduct_type(node.optString("productType"));
        product.setDescription(node.optString("descriptionHtml"));
        product.setCreated_at(node.optString("createdAt"));
        JSONArray tags = node.optJSONArray("tags");
        ArrayList<String> tagList = new ArrayList<>();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagList.add(tags.getString(i));
        }
        product.setTags(String.join(",", tagList));
        product.isOutOfStock = !node.optBoolean("availableForSale", true);
        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionArray = node.optJSONArray("options");
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            JSONObject option = optionArray.getJSONObject(i);
            ArrayList<String> values = new ArrayList<>();
            JSONArray valueArray = option.getJSONArray("values");
            for (int j = 0; j < valueArray.length(); j++) {
                values.add(valueArray.getString(j));
            }
            options.add(option(option.getString("name"), i + 1, values));
        }
        product.setOptionList(options);
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (JSONObject image : nodes(node.optJSONObject("images"))) {
            ImageInfo info = new ImageInfo();
            info.setId(image.optString("id"));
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
        for (JSONObject node1 : nodes(node.optJSONObject("variants"))) {
            variants.add(toVariant(node1));
        }
        product.setVariantList(variants);
        product.setIsAllDetailsAvailable(true);
        return product;
    }

    /** A variant of the shop's GraphQL reply as the app's model: prices, options as name and one value. */
    public static Variant toVariant(JSONObject node) throws JSONException {
        Variant variant = new Variant();
        variant.setVariants_Id(node.getString("id"));
        variant.setTitle(node.optString("title"));
        float price = Float.parseFloat(node.getJSONObject("price").getString("amount"));
        JSONObject compareAt = node.optJSONObject("compareAtPrice");
        variant.setPrice(price);
        variant.setOriginal_price(compareAt == null ? price : Float.parseFloat(compareAt.getString("amount")));
        variant.setTotal_discount(variant.getOriginal_price() - price);
        // A variant whose stock the shop counts is in stock while it has some, or while it sells on.
        variant.setQuantityCheck(!node.isNull("quantityAvailable"));
        variant.setQuantity(node.optBoolean("availableForSale", true) ? Math.max(1, node.optInt("quantityAvailable")) : 0);
        ArrayList<ProductOptions> selected = new ArrayList<>();
        JSONArray selectedOptions = node.optJSONArray("selectedOptions");
        for (int i = 0; selectedOptions != null && i < selectedOptions.length(); i++) {
            JSONObject option = selectedOptions.getJSONObject(i);
            selected.add(option(option.getString("name"), i + 1,
                    new ArrayList<>(Collections.singletonList(option.getString("value")))));
        }
        variant.setOptionList(selected);
        return variant;
    }

    private static ProductOptions option(String name, int position, ArrayList<String> values) {
        ProductOptions option = new ProductOptions();
        option.setName(name);
        option.setPosition(position);
        option.setValues(values);
        return option;
    }

    /** The nodes of a connection's edges; none for a missing connection. */
    static ArrayList<JSONObject> nodes(JSONObject connection) throws JSONException {
        ArrayList<JSONObject> nodes = new ArrayList<>();
        JSONArray edges = connection == null ? null : connection.optJSONArray("edges");
        for (int i = 0; edges != null && i < edges.length(); i++) {
            nodes.add(edges.getJSONObject(i).getJSONObject("node"));
        }
        return nodes;
    }
}
