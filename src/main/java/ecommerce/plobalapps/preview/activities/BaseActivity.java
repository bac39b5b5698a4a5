package ecommerce.plobalapps.preview.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.AppConfig;
import android.view.animation.AnimationUtils;
import android.view.animation.Animation;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.services.ShopifyService;
import io.reactivex.disposables.CompositeDisposable;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.network.CartLoadState;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.Logger;

/**
 * Base of the app's screens: binds ShopifyService and sends it requests, each a Message whose what
 * is the request code, with a Bundle and the Messenger that gets the reply; holds the app's
 * preferences and helper, and the toolbar with its cart badge.
 */
public class BaseActivity extends AppCompatActivity {
    protected CartUtils cartUtils;
    /** The app's stored preferences. */
    protected SharedPreferences preferences;
    /** Limespot's session state (LimespotApiTask keeps it in the app's preferences). */
    protected SharedPreferences limespotPrefs;
    protected Toolbar toolbar;
    protected ImageView backButton;
    protected TextView cartCountView;
    protected View cartIconView;
    protected View cartActionView;
    protected TextView cartEditView;
    protected View bottomBar;
    protected CartLoadState networkUtils;
    /** The short bounce a tapped control plays. */
    protected Animation clickAnimation;
    /** The screen's running requests, ended with it. */
    protected final CompositeDisposable disposables = new CompositeDisposable();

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
            BaseActivity.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    /** The app's details changed (a new init reply): screens refresh. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshRequested();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cartUtils = CartUtils.getInstance(this);
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        limespotPrefs = preferences;
        networkUtils = CartLoadState.getInstanceCheckNetworkStatus(this);
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));
        bindService(new Intent(this, ShopifyService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Finds the toolbar and its cart views in the screen's layout, where it has them. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.imageView_navigation_view);
        cartCountView = findViewById(R.id.txt_cart_count);
        cartIconView = findViewById(R.id.cart_icon);
        cartActionView = findViewById(R.id.cart_action);
        cartEditView = findViewById(R.id.cart_edit);
        bottomBar = findViewById(R.id.bottom_bar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        disposables.clear();
        unbindService(connection);
        super.onDestroy();
    }

    /** Called once the service is bound and requests go straight out. */
    protected void onServiceConnected(ComponentName className, IBinder service) {
    }

    /** Called on every resume, for what may have changed in another screen. */
    protected void onResumeRefresh() {
    }

    /** Called when the app's details were updated. */
    protected void onRefreshRequested() {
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

    /** Sends request what for this screen; a screen that reads replies sends with its own Messenger. */
    public void sendServiceRequest(int what, Bundle bundle) {
        sendRequest(what, bundle, null);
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

    /** Haptic feedback of the given kind on view, when the user keeps it on. */
    public void performHaptic(View view, int feedback) {
        if (view != null && shouldPerformHaptic()) {
            view.performHapticFeedback(feedback);
        }
    }

    public void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        setTitle(title);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** A dialog with the message and an OK button; with finish, OK closes the screen too. */
    public void showAlert(String message, boolean finish, Runnable onOk) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                    if (finish) {
                        finish();
                    }
                }).show();
    }

    /** The app is too old for its store: the only way on is the update in the app store. */
    public void showForceUpdateDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.play_store_base_url) + getPackageName())))).show();
    }

    public void savePreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void savePreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** After a cart change: the cart's count (AppConfig.cartCount) and the toolbar's badge, where the screen has one. */
    public void refreshCartState() {
        AppConfig.cartCount = CartCounter.getItemCount(LocalCart.getInstance());
        if (cartCountView != null) {
            cartCountView.setText(AppConfig.cartCount > 0 ? String.valueOf(AppConfig.cartCount) : "");
            cartCountView.setVisibility(AppConfig.cartCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The lines of the cart kept on the device. */
    public ArrayList<ShoppingCartItem> getLocalCartItems() {
        return new ArrayList<>(LocalCart.getInstance().getItems());
    }

    public void logEvent(String event, String value) {
        Logger.log("Event", event + ": " + value);
    }
}
