/*
 * Runs the preview app's entry screen. On a first run an intro animation leads to a code field;
 * once a code has been saved, that form is skipped. A typed code, the demo button, a store picked
 * elsewhere or the saved code is sent as request 1 through the service. Replies reach
 * RequestHandler, and processAppDetails parses them, stores them in preferences and applies them
 * to AppConfig. A successful reply starts a chain: fade-out, density-based movement, text reveal,
 * then splash and logo loads. Their image callbacks switch to the splash view and call
 * scheduleTracking, which after a delay records analytics and opens the main menu activity.
 * Broadcast receivers show force-update, maintenance and free-trial dialogs.
 */
package ecommerce.plobalapps.preview.activities;

import ecommerce.plobalapps.preview.fragments.NetworkUtils;
import plobalapps.android.baselib.ImageLoaderFactory;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ecommerce.plobalapps.preview.MainMenuTypeSeven;
import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.services.RegisterDeviceTask;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.google.gson.Gson;

import plobalapps.android.baselib.model.StoreModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Members used here but not declared, such as cartUtils, toolbar, limespotPrefs, logEvent,
 * showMessage, sendRequest and showForceUpdateDialog, come from BaseActivity. So do the
 * onServiceConnected and sendServiceRequest methods this class overrides.
 */
public class PreviewMainActivity extends BaseActivity {
    /**
     * Wraps a RequestHandler and goes with every request through sendServiceRequest. Messages sent
     * to it are handled by RequestHandler.handleMessage on the main thread, because onCreate
     * creates the handler there.
     */
    private Messenger serviceMessenger;

    private AppDetailsProvider appDetailsProvider;
    /**
     * Created in onCreate; revealTextAndImages and onServiceConnected both load images into its
     * two targets, and their callbacks change the screen.
     */
    private ImageTargets imageTargets;

    private ImageView circleImage, homeImage, cloudOneImage, cloudTwoImage, cloudThreeImage, mobileImage;

    private ScaleAnimation growAnimation, shrinkAnimation;
    private Animation bounceAnimation, fadeInAnimation;
    private TextView previewAppText, companyNameText, makeStoreText, goMobileText, greatNewsText, loadingText,
            emptyHdpiText, emptyText, emptyMobileText, emptyMobileIvText, emptyCircleText;
    private Button submitButton;
    private ScaleAnimation scaleAnimation;
    /**
     * The home image's X position, read when its bounce ends. All three cloud drift animations are
     * built from it, so they must be created after that moment, not earlier.
     */
    private float homeX;
    private Animation cloudTwoAnimation, cloudOneAnimation, cloudThreeAnimation;

    /**
     * Both pairs open the preferences file named after the package, so the two editors write the
     * same store. The saved code, stored reply, modified date, force-update text and first launch
     * time all live there.
     */
    private SharedPreferences prefs, defaultPrefs;
    private SharedPreferences.Editor prefsEditor, defaultEditor;
    private EditText codeInput;
    private Button demoAppButton;
    private RelativeLayout backgroundLayout, topBackgroundLayout;
    private LinearLayout bottomLayout, emptyLayout, bodyLayout, subBottomLayout, companyNameLayout;
    /**
     * Holds show_logo_on_splash from the reply's theme_json; only the value "1" loads and shows
     * the logo. It starts as "1", so a reply without the key still shows the logo.
     */
    private String showLogoFlag = "1", defaultLogoFlag = "1";
    /**
     * hasTrackedView turns true the first time the delayed tracking run passes its gate. After
     * that, further scheduleTracking calls only send request 14 and never open the menu a second
     * time.
     */
    private boolean isLaunching = false, hasTrackedView = false;
    private Map<String, String> extraParams = new HashMap<>();
    /**
     * The code of the current lookup, set from the field, the demo button, a picked store or the
     * saved code. processAppDetails saves it on success, and both free-trial branches put it into
     * their broadcast.
     */
    private String enteredCode = "";

    /**
     * True only when no code was saved at onCreate; scheduleTracking sends its first-launch
     * analytics event only then.
     */
    private boolean isFirstLaunch = false;
    /**
     * Set for the demo code, whether chosen now or restored from preferences. When set,
     * scheduleTracking skips Intercom registration and the first-launch event.
     */
    private boolean isSampleApp = false;

    private ImageView splashImage;
    /**
     * The push token from cartUtils, refreshed by registerPushToken and read again by
     * registerIntercomUser when it is empty.
     */
    private String pushToken;

