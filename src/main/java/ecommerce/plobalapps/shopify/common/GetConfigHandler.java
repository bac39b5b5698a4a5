package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The current store app's configuration of one feature, from the backend's config/<name>
 * (with the extras as query parameters). "account" comes as its integrations
 * (object1, ArrayList of IntegrationsModel), product actions (object2, JSONObject) and feature
 * links (object3, JSONArray) and the store's customer-account setting (object4, String: optional,
 * required or disabled); "home_page" as its rows (object1, ArrayList of LayoutModel), settings
 * (object2, JSONObject) and flags (object4, JSONObject); "search" as its integration (object1,
 * IntegrationsModel, null for the shop's own search), settings (object2, JSONObject), filter
 * integration (object3) and reviews setup (object4); "pdp" as
 * its settings (object1, JSONObject), integrations (object2) and cross-sell integrations (object3),
 * each an ArrayList of IntegrationsModel, its reviews and subscription entries kept in the preferences; "cart" as its footer recommendations (object1), form
 * fields (object2), settings (object3, JSONObject) and rows above the total (object4), the lists
 * ArrayLists of IntegrationsModel; any other feature as the configuration's JSON text
 * (object1).
 * A feature the backend has no configuration of is an error.
 */
public class GetConfigHandler {
    private final Context context;
    private final String name;
    private final JSONObject extras;
    /** The last configuration fetched of each feature, by store app (a store switch or another code keeps none of the last app's). */
    private static final Map<String, ConfigModel> fetched = new ConcurrentHashMap<>();

    public GetConfigHandler(Context context, String name, JSONObject extras) {
        this.context = context.getApplicationContext();
        // the builder's feature keys are lower case: the screens name the search config by its label ("Search")
        this.name = name.toLowerCase(java.util.Locale.ROOT);
        this.extras = extras == null ? new JSONObject() : extras;
    }

    public Observable<ConfigModel> sendRequest() {
        return Observable.fromCallable(() -> {
            StringBuilder query = new StringBuilder("app_id=").append(encode(AppConfig.appDetails.getApp_id()));
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                query.append('&').append(encode(key)).append('=').append(encode(extras.get(key).toString()));
            }
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            JSONObject config = new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "config/" + encode(name), query.toString(), null).getJSONObject("config");
            ConfigModel model = parse(config);
            fetched.put(AppConfig.appDetails.getApp_id() + "/" + name, model);
            return model;
        });
    }

    /** The feature's configuration as last fetched, without a request; null before the first. */
    public ConfigModel getConfig() {
        return fetched.get(AppConfig.appDetails.getApp_id() + "/" + name);
    }

    private ConfigModel parse(JSONObject config) {
        ConfigModel model = new ConfigModel();
        saveProductActions(config);
        if (name.equals("account")) {
            JSONArray integrations = config.optJSONArray("integrations");
            model.object1 = integrations == null ? new ArrayList<IntegrationsModel>()
                    : new Gson().fromJson(integrations.toString(), new TypeToken<ArrayList<IntegrationsModel>>() { }.getType());
            model.object2 = config.optJSONObject("product_actions");
            model.object3 = config.optJSONArray("feature_links");
            model.object4 = config.optString("customer_account", null);
        } else if (name.equals("home_page")) {
            model.object1 = homeLayouts(config.optJSONArray("layouts"));
            model.object2 = config.optJSONObject("settings");
            model.object4 = config.optJSONObject("flags");
        } else if (name.equals("search")) {
            model.object1 = integration(config.optJSONObject("integration"));
            model.object2 = config.optJSONObject("settings");
            model.object3 = integration(config.optJSONObject("filter_integration"));
            model.object4 = config.optJSONObject("reviews");
            // the search screens' list layout ("search_v1.1": keyword and collection suggestions), the integration's
            JSONObject integration = config.optJSONObject("integration");
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(context.getString(R.string.integrations) + context.getString(R.string.search) + "layout_id",
                            integration == null ? "" : integration.optString("layout_id")).apply();
        } else if (name.equals("pdp")) {
            model.object1 = config.optJSONObject("settings");
            model.object2 = integrations(config.optJSONArray("integrations"));
            model.object3 = integrations(config.optJSONArray("cross_sell"));
            // the entries the screens read from the preferences: the reviews' settings
            // ("PDPreviews") and the selling plans' picker (the pdp tag + "subscription")
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("PDPreviews", config.optJSONObject("reviews") != null ? config.optJSONObject("reviews").toString() : "")
                    .putString(name + "subscription", config.optJSONObject("subscription") != null ? config.optJSONObject("subscription").toString() : "")
                    .apply();
        } else if (name.equals("cart")) {
            model.object1 = integrations(config.optJSONArray("footer_integrations"));
            model.object2 = integrations(config.optJSONArray("integrations"));
            model.object3 = config.optJSONObject("settings");
            model.object4 = integrations(config.optJSONArray("related_integrations"));
        } else if (name.equals("product") || name.equals("pdp")) {
            // The product list's and the product page's configs are read as JSON objects.
            model.object1 = config;
        } else {
            model.object1 = config.toString();
        }
        return model;
    }

    /**
     * The actions of the product cards (a JSON array of {type, layout_id}) that the home page's,
     * the product list's and the search's configs give, kept where their cards read them
     * (product_actions_home, _plp, _search).
     */
    private void saveProductActions(JSONObject config) {
        JSONArray actions = config.optJSONArray("product_actions");
        int key = name.equals("home_page") ? R.string.product_actions_home
                : name.equals("product") ? R.string.product_actions_plp
                : name.equals("search") ? R.string.product_actions_search : 0;
        if (actions != null && key != 0) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(context.getString(key), actions.toString()).apply();
        }
    }

    /** An integration of the config, its "details" as its details object; null for none. */
    private static IntegrationsModel integration(JSONObject json) {
        if (json == null) {
            return null;
        }
        IntegrationsModel integration = new Gson().fromJson(json.toString(), IntegrationsModel.class);
        integration.setDetailsObject(json.optJSONObject("details"));
        return integration;
    }

    /**
     * The home page's rows in order (each at its position): id, name, type, layout_id, limit, its
     * banners ("list") and its extra details (a collection row's collection is its id; a products
     * row names its products in extra_details.product_ids).
     */
    private ArrayList<LayoutModel> homeLayouts(JSONArray layouts) {
        ArrayList<LayoutModel> list = new ArrayList<>();
        for (int i = 0; layouts != null && i < layouts.length(); i++) {
            LayoutModel layout = new LayoutModel();
            layout.setPosition(i);
            layout = DynamicLayoutUtility.getInstance().getHomeLayoutModel(context, layout, layouts.optJSONObject(i), null);
            if (layout != null) {
                list.add(layout);
            }
        }
        return list;
    }

    /** The config's integrations; a local-delivery field gets its choice (date, time slot) as its details object. */
    private static ArrayList<IntegrationsModel> integrations(JSONArray integrations) {
        ArrayList<IntegrationsModel> list = integrations == null ? new ArrayList<>()
                : new Gson().fromJson(integrations.toString(), new TypeToken<ArrayList<IntegrationsModel>>() { }.getType());
        for (IntegrationsModel integration : list) {
            if ("local_delivery".equals(integration.getType())) {
                integration.setDetailsObject(new CartLocalDeliveryModel());
            }
        }
        return list;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
