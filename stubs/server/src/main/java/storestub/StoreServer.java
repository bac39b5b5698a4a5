package storestub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two servers the app talks to and that can't be had here: the store builder's
 * backend (init, register-device, userrequest) and the shop's GraphQL API. It answers from the
 * store data file store.json. Plain HTTP serves both; TLS serves the GraphQL API where the app
 * calls "https://" + the shop domain, which the init reply gives as localhost and the TLS port.
 * Run alone: java storestub.StoreServer [httpPort [tlsPort]] (8180 and 8443 by default).
 */
public class StoreServer {
    private static final String PASSWORD = "stand-in";
    private final HttpServer http;
    private final HttpsServer https;
    private final File keyDir;
    public final StoreData data;
    private final Backend backend;
    private final ShopGraphQL graphQL;
    private final SearchApis searchApis;
    private final LimespotApi limespotApi;
    private final NostoApi nostoApi;
    /** The shop API's queries as they came, each as the host and port it was sent to, a space and the query. */
    public final List<String> shopRequests = new CopyOnWriteArrayList<>();

    public StoreServer(int httpPort, int tlsPort) throws Exception {
        keyDir = Files.createTempDirectory("store-stand-in").toFile();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        data = new StoreData("localhost:" + https.getAddress().getPort(),
                "http://localhost:" + http.getAddress().getPort() + "/");
        backend = new Backend(data);
        graphQL = new ShopGraphQL(data);
        searchApis = new SearchApis(data, graphQL);
        limespotApi = new LimespotApi(data, graphQL);
        nostoApi = new NostoApi(data, graphQL);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /** The backend's base URL, as the app's base_url setting takes it. */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The shop's domain, as the init reply gives it. */
    public String shopDomain() {
        return "localhost:" + https.getAddress().getPort();
    }

    /** Makes this JVM's TLS clients trust the stand-in's certificate. */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", new File(keyDir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** A self-signed certificate for localhost, made with the JDK's keytool. */
    private SSLContext sslContext() throws Exception {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        File keys = new File(keyDir, "keys.p12");
        File cert = new File(keyDir, "cert.pem");
        run(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", "stand-in", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "stand-in", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", new File(keyDir, "trust.p12").getPath(), "-storepass", PASSWORD);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/") && path.endsWith("/graphql.json")) {
                graphQL(exchange);
            } else if (path.startsWith("/search-apis/") && "GET".equals(exchange.getRequestMethod())) {
                searchApis.handle(exchange, path.substring("/search-apis/".length()));
            } else if (path.equals("/limespot-api/recommendations") && "GET".equals(exchange.getRequestMethod())) {
                limespotApi.recommendations(exchange);
            } else if (path.equals("/limespot-api/events") && "POST".equals(exchange.getRequestMethod())) {
                limespotApi.events(exchange);
            } else if (path.equals("/nosto-api/recommendations") && "GET".equals(exchange.getRequestMethod())) {
                nostoApi.recommendations(exchange);
            } else {
                backend.handle(exchange, path.substring(1));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"errors\":[{\"message\":\"" + e.getClass().getSimpleName() + "\"}]}");
        }
    }

    @SuppressWarnings("unchecked")
    private void graphQL(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("X-Shopify-Access-Token");
        }
        // Either token header is accepted here and compared with the one shop access token,
        // whereas Shopify keeps Storefront and Admin access tokens apart, each for its own API.
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || !token.equals(data.accessToken())) {
            send(exchange, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}]}");
            return;
        }
        Map<String, Object> request = new Gson().fromJson(body(exchange), Map.class);
        if (request == null || !(request.get("query") instanceof String)) {
            send(exchange, 400, "{\"errors\":[{\"message\":\"Parameter 'query' is missing\"}]}");
            return;
        }
        shopRequests.add(exchange.getRequestHeaders().getFirst("Host") + " " + request.get("query"));
        Map<String, Object> result = graphQL.execute((String) request.get("query"),
                (Map<String, Object>) request.get("variables"), (String) request.get("operationName"));
        send(exchange, 200, new Gson().toJson(result));
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
        int tlsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        StoreServer server = new StoreServer(httpPort, tlsPort);
        System.out.println("Store stand-in: backend " + server.baseUrl() + ", shop https://" + server.shopDomain());
    }
}
