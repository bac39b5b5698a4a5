package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * A collection's details by id or by handle, as a ConfigModel (object1 its id, object2 its title,
 * object3 its metafields of the identifiers that configModel.object1 carries, object4 its handle),
 * to an OrderCallback on the main thread.
 */
public class CollectionRequest {
    private static final String QUERY = "query Collection($id: ID, $handle: String, $identifiers: [HasMetafieldsIdentifier!]!) { "
            + "collection(id: $id, handle: $handle) { id handle title metafields(identifiers: $identifiers) { namespace key value } } }";

    private final GraphClient graphClient;

    /** The query goes out through graphClient (the client is the store library's shop client, which requests take along). */
    public CollectionRequest(ShopifyClient client, GraphClient graphClient, Context context) {
        this.graphClient = graphClient;
    }

    public void fetchCollectionById(String id, ConfigModel configModel, ShopifyCallbacks.OrderCallback callback) {
        fetch("id", id, configModel, callback);
    }

    public void fetchCollectionByHandle(String handle, ConfigModel configModel, ShopifyCallbacks.OrderCallback callback) {
        fetch("handle", handle, configModel, callback);
    }

    private void fetch(String by, String value, ConfigModel configModel, ShopifyCallbacks.OrderCallback callback) {
        FilteredProductsFetcher.queryCollection(graphClient, QUERY,
                () -> new JSONObject().put(by, value).put("identifiers", FilteredProductsFetcher.identifiers(configModel)), value,
                collection -> callback.onResponse(FilteredProductsFetcher.collectionDetails(collection)), callback::onError);
    }
}
