/*
 * Holds one node of a screen's layout tree and carries it between Android components as a Parcel.
 * Nodes nest: layoutModels holds child LayoutModel objects, which are written and read recursively
 * through the same CREATOR. Besides config data, it keeps runtime flags such as whether a request
 * was sent and whether the view was decorated, and these travel with the node. writeToParcel and
 * the Parcel constructor must handle fields in one order. JSONObject fields cross as text, and the
 * banner list crosses as one serialized object.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One item of a layout (a home row, a tab, a drawer entry ...): its type and layout id, the category it opens,
 * its banners, products or child layouts, and how it is drawn.
 */
public class LayoutModel implements Parcelable {
    private String id;
    private String name;
    /** "promo", "category", "products" ... */
    private String type;
    private String layout_id;
    private String url;
    private int position;
    private int limit;
    /**
     * Stored apart from limit and set on its own; nothing in this class copies one into the other.
     */
    private int originalLimit;
    /**
     * rowCount, selected_postion, bg_color and cache_disabled have getters but no setters in this
     * class; the Parcel constructor is the only code shown that assigns them.
     */
    private int rowCount;
    private int selected_postion;
    private int shelf_multiplier;
    private String bg_color;
    private String timer;
    private boolean display_title;
    private boolean cache_disabled;
    /**
     * is_api_request_sent and is_request_sent are two separate flags, each with its own getter and
     * setter, and both cross the parcel.
     */
    private boolean is_api_request_sent;
    private boolean is_request_sent;
    private boolean is_item_decorated;
    private CategoryModel categoryModel;
    private String extra_details;
    /**
     * Kept as parsed JSON in memory but written to the parcel as its toString() text, because
     * JSONObject is not Parcelable.
     */
    private JSONObject extra_details_object;
    private JSONObject configurationBanner;
    /** The row's banners. */
    private ArrayList<BannerModel> list;
    /** The row's products. */
    private ArrayList<ProductModel> productModel;
    /** The row's child layouts (tabs, collections). */
    private ArrayList<LayoutModel> layoutModels;

    public LayoutModel() {
    }

    protected LayoutModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        layout_id = in.readString();
        url = in.readString();
        position = in.readInt();
        limit = in.readInt();
        originalLimit = in.readInt();
        rowCount = in.readInt();
        selected_postion = in.readInt();
        shelf_multiplier = in.readInt();
        bg_color = in.readString();
        timer = in.readString();
        display_title = in.readByte() != 0;
        cache_disabled = in.readByte() != 0;
        is_api_request_sent = in.readByte() != 0;
        is_request_sent = in.readByte() != 0;
        is_item_decorated = in.readByte() != 0;
        // readParcelable needs a class loader to find CategoryModel's CREATOR; a null
        // categoryModel written by writeParcelable reads back as null.
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        extra_details = in.readString();
        // Both JSON fields are rebuilt through CategoryModel.readJson from the text writeToParcel
        // stored, which is null when the object was null.
        extra_details_object = CategoryModel.readJson(in.readString());
        configurationBanner = CategoryModel.readJson(in.readString());
        // The banner list arrives as one Serializable object, so the cast is unchecked, and
        // BannerModel and its contents must be Serializable for writeSerializable to succeed.
        list = (ArrayList<BannerModel>) in.readSerializable();
        // createTypedArrayList returns null when writeTypedList was given null, so productModel
        // and layoutModels can be null after unparcelling, as they are before being set.
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
        // Each child layout is rebuilt by this same constructor, so the depth of the parcel
        // follows the depth of the layout tree.
        layoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getSelected_postion() {
        return selected_postion;
    }

    public int getShelf_multiplier() {
        return shelf_multiplier;
    }

    public void setShelf_multiplier(int shelf_multiplier) {
        this.shelf_multiplier = shelf_multiplier;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public boolean isDisplay_title() {
        return display_title;
    }

    public void setDisplay_title(boolean display_title) {
        this.display_title = display_title;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public boolean isIs_api_request_sent() {
        return is_api_request_sent;
    }

    public void setIs_api_request_sent(boolean is_api_request_sent) {
        this.is_api_request_sent = is_api_request_sent;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public JSONObject getExtra_details_object() {
        return extra_details_object;
    }

    public JSONObject getConfigurationBanner() {
        return configurationBanner;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(layout_id);
        dest.writeString(url);
        dest.writeInt(position);
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeInt(rowCount);
        dest.writeInt(selected_postion);
        dest.writeInt(shelf_multiplier);
        dest.writeString(bg_color);
        dest.writeString(timer);
        // Each of the five flags becomes one byte, 1 or 0, in the same order the constructor reads
        // them, and any non-zero byte reads back as true.
        dest.writeByte((byte) (display_title ? 1 : 0));
        dest.writeByte((byte) (cache_disabled ? 1 : 0));
        dest.writeByte((byte) (is_api_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_item_decorated ? 1 : 0));
        // Passes flags down so that CategoryModel is written under the same parcel flags as its
        // parent.
        dest.writeParcelable(categoryModel, flags);
        dest.writeString(extra_details);
        // A missing JSON object is written as a null string instead of "{}", so the read side can
        // tell absent from empty.
        dest.writeString(extra_details_object == null ? null : extra_details_object.toString());
        dest.writeString(configurationBanner == null ? null : configurationBanner.toString());
        // Written after the JSON strings and before the typed lists, matching the constructor's
        // read order.
        dest.writeSerializable(list);
        dest.writeTypedList(productModel);
        dest.writeTypedList(layoutModels);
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
