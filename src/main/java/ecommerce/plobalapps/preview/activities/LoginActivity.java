package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ecommerce.plobalapps.preview.R;

/**
 * Customer login: email and password go to the service as request REQUEST_CODE with TAG
 * TAG_LOGIN ("email", "password"). A reply with REQUEST_STATUS true ends the screen with
 * RESULT_OK and "login" = LOGIN_SUCCESS, which is what the callers (request 201) check; otherwise
 * the reply's "message" (or a general one) shows. Its "Create account" link opens the register form
 * (LoginRegisterActivity, with the callers' extras: is_guest_login, source screen ...); a customer
 * registered there is logged in, so this screen ends as after a login.
 */
public class LoginActivity extends BaseActivity {
    public static final int REQUEST_CODE = 20;
    public static final String TAG_LOGIN = "login";
    public static final int LOGIN_SUCCESS = 10;
    private static final int REGISTER_REQUEST = 202;

    private EditText emailView;
    private EditText passwordView;
    private Button loginButton;
    private ProgressBar progress;
    private TextView errorView;
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onLoginReply(msg.getData());
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_activity_title);
        emailView = findViewById(R.id.login_activity_email);
        passwordView = findViewById(R.id.login_activity_password);
        loginButton = findViewById(R.id.login_activity_button);
        progress = findViewById(R.id.login_activity_progress);
        errorView = findViewById(R.id.login_activity_error);
        loginButton.setOnClickListener(v -> login());
        findViewById(R.id.login_activity_register).setOnClickListener(v -> startActivityForResult(
                new Intent(this, LoginRegisterActivity.class).putExtras(getIntent()), REGISTER_REQUEST));
        // the cart of a store that checks out natively offers a guest its single-page checkout
        if (getIntent().getBooleanExtra("is_guest_login", false) && getIntent().getBooleanExtra("isFromPlaceOrder", false)
                && preferences.getBoolean(getString(R.string.tag_isNativeCheckout), false)) {
            View guest = findViewById(R.id.login_activity_guest_button);
            guest.setVisibility(View.VISIBLE);
            guest.setOnClickListener(v -> {
                startActivity(new Intent(this, OnePageCheckoutActivity.class).putExtras(getIntent()));
                finish();
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTER_REQUEST && data != null && data.getIntExtra("register", 0) == 10) {
            setResult(RESULT_OK, new Intent().putExtra("login", LOGIN_SUCCESS));
            finish();
        }
    }

    private void login() {
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        errorView.setVisibility(View.GONE);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.login_activity_invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.login_activity_empty_password));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", TAG_LOGIN);
        bundle.putString("email", email);
        bundle.putString("password", password);
        setBusy(true);
        sendRequest(REQUEST_CODE, bundle, replies);
    }

    private void onLoginReply(Bundle data) {
        setBusy(false);
        if (data != null && data.getBoolean("REQUEST_STATUS")) {
            setResult(RESULT_OK, new Intent().putExtra("login", LOGIN_SUCCESS));
            finish();
            return;
        }
        String message = data != null ? data.getString("message") : null;
        errorView.setText(TextUtils.isEmpty(message) ? getString(R.string.login_activity_failed) : message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!busy);
    }
}
