package ecommerce.plobalapps.shopify.providers.search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ecommerce.plobalapps.shopify.providers.shopify.ShopifyProductSearch;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.RequestClient;

/**
 * One page of a search service's results for some keywords (GET url?q=&page=&per_page=
 * &available=&filter=&sort_by=, sort_by a sort option's, such as price-ascending): the service
 * answers products (Storefront product nodes), has_next, matching collections, suggestions and facets. The search screens get a ConfigModel: the
 * products (object1, ArrayList of ProductModel), the extras (object2: keywords, REQUEST_STATUS,
 * TAG the next page and products_end), the collections (object3, ArrayList of CategoryModel),
 * the suggestions (object4, ArrayList of String) and the facets (object5, ArrayList of
 * FilterModel). The tag is the page to fetch (empty for the first).
 */
public class SearchServiceRequest {
    static final int PAGE_SIZE = 20;

    protected final String url;
    protected final String keywords;
    protected final String tag;
    protected final boolean showOutOfStock;
    /** The sort option's sort_by; empty for the service's own order. */
    protected String sortBy = "";

    public SearchServiceRequest(String url, String keywords, String tag, boolean showOutOfStock) {
        this.url = url;
        this.keywords = keywords;
        this.tag = tag;
        this.showOutOfStock = showOutOfStock;
    }

    public Observable<ConfigModel> execute() {
        return execute("");
    }

    /** The page, narrowed to the products the filter ("name:value", empty for none) takes. */
    public Observable<ConfigModel> execute(String filter) {
        return Observable.fromCallable(() -> parse(fetch(filter)));
    }

    private JSONObject fetch(String filter) throws IOException, JSONException {
        HttpUrl.Builder address = HttpUrl.get(url).newBuilder()
                .addQueryParameter("q", keywords)
                .addQueryParameter("page", tag == null || tag.isEmpty() ? "1" : tag)
                .addQueryParameter("per_page", String.valueOf(PAGE_SIZE))
                .addQueryParameter("available", String.valueOf(!showOutOfStock));
        if (filter != null && !filter.isEmpty()) {
            address.addQueryParameter("filter", filter);
        }
        if (sortBy != null && !sortBy.isEmpty()) {
            address.addQueryParameter("sort_by", sortBy);
        }
        return new JSONObject(RequestClient.fetch(new Request.Builder().url(address.build()).build()));
    }

    /** The reply as the search screens take it; the parts a service doesn't show are left null. */
    protected ConfigModel parse(JSONObject reply) throws JSONException {
        ConfigModel result = new ConfigModel();
        result.object1 = ShopifyProductSearch.toProducts(nodes(reply.getJSONArray("products")), false);
        boolean hasNext = reply.optBoolean("has_next");
        result.object2 = new JSONObject().put("keywords", keywords).put("REQUEST_STATUS", true)
                .put("TAG", hasNext ? String.valueOf(reply.optInt("page", 1) + 1) : "")
                .put("products_end", !hasNext);
        result.object3 = categories(reply.optJSONArray("categories"));
        result.object4 = strings(reply.optJSONArray("suggestions"));
        result.object5 = facets(reply.optJSONArray("facets"));
        return result;
    }

    /** The products as connection edges, which ShopifyProductSearch reads. */
    private static JSONArray nodes(JSONArray products) throws JSONException {
        JSONArray edges = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            edges.put(new JSONObject().put("node", products.getJSONObject(i)));
        }
        return edges;
    }

    private static ArrayList<CategoryModel> categories(JSONArray array) {
        ArrayList<CategoryModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            CategoryModel category = new CategoryModel();
            category.setCategory_id(item.optString("id"));
            category.setHandle(item.optString("handle"));
            category.setCategory_name(item.optString("title"));
            category.setPosition(i);
            list.add(category);
        }
        return list;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static ArrayList<FilterModel> facets(JSONArray array) {
        ArrayList<FilterModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject facet = array.optJSONObject(i);
            FilterModel filter = new FilterModel();
            filter.id = facet.optString("name");
            filter.name = filter.id;
            filter.label = filter.id;
            JSONObject values = facet.optJSONObject("values");
            for (Iterator<String> it = values == null ? new ArrayList<String>().iterator() : values.keys(); it.hasNext(); ) {
                String value = it.next();
                filter.values.add(new FilterValueModel(value, filter.name + ":" + value, values.optInt(value)));
            }
            list.add(filter);
        }
        return list;
    }

    /** The filter string of the values checked in the filters ("name:value"; the first one). */
    public static String filterOf(ArrayList<FilterModel> filters) {
        for (int i = 0; filters != null && i < filters.size(); i++) {
            if (!filters.get(i).selectedValues.isEmpty()) {
                return filters.get(i).selectedValues.get(0).input;
            }
        }
        return "";
    }
}
