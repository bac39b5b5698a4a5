/*
 * Holds a metafield as a namespace, key and value triple of public strings. writeToParcel copies
 * them across a Parcel in that order, and the Parcel constructor reads them back in the same
 * order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A metafield of a product. */
public class MetaFieldModel implements Parcelable {
    public String namespace;
    public String key;
    public String value;

    public MetaFieldModel() {
    }

    /**
     * Any of the three fields can be null, since writeString and readString carry null through
     * unchanged.
     */
    protected MetaFieldModel(Parcel in) {
        namespace = in.readString();
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(namespace);
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MetaFieldModel> CREATOR = new Creator<MetaFieldModel>() {
        @Override
        public MetaFieldModel createFromParcel(Parcel in) {
            return new MetaFieldModel(in);
        }

        @Override
        public MetaFieldModel[] newArray(int size) {
            return new MetaFieldModel[size];
        }
    };
}
