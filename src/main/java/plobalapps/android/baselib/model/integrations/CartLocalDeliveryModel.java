package plobalapps.android.baselib.model.integrations;

/**
 * The local-delivery integration's choice: the date shown to the user and the time slot. Holds
 * only what CartLocalDeliveryBindingImpl binds.
 */
public class CartLocalDeliveryModel {

    private String selected_display_date;
    private String selected_time;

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
}