    private DotProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * Order matters here: views are bound first, then the saved code picks intro or splash layout,
     * then the first launch time, push, a stored force-update message, listeners and receivers are
     * handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_main);
        // Must run before the branch below, which uses the views it looks up (bottomLayout,
        // bodyLayout and the intro images).
        bindViews();
        // scheduleTracking checks this preview flag before registering the user with Intercom.
        AppConfig.appDetails.setIs_preview_app(true);
        splashImage = findViewById(R.id.review_main_imageView);
        progressBar = findViewById(R.id.progressBarReview);
        backgroundLayout = findViewById(R.id.preview_main_background);
        topBackgroundLayout = findViewById(R.id.review_top_background);
        // Handler's no-argument constructor binds to the current thread's looper, the main thread
        // here, so replies can touch views.
        serviceMessenger = new Messenger(new RequestHandler());
        appDetailsProvider = AppDetailsProvider.getInstance();

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        defaultPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        defaultEditor = defaultPrefs.edit();

        // An empty saved code means no store has been loaded yet, so the intro plays and ends in
        // the code form. Otherwise the top background replaces the form, and onServiceConnected
        // reloads the saved code.
        if (defaultPrefs != null) {
            if (TextUtils.isEmpty(defaultPrefs.getString(getString(R.string.preview_activity_preview_code), ""))) {
                // first time
                isFirstLaunch = true;
                playIntroAnimation();
            } else {
                topBackgroundLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.GONE);
            }
        }

        // update first launch time
        if (defaultPrefs.getLong("first_launch", -1L) == -1L) {

            // The first launch time is written only while the key is missing (-1L). It is stored
            // in whole seconds; for example, 1,234,567,890 ms becomes 1,234,567 s.
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            defaultEditor.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis()));
            defaultEditor.commit();
        }

        // Read once here; registerPushIfAvailable may replace it when Play Services is available.
        pushToken = cartUtils.getPushToken();
        registerPushIfAvailable();

        imageTargets = new ImageTargets();

        // A force-update message kept by an earlier reply is shown at every start.
        // processAppDetails removes it after a fresh successful reply, and a 402 reply clears it
        // along with everything else.
        if (!TextUtils.isEmpty(defaultPrefs.getString(getString(R.string.preview_force_update), ""))) {
            showForceUpdateDialog(defaultPrefs.getString(getString(R.string.preview_force_update), ""));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        // Two local broadcasts and one context broadcast share initStatusReceiver, and onReceive
        // tells them apart by action. onDestroy must unregister it from both places.
        LocalBroadcastManager.getInstance(this).registerReceiver(initStatusReceiver, new IntentFilter("force_update_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(initStatusReceiver, new IntentFilter("force_maintenance_broadcast"));
        // From API 33, registering with RECEIVER_NOT_EXPORTED keeps broadcasts of this action from
        // other apps out of the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(initStatusReceiver, new IntentFilter("custom.intent.action.FreeTrial"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(initStatusReceiver, new IntentFilter("custom.intent.action.FreeTrial"));
        }
        // Runs after the receivers are registered; any exception from the sync is swallowed
        // inside, so onCreate still finishes.
        startBackgroundSync();
    }

    /**
     * The init reply's statuses that InitRequest and this screen broadcast: a force update's message
     * is kept (the next start shows it again) and shown unless the reply already showed it; the
     * maintenance message shows; an ended free trial shows its message with the form that sends
     * the user's free-trial request (FreeTrialRequest through the service).
     */
    private final BroadcastReceiver initStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The force-update and maintenance texts come in extra_details, while the free-trial
            // branch reads its own message and code extras.
            String message = intent.getStringExtra("extra_details");
            if ("force_update_broadcast".equals(intent.getAction())) {
                if (!TextUtils.equals(message, defaultPrefs.getString(getString(R.string.preview_force_update), ""))) {
                    defaultEditor.putString(getString(R.string.preview_force_update), message).commit();
                    showForceUpdateDialog(message);
                }
            } else if ("force_maintenance_broadcast".equals(intent.getAction())) {
                new AlertDialog.Builder(PreviewMainActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            } else {
                // Only the free-trial action reaches this branch, since it is the only other
                // action registered. The 402 branches of handleRequestResponse and
                // processAppDetails send it with the message and the entered code.
                showFreeTrialForm(intent.getStringExtra("message"), intent.getStringExtra(getString(R.string.preview_activity_preview_code)));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate: the local broadcast manager and the context
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initStatusReceiver);
        unregisterReceiver(initStatusReceiver);
        super.onDestroy();
    }

    /**
     * The form is inflated with no parent and shows the given message. Cancel just closes it. Send
     * packs the typed email and phone, the code and the current app details into a
     * FREE_TRIAL_REQUEST; RequestHandler later shows a sent or failure message from the reply's
     * REQUEST_STATUS.
     */
    private void showFreeTrialForm(String message, String code) {
        View form = getLayoutInflater().inflate(R.layout.free_trial_form, null);
        ((TextView) form.findViewById(R.id.free_trial_message)).setText(message);
        new AlertDialog.Builder(this).setView(form).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.free_trial_send, (dialog, which) -> {
                    Bundle request = new Bundle();
                    request.putString(getString(R.string.email), ((EditText) form.findViewById(R.id.free_trial_email)).getText().toString());
                    request.putString(getString(R.string.id_phone), ((EditText) form.findViewById(R.id.free_trial_phone)).getText().toString());
                    request.putString(getString(R.string.preview_activity_preview_code), code);
                    // Uses the same app details JSON that code lookups send, so the request
                    // identifies the device app as well as the store code.
                    request.putString("app_details", appDetailsProvider.getAppDetails(this).toString());
                    sendServiceRequest(AppDetailsProvider.FREE_TRIAL_REQUEST, request);
                }).show();
    }

    /**
     * Chains the intro: circle scale-up, shrink to 90% and grow back, home bounce, company name
     * fade, preview text fade, and finally the code field and both buttons. From the bounce's end
     * the clouds also slide in one after another and then drift without stopping. Each step starts
     * in the previous step's onAnimationEnd, so all listeners are attached before the first
     * animation starts at the end.
     */
    private void playIntroAnimation() {
        String deviceType = getDensityBucket();

        // HDPI and XXHDPI hide only the spacer text over the circle; every other bucket shows the
        // whole spacer layout.
        if(deviceType.equalsIgnoreCase("HDPI") || deviceType.equalsIgnoreCase("XXHDPI")) {
            emptyCircleText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        circleImage.setVisibility(View.VISIBLE);

        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_scale_up);
        circleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // shrinkAnimation is assigned further down; this listener reads it only when the
                // circle ends, which is after the method has run to the end.
                circleImage.startAnimation(shrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Scales to 0.9 around the view's center (pivot 0.5 of its own width and height) in 200
        // ms. fillAfter keeps the shrunk size so the grow back starts from it without a jump.
        shrinkAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(200);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(growAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The exact reverse of the shrink, 0.9 back to 1 around the center. Its listener, set
        // below, shows and bounces the home image.
        growAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(200);
        growAnimation.setFillAfter(true);

        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);

        // Each view gets its own Animation instance so each can run independently and carry its
        // own listener. That is why the bottom fade is loaded three times.
        final Animation shopifyFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        final Animation bottomFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        final Animation bottomFadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        final Animation bottomFadeIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);

        // The slide-in resource's duration is replaced by 300 ms here, as for clouds two and three
        // below, and fillAfter keeps each cloud where it lands.
        cloudOneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_one_left_in);
        cloudOneAnimation.setDuration(300);
        cloudOneAnimation.setFillAfter(true);

        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeImage.setVisibility(View.VISIBLE);
                homeImage.startAnimation(bounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_two_right_in);
        cloudTwoAnimation.setDuration(300);
        cloudTwoAnimation.setFillAfter(true);

        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Read only now, after the home image has been shown and bounced, so getX gives
                // its laid-out position for the cloud drift ranges.
                homeX = homeImage.getX();
                cloudOneImage.startAnimation(cloudOneAnimation);

                companyNameText.setVisibility(View.VISIBLE);
                companyNameText.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.VISIBLE);
                previewAppText.startAnimation(shopifyFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shopifyFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                codeInput.setVisibility(View.VISIBLE);
                codeInput.startAnimation(bottomFadeIn2);

                submitButton.setVisibility(View.VISIBLE);
                submitButton.startAnimation(bottomFadeIn);

                demoAppButton.setVisibility(View.VISIBLE);
                demoAppButton.startAnimation(bottomFadeIn3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Cloud one switches from its slide-in to the endless drift while cloud two starts
                // sliding in, so the clouds arrive one after another.
                TranslateAnimation cloudOneTranslateAnimation = createCloudOneTranslation();
                cloudOneImage.startAnimation(cloudOneTranslateAnimation);
                cloudTwoImage.startAnimation(cloudTwoAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudThreeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_three_right_in);
        cloudThreeAnimation.setDuration(300);
        cloudThreeAnimation.setFillAfter(true);

        cloudTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Same hand-over as cloud one: cloud two drifts and cloud three starts its
                // slide-in.
                TranslateAnimation cloudTwoTranslateAnimation = createCloudTwoTranslation();
                cloudTwoImage.startAnimation(cloudTwoTranslateAnimation);
                cloudThreeImage.startAnimation(cloudThreeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudThreeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cloud three becomes visible only when its own slide begins.
                cloudThreeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation cloudThreeImageTranslateAnimation = createCloudThreeTranslation();
                cloudThreeImage.startAnimation(cloudThreeImageTranslateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the animation
        circleImage.startAnimation(circleAnimation);
    }

    /**
     * The device is registered only when Play Services reports SUCCESS. Otherwise pushToken keeps
     * the value read in onCreate.
     */
    private void registerPushIfAvailable() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int status = googleApi.isGooglePlayServicesAvailable(getApplicationContext());

        if (status == ConnectionResult.SUCCESS) {
            // Google Play Services is available
            pushToken = registerPushToken();
        }
    }

    /**
     * Reads the token again and, only if it is non-empty, registers the device through
     * RegisterDeviceTask with the token and cartUtils' device id. The token is returned either
     * way, so an empty token comes back empty.
     */
    public String registerPushToken() {
        pushToken = cartUtils.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            RegisterDeviceTask registerTask = new RegisterDeviceTask(getApplicationContext(),
                    pushToken, cartUtils.getMacId());
            registerTask.execute();
        }
        return pushToken;
    }

    // Creating Translation style for the first cloud
    private TranslateAnimation createCloudOneTranslation() {

        // Cloud one drifts in X between homeX - 50 and homeX - 100 for 2 s each way, reversing
        // forever. For example, homeX 300 gives 250 to 200 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(homeX - 50, homeX - 100, 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        return translateAnimation;
    }

    // Creating Translation style for the second cloud
    private TranslateAnimation createCloudTwoTranslation() {

        // Cloud two uses negated offsets, so for homeX 300 it drifts between -230 and -200 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(-(homeX - 70), -(homeX - 100), 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        return translateAnimation;
    }

    // Creating Translation style for the third cloud
    private TranslateAnimation createCloudThreeTranslation() {

        // Cloud three, for homeX 300, drifts between -320 and -280 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(-(homeX + 20), -(homeX - 20), 0, 0);

        translateAnimation.setDuration(2000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        return translateAnimation;
    }

    // Scale Animation for the home
    public ScaleAnimation createScaleAnimation(int duration) {
        // Halves the view in both directions with the pivot at its horizontal center and 1.1 of
        // its height, just below its bottom edge. So it shrinks toward a point under the image,
        // and fillAfter keeps it there.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1.1f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the Intercom client handle a push message on every resume.
        Intercom.client().handlePushMessage();
    }

    /**
     * Looks up every view the screen animates, fixes sizes for HDPI, and wires the keyboard's Done
     * action and the demo button. Any exception here goes to ErrorReportTask's constructor with
     * the class name.
     */
    private void bindViews() {
        try {
            circleImage = findViewById(R.id.preview_activity_circle_iv);
            homeImage = findViewById(R.id.preview_activity_home_iv);
            cloudOneImage = findViewById(R.id.preview_activity_cloud_one_iv);
            cloudTwoImage = findViewById(R.id.preview_activity_cloud_two_iv);
            cloudThreeImage = findViewById(R.id.preview_activity_cloud_three_iv);
            mobileImage = findViewById(R.id.preview_activity_mobile_iv);
            companyNameText = findViewById(R.id.textview_companyname);
            previewAppText = findViewById(R.id.textview_previewapp);
            demoAppButton = findViewById(R.id.button_demoapp);
            makeStoreText = findViewById(R.id.textview_makestore);
            goMobileText = findViewById(R.id.textview_gomobile);
            greatNewsText = findViewById(R.id.textview_greatnews);
            loadingText = findViewById(R.id.textview_loading);
            emptyHdpiText = findViewById(R.id.textview_empty_hdpi);
            emptyText = findViewById(R.id.textview_empty);
            emptyMobileText = findViewById(R.id.textview_empty_mobile);
            emptyMobileIvText = findViewById(R.id.textview_empty_mobile_iv);
            submitButton = findViewById(R.id.review_main_button);
            codeInput = findViewById(R.id.review_main_editText);
            bottomLayout = findViewById(R.id.bottom_linearlayout);
            subBottomLayout = findViewById(R.id.subbottom_linearlayout);
            companyNameLayout = findViewById(R.id.companyname_linearlayout);
            bodyLayout = findViewById(R.id.body_linearlayout);
            emptyLayout = findViewById(R.id.empty_linearlayout);
            emptyCircleText = findViewById(R.id.textview_empty_circle);

            // On HDPI, two spacer texts are hidden and the circle and home images get fixed pixel
            // sizes (260x260 and 200x220). A density outside the five named buckets shows the
            // spacer layout and its text instead.
            String deviceType = getDensityBucket();

            if (deviceType.equalsIgnoreCase("HDPI")) {
                emptyHdpiText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);

                circleImage.getLayoutParams().width = 260;
                circleImage.getLayoutParams().height = 260;

                homeImage.getLayoutParams().width = 200;
                homeImage.getLayoutParams().height = 220;
            } else if (deviceType.equalsIgnoreCase("Not perfect density")) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHdpiText.setVisibility(View.VISIBLE);
            }

            // Done on the keyboard submits exactly as the button does. Returning true consumes
            // only that action, so other actions keep their default handling.
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitCode();
                        handled = true;
                    }
                    return handled;
                }
            });

            // The demo button skips the field and loads the fixed demo code, marking the session
            // as the sample app.
            demoAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enteredCode = "plobalsampleapp";
                    isSampleApp = true;
                    loadAppByCode(enteredCode);
                }
            });
        } catch (Exception e) {
            new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName());
        }
    }

    /**
     * Without a network, only a message shows. Otherwise a non-cancelable spinner, reused across
     * calls, covers the screen while request 1 carries the app details and the code. The dialog
     * stays until processAppDetails, a failure branch or refreshViews closes it.
     */
    private void loadAppByCode(String code) {
        if (NetworkUtils.isNetworkAvailable()) {
            logEvent("is_first_launch", "is_first_launch");
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Bundle request = new Bundle();
            // Request 1 uses the keys "app_details" and "ID"; RequestHandler routes what 1 to
            // handleRequestResponse.
            request.putString("app_details", appDetailsProvider.getAppDetails(getApplicationContext()).toString());
            request.putString("ID", code);
            sendServiceRequest(1, request);
            onRequestStarted();
        } else {
            showMessage(getString(R.string.check_internet));
        }
    }

    private void startBackgroundSync() {
        try {
            cartUtils.syncInBackground();
        } catch (Exception e) {

        }
    }

    /**
     * Slides out the bottom form, then the preview text, then the company name, each starting when
     * the previous one ends. The last step hands over to animateLayoutForDensity.
     */
    private void fadeOutHome() {
        final Animation bottomFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        final Animation bottomFadeOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        final Animation bottomFadeOut3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);

        // The listener is attached after startAnimation but within the same main-thread call,
        // before any frame runs the animation, so its end is still reported.
        bottomLayout.startAnimation(bottomFadeOut);

        bottomFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                bottomLayout.setVisibility(View.GONE);
                previewAppText.startAnimation(bottomFadeOut2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomFadeOut2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                previewAppText.setVisibility(View.INVISIBLE);
                companyNameText.startAnimation(bottomFadeOut3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomFadeOut3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                companyNameText.setVisibility(View.INVISIBLE);
                animateLayoutForDensity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Moves the circle and home images down by pixel offsets picked by density bucket. After 100
     * ms it moves the clouds and bounces the home image, and when that bounce ends it waits
     * another 100 ms, shows the phone image and shrinks the home image into it. LDPI and MDPI
     * match no branch, so nothing moves, but the chain still reaches revealTextAndImages.
     */
    private void animateLayoutForDensity() {
        final Handler handler = new Handler();

        final String deviceType = getDensityBucket();

        // For example, on XHDPI the circle moves down 130 px and the home image 200 px, and a
        // spacer text under the phone image is shown.
        if (deviceType.equalsIgnoreCase("XHDPI")) {
            circleImage.animate().translationY(130);
            homeImage.animate().translationY(200);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        } else if (deviceType.equalsIgnoreCase("Not perfect density")) {
            circleImage.animate().translationY(240);
            homeImage.animate().translationY(400);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        } else if (deviceType.equalsIgnoreCase("HDPI")) {
            emptyHdpiText.setVisibility(View.VISIBLE);
            emptyMobileText.setVisibility(View.VISIBLE);
            circleImage.animate().translationY(50);
            homeImage.animate().translationY(40);

        } else if (deviceType.equalsIgnoreCase("XXHDPI")) {
            circleImage.animate().translationY(170);
            homeImage.animate().translationY(280);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        }

        // The deviceType captured above is reused inside the runnable, so clouds use the same
        // bucket as the circle and home image.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (deviceType.equalsIgnoreCase("XHDPI")) {
                    cloudOneImage.animate().translationY(130);
                    cloudTwoImage.animate().translationY(130);
                    cloudThreeImage.animate().translationY(130);
                } else if (deviceType.equalsIgnoreCase("HDPI")) {
                    cloudOneImage.animate().translationY(30);
                    cloudTwoImage.animate().translationY(30);
                    cloudThreeImage.animate().translationY(30);
                } else if (deviceType.equalsIgnoreCase("XXHDPI")) {
                    cloudOneImage.animate().translationY(240);
                    cloudTwoImage.animate().translationY(240);
                    cloudThreeImage.animate().translationY(240);
                } else if (deviceType.equalsIgnoreCase("Not perfect density")) {
                    cloudOneImage.animate().translationY(330);
                    cloudTwoImage.animate().translationY(330);
                    cloudThreeImage.animate().translationY(330);
                }

                Animation bounceHome = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_home);
                homeImage.startAnimation(bounceHome);
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_circle);

                bounceHome.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // A second 100 ms delay after the home bounce before the phone image
                        // appears and the home image shrinks.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                mobileImage.setVisibility(View.VISIBLE);
                                // Stored in the field, so it always holds the latest scale
                                // animation built here.
                                scaleAnimation = createScaleAnimation(200);
                                homeImage.startAnimation(scaleAnimation);
                                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        makeStoreText.setVisibility(View.VISIBLE);
                                        revealTextAndImages();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                        }, 100);

                    }
                });
            }
        }, 100);
    }

    /**
     * Maps only exact densityDpi values to bucket names. Any other value, such as 420 or 560 dpi
     * or 640 (xxxhdpi), gives "Not perfect density", which the layout code treats as its own
     * bucket.
     */
    private String getDensityBucket() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String deviceType ="";

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                deviceType = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                deviceType = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                deviceType = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                deviceType = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                deviceType = "XXHDPI";
                break;
            default:
                deviceType = "Not perfect density";
        }

        return deviceType;
    }

    /**
     * Fades in the make-store text, then shows the go-mobile and great-news texts and fades the
     * latter, then the loading text. When that fade ends, the splash and (if enabled) logo loads
     * start. Their target callbacks, not this method, move the screen on.
     */
    private void revealTextAndImages() {
        final Animation goMobileFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        final Animation goMobileFadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);

        makeStoreText.startAnimation(goMobileFadeIn);

        goMobileFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goMobileText.setVisibility(View.VISIBLE);
                greatNewsText.setVisibility(View.VISIBLE);
                greatNewsText.startAnimation(goMobileFadeIn2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final Animation goMobileFadeIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);

        goMobileFadeIn2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(goMobileFadeIn3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        goMobileFadeIn3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The splash target calls refreshViews on both load and failure, so the screen
                // moves on and tracking is scheduled even without a splash image.
                ImageLoaderFactory.getImageLoader(PreviewMainActivity.this)
                        .load(AppConfig.appDetails.getSplash_path())
                        .into(imageTargets.splashTarget);

                // The logo is requested only when the reply's flag was "1".
                if (showLogoFlag.equals("1")) {
                    ImageLoaderFactory.getImageLoader(PreviewMainActivity.this)
                            .load(AppConfig.appDetails.getLogo_path())
                            .into(imageTargets.logoTarget);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Status bar coloring exists only from API 21. The toolbar is hidden on every start, not
        // just the first.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.preview_main_color));
        }
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, trims the field and sends request 1 as loadAppByCode does. For example,
     * "  abc " becomes "abc", while text that is only spaces shows "Please Enter Code" and sends
     * nothing. The first-launch event is logged before the network check, so it is logged even
     * when offline.
     */
    private void submitCode() {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

        if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) { // code available
            enteredCode = codeInput.getText().toString().trim();
            logEvent("is_first_launch", "is_first_launch");
            if (NetworkUtils.isNetworkAvailable()) {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Bundle request = new Bundle();
                request.putString("app_details", appDetailsProvider.getAppDetails(getApplicationContext()).toString());
                request.putString("ID", enteredCode);
                sendServiceRequest(1, request);
                onRequestStarted();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        } else { // empty code
            showMessage("Please Enter Code");
        }
    }

    private void onRequestStarted() {

    }

    @Override
    public void sendServiceRequest(int flag, Bundle request) {
        sendRequest(flag, request, serviceMessenger);
    }

    /**
     * A reply bundle carries REQUEST_STATUS and RESPONSE (default empty). On success the body goes
     * to processAppDetails with trackNow true. The fade-out runs only if a stored reply now
     * exists, so an error body on a first code stays on the form, while an unchanged reply for a
     * stored store still fades.
     */
    private void handleRequestResponse(Message responseMessage) {

        Bundle responseData = responseMessage.getData();
        boolean requestStatus = responseData.getBoolean("REQUEST_STATUS");
        String response = responseData.getString("RESPONSE", "");

        if (requestStatus) {
            try {
                processAppDetails(response, true);
                if (!TextUtils.isEmpty(defaultPrefs.getString(getResources().getString(R.string.review_client_details), ""))) {
                    fadeOutHome();

                }
            } catch (Exception e) {
                new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                        ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                showMessage(getString(R.string.unexpected_error));
                if (progressDialog != null)
                    progressDialog.cancel();
            }
        } else {
            try {
                // A failed request's body is read as JSON with error and status fields. Any body
                // that is not such JSON (empty, plain text) lands in the catch and shows the
                // generic failure.
                JSONObject resObject = new JSONObject(response);
                int id = resObject.getInt("error");
                int status = resObject.getInt("status");

                if (status == 402 && id == 1) {

                    // Clearing removes every key in the shared file: saved code, stored reply,
                    // modified date, first launch time and force-update text. So the next start
                    // begins as a first run.
                    defaultEditor.clear();
                    defaultEditor.commit();

                    AppConfig.appDetails.setIs_free_trial_expired(true);

                    String message = resObject.getString("message");
                    String err_msg = resObject.getString("error_msg");

                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", err_msg);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), enteredCode);
                    sendBroadcast(intent);
                } else if (TextUtils.isEmpty(defaultPrefs.getString(getString(R.string.review_client_details), ""))) {
                    showMessage(getString(R.string.msg_app_not_found));
                }
            } catch (Exception e) {
                showMessage(getString(R.string.base_url_failure));
                new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                        ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
            }
            // The spinner is cancelled on every failure path, including the catch above.
            if (progressDialog != null)
                progressDialog.cancel();
        }
    }

    /**
     * Routes service messages by what: 1 is the code lookup reply, 42 goes to handleStatusMessage,
     * 60 opens the menu, 24 reschedules tracking, and FREE_TRIAL_REQUEST reports the form result.
     * Other values fall to Handler's default, which ignores them.
     */
    private class RequestHandler extends Handler {

        public RequestHandler() {
            super();
        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 1:
                    handleRequestResponse(message);
                    break;
                case 42:
                    handleStatusMessage(message);
                    break;
                case 60:
                    handleMenuMessage(message);
                    break;
                case 24:
                    onTimerMessage(message);
                    break;
                case AppDetailsProvider.FREE_TRIAL_REQUEST:
                    // The reply's REQUEST_STATUS picks "sent" or the generic failure text.
                    showMessage(getString(message.getData().getBoolean("REQUEST_STATUS") ? R.string.free_trial_sent : R.string.base_url_failure));
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * A message with what 24 only starts another delayed tracking run; its contents are not read.
     */
    private void onTimerMessage(Message message) {
        scheduleTracking();
    }

    /**
     * Holds the image load targets and the bitmaps they receive, and switches the screen from the
     * code form to the splash view.
     */
    private class ImageTargets {
        private Bitmap splashBitmap = null, logoBitmap = null;

        public ImageTargets() {
        }

        /**
         * Both the load and the failure call refreshViews. A failed splash leaves the background
         * unchanged, but the screen still switches and tracking is scheduled.
         */
        private Target splashTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                splashBitmap = bitmap;
                refreshViews();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                refreshViews();
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        /**
         * A loaded logo is shown in splashImage only while showLogoFlag is "1", checked again at
         * load time. A failed load changes nothing.
         */
        private Target logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                logoBitmap = bitmap;
                if (logoBitmap != null) {
                    if (showLogoFlag.equals("1")) {
                        splashImage.setVisibility(View.VISIBLE);
                        splashImage.setImageBitmap(logoBitmap);
                    } else {
                        splashImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        /**
         * Hides every part of the code form, shows the top background and progress bar, puts the
         * splash (if any) behind it, closes the spinner and schedules tracking. It runs once per
         * splash load; hasTrackedView keeps a second run from opening the menu again.
         */
        public void refreshViews() {
            topBackgroundLayout.setVisibility(View.VISIBLE);
            codeInput.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (splashBitmap != null) {
                Drawable background = new BitmapDrawable(splashBitmap);
                topBackgroundLayout.setBackground(background);
            }
            // dismiss, unlike the cancel used elsewhere, closes the spinner without a cancel
            // callback.
            if (progressDialog != null)
                progressDialog.dismiss();
            scheduleTracking();
        }
    }

    /**
     * With a stored reply, it is applied without storing (trackNow false), the images load, the
     * form hides, a spinner shows and the saved code is looked up again for fresh data. Without
     * one, a store picked on the More page or a saved code is loaded as a typed code would be.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // The stored reply is processed before the spinner is shown, because processAppDetails
        // cancels any spinner it finds.
        if (!TextUtils.isEmpty(defaultPrefs.getString(getString(R.string.review_client_details), ""))) {
            processAppDetails(defaultPrefs.getString(getString(R.string.review_client_details), ""), false);

            ImageLoaderFactory.getImageLoader(this)
                    .load(AppConfig.appDetails.getSplash_path())
                    .into(imageTargets.splashTarget);

            if (showLogoFlag.equals("1")) {
                ImageLoaderFactory.getImageLoader(this)
                        .load(AppConfig.appDetails.getLogo_path())
                        .into(imageTargets.logoTarget);
            }
            codeInput.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            topBackgroundLayout.setVisibility(View.VISIBLE);

            // This spinner stays until the fresh reply's processAppDetails or refreshViews closes
            // it.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

            String savedCode = defaultPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            if (!TextUtils.isEmpty(savedCode)) {
                // A saved demo code restores isSampleApp, so a relaunch of the demo still skips
                // Intercom and first-launch analytics.
                if (savedCode.equals("plobalsampleapp"))
                    isSampleApp = true;
                Bundle request = new Bundle();
                request.putString("app_details", appDetailsProvider.getAppDetails(this).toString());
                request.putString("ID", savedCode);
                sendServiceRequest(1, request);
            }
        } else {
            // A store picked on the More page's store switch (kept there) opens as its code would.
            SharedPreferences stores = getSharedPreferences("MULTI_STORE_DB", Context.MODE_PRIVATE);
            String picked = stores.getString("MULTI_STORE_LIST_SELECTED", "");
            String savedCode = defaultPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            // The pick is removed before loading so it is used only once. Gson maps its JSON to a
            // StoreModel, whose app id becomes the code.
            if (!TextUtils.isEmpty(picked)) {
                stores.edit().remove("MULTI_STORE_LIST_SELECTED").commit();
                enteredCode = new Gson().fromJson(picked, StoreModel.class).getApp_id();
                loadAppByCode(enteredCode);
            } else if (!TextUtils.isEmpty(savedCode)) {
                // A saved code whose reply was emptied (the More page's language change) loads its
                // store app again, asked for in the chosen language, as a code typed in does: the
                // code screen (which the saved code hid) comes in, and the reply's fade-out of it
                // leads to the menu.
                topBackgroundLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.VISIBLE);
                playIntroAnimation();
                CurrencyFormatter.init(this, this);
                isSampleApp = savedCode.equals("plobalsampleapp");
                enteredCode = savedCode;
                loadAppByCode(savedCode);
            }
        }
    }

    /**
     * Reads error and status from the reply: 200/0 applies it, 426/1 shows a force update, 402/1
     * ends the free trial, and any other pair shows error_msg. An empty reply falls back to the
     * stored one, or to a failure message. Any exception, including a missing required key, shows
     * the generic failure and is reported.
     */
    private void processAppDetails(String response, boolean trackNow) {
        try {
            boolean save = true;

            // The spinner is cancelled first, so every outcome below starts with it closed.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (!TextUtils.isEmpty(response)) {

                JSONObject resObject = new JSONObject(response);
                int id = resObject.getInt("error");
                int status = resObject.getInt("status");

                if (status == 200 && id == 0) {

                    AppConfig.appDetails.setIs_free_trial_expired(false);
                    // The code is saved only when one was entered in this session. Replaying a
                    // stored reply leaves enteredCode empty and the saved code untouched.
                    if (!TextUtils.isEmpty(enteredCode)) {
                        defaultEditor.putString(getString(R.string.preview_activity_preview_code), enteredCode);
                    }
                    defaultEditor.commit();
                    JSONObject profileObject = resObject.getJSONObject("app");
                    Bundle request = new Bundle();
                    // customer_account is read as AppConfig holds it now, before updateFromJson
                    // below applies this reply. Empty sends request 42; a disabled value with a
                    // logged-in user sends request 23 with no bundle.
                    if (TextUtils.isEmpty(AppConfig.appDetails.getCustomer_account())) {
                        sendServiceRequest(42, request);
                    } else if (AppConfig.appDetails.getCustomer_account().equals(getString(R.string.disabled))
                            && Utility.getInstance(getApplicationContext()).IsUserLoggedIn()) {
                        sendServiceRequest(23, null);
                    }

                    // Only live replies (trackNow) are stored, and each one clears a kept
                    // force-update message. A reply whose modified_date equals the stored one is
                    // not stored and sets save false; for example, stored "A" and reply "A" skip
                    // the config refresh. A new date, or no date at all, stores the reply and
                    // broadcasts init_update_broadcast.
                    if (trackNow) {
                        defaultEditor.remove(getString(R.string.preview_force_update)).commit();
                        if (profileObject.has("modified_date")) {
                            String date_updated = profileObject.getString("modified_date");
                            if (!date_updated.equals(defaultPrefs.getString("modified_date", ""))) {
                                save = true;
                                defaultEditor.putString(getString(R.string.review_client_details), response);
                                defaultEditor.putString("modified_date", date_updated);
                                defaultEditor.commit();
                                Intent intent = new Intent("init_update_broadcast");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            } else {
                                save = false;
                            }
                        } else {
                            save = true;
                            defaultEditor.putString(getString(R.string.review_client_details), response);
                            defaultEditor.commit();
                            Intent intent = new Intent("init_update_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                    // save stays true for replayed replies, so a stored reply refreshes config and
                    // reloads the drawer at each start.
                    if (save) {
                        cartUtils.refreshConfig();
                        loadDrawerArrangement();
                    }
                    // theme_json must exist; without it getJSONObject throws, the catch shows the
                    // generic failure, and the steps below are skipped.
                    JSONObject themeJson = profileObject.getJSONObject("theme_json");
                    if (themeJson.has("show_logo_on_splash")) {
                        showLogoFlag = themeJson.getString("show_logo_on_splash");
                    }

                    if (AppConfig.limespot.enabled) {
                        long tk = System.currentTimeMillis();
                        long saved = limespotPrefs.getLong("LIMESPOTEXPIRE_DATE", 0);
                        // The expiry is compared in milliseconds against now. A missing expiry
                        // reads as 0, so it counts as expired, as does an empty key.
                        boolean liminvalid = TextUtils.isEmpty(AppConfig.limespot.limespotKey) || tk >= saved;
                        if (liminvalid && !AppConfig.limespot.syncInProgress) {
                            // The shared syncInProgress flag keeps a second reply from starting
                            // another sync. onNext and onError clear it.
                            AppConfig.limespot.syncInProgress = true;
                            LimespotApiTask limTask = new LimespotApiTask(getApplicationContext());
                            // The task's work runs on the io scheduler, and its callbacks come
                            // back on the main thread to send the local broadcast.
                            limTask.getObservable()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Bundle bundle) {
                                            AppConfig.limespot.syncInProgress = false;
                                            Intent intent2 = new Intent("limespot_apicall_broadcast");
                                            LocalBroadcastManager.getInstance(PreviewMainActivity.this).sendBroadcast(intent2);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            AppConfig.limespot.syncInProgress = false;
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                    // dependency_json is optional. When present, its ecomm platform is stored, and
                    // scheduleTracking compares it before tracking the view.
                    if (profileObject.has("dependency_json")) {
                        JSONObject dependentJson = profileObject.getJSONObject("dependency_json");
                        JSONObject ecommJson = dependentJson.getJSONObject("ecomm");
                        String platForm = ecommJson.getString("platform");
                        AppConfig.appDetails.setPlatform(platForm);
                        appDetailsProvider.updateFromJson(getApplicationContext(), ecommJson);
                    }
                } else if (status == 426 && id == 1) {

                    // isNull is true for both a missing and a JSON-null message, and then no
                    // dialog is shown or kept.
                    if (!resObject.isNull("message")) {
                        String msg = resObject.getString("message");
                        // The message is kept in preferences, so onCreate shows the force-update
                        // dialog again on every start until a fresh successful reply.
                        defaultEditor.putString(getString(R.string.preview_force_update), msg);
                        defaultEditor.commit();
                        showForceUpdateDialog(msg);
                    }

                } else if (status == 402 && id == 1) {

                    // Same handling as the 402 branch of handleRequestResponse: everything in the
                    // shared file is wiped, and the free-trial form is triggered by broadcast.
                    defaultEditor.clear();
                    defaultEditor.commit();

                    AppConfig.appDetails.setIs_free_trial_expired(true);
                    String message = resObject.getString("message");
                    String err_msg = resObject.getString("error_msg");

                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", err_msg);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), enteredCode);
                    sendBroadcast(intent);

                } else {
                    // A missing error_msg throws here, and the catch shows the generic failure
                    // instead.
                    if (progressDialog != null)
                        progressDialog.cancel();
                    String msg = resObject.getString("error_msg");
                    showMessage(msg);
                }
            } else {
                // The fallback replays the stored reply with trackNow false. Because that reply is
                // non-empty, the recursion stops after one level.
                String data = defaultPrefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(data)) {
                    processAppDetails(data, false);
                } else {
                    showMessage(getString(R.string.base_url_failure));
                }
            }
        } catch (Exception e) {
            showMessage(getString(R.string.base_url_failure));
            new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The call after init: the store app's drawer arrangement (its config drawer_arrangement), kept
     * where the main menu's drawer reads it; "2ndCall" with count 2 has an open menu load it again.
     * A store app without one leaves no drawer rows of an earlier one.
     */
    private void loadDrawerArrangement() {
        // The request runs on the io scheduler, and both results are handled on the main thread.
        // The config's object1 is cast to String before it is stored.
        new GetConfigHandler(this, "drawer_arrangement", null).sendRequest()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    defaultEditor.putString("drawer_arrangement", (String) config.object1).commit();
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("2ndCall").putExtra("count", 2));
                }, error -> defaultEditor.remove("drawer_arrangement").commit());
    }

    /**
     * After 1200 ms it always sends request 14. The first run that finds the trial still active
     * also tracks the view, registers Intercom and sends first-launch analytics where they apply,
     * then opens the menu or first sends request 60.
     */
    private void scheduleTracking() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                sendServiceRequest(14, null);

                // With an expired trial, only request 14 goes out, hasTrackedView stays false and
                // no menu opens from here.
                if (!hasTrackedView && !AppConfig.appDetails.is_free_trial_expired()) {

                    hasTrackedView = true;

                    try {
                        // track for shopify only
                        if (!TextUtils.isEmpty(AppConfig.appDetails.getPlatform()) && AppConfig.appDetails.getPlatform().equalsIgnoreCase("shopify")) {
                            // The view is tracked only for the platform literal checked above. Its
                            // label joins the app name and client id with "+".
                            cartUtils.trackEvent(getString(R.string.platform_leads),
                                    getString(R.string.action_preview_click), "A+Shopify+" + AppConfig.appDetails.getName() + "+" + AppConfig.appDetails.getClient_id(), 0L, "AppViewed-S");

                            // Intercom registration needs the preview flag from onCreate and a
                            // session not using the demo code.
                            if (AppConfig.appDetails.is_preview_app() && !isSampleApp) {
                                registerIntercomUser();

                                if (isFirstLaunch) { // first time launch

                                    JSONObject jsonObject = new JSONObject();
                                    String name = getString(R.string.tag_analytics_preview_app);
                                    jsonObject.put(getString(R.string.tag_analytics_feature_name), name);
                                    jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                                    HashMap<String, Object> extraparam = new HashMap<>();
                                    extraparam.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                                    cartUtils.sendAnalyticsEvent(extraparam, jsonObject);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                                ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                    }

                    // a selected currency without a rate needs the currency request first
                    boolean rateMissing = AppConfig.appDetails.getSelectedCurrency() != null && AppConfig.appDetails.getSelectedCurrency().getRate() == 0;
                    // For example, a selected currency with rate 0 sends request 60, and its reply
                    // (what 60) opens the menu. A null currency or any non-zero rate opens the
                    // menu directly.
                    if (rateMissing) {
                        Bundle request = new Bundle();
                        sendServiceRequest(60, request);
                    } else {
                        openMainMenu();
                    }
                }
            }
        }, 1200);
    }

    /**
     * Menu type "7" opens MainMenuTypeSeven, and anything else, including an empty value, opens
     * MainMenuTypeThree; the menu gets the link this screen was started with. finish removes this
     * screen, so back from the menu does not return here.
     */
    private void openMainMenu() {

        // Request 61 is sent before either menu starts.
        sendServiceRequest(61, null);
        if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type())
                && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7")) {

            Intent intentMenu = new Intent(this, MainMenuTypeSeven.class);
            // Each menu gets the feature JSON of the app's start feature, plus the incoming link
            // from handOnLink.
            intentMenu.putExtra("feature_json", cartUtils.getFeatureJson(AppConfig.appDetails.getStart_feature()));
            handOnLink(intentMenu);
            startActivity(intentMenu);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            finish();
        } else {
            Intent intentMenu = new Intent(this, MainMenuTypeThree.class);
            intentMenu.putExtra("feature_json", cartUtils.getFeatureJson(AppConfig.appDetails.getStart_feature()));
            handOnLink(intentMenu);
            startActivity(intentMenu);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            finish();
        }
    }

    /** The link this screen was started with (its data and extras, such as target_url), which the menu opens. */
    private void handOnLink(Intent intentMenu) {
        // The data is copied even when null, and extras only when present, so target_url and other
        // extras reach the menu unchanged.
        intentMenu.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intentMenu.putExtras(getIntent().getExtras());
        }
    }

    /**
     * Opens the menu whatever the message holds. Any exception is ignored, leaving this screen
     * open.
     */
    private void handleMenuMessage(Message ichatMessage) {
        try {
            openMainMenu();
        } catch (Exception e) {

        }
    }

    private void handleStatusMessage(Message statusMessage) {
        try {
            statusMessage.getData().getBoolean("REQUEST_STATUS");
        } catch (Exception e) {
            new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Needs a client id. It identifies the user with the Intercom user id and email when both are
     * set, otherwise with the client id alone. Then it shows the launcher and sends the push token
     * to Intercom, reading it again from cartUtils if it is still empty.
     */
    private void registerIntercomUser() {
        try {
            if (!TextUtils.isEmpty(AppConfig.appDetails.getClient_id())) {

                if (!TextUtils.isEmpty(AppConfig.appDetails.getEmail())
                        && !TextUtils.isEmpty(AppConfig.appDetails.getIntercom_user_id())) {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.appDetails.getIntercom_user_id())
                            .withEmail(AppConfig.appDetails.getEmail()));
                } else {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.appDetails.getClient_id()));
                }

                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
                // The token may still be empty if Play Services was unavailable at onCreate, so it
                // is fetched once more here.
                if (TextUtils.isEmpty(pushToken)) {
                    pushToken = cartUtils.getPushToken();
                }
                if (!TextUtils.isEmpty(pushToken)) {
                    IntercomPushClient intercomPushClient = new IntercomPushClient();
                    intercomPushClient.sendTokenToIntercom(getApplication(), pushToken);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(PreviewMainActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back opens the home screen instead of finishing, so this screen stays in its task and is
     * found as it was on return.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
