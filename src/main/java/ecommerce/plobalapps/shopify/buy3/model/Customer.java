package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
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

    /** An order of the customer: its numbers, statuses, links, total, lines and shipments. */
    public static class Order implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        /** The order's id in the store's GraphQL API. */
        private String graphqlId;
        /** The order's name, such as "#1001". */
        private String name;
        private String orderNumber;
        private Date orderDate;
        private String currencyCode;
        private Double totalPrice;
        /** "PAID", "PENDING" ...; null when the store gives none. */
        private String financialStatus;
        /** "FULFILLED", "UNFULFILLED" ... */
        private String fulfillmentStatus;
        /** "FULFILLED", "PARTIALLY_FULFILLED" ... as the order list shows it. */
        private String fulfillmentState;
        private String customerUrl;
        private String orderStatusUrl;
        private ArrayList<LineItem> lineItems = new ArrayList<>();
        /** The lines no shipment holds yet. */
        private ArrayList<LineItem> unfulfilledLineItems = new ArrayList<>();
        private ArrayList<Fulfillment> fulfillmentItemList = new ArrayList<>();

        public Order() {
        }

        public String getId() {
            return id;
        }

        public String getGraphqlId() {
            return graphqlId;
        }

        public String getName() {
            return name;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public Date getOrderDate() {
            return orderDate;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public Double getTotalPrice() {
            return totalPrice;
        }

        public String getFinancialStatus() {
            return financialStatus;
        }

        public String getFulfillmentStatus() {
            return fulfillmentStatus;
        }

        public String getFulfillmentState() {
            return fulfillmentState;
        }

        public String getCustomerUrl() {
            return customerUrl;
        }

        public String getOrderStatusUrl() {
            return orderStatusUrl;
        }

        public ArrayList<LineItem> getLineItems() {
            return lineItems;
        }

        public ArrayList<LineItem> getUnfulfilledLineItems() {
            return unfulfilledLineItems;
        }

        public ArrayList<Fulfillment> getFulfillmentItemList() {
            return fulfillmentItemList;
        }
    }
}
