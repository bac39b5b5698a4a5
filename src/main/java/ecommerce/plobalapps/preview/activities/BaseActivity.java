package ecommerce.plobalapps.preview.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.services.ShopifyService;

/**
 * Base of the app's screens: binds ShopifyService and sends it requests, each a Message whose what
 * is the request code, with a Bundle and the Messenger that gets the reply.
 */
public class BaseActivity extends AppCompatActivity {
    private Messenger serviceMessenger;
    private final List<Message> pending = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            for (Message message : pending) {
                send(message);
            }
            pending.clear();
            BaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, ShopifyService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    /** Called once the service is bound and requests go straight out. */
    protected void onServiceConnected() {
    }

    /** Sends request what with bundle; the reply goes to replyTo. Held until the service is bound. */
    public void sendRequest(int what, Bundle bundle, Messenger replyTo) {
        Message message = Message.obtain(null, what);
        message.setData(bundle != null ? bundle : new Bundle());
        message.replyTo = replyTo;
        if (serviceMessenger == null) {
            pending.add(message);
        } else {
            send(message);
        }
    }

    private void send(Message message) {
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            serviceMessenger = null;
        }
    }

    /** Whether the user keeps haptic feedback on. */
    public boolean shouldPerformHaptic() {
        return Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
