package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in of the search integrations' product services, on the backend's address and without
 * headers: "GET searchspring/search.json" (Searchspring's search API: bgfilter.collection_id,
 * filter.<field>, sort.<field>=asc|desc, page, resultsPerPage; answers results and pagination)
 * and "GET boost/filter" (Boost Commerce's filter API: collection_scope, pf_t_<field>[], sort
 * such as price-ascending, page, limit; answers products and total_product). Both work over a
 * collection's products of the store data; a filter field is tag, vendor, product_type,
 * available or a variant option's name, or the shop's filter label that the app's filter sheet
 * sends for it (Tag, Vendor, Product type, Availability: In stock or Out of stock).
 */
class SearchProviders {
    private final StoreData data;
    private final Gson gson = new Gson();

    SearchProviders(StoreData data) {
        this.data = data;
    }

    /** Answers a search integration's request; false for any other path. */
    boolean handle(HttpExchange exchange, String path) throws IOException {
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("search/products")) {
            searchProducts(exchange);
            return true;
        }
        if (!"GET".equals(exchange.getRequestMethod())
                || !(path.equals("searchspring/search.json") || path.equals("boost/filter"))) {
            return false;
        }
        // Only the collection, filter, sort and paging parameters are read; a q search term and
        // siteId are ignored, whereas the Searchspring search API searches by q within the site
        // that siteId names.
        List<String[]> params = params(exchange.getRequestURI().getRawQuery());
        boolean boost = path.startsWith("boost");
        Map<String, Object> collection = data.find("collections", "id", first(params, boost ? "collection_scope" : "bgfilter.collection_id"));
        if (collection == null) {
            StoreServer.send(exchange, 404, "{\"error\":\"unknown collection\"}");
            return true;
        }
        List<Map<String, Object>> products = new ArrayList<>();
        for (Object id : (List<?>) collection.get("products")) {
            Map<String, Object> product = data.find("products", "id", id);
            if (matches(product, params, boost ? "pf_t_" : "filter.", boost ? "[]" : "")
                    && (boost || !"1".equals(first(params, "bgfilter.available")) || Boolean.TRUE.equals(product.get("availableForSale")))) {
                products.add(product);
            }
        }
        sort(products, params, boost);
        int page = Integer.parseInt(orDefault(first(params, "page"), "1"));
        int size = Integer.parseInt(orDefault(first(params, boost ? "limit" : "resultsPerPage"), "20"));
        List<Map<String, Object>> shown = products.subList(Math.min(products.size(), (page - 1) * size),
                Math.min(products.size(), page * size));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (boost) {
            reply.put("total_product", products.size());
            List<Map<String, Object>> boostProducts = new ArrayList<>();
            for (Map<String, Object> product : shown) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", product.get("id"));
                item.put("title", product.get("title"));
                item.put("handle", product.get("handle"));
                item.put("vendor", product.get("vendor"));
                item.put("product_type", product.get("productType"));
                item.put("tags", product.get("tags"));
                item.put("available", product.get("availableForSale"));
                List<Map<String, Object>> images = new ArrayList<>();
                for (Map<String, Object> image : data.list(product, "images")) {
                    images.add(Map.of("src", image.get("url")));
                }
                item.put("images_info", images);
                List<Map<String, Object>> variants = new ArrayList<>();
                for (Map<String, Object> variant : data.list(product, "variants")) {
                    Map<String, Object> boostVariant = new LinkedHashMap<>();
                    boostVariant.put("id", variant.get("id"));
                    boostVariant.put("title", variant.get("title"));
                    boostVariant.put("price", variant.get("price"));
                    boostVariant.put("compare_at_price", variant.get("compareAtPrice"));
                    boostVariant.put("available", variant.get("availableForSale"));
                    variants.add(boostVariant);
                }
                item.put("variants", variants);
                boostProducts.add(item);
            }
            reply.put("products", boostProducts);
        } else {
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> product : shown) {
                Map<String, Object> variant = data.list(product, "variants").get(0);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("uid", product.get("id"));
                result.put("name", product.get("title"));
                result.put("handle", product.get("handle"));
                result.put("price", variant.get("price"));
                result.put("msrp", variant.get("compareAtPrice"));
                result.put("imageUrl", data.list(product, "images").isEmpty() ? "" : data.list(product, "images").get(0).get("url"));
                result.put("ss_available", Boolean.TRUE.equals(product.get("availableForSale")) ? "1" : "0");
                results.add(result);
            }
            int pages = Math.max(1, (products.size() + size - 1) / size);
            Map<String, Object> pagination = new LinkedHashMap<>();
            pagination.put("currentPage", page);
            pagination.put("totalPages", pages);
            pagination.put("nextPage", page < pages ? page + 1 : 0);
            reply.put("pagination", pagination);
            reply.put("results", results);
        }
        StoreServer.send(exchange, 200, gson.toJson(reply));
        return true;
    }

    /**
     * The builder backend's product search for the list screens ("POST search/products", with the
     * app's Api-Key and App-Id): body {query, sort, page, limit} where query is a filter query in
     * Algolia's syntax, clauses joined by AND, each a list of terms joined by OR: field:"value"
     * (tag, vendor, product_type, available or an option's name) or key ==collection id (or handle). Answers
     * the page's products (product nodes as the shop's API gives them), products_end and
     * next_page.
     */
    @SuppressWarnings("unchecked")
    private void searchProducts(HttpExchange exchange) throws IOException {
        Map<String, Object> backend = data.backend();
        if (!backend.get("api_key").equals(exchange.getRequestHeaders().getFirst("Api-Key"))
                || !backend.get("app_id").equals(exchange.getRequestHeaders().getFirst("App-Id"))) {
            StoreServer.send(exchange, 401, "{\"error\":1,\"message\":\"Invalid API key or app id\"}");
            return;
        }
        Map<String, Object> body = gson.fromJson(StoreServer.body(exchange), Map.class);
        String query = body.get("query") == null ? "" : body.get("query").toString().trim();
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> product : data.list(data.root, "products")) {
            if (matchesQuery(product, query)) {
                products.add(product);
            }
        }
        String sort = body.get("sort") == null ? "" : body.get("sort").toString();
        int dash = sort.indexOf('-');
        List<String[]> sortParam = new ArrayList<>();
        if (!sort.isEmpty()) {
            sortParam.add(new String[]{"sort", (dash < 0 ? sort : sort.substring(0, dash)) + (sort.contains("desc") ? "-descending" : "-ascending")});
        }
        sort(products, sortParam, true);
        String pageText = body.get("page") == null ? "" : body.get("page").toString();
        int page = pageText.isEmpty() ? 1 : Integer.parseInt(pageText);
        int limit = body.get("limit") == null ? 20 : ((Number) body.get("limit")).intValue();
        int end = Math.min(products.size(), page * limit);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", 0);
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> product : products.subList(Math.min(products.size(), (page - 1) * limit), end)) {
            // As the shop's API gives a product: its images and variants as connections.
            Map<String, Object> node = new LinkedHashMap<>(product);
            node.put("images", edges(data.list(product, "images")));
            node.put("variants", edges(data.list(product, "variants")));
            nodes.add(node);
        }
        reply.put("products", nodes);
        reply.put("products_end", end >= products.size());
        reply.put("next_page", String.valueOf(page + 1));
        StoreServer.send(exchange, 200, gson.toJson(reply));
    }

    private static Map<String, Object> edges(List<Map<String, Object>> items) {
        List<Map<String, Object>> edges = new ArrayList<>();
        for (Map<String, Object> item : items) {
            edges.add(Map.of("node", item));
        }
        return Map.of("edges", edges);
    }

    private boolean matchesQuery(Map<String, Object> product, String query) {
        if (query.isEmpty()) {
            return true;
        }
        for (String clause : query.split(" AND ")) {
            String terms = clause.trim().replaceAll("^\\(|\\)$", "");
            if (terms.isEmpty()) {
                continue;
            }
            boolean any = false;
            for (String term : terms.split(" OR ")) {
                int eq = term.indexOf("==");
                if (eq >= 0) {
                    String collectionKey = term.substring(eq + 2).trim();
                    Map<String, Object> collection = data.find("collections", "id", collectionKey);
                    collection = collection != null ? collection : data.find("collections", "handle", collectionKey);
                    any |= collection != null && ((List<?>) collection.get("products")).contains(product.get("id"));
                } else if (term.contains(":")) {
                    String field = term.substring(0, term.indexOf(':')).trim().toLowerCase(Locale.ROOT);
                    String value = term.substring(term.indexOf(':') + 1).trim().replace("\"", "").toLowerCase(Locale.ROOT);
                    any |= values(product, field).contains(value);
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** Whether the product has, for each filtered field, one of the values asked for it. */
    private boolean matches(Map<String, Object> product, List<String[]> params, String prefix, String suffix) {
        Map<String, List<String>> wanted = new LinkedHashMap<>();
        for (String[] param : params) {
            if (param[0].startsWith(prefix) && param[0].endsWith(suffix)) {
                String field = param[0].substring(prefix.length(), param[0].length() - suffix.length());
                wanted.computeIfAbsent(field.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(param[1].toLowerCase(Locale.ROOT));
            }
        }
        for (Map.Entry<String, List<String>> field : wanted.entrySet()) {
            if (values(product, field.getKey()).stream().noneMatch(field.getValue()::contains)) {
                return false;
            }
        }
        return true;
    }

    private List<String> values(Map<String, Object> product, String field) {
        List<String> values = new ArrayList<>();
        switch (field) {
            case "tag":
                for (Object tag : (List<?>) product.get("tags")) values.add(tag.toString().toLowerCase(Locale.ROOT));
                break;
            case "vendor":
            case "product_type":
            case "product type":
                values.add(product.get(field.equals("vendor") ? "vendor" : "productType").toString().toLowerCase(Locale.ROOT));
                break;
            case "available":
                values.add(String.valueOf(product.get("availableForSale")));
                break;
            case "availability":
                values.add(Boolean.TRUE.equals(product.get("availableForSale")) ? "in stock" : "out of stock");
                break;
            default:
                for (Map<String, Object> variant : data.list(product, "variants")) {
                    for (Map<String, Object> option : data.list(variant, "selectedOptions")) {
                        if (option.get("name").toString().equalsIgnoreCase(field)) {
                            values.add(option.get("value").toString().toLowerCase(Locale.ROOT));
                        }
                    }
                }
        }
        return values;
    }

    private void sort(List<Map<String, Object>> products, List<String[]> params, boolean boost) {
        String field = null;
        boolean descending = false;
        for (String[] param : params) {
            if (boost && param[0].equals("sort")) {
                field = param[1].substring(0, param[1].indexOf('-') < 0 ? param[1].length() : param[1].indexOf('-'));
                descending = param[1].endsWith("descending");
            } else if (!boost && param[0].startsWith("sort.")) {
                field = param[0].substring("sort.".length());
                descending = param[1].equals("desc");
            }
        }
        Comparator<Map<String, Object>> order;
        if ("price".equals(field)) {
            order = Comparator.comparingDouble(p -> Double.parseDouble(data.list(p, "variants").get(0).get("price").toString()));
        } else if ("title".equals(field) || "name".equals(field)) {
            order = Comparator.comparing(p -> p.get("title").toString());
        } else if ("created".equals(field)) {
            order = Comparator.comparing(p -> p.get("createdAt").toString());
        } else {
            return;
        }
        products.sort(descending ? order.reversed() : order);
    }

    private static List<String[]> params(String text) {
        List<String[]> params = new ArrayList<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.add(new String[]{URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)});
            }
        }
        return params;
    }

    private static String first(List<String[]> params, String name) {
        for (String[] param : params) {
            if (param[0].equals(name)) return param[1];
        }
        return null;
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
