package plobalapps.android.baselib.callbacks;

/** Result of a background task: the response on success, the error or response on failure. */
public interface TaskCallback {
    void onTaskCompleted(Object response);

    void onTaskFailed(Object response);
}
