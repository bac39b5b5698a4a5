package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of the stand-in (stubs/server) for the store's script host: POST scripts/deeplink?store=
 * with {path, query} answers the app screen that a link of the shop's site opens ({link_type, id}),
 * from deeplinks.json; a path it does not know gets 404 and an error.
 */
class Scripts {
    private final Gson gson = new Gson();
    private final Map<String, Object> deepLinks;

    @SuppressWarnings("unchecked")
    Scripts() throws IOException {
        try (Reader reader = new InputStreamReader(Scripts.class.getResourceAsStream("deeplinks.json"), StandardCharsets.UTF_8)) {
            deepLinks = gson.fromJson(reader, Map.class);
        }
    }

    @SuppressWarnings("unchecked")
    void handle(HttpExchange exchange, String path, String shopDomain) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (!"POST".equals(exchange.getRequestMethod()) || !"scripts/deeplink".equals(path)) {
            StoreServer.send(exchange, 404, "{\"error\":\"No such script\"}");
            return;
        }
        if (query == null || !query.equals("store=" + shopDomain)) {
            StoreServer.send(exchange, 400, "{\"error\":\"Unknown store\"}");
            return;
        }
        Map<String, Object> request = gson.fromJson(StoreServer.body(exchange), Map.class);
        Object link = request != null ? deepLinks.get(String.valueOf(request.get("path"))) : null;
        if (link == null) {
            StoreServer.send(exchange, 404, "{\"error\":\"No app screen for this link\"}");
            return;
        }
        StoreServer.send(exchange, 200, gson.toJson(link));
    }
}
