/*
 * Holds one filter, the values it offers and the subset the user selected. It can be rebuilt from
 * a Parcel or duplicated with the copy constructor. writeToParcel and the Parcel constructor must
 * handle fields in one order (id, label, name, values, selectedValues, then the count), or values
 * land in the wrong fields. The copy constructor makes new FilterValueModel objects, so checking a
 * value in the copy leaves the original's checked flags untouched.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A filter of a product list, its values and the ones selected. */
public class FilterModel implements Parcelable {
    public String id = "";
    public String label = "";
    /** The attribute the filter is on ("price", "color" ...), as the search service names it. */
    public String name = "";
    public ArrayList<FilterValueModel> values = new ArrayList<>();
    public ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
    /**
     * Stored on its own rather than taken from selectedValues.size(); the copy constructor and the
     * parcel carry it across unchanged.
     */
    public int values_selected_count;

    public FilterModel() {
    }

    /** A copy whose value lists are new lists of copied values. */
    public FilterModel(FilterModel other) {
        id = other.id;
        label = other.label;
        name = other.name;
        values_selected_count = other.values_selected_count;
        // Each value is rebuilt through copy(), so the two filters share no FilterValueModel
        // objects.
        for (FilterValueModel value : other.values) {
            values.add(copy(value));
        }
        for (FilterValueModel value : other.selectedValues) {
            selectedValues.add(copy(value));
        }
    }

    /**
     * Uses the three-argument constructor, then sets value and checked by hand, because that
     * constructor does not take them.
     */
    private static FilterValueModel copy(FilterValueModel value) {
        FilterValueModel copy = new FilterValueModel(value.label, value.input, value.count);
        copy.value = value.value;
        copy.checked = value.checked;
        return copy;
    }

    protected FilterModel(Parcel in) {
        id = in.readString();
        label = in.readString();
        name = in.readString();
        // readTypedList fills the lists already made by the field initialisers instead of
        // replacing them, so both lists are non-null after unparcelling.
        in.readTypedList(values, FilterValueModel.CREATOR);
        in.readTypedList(selectedValues, FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
    }

    public String getName() {
        return name;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeTypedList(values);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
