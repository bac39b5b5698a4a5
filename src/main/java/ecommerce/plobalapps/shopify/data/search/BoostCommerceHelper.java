/*
 * Fetches a page of a collection's products from Boost Commerce through the shared
 * SearchIntegration helpers. fetchProducts builds the query string, GETs it against the
 * integration's url and maps each product, with its first image and every variant, into a
 * ProductModel. It then wraps the list with the end flag and the next page number through page().
 * buildFilterQuery produces the filterQuery string that fetchProducts appends unchanged.
 */
package ecommerce.plobalapps.shopify.data.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * A collection's products from Boost Commerce's filter API (the integration's url): the shop and
 * the collection as its scope, the chosen filter values as pf_t_<field>[], the collection sort
 * order as it is ("price-descending"), a page at a time.
 */
public class BoostCommerceHelper extends SearchIntegration {
    static final int PAGE_SIZE = 20;
    /**
     * One shared instance, created when the class loads; the helper keeps no per-request state.
     */
    private static final BoostCommerceHelper INSTANCE = new BoostCommerceHelper();

    public static BoostCommerceHelper getInstance() {
        return INSTANCE;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        // For a filter color with Red and Blue chosen, this gives
        // pf_t_color%5B%5D=Red&pf_t_color%5B%5D=Blue, because the brackets are encoded along with
        // the name.
        return filterQuery(filters, "pf_t_", "[]");
    }

    /** The page of pageTag ("" for the first); emits the page (see SearchIntegration.page). */
    public Observable<ConfigModel> fetchProducts(Context context, IntegrationsModel integration, CategoryModel category,
                                                 String pageTag, String filterQuery, String sort, boolean showOutOfStock,
                                                 String sourcePage) {
        return Observable.fromCallable(() -> {
            // pageTag is the TAG of the previous page's reply, parsed back to a number; an empty
            // tag starts at page 1.
            int page = pageOf(pageTag);
            StringBuilder query = new StringBuilder("shop=").append(Uri.encode(AppConfig.appDetails.getMyshopify_domain()))
                    .append("&collection_scope=").append(Uri.encode(category.getCategory_id()))
                    .append("&limit=").append(PAGE_SIZE).append("&page=").append(page);
            if (!TextUtils.isEmpty(sort)) {
                query.append("&sort=").append(Uri.encode(sort));
            }
            if (!showOutOfStock) {
                query.append("&pf_t_available[]=true");
            }
            if (!TextUtils.isEmpty(filterQuery)) {
                query.append('&').append(filterQuery);
            }
            JSONObject reply = get(integration.getUrl(), query.toString());
            JSONArray items = reply.getJSONArray("products");
            ArrayList<ProductModel> products = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray images = item.optJSONArray("images_info");
                // Only the first entry of images_info is kept; a product with no images gets no
                // image at all.
                ProductModel product = product(item.optString("id"), item.optString("title"), item.optString("handle"),
                        images != null && images.length() > 0 ? images.getJSONObject(0).optString("src") : "");
                product.setVendor(item.optString("vendor"));
                product.shopProductType = item.optString("product_type");
                JSONArray variants = item.optJSONArray("variants");
                for (int v = 0; variants != null && v < variants.length(); v++) {
                    JSONObject variant = variants.getJSONObject(v);
                    product.getVariantList().add(variant(variant.optString("id"), variant.optString("title"),
                            variant.optString("price"), variant.optString("compare_at_price"), v));
                }
                // A product without an available field counts as in stock.
                product.isOutOfStock = !item.optBoolean("available", true);
                products.add(product);
            }
            // The list ends once the pages so far cover total_product. Page 3 of 20 covers 60, so
            // 55 products end it. A missing total reads as 0 and ends the list at once.
            boolean ended = page * PAGE_SIZE >= reply.optInt("total_product");
            return page(products, ended, page + 1);
        });
    }
}
