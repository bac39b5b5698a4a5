package plobalapps.android.baselib.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

/**
 * The number of items in a cart, as its badge shows it, and the cart's lines by their key: the
 * variant, its selling plan and its custom attributes less the excluded ones (a JSON array or a
 * comma-separated list of attribute names).
 */
public class CartCounter {
    /** The quantities of the cart's lines, added up. */
    public static int getItemCount(LocalCart cart) {
        int count = 0;
        if (cart != null) {
            for (ShoppingCartItem item : cart.getItems()) {
                count += item.getQuantity();
            }
        }
        return count;
    }

    /** The quantity of the product in the cart, all its lines together, or defaultQuantity when it has none. */
    public static int getProductQuantity(LocalCart cart, ProductModel product, int defaultQuantity) {
        int quantity = 0;
        for (ShoppingCartItem item : cart.getItems()) {
            if (item.getProduct() != null && TextUtils.equals(item.getProduct().getProduct_id(), product.getProduct_id())) {
                quantity += item.getQuantity();
            }
        }
        return quantity > 0 ? quantity : defaultQuantity;
    }

    /**
     * The id of the cart's line of the product's variant at variantIndex: its place in the cart
     * counted from 1, or 0 when the cart has no line of that variant.
     */
    public static int getCartItemId(LocalCart cart, ProductModel product, int variantIndex) {
        String variantId = product.getVariantList().get(variantIndex).getVariants_Id();
        ArrayList<ShoppingCartItem> items = cart.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getVariant_id(), variantId)) {
                return i + 1;
            }
        }
        return 0;
    }

    public static String buildCartKey(String variantId, Map<String, String> customAttributes, ProductModel product,
                                      String sellingPlanId, String excludedAttributes) {
        List<String> excluded = excludedNames(excludedAttributes);
        TreeMap<String, String> attributes = new TreeMap<>();
        if (customAttributes != null) {
            for (Map.Entry<String, String> attribute : customAttributes.entrySet()) {
                if (!excluded.contains(attribute.getKey())) {
                    attributes.put(attribute.getKey(), attribute.getValue());
                }
            }
        }
        return variantId + "|" + (sellingPlanId == null ? "" : sellingPlanId) + "|" + attributes;
    }

    /** The index of the cart's line with this key, or -1. */
    public static int findCartItemIndex(LocalCart cart, String key) {
        ArrayList<ShoppingCartItem> items = cart.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(keyOf(items.get(i), null))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the item, less its excluded attributes, into the cart: onto its line (its quantity
     * added, or set when isUpdate), or as a new line.
     */
    public static void updateItem(LocalCart cart, ShoppingCartItem item, boolean isUpdate, String excludedAttributes) {
        if (item.getCustomAttributes() != null) {
            item.getCustomAttributes().keySet().removeAll(excludedNames(excludedAttributes));
        }
        int index = findCartItemIndex(cart, keyOf(item, excludedAttributes));
        if (index < 0) {
            cart.getItems().add(item);
            return;
        }
        ShoppingCartItem line = cart.getItems().get(index);
        if (line != item) {
            line.setQuantity(isUpdate ? item.getQuantity() : line.getQuantity() + item.getQuantity());
        }
    }

    /** Takes back an updateItem of this item: its quantity off its line, the line gone when nothing is left. */
    public static void revertItem(LocalCart cart, ShoppingCartItem item, String excludedAttributes) {
        int index = findCartItemIndex(cart, keyOf(item, excludedAttributes));
        if (index < 0) {
            return;
        }
        ShoppingCartItem line = cart.getItems().get(index);
        int left = line == item ? 0 : line.getQuantity() - item.getQuantity();
        if (left > 0) {
            line.setQuantity(left);
        } else {
            cart.getItems().remove(index);
        }
    }

    private static String keyOf(ShoppingCartItem item, String excludedAttributes) {
        return buildCartKey(item.getVariant_id(), item.getCustomAttributes(), item.getProduct(), item.getSelling_plan_id(),
                excludedAttributes);
    }

    private static List<String> excludedNames(String excludedAttributes) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(excludedAttributes)) {
            return names;
        }
        try {
            JSONArray array = new JSONArray(excludedAttributes);
            for (int i = 0; i < array.length(); i++) {
                names.add(array.optString(i));
            }
        } catch (JSONException notJson) {
            for (String name : Arrays.asList(excludedAttributes.split(","))) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
