/*
 * Holds one cart line: the product with the chosen variant's id and index, quantity and stock
 * figures, the selling plan, the store cart's line ids and price, and the line's custom attributes
 * and details. It travels between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel list the fields in one shared order, with the whole ProductModel nested first, so
 * one write carries the product, its variants and this line together.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** One line of the cart: the product, the chosen variant, the quantity and the line's selling plan and attributes. */
public class ShoppingCartItem implements Parcelable {
    private ProductModel product;
    private String variant_id;
    private int variantIndex;
    private int quantity;
    /** The quantity in stock; -1 when unknown. */
    private int availQuantity;
    private boolean availableForSale;
    /**
     * isOutOfStock has a setter but no getter here; it is kept and parceled as a byte.
     */
    private boolean isOutOfStock;
    private String selling_plan_id;
    private String selling_plan_name;
    /** The store cart's price of one, a selling plan's adjustment included; null until the store cart holds the line. */
    private String unit_price;
    private String subscriptionString;
    /** "1" when the product is sold by subscription only, else "0". */
    private String subscriptionOnly;
    /** The id of the line in the store's cart. */
    private String cartLineItemId;
    /**
     * line_item_unique_id has no setter here, so within this class it comes only from a parcel and
     * is null on a new instance.
     */
    private String line_item_unique_id;
    /**
     * has_discount_allocation has only a setter here; it is parceled as an int.
     */
    private int has_discount_allocation;
    /**
     * A LinkedHashMap keeps attributes in insertion order, and that order survives parceling
     * because the map is written as a Serializable.
     */
    private LinkedHashMap<String, String> customAttributes;
    private ArrayList<CartLineDetailsModel> cartLineDetailsModel;

    public ShoppingCartItem() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; product comes first, through
     * ProductModel's class loader, and a null product reads back as null.
     */
    protected ShoppingCartItem(Parcel in) {
        product = in.readParcelable(ProductModel.class.getClassLoader());
        variant_id = in.readString();
        variantIndex = in.readInt();
        quantity = in.readInt();
        availQuantity = in.readInt();
        availableForSale = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
        selling_plan_id = in.readString();
        selling_plan_name = in.readString();
        unit_price = in.readString();
        subscriptionString = in.readString();
        subscriptionOnly = in.readString();
        cartLineItemId = in.readString();
        line_item_unique_id = in.readString();
        has_discount_allocation = in.readInt();
        // readSerializable gives back a new map with the same entries and order, or null if null
        // was written; the cast is unchecked, so the written value must be a LinkedHashMap of
        // strings.
        customAttributes = (LinkedHashMap<String, String>) in.readSerializable();
        // createTypedArrayList returns null for a list that was written as null, so
        // cartLineDetailsModel can be null after unparceling.
        cartLineDetailsModel = in.createTypedArrayList(CartLineDetailsModel.CREATOR);
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAvailQuantity() {
        return availQuantity;
    }

    public void setAvailQuantity(int availQuantity) {
        this.availQuantity = availQuantity;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    public String getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public String getCartLineItemId() {
        return cartLineItemId;
    }

    public void setCartLineItemId(String cartLineItemId) {
        this.cartLineItemId = cartLineItemId;
    }

    public String getLine_item_unique_id() {
        return line_item_unique_id;
    }

    public void setHas_discount_allocation(int has_discount_allocation) {
        this.has_discount_allocation = has_discount_allocation;
    }

    /**
     * Returns the map itself, so edits by a caller change this line's attributes.
     */
    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(LinkedHashMap<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public ArrayList<CartLineDetailsModel> getCartLineDetailsModel() {
        return cartLineDetailsModel;
    }

    public void setCartLineDetailsModel(ArrayList<CartLineDetailsModel> cartLineDetailsModel) {
        this.cartLineDetailsModel = cartLineDetailsModel;
    }

    /**
     * Writes in the order the Parcel constructor reads; flags is passed on to the nested product,
     * whose own writeToParcel then writes its variants and images.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeString(variant_id);
        dest.writeInt(variantIndex);
        dest.writeInt(quantity);
        dest.writeInt(availQuantity);
        dest.writeByte((byte) (availableForSale ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeString(selling_plan_id);
        dest.writeString(selling_plan_name);
        dest.writeString(unit_price);
        dest.writeString(subscriptionString);
        dest.writeString(subscriptionOnly);
        dest.writeString(cartLineItemId);
        dest.writeString(line_item_unique_id);
        dest.writeInt(has_discount_allocation);
        // Written as a Serializable, so a null map is allowed and the entry order is kept.
        dest.writeSerializable(customAttributes);
        dest.writeTypedList(cartLineDetailsModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel framework uses CREATOR to rebuild cart lines, including lists of them read with
     * createTypedArrayList.
     */
    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };
}
