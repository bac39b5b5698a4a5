package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in (stubs/server) for the search services a store can plug in (Liquid,
 * Klevu, Searchanise, InstantSearch+, Searchspring, Algolia, Boost Commerce):
 * GET search-apis/<service>?q=&page=&per_page=&available=&filter=name:value&sort_by=price-ascending
 * (price, title or created, -ascending or -descending) searches the store's products (all of them
 * for no q) through the shop's GraphQL products query (its sortKey and reverse) and answers one page of them (Storefront
 * product nodes) with has_next, the matching collections ("categories"), product titles that
 * hold the words ("suggestions") and the vendor and type counts of all matches ("facets").
 * A service the store doesn't list (search_services) gets a 404.
 */
class SearchApis {
    private static final String PRODUCTS = "query($q: String, $key: ProductSortKeys, $reverse: Boolean) { products(query: $q, sortKey: $key, reverse: $reverse) { edges { node {"
            + " id handle title vendor productType description tags availableForSale createdAt options { name values }"
            + " images(first: 10) { edges { node { id url } } } variants(first: 50) { edges { node { id title"
            + " price { amount } compareAtPrice { amount } availableForSale quantityAvailable selectedOptions { name value } } } } } } } }";
    /** The shop's sort key of each sort_by field. */
    private static final Map<String, String> SORT_KEYS = Map.of("price", "PRICE", "title", "TITLE", "created", "CREATED_AT");
    private static final String COLLECTIONS = "query($q: String) { collections(query: $q) { edges { node { id handle title } } } }";

    private final StoreData data;
    private final ShopGraphQL graphQL;
    private final Gson gson = new Gson();

    SearchApis(StoreData data, ShopGraphQL graphQL) {
        this.data = data;
        this.graphQL = graphQL;
    }

    @SuppressWarnings("unchecked")
    void handle(HttpExchange exchange, String service) throws IOException {
        if (!data.list(data.root, "search_services").contains(service)) {
            StoreServer.send(exchange, 404, "{\"error\":1,\"message\":\"No search service " + service + "\"}");
            return;
        }
        Map<String, String> query = Backend.query(exchange.getRequestURI().getRawQuery());
        String words = query.getOrDefault("q", "").trim();
        String search = words + ("true".equals(query.get("available")) ? " available_for_sale:true" : "");
        String sortBy = query.getOrDefault("sort_by", "");
        Map<String, Object> variables = new LinkedHashMap<>(Map.of("q", search, "reverse", sortBy.endsWith("descending")));
        variables.put("key", SORT_KEYS.get(sortBy.replaceAll("-(a|de)scending$", "")));
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> edge : edges(graphQL.execute(PRODUCTS, variables, null), "products")) {
            Map<String, Object> product = (Map<String, Object>) edge.get("node");
            String filter = query.get("filter");
            if (filter == null || filter.equals("vendor:" + product.get("vendor")) || filter.equals("type:" + product.get("productType"))) {
                matches.add(product);
            }
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        int from = Math.min(matches.size(), (page - 1) * perPage);
        int to = Math.min(matches.size(), from + perPage);

        List<String> suggestions = new ArrayList<>();
        Map<String, Integer> vendors = new TreeMap<>();
        Map<String, Integer> types = new TreeMap<>();
        for (Map<String, Object> product : matches) {
            suggestions.add(product.get("title").toString().toLowerCase(Locale.ROOT));
            vendors.merge(product.get("vendor").toString(), 1, Integer::sum);
            types.merge(product.get("productType").toString(), 1, Integer::sum);
        }
        List<Map<String, Object>> categories = new ArrayList<>();
        for (Map<String, Object> edge : edges(graphQL.execute(COLLECTIONS, Map.of("q", words), null), "collections")) {
            categories.add((Map<String, Object>) edge.get("node"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("products", matches.subList(from, to));
        reply.put("page", page);
        reply.put("has_next", to < matches.size());
        reply.put("total", matches.size());
        reply.put("suggestions", suggestions);
        reply.put("categories", categories);
        reply.put("facets", List.of(Map.of("name", "vendor", "values", vendors), Map.of("name", "type", "values", types)));
        StoreServer.send(exchange, 200, gson.toJson(reply));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> edges(Map<String, Object> result, String field) {
        Map<String, Object> connection = (Map<String, Object>) ((Map<String, Object>) result.get("data")).get(field);
        return (List<Map<String, Object>>) connection.get("edges");
    }
}
