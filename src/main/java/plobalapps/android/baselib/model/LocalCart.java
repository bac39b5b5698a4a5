package plobalapps.android.baselib.model;

/** The cart kept on the device, one per process. */
public class LocalCart {
    private static final LocalCart INSTANCE = new LocalCart();

    private LocalCart() {
    }

    public static LocalCart getInstance() {
        return INSTANCE;
    }
}
