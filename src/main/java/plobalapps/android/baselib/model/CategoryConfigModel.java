package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** How a category list is shown (the drawer's or a category screen's configuration). */
public class CategoryConfigModel implements Parcelable {

    public CategoryConfigModel() {
    }

    protected CategoryConfigModel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryConfigModel> CREATOR = new Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel in) {
            return new CategoryConfigModel(in);
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            return new CategoryConfigModel[size];
        }
    };
}
