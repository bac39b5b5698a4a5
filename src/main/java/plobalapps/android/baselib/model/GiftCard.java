/*
 * Holds a record of a gift card's use at checkout, filled through the four-argument constructor
 * and read back through getters. Amounts stay as the strings they were given and are not parsed
 * into numbers here.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A gift card applied at checkout: the amount used, the balance left and its last characters. */
public class GiftCard implements Parcelable {
    private String amount_used;
    private String balance;
    private String id;
    private String last_characters;

    /**
     * Leaves all four fields null.
     */
    public GiftCard() {
    }

    public GiftCard(String amount_used, String balance, String id, String last_characters) {
        this.amount_used = amount_used;
        this.balance = balance;
        this.id = id;
        this.last_characters = last_characters;
    }

    /**
     * Reads the strings in the order writeToParcel writes them (amount_used, balance, id,
     * last_characters); changing one order without the other puts values into the wrong fields.
     */
    protected GiftCard(Parcel in) {
        amount_used = in.readString();
        balance = in.readString();
        id = in.readString();
        last_characters = in.readString();
    }

    public String getAmount_used() {
        return amount_used;
    }

    public String getBalance() {
        return balance;
    }

    public String getId() {
        return id;
    }

    public String getLast_characters() {
        return last_characters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount_used);
        dest.writeString(balance);
        dest.writeString(id);
        dest.writeString(last_characters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftCard> CREATOR = new Creator<GiftCard>() {
        @Override
        public GiftCard createFromParcel(Parcel in) {
            return new GiftCard(in);
        }

        @Override
        public GiftCard[] newArray(int size) {
            return new GiftCard[size];
        }
    };
}
