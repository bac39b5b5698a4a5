package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A product of the store with its variants, images and options. */
public class ProductModel implements Parcelable {
    private String product_id;
    private String title;
    private String productHandle;
    private ArrayList<Variant> variantList;
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<ProductOptions> optionList;
    private boolean isAllDetailsAvailable;
    public boolean isOutOfStock;

    public ProductModel() {
    }

    protected ProductModel(Parcel in) {
        product_id = in.readString();
        title = in.readString();
        productHandle = in.readString();
        variantList = in.createTypedArrayList(Variant.CREATOR);
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        isAllDetailsAvailable = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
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

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    /** Whether the product's full details (options, all variants) have been fetched. */
    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(productHandle);
        dest.writeTypedList(variantList);
        dest.writeParcelable(imageInfo, flags);
        dest.writeTypedList(imageInfoList);
        dest.writeTypedList(optionList);
        dest.writeByte((byte) (isAllDetailsAvailable ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
