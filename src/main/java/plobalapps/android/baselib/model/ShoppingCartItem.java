package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One line of the cart: the product, the chosen variant and the quantity. */
public class ShoppingCartItem implements Parcelable {
    private ProductModel product;
    private String variant_id;
    private int variantIndex;
    private int quantity;
    private boolean availableForSale;

    public ShoppingCartItem() {
    }

    protected ShoppingCartItem(Parcel in) {
        product = in.readParcelable(ProductModel.class.getClassLoader());
        variant_id = in.readString();
        variantIndex = in.readInt();
        quantity = in.readInt();
        availableForSale = in.readByte() != 0;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeString(variant_id);
        dest.writeInt(variantIndex);
        dest.writeInt(quantity);
        dest.writeByte((byte) (availableForSale ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
