/*
 * Holds the display settings of a category list: its theme, thumbnail kind and layout, title line
 * limit, and which parts are shown. It is carried between components as a Parcelable. All fields
 * are filled through setters, and nothing here parses JSON. The Parcel constructor and
 * writeToParcel must keep the same field order: the theme, two strings, an int, and then five
 * flags of one byte each.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** How a category list is shown (the drawer's or a category screen's configuration). */
public class CategoryConfigModel implements Parcelable {
    private ThemeModel theme_model;
    private String thumbnail_type;
    private String thumbnail_view_type;
    /**
     * Defaults to 0 when it is never set.
     */
    private int title_max_line_count;
    private boolean show_title;
    private boolean show_sub_title;
    private boolean show_thumbnail_on_root;
    private boolean show_thumbnail_on_children;
    private boolean is_Subcategories_on_plp;

    public CategoryConfigModel() {
    }

    protected CategoryConfigModel(Parcel in) {
        // The theme is read with ThemeModel's class loader so the nested Parcelable can be found;
        // a null theme written by writeParcelable reads back as null.
        theme_model = in.readParcelable(ThemeModel.class.getClassLoader());
        thumbnail_type = in.readString();
        thumbnail_view_type = in.readString();
        title_max_line_count = in.readInt();
        // Each boolean travels as a byte, and any nonzero byte reads as true, which matches the 1
        // or 0 written by writeToParcel.
        show_title = in.readByte() != 0;
        show_sub_title = in.readByte() != 0;
        show_thumbnail_on_root = in.readByte() != 0;
        show_thumbnail_on_children = in.readByte() != 0;
        is_Subcategories_on_plp = in.readByte() != 0;
    }

    public ThemeModel getThemeModel() {
        return theme_model;
    }

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public void setThumbnail_type(String thumbnail_type) {
        this.thumbnail_type = thumbnail_type;
    }

    public void setThumbnail_view_type(String thumbnail_view_type) {
        this.thumbnail_view_type = thumbnail_view_type;
    }

    public void setTitle_max_line_count(int title_max_line_count) {
        this.title_max_line_count = title_max_line_count;
    }

    public void setShow_title(boolean show_title) {
        this.show_title = show_title;
    }

    public void setShow_sub_title(boolean show_sub_title) {
        this.show_sub_title = show_sub_title;
    }

    public void setShow_thumbnail_on_root(boolean show_thumbnail_on_root) {
        this.show_thumbnail_on_root = show_thumbnail_on_root;
    }

    public void setShow_thumbnail_on_children(boolean show_thumbnail_on_children) {
        this.show_thumbnail_on_children = show_thumbnail_on_children;
    }

    public void setIs_Subcategories_on_plp(boolean is_Subcategories_on_plp) {
        this.is_Subcategories_on_plp = is_Subcategories_on_plp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested theme is written first, because the constructor reads it first.
        dest.writeParcelable(theme_model, flags);
        dest.writeString(thumbnail_type);
        dest.writeString(thumbnail_view_type);
        dest.writeInt(title_max_line_count);
        // Each flag becomes 1 or 0 in a single byte, written in the order the constructor reads
        // them back.
        dest.writeByte((byte) (show_title ? 1 : 0));
        dest.writeByte((byte) (show_sub_title ? 1 : 0));
        dest.writeByte((byte) (show_thumbnail_on_root ? 1 : 0));
        dest.writeByte((byte) (show_thumbnail_on_children ? 1 : 0));
        dest.writeByte((byte) (is_Subcategories_on_plp ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Lets Android rebuild the configuration from a Parcel through the protected constructor.
     */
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
