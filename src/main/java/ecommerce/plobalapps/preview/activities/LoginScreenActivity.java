package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ecommerce.plobalapps.preview.R;

/**
 * The entry screen of a store whose first feature is "loginscreen": the store opens only for a
 * logged-in customer. Log in opens LoginActivity; once it succeeds the app starts again from its
 * launch activity, now logged in. Logging out of such a store lands here.
 */
public class LoginScreenActivity extends BaseActivity {
    static final int REQUEST_LOGIN = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        ((TextView) findViewById(R.id.login_screen_title)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        findViewById(R.id.login_screen_login).setOnClickListener(v ->
                startActivityForResult(new Intent(this, LoginActivity.class).putExtra("is_guest_login", false), REQUEST_LOGIN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && data != null
                && data.getIntExtra("login", 0) == LoginActivity.LOGIN_SUCCESS) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launch);
            }
            finish();
        }
    }
}
