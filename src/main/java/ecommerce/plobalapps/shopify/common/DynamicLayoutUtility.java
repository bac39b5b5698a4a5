package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.sync.CartSync;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ThemeModel;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * Turns the store's menu arrangements (the drawer's {@code drawer_arrangement}, the categories
 * feature's elements) into the models the menus show.
 *
 * <p>An arrangement:
 * <pre>
 * {
 *   "layout_id": "drawer_1",          // the drawer's layout (the adapter's view type)
 *   "show_loginview": true,           // the login row on top of the drawer
 *   "loginview_config": {...},        // read by the drawer itself (drawer_v3)
 *   "theme": {"bg_color", "text_color", "icon_color", "submenu_levels"},
 *   "configuration": {"theme": {...}, "show_title", "show_sub_title", "thumbnail_type", ...},
 *   "elements": [ element, ... ]
 * }
 * </pre>
 * An element:
 * <pre>
 * {
 *   "type": "category" | "product" | "webview" | "feature_link" | "app_feature" | "group" ...,
 *   "id": collection or product id, app feature id of a feature link, feature path of an app feature,
 *   "handle": collection or product handle,
 *   "name": the title shown, "sub_title": ...,
 *   "url": the page of a web view,
 *   "show": false hides it,
 *   "icon": {"show", "url", "color"}, "theme": {...}, "configuration": {...},
 *   "extra_details": "multi_store" ...,
 *   "elements": [ sub-elements, same shape ]
 * }
 * </pre>
 */
public class DynamicLayoutUtility {
    private static DynamicLayoutUtility instance;

    private DynamicLayoutUtility() {
    }

    public static synchronized DynamicLayoutUtility getInstance() {
        if (instance == null) {
            instance = new DynamicLayoutUtility();
        }
        return instance;
    }

