package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * A banner of a home row or category screen: its image, title, what it opens (a web page, a product,
 * a category ...) and when it shows.
 */
public class BannerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String banner_id;
    private String banner_name;
    private String banner_url;
    private String web_url;
    /** "webview", "external_webview", "product", "category" ... */
    private String type_of_banner;
    private String view_type;
    /** "gif" for an animated image. */
    private String image_type;
    /** Milliseconds since the epoch, as text. */
    private String start_time;
    private String end_time;
    /** The banner's image ({src}); kept with the banner when it is stored as JSON. */
    private ImageInfo imageInfo;
    /** Kept in this process only (CategoryModel is Parcelable, not Serializable). */
    private transient CategoryModel categoryModel;

    public BannerModel() {
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public String getView_type() {
        return view_type;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

}
