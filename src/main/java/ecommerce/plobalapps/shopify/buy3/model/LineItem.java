package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;

import plobalapps.android.baselib.model.ImageInfo;

/** A line of an order or checkout: the product and variant, quantity, price, image and attributes. */
public class LineItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The line's id in the store's cart or checkout. */
    private String id;
    public String productId;
    public String variantId;
    public String title;
    public String variantTitle;
    public int quantity;
    /** The line's price; null when the store gives none. */
    public BigDecimal price;
    /** The discounts allocated to this line. */
    public java.util.ArrayList<Checkout.DiscountAllocation> discountAllocations = new java.util.ArrayList<>();
    /** The variant's image; kept in this process only (ImageInfo is Parcelable, not Serializable). */
    private transient ImageInfo imageInfo;
    /** Whether a coupon's fee is on this cart line (the cart screen then applies the discount again). */
    public boolean couponFeeApplied;
    /** The line's properties as the order shows them. */
    private LinkedHashMap<String, String> properties = new LinkedHashMap<>();
    /** The line's custom attributes; null when it has none. */
    private LinkedHashMap<String, String> customAttributes;

    public LineItem() {
    }

    /** A new line of a variant; null properties leave the line without any. */
    public LineItem(String variantId, String productId, String title, String variantTitle, int quantity, ImageInfo imageInfo,
                    BigDecimal price, LinkedHashMap<String, String> properties, LinkedHashMap<String, String> customAttributes) {
        this.variantId = variantId;
        this.productId = productId;
        this.title = title;
        this.variantTitle = variantTitle;
        this.quantity = quantity;
        this.imageInfo = imageInfo;
        this.price = price;
        if (properties != null) {
            this.properties = properties;
        }
        this.customAttributes = customAttributes;
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getVariantId() {
        return variantId;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public LinkedHashMap<String, String> getProperties() {
        return properties;
    }

    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }
}
