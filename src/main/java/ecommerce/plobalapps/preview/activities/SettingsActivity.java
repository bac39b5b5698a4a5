package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;

import ecommerce.plobalapps.preview.fragments.SettingsFragment;

/** The app's settings (the notification switch): the settings screen on a screen of its own. */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
