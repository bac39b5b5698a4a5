package ecommerce.plobalapps.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A card payment of a checkout: ready once the shop has processed it, then with an error message
 * (declined) or the order; webViewUrl is where a 3-D Secure check goes on, if the card needs one.
 * The 3-D Secure page gets it as a Parcelable (its fields as the Serializable form).
 */
public class Payment implements Serializable, Parcelable {
    public String id;
    public boolean ready;
    public String errorMessage;
    public String webViewUrl;
    public Checkout.Order order;

    /** The fields of a payment that parse() reads. */
    public static final String FIELDS = "id ready errorMessage nextActionUrl checkout { order { id name orderNumber } }";

    public static Payment parse(JSONObject node) throws Exception {
        Payment payment = new Payment();
        payment.id = node.getString("id");
        payment.ready = node.getBoolean("ready");
        payment.errorMessage = node.isNull("errorMessage") ? null : node.optString("errorMessage", null);
        payment.webViewUrl = node.isNull("nextActionUrl") ? null : node.optString("nextActionUrl", null);
        JSONObject checkout = node.optJSONObject("checkout");
        JSONObject order = checkout == null ? null : checkout.optJSONObject("order");
        if (order != null) {
            payment.order = new Checkout.Order();
            payment.order.id = order.getString("id");
            payment.order.name = order.getString("name");
            payment.order.orderNumber = order.getInt("orderNumber");
        }
        return payment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return (Payment) in.readSerializable();
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
