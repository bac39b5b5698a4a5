package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in (stubs/server) for Limespot's recommendations API:
 * GET limespot-api/recommendations?type=&limit= with "Authorization: Bearer <token>" (a token the
 * backend's limespot/token issued) answers product ids of the store: Popular the best sellers,
 * NewArrival the newest, YouMayLike the products on sale, each through the shop's GraphQL query;
 * for a product (product_id) Related, Upsell, CrossSell and BoughtTogether its recommendations
 * (the shop's productRecommendations), RecentViews the other products that the token's ItemView
 * events named, the latest first. POST limespot-api/events {event, product_id} records an event.
 * An unknown token gets a 401, an unknown type a 400.
 */
class LimespotApi {
    private final StoreData data;
    private final ShopGraphQL graphQL;

    LimespotApi(StoreData data, ShopGraphQL graphQL) {
        this.data = data;
        this.graphQL = graphQL;
    }

    @SuppressWarnings("unchecked")
    void recommendations(HttpExchange exchange) throws IOException {
        String auth = token(exchange);
        if (auth == null) {
            return;
        }
        Map<String, String> query = Backend.query(exchange.getRequestURI().getRawQuery());
        String arguments;
        switch (query.getOrDefault("type", "")) {
            case "Popular":
                arguments = "sortKey: BEST_SELLING";
                break;
            case "NewArrival":
                arguments = "sortKey: CREATED_AT, reverse: true";
                break;
            case "YouMayLike":
                arguments = "query: \"available_for_sale:true\"";
                break;
            case "Related":
            case "Upsell":
            case "CrossSell":
            case "BoughtTogether":
            case "RecentViews":
                productRow(exchange, auth, query);
                return;
            default:
                StoreServer.send(exchange, 400, "{\"error\":1,\"message\":\"Unknown type\"}");
                return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("product_ids", graphQL.productIds(limit, arguments));
        StoreServer.send(exchange, 200, new Gson().toJson(reply));
    }

    /** The product ids that each token's ItemView events named, the latest first. */
    private final Map<String, List<Object>> viewed = new ConcurrentHashMap<>();

    /** The request's Bearer token when limespot/token issued it; otherwise a 401 is sent and null answered. */
    private String token(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !data.limespotTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            StoreServer.send(exchange, 401, "{\"error\":1,\"message\":\"Invalid token\"}");
            return null;
        }
        return auth;
    }

    private void productRow(HttpExchange exchange, String auth, Map<String, String> query) throws IOException {
        String productId = query.getOrDefault("product_id", "");
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<Object> ids = new ArrayList<>();
        if ("RecentViews".equals(query.get("type"))) {
            for (Object id : viewed.getOrDefault(auth, List.of())) {
                if (!id.equals(productId) && ids.size() < limit) {
                    ids.add(id);
                }
            }
        } else {
            ids = graphQL.recommendedIds(productId, limit);
            if (ids == null) {
                StoreServer.send(exchange, 400, "{\"error\":1,\"message\":\"Unknown product\"}");
                return;
            }
        }
        StoreServer.send(exchange, 200, new Gson().toJson(Map.of("product_ids", ids)));
    }

    @SuppressWarnings("unchecked")
    void events(HttpExchange exchange) throws IOException {
        String auth = token(exchange);
        if (auth == null) {
            return;
        }
        Map<String, Object> event = new Gson().fromJson(StoreServer.body(exchange), Map.class);
        if (event != null && "ItemView".equals(event.get("event")) && event.get("product_id") != null) {
            List<Object> ids = viewed.computeIfAbsent(auth, token -> new CopyOnWriteArrayList<>());
            ids.remove(event.get("product_id"));
            ids.add(0, event.get("product_id"));
        }
        StoreServer.send(exchange, 200, "{\"error\":0}");
    }
}
