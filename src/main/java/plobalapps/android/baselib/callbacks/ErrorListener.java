package plobalapps.android.baselib.callbacks;

/** Told when a task that could have failed is done. */
public interface ErrorListener {
    default void onTaskCompleted() {
    }
}
