/*
 * Holds one product variant: its id, title, barcode, position, price figures, shipping and stock
 * data, cart and default-selection flags, option values, images and selling plans. It is carried
 * as a Parcelable inside ProductModel's variant list. The Parcel constructor and writeToParcel
 * share one field order, with scalars first and the three typed lists last, each list parceled
 * through its element type's CREATOR.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import plobalapps.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

import java.util.ArrayList;

/** A variant of a product: its id, title, prices, stock, images, option values and selling plans. */
public class Variant implements Parcelable {
    private String variants_Id;
    private String title;
    private String barcode;
    private int position;
    /**
     * Prices are floats, so amounts keep about seven significant digits, and 19.99, for example,
     * is stored as the nearest float rather than exactly.
     */
    private float price;
    private float original_price;
    private float total_discount;
    /**
     * shippingCharges and shippingRequires have getters but no setters here, as does barcode, so
     * within this class they are filled only from a parcel.
     */
    private float shippingCharges;
    private boolean shippingRequires;
    private int quantity;
    private boolean quantityCheck;
    /** Whether the cart holds this variant. */
    private boolean addedToCart;
    /**
     * defaultSelected has a setter but no getter here; its value is still parceled.
     */
    private boolean defaultSelected;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoArrayList;
    /** The variant's selling plans; null when it has none. */
    private ArrayList<SellingPlanOptionModel> variantSubscriptionPlanModel;

    public Variant() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; ints and floats take fixed slots,
     * so a field inserted on one side only makes every later value read from the wrong slot.
     */
    protected Variant(Parcel in) {
        variants_Id = in.readString();
        title = in.readString();
        barcode = in.readString();
        position = in.readInt();
        price = in.readFloat();
        original_price = in.readFloat();
        total_discount = in.readFloat();
        shippingCharges = in.readFloat();
        shippingRequires = in.readByte() != 0;
        quantity = in.readInt();
        quantityCheck = in.readByte() != 0;
        addedToCart = in.readByte() != 0;
        defaultSelected = in.readByte() != 0;
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
        // createTypedArrayList returns null when null was written, so a variant with no selling
        // plans keeps a null list after unparceling rather than an empty one.
        variantSubscriptionPlanModel = in.createTypedArrayList(SellingPlanOptionModel.CREATOR);
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public float getShippingCharges() {
        return shippingCharges;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public boolean isAddedToCart() {
        return addedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    /**
     * Returns the list itself or null, so callers must check for null before iterating.
     */
    public ArrayList<SellingPlanOptionModel> getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }

    public void setVariantSubscriptionPlanModel(ArrayList<SellingPlanOptionModel> variantSubscriptionPlanModel) {
        this.variantSubscriptionPlanModel = variantSubscriptionPlanModel;
    }

    /**
     * Writes the fields in the order the constructor reads them; writeTypedList writes -1 for a
     * null list, which is what lets a null list come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeString(title);
        dest.writeString(barcode);
        dest.writeInt(position);
        dest.writeFloat(price);
        dest.writeFloat(original_price);
        dest.writeFloat(total_discount);
        dest.writeFloat(shippingCharges);
        dest.writeByte((byte) (shippingRequires ? 1 : 0));
        dest.writeInt(quantity);
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeByte((byte) (addedToCart ? 1 : 0));
        dest.writeByte((byte) (defaultSelected ? 1 : 0));
        dest.writeTypedList(optionList);
        dest.writeTypedList(imageInfoArrayList);
        dest.writeTypedList(variantSubscriptionPlanModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ProductModel passes this CREATOR to createTypedArrayList to rebuild its variant list, and a
     * parcel holding a single Variant is read back through it too.
     */
    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
