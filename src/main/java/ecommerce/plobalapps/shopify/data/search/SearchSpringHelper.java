/*
 * Fetches a page of a collection's products from Searchspring, using the same shared helpers as
 * the Boost Commerce fetcher. Each result becomes a ProductModel with a single variant built from
 * its price and msrp. The reply's pagination.nextPage decides both the next TAG and whether the
 * list has ended.
 */
package ecommerce.plobalapps.shopify.data.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * A collection's products from Searchspring's search API (the integration's url, its value the
 * site id): the collection as a background filter, the chosen filter values as filter.<field>,
 * the sort as sort.<field>=asc|desc, a page at a time.
 */
public class SearchSpringHelper extends SearchIntegration {
    static final int PAGE_SIZE = 20;
    private static final SearchSpringHelper INSTANCE = new SearchSpringHelper();

    public static SearchSpringHelper getInstance() {
        return INSTANCE;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        // Filter names get no suffix here, e.g. filter.color=Red&filter.color=Blue for two chosen
        // colors.
        return filterQuery(filters, "filter.", "");
    }

    /** The page of pageTag ("" for the first); emits the page (see SearchIntegration.page). */
    public Observable<ConfigModel> fetchProducts(Context context, IntegrationsModel integration, CategoryModel category,
                                                 String pageTag, String filterQuery, String sort, boolean showOutOfStock,
                                                 String sourcePage) {
        return Observable.fromCallable(() -> {
            int page = pageOf(pageTag);
            StringBuilder query = new StringBuilder("siteId=").append(Uri.encode(integration.getValue()))
                    .append("&resultsFormat=native&resultsPerPage=").append(PAGE_SIZE).append("&page=").append(page)
                    .append("&bgfilter.collection_id=").append(Uri.encode(category.getCategory_id()));
            if (!showOutOfStock) {
                query.append("&bgfilter.available=1");
            }
            if (!TextUtils.isEmpty(sort)) {
                // The sort name is matched by the words it contains, checked in the order price,
                // then title or alpha, then created. price-descending gives sort.price=desc and
                // title-ascending gives sort.title=asc. A sort with none of these words, such as
                // best-selling, sends no sort at all.
                String order = sort.toLowerCase(Locale.ROOT);
                String field = order.contains("price") ? "price" : order.contains("title") || order.contains("alpha") ? "title"
                        : order.contains("created") ? "created" : null;
                if (field != null) {
                    // Any order without desc in it sorts ascending.
                    query.append("&sort.").append(field).append('=').append(order.contains("desc") ? "desc" : "asc");
                }
            }
            if (!TextUtils.isEmpty(filterQuery)) {
                query.append('&').append(filterQuery);
            }
            JSONObject reply = get(integration.getUrl(), query.toString());
            JSONArray results = reply.getJSONArray("results");
            ArrayList<ProductModel> products = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                ProductModel product = product(result.optString("uid"), result.optString("name"), result.optString("handle"),
                        result.optString("imageUrl"));
                // The one variant has an empty id and position 0, takes the product's name as its
                // title, and uses msrp as its compare-at price.
                product.getVariantList().add(variant("", result.optString("name"), result.optString("price"),
                        result.optString("msrp"), 0));
                // A result without ss_available counts as available; any value other than 1 marks
                // it out of stock.
                product.isOutOfStock = !"1".equals(result.optString("ss_available", "1"));
                products.add(product);
            }
            // A missing or zero nextPage reads as 0 and ends the list; any other value becomes the
            // TAG of the next request.
            int nextPage = reply.getJSONObject("pagination").optInt("nextPage");
            return page(products, nextPage == 0, nextPage);
        });
    }
}
