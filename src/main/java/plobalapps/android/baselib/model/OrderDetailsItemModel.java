package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an order summary (subtotal, tax, shipping, a discount ...): its label, amount and
 * whether it adds to the total.
 */
public class OrderDetailsItemModel implements Parcelable {
    /** A tag such as the gift-card tag; null for a plain row. */
    private String id;
    private String name;
    private float amount;
    /** Whether the amount adds to the total (false for discounts). */
    private boolean isAdd = true;

    public OrderDetailsItemModel() {
    }

    protected OrderDetailsItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        amount = in.readFloat();
        isAdd = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(amount);
        dest.writeByte((byte) (isAdd ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
}
