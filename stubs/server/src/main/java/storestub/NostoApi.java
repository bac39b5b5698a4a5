package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in (stubs/server) for Nosto's recommendations:
 * GET nosto-api/recommendations?slot=&product_id=&limit= answers the product ids of a slot that the
 * data file's "nosto" slots name: "related" the products sharing the product's type or a tag (the
 * shop's productRecommendations), "bestsellers" the best sellers, through the shop's GraphQL
 * query. An unknown slot gets a 404, a related slot without a known product a 400.
 */
class NostoApi {
    private final StoreData data;
    private final ShopGraphQL graphQL;

    NostoApi(StoreData data, ShopGraphQL graphQL) {
        this.data = data;
        this.graphQL = graphQL;
    }

    @SuppressWarnings("unchecked")
    void recommendations(HttpExchange exchange) throws IOException {
        Map<String, String> query = Backend.query(exchange.getRequestURI().getRawQuery());
        Object kind = data.map(data.map(data.root, "nosto"), "slots").get(query.getOrDefault("slot", ""));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<Object> ids = new ArrayList<>();
        if ("related".equals(kind)) {
            ids = graphQL.recommendedIds(query.getOrDefault("product_id", ""), limit);
            if (ids == null) {
                StoreServer.send(exchange, 400, "{\"error\":1,\"message\":\"Unknown product\"}");
                return;
            }
        } else if ("bestsellers".equals(kind)) {
            ids = graphQL.productIds(limit, "sortKey: BEST_SELLING");
        } else {
            StoreServer.send(exchange, 404, "{\"error\":1,\"message\":\"Unknown slot\"}");
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("product_ids", ids);
        StoreServer.send(exchange, 200, new Gson().toJson(reply));
    }
}
