package ecommerce.plobalapps.preview.helpers;

/** Marks a screen that shows the user's session (login state) and refreshes it on change. */
public interface SessionListener {
}
