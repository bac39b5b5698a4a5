/*
 * Holds one checkout payment choice as plain id, name and label strings, and passes it between
 * Android components as a Parcelable whose constructor reads fields in the order writeToParcel
 * writes them.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A way to pay at checkout. */
public class PaymentOptionsModel implements Parcelable {
    private String id;
    private String name;
    /** The way's label as the checkout shows it. */
    private String label;

    public PaymentOptionsModel() {
    }

    /**
     * Reads id, then name, the order writeToParcel uses; a field added to one side must go in the
     * same place on the other, or every later read shifts.
     */
    protected PaymentOptionsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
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

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
