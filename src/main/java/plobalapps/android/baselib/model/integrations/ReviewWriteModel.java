/*
 * Gathers a new review and the store and product details, one setter per field, before it goes to
 * the review integration. Only review_score has a getter; the other fields have no accessor in
 * this class. Nothing is validated, so empty or null values pass through unchanged.
 */
package plobalapps.android.baselib.model.integrations;

/** A review the user writes, with the product and store details the review integration takes. */
public class ReviewWriteModel {
    /**
     * The integration's key and the shop's domain, which together say which store the review is
     * for.
     */
    private String appkey;
    private String domain;
    /**
     * Identifies the product being reviewed; the product title, description, URL and image travel
     * with it.
     */
    private String sku;
    private String product_title;
    private String product_description;
    private String product_url;
    private String product_image_url;
    private String display_name;
    private String email;
    private String review_title;
    private String review_content;
    /**
     * An int that is 0 until set. The setter accepts any value, so the range is not checked here.
     */
    private int review_score;

    /**
     * All text fields start null, not empty.
     */
    public ReviewWriteModel() {
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setReview_title(String review_title) {
        this.review_title = review_title;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }

    public int getReview_score() {
        return review_score;
    }

    public void setReview_score(int review_score) {
        this.review_score = review_score;
    }

}
