package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.PreferenceStore;

/**
 * The store's cart through the shop's cart API: the device's cart (LocalCart) is created there or
 * brought up to date (lines, attributes, note), and discount and gift-card codes are set on it.
 * Each reply becomes CartModel's current cart and discount; the cart's id is kept in LocalCart and
 * in the app's preferences under cart_id. Blocking: callers run off the main thread.
 */
public final class StoreCart {
    private static final String LINES = "lines(first: 250) { edges { node { id quantity cost { totalAmount { amount } } merchandise { id } "
            + "sellingPlanAllocation { sellingPlan { id } } } } }";
    private static final String CART = "{ id checkoutUrl totalQuantity discountCodes { code applicable } "
            + "appliedGiftCards { lastCharacters amountUsed { amount } balance { amount } } "
            + "cost { subtotalAmount { amount } totalAmount { amount } totalTaxAmount { amount } } " + LINES + " }";
    private static final String FIELDS = "cart " + CART + " userErrors { message code }";

    private StoreCart() {
    }

    /** The kept cart id, or "" when no store cart exists yet. */
    public static String cartId(Context context) {
        return PreferenceStore.getInstance().getString(context, context.getPackageName(), context.getString(R.string.cart_id), "");
    }

    /**
     * Creates the store cart from the device's cart (with the attributes and note) when there is
     * none or update is false, else sets the existing cart's lines to the device's quantities and
     * replaces its attributes (and its note, when one is given).
     */
    public static CartModel sync(Context context, String cartId, boolean update, Map<String, String> attributes, String note)
            throws IOException, JSONException {
        JSONArray attributeList = new JSONArray();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                attributeList.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        ArrayList<ShoppingCartItem> items = LocalCart.getInstance().getItems();
        if (!update || cartId == null || cartId.isEmpty()) {
            JSONArray lines = new JSONArray();
            synchronized (items) {
                for (ShoppingCartItem item : items) {
                    lines.put(lineInput(item));
                }
            }
            JSONObject input = new JSONObject().put("lines", lines).put("attributes", attributeList);
            if (note != null && !note.isEmpty()) {
                input.put("note", note);
            }
            return send(context, "mutation($input: CartInput) { cartCreate(input: $input) { " + FIELDS + " } }",
                    new JSONObject().put("input", input), "cartCreate");
        }
        JSONObject cart = SDKUtility.graphClient().send("query($id: ID!) { cart(id: $id) { " + LINES + " } }",
                new JSONObject().put("id", cartId)).optJSONObject("cart");
        if (cart == null) {
            return sync(context, cartId, false, attributes, note);
        }
        JSONArray updates = new JSONArray();
        JSONArray added = new JSONArray();
        JSONArray edges = cart.getJSONObject("lines").getJSONArray("edges");
        synchronized (items) {
            for (int i = 0; i < edges.length(); i++) {
                JSONObject line = edges.getJSONObject(i).getJSONObject("node");
                int quantity = 0;
                for (ShoppingCartItem item : items) {
                    if (sameLine(line, item)) {
                        quantity += item.getQuantity();
                    }
                }
                if (quantity != line.getInt("quantity")) {
                    updates.put(new JSONObject().put("id", line.getString("id")).put("quantity", quantity));
                }
            }
            for (ShoppingCartItem item : items) {
                boolean inCart = false;
                for (int i = 0; i < edges.length(); i++) {
                    inCart |= sameLine(edges.getJSONObject(i).getJSONObject("node"), item);
                }
                if (!inCart) {
                    added.put(lineInput(item));
                }
            }
        }
        JSONObject variables = new JSONObject().put("id", cartId);
        if (updates.length() > 0) {
            send(context, "mutation($id: ID!, $lines: [CartLineUpdateInput!]!) { cartLinesUpdate(cartId: $id, lines: $lines) { " + FIELDS + " } }",
                    new JSONObject().put("id", cartId).put("lines", updates), "cartLinesUpdate");
        }
        if (added.length() > 0) {
            send(context, "mutation($id: ID!, $lines: [CartLineInput!]!) { cartLinesAdd(cartId: $id, lines: $lines) { " + FIELDS + " } }",
                    new JSONObject().put("id", cartId).put("lines", added), "cartLinesAdd");
        }
        CartModel updated = send(context, "mutation($id: ID!, $attributes: [AttributeInput!]!) { cartAttributesUpdate(cartId: $id, attributes: $attributes) { "
                + FIELDS + " } }", variables.put("attributes", attributeList), "cartAttributesUpdate");
        return note == null || note.isEmpty() ? updated : send(context, "mutation($id: ID!, $note: String) { cartNoteUpdate(cartId: $id, note: $note) { "
                + FIELDS + " } }", new JSONObject().put("id", cartId).put("note", note), "cartNoteUpdate");
    }

    /** The store cart of this id as it stands, or null when the shop has no such cart. */
    public static CartModel fetch(Context context, String cartId) throws IOException, JSONException {
        JSONObject cart = SDKUtility.graphClient().send("query($id: ID!) { cart(id: $id) " + CART + " }",
                new JSONObject().put("id", cartId)).optJSONObject("cart");
        return cart == null ? null : keep(context, cart);
    }

    /** Sets the store cart's discount codes (none for an empty code); the cart. */
    public static CartModel setDiscountCode(Context context, String code) throws IOException, JSONException {
        JSONArray codes = new JSONArray();
        if (code != null && !code.isEmpty()) {
            codes.put(code);
        }
        return send(context, "mutation($id: ID!, $codes: [String!]) { cartDiscountCodesUpdate(cartId: $id, discountCodes: $codes) { "
                + FIELDS + " } }", new JSONObject().put("id", existingCartId(context)).put("codes", codes), "cartDiscountCodesUpdate");
    }

