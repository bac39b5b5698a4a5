/*
 * STAND-IN for io.intercom.android:intercom-sdk (Intercom's Android SDK), with only the members
 * the app calls. The served SDK (14.x) needs newer AndroidX and Compose resources than this build's
 * aapt links, and it no longer has these calls (registerIdentifiedUser and friends). This one keeps
 * the user the app registered, so tests can see it; it talks to no server.
 */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    public enum Visibility { VISIBLE, GONE }

    private static final Intercom CLIENT = new Intercom();

    private Registration user;
    private boolean unidentified;
    private Visibility launcherVisibility = Visibility.GONE;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
        unidentified = false;
    }

    public void registerUnidentifiedUser() {
        user = null;
        unidentified = true;
    }

    public void logout() {
        user = null;
        unidentified = false;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    /** Shows the conversation of an Intercom push that opened the app; there is none here. */
    public void handlePushMessage() {
    }

    /** The user registered last, or null (stand-in only). */
    public Registration getRegisteredUser() {
        return user;
    }

    /** Whether an anonymous user is registered (stand-in only). */
    public boolean isUnidentified() {
        return unidentified;
    }

    /** The launcher's visibility (stand-in only). */
    public Visibility getLauncherVisibility() {
        return launcherVisibility;
    }
}
