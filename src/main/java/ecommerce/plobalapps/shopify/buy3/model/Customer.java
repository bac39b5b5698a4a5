package ecommerce.plobalapps.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import plobalapps.android.baselib.model.AddressModel;

/** The logged-in customer of the shop, and the access token the shop issued for them. */
public class Customer implements Serializable {
    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    /** The shop's customer access token, which customer queries and mutations take. */
    public String accessToken;
    /** The customer's default address at the shop, or null. */
    public AddressModel defaultAddress;

    /** A customer access token as the shop issues it. */
    public static class AccessToken implements Serializable {
        public String accessToken;
        public String expiresAt;
    }

    /**
     * An order of the customer: its numbers, statuses, links, total, lines and shipments. The
     * profile and order screens read its fields directly.
     */
    public static class Order implements Serializable, Parcelable {
        private static final long serialVersionUID = 1L;

        /** The order's legacy (numeric) id, which the shop's REST API takes. */
        public String id;
        /** The order's id in the store's GraphQL API. */
        public String graphqlId;
        /** The order's name, such as "#1001". */
        public String name;
        public int orderNumber;
        public Date createdAt;
        public String currencyCode;
        public BigDecimal totalPrice;
        /** "PAID", "PENDING" ...; null when the store gives none. */
        public String financialStatus;
        /** "FULFILLED", "UNFULFILLED" ... */
        public String fulfillmentStatus;
        /** "FULFILLED", "PARTIALLY_FULFILLED" ... as the order list shows it. */
        public String fulfillmentState;
        public String customerUrl;
        public String statusUrl;
        public ArrayList<LineItem> lineItems = new ArrayList<>();
        /** The lines that the order page counts and reorders; a partly fulfilled order's page takes its shipments' quantities off them. */
        public ArrayList<LineItem> unfulfilledLineItems = new ArrayList<>();
        public ArrayList<Fulfillment> fulfillmentItemList = new ArrayList<>();

        public Order() {
        }

        /** The screens hand an order on in an intent as a Parcelable: it travels as its serialized form. */
        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel in) {
                return (Order) in.readSerializable();
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this);
        }

        public Date getOrderDate() {
            return createdAt;
        }

        public String getOrderStatusUrl() {
            return statusUrl;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public BigDecimal getTotalPrice() {
            return totalPrice;
        }

        public String getFinancialStatus() {
            return financialStatus;
        }

        public String getFulfillmentStatus() {
            return fulfillmentStatus;
        }

        public ArrayList<LineItem> getLineItems() {
            return lineItems;
        }

        public ArrayList<LineItem> getUnfulfilledLineItems() {
            return unfulfilledLineItems;
        }
    }
}
