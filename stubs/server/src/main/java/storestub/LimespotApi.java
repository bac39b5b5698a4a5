package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in (stubs/server) for Limespot's recommendations API:
 * GET limespot-api/recommendations?type=&limit= with "Authorization: Bearer <token>" (a token the
 * backend's limespot/token issued) answers product ids of the store: Popular the best sellers,
 * NewArrival the newest, YouMayLike the products on sale, each through the shop's GraphQL query.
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
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !data.limespotTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            StoreServer.send(exchange, 401, "{\"error\":1,\"message\":\"Invalid token\"}");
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
            default:
                StoreServer.send(exchange, 400, "{\"error\":1,\"message\":\"Unknown type\"}");
                return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        Map<String, Object> result = graphQL.execute("{ products(first: " + limit + ", " + arguments + ") { edges { node { id } } } }", null, null);
        List<Object> ids = new ArrayList<>();
        Map<String, Object> products = (Map<String, Object>) ((Map<String, Object>) result.get("data")).get("products");
        for (Map<String, Object> edge : (List<Map<String, Object>>) products.get("edges")) {
            ids.add(((Map<String, Object>) edge.get("node")).get("id"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("product_ids", ids);
        StoreServer.send(exchange, 200, new Gson().toJson(reply));
    }
}
