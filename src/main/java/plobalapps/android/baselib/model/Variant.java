package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A variant of a product: its id, prices, stock and option values. */
public class Variant implements Parcelable {
    private String variants_Id;
    private float price;
    private float original_price;
    private float total_discount;
    private int quantity;
    private boolean quantityCheck;
    private ArrayList<ProductOptions> optionList;

    public Variant() {
    }

    protected Variant(Parcel in) {
        variants_Id = in.readString();
        price = in.readFloat();
        original_price = in.readFloat();
        total_discount = in.readFloat();
        quantity = in.readInt();
        quantityCheck = in.readByte() != 0;
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public float getPrice() {
        return price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeFloat(price);
        dest.writeFloat(original_price);
        dest.writeFloat(total_discount);
        dest.writeInt(quantity);
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeTypedList(optionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
