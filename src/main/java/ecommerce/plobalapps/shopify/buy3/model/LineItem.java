package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

import plobalapps.android.baselib.model.ImageInfo;

/** A line of an order or checkout: the product and variant, quantity, price, image and attributes. */
public class LineItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The line's id in the store's cart or checkout. */
    private String id;
    private String productId;
    private String variantId;
    private String title;
    private String variantTitle;
    private int quantity;
    /** The line's price; null when the store gives none. */
    private Double price;
    /** The variant's image; kept in this process only (ImageInfo is Parcelable, not Serializable). */
    private transient ImageInfo imageInfo;
    /** The line's properties as the order shows them. */
    private LinkedHashMap<String, String> properties = new LinkedHashMap<>();
    /** The line's custom attributes; null when it has none. */
    private LinkedHashMap<String, String> customAttributes;

    public LineItem() {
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

    public String getTitle() {
        return title;
    }

    public String getVariantTitle() {
        return variantTitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public LinkedHashMap<String, String> getProperties() {
        return properties;
    }

    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }
}
