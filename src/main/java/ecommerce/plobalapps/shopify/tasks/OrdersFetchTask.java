/*
 * start() checks for a logged-in customer on the calling thread. On an io thread it then sends
 * QUERY with the token, PAGE_SIZE and the cursor, and page() turns the orders connection into a
 * ConfigModel delivered on the main thread. order() and line() read exactly the fields named in
 * ORDER_FIELDS and LINE_FIELDS, so a field dropped from those strings makes the matching get call
 * throw and the page fail.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.Fulfillment;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * One page of the logged-in customer's orders, newest first, after a cursor ("" for the first
 * page). The callback gets a ConfigModel: object1 the orders, object2 the next page's cursor,
 * object3 whether more pages exist.
 */
public class OrdersFetchTask {
    /**
     * Orders per page, passed as $first.
     */
    private static final int PAGE_SIZE = 10;
    /** The fields of an order that order() reads. */
    private static final String LINE_FIELDS = "title quantity originalTotalPrice { amount } variant { id title image { id url } product { id } }";
    /**
     * Only the first 50 lines, the first 10 fulfillments, each fulfillment's first tracking entry
     * and its first 50 lines are fetched. Anything beyond that is not parsed. The string is public
     * so other queries can request the same fields that order() reads.
     */
    public static final String ORDER_FIELDS = "id name orderNumber processedAt financialStatus fulfillmentStatus statusUrl "
            + "currentTotalPrice { amount currencyCode } lineItems(first: 50) { edges { node { " + LINE_FIELDS + " } } } "
            + "successfulFulfillments(first: 10) { trackingInfo(first: 1) { url } "
            + "fulfillmentLineItems(first: 50) { edges { node { quantity lineItem { " + LINE_FIELDS + " } } } } }";
    /**
     * reverse: true makes the first page the newest orders. $after is nullable so the first page
     * can omit a cursor.
     */
    private static final String QUERY = "query CustomerOrders($token: String!, $first: Int!, $after: String) { "
            + "customer(customerAccessToken: $token) { orders(first: $first, after: $after, reverse: true) { "
            + "edges { node { " + ORDER_FIELDS + " } } pageInfo { hasNextPage endCursor } } } }";

    private final Context context;
    private final String cursor;
    private final TaskCallback callback;

    public OrdersFetchTask(Context context, String cursor, TaskCallback callback) {
        this.context = context.getApplicationContext();
        this.cursor = cursor;
        this.callback = callback;
    }

    public void start() {
        Customer customer = SDKUtility.getCustomer();
        // The task fails without any network call when there is no customer or token.
        if (customer == null || customer.accessToken == null) {
            callback.onTaskFailed("No customer is logged in");
            return;
        }
        SDKUtility.getInstance(context);
        Observable.fromCallable(() -> {
            // A null or empty cursor sends JSON null for $after, which gives the first page. Later
            // pages pass the object2 cursor of the previous page.
            JSONObject variables = new JSONObject().put("token", customer.accessToken).put("first", PAGE_SIZE)
                    .put("after", TextUtils.isEmpty(cursor) ? JSONObject.NULL : cursor);
            // optJSONObject yields null when the reply's customer is null, which is the case the
            // next line reports.
            JSONObject found = SDKUtility.graphClient().send(QUERY, variables).optJSONObject("customer");
            if (found == null) {
                throw new IllegalStateException("ACCESS_DENIED"); // the session has expired, as the profiles read it
            }
            return page(found.getJSONObject("orders"));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, error -> callback.onTaskFailed(error.getMessage()));
    }

    private static ConfigModel page(JSONObject connection) throws Exception {
        ArrayList<Customer.Order> orders = new ArrayList<>();
        JSONArray edges = connection.getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            orders.add(order(edges.getJSONObject(i).getJSONObject("node")));
        }
        JSONObject pageInfo = connection.getJSONObject("pageInfo");
        ConfigModel model = new ConfigModel();
        model.object1 = orders;
        // An empty page can have no endCursor, and object2 is then null.
        model.object2 = pageInfo.isNull("endCursor") ? null : pageInfo.getString("endCursor");
        model.object3 = pageInfo.getBoolean("hasNextPage");
        return model;
    }

