package storestub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in for the store builder's backend and the shop's GraphQL API (stubs/server):
 * the store data file, store.json, with "{shop_domain}" replaced by this server's TLS address.
 */
public class StoreData {
    final Map<String, Object> root;
    /** Devices that register-device has registered: token and mac id. */
    final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    /** Requests that userrequest received. */
    final List<Map<String, Object>> userRequests = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    StoreData(String shopDomain) {
        try (Reader reader = new InputStreamReader(StoreData.class.getResourceAsStream("store.json"), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            root = new Gson().fromJson(text.toString().replace("{shop_domain}", shopDomain),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("store.json", e);
        }
    }

    public List<Map<String, String>> devices() {
        return devices;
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
