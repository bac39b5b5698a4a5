/*
 * Reads the stream saved under "livestreaming" plus the integrations string and closes at once
 * when none is stored. onCreate derives a user id and binds the chat list to the shared chat list.
 * It then chains two calls on an IO thread, the viewer token request and then the chat fetch, and
 * the messages are appended on the main thread. send posts a new message and appends the copy the
 * server returns. Every subscription goes into disposables, which onDestroy clears.
 */
package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ChatAdapter;
import ecommerce.plobalapps.preview.cache.AppPreferences;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.livestream.LiveStreamClient;
import ecommerce.plobalapps.shopify.livestream.LiveStreamUrls;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.livestream.ChatInfo;
import plobalapps.android.baselib.model.livestream.LiveStreamInfo;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CurrencyFormatter;

/**
 * A live stream the user opened from the list (saved in the app's preferences): its title, a
 * viewer token for the user, its chat and a box to write in it.
 */
public class LiveStreamingActivity extends AppCompatActivity {
    /**
     * Holds every network subscription so onDestroy can cancel replies that would otherwise touch
     * views after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * ChatAdapter reads this list directly; it changes only on the main thread, and each change is
     * followed by an adapter notification.
     */
    private final List<ChatInfo> chat = new ArrayList<>();
    private LiveStreamInfo stream;
    private String userId;
    private RecyclerView chatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming);
        stream = new Gson().fromJson(AppPreferences.getInstance(this)
                .getValue("livestreaming" + getString(R.string.integrations)), LiveStreamInfo.class);
        // Gson returns null for a missing or empty stored value; without a stream there is no
        // event id for the chat, so the screen closes.
        if (stream == null) {
            finish();
            return;
        }
        Customer customer = SDKUtility.getCustomer();
        // A logged-in customer's id is the part after the last '/' of customer.id, a hyphen and
        // the first name, so "x/y/42" with "Ann" gives "42-Ann"; anyone else gets the device id
        // from getMacId followed by "-Guest".
        userId = customer != null && customer.id != null
                ? customer.id.substring(customer.id.lastIndexOf('/') + 1) + "-" + customer.firstName
                : CurrencyFormatter.getInstance(this).getMacId() + "-Guest";
        ((TextView) findViewById(R.id.live_stream_title)).setText(stream.getName());
        chatView = findViewById(R.id.live_stream_chat);
        chatView.setLayoutManager(new LinearLayoutManager(this));
        chatView.setAdapter(new ChatAdapter(this, chat, userId));
        findViewById(R.id.live_stream_send).setOnClickListener(v -> send());
        LiveStreamClient client = LiveStreamClient.Companion.getInstance();
        // The token reply itself is never read; flatMap only makes the chat fetch wait until the
        // token request succeeds, and a failure in either call goes to printStackTrace.
        disposables.add(client.get(LiveStreamUrls.INSTANCE.createTokenUrl(AppConfig.appDetails.getMyshopify_domain(), userId))
                .flatMap(token -> client.get(LiveStreamUrls.INSTANCE.getChatUrl(AppConfig.appDetails.getApp_id(), stream.getEventId())))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    // The chat reply must be an object with a "data" array of ChatInfo entries; if
                    // it is not, the exception thrown here reaches the error handler and the chat
                    // stays empty.
                    List<ChatInfo> messages = new Gson().fromJson(new JSONObject(reply).getJSONArray("data").toString(),
                            new TypeToken<List<ChatInfo>>() { }.getType());
                    chat.addAll(messages);
                    chatView.getAdapter().notifyDataSetChanged();
                    // Math.max keeps the position at 0 for an empty chat, where size - 1 would be
                    // -1.
                    chatView.scrollToPosition(Math.max(0, chat.size() - 1));
                }, Throwable::printStackTrace));
    }

    /** Posts the typed message to the stream's chat; it shows once the chat has it. */
    private void send() {
        EditText input = findViewById(R.id.live_stream_message);
        String text = input.getText().toString().trim();
        // Input that is only whitespace trims to empty, so nothing is sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String message;
        // JSONObject.put can throw a checked exception; if the body cannot be built, nothing is
        // sent.
        try {
            message = new JSONObject().put("app_key", AppConfig.appDetails.getApp_id()).put("event_id", stream.getEventId())
                    .put("userId", userId).put("text", text).toString();
        } catch (Exception e) {
            return;
        }
        disposables.add(LiveStreamClient.Companion.getInstance().post(LiveStreamUrls.INSTANCE.saveChatUrl(), message)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    // The saved message comes back under "data" and is appended only then, so a
                    // failed post leaves both the chat and the typed text unchanged.
                    chat.add(new Gson().fromJson(new JSONObject(reply).getJSONObject("data").toString(), ChatInfo.class));
                    chatView.getAdapter().notifyItemInserted(chat.size() - 1);
                    chatView.scrollToPosition(chat.size() - 1);
                    // The box is cleared only after a successful post, so a failed message can be
                    // sent again.
                    input.setText("");
                }, Throwable::printStackTrace));
    }

    @Override
    protected void onDestroy() {
        // clear disposes every pending request, so no reply callback runs after the activity is
        // destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
