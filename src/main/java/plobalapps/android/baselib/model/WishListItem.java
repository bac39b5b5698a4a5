/*
 * Carries one wishlist entry between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order: product, variant id, then the
 * availability byte. CREATOR rebuilds each item through that constructor.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A product on the wishlist, its variant, and whether the store still sells it. */
public class WishListItem implements Parcelable {
    private ProductModel product;
    private String variant_id;
    private boolean available_onStore;

    public WishListItem() {
    }

    protected WishListItem(Parcel in) {
        // Reads the product with ProductModel's class loader so the nested Parcelable can be
        // recreated. It must stay the first read, matching the first write in writeToParcel.
        product = in.readParcelable(ProductModel.class.getClassLoader());
        variant_id = in.readString();
        // The flag travels as a single byte, and any non-zero byte reads back as true.
        available_onStore = in.readByte() != 0;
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

    public boolean isAvailable_onStore() {
        return available_onStore;
    }

    public void setAvailable_onStore(boolean available_onStore) {
        this.available_onStore = available_onStore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeString(variant_id);
        // Writes 1 for available and 0 otherwise, the form the Parcel constructor reads back.
        dest.writeByte((byte) (available_onStore ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no special contents flags apply.
        return 0;
    }

    public static final Creator<WishListItem> CREATOR = new Creator<WishListItem>() {
        @Override
        public WishListItem createFromParcel(Parcel in) {
            return new WishListItem(in);
        }

        @Override
        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
        }
    };
}