    /** Sets the store cart's gift-card codes; the cart. */
    public static CartModel setGiftCardCodes(Context context, ArrayList<String> giftCards) throws IOException, JSONException {
        return send(context, "mutation($id: ID!, $codes: [String!]!) { cartGiftCardCodesUpdate(cartId: $id, giftCardCodes: $codes) { "
                + FIELDS + " } }", new JSONObject().put("id", existingCartId(context)).put("codes", new JSONArray(giftCards)),
                "cartGiftCardCodesUpdate");
    }

    /** A cart line's input for a device cart line: its variant, quantity and selling plan (when the product page picked one). */
    public static JSONObject lineInput(ShoppingCartItem item) throws JSONException {
        JSONObject line = new JSONObject().put("merchandiseId", item.getVariant_id()).put("quantity", item.getQuantity());
        if (!planId(item).isEmpty()) {
            line.put("sellingPlanId", planId(item));
        }
        return line;
    }

    /** The line's selling plan id, which the product page keeps without its gid://shopify/SellingPlan/ prefix; "" for none. */
    private static String planId(ShoppingCartItem item) {
        String plan = item.getSelling_plan_id() == null ? "" : item.getSelling_plan_id();
        return plan.isEmpty() || plan.startsWith("gid://") ? plan : "gid://shopify/SellingPlan/" + plan;
    }

    /** Whether the store cart's line is the device cart line: the same variant with the same selling plan, or both none. */
    private static boolean sameLine(JSONObject line, ShoppingCartItem item) throws JSONException {
        JSONObject allocation = line.optJSONObject("sellingPlanAllocation");
        return line.getJSONObject("merchandise").getString("id").equals(item.getVariant_id())
                && planId(item).equals(allocation == null ? "" : allocation.getJSONObject("sellingPlan").getString("id"));
    }

    /** The kept cart id, or a new store cart's id when there is none. */
    private static String existingCartId(Context context) throws IOException, JSONException {
        String cartId = cartId(context);
        return cartId.isEmpty() ? sync(context, "", false, null, null).id : cartId;
    }

    /** Sends a cart mutation; its first user error is thrown with its message. */
    private static CartModel send(Context context, String mutation, JSONObject variables, String name) throws IOException, JSONException {
        JSONObject payload = SDKUtility.graphClient().send(mutation, variables).getJSONObject(name);
        JSONArray errors = payload.getJSONArray("userErrors");
        if (errors.length() > 0) {
            throw new IOException(errors.getJSONObject(0).getString("message"));
        }
        return keep(context, payload.getJSONObject("cart"));
    }

    private static CartModel keep(Context context, JSONObject cart) throws JSONException {
        CartModel model = new CartModel();
        model.id = cart.getString("id");
        model.setCheckOutUrl(cart.getString("checkoutUrl"));
        model.subtotal = cart.getJSONObject("cost").getJSONObject("subtotalAmount").getString("amount");
        model.total = cart.getJSONObject("cost").getJSONObject("totalAmount").getString("amount");
        JSONObject tax = cart.getJSONObject("cost").optJSONObject("totalTaxAmount");
        model.totalTaxAmount = tax == null ? null : tax.getString("amount");
        JSONArray codes = cart.getJSONArray("discountCodes");
        CheckoutDiscount applied = null;
        for (int i = 0; i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            CheckoutDiscount discount = new CheckoutDiscount(null, code.getBoolean("applicable"), code.getString("code"));
            model.getDiscountCodes().add(discount);
            if (discount.applicable && applied == null) {
                applied = discount;
            }
        }
        model.hasDiscount = applied != null;
        model.isApplied = applied != null;
        model.code = applied != null ? applied.code : "";
        model.discountCode = model.code;
        JSONArray cards = cart.getJSONArray("appliedGiftCards");
        BigDecimal paidByCards = BigDecimal.ZERO;
        for (int i = 0; i < cards.length(); i++) {
            model.giftCards.add(cards.getJSONObject(i).getString("lastCharacters"));
            paidByCards = paidByCards.add(new BigDecimal(cards.getJSONObject(i).getJSONObject("amountUsed").getString("amount")));
        }
        // what the codes took off: the subtotal and its tax less what is left to pay and what the gift cards paid
        model.discountAmount = new BigDecimal(model.subtotal).add(tax == null ? BigDecimal.ZERO : new BigDecimal(model.totalTaxAmount))
                .subtract(new BigDecimal(model.total)).subtract(paidByCards).toPlainString();
        CartModel.setInstance(model);
        CartModel.setDiscount(applied);
        LocalCart local = LocalCart.getInstance();
        local.setCartID(model.id);
        local.setCartTotal(model.total);
        JSONArray edges = cart.getJSONObject("lines").getJSONArray("edges");
        synchronized (local.getItems()) {
            for (ShoppingCartItem item : local.getItems()) {
                for (int i = 0; i < edges.length(); i++) {
                    JSONObject line = edges.getJSONObject(i).getJSONObject("node");
                    if (sameLine(line, item)) {
                        item.setCartLineItemId(line.getString("id"));
                        item.setUnit_price(new BigDecimal(line.getJSONObject("cost").getJSONObject("totalAmount").getString("amount"))
                                .divide(BigDecimal.valueOf(line.getInt("quantity")), 2, RoundingMode.HALF_UP).toPlainString());
                    }
                }
            }
        }
        // the lines the store cart now holds count as synced (the single-page checkout shows those)
        CartUtils.refreshCart(local);
        PreferenceStore.getInstance().putString(context, context.getPackageName(), context.getString(R.string.cart_id), model.id);
        return model;
    }
}
