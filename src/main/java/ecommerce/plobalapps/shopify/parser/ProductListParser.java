package ecommerce.plobalapps.shopify.parser;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.model.CartLineDetailsModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Turns the shop's product JSON (a GraphQL product node: id, handle, title, vendor, productType,
 * descriptionHtml, tags, options, images, media and variants as connections, metafields) into the app's
 * ProductModel.
 */
public class ProductListParser {
    private final Context context;

    public ProductListParser(Context context) {
        this.context = context;
    }

    /**
     * The products of a JSON array of product nodes, or of a product connection ({edges}); a text
     * that is neither throws IllegalArgumentException (the home screen reads its cache unguarded).
     */
    public ArrayList<ProductModel> parseProducts(String response, String sourcePage) {
        try {
            String text = response.trim();
            JSONArray nodes = text.startsWith("[") ? new JSONArray(text) : nodesOf(new JSONObject(text));
            ArrayList<ProductModel> products = new ArrayList<>();
            for (int i = 0; i < nodes.length(); i++) {
                products.add(parseProduct(nodes.getJSONObject(i), sourcePage, false));
            }
            return products;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a product list", e);
        }
    }

    /** A cart line's discounts as the saved cart keeps them (each its discountTile and discountedAmount). */
    public ArrayList<CartLineDetailsModel> parseCartLineDetails(JSONArray details) {
        ArrayList<CartLineDetailsModel> lines = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.optJSONObject(i);
            if (detail != null) {
                CartLineDetailsModel line = new CartLineDetailsModel();
                line.setDiscountTile(detail.optString("discountTile"));
                line.setDiscountedAmount((float) detail.optDouble("discountedAmount", 0));
                lines.add(line);
            }
        }
        return lines;
    }

    /** One product; allDetailsAvailable marks a product whose whole details were fetched. */
    public ProductModel parseProduct(JSONObject node, String sourcePage, boolean allDetailsAvailable) throws JSONException {
        ProductModel product = new ProductModel();
        product.setProduct_id(node.optString("id"));
        product.setProductHandle(node.optString("handle"));
        product.setTitle(node.optString("title"));
        product.setVendor(node.optString("vendor"));
        product.shopProductType = node.optString("productType");
        product.setDescription(node.optString("descriptionHtml", node.optString("description")));
        product.setCreated_at(node.optString("createdAt"));
        JSONArray tags = node.optJSONArray("tags");
        if (tags != null) {
            product.setTags(tags.join(",").replace("\"", ""));
        }
        product.setIsAllDetailsAvailable(allDetailsAvailable);

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionArray = node.optJSONArray("options");
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            JSONObject optionJson = optionArray.getJSONObject(i);
            ProductOptions option = new ProductOptions();
            option.setName(optionJson.optString("name"));
            option.setPosition(i + 1);
            option.setValues(strings(optionJson.optJSONArray("values")));
            options.add(option);
        }
        product.setOptionList(options);

        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageNodes = nodesOf(node.optJSONObject("images"));
        for (int i = 0; i < imageNodes.length(); i++) {
            images.add(image(imageNodes.getJSONObject(i)));
        }
        // the product's videos (its media other than images) follow its images in the gallery
        JSONArray mediaNodes = nodesOf(node.optJSONObject("media"));
        for (int i = 0; i < mediaNodes.length(); i++) {
            JSONObject media = mediaNodes.getJSONObject(i);
            ImageInfo video = new ImageInfo();
            video.setSrc(media.optJSONObject("previewImage") == null ? "" : media.getJSONObject("previewImage").optString("url"));
            JSONArray sources = media.optJSONArray("sources");
            String embedUrl = media.optString("embedUrl");
            if ("VIDEO".equals(media.optString("mediaContentType")) && sources != null && sources.length() > 0) {
                video.setType("video");
                video.setVideoUrl(sources.getJSONObject(0).optString("url"));
            } else if ("EXTERNAL_VIDEO".equals(media.optString("mediaContentType"))) {
                // YouTube's player takes the video's id (its embed URL's last segment), the Vimeo extractor the page's URL
                video.setType(media.optString("host").toLowerCase(java.util.Locale.ROOT));
                video.setVideoUrl("youtube".equals(video.getType()) ? embedUrl.substring(embedUrl.lastIndexOf('/') + 1) : media.optString("originUrl"));
            } else {
                continue;
            }
            images.add(video);
        }
        product.setImageInfoList(images);
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }

        ArrayList<Variant> variants = new ArrayList<>();
        JSONArray variantNodes = nodesOf(node.optJSONObject("variants"));
        boolean anyAvailable = false;
        for (int i = 0; i < variantNodes.length(); i++) {
            Variant variant = variant(variantNodes.getJSONObject(i), i);
            anyAvailable |= variantNodes.getJSONObject(i).optBoolean("availableForSale", true);
            variants.add(variant);
        }
        product.setVariantList(variants);
        product.isOutOfStock = !node.optBoolean("availableForSale", anyAvailable || variants.isEmpty());

        JSONArray metafields = node.optJSONArray("metafields");
        if (metafields != null) {
            ArrayList<MetaFieldModel> models = metafields(metafields);
            for (MetaFieldModel model : models) {
                // the size chart's metafield ({content_type, data: [{url}]}) is the product's size chart
                if ("size_chart".equals(model.key)) {
                    product.setSize_chart_Json(model.value);
                }
            }
            product.setMetaFieldModelArrayList(models);
        }
        return product;
    }

    /** The metafields of the shop's reply ([{namespace key value}], its nulls left out); none for null. */
    public static ArrayList<MetaFieldModel> metafields(JSONArray metafields) {
        ArrayList<MetaFieldModel> models = new ArrayList<>();
        for (int i = 0; metafields != null && i < metafields.length(); i++) {
            JSONObject metafield = metafields.optJSONObject(i);
            if (metafield != null) {
                MetaFieldModel model = new MetaFieldModel();
                model.namespace = metafield.optString("namespace");
                model.key = metafield.optString("key");
                model.value = metafield.optString("value");
                models.add(model);
            }
        }
        return models;
    }

    private Variant variant(JSONObject node, int position) throws JSONException {
        Variant variant = new Variant();
        variant.setVariants_Id(node.optString("id"));
        variant.setTitle(node.optString("title"));
        variant.setPosition(position);
        variant.setPrice(amount(node.opt("price")));
        variant.setOriginal_price(amount(node.opt("compareAtPrice")));
        // the share of the compare-at price taken off, in percent (the screens' "% OFF" and the
        // compare-at price show only with one)
        if (variant.getOriginal_price() > variant.getPrice()) {
            variant.setTotal_discount((variant.getOriginal_price() - variant.getPrice()) * 100 / variant.getOriginal_price());
        }
        // A stock count is given only for variants whose stock the shop tracks.
        variant.setQuantityCheck(!node.isNull("quantityAvailable") && node.has("quantityAvailable"));
        variant.setQuantity(variant.isQuantityCheck() ? node.optInt("quantityAvailable") : 0);
        ArrayList<ProductOptions> selected = new ArrayList<>();
        JSONArray selectedOptions = node.optJSONArray("selectedOptions");
        for (int i = 0; selectedOptions != null && i < selectedOptions.length(); i++) {
            JSONObject selectedOption = selectedOptions.getJSONObject(i);
            // the screens read a variant's option by its name as the value it has ("M"), in the
            // product's option order
            ProductOptions option = new ProductOptions();
            option.setName(selectedOption.optString("value"));
            option.setPosition(i + 1);
            ArrayList<String> value = new ArrayList<>();
            value.add(selectedOption.optString("value"));
            option.setValues(value);
            selected.add(option);
        }
        variant.setOptionList(selected);
        JSONObject image = node.optJSONObject("image");
        if (image != null) {
            ArrayList<ImageInfo> images = new ArrayList<>();
            images.add(image(image));
            variant.setImageInfoArrayList(images);
        }
        return variant;
    }

    /** An image of the shop's reply ({id url}). */
    public static ImageInfo image(JSONObject node) {
        ImageInfo image = new ImageInfo();
        image.setId(node.optString("id"));
        image.setImageId(node.optString("id"));
        String url = node.optString("url", node.optString("originalSrc"));
        image.setSrc(url);
        image.setOriginalSrc(url);
        return image;
    }

    /** A money value ({amount}) or a plain number; 0 for none. */
    private static float amount(Object value) {
        if (value instanceof JSONObject) {
            value = ((JSONObject) value).optString("amount", "0");
        }
        if (value == null || value == JSONObject.NULL) {
            return 0f;
        }
        return Float.parseFloat(value.toString());
    }

    /** The nodes of a connection ({edges: [{node}]}), or an empty array. */
    static JSONArray nodesOf(JSONObject connection) throws JSONException {
        JSONArray nodes = new JSONArray();
        JSONArray edges = connection == null ? null : connection.optJSONArray("edges");
        for (int i = 0; edges != null && i < edges.length(); i++) {
            nodes.put(edges.getJSONObject(i).getJSONObject("node"));
        }
        return nodes;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    /**
     * Banners kept as a JSON array (the home screen stores its smart and custom banners so); a
     * banner of a collection (category, sub_categories, all_products) gets the category that its
     * tap opens, the collection of its banner_id.
     */
    public ArrayList<BannerModel> parseBanners(String response) {
        ArrayList<BannerModel> banners = new Gson().fromJson(response, new TypeToken<ArrayList<BannerModel>>() { }.getType());
        for (BannerModel banner : banners) {
            String type = String.valueOf(banner.getType_of_banner());
            if (type.equalsIgnoreCase(context.getString(R.string.category)) || type.equalsIgnoreCase(context.getString(R.string.sub_categories))
                    || type.equalsIgnoreCase(context.getString(R.string.all_products))) {
                CategoryModel category = new CategoryModel();
                category.setCategory_id(banner.getBanner_id());
                category.setCategory_name(banner.getBanner_name());
                category.setCategoryType(context.getString(R.string.category));
                banner.setCategoryModel(category);
            }
        }
        return banners;
    }
}
