package plobalapps.android.baselib.callbacks;

/** Tab history of a screen with tabs. */
public interface ScreenCallbacks {
    default void pushTabHistory(int position) {
    }
}
