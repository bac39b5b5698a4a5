package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.model.BillingAddress;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.utils.AppConfig;

/** The store library's client holder: the shop's GraphQL client and the logged-in customer. */
public class SDKUtility {
    private static SDKUtility instance;
    private static Customer customer;
    private final Context context;
    private CheckoutDiscount localDiscount;
    private Checkout checkoutNew;
    /** What the web checkout's completed order said (card, addresses, totals, shipping, email, discount); amounts "0" until it says. */
    private String cardEnd;
    private BillingAddress billingAddress;
    private Checkout.ShippingAddress shippingAddress;
    private String subtotalprice = "0";
    private boolean taxIncluded;
    private String totalTax = "0";
    private String guestEmail;
    private String shippingRate;
    private String shippingMethod;
    private CheckoutDiscount discounfFromWeb;
    private String orderId;
    private String orderName;

    private SDKUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility(context);
        }
        return instance;
    }

    /** The logged-in customer, or null. */
    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer loggedIn) {
        customer = loggedIn;
    }

    /** The store's cart that the cart screen's last request left (CartModel's current one), or null. */
    public CartModel getCart() {
        return CartModel.getInstance();
    }

    /** What the cart's discount codes take off its subtotal; 0 without a cart or a discount. */
    public float calculateDiscountAmount(CartModel cart) {
        return cart == null || cart.discountAmount == null ? 0f : Float.parseFloat(cart.discountAmount);
    }

    /** The discount code the user chose on this device, before the store's cart confirms it; or null. */
    public CheckoutDiscount getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(CheckoutDiscount discount) {
        localDiscount = discount;
    }

    /** The store's checkout the checkout screens work on, or null. */
    public Checkout getCheckoutNew() {
        return checkoutNew;
    }

    public void setCheckoutNew(Checkout checkout) {
        checkoutNew = checkout;
    }

    /**
     * The checkout's price rows as the checkout screen lists them, under cart_order_details: the
     * subtotal, the shipping rate by its title, each gift card used (as JSON, taken off), and the
     * tax when prices leave it out; the amount due under total_price. Empty without a checkout.
     */
    public Bundle getOrderDetailsFromCheckOut() {
        Bundle bundle = new Bundle();
        if (checkoutNew == null) {
            return bundle;
        }
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        rows.add(orderRow(null, context.getString(R.string.sub_total_text), checkoutNew.subtotalPrice, true));
        if (checkoutNew.shippingLine != null) {
            rows.add(orderRow(context.getString(R.string.tag_shipping_rate), checkoutNew.shippingLine.title, checkoutNew.shippingLine.price, true));
        }
        for (Checkout.GiftCardUsage card : checkoutNew.appliedGiftCards) {
            rows.add(orderRow(context.getString(R.string.tag_gift_card), new Gson().toJson(card), card.amountUsed, false));
        }
        if (!checkoutNew.taxesIncluded && checkoutNew.totalTax != null && checkoutNew.totalTax.signum() > 0) {
            rows.add(orderRow(null, context.getString(R.string.tax_title), checkoutNew.totalTax, true));
        }
        bundle.putParcelableArrayList(context.getString(R.string.cart_order_details), rows);
        BigDecimal due = checkoutNew.paymentDue != null ? checkoutNew.paymentDue : checkoutNew.totalPrice;
        bundle.putString(context.getString(R.string.total_price), due == null ? "0" : due.toPlainString());
        return bundle;
    }

    private static OrderDetailsItemModel orderRow(String id, String name, BigDecimal amount, boolean isAdd) {
        OrderDetailsItemModel row = new OrderDetailsItemModel();
        row.setId(id);
        row.setName(name);
        row.setAmount(amount == null ? 0f : amount.floatValue());
        row.setIsAdd(isAdd);
        return row;
    }

    public String getCardEnd() {
        return cardEnd;
    }

    public void setCardEnd(String cardEnd) {
        this.cardEnd = cardEnd;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public Checkout.ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Checkout.ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getSubtotalprice() {
        return subtotalprice;
    }

    public void setSubtotalprice(String subtotalprice) {
        this.subtotalprice = subtotalprice;
    }

    public boolean getTaxIncluded() {
        return taxIncluded;
    }

    public void setTaxIncluded(boolean taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(String totalTax) {
        this.totalTax = totalTax;
    }

    public String getGuestEmail() {
        return guestEmail;
    }

    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail;
    }

    public String getShippingRate() {
        return shippingRate;
    }

    public void setShippingRate(String shippingRate) {
        this.shippingRate = shippingRate;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public CheckoutDiscount getDiscounfFromWeb() {
        return discounfFromWeb;
    }

    public void setDiscounfFromWeb(CheckoutDiscount discount) {
        discounfFromWeb = discount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    /** The id and name ("#1001") of the order the web checkout completed. */
    public void setOrder(String orderId, String orderName) {
        this.orderId = orderId;
        this.orderName = orderName;
    }

    /** Forgets what the web checkout's completed order said. */
    public void clearWebCheckoutdata() {
        cardEnd = null;
        billingAddress = null;
        shippingAddress = null;
        subtotalprice = "0";
        taxIncluded = false;
        totalTax = "0";
        guestEmail = null;
        shippingRate = null;
        shippingMethod = null;
        discounfFromWeb = null;
        orderId = null;
        orderName = null;
    }

    /**
     * Forgets the checkout the checkout screens worked on, so that the next checkout starts anew;
     * the customer and the cart stay.
     */
    public void clearCheckOut() {
        checkoutNew = null;
    }

    /**
     * A client of the current shop's GraphQL endpoint ("https://" + its domain + the GraphQL
     * path) with its storefront token.
     */
    public static GraphClient graphClient() {
        Context context = instance != null ? instance.context : MyApplication.getInstance();
        return new GraphClient("https://" + AppConfig.appDetails.getMyshopify_domain() + LibConstants.URL.GRAPH_QL,
                Utility.getInstance(context).getApp_token());
    }
}
