/*
 * Bound service that passes each Message a client sends to AppDetailsProvider.handleRequest, with
 * itself as context. Messages the provider does not handle go to the default Handler behavior.
 * onStartCommand returns START_STICKY, so the system recreates the service after killing it.
 */
package ecommerce.plobalapps.preview.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.preview.cache.AppDetailsProvider;

public class ShopifyService extends Service {

    AppDetailsProvider helper;
    Messenger replyMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate so every onBind returns the same Messenger; the handler uses the
        // Looper of the main thread, where onCreate runs.
        replyMessenger = new Messenger(new IncomingHandler());
        helper = AppDetailsProvider.getInstance();
    }

    @Override
    public IBinder onBind(Intent t) {
        return replyMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            //Using AppDetailsProvider to handle the requested cases
            if (!helper.handleRequest(ShopifyService.this, msg)) {
                super.handleMessage(msg);
            }
        }
    }
}
