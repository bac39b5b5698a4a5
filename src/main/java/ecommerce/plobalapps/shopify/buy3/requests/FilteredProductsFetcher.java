/*
 * Builds one GraphQL request per page and turns the reply into product models plus the
 * collection's details. Both public fetch methods, and the package-level fetch that a handle-based
 * caller uses, go through fetch. variables() assembles the page, sort and filter variables.
 * queryCollection runs the query off the main thread and hands back the collection object, and
 * fetch then parses its product edges. queryCollection, identifiers and collectionDetails are
 * static, so a collection-details request can reuse them with its own query.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * A collection's products, a page at a time (PAGE_SIZE after the given cursor), in the chosen
 * sort, narrowed by the collection's tags and, for the shop's own filters, by ProductFilter inputs
 * (the JSON of a filter value's input). The answer goes to a ProductsCallback on the main thread.
 */
public class FilteredProductsFetcher {
    /**
     * Sent as $first. The last-page flag comes from hasNextPage, not from whether fewer than 20
     * products came back.
     */
    static final int PAGE_SIZE = 20;
    /**
     * The fragment uses $variants and $identifiers, so any query that appends it must declare both
     * variables. Images are capped at five per product.
     */
    static final String PRODUCT_FIELDS = "fragment product on Product { id handle title vendor productType "
            + "descriptionHtml tags availableForSale createdAt options { name values } "
            + "images(first: 5) { edges { node { id url altText } } } "
            + "variants(first: $variants) { edges { node { id title price { amount currencyCode } "
            + "compareAtPrice { amount currencyCode } availableForSale quantityAvailable "
            + "selectedOptions { name value } } } } metafields(identifiers: $identifiers) { namespace key value } }";
    /**
     * $id and $handle are both optional here; variables() always sets exactly one of them.
     */
    private static final String QUERY = "query CollectionProducts($id: ID, $handle: String, $first: Int!, $after: String, "
            + "$sortKey: ProductCollectionSortKeys, $reverse: Boolean, $filters: [ProductFilter!], "
            + "$identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) { collection(id: $id, handle: $handle) { "
            + "id handle title metafields(identifiers: $identifiers) { namespace key value } "
            + "products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse, filters: $filters) { "
            + "edges { cursor node { ...product } } pageInfo { hasNextPage endCursor } } } } " + PRODUCT_FIELDS;

    private final GraphClient graphClient;
    /**
     * Passed to the ProductListParser that each reply creates.
     */
    private final Context context;
    private final String sourcePage;
    private final boolean showDefaultVariantOnly;

