/*
 * Holds the cart's local-delivery choice as plain mutable fields with getters and setters. It has
 * no validation and does not check that the chosen time is one of the listed slots.
 */
package plobalapps.android.baselib.model.integrations;

import java.util.ArrayList;

/**
 * The local-delivery integration's choice: the date (as sent and as shown) and the time slot, and the
 * slots to choose from.
 */
public class CartLocalDeliveryModel {
    private String selected_date;
    private String selected_display_date;
    private String selected_time;
    /**
     * Null until setTimeListArrayList is called. The setter keeps the caller's list itself, so
     * later changes to that list show through the getter.
     */
    private ArrayList<String> timeListArrayList;

    /**
     * Leaves every field null until the setters fill it.
     */
    public CartLocalDeliveryModel() {
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getSelected_display_date() {
        return selected_display_date;
    }

    public void setSelected_display_date(String selected_display_date) {
        this.selected_display_date = selected_display_date;
    }

    public String getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(String selected_time) {
        this.selected_time = selected_time;
    }

    public ArrayList<String> getTimeListArrayList() {
        return timeListArrayList;
    }

    public void setTimeListArrayList(ArrayList<String> timeListArrayList) {
        this.timeListArrayList = timeListArrayList;
    }

}
