/* STAND-IN for Intercom's IntercomPushClient (see io.intercom.android.sdk.Intercom). */
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {
    private static String token;

    /** Hands Intercom the device's push token; kept here only. */
    public void sendTokenToIntercom(Application application, String token) {
        IntercomPushClient.token = token;
    }

    /** The token handed over last (stand-in only). */
    public static String getSentToken() {
        return token;
    }
}
