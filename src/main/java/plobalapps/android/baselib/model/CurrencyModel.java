package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** A currency the store offers: ISO code, display format, decimals, name and exchange rate. */
public class CurrencyModel implements Parcelable {
    private String currency_code;
    private String currency_format;
    private String decimal;
    private String name;
    private String countryCode;
    private int position;
    /** Rate against the store's currency; 0 until the currency request gave it. */
    private double rate;

    public CurrencyModel() {
    }

    protected CurrencyModel(Parcel in) {
        currency_code = in.readString();
        currency_format = in.readString();
        decimal = in.readString();
        name = in.readString();
        countryCode = in.readString();
        position = in.readInt();
        rate = in.readDouble();
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * The currency as JSON text, with the keys of the Shopify currency list (currency_code,
     * currency_format, decimal, name, country_code, position) and its rate: the form in which the
     * chosen currency is kept in the preferences.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("currency_code", currency_code);
            json.put("currency_format", currency_format);
            json.put("decimal", decimal);
            json.put("name", name);
            json.put("country_code", countryCode);
            json.put("position", position);
            json.put("rate", rate);
        } catch (JSONException e) {
            // put fails only for a null key or a non-finite number
        }
        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency_code);
        dest.writeString(currency_format);
        dest.writeString(decimal);
        dest.writeString(name);
        dest.writeString(countryCode);
        dest.writeInt(position);
        dest.writeDouble(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };
}
