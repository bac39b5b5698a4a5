package plobalapps.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device is online. */
public class CartLoadState {
    private static CartLoadState instance;
    private final ConnectivityManager connectivity;

    private CartLoadState(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized CartLoadState getInstanceCheckNetworkStatus(Context context) {
        if (instance == null) {
            instance = new CartLoadState(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether a failed cart load counts as done (the cart screen's local-delivery slots); never set here. */
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public boolean isConnected() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
