package plobalapps.android.baselib.utils;

/** Settings of the app's features that the screens share. */
public class AppConstants {

    public static class Wishlist {
        /** Whether the wishlist is kept for logged-in customers only (the shop's account); off unless set. */
        public static boolean requiresLogin;
    }
}
