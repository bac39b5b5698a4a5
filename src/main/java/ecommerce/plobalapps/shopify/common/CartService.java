package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.Logger;

/**
 * The quick cart operations of the list screens (add, update, delete a line that the caller has
 * put into or taken out of the device's cart, LocalCart): checks the line against the variant's
 * stock, keeps the cart's count (AppConfig.cartCount) and answers with the message to show.
 */
public class CartService {
    private Context context;

    public CartService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * action is R.string.add, R.string.tag_update or R.string.delete; quantity is the line's
     * quantity asked for. Answers added_to_your_bag or product_update_to_cart when the line is
     * taken, outOfStock or msg_only_product_available (with the stock) when it is not, and the
     * cart's count otherwise.
     */
    public String performDBOperation(ShoppingCartItem item, int action, int quantity) {
        if (action == R.string.add || action == R.string.tag_update) {
            Variant variant = variantOf(item);
            if (!item.isAvailableForSale()) {
                return context.getString(R.string.outOfStock);
            }
            if (variant != null && variant.isQuantityCheck() && quantity > variant.getQuantity()) {
                return variant.getQuantity() > 0
                        ? context.getString(R.string.msg_only_product_available, String.valueOf(variant.getQuantity()))
                        : context.getString(R.string.outOfStock);
            }
        }
        AppConfig.cartCount = CartCounter.getItemCount(LocalCart.getInstance());
        if (action == R.string.add) {
            return context.getString(R.string.added_to_your_bag);
        }
        if (action == R.string.tag_update) {
            return context.getString(R.string.product_update_to_cart);
        }
        return String.valueOf(AppConfig.cartCount);
    }

    /** Stand-in: logs the cart event of an operation that went through (no analytics service is here). */
    public void sendAnalytics(ShoppingCartItem item, Bundle data, int action) {
        String event = action == R.string.add ? "add_to_cart" : action == R.string.delete ? "remove_from_cart" : "update_cart";
        String source = data == null ? "" : data.getString("SOURCE PAGE", "");
        Logger.log("CartService", event + " " + item.getVariant_id() + " x" + item.getQuantity() + " from " + source);
    }

    /** The order summary's lines of these cart lines: the subtotal (each variant's price times its quantity), to add. */
    public ArrayList<OrderDetailsItemModel> handleOrderDetailRequest(ArrayList<ShoppingCartItem> items) {
        float subtotal = 0f;
        for (ShoppingCartItem item : items) {
            Variant variant = variantOf(item);
            if (variant != null) {
                subtotal += variant.getPrice() * item.getQuantity();
            }
        }
        OrderDetailsItemModel line = new OrderDetailsItemModel();
        line.setName(context.getString(R.string.sub_total_text));
        line.setAmount(subtotal);
        line.setIsAdd(true);
        ArrayList<OrderDetailsItemModel> lines = new ArrayList<>();
        lines.add(line);
        return lines;
    }

    public void clearService() {
        context = null;
    }

    private static Variant variantOf(ShoppingCartItem item) {
        if (item.getProduct() == null || item.getProduct().getVariantList() == null) {
            return null;
        }
        ArrayList<Variant> variants = item.getProduct().getVariantList();
        for (Variant variant : variants) {
            if (variant.getVariants_Id() != null && variant.getVariants_Id().equals(item.getVariant_id())) {
                return variant;
            }
        }
        int index = item.getVariantIndex();
        return index >= 0 && index < variants.size() ? variants.get(index) : null;
    }
}
