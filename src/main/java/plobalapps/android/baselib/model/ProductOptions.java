/*
 * Holds a product option's name, position and values along with their translated forms, and
 * parcels them field by field in one fixed order shared by the Parcel constructor and
 * writeToParcel.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** An option of a product (Size, Colour ...) with its values, or the value a variant has for it. */
public class ProductOptions implements Parcelable {
    private String name;
    private int position;
    private ArrayList<String> values;
    private String translated_name;
    private ArrayList<String> translated_values;

    public ProductOptions() {
    }

    /**
     * createStringArrayList returns null when a null list was written, so values and
     * translated_values may be null after unparceling and need a check before use.
     */
    protected ProductOptions(Parcel in) {
        name = in.readString();
        position = in.readInt();
        values = in.createStringArrayList();
        translated_name = in.readString();
        translated_values = in.createStringArrayList();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * translated_name and translated_values have getters but no setters here, so within this class
     * they are filled only from a parcel and stay null on a new instance.
     */
    public String getTranslated_name() {
        return translated_name;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeStringList(values);
        dest.writeString(translated_name);
        dest.writeStringList(translated_values);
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
