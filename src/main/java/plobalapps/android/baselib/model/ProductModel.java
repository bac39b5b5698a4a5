/*
 * Holds one store product (its text fields, the JSON it came from, its variants, images, options
 * and metafields, stock and subscription flags, and the selected-language title and description)
 * and carries it between Android components as a Parcelable. A Parcel has no field names, so the
 * Parcel constructor and writeToParcel must handle the same fields in the same order: strings
 * first, then the typed lists and the main image, then the flags and the language fields. Nested
 * types (Variant, ImageInfo, ProductOptions, MetaFieldModel) parcel themselves through their own
 * CREATORs, so a whole product with its variants travels in one write.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A product of the store with its variants, images and options. */
public class ProductModel implements Parcelable {
    private String product_id;
    private String title;
    private String productHandle;
    private String description;
    private String vendor;
    private String product_type;
    private String tags;
    private String productURL;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String excludeProperties;
    /** The shop's product type (its productType); product_type names the app's own item types (a fee, gift wrap). */
    public String shopProductType;
    /** The product as JSON text. */
    private String jsonObject;
    private String size_chart_Json;
    /** The price of a hidden product (a product added by type, such as a fee or gift wrap). */
    private String hiddenProductPrice;
    /** The variant chosen for the product in the cart's variant dialog. */
    public String selectedVariantId;
    private ArrayList<Variant> variantList;
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<MetaFieldModel> metaFieldModelArrayList;
    /** Whether the product's full details (options, all variants) have been fetched. */
    private boolean isAllDetailsAvailable;
    /**
     * isOutOfStock is public and has a getter but no setter here, so callers set the field
     * directly.
     */
    public boolean isOutOfStock;
    private boolean subscriptionEnabled;
    private boolean subscriptionOnly;
    /** "native" or the subscription integration's type. */
    private String subscriptionType;
    /** Whether the title and description in the selected language were fetched. */
    public boolean language_api_called;
    public String product_selected_lang_title;
    public String product_selected_lang_description;

    public ProductModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; shopProductType sits right
     * after product_type on both sides, not with the other public fields, so moving either line
     * shifts every read after it.
     */
    protected ProductModel(Parcel in) {
        product_id = in.readString();
        title = in.readString();
        productHandle = in.readString();
        description = in.readString();
        vendor = in.readString();
        product_type = in.readString();
        shopProductType = in.readString();
        tags = in.readString();
        productURL = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        published_at = in.readString();
        excludeProperties = in.readString();
        jsonObject = in.readString();
        size_chart_Json = in.readString();
        hiddenProductPrice = in.readString();
        selectedVariantId = in.readString();
        // createTypedArrayList gives back null when a null list was written, so variantList,
        // imageInfoList, optionList and metaFieldModelArrayList come back null after a round trip
        // if they were null before it.
        variantList = in.createTypedArrayList(Variant.CREATOR);
        // The main image is written with writeParcelable, which stores its class name, so it is
        // read with ImageInfo's class loader; a null image comes back null.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        metaFieldModelArrayList = in.createTypedArrayList(MetaFieldModel.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isAllDetailsAvailable = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
        subscriptionEnabled = in.readByte() != 0;
        subscriptionOnly = in.readByte() != 0;
        subscriptionType = in.readString();
        language_api_called = in.readByte() != 0;
        product_selected_lang_title = in.readString();
        product_selected_lang_description = in.readString();
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    /**
     * created_at, updated_at and published_at have setters but no getters here; they are kept as
     * given and parceled.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    /**
     * jsonObject has a setter but no getter here; the text is kept and parceled unchanged.
     */
    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getSize_chart_Json() {
        return size_chart_Json;
    }

    public void setSize_chart_Json(String size_chart_Json) {
        this.size_chart_Json = size_chart_Json;
    }

    /**
     * hiddenProductPrice has no setter here, so within this class it is filled only by the Parcel
     * constructor and is null on a new instance.
     */
    public String getHiddenProductPrice() {
        return hiddenProductPrice;
    }

    /**
     * Returns the list itself, not a copy, so changes a caller makes show up in this product and
     * in its next parcel.
     */
    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() {
        return metaFieldModelArrayList;
    }

    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) {
        this.metaFieldModelArrayList = metaFieldModelArrayList;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public boolean isSubscriptionEnabled() {
        return subscriptionEnabled;
    }

    public void setSubscriptionEnabled(boolean subscriptionEnabled) {
        this.subscriptionEnabled = subscriptionEnabled;
    }

    /**
     * subscriptionOnly has no setter here, so within this class it comes only from a parcel, and a
     * new ProductModel reports false.
     */
    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    /**
     * subscriptionType has a setter but no getter here; it is parceled right after the four
     * boolean flags.
     */
    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; flags is passed on to the
     * main image's writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(productHandle);
        dest.writeString(description);
        dest.writeString(vendor);
        dest.writeString(product_type);
        dest.writeString(shopProductType);
        dest.writeString(tags);
        dest.writeString(productURL);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(published_at);
        dest.writeString(excludeProperties);
        dest.writeString(jsonObject);
        dest.writeString(size_chart_Json);
        dest.writeString(hiddenProductPrice);
        dest.writeString(selectedVariantId);
        // writeTypedList writes the list size (-1 for a null list) and then each element through
        // its own writeToParcel, which is what lets createTypedArrayList rebuild it.
        dest.writeTypedList(variantList);
        dest.writeParcelable(imageInfo, flags);
        dest.writeTypedList(imageInfoList);
        dest.writeTypedList(optionList);
        dest.writeTypedList(metaFieldModelArrayList);
        dest.writeByte((byte) (isAllDetailsAvailable ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeByte((byte) (subscriptionEnabled ? 1 : 0));
        dest.writeByte((byte) (subscriptionOnly ? 1 : 0));
        dest.writeString(subscriptionType);
        dest.writeByte((byte) (language_api_called ? 1 : 0));
        dest.writeString(product_selected_lang_title);
        dest.writeString(product_selected_lang_description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the public static field the Parcel framework looks up by name to rebuild
     * ProductModel objects and arrays, such as when an Intent extra is read.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