    /** An order of the shop's reply; its id is the numeric one that the shop's REST API takes. */
    public static Customer.Order order(JSONObject node) throws Exception {
        Customer.Order order = new Customer.Order();
        order.graphqlId = node.getString("id");
        order.id = order.graphqlId.substring(order.graphqlId.lastIndexOf('/') + 1);
        order.name = node.getString("name");
        order.orderNumber = node.getInt("orderNumber");
        // Only timestamps with whole seconds and a literal Z parse. Any other form throws
        // ParseException and fails the whole page.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The Z is matched as literal text, so the zone is set to UTC here to read the time as
        // UTC.
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        order.createdAt = iso.parse(node.getString("processedAt"));
        JSONObject total = node.getJSONObject("currentTotalPrice");
        order.totalPrice = new BigDecimal(total.getString("amount"));
        order.currencyCode = total.getString("currencyCode");
        order.financialStatus = node.isNull("financialStatus") ? null : node.getString("financialStatus");
        order.fulfillmentStatus = node.getString("fulfillmentStatus");
        // The fulfillment state starts as a copy of the status string.
        order.fulfillmentState = order.fulfillmentStatus;
        order.statusUrl = node.getString("statusUrl");
        JSONArray lines = node.getJSONObject("lineItems").getJSONArray("edges");
        for (int i = 0; i < lines.length(); i++) {
            LineItem item = line(lines.getJSONObject(i).getJSONObject("node"));
            order.lineItems.add(item);
            // The same LineItem object goes into both lists. Shipments below do not take items out
            // of unfulfilledLineItems.
            order.unfulfilledLineItems.add(item);
        }
        // each shipment with its tracking link and the quantities of the lines it holds
        JSONArray fulfillments = node.optJSONArray("successfulFulfillments");
        // optJSONArray gives null when the reply has no successfulFulfillments, and the loop then
        // adds no shipments.
        for (int i = 0; fulfillments != null && i < fulfillments.length(); i++) {
            JSONArray tracking = fulfillments.getJSONObject(i).getJSONArray("trackingInfo");
            // Only the first tracking URL is kept, and it is null when there is no tracking entry
            // or no url.
            Fulfillment fulfillment = new Fulfillment(tracking.length() == 0 ? null : tracking.getJSONObject(0).optString("url", null));
            JSONArray held = fulfillments.getJSONObject(i).getJSONObject("fulfillmentLineItems").getJSONArray("edges");
            for (int j = 0; j < held.length(); j++) {
                JSONObject heldLine = held.getJSONObject(j).getJSONObject("node");
                // A fresh LineItem is built for each shipped line and its quantity is replaced by
                // the shipped amount. For example, a line of 3 with 2 shipped yields an item with
                // quantity 2.
                LineItem item = line(heldLine.getJSONObject("lineItem"));
                item.quantity = heldLine.getInt("quantity");
                fulfillment.getLineItems().add(item);
            }
            order.fulfillmentItemList.add(fulfillment);
        }
        return order;
    }

    private static LineItem line(JSONObject line) throws Exception {
        LineItem item = new LineItem();
        item.title = line.getString("title");
        item.quantity = line.getInt("quantity");
        // The price is the line's original total, not a unit price: 2 units at 5.00 give 10.00.
        item.price = new BigDecimal(line.getJSONObject("originalTotalPrice").getString("amount"));
        // When the reply has no variant, the variant, product and image fields are left unset.
        JSONObject variant = line.optJSONObject("variant");
        if (variant != null) {
            item.variantId = variant.getString("id");
            item.variantTitle = variant.getString("title");
            item.productId = variant.getJSONObject("product").getString("id");
            if (variant.optJSONObject("image") != null) {
                item.setImageInfo(ProductListParser.image(variant.getJSONObject("image")));
            }
        }
        return item;
    }
}
