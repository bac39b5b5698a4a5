package ecommerce.plobalapps.shopify.buy3.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store's checkout: its lines, addresses, shipping, gift cards, discounts and totals, and the
 * order once it is paid. The checkout screens read its fields directly.
 */
public class Checkout implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String webUrl;
    public String email;
    public String note;
    public String currency;
    public boolean requiresShipping;
    public boolean taxesIncluded;
    public BigDecimal subtotalPrice;
    public BigDecimal totalTax;
    public BigDecimal totalPrice;
    public BigDecimal paymentDue;
    public ArrayList<LineItem> lineItems = new ArrayList<>();
    public ShippingAddress shippingAddress;
    public ShippingRate shippingLine;
    public AvailableShippingRates availableShippingRates;
    public ArrayList<GiftCardUsage> appliedGiftCards = new ArrayList<>();
    public ArrayList<DiscountAllocation> discountAllocations = new ArrayList<>();
    /** The discounts allocated to the shipping line (amount and code). */
    public ArrayList<CheckoutDiscount> discountAllocationShipping = new ArrayList<>();
    public Order order;
    /** The order attributes (cart form fields) that the checkout was made with. */
    public HashMap<String, String> discounts = new HashMap<>();

    /** A postal address of the checkout. */
    public static class ShippingAddress implements Serializable {
        public String id;
        public String address1;
        public String address2;
        public String phone;
        public String company;
        public String firstName;
        public String lastName;
        public String zip;
        public String country;
        public String city;
        public String province;

        public ShippingAddress(String id, String address1, String address2, String phone, String company, String firstName,
                               String lastName, String zip, String country, String city, String province) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
        }
    }

    /** A way of shipping: its handle, title and price. */
    public static class ShippingRate implements Serializable {
        public String handle;
        public String title;
        public BigDecimal price;
    }

    /** The shipping rates of the checkout's address; not ready while the shop still works them out. */
    public static class AvailableShippingRates implements Serializable {
        public boolean ready;
        public ArrayList<ShippingRate> shippingRates = new ArrayList<>();
    }

    /** A gift card applied to the checkout: its last characters, the amount it pays and what is left. */
    public static class GiftCardUsage implements Serializable {
        public String id;
        public String lastCharacters;
        public BigDecimal amountUsed;
        public BigDecimal balance;
    }

    /** A discount's share of the checkout or of a line: its amount, the discounts it comes from and their kind. */
    public static class DiscountAllocation implements Serializable {
        public BigDecimal amount;
        public ArrayList<DiscountApplication> discountApplications = new ArrayList<>();
        public String discountType;
    }

    /** A discount that an allocation comes from: its title (a code's title is the code). */
    public static class DiscountApplication implements Serializable {
        public String title;
    }

    /** The order a paid checkout became. */
    public static class Order implements Serializable {
        public String id;
        public String name;
        public int orderNumber;
    }

    /**
     * The checkout of a checkout mutation's payload ({checkout, checkoutUserErrors}); the shop's
     * first refusal is an IllegalArgumentException with its message.
     */
    public static Checkout fromPayload(JSONObject payload) throws Exception {
        JSONArray errors = payload.getJSONArray("checkoutUserErrors");
        if (errors.length() > 0) {
            throw new IllegalArgumentException(errors.getJSONObject(0).getString("message"));
        }
        return parse(payload.getJSONObject("checkout"));
    }

    /** The checkout of the shop's reply (the fields a checkout query asked for). */
    public static Checkout parse(JSONObject node) throws Exception {
        Checkout checkout = new Checkout();
        checkout.id = node.getString("id");
        checkout.webUrl = node.optString("webUrl", null);
        checkout.email = node.isNull("email") ? null : node.optString("email", null);
        checkout.note = node.isNull("note") ? null : node.optString("note", null);
        checkout.currency = node.optString("currencyCode", null);
        checkout.requiresShipping = node.optBoolean("requiresShipping");
        checkout.taxesIncluded = node.optBoolean("taxesIncluded");
        checkout.subtotalPrice = amount(node, "subtotalPrice");
        checkout.totalTax = amount(node, "totalTax");
        checkout.totalPrice = amount(node, "totalPrice");
        checkout.paymentDue = amount(node, "paymentDue");
        JSONObject lines = node.optJSONObject("lineItems");
        JSONArray edges = lines == null ? new JSONArray() : lines.getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONObject line = edges.getJSONObject(i).getJSONObject("node");
            LineItem item = new LineItem();
            item.title = line.getString("title");
            item.quantity = line.getInt("quantity");
            item.discountAllocations = allocations(line.optJSONArray("discountAllocations"));
            JSONObject variant = line.optJSONObject("variant");
            if (variant != null) {
                item.variantId = variant.getString("id");
                item.variantTitle = variant.optString("title");
                item.price = amount(variant, "price");
                JSONObject product = variant.optJSONObject("product");
                item.productId = product == null ? null : product.getString("id");
            }
            checkout.lineItems.add(item);
        }
        JSONObject address = node.optJSONObject("shippingAddress");
        if (address != null) {
            checkout.shippingAddress = new ShippingAddress(address.optString("id"), address.optString("address1"),
                    address.optString("address2"), address.optString("phone"), address.optString("company"),
                    address.optString("firstName"), address.optString("lastName"), address.optString("zip"),
                    address.optString("country"), address.optString("city"), address.optString("province"));
        }
        checkout.shippingLine = rate(node.optJSONObject("shippingLine"));
        JSONObject available = node.optJSONObject("availableShippingRates");
        if (available != null) {
            checkout.availableShippingRates = new AvailableShippingRates();
            checkout.availableShippingRates.ready = available.getBoolean("ready");
            JSONArray rates = available.optJSONArray("shippingRates");
            for (int i = 0; rates != null && i < rates.length(); i++) {
                checkout.availableShippingRates.shippingRates.add(rate(rates.getJSONObject(i)));
            }
        }
        JSONArray cards = node.optJSONArray("appliedGiftCards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            GiftCardUsage usage = new GiftCardUsage();
            usage.id = card.getString("id");
            usage.lastCharacters = card.getString("lastCharacters");
            usage.amountUsed = amount(card, "amountUsed");
            usage.balance = amount(card, "balance");
            checkout.appliedGiftCards.add(usage);
        }
        checkout.discountAllocations = allocations(node.optJSONArray("discountAllocations"));
        JSONObject order = node.optJSONObject("order");
        if (order != null) {
            checkout.order = new Order();
            checkout.order.id = order.getString("id");
            checkout.order.name = order.getString("name");
            checkout.order.orderNumber = order.getInt("orderNumber");
        }
        return checkout;
    }

    /** The discount allocations of a checkout or a line: each a code's share (its title is the code). */
    private static ArrayList<DiscountAllocation> allocations(JSONArray json) throws Exception {
        ArrayList<DiscountAllocation> allocations = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            DiscountAllocation allocation = new DiscountAllocation();
            allocation.amount = amount(json.getJSONObject(i), "allocatedAmount");
            DiscountApplication application = new DiscountApplication();
            application.title = json.getJSONObject(i).getString("code");
            allocation.discountApplications.add(application);
            allocation.discountType = "DiscountCodeApplication";
            allocations.add(allocation);
        }
        return allocations;
    }

    private static ShippingRate rate(JSONObject json) throws Exception {
        if (json == null) {
            return null;
        }
        ShippingRate rate = new ShippingRate();
        rate.handle = json.getString("handle");
        rate.title = json.getString("title");
        rate.price = amount(json, "price");
        return rate;
    }

    private static BigDecimal amount(JSONObject json, String field) throws Exception {
        JSONObject money = json.optJSONObject(field);
        return money == null ? null : new BigDecimal(money.getString("amount"));
    }
}
