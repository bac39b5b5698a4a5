/*
 * Holds one customer postal address as plain string fields, moves it between Android components as
 * a Parcelable, and builds it from a GraphQL MailingAddress JSON node through fromMailingAddress.
 * The Parcel constructor and writeToParcel must read and write the twelve fields in the same
 * order, so a new field has to be added at the same place in both. Any field may be null.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A postal address of a customer. */
public class AddressModel implements Parcelable {
    /** The fields of the shop's MailingAddress that fromMailingAddress reads. */
    public static final String MAILING_ADDRESS_FIELDS = "id address1 address2 city company province country zip firstName lastName phone";

    /** The address's id at the store; null for an address not saved there. */
    private String id;
    private String email;
    private String first_name;
    private String last_name;
    private String company;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country;
    private String pincode;
    private String mobile;

    public AddressModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would silently shift
     * values into the wrong fields.
     */
    protected AddressModel(Parcel in) {
        id = in.readString();
        email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        company = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
        mobile = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first and mobile last, mirroring the Parcel constructor field for field.
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(company);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pincode);
        dest.writeString(mobile);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Lets Android rebuild the address from a Parcel, for example when it is passed as an Intent
     * extra.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    /** An AddressModel of the shop's MailingAddress (the fields of MAILING_ADDRESS_FIELDS). */
    public static AddressModel fromMailingAddress(JSONObject node) {
        // email is not among MAILING_ADDRESS_FIELDS, so it stays null here unless setEmail is
        // called afterwards.
        AddressModel address = new AddressModel();
        address.setId(text(node, "id"));
        address.setAddress1(text(node, "address1"));
        address.setAddress2(text(node, "address2"));
        address.setCity(text(node, "city"));
        address.setCompany(text(node, "company"));
        // The shop's names map onto this model's: province becomes state, zip becomes pincode and
        // phone becomes mobile.
        address.setState(text(node, "province"));
        address.setCountry(text(node, "country"));
        address.setPincode(text(node, "zip"));
        address.setFirst_name(text(node, "firstName"));
        address.setLast_name(text(node, "lastName"));
        address.setMobile(text(node, "phone"));
        return address;
    }

    /**
     * isNull is true both for a missing key and for JSON null, so either case gives null instead
     * of optString's empty string or the text "null". For example, {"address2": null} yields a
     * null address2.
     */
    private static String text(JSONObject node, String name) {
        return node.isNull(name) ? null : node.optString(name);
    }
}