    /**
     * The queries go out through graphClient (the client is the store library's shop
     * client, which requests take along). showDefaultVariantOnly asks for each product's first variant alone.
     */
    public FilteredProductsFetcher(ShopifyClient client, GraphClient graphClient, Context context, String sourcePage,
                                   boolean showDefaultVariantOnly) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourcePage = sourcePage;
        this.showDefaultVariantOnly = showDefaultVariantOnly;
    }

    /** The page after cursor of the collection with this id. */
    public void fetchCollectionProducts(String collectionId, ConfigModel configModel, String cursor, String sort,
                                        String tags, ResponseCallbacks.ProductsCallback callback) {
        // Passes an empty filter list, so only the tags narrow this page.
        fetch(collectionId, null, new ArrayList<>(), configModel, cursor, sort, tags, callback);
    }

    /** The page after cursor of the collection with this id, narrowed by the shop's filters. */
    public void fetchFilteredProducts(List<JSONObject> productFilters, String collectionId, ConfigModel configModel,
                                      String cursor, String sort, String tags, ResponseCallbacks.ProductsCallback callback) {
        fetch(collectionId, null, productFilters, configModel, cursor, sort, tags, callback);
    }

    /**
     * The collection is named by id or, when id is null or empty, by handle. That same value names
     * the collection in the error when none comes back.
     */
    void fetch(String id, String handle, List<JSONObject> productFilters, ConfigModel configModel, String cursor,
               String sort, String tags, ResponseCallbacks.ProductsCallback callback) {
        queryCollection(graphClient, QUERY, () -> variables(id, handle, productFilters, configModel, cursor, sort, tags),
                id != null ? id : handle, collection -> {
                    JSONObject products = collection.getJSONObject("products");
                    JSONArray edges = products.getJSONArray("edges");
                    ProductListParser parser = new ProductListParser(context);
                    ArrayList<ProductModel> list = new ArrayList<>();
                    for (int i = 0; i < edges.length(); i++) {
                        list.add(parser.parseProduct(edges.getJSONObject(i).getJSONObject("node"), sourcePage, false));
                    }
                    JSONObject pageInfo = products.getJSONObject("pageInfo");
                    // A null endCursor becomes "". Passed back as the cursor, "" sends no after
                    // variable and so would request the first page again; the third argument marks
                    // the last page.
                    String nextCursor = pageInfo.isNull("endCursor") ? "" : pageInfo.getString("endCursor");
                    // The third argument is true when there is no next page; the fourth is the
                    // collection's details, read from the same reply.
                    callback.onResponse(list, nextCursor, !pageInfo.getBoolean("hasNextPage"), collectionDetails(collection));
                }, callback::onError);
    }

    /**
     * Sends the query with the variables that variables writes and hands the reply's collection
     * to reply on the main thread; variables that can't be written, a failure and no collection
     * (name names it) go to onError.
     */
    static void queryCollection(GraphClient graphClient, String query, Callable<JSONObject> variables, String name,
                                io.reactivex.functions.Consumer<JSONObject> reply, java.util.function.Consumer<Throwable> onError) {
        JSONObject values;
        try {
            // Runs on the caller's thread, so a JSONException while building the variables reaches
            // onError synchronously, not on the main thread.
            values = variables.call();
        } catch (Exception e) {
            onError.accept(e);
            return;
        }
        // The mapper passes the whole data object through unchanged; picking out the collection
        // happens in the subscriber.
        graphClient.query(query, values, data -> data)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // optJSONObject gives null both when the key is missing and when the server
                    // answers collection: null, as it does for an unknown id or handle.
                    JSONObject collection = data.optJSONObject("collection");
                    if (collection == null) {
                        onError.accept(new IllegalArgumentException("No collection " + name));
                    } else {
                        reply.accept(collection);
                    }
                }, onError::accept);
    }

    JSONObject variables(String id, String handle, List<JSONObject> productFilters, ConfigModel configModel,
                         String cursor, String sort, String tags) throws JSONException {
        // With showDefaultVariantOnly each product brings one variant; otherwise it brings up to
        // 100.
        JSONObject variables = new JSONObject()
                .put("first", PAGE_SIZE)
                .put("variants", showDefaultVariantOnly ? 1 : 100)
                .put("identifiers", identifiers(configModel));
        // A non-empty id wins over the handle; an empty id counts as absent.
        if (!TextUtils.isEmpty(id)) {
            variables.put("id", id);
        } else {
            variables.put("handle", handle);
        }
        if (!TextUtils.isEmpty(cursor)) {
            variables.put("after", cursor);
        }
        if (!TextUtils.isEmpty(sort)) {
            // An unrecognised sort sets neither sortKey nor reverse, so the server's default order
            // applies.
            String key = sortKey(sort);
            if (key != null) {
                variables.put("sortKey", key);
                // For example, "price-descending" gives sortKey PRICE with reverse true, and
                // "price-ascending" gives PRICE with reverse false.
                variables.put("reverse", sort.toLowerCase(Locale.ROOT).contains("desc"));
            }
        }
        // The shop filters come first, followed by one tag filter per tag, all in a single list.
        JSONArray filters = new JSONArray();
        if (productFilters != null) {
            for (JSONObject filter : productFilters) {
                filters.put(filter);
            }
        }
        if (!TextUtils.isEmpty(tags)) {
            // For example, "sale, summer,," gives {tag:"sale"} and {tag:"summer"}: blank pieces
            // are dropped and the rest are trimmed.
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) {
                    filters.put(new JSONObject().put("tag", tag.trim()));
                }
            }
        }
        // With no filters the variable is left out entirely rather than sent as an empty list.
        if (filters.length() > 0) {
            variables.put("filters", filters);
        }
        return variables;
    }

    /** The collection sort key of a sort order such as "price-descending" or "best-selling". */
    static String sortKey(String sort) {
        // The checks run in order and the first match wins. A string containing both "price" and
        // "title" gives PRICE, and "created-descending" gives CREATED.
        String order = sort.toLowerCase(Locale.ROOT);
        if (order.contains("price")) return "PRICE";
        if (order.contains("title") || order.contains("alpha")) return "TITLE";
        if (order.contains("created")) return "CREATED";
        if (order.contains("best")) return "BEST_SELLING";
        if (order.contains("manual")) return "MANUAL";
        return null;
    }

    /** The metafield identifiers that configModel.object1 carries (HasMetafieldsIdentifier), as {namespace, key}. */
    static JSONArray identifiers(ConfigModel configModel) throws JSONException {
        JSONArray identifiers = new JSONArray();
        // A null config, a non-List object1 or list elements of another type are skipped. The
        // result is then an empty array, which is still sent because $identifiers is required.
        if (configModel != null && configModel.object1 instanceof List) {
            for (Object identifier : (List<?>) configModel.object1) {
                if (identifier instanceof Storefront.HasMetafieldsIdentifier) {
                    Storefront.HasMetafieldsIdentifier id = (Storefront.HasMetafieldsIdentifier) identifier;
                    identifiers.put(new JSONObject().put("namespace", id.getNamespace()).put("key", id.getKey()));
                }
            }
        }
        return identifiers;
    }

    /** The collection as the list screen reads it: object1 id, object2 title, object3 metafields, object4 handle. */
    static ConfigModel collectionDetails(JSONObject collection) {
        ConfigModel details = new ConfigModel();
        // optString gives "" for a missing field, so none of object1, object2 or object4 is ever
        // null.
        details.object1 = collection.optString("id");
        details.object2 = collection.optString("title");
        details.object4 = collection.optString("handle");
        ArrayList<MetaFieldModel> models = ProductListParser.metafields(collection.optJSONArray("metafields"));
        // With no metafields object3 is null, not an empty list, so readers must check for null.
        details.object3 = models.isEmpty() ? null : models;
        return details;
    }
}
