/*
 * Holds one selectable value inside a FilterModel and travels within that filter's parcels.
 * writeToParcel and the Parcel constructor share one field order (label, input, value, count,
 * checked), so a new field must be added to both at the same place.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One value of a filter (a colour, a size ...), and whether the user checked it. */
public class FilterValueModel implements Parcelable {
    public String label = "";
    public String input = "";
    /** The value as the search service filters on it (a colour name, a "min,max" price range ...). */
    public String value = "";
    public int count;
    public boolean checked;

    public FilterValueModel() {
    }

    /**
     * Leaves value empty and checked false; FilterModel.copy sets both afterwards.
     */
    public FilterValueModel(String label, String input, int count) {
        this.label = label;
        this.input = input;
        this.count = count;
    }

    protected FilterValueModel(Parcel in) {
        label = in.readString();
        input = in.readString();
        value = in.readString();
        count = in.readInt();
        // checked is written as byte 1 or 0, and any non-zero byte reads back as true.
        checked = in.readByte() != 0;
    }

    public String getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(input);
        dest.writeString(value);
        dest.writeInt(count);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterValueModel> CREATOR = new Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel in) {
            return new FilterValueModel(in);
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };
}
