package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An option of a product (Size, Colour ...), or the value a variant has for it. */
public class ProductOptions implements Parcelable {
    private String name;

    public ProductOptions() {
    }

    protected ProductOptions(Parcel in) {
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

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            return new ProductOptions(in);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
