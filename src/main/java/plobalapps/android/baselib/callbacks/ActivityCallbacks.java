package plobalapps.android.baselib.callbacks;

/** What a screen's toolbar and drawer ask of the activity. */
public interface ActivityCallbacks {
    default void onCartAction() {
    }

    default void onTitleReceived(String title, String subTitle) {
    }

    default void toggleDrawer(boolean open) {
    }

    /** An event of the screen's fragment (the cart screen takes none yet). */
    default void onEvent(String eventName, Object data) {
    }
}
