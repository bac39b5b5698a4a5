package ecommerce.plobalapps.preview.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The launcher of the store builds. The main menus finish it once they have opened a deep link
 * (isRunning, getInstance); the More page starts it to restart the app after a language or store
 * change. This build's launch activity is PreviewMainActivity, so it hands the start, with its
 * intent's data and extras, over to the package's launch activity.
 */
public class LauncherActivity extends BaseActivity {
    public static boolean isRunning;
    private static WeakReference<LauncherActivity> instance = new WeakReference<>(null);

    /** The running launcher, or null. */
    public static LauncherActivity getInstance() {
        return instance.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        instance = new WeakReference<>(this);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName target = launch != null ? launch.getComponent() : null;
        if (target != null && !target.getClassName().equals(getClass().getName())) {
            launch.setData(getIntent().getData());
            if (getIntent().getExtras() != null) {
                launch.putExtras(getIntent().getExtras());
            }
            startActivity(launch);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance.get() == this) {
            isRunning = false;
            instance = new WeakReference<>(null);
        }
        super.onDestroy();
    }
}
