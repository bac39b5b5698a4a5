/*
 * Holds the colours and switches of a menu theme. fromJson builds it from a config JSON object,
 * and it is passed between Android components as a Parcelable. fromJson sets every field straight
 * from the JSON, and the Parcel constructor and writeToParcel carry the same ten fields in one
 * shared order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Colours and switches of a menu (the main menu's drawer, tab bar and header, or one drawer item). */
public class ThemeModel implements Parcelable {
    private String bg_color;
    private String text_color;
    private String icon_color;
    private String secondary_text_color;
    /** "grid" or "list". */
    private String layout_type;
    private int submenu_levels;
    private boolean drawer;
    private boolean hide_tabbar;
    private boolean show_search_on_top;
    private boolean show_cart_on_header;

    public ThemeModel() {
    }

    /**
     * Reads the ten fields in the order writeToParcel writes them; each boolean comes back from
     * one byte, non-zero meaning true.
     */
    protected ThemeModel(Parcel in) {
        bg_color = in.readString();
        text_color = in.readString();
        icon_color = in.readString();
        secondary_text_color = in.readString();
        layout_type = in.readString();
        submenu_levels = in.readInt();
        drawer = in.readByte() != 0;
        hide_tabbar = in.readByte() != 0;
        show_search_on_top = in.readByte() != 0;
        show_cart_on_header = in.readByte() != 0;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public int getSubmenu_levels() {
        return submenu_levels;
    }

    public void setSubmenu_levels(int submenu_levels) {
        this.submenu_levels = submenu_levels;
    }

    public boolean getDrawer() {
        return drawer;
    }

    public void setDrawer(boolean drawer) {
        this.drawer = drawer;
    }

    public boolean getHide_tabbar() {
        return hide_tabbar;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }

    public boolean isShow_cart_on_header() {
        return show_cart_on_header;
    }

    /** A theme object of the app's config: colours as "#rrggbb" strings, switches as booleans. */
    public static ThemeModel fromJson(JSONObject json) {
        // Fields are set directly, so no setters are needed; json must not be null, or the first
        // optString call throws a NullPointerException.
        ThemeModel theme = new ThemeModel();
        // A missing colour key leaves that colour null, so callers must handle null before parsing
        // it as a colour.
        theme.bg_color = json.optString("bg_color", null);
        theme.text_color = json.optString("text_color", null);
        theme.icon_color = json.optString("icon_color", null);
        theme.secondary_text_color = json.optString("secondary_text_color", null);
        // A missing layout_type becomes "" rather than null, so comparisons against it need no
        // null check.
        theme.layout_type = json.optString("layout_type", "");
        // optInt gives 0 for a missing key or one it cannot read as a number, so submenu_levels is
        // 0 when the config omits it.
        theme.submenu_levels = json.optInt("submenu_levels");
        // optBoolean gives false for a missing key, so each switch defaults to off.
        theme.drawer = json.optBoolean("drawer");
        theme.hide_tabbar = json.optBoolean("hide_tabbar");
        theme.show_search_on_top = json.optBoolean("show_search_on_top");
        theme.show_cart_on_header = json.optBoolean("show_cart_on_header");
        return theme;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bg_color);
        dest.writeString(text_color);
        dest.writeString(icon_color);
        dest.writeString(secondary_text_color);
        dest.writeString(layout_type);
        dest.writeInt(submenu_levels);
        dest.writeByte((byte) (drawer ? 1 : 0));
        dest.writeByte((byte) (hide_tabbar ? 1 : 0));
        dest.writeByte((byte) (show_search_on_top ? 1 : 0));
        dest.writeByte((byte) (show_cart_on_header ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeModel> CREATOR = new Creator<ThemeModel>() {
        @Override
        public ThemeModel createFromParcel(Parcel in) {
            return new ThemeModel(in);
        }

        @Override
        public ThemeModel[] newArray(int size) {
            return new ThemeModel[size];
        }
    };
}
