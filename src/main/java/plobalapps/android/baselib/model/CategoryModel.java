/*
 * Describes one category of the store's menus and carries it between Android components as a
 * Parcelable. Plain fields are written as strings and ints, the image and theme as nested
 * Parcelables, and the sub-category layouts as a typed list. The icon JSONObject is written as its
 * text, and readJson turns it back into an object when the Parcel is read. The Parcel constructor
 * and writeToParcel must keep one field order, and the configuration stays JSON text throughout.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A category of the store's menus: a collection (by id or handle), a link to a feature or page,
 * or a parent of sub-categories, with its own theme, icon and configuration.
 */
public class CategoryModel implements Parcelable {
    private String category_id;
    /**
     * A category built with the no-argument constructor starts with an empty handle rather than
     * null; after unparceling it holds whatever was written.
     */
    private String handle = "";
    private String category_name;
    private String sub_title;
    private String parent_id;
    /** "category", "sub_category", "feature_link" ... */
    private String categoryType;
    private int position;
    private String tags;
    private String sortOrder;
    private ImageInfo imageInfo;
    /**
     * Parceled with LayoutModel.CREATOR, so each entry must itself be a Parcelable LayoutModel.
     */
    private ArrayList<LayoutModel> subCategorieLayoutModels;
    private ThemeModel themeModel;
    /**
     * A JSONObject is not Parcelable, so it crosses a Parcel as its toString text.
     */
    private JSONObject iconJsonObject;
    /** The category's configuration object as JSON text. */
    private String configurationJsonObject;

    public CategoryModel() {
    }

    protected CategoryModel(Parcel in) {
        category_id = in.readString();
        handle = in.readString();
        category_name = in.readString();
        sub_title = in.readString();
        parent_id = in.readString();
        categoryType = in.readString();
        position = in.readInt();
        tags = in.readString();
        sortOrder = in.readString();
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, so a category with no
        // sub-category layouts keeps null here.
        subCategorieLayoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
        themeModel = in.readParcelable(ThemeModel.class.getClassLoader());
        // Text that no longer parses becomes null instead of an exception; see readJson.
        iconJsonObject = readJson(in.readString());
        configurationJsonObject = in.readString();
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ArrayList<LayoutModel> getSubCategorieLayoutModels() {
        return subCategorieLayoutModels;
    }

    public void setSubCategorieLayoutModels(ArrayList<LayoutModel> subCategorieLayoutModels) {
        this.subCategorieLayoutModels = subCategorieLayoutModels;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    public void setThemeModel(ThemeModel themeModel) {
        this.themeModel = themeModel;
    }

    public JSONObject getIconJsonObject() {
        return iconJsonObject;
    }

    public void setIconJsonObject(JSONObject iconJsonObject) {
        this.iconJsonObject = iconJsonObject;
    }

    public String getConfigurationJsonObject() {
        return configurationJsonObject;
    }

    public void setConfigurationJsonObject(String configurationJsonObject) {
        this.configurationJsonObject = configurationJsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(handle);
        dest.writeString(category_name);
        dest.writeString(sub_title);
        dest.writeString(parent_id);
        dest.writeString(categoryType);
        dest.writeInt(position);
        dest.writeString(tags);
        dest.writeString(sortOrder);
        // The image and the theme are nested Parcelables written with the same flags, in the same
        // positions the constructor reads them from.
        dest.writeParcelable(imageInfo, flags);
        dest.writeTypedList(subCategorieLayoutModels);
        dest.writeParcelable(themeModel, flags);
        // A null icon is written as a null string, so readJson receives null back and returns
        // null.
        dest.writeString(iconJsonObject == null ? null : iconJsonObject.toString());
        dest.writeString(configurationJsonObject);
    }

    /** A JSON object written to a Parcel as text, or null. */
    static JSONObject readJson(String text) {
        // For example, null gives null, and text such as {"src":"a.png"} gives an object with one
        // key. Malformed text gives null instead of failing the whole unparceling.
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the category, including its nested image, theme and layouts, from a
     * Parcel.
     */
    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
