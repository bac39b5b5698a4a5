package plobalapps.android.baselib.callbacks;

/** Told when the user confirmed, or a step succeeded. */
public interface SuccessCallback {
    void onSuccess();
}
