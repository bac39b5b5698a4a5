package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One item of a layout (a drawer entry, a home row ...): the category it opens and extra details such as "multi_store". */
public class LayoutModel implements Parcelable {
    private CategoryModel categoryModel;
    private String extra_details;

    public LayoutModel() {
    }

    protected LayoutModel(Parcel in) {
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        extra_details = in.readString();
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public String getExtra_details() {
        return extra_details;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(categoryModel, flags);
        dest.writeString(extra_details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };
}
