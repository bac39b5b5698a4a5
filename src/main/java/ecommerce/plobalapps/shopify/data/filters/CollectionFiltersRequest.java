/*
 * Answers a collection-filters service request by one of two routes, and both reply through the
 * same method with code 33. When the request holds a search integration and non-empty keywords,
 * the filters come from that integration's search. Otherwise a GraphQL query finds the collection
 * by the category's id, or by its handle when the id is empty, and parse turns its product filters
 * into FilterModel items. An error on either route becomes a failed reply with no list.
 */
package ecommerce.plobalapps.shopify.data.filters;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.providers.search.SearchServiceRequest;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.network.ServiceReply;

/**
 * The filters the shop offers for a collection's products (service request 33, the category in
 * the request's categorymodel): each filter with its values, their product counts and their
 * ProductFilter inputs. With keywords and a search integration (the search's filter screen), the
 * facets of that integration's search for the keywords instead. Replies REQUEST_STATUS, TAG "list"
 * and the filters under "list".
 */
public class CollectionFiltersRequest {
    /**
     * Only the product connection's filters are selected, with no product nodes. id and handle are
     * both optional variables, so either one can name the collection.
     */
    private static final String QUERY = "query CollectionFilters($id: ID, $handle: String) { collection(id: $id, handle: $handle) { "
            + "products(first: 1) { filters { id label type values { id label count input } } } } }";

    private final Context context;
    private final GraphClient client;
    private final Messenger replyTo;

    public CollectionFiltersRequest(Context context, GraphClient client, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.replyTo = replyTo;
    }

    @SuppressWarnings("unchecked")
    public void send(Bundle request) {
        IntegrationsModel integration = (IntegrationsModel) request.getSerializable(context.getString(R.string.integrations));
        String keywords = request.getString(context.getString(R.string.keywords));
        // Both must be present. An integration without keywords, or keywords without an
        // integration, falls through to the collection query.
        if (integration != null && !TextUtils.isEmpty(keywords)) {
            // Whether sold-out products count comes from the search screen's setting, which is
            // true when unset.
            boolean showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_search));
            new SearchServiceRequest(integration.getUrl(), keywords, "", showOutOfStock).execute().subscribeOn(Schedulers.io())
                    .subscribe(result -> reply((ArrayList<FilterModel>) result.object5), error -> reply(null));
            return;
        }
        CategoryModel category = request.getParcelable(context.getString(R.string.categorymodel));
        JSONObject variables = new JSONObject();
        try {
            // The id wins when both are set. With a null category, neither variable is put.
            if (category != null && !TextUtils.isEmpty(category.getCategory_id())) {
                variables.put("id", category.getCategory_id());
            } else if (category != null) {
                variables.put("handle", category.getHandle());
            }
        } catch (JSONException e) {
            // put fails only for a null key
        }
        client.query(QUERY, variables, CollectionFiltersRequest::parse).execute().subscribeOn(Schedulers.io())
                .subscribe(this::reply, error -> reply(null));
    }

    /**
     * Throws JSONException when collection, products or any expected field is missing. Each
     * filter's label serves as both its label and its name, and each value's label is also its
     * value.
     */
    static ArrayList<FilterModel> parse(JSONObject data) throws JSONException {
        JSONArray filters = data.getJSONObject("collection").getJSONObject("products").getJSONArray("filters");
        ArrayList<FilterModel> models = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            FilterModel model = new FilterModel();
            model.id = filter.getString("id");
            model.label = filter.getString("label");
            model.name = filter.getString("label");
            JSONArray values = filter.getJSONArray("values");
            for (int v = 0; v < values.length(); v++) {
                JSONObject value = values.getJSONObject(v);
                // input stays as the shop's JSON text of a ProductFilter, which
                // ShopifyFilterMapper later parses back into a query filter.
                FilterValueModel valueModel = new FilterValueModel(value.getString("label"), value.getString("input"), value.getInt("count"));
                valueModel.value = value.getString("label");
                model.values.add(valueModel);
            }
            models.add(model);
        }
        return models;
    }

    private void reply(ArrayList<FilterModel> filters) {
        Bundle reply = new Bundle();
        // A null list marks failure: REQUEST_STATUS is false and nothing is put under the list
        // key, while TAG is sent either way.
        reply.putBoolean("REQUEST_STATUS", filters != null);
        reply.putString("TAG", context.getString(R.string.list));
        if (filters != null) {
            reply.putParcelableArrayList(context.getString(R.string.list), filters);
        }
        ServiceReply.send(replyTo, 33, reply);
    }
}
