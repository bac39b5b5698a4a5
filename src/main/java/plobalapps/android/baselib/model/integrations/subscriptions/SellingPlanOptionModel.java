package plobalapps.android.baselib.model.integrations.subscriptions;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A selling plan of a variant: its id, the frequency option group, the chosen value and the price
 * adjustment.
 */
public class SellingPlanOptionModel implements Parcelable {
    private String id;
    private String value;
    private Frequencies frequencies;
    private PriceAdjustmentModel priceAdjustment;

    public SellingPlanOptionModel() {
    }

    protected SellingPlanOptionModel(Parcel in) {
        id = in.readString();
        value = in.readString();
        frequencies = (Frequencies) in.readSerializable();
        priceAdjustment = (PriceAdjustmentModel) in.readSerializable();
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public Frequencies getFrequencies() {
        return frequencies;
    }

    public PriceAdjustmentModel getPriceAdjustment() {
        return priceAdjustment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFrequencies(Frequencies frequencies) {
        this.frequencies = frequencies;
    }

    public void setPriceAdjustment(PriceAdjustmentModel priceAdjustment) {
        this.priceAdjustment = priceAdjustment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
        dest.writeSerializable(frequencies);
        dest.writeSerializable(priceAdjustment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SellingPlanOptionModel> CREATOR = new Creator<SellingPlanOptionModel>() {
        @Override
        public SellingPlanOptionModel createFromParcel(Parcel in) {
            return new SellingPlanOptionModel(in);
        }

        @Override
        public SellingPlanOptionModel[] newArray(int size) {
            return new SellingPlanOptionModel[size];
        }
    };

    /** The plan's option group: its name ("Deliver every") and its options (the store's option objects). */
    public static class Frequencies implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private List<Object> options;

        public String getName() {
            return name;
        }

        public List<Object> getOptions() {
            return options;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOptions(List<Object> options) {
            this.options = options;
        }
    }
}
