/*
 * Shows a two-column grid of category names and opens the matching screen when one is tapped.
 * showCategories fills the shared categories list from categoryLayouts, keeping only layouts that
 * carry a CategoryModel, then rebinds the Adapter and toggles the empty view. The Adapter reads
 * that same list for its count and rows. categoryLayouts and openCategory are static, so other
 * screens can resolve and open categories without an instance. openCategory hands app features to
 * openAppFeature, which walks an id path through a feature's elements_json; onCreateView must run
 * before onTabShown can refresh anything.
 */
package ecommerce.plobalapps.preview.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * The categories feature as a grid of two columns (layout category_4): the top-level elements of
 * the feature's elements_json. The category helpers here serve {@link CartAdapter} too.
 */
public class CategoryGridFragment extends BaseFragment {
    /**
     * Assigned in onCreateView; onTabShown treats null as "view not built yet".
     */
    private RecyclerView list;
    private TextView empty;
    /**
     * Shared by showCategories, which refills it in place, and the Adapter, which indexes it; the
     * list object is never replaced, so the adapter always reads current contents.
     */
    private final List<CategoryModel> categories = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_grid_fragment, container, false);
        list = view.findViewById(R.id.category_grid_fragment_list);
        empty = view.findViewById(R.id.category_grid_fragment_empty);
        // Two spans, so items fill rows of two, left to right.
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(new Adapter());
        // Loads at once, so the first frame already shows categories or the empty message.
        showCategories();
        return view;
    }

    /** The tab of this screen was selected again: its categories are read anew. */
    public void onTabShown() {
        // Before onCreateView the views are null and showCategories would dereference them, so a
        // tab shown early is ignored.
        if (list != null) {
            showCategories();
        }
    }

    private void showCategories() {
        // Cleared first so a refresh replaces the items instead of appending duplicates.
        categories.clear();
        for (LayoutModel layout : categoryLayouts(requireContext(), cartUtils, getArguments())) {
            // A layout without a category model has no name to show or type to open, so it is
            // dropped.
            if (layout.getCategoryModel() != null) {
                categories.add(layout.getCategoryModel());
            }
        }
        // A full rebind, since the whole list may differ after a refresh.
        list.getAdapter().notifyDataSetChanged();
        empty.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_fragment_item, parent, false);
            // An anonymous subclass because RecyclerView.ViewHolder is abstract; row views are
            // looked up by id in onBindViewHolder.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryModel category = categories.get(position);
            TextView name = holder.itemView.findViewById(R.id.category_grid_fragment_name);
            name.setText(category.getCategory_name());
            // The category is captured at each bind, so a recycled row opens the item it now
            // shows; requireActivity is evaluated at tap time.
            holder.itemView.setOnClickListener(v -> openCategory(requireActivity(), cartUtils, category));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * The categories a category screen shows: the "list" of a sub-category screen's arguments,
     * else the elements of the elements_json of the feature the arguments name (app_feature_id,
     * or feature_details' app_feature_id), else of the store's categories feature.
     */
    static ArrayList<LayoutModel> categoryLayouts(Context context, CartUtils cartUtils, Bundle args) {
        // Any parse or lookup failure falls through to the empty list at the end, so callers never
        // get null.
        try {
            String listKey = context.getString(R.string.list);
            // A passed list wins and no feature lookup happens; a key present with a null value
            // falls through to the lookup below.
            if (args != null && args.containsKey(listKey)) {
                ArrayList<LayoutModel> given = args.getParcelableArrayList(listKey);
                if (given != null) {
                    return given;
                }
            }
            // Example: app_feature_id "" with feature_details {"app_feature_id":"42"} resolves to
            // 42 on the next line; with neither, the store's categories feature is used.
            String appFeatureId = args != null ? args.getString("app_feature_id", "") : "";
            if (TextUtils.isEmpty(appFeatureId) && args != null && args.getString("feature_details") != null) {
                appFeatureId = new JSONObject(args.getString("feature_details")).optString("app_feature_id", "");
            }
            JSONObject feature = TextUtils.isEmpty(appFeatureId)
                    ? cartUtils.getFeatureByName(context.getString(R.string.config_shop_categories))
                    : cartUtils.getFeatureByAppFeatureId(appFeatureId);
            JSONObject elementsJson = feature != null ? feature.optJSONObject("elements_json") : null;
            JSONArray elements = elementsJson != null ? elementsJson.optJSONArray("elements") : null;
            // A feature without elements_json or without an elements array yields the empty list
            // below.
            if (elements != null) {
                return DynamicLayoutUtility.getInstance().getCategoryElementsList(context, elements, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Opens a tapped category as the drawer does: a collection (or group) its product list, a
     * product its page, a web view its page in a custom tab, a feature link its feature, an app
     * feature the element its path names.
     */
    static void openCategory(Activity activity, CartUtils cartUtils, CategoryModel model) {
        // A null type becomes empty, which matches no branch, so nothing opens.
        String type = model.getCategoryType() != null ? model.getCategoryType() : "";
        AppDetailsProvider provider = AppDetailsProvider.getInstance();
        try {
            // Comparisons ignore case, so a type from the config need not match the resource
            // strings' case.
            if (type.equalsIgnoreCase(activity.getString(R.string.category)) || type.equalsIgnoreCase("group")) {
                provider.openCategoryLink(activity, model, null, model.getCategory_name(), "", "");
            } else if (type.equalsIgnoreCase(activity.getString(R.string.product))) {
                // The activity is named by a class string, so a wrong name fails only at
                // startActivity and is absorbed by the catch below.
                Intent intent = new Intent().setClassName(activity, "ecommerce.plobalapps.preview.activities.ProductDetailsActivity");
                intent.putExtra("TAG", provider.toProductBundle(model));
                intent.putExtra("ID", 0);
                activity.startActivity(intent);
            } else if (type.equalsIgnoreCase(activity.getString(R.string.webview))) {
                // A web view category without tags opens nothing; buildWebUrl derives the final
                // URL from the tags.
                if (!TextUtils.isEmpty(model.getTags())) {
                    String url = CurrencyFormatter.getInstance(activity.getApplicationContext()).buildWebUrl(model.getTags());
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // The tab's toolbar takes the app theme color, and the back-arrow drawable
                    // serves as its close icon.
                    builder.setToolbarColor(cartUtils.getThemeColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.back_arrow));
                    builder.build().launchUrl(activity, Uri.parse(url));
                }
            } else if (type.equalsIgnoreCase("feature_link")) {
                // Only a host implementing FragmentCommunication can open features; with any other
                // activity the tap does nothing.
                if (activity instanceof FragmentCommunication) {
                    ((FragmentCommunication) activity).openFeatureByAppFeatureId(model.getCategory_id(), "category", null);
                }
            } else if (type.equalsIgnoreCase("app_feature")) {
                openAppFeature(activity, cartUtils, model);
            }
            // multi_store and unknown types are not opened from a category screen.
        } catch (Exception e) {
            // Any failure while opening is logged, and the tap has no further effect.
            e.printStackTrace();
        }
    }

    /**
     * An app feature element: its id is the feature's app_feature_id, then the path of keys and
     * indexes down that feature's elements_json to the element to open as a product list.
     */
    private static void openAppFeature(Activity activity, CartUtils cartUtils, CategoryModel model) throws Exception {
        // Example: id "7/categories/2" looks up feature "7", then takes key "categories" in its
        // elements_json, then index 2 of that array.
        String[] ids = model.getCategory_id().split("/");
        JSONObject feature = cartUtils.getFeatureByAppFeatureId(ids[0]);
        if (feature == null || feature.optJSONObject("elements_json") == null) {
            return;
        }
        DynamicLayoutUtility utility = DynamicLayoutUtility.getInstance();
        JSONObject elementsJson = feature.getJSONObject("elements_json");
        // The path is walked only for the store's categories feature; for any other feature the
        // loop is skipped and node stays at elementsJson.
        boolean categories = activity.getString(R.string.config_shop_categories).equals(feature.optString("feature_id"));
        CategoryConfigModel config = null;
        Object node = elementsJson;
        for (int i = 1; i < ids.length && categories; i++) {
            if (node instanceof JSONObject) {
                JSONObject current = (JSONObject) node;
                // Each object passed on the way may carry a configuration, built with the config
                // so far as input; the last one built is what openCategoryLink receives.
                if (!current.isNull("configuration")) {
                    config = utility.getCategoryThemeConfig(current.getJSONObject("configuration"), config);
                }
                // get throws for a missing key, which propagates to openCategory's catch and
                // abandons the tap.
                node = current.get(ids[i]);
            } else if (node instanceof JSONArray && ids[i].matches("[0-9]+")) {
                node = ((JSONArray) node).get(Integer.parseInt(ids[i]));
            }
        }
        CategoryModel target = model;
        // If the walk never moved, because of another feature or an id with no path, the tapped
        // model itself is opened.
        if (node instanceof JSONObject && node != elementsJson) {
            target = utility.getCategoryType(activity.getApplicationContext(), 0, (JSONObject) node, "-1");
        } else if (node instanceof JSONArray && ((JSONArray) node).length() > 0) {
            // An array target opens its first element; an empty array or a plain value falls back
            // to the tapped model.
            target = utility.getCategoryElementsList(activity, (JSONArray) node, "-1").get(0).getCategoryModel();
        }
        AppDetailsProvider.getInstance().openCategoryLink(activity, target, config, "", "", "");
    }
}
