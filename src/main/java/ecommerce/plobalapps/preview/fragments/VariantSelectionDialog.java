package ecommerce.plobalapps.preview.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import java.util.ArrayList;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * The older home screen's variant picker for a product card's add to cart: the product's variants
 * by title (those out of stock only when the store shows them); the one picked goes to the
 * callback as one item of it for the cart.
 */
public class VariantSelectionDialog {
    private final AlertDialog dialog;

    public VariantSelectionDialog(Activity activity, String sourcePage, boolean showOutOfStock, ProductModel product,
                                  int position, int displayPosition, TaskCallback callback) {
        ArrayList<Integer> shown = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Variant> variants = product.getVariantList();
        for (int i = 0; variants != null && i < variants.size(); i++) {
            Variant variant = variants.get(i);
            if (showOutOfStock || !variant.isQuantityCheck() || variant.getQuantity() > 0) {
                shown.add(i);
                titles.add(variant.getTitle());
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(Html.fromHtml(product.getTitle() == null ? "" : product.getTitle()))
                .setItems(titles.toArray(new String[0]), (d, which) -> {
                    int index = shown.get(which);
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(product);
                    item.setQuantity(1);
                    item.setVariantIndex(index);
                    item.setVariant_id(variants.get(index).getVariants_Id());
                    item.setAvailableForSale(true);
                    item.setAvailQuantity(-1);
                    item.setSelling_plan_id("");
                    callback.onTaskCompleted(item);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
