package storestub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in for the store builder's backend and the shop's GraphQL API (stubs/server):
 * the store data file, store.json, with "{shop_domain}" replaced by this server's TLS address,
 * "{base_url}" by its backend address and "{in_three_days}" by the time (epoch milliseconds) three
 * days after the server started.
 */
public class StoreData {
    final Map<String, Object> root;
    /** Devices that register-device has registered: token and mac id. */
    final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    /** Requests that userrequest received. */
    final List<Map<String, Object>> userRequests = new CopyOnWriteArrayList<>();
    /** Customer access tokens that customerAccessTokenCreate and customerUpdate issued: token to customer id. */
    final Map<String, String> customerTokens = new ConcurrentHashMap<>();
    /** Referral codes that referral requests accepted: code, store and customer email. */
    final List<Map<String, Object>> referrals = new CopyOnWriteArrayList<>();
    /** Limespot tokens that limespot/token issued. */
    final List<String> limespotTokens = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    StoreData(String shopDomain, String baseUrl) {
        try (Reader reader = new InputStreamReader(StoreData.class.getResourceAsStream("store.json"), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            root = new Gson().fromJson(text.toString().replace("{shop_domain}", shopDomain).replace("{base_url}", baseUrl)
                    .replace("{in_three_days}", String.valueOf(System.currentTimeMillis() + 3 * 86_400_000L)),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("store.json", e);
        }
    }

    public List<Map<String, String>> devices() {
        return devices;
    }

    public List<Map<String, Object>> userRequests() {
        return userRequests;
    }

    public List<Map<String, Object>> referrals() {
        return referrals;
    }

    public List<String> limespotTokens() {
        return limespotTokens;
    }

    /** The customer of this email, or null; tests read and set its fields. */
    public Map<String, Object> customer(String email) {
        return find("customers", "email", email);
    }

    /** The store app entry (code, app, configs ...) whose app has this app id, or null. */
    Map<String, Object> appById(String appId) {
        for (Map<String, Object> entry : list(backend(), "apps")) {
            if (map(entry, "app").get("app_id").equals(appId)) {
                return entry;
            }
        }
        return null;
    }

    /** The store app entry whose shop has this domain, or null. */
    Map<String, Object> appByShop(String domain) {
        for (Map<String, Object> entry : list(backend(), "apps")) {
            if (map(map(map(entry, "app"), "dependency_json"), "ecomm").get("myshopify_domain").equals(domain)) {
                return entry;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> map(Map<String, Object> from, String key) {
        return (Map<String, Object>) from.get(key);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(Map<String, Object> from, String key) {
        Object value = from.get(key);
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    Map<String, Object> backend() {
        return map(root, "backend");
    }

    /** The variant with this id, with its product; null when no product has it. */
    Map<String, Object> variant(Object id) {
        for (Map<String, Object> product : list(root, "products")) {
            for (Map<String, Object> variant : list(product, "variants")) {
                if (variant.get("id").equals(id)) {
                    Map<String, Object> withProduct = new LinkedHashMap<>(variant);
                    withProduct.put("product", product);
                    return withProduct;
                }
            }
        }
        return null;
    }

    Map<String, Object> shop() {
        return map(root, "shop");
    }

    /** The item of root[key] whose field equals value, or null. */
    Map<String, Object> find(String key, String field, Object value) {
        for (Map<String, Object> item : list(root, key)) {
            if (value != null && value.equals(item.get(field))) {
                return item;
            }
        }
        return null;
    }

    /** The shop's access token, which the init reply hands the app. */
    String accessToken() {
        for (Map<String, Object> app : list(backend(), "apps")) {
            return (String) map(map(map(app, "app"), "dependency_json"), "ecomm").get("access_token");
        }
        return null;
    }
}
