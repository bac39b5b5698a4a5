package plobalapps.android.baselib;

/** A notification of the notification list, or a footer row ("footer_loader", "footer_message"). */
public class NotificationModel {
    private String notificationId;
    private String type;
    private String title;
    private String message;
    private String image_url;
    /** When it was sent, in milliseconds. */
    private long time;
    /** What a tap opens: "collections", "products", an external web view or "feature_link" ... */
    private String actionType;
    /** The collection, product, URL or feature that a tap opens. */
    private String actionValue;

    public NotificationModel() {
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage_url() {
        return image_url;
    }

    public long getTime() {
        return time;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }
}