    /**
     * A home row from its JSON (id, name, type, layout_id, limit, extra_details: an object, or a
     * Limespot row's type, a web view row's method; url: a web view row's page, a data-source row's
     * layout id; shelf_multiplier, display_title; the banners under list; a tab banner's tabs or a
     * staggered row's columns under layouts, each a row of its own), set on model, which keeps its
     * position; null for a row without a type. cartSync is the device cart's link, which building a
     * row does not need.
     */
    public LayoutModel getHomeLayoutModel(Context context, LayoutModel model, JSONObject row, CartSync cartSync) {
        if (row == null || TextUtils.isEmpty(row.optString("type"))) {
            return null;
        }
        model.setId(row.optString("id"));
        model.setName(row.optString("name"));
        model.setType(row.optString("type"));
        model.setLayout_id(row.optString("layout_id", "1"));
        model.setLimit(row.optInt("limit", 10));
        model.setOriginalLimit(model.getLimit());
        JSONObject extra = row.optJSONObject("extra_details");
        model.setExtra_details(extra == null ? row.optString("extra_details") : extra.toString());
        model.setUrl(row.optString("url"));
        model.setShelf_multiplier(row.optInt("shelf_multiplier", 1));
        model.setDisplay_title(row.optBoolean("display_title"));
        JSONArray children = row.optJSONArray("layouts");
        if (children != null) {
            ArrayList<LayoutModel> layouts = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                LayoutModel child = new LayoutModel();
                child.setPosition(i);
                if (getHomeLayoutModel(context, child, children.optJSONObject(i), cartSync) != null) {
                    layouts.add(child);
                }
            }
            model.setLayoutModels(layouts);
        }
        JSONArray banners = row.optJSONArray("list");
        model.setList(banners == null ? new ArrayList<BannerModel>()
                : new Gson().fromJson(banners.toString(), new TypeToken<ArrayList<BannerModel>>() { }.getType()));
        // the collection that a banner's or the row's product list (its view all) opens
        for (BannerModel banner : model.getList()) {
            banner.setCategoryModel(getCollectionCategory(banner.getBanner_id(), banner.getBanner_name()));
        }
        model.setCategoryModel(getCollectionCategory(model.getId(), model.getName()));
        return model;
    }

    private CategoryModel getCollectionCategory(String id, String name) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setHandle("");
        category.setCategory_name(name);
        category.setCategoryType("category");
        return category;
    }

    /**
     * The drawer of an arrangement: object1 the entries (ArrayList of LayoutModel, each with its
     * CategoryModel), object2 the drawer's ThemeModel, object3 its CategoryConfigModel.
     */
    public Observable<ConfigModel> getDrawerArrangementList(final Context context, final JSONObject arrangement) {
        return Observable.fromCallable(() -> {
            ConfigModel model = new ConfigModel();
            model.setId(arrangement.optString("layout_id", ""));
            JSONObject theme = arrangement.optJSONObject("theme");
            if (theme != null) {
                model.object2 = ThemeModel.fromJson(theme);
            } else if (AppConfig.appDetails != null && AppConfig.appDetails.getMenuThemeModel() != null) {
                model.object2 = AppConfig.appDetails.getMenuThemeModel();
            } else {
                model.object2 = new ThemeModel();
            }
            JSONObject configuration = arrangement.optJSONObject("configuration");
            model.object3 = configuration != null ? getCategoryThemeConfig(configuration, null) : new CategoryConfigModel();
            JSONArray elements = arrangement.optJSONArray("elements");
            model.object1 = elements != null ? getCategoryElementsList(context, elements, "0")
                    : new ArrayList<LayoutModel>();
            return model;
        });
    }

    /**
     * A category list's configuration: the values {@code config} gives over those of
     * {@code parent} (which is left as it is; null for none).
     */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject config, CategoryConfigModel parent) {
        CategoryConfigModel model = new CategoryConfigModel();
        if (parent != null) {
            model.setTheme_model(parent.getThemeModel());
            model.setThumbnail_type(parent.getThumbnail_type());
            model.setThumbnail_view_type(parent.getThumbnail_view_type());
            model.setTitle_max_line_count(parent.getTitle_max_line_count());
            model.setShow_title(parent.isShow_title());
            model.setShow_sub_title(parent.isShow_sub_title());
            model.setShow_thumbnail_on_root(parent.isShow_thumbnail_on_root());
            model.setShow_thumbnail_on_children(parent.isShow_thumbnail_on_children());
            model.setIs_Subcategories_on_plp(parent.isIs_Subcategories_on_plp());
        }
        if (config == null) {
            return model;
        }
        JSONObject theme = config.optJSONObject("theme");
        if (theme != null) {
            model.setTheme_model(ThemeModel.fromJson(theme));
        }
        if (config.has("thumbnail_type")) {
            model.setThumbnail_type(config.optString("thumbnail_type"));
        }
        if (config.has("thumbnail_view_type")) {
            model.setThumbnail_view_type(config.optString("thumbnail_view_type"));
        }
        if (config.has("title_max_line_count")) {
            model.setTitle_max_line_count(config.optInt("title_max_line_count"));
        }
        if (config.has("show_title")) {
            model.setShow_title(config.optBoolean("show_title"));
        }
        if (config.has("show_sub_title")) {
            model.setShow_sub_title(config.optBoolean("show_sub_title"));
        }
        if (config.has("show_thumbnail_on_root")) {
            model.setShow_thumbnail_on_root(config.optBoolean("show_thumbnail_on_root"));
        }
        if (config.has("show_thumbnail_on_children")) {
            model.setShow_thumbnail_on_children(config.optBoolean("show_thumbnail_on_children"));
        }
        if (config.has("is_subcategories_on_plp")) {
            model.setIs_Subcategories_on_plp(config.optBoolean("is_subcategories_on_plp"));
        }
        return model;
    }

    /** The category of one element at {@code position} under the category {@code parentId}. */
    public CategoryModel getCategoryType(Context context, int position, JSONObject element, String parentId) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(element.optString("id", ""));
        category.setHandle(element.optString("handle", ""));
        category.setCategory_name(element.optString("name", element.optString("title", "")));
        category.setSub_title(element.optString("sub_title", ""));
        category.setCategoryType(element.optString("type", "category"));
        category.setParent_id(parentId);
        category.setPosition(position);
        if (element.has("url")) {
            category.setTags(element.optString("url"));
        }
        JSONObject icon = element.optJSONObject("icon");
        if (icon != null) {
            category.setIconJsonObject(icon);
        }
        JSONObject theme = element.optJSONObject("theme");
        if (theme != null) {
            category.setThemeModel(ThemeModel.fromJson(theme));
        }
        JSONObject configuration = element.optJSONObject("configuration");
        if (configuration != null) {
            category.setConfigurationJsonObject(configuration.toString());
        }
        JSONArray elements = element.optJSONArray("elements");
        if (elements != null && elements.length() > 0) {
            category.setSubCategorieLayoutModels(getCategoryElementsList(context, elements, category.getCategory_id()));
        }
        return category;
    }

    /** The shown elements of a list under the category {@code parentId}, in order. */
    public ArrayList<LayoutModel> getCategoryElementsList(Context context, JSONArray elements, String parentId) {
        ArrayList<LayoutModel> list = new ArrayList<>();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element == null || !element.optBoolean("show", true)) {
                continue;
            }
            CategoryModel category = getCategoryType(context, i, element, parentId);
            LayoutModel layout = new LayoutModel();
            layout.setId(category.getCategory_id());
            layout.setName(category.getCategory_name());
            layout.setType(category.getCategoryType());
            layout.setPosition(i);
            if (element.has("layout_id")) {
                layout.setLayout_id(element.optString("layout_id"));
            }
            if (element.has("extra_details")) {
                layout.setExtra_details(element.optString("extra_details"));
            }
            layout.setCategoryModel(category);
            list.add(layout);
        }
        return list;
    }
}
