/* STAND-IN for Intercom's Registration (see io.intercom.android.sdk.Intercom). */
package io.intercom.android.sdk.identity;

/**
 * Keeps a user id and an email, each set by a chained with-call.
 */
public class Registration {
    private String userId;
    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}
