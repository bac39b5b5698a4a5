package ecommerce.plobalapps.shopify.buy3.queries;

import android.content.Context;

import com.shopify.graphql.support.ID;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.tasks.OrdersFetchTask;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.utils.Logger;

/**
 * One order (a Customer.Order) by its id, or the order that a paid checkout became by the
 * checkout's id; the callback hears it, or an error when there is none yet, on the main thread.
 */
public class OrderQuery {
    private final GraphClient graphClient;
    private final String sourceScreen;

    public OrderQuery(ShopifyClient client, GraphClient graphClient, Context context, String sourceScreen) {
        this.graphClient = graphClient;
        this.sourceScreen = sourceScreen;
    }

    public void execute(ID id, ShopifyCallbacks.OrderCallback callback) {
        Logger.log("OrderQuery", sourceScreen + ": " + id);
        JSONObject variables = new JSONObject();
        try {
            variables.put("id", id.toString());
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        graphClient.query("query($id: ID!) { node(id: $id) { ... on Order { " + OrdersFetchTask.ORDER_FIELDS + " } "
                + "... on Checkout { order { " + OrdersFetchTask.ORDER_FIELDS + " } } } }", variables, data -> {
            JSONObject node = data.isNull("node") ? null : data.getJSONObject("node");
            // An order's node has its id; a checkout's holds only its order, absent until it is paid.
            JSONObject order = node == null || node.has("id") ? node : node.optJSONObject("order");
            if (order == null) {
                throw new IllegalStateException("No order for " + id);
            }
            return OrdersFetchTask.order(order);
        }).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
