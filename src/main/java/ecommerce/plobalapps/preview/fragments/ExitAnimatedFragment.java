package ecommerce.plobalapps.preview.fragments;

/**
 * A screen of MainActivityContainer that leaves with the forward animation: onFragmentExit calls
 * exit() and then sets the right-in/left-out transition for it.
 */
public interface ExitAnimatedFragment {
    /** Leaves the screen. */
    void exit();
}
