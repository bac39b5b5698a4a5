package ecommerce.plobalapps.preview.services;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * Where Firebase Messaging hands the app its push token: the token is kept under device_token,
 * which registerPushToken and the backend's requests read, and the device is registered with it
 * (RegisterDeviceTask), so that the backend's logout later finds the device.
 */
public class PushTokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("device_token", token).commit();
        new RegisterDeviceTask(getApplicationContext(), token, CurrencyFormatter.getInstance(this).getMacId()).execute();
    }
}
