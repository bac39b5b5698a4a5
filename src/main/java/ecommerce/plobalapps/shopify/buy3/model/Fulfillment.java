package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A shipment of an order: its tracking link and the lines it holds. */
public class Fulfillment implements Serializable {
    private static final long serialVersionUID = 1L;

    private String trackingUrl;
    private ArrayList<LineItem> lineItems = new ArrayList<>();

    public Fulfillment(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public ArrayList<LineItem> getLineItems() {
        return lineItems;
    }
}
