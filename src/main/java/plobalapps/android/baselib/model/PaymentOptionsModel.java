package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A way to pay at checkout. */
public class PaymentOptionsModel implements Parcelable {
    private String name;

    public PaymentOptionsModel() {
    }

    protected PaymentOptionsModel(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
