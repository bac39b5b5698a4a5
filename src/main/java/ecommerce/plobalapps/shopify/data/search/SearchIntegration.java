/*
 * Static helpers shared by the Boost Commerce and Searchspring fetchers: building filter
 * parameters, sending the GET, and shaping products and variants into the app's models. The page
 * number travels through the reply as the TAG string that page() builds and pageOf() reads back,
 * so the two must stay in step.
 */
package ecommerce.plobalapps.shopify.data.search;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.network.RequestClient;

/** What the search integrations' product fetches share: the filter query, the request, the answer. */
abstract class SearchIntegration {

    /** The chosen values of the filters as query parameters, each as prefix + field + suffix = value. */
    static String filterQuery(ArrayList<FilterModel> filters, String prefix, String suffix) {
        StringBuilder query = new StringBuilder();
        for (FilterModel filter : filters) {
            // A filter without a name falls back to its id. Likewise, each chosen value is sent as
            // its value, or as its label when the value is empty.
            String field = TextUtils.isEmpty(filter.getName()) ? filter.id : filter.getName();
            for (FilterValueModel value : filter.getSelectedValues()) {
                // Every chosen value becomes its own parameter, joined by &, so a repeated name
                // carries a multi-select choice. No filters, or no chosen values, give an empty
                // string.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(Uri.encode(prefix + field + suffix)).append('=')
                        .append(Uri.encode(TextUtils.isEmpty(value.getValue()) ? value.label : value.getValue()));
            }
        }
        return query.toString();
    }

    /** GETs url with the query appended; the answer's JSON, or an IOException for a failed request. */
    static JSONObject get(String url, String query) throws IOException, JSONException {
        // A url that already has a query string gets the new parameters after &, and any other url
        // gets them after ?.
        String full = url + (url.contains("?") ? "&" : "?") + query;
        return new JSONObject(RequestClient.fetch(new Request.Builder().url(full).get().build()));
    }

    /** A list screen's page: object1 the products, object2 {REQUEST_STATUS, products_end, TAG (the next page)}. */
    static ConfigModel page(ArrayList<ProductModel> products, boolean ended, int nextPage) throws JSONException {
        ConfigModel model = new ConfigModel();
        model.object1 = products;
        model.object2 = new JSONObject().put("REQUEST_STATUS", true).put("products_end", ended).put("TAG", String.valueOf(nextPage));
        return model;
    }

    static int pageOf(String tag) {
        // A tag that is not a number makes parseInt throw, which fails the fetch that called it.
        return TextUtils.isEmpty(tag) ? 1 : Integer.parseInt(tag);
    }

    static ProductModel product(String id, String title, String handle, String imageUrl) {
        ProductModel product = new ProductModel();
        product.setProduct_id(id);
        product.setTitle(title);
        product.setProductHandle(handle);
        // Without an image url the product gets no ImageInfo and keeps whatever image fields
        // ProductModel starts with.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageInfo image = new ImageInfo();
            image.setSrc(imageUrl);
            image.setOriginalSrc(imageUrl);
            ArrayList<ImageInfo> images = new ArrayList<>();
            images.add(image);
            product.setImageInfo(image);
            product.setImageInfoList(images);
        }
        // Callers add their variants to this fresh list.
        product.setVariantList(new ArrayList<>());
        return product;
    }

    static Variant variant(String id, String title, String price, String compareAtPrice, int position) {
        Variant variant = new Variant();
        variant.setVariants_Id(id);
        variant.setTitle(title);
        variant.setPosition(position);
        variant.setPrice(amount(price));
        variant.setOriginal_price(amount(compareAtPrice));
        return variant;
    }

    private static float amount(String value) {
        // An empty price or the text null reads as 0. Any other text that is not a number makes
        // parseFloat throw.
        return TextUtils.isEmpty(value) || value.equals("null") ? 0f : Float.parseFloat(value);
    }
}
