package ecommerce.plobalapps.preview.cache.network;

/** Hears when the device's network connection comes or goes. */
public interface NetworkChangeListener {
    void onNetworkChanged(boolean isConnected);
}
