package plobalapps.android.baselib.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/** A product's variants by id: the variant, or its index in the product's list. */
public class VariantIndexHelper {
    private static final VariantIndexHelper INSTANCE = new VariantIndexHelper();

    public static VariantIndexHelper getInstance() {
        return INSTANCE;
    }

    /** The index of the variant with this id in the product's variants, or -1. */
    public int getVariantIndex(ProductModel product, String variantId) {
        ArrayList<Variant> variants = product.getVariantList();
        for (int i = 0; variants != null && i < variants.size(); i++) {
            if (TextUtils.equals(variants.get(i).getVariants_Id(), variantId)) {
                return i;
            }
        }
        return -1;
    }

    /** The variant with this id; with no id, the product's first (default) variant; null for an unknown id. */
    public Variant findVariant(ProductModel product, String variantId) {
        ArrayList<Variant> variants = product.getVariantList();
        if (variants == null || variants.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(variantId)) {
            return variants.get(0);
        }
        int index = getVariantIndex(product, variantId);
        return index < 0 ? null : variants.get(index);
    }
}
