package ecommerce.plobalapps.shopify.api.klaviyo;

import android.text.TextUtils;

import plobalapps.android.baselib.utils.Logger;

/**
 * Klaviyo's view of the user: the store's public key and the profile (email, customer id) that
 * the app's Klaviyo events (request 59) are about. Logging out resets the profile.
 */
public class KlaviyoTracker {
    private static final KlaviyoTracker INSTANCE = new KlaviyoTracker();

    private String publicKey = "";
    private String email = "";
    private String customerId = "";

    public static KlaviyoTracker getInstance() {
        return INSTANCE;
    }

    /** Points the tracker at the store's Klaviyo account. */
    public void initialize(String publicKey) {
        this.publicKey = publicKey != null ? publicKey : "";
    }

    /** The user the next events are about. */
    public void identify(String email, String customerId) {
        this.email = email != null ? email : "";
        this.customerId = customerId != null ? customerId : "";
        Logger.log("Klaviyo", "identify " + this.email);
    }

    /** Forgets the user: the next events are anonymous. */
    public void resetProfile() {
        email = "";
        customerId = "";
    }

    public boolean isInitialized() {
        return !TextUtils.isEmpty(publicKey);
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getEmail() {
        return email;
    }

    public String getCustomerId() {
        return customerId;
    }
}
