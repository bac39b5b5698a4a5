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

}
