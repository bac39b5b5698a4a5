/*
 * Carries one cart-line discount, its title and float amount, as a Parcelable so it can be handed
 * between Android components.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A discount on one cart line: its title and amount. */
public class CartLineDetailsModel implements Parcelable {
    private String discountTile;
    /**
     * A float that is 0 until setDiscountedAmount is called.
     */
    private float discountedAmount;

    public CartLineDetailsModel() {
    }

    /**
     * Reads the title first and then the amount, the same order in which writeToParcel writes
     * them.
     */
    protected CartLineDetailsModel(Parcel in) {
        discountTile = in.readString();
        discountedAmount = in.readFloat();
    }

    public String getDiscountTile() {
        return discountTile;
    }

    public float getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountTile(String discountTile) {
        this.discountTile = discountTile;
    }

    public void setDiscountedAmount(float discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discountTile);
        dest.writeFloat(discountedAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the discount from a Parcel through the protected constructor.
     */
    public static final Creator<CartLineDetailsModel> CREATOR = new Creator<CartLineDetailsModel>() {
        @Override
        public CartLineDetailsModel createFromParcel(Parcel in) {
            return new CartLineDetailsModel(in);
        }

        @Override
        public CartLineDetailsModel[] newArray(int size) {
            return new CartLineDetailsModel[size];
        }
    };
}
